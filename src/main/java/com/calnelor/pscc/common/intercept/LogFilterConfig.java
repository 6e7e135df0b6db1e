/*
 * Binds the list property excludePath under the pscc.common.filter prefix into a Spring bean that
 * other code can inject.
 */
package com.calnelor.pscc.common.intercept;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
@ConfigurationProperties(prefix = "pscc.common.filter")
public class LogFilterConfig {
    private List<String> excludePath;
}
