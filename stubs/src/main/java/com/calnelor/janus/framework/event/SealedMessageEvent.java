/*
 * Stand-in for the janus framework's event that wraps an incoming message.
 */
package com.calnelor.janus.framework.event;

import com.calnelor.apollo.msg.SealedMessage;

import lombok.Data;

@Data
public class SealedMessageEvent {

    private final SealedMessage sealedMessage;
}
