/*
 * Wires a test service: a controller that exposes the current trace id and a failing endpoint
 * whose handler warns and answers the trace id, a test_request handler that records receipts in a
 * shared list, and an event listener whose answer depends on the payload.
 */
package pscctest;

import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.pscc.common.bot.task.ExceptionWarning;
import com.calnelor.pscc.common.dto.CommonResponse;
import com.calnelor.pscc.common.exception.BusinessException;
import com.calnelor.pscc.common.exception.JanusFaultException;
import com.calnelor.pscc.common.intercept.TraceContext;
import com.calnelor.pscc.common.janus.AbstractJanusListener;
import com.calnelor.pscc.common.janus.MessageHandler;
import com.calnelor.pscc.common.starter.TraceIdConfiguration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * A service that adds the starter: outside com.calnelor.pscc.common, so the starter comes in
 * through spring.factories.
 */
@SpringBootApplication
@Import(TraceIdConfiguration.class)
public class TestApp {

    @RestController
    static class TestController {

        @Autowired
        ExceptionWarning exceptionWarning;

        @GetMapping("/trace")
        String trace() {
            // Answers the trace id held in the MDC for this thread, or null when none was put.
            return TraceContext.getContextTraceId();
        }

        @GetMapping("/broken")
        String broken() {
            throw new IllegalStateException("broken on purpose");
        }

        /**
         * Warns, and answers the request's trace id.
         */
        @ExceptionHandler(IllegalStateException.class)
        String warn(Exception e, HttpServletRequest request) {
            exceptionWarning.httpWarn(e, request);
            // The trace id is read while the same request is still being handled.
            return TraceContext.getContextTraceId();
        }
    }

    /**
     * Static and thread-safe, so tests read what the handler bean added without reaching the bean
     * itself.
     */
    static final List<SealedMessage> receipts = new CopyOnWriteArrayList<>();

    @Component
    static class TestHandler implements MessageHandler {

        @Override
        public String getRequestName() {
            return "test_request";
        }

        @Override
        public CommonResponse handle(SealedMessage sealedMessage) {
            // For payload hello this gives "handled hello", which MessagesTest expects to arrive
            // prefixed by the message id.
            return new CommonResponse("handled " + sealedMessage.getPayload().getObj());
        }

        @Override
        public void receiveReceipt(SealedMessage sealedMessage) {
            receipts.add(sealedMessage);
        }
    }

    /**
     * Answers "done" and the payload, or fails as the payload "fault" or "business" asks.
     */
    @Component
    static class TestListener extends AbstractJanusListener {

        @Override
        public String handle(SealedMessage sealedMessage) {
            Object payload = sealedMessage.getPayload().getObj();
            // equals on the literal keeps a null or non-string payload on the normal path; a null
            // payload answers "done null".
            if ("fault".equals(payload)) {
                throw new JanusFaultException("fault refused");
            }
            if ("business".equals(payload)) {
                throw new BusinessException("business refused");
            }
            return "done " + payload;
        }
    }
}
