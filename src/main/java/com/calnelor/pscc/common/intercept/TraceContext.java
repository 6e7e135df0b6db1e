package com.calnelor.pscc.common.intercept;

import cn.hutool.core.util.IdUtil;

import org.slf4j.MDC;

/**
 * The trace id of the current thread, kept in the slf4j MDC under traceId.
 */
public class TraceContext {

    private static final String TRACE_ID = "traceId";

    public static String putContextTraceId() {
        return putContextTraceId(IdUtil.fastSimpleUUID());
    }

    public static String putContextTraceId(String traceId) {
        MDC.put(TRACE_ID, traceId);
        return traceId;
    }

    public static String getContextTraceId() {
        return MDC.get(TRACE_ID);
    }

    public static void removeContextTraceId() {
        MDC.remove(TRACE_ID);
    }
}
