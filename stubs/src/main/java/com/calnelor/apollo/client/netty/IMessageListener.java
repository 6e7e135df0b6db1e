package com.calnelor.apollo.client.netty;

import com.calnelor.apollo.msg.SealedMessage;

/**
 * Stand-in for the apollo client's listener of incoming messages.
 */
public interface IMessageListener {

    boolean onMessage(SealedMessage sealedMessage);
}
