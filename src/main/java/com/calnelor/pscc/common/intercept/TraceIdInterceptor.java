/*
 * A Spring MVC interceptor that calls TraceContext.putContextTraceId before each handler runs and
 * TraceContext.removeContextTraceId once the request completes, so handling happens between a put
 * and a remove.
 */
package com.calnelor.pscc.common.intercept;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.lang.Nullable;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * traceId拦截器
 * 
 */
public class TraceIdInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        TraceContext.putContextTraceId();
        // Returning true lets the handler chain continue, so this interceptor never blocks a
        // request.
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, @Nullable Exception ex) throws Exception {
        // Spring calls afterCompletion whenever preHandle returned true, even if the handler
        // threw, so the removal runs on failed requests too.
        TraceContext.removeContextTraceId();
    }
}
