/*
 * Stand-in for ultraman's condition operators.
 */
package com.calnelor.ultraman.metadata.domain.vo.dto;

public enum ConditionOp {
    eq, ne, in
}
