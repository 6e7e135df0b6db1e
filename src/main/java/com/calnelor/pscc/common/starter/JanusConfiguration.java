/*
 * Runs only when the janus.url property is set. After construction, it runs JanusConfigInitRunnner
 * and then fills any blank JanusConfig field (HTTP url, authentication, uiaSign, tenantId) from
 * HttpConfig. Values already set on JanusConfig are kept, so explicit settings win over those
 * copied from HttpConfig.
 */
package com.calnelor.pscc.common.starter;

import com.calnelor.janus.config.core.config.HttpConfig;
import com.calnelor.janus.config.core.init.JanusConfigInitRunnner;
import com.calnelor.pscc.common.janus.JanusConfig;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(prefix = "janus",name = "url")
public class JanusConfiguration {

    
    private static final Logger log = LoggerFactory.getLogger(JanusConfiguration.class);

    @Autowired
    private JanusConfigInitRunnner janusConfigInitRunnner;

    @Autowired
    private JanusConfig janusConfig;

    @Autowired
    private HttpConfig httpConfig;

    @PostConstruct
    public void initJanusConfig(){
        // A failing init run is logged and swallowed, so startup continues and the fallback
        // copying below still runs.
        try {
            janusConfigInitRunnner.run(new String[]{""});
        }catch (Exception e){
            log.error("",e);
        }
        if(httpConfig!=null){
            // isBlank treats null, empty and whitespace-only values as unset, so each of them is
            // replaced by the HttpConfig value.
            if(StringUtils.isBlank(janusConfig.getHttpUrl())){
                janusConfig.setHttpUrl(httpConfig.getUrl());
            }
            if(StringUtils.isBlank(janusConfig.getAuthentication())){
                janusConfig.setAuthentication(httpConfig.getAuthentication());
            }
            if(StringUtils.isBlank(janusConfig.getUiaSign())){
                // These two come from the static HttpConfig.getConfig lookup, and a non-String
                // value would throw ClassCastException at the cast.
                janusConfig.setUiaSign((String) HttpConfig.getConfig(""));
            }
            if(StringUtils.isBlank(janusConfig.getTenantId())){
                janusConfig.setTenantId((String) HttpConfig.getConfig("tenantId"));
            }
        }
    }
}
