/*
 * Stand-in for the auto-configuration of the maker's jars: the beans they bring to a service.
 */
package stubs;

import com.calnelor.janus.config.core.config.HttpConfig;
import com.calnelor.janus.config.core.init.JanusConfigInitRunnner;
import com.calnelor.ultraman.extensions.business.service.BusinessFacade;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class StandInAutoConfiguration {

    @Bean
    public BusinessFacade businessFacade() {
        return new BusinessFacade();
    }

    @Bean
    public HttpConfig httpConfig() {
        return new HttpConfig();
    }

    @Bean
    public JanusConfigInitRunnner janusConfigInitRunnner(Environment environment, HttpConfig httpConfig) {
        return new JanusConfigInitRunnner(environment, httpConfig);
    }
}
