/*
 * Checks JanusService against a loopback LocalServer standing in for the gateway. Properties
 * define two actions, echo with an {orderId} path and broken using get on /fail, along with the
 * three auth settings. The gateway URL is registered dynamically once the server knows its port. A
 * second class checks how JanusConfig's settings combine with janus.config properties.
 */
package pscctest;

import static java.util.Collections.emptyMap;
import static java.util.Collections.singletonMap;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.calnelor.pscc.common.dto.CommonResponse;
import com.calnelor.pscc.common.exception.ApplicationException;
import com.calnelor.pscc.common.exception.JanusFaultException;
import com.calnelor.pscc.common.janus.ActionName;
import com.calnelor.pscc.common.janus.JanusConfig;
import com.calnelor.pscc.common.janus.JanusService;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(properties = {"pscc.common.janus.authentication=auth-1", "pscc.common.janus.uia-sign=sign-1",
    "pscc.common.janus.tenant-id=tenant-1", "pscc.common.janus.actions.echo.url=/orders/{orderId}/items",
    "pscc.common.janus.actions.broken.url=/fail", "pscc.common.janus.actions.broken.method=get"})
class JanusTest {

    // Static because the dynamic property source runs before the context and the test instance
    // exist.
    static LocalServer gateway;

    @Autowired
    JanusService janusService;

    enum Action implements ActionName {
        ECHO, BROKEN, UNKNOWN;

        @Override
        public String getKey() {
            // Keys are the lower-case names, so ECHO finds actions.echo, while UNKNOWN has no
            // entry.
            return name().toLowerCase();
        }

        @Override
        public String getName() {
            // The display name stays upper-case; failures() looks for it in fault messages.
            return name();
        }
    }

    @DynamicPropertySource
    static void gatewayUrl(DynamicPropertyRegistry registry) throws IOException {
        gateway = new LocalServer();
        // /janus becomes the prefix of every action path.
        registry.add("pscc.common.janus.http-url", () -> gateway.url + "/janus");
    }

    @Test
    void sendReachesTheGateway() throws Exception {
        // Headers, vm, a body map and param are all set, so the recorded request shows each part.
        JSONObject answer = janusService.send(Action.ECHO, singletonMap("X-Trace", "t-1"), singletonMap("orderId", "42"),
            singletonMap("count", 3), "?page=2");
        // Waits up to five seconds for the request the server recorded.
        HttpExchange exchange = gateway.exchanges.poll(5, TimeUnit.SECONDS);
        // POST comes from ActionData's default, since echo sets no method.
        assertThat(exchange.getRequestMethod()).isEqualTo("POST");
        // orderId=42 fills the path, and ?page=2 is appended as it is.
        assertThat(exchange.getRequestURI()).hasToString("/janus/orders/42/items?page=2");
        Headers headers = exchange.getRequestHeaders();
        assertThat(Stream.of("Authentication", "UiaSign", "TenantId", "X-Trace").map(headers::getFirst))
            .containsExactly("auth-1", "sign-1", "tenant-1", "t-1");
        // The body map arrived as JSON.
        assertThat(JSON.parseObject(gateway.bodies.poll())).containsEntry("count", 3);
        assertThat(answer.getString("message")).isEqualTo("ok");
        // The string overload sends {} verbatim, the empty param adds nothing, and the reply is
        // parsed into CommonResponse.
        assertThat(janusService.send(Action.ECHO, emptyMap(), singletonMap("orderId", "7"), "{}", "", CommonResponse.class).getMessage())
            .isEqualTo("ok");
    }

    @Test
    void failures() {
        // broken's path contains fail, so the server answers 500 and the message names BROKEN and
        // the status.
        assertThatThrownBy(() -> janusService.send(Action.BROKEN, emptyMap())).isInstanceOf(JanusFaultException.class)
            .hasMessageContaining("BROKEN").hasMessageContaining("500");
        // unknown is not configured, so the lookup fails before any request is made.
        assertThatThrownBy(() -> janusService.send(Action.UNKNOWN, emptyMap())).isInstanceOf(ApplicationException.class)
            .hasMessageContaining("unknown");
    }
}

@SpringBootTest(properties = {"janus.url=http://127.0.0.1:1/config", "janus.config.url=http://127.0.0.1:2/janus",
    "janus.config.authentication=auth-from-centre", "janus.config.tenantId=tenant-from-centre",
    "pscc.common.janus.authentication=auth-own"})
class JanusConfigurationTest {

    @Autowired
    JanusConfig janusConfig;

    // httpUrl is expected from janus.config.url and tenantId from janus.config.tenantId, while the
    // service's own authentication wins over janus.config.authentication.
    @Test
    void settingsFilledFromTheConfigCentre() {
        assertThat(janusConfig.getHttpUrl()).isEqualTo("http://127.0.0.1:2/janus");
        assertThat(janusConfig.getTenantId()).isEqualTo("tenant-from-centre");
        assertThat(janusConfig.getAuthentication()).isEqualTo("auth-own");
    }
}
