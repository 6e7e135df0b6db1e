/*
 * Drives messages through the MCFactory singleton and the test listener and checks what lands in
 * the outbox, with ExceptionWarning mocked so that warnings can be verified. MessagesTest expects
 * handler replies on the outbox, a failed reply and a warning for unknown requests, receipts
 * forwarded to their handler, and events answered in the returned ack. AsyncEventsTest sets a
 * Janus pool size of 2 and expects an immediate empty ack, with the answer arriving later on the
 * outbox.
 */
package pscctest;

import static java.util.Collections.emptyMap;
import static java.util.Collections.singletonMap;
import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.verify;

import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.janus.framework.event.AckTuple;
import com.calnelor.janus.framework.event.SealedMessageEvent;
import com.calnelor.pscc.common.bot.task.ExceptionWarning;
import com.calnelor.pscc.common.exception.ApplicationException;
import com.calnelor.pscc.common.exception.JanusFaultException;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;

@SpringBootTest
class MessagesTest {

    /**
     * The outbox is shared by both classes and by every test, so each one clears it before use.
     */
    static final List<SealedMessage> outbox = MCFactory.getInstance().getOutbox();

    @MockBean
    ExceptionWarning exceptionWarning;

    @Autowired
    TestApp.TestListener listener;

    static SealedMessage message(String requestName, Object payload) {
        // The message id msg-1 reappears as the prefix of the expected reply.
        return new SealedMessage("payload-1", "msg-1", requestName, emptyMap(), payload);
    }

    @BeforeEach
    void clearOutbox() {
        outbox.clear();
    }

    @Test
    void messageReachesItsHandlerAndIsAnswered() {
        // deliver answers true once test_request's handler has run, and the reply header names the
        // source request and success.
        assertThat(MCFactory.getInstance().deliver(message("test_request", "hello"))).isTrue();
        assertThat(outbox).hasSize(1);
        assertThat(outbox.get(0).getHeader().getOthers()).containsEntry("success", true).containsEntry("sourceRequestName", "test_request");
        // The reply payload is the message id, a colon and the handler's message: msg-1:handled
        // hello.
        assertThat(outbox.get(0).getPayload().getObj()).isEqualTo("msg-1:handled hello");
    }

    @Test
    void unknownRequestsAndReceipts() {
        // With no handler for unknown_request, deliver answers false, a failed reply is still
        // sent, and the warning carries an ApplicationException with the request name.
        assertThat(MCFactory.getInstance().deliver(message("unknown_request", "hello"))).isFalse();
        assertThat(outbox.get(0).getHeader().getOthers()).containsEntry("success", false);
        verify(exceptionWarning).januxWarn(any(ApplicationException.class), eq("unknown_request"));

        outbox.clear();
        // A request_receipt whose header names test_request goes to that handler's receiveReceipt
        // and gets no reply.
        SealedMessage receipt = new SealedMessage("payload-1", "msg-2", "request_receipt", singletonMap("sourceRequestName", "test_request"), "ok");
        assertThat(MCFactory.getInstance().deliver(receipt)).isTrue();
        assertThat(TestApp.receipts).containsExactly(receipt);
        assertThat(outbox).isEmpty();
    }

    @Test
    void eventsAnsweredSynchronously() {
        // Without a pool size, the answer comes back in the returned AckTuple and nothing goes to
        // the outbox.
        assertThat(listener.onEvent(new SealedMessageEvent(message("test_event", "hello")))).isEqualTo(new AckTuple<>(true, "done hello"));
        // A JanusFaultException acks false with its message and is warned about.
        assertThat(listener.onEvent(new SealedMessageEvent(message("test_event", "fault")))).isEqualTo(new AckTuple<>(false, "fault refused"));
        verify(exceptionWarning).januxWarn(any(JanusFaultException.class), eq("test_event"));
        // A BusinessException still acks true, with its message as the answer.
        assertThat(listener.onEvent(new SealedMessageEvent(message("test_event", "business")))).isEqualTo(new AckTuple<>(true, "business refused"));
        assertThat(outbox).isEmpty();
    }
}

/**
 * Runs in a separate context because the pool size property changes how events are answered.
 */
@SpringBootTest(properties = "pscc.common.thread.janusThreadPoolSize=2")
class AsyncEventsTest {

    @Autowired
    TestApp.TestListener listener;

    @Test
    void eventAckedAtOnceAndAnsweredByReceipt() throws InterruptedException {
        MessagesTest.outbox.clear();
        assertThat(listener.onEvent(new SealedMessageEvent(MessagesTest.message("test_event", "hello")))).isEqualTo(new AckTuple<>(true, ""));
        // Polls up to 100 times at 50 ms, about five seconds, for the asynchronous answer.
        for (int i = 0; i < 100 && MessagesTest.outbox.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertThat(MessagesTest.outbox.get(0).getPayload().getObj()).isEqualTo("done hello");
        assertThat(MessagesTest.outbox.get(0).getHeader().getOthers()).containsEntry("success", true);
    }
}
