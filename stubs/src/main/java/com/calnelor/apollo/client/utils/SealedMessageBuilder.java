/*
 * Stand-in for the apollo client's SealedMessageBuilder: builds the receipt that answers a message.
 */
package com.calnelor.apollo.client.utils;

import cn.hutool.core.util.IdUtil;

import com.calnelor.apollo.msg.SealedMessage;

import java.util.HashMap;
import java.util.Map;

public class SealedMessageBuilder {

    public static SealedMessage buildReceiptMessage(SealedMessage source, boolean success, String text) {
        Map<String, Object> others = new HashMap<>();
        others.put("sourceRequestName", source.getHeader().getRequestName());
        others.put("success", success);
        return new SealedMessage(source.getHeader().getPayLoadId(), IdUtil.fastSimpleUUID(), "request_receipt", others, text);
    }
}
