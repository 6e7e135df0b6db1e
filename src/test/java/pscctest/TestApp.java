package pscctest;

import com.calnelor.pscc.common.bot.task.ExceptionWarning;
import com.calnelor.pscc.common.intercept.TraceContext;
import com.calnelor.pscc.common.starter.TraceIdConfiguration;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;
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
            return TraceContext.getContextTraceId();
        }
    }
}
