/*
 * Stand-in for the janus config centre client: instead of pulling the settings from the centre at
 * janus.url, it takes them from the service's own janus.config.* properties.
 */
package com.calnelor.janus.config.core.init;

import com.calnelor.janus.config.core.config.HttpConfig;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.Environment;

@AllArgsConstructor
public class JanusConfigInitRunnner {

    private static final Logger log = LoggerFactory.getLogger(JanusConfigInitRunnner.class);

    private final Environment environment;

    private final HttpConfig httpConfig;

    public void run(String... args) {
        Map<String, String> configs = Binder.get(environment)
            .bind("janus.config", Bindable.mapOf(String.class, String.class)).orElseGet(HashMap::new);
        log.info("janus config from {}: {}", environment.getProperty("janus.url"), configs.keySet());
        HttpConfig.CONFIGS.clear();
        HttpConfig.CONFIGS.putAll(configs);
        httpConfig.setUrl(configs.get("url"));
        httpConfig.setAuthentication(configs.get("authentication"));
    }
}
