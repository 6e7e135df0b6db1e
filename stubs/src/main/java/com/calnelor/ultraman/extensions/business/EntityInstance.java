/*
 * Stand-in for ultraman's EntityInstance: one row's fields.
 */
package com.calnelor.ultraman.extensions.business;

import java.util.Map;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class EntityInstance {

    private final Map<String, Object> value;

    public Map<String, Object> value() {
        return value;
    }
}
