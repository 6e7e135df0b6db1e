/*
 * Stand-in for the janus framework's answer to an event: two values.
 */
package com.calnelor.janus.framework.event;

import lombok.Data;

@Data
public class AckTuple<A, B> {

    private final A first;

    private final B second;
}
