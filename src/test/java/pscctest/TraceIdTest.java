/*
 * Boots the application with MockMvc and checks that GET /trace answers with a non-blank body,
 * read as the trace id, and that no traceId is left in the MDC afterwards.
 */
package pscctest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class TraceIdTest {

    @Autowired
    MockMvc mockMvc;

    @Test
    void requestRunsWithTraceIdThatIsRemovedAfterwards() throws Exception {
        String traceId = mockMvc.perform(get("/trace")).andReturn().getResponse().getContentAsString();
        assertThat(traceId).isNotBlank();
        // MockMvc handles the request on this same thread, so an MDC entry the request left behind
        // would still show here.
        assertThat(MDC.get("traceId")).isNull();
    }
}
