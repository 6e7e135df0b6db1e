package pscctest;

import com.calnelor.pscc.common.intercept.TraceContext;
import com.calnelor.pscc.common.starter.TraceIdConfiguration;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;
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

        @GetMapping("/trace")
        String trace() {
            return TraceContext.getContextTraceId();
        }
    }
}
