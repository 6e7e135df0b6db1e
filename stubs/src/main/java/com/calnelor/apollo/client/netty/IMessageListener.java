/*
 * Stand-in for the apollo client's listener of incoming messages.
 */
package com.calnelor.apollo.client.netty;

import com.calnelor.apollo.msg.SealedMessage;

public interface IMessageListener {

    boolean onMessage(SealedMessage sealedMessage);
}
