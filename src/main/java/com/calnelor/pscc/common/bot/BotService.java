package com.calnelor.pscc.common.bot;

import org.springframework.stereotype.Service;

@Service
public class BotService {

    public void sendInfo(String content) {
    }
}
