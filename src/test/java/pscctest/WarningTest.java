/*
 * Checks that failures reach the DingTalk robot, and how many warnings DingdingWarning passes on
 * under given settings. The first test points the robot URL at a LocalServer, fails GET /broken
 * and inspects the request that server caught. The second builds DingdingWarning by hand with a
 * counting BotService, then checks which ExceptionWarning PsccCommonConfiguration alone provides.
 * Both rely on DingdingWarning's static counters, which are reset before each test.
 */
package pscctest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import cn.hutool.core.net.url.UrlQuery;
import cn.hutool.crypto.SecureUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.calnelor.pscc.common.bot.BotConfig;
import com.calnelor.pscc.common.bot.BotService;
import com.calnelor.pscc.common.bot.task.DefaultWarningImpl;
import com.calnelor.pscc.common.bot.task.DingdingWarning;
import com.calnelor.pscc.common.bot.task.ExceptionWarning;
import com.calnelor.pscc.common.starter.PsccCommonConfiguration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The application name shows up as appName in the text, the token as access_token, the key as the
 * signing secret and the call number in atMobiles; robotUrl adds the robot URL.
 */
@SpringBootTest(properties = {"spring.application.name=warned-app", "pscc.common.bot.ding-bot-token=token",
    "pscc.common.bot.ding-bot-key=secret", "pscc.common.bot.warning-call=13800000000"})
@AutoConfigureMockMvc
class WarningTest {

    // Static because robotUrl is static and runs before the context is built; one server takes the
    // requests of every test in the class.
    static LocalServer robot;

    @Autowired
    MockMvc mockMvc;

    @DynamicPropertySource
    static void robotUrl(DynamicPropertyRegistry registry) throws IOException {
        robot = new LocalServer();
        registry.add("pscc.common.bot.ding-bot-url", () -> robot.url + "/robot");
    }

    /**
     * DingdingWarning counts in static fields, so each test starts from zero.
     */
    @BeforeEach
    void resetCounts() {
        ((AtomicInteger) ReflectionTestUtils.getField(DingdingWarning.class, "countAll")).set(0);
        ((Map<?, ?>) ReflectionTestUtils.getField(DingdingWarning.class, "countMap")).clear();
    }

    @Test
    void failedRequestReachesTheRobot() throws Exception {
        String traceId = mockMvc.perform(get("/broken")).andReturn().getResponse().getContentAsString();

        // Waits up to ten seconds for the first caught request; on timeout poll gives null and the
        // test fails on it.
        String query = robot.exchanges.poll(10, TimeUnit.SECONDS).getRequestURI().getRawQuery();
        Map<CharSequence, CharSequence> params = UrlQuery.of(query, StandardCharsets.UTF_8).getQueryMap();
        assertThat(params.get("access_token")).hasToString("token");
        // The expected sign is rebuilt from the timestamp the sender put in the query: HMAC-SHA256
        // keyed by the bot key over timestamp, newline and key, in plain (not URL-safe) Base64, so
        // the clock does not matter.
        assertThat(params.get("sign")).hasToString(SecureUtil.hmacSha256("secret").digestBase64(params.get("timestamp") + "\nsecret", false));
        JSONObject message = JSON.parseObject(robot.bodies.poll());
        assertThat(message.getJSONObject("text").getString("content")).contains("traceId: " + traceId,
            "appName: warned-app", "requestURI: /broken", "IllegalStateException: broken on purpose");
        assertThat(message.getJSONObject("at").getJSONArray("atMobiles")).containsExactly("13800000000");
    }

    @Test
    void thresholdsAndDefault() throws Exception {
        BotConfig config = new BotConfig();
        config.setWarningType(0);
        config.setWarningCountThres(3);
        assertThat(warningsSent(config, new IllegalStateException(), new IllegalStateException(),
            new IllegalArgumentException(), new RuntimeException(), new RuntimeException())).isEqualTo(3);

        // The counters are static, so without this the second case would start from the first
        // case's counts.
        resetCounts();
        config.setWarningType(1);
        config.setWarningCountThres(null);
        assertThat(warningsSent(config, new IllegalStateException(), new IllegalStateException(), new IllegalStateException(),
            new IllegalArgumentException(), new IllegalArgumentException(), new IllegalArgumentException())).isEqualTo(4);

        // A separate context with only PsccCommonConfiguration and none of this test's properties
        // must give a DefaultWarningImpl as its ExceptionWarning.
        new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(PsccCommonConfiguration.class))
            .run(context -> assertThat(context.getBean(ExceptionWarning.class)).isInstanceOf(DefaultWarningImpl.class));
    }

    int warningsSent(BotConfig config, Exception... exceptions) throws InterruptedException {
        AtomicInteger sent = new AtomicInteger();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // sendInfo counts instead of sending; the counter is atomic so that a call made on the
        // executor's thread is seen here.
        ExceptionWarning warning = new DingdingWarning(config, new BotService(config) {
            @Override
            public void sendInfo(String content) {
                sent.incrementAndGet();
            }
        }, executor, "app", "test");
        for (Exception e : exceptions) {
            warning.exceptionWarn(e, "info");
        }
        // Waits up to ten seconds for tasks already queued on the executor to finish, so sends
        // made there are counted before the total is read.
        executor.shutdown();
        executor.awaitTermination(10, TimeUnit.SECONDS);
        return sent.get();
    }
}
