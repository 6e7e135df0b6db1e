/*
 * Posts a text message to a DingTalk robot webhook built from BotConfig's URL and token,
 * mentioning the numbers in warningCall. When a signing key is set, the URL also carries the
 * current time in milliseconds and a URL-encoded Base64 HMAC-SHA256 signature. A reply that is
 * refused is logged rather than thrown.
 */
package com.calnelor.pscc.common.bot;

import cn.hutool.core.util.URLUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Sends text messages to the DingTalk robot that BotConfig names.
 */
@Service
public class BotService {

    private static final Logger log = LoggerFactory.getLogger(BotService.class);

    private final BotConfig botConfig;

    public BotService(BotConfig botConfig) {
        this.botConfig = botConfig;
    }

    public void sendInfo(String content) {
        String url = botConfig.getDingBotUrl() + "/send?access_token=" + botConfig.getDingBotToken();
        String key = botConfig.getDingBotKey();
        if (StringUtils.isNotBlank(key)) {
            long timestamp = System.currentTimeMillis();
            // The signed text is the timestamp, a newline, then the key; e.g. timestamp 1000 signs
            // "1000\n" followed by the key, using the key as the HMAC secret.
            String sign = SecureUtil.hmacSha256(key).digestBase64(timestamp + "\n" + key, false);
            url += "&timestamp=" + timestamp + "&sign=" + URLUtil.encodeAll(sign);
        }
        JSONObject message = JSONObject.of("msgtype", "text", "text", JSONObject.of("content", content),
            "at", JSONObject.of("atMobiles", botConfig.getWarningCall()));
        String answer = HttpRequest.post(url).body(message.toJSONString()).execute().body();
        JSONObject result = JSON.parseObject(answer);
        // An empty reply parses to null, and getIntValue gives 0 when errcode is absent, so such a
        // JSON reply counts as accepted.
        if (result == null || result.getIntValue("errcode") != 0) {
            log.error("ding bot refused the message: {}", answer);
        }
    }
}
