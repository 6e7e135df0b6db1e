package com.calnelor.pscc.common.janus;

import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "pscc.common.janus")
@Data
public class JanusConfig {

    private String httpUrl;

    private String authentication;

    private String uiaSign;

    private String tenantId;

    /**
     * Janus actions, keyed by ActionName.getKey()
     */
    private Map<String, ActionData> actions;

    @Data
    public static class ActionData {

        /**
         * Path under httpUrl; each {name} is filled from the call's vm
         */
        private String url;

        private String method = "POST";
    }
}
