/*
 * Registers TraceIdInterceptor for all request paths. It has no @Configuration annotation, so it
 * takes effect only where an application registers it.
 */
package com.calnelor.pscc.common.starter;

import com.calnelor.pscc.common.intercept.TraceIdInterceptor;

import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * traceId 注册参考配置
 *
 */
public class TraceIdConfiguration implements WebMvcConfigurer {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new TraceIdInterceptor()).addPathPatterns("/**");
    }
}
