/*
 * Stand-in for the janus config centre's HTTP settings, filled by JanusConfigInitRunnner.
 */
package com.calnelor.janus.config.core.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;

@Data
public class HttpConfig {

    public static final Map<String, Object> CONFIGS = new ConcurrentHashMap<>();

    private String url;

    private String authentication;

    public static Object getConfig(String key) {
        return CONFIGS.get(key);
    }
}
