/*
 * Throttles exception alerts and posts them as text through BotService. Each public method reads
 * the trace id on the calling thread and then queues a task on the executor. That task asks
 * needWarn whether the alert fits the limits, formats a message with app name, ip, env and a
 * truncated stack trace, and sends it. The per-class counts and the total count are static, so all
 * instances share them, while each instance keeps its own window start. Errors inside a task are
 * only logged.
 */
package com.calnelor.pscc.common.bot.task;

import com.calnelor.pscc.common.bot.BotConfig;
import com.calnelor.pscc.common.bot.BotService;
import com.calnelor.pscc.common.intercept.TraceContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DingdingWarning implements ExceptionWarning {
    private static final Logger log = LoggerFactory.getLogger(DingdingWarning.class);

    /**
     * Alert counts keyed by exception class string; countAll clears this map whenever a new window
     * starts.
     */
    private static final Map<Object, Integer> countMap = new ConcurrentHashMap<>();
    /**
     * Alerts admitted in the current window across all exception classes.
     */
    private static final AtomicInteger countAll = new AtomicInteger(0);

    /**
     * Start of the current counting window, in epoch milliseconds.
     */
    private Long timePoint = System.currentTimeMillis();

    private BotConfig botConfig;
    private BotService botService;
    /**
     * 预警异步执行线程池
     */
    private ExecutorService executorService;

    private String appName;
    private String env;
    private String ip;

    public DingdingWarning(BotConfig botConfig, BotService botService, ExecutorService executorService, String appName, String env) {
        this.botConfig = botConfig;
        this.botService = botService;
        this.executorService = executorService;
        this.appName = appName;
        this.env = env;
        try {
            // Falls back to an empty ip when the local host cannot be resolved.
            this.ip = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            this.ip = "";
            e.printStackTrace();
        }
    }


    @Override
    public void httpWarn(Exception e, HttpServletRequest request) {
        // Read before the task is queued, so the id comes from the caller's context rather than
        // from the executor thread.
        final String traceId = TraceContext.getContextTraceId();
        executorService.submit(() -> {
            try {
                if (!this.needWarn(e)) {
                    return;
                }
                String contentText = String.format("traceId: %s\nappName: %s\nip: %s\nrequestURI: %s\nmethodName: %s\nenv: %s\nexceptionMessage: %s", traceId, appName, ip, request.getRequestURI(), request.getMethod(), env, getStackTraceString(e));
                botService.sendInfo(contentText);
            } catch (Exception ecp) {
                // A failure in the check, formatting or send is only logged and never reaches the
                // caller.
                log.error("{}", ecp.getMessage());
            }
        });
    }

    @Override
    public void januxWarn(Exception e, String requestName) {
        final String traceId = TraceContext.getContextTraceId();
        executorService.submit(() -> {
            try {
                if (!this.needWarn(e)) {
                    return;
                }
                // Same layout as httpWarn, with requestName in the URI slot and a fixed method
                // name "Janus".
                String contentText = String.format("traceId: %s\nappName: %s\nip: %s\nrequestURI: %s\nmethodName: %s\nenv: %s\nexceptionMessage: %s", traceId, appName, ip, requestName, "Janus", env, getStackTraceString(e));
                botService.sendInfo(contentText);
            } catch (Exception ecp) {
                log.error("{}", ecp.getMessage());
            }
        });
    }

    /**
     * Mode 0 caps only the total (default 2); mode 1 caps the total (default 10) and then each
     * class; any other warningType sends nothing. The class key is Class.toString(), for example
     * "class java.lang.RuntimeException".
     */
    private boolean needWarn(Exception e) {
        boolean needWarn = false;
        String errClz = e.getClass().toString();
        if (botConfig.getWarningType().equals(0)) {
            // 总数控制
            needWarn = this.countAll(2);
        } else if (botConfig.getWarningType().equals(1)) {
            // 类型控制
            needWarn = this.countAll(10) && this.countOne(errClz);
        }
        return needWarn;
    }

    /**
     * 时间点阈值， 每 m（默认 20） 分钟清空  [n1, n2, n3 ...]
     */
    private boolean countAll(Integer count) {
        // A configured warningCountThres overrides the default passed in by either mode.
        count = botConfig.getWarningCountThres() == null ? count : botConfig.getWarningCountThres();
        long now = System.currentTimeMillis();
        // Elapsed time is floored to whole minutes: with 20, an elapsed 19m59s gives 19 and stays
        // in the window, while 20m starts a new one.
        if ((now - timePoint) / 60000 < botConfig.getWarningMinutesThres()) {
            // With a cap of 10, the alert that raises the total from 9 to 10 passes and the next
            // one is refused.
            if (countAll.get() < count) {
                countAll.addAndGet(1);
                return true;
            }
        } else {
            // A new window counts this alert as its first, forgets all per-class counts and always
            // admits it.
            timePoint = System.currentTimeMillis();
            countAll.set(1);
            countMap.clear();
            return true;
        }
        return false;
    }

    @Override
    public void exceptionWarn(Exception e, String bussinessInfo) {
        final String traceId = TraceContext.getContextTraceId();
        executorService.submit(() -> {
            try {
                if (!this.needWarn(e)) {
                    return;
                }
                // Uses the fixed method name "method", with bussinessInfo in the info slot.
                String contentText = String.format("traceId: %s\nappName: %s\nip: %s\nbussinessInfo: %s\nmethodName: %s\nenv: %s\nexceptionMessage: %s", traceId, appName, ip, bussinessInfo, "method", env, getStackTraceString(e));
                botService.sendInfo(contentText);
            } catch (Exception ecp) {
                log.error("{}", ecp.getMessage());
            }
        });
    }

    /**
     * @param e             异常信息
     * @param type          请求类型
     * @param bussinessInfo 业务信息如：方法名、请求uri
     */
    @Override
    public void exceptionWarn(Exception e, String type, String bussinessInfo) {
        final String traceId = TraceContext.getContextTraceId();
        executorService.submit(() -> {
            try {
                if (!this.needWarn(e)) {
                    return;
                }
                // Same message as the two-argument form, but the caller's type fills the method
                // name slot.
                String contentText = String.format("traceId: %s\nappName: %s\nip: %s\nbussinessInfo: %s\nmethodName: %s\nenv: %s\nexceptionMessage: %s", traceId, appName, ip, bussinessInfo, type, env, getStackTraceString(e));
                botService.sendInfo(contentText);
            } catch (Exception ecp) {
                log.error("{}", ecp.getMessage());
            }
        });
    }

    /**
     * 单个异常；默认最多2次预警 m[errorName, count]
     *
     * @param key 错误类型
     */
    private boolean countOne(String key) {
        if (StringUtils.isEmpty(key)) {
            key = "";
        }
        // Count for this class including the current alert.
        final int count = countMap.get(key) != null ? countMap.get(key) + 1 : 1;
        countMap.put(key, count);
        // With the default of 2, the first two alerts of a class in a window pass and the third is
        // refused.
        if (count <= botConfig.getWarningCountThresByOne()) {
            return true;
        } else {
            // Gives back the total slot that countAll just took in mode 1, so alerts refused per
            // class do not use up the total cap.
            countAll.addAndGet(-1);
            return false;
        }
    }

    private String getStackTraceString(Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw, true));
        String stack = sw.toString();
        // Cuts the trace to limitChars and appends "...". With a limit of 500, an 800-char trace
        // keeps its first 500 chars, and a trace of exactly 500 also gets the suffix because the
        // check uses >=.
        stack = stack.length() >= botConfig.getLimitChars() ? stack.substring(0, botConfig.getLimitChars()) + "..." : stack;
        return stack;
    }

}
