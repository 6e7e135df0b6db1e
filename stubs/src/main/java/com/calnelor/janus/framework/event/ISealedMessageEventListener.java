/*
 * Stand-in for the janus framework's listener of message events.
 */
package com.calnelor.janus.framework.event;

public interface ISealedMessageEventListener {

    AckTuple<Boolean, String> onEvent(SealedMessageEvent sealedMessageEvent);
}
