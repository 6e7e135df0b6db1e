/*
 * Janus actions of the example: the key order-echo must match an action key in configuration, and
 * the name appears in fault messages.
 */
package example;

import com.calnelor.pscc.common.janus.ActionName;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The example's Janus actions, configured under pscc.common.janus.actions.
 */
@Getter
@AllArgsConstructor
public enum ExampleAction implements ActionName {
    ORDER_ECHO("order-echo", "echo an order");

    private final String key;

    private final String name;
}
