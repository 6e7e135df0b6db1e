/*
 * Stand-in for the apollo client's SealedMessage: a header and a payload object.
 */
package com.calnelor.apollo.msg;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
public class SealedMessage {

    private final Header header;

    private final Payload payload;

    public SealedMessage(String payLoadId, String msgId, String requestName, Map<String, Object> others, Object obj) {
        this.header = new Header(payLoadId, msgId, requestName, new HashMap<>(others));
        this.payload = new Payload(obj);
    }

    @Data
    @AllArgsConstructor
    public static class Header {
        private String payLoadId;
        private String msgId;
        private String requestName;
        private Map<String, Object> others;
    }

    @Data
    @AllArgsConstructor
    public static class Payload {
        private Object obj;
    }
}
