/*
 * Turns on component scanning of the whole com.calnelor.pscc.common package tree. It does so only
 * when Spring Boot's Binder class is on the classpath.
 */
package com.calnelor.pscc.common.starter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(name = "org.springframework.boot.context.properties.bind.Binder")
@ComponentScan("com.calnelor.pscc.common")
public class PsccCommonConfiguration {

}
