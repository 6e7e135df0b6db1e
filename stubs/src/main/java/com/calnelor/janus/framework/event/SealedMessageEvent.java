package com.calnelor.janus.framework.event;

import com.calnelor.apollo.msg.SealedMessage;

import lombok.Data;

/**
 * Stand-in for the janus framework's event that wraps an incoming message.
 */
@Data
public class SealedMessageEvent {

    private final SealedMessage sealedMessage;
}
