/*
 * Stand-in for the apollo client's connection to the message centre: sent messages are logged and
 * kept in the outbox, and deliver plays the sender of an incoming message.
 */
package com.calnelor.apollo.client.netty;

import com.calnelor.apollo.msg.SealedMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.Setter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MCFactory {

    private static final Logger log = LoggerFactory.getLogger(MCFactory.class);

    private static final MCFactory INSTANCE = new MCFactory();

    @Getter
    private final List<SealedMessage> outbox = new CopyOnWriteArrayList<>();

    @Setter
    private IMessageListener listener;

    public static MCFactory getInstance() {
        return INSTANCE;
    }

    public void sendMessage(SealedMessage sealedMessage) {
        log.info("message sent: {}", sealedMessage);
        outbox.add(sealedMessage);
    }

    public boolean deliver(SealedMessage sealedMessage) {
        return listener.onMessage(sealedMessage);
    }
}
