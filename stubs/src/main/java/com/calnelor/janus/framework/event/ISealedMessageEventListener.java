package com.calnelor.janus.framework.event;

/**
 * Stand-in for the janus framework's listener of message events.
 */
public interface ISealedMessageEventListener {

    AckTuple<Boolean, String> onEvent(SealedMessageEvent sealedMessageEvent);
}
