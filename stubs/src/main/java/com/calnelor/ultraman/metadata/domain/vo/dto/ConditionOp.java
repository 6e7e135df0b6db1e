package com.calnelor.ultraman.metadata.domain.vo.dto;

/**
 * Stand-in for ultraman's condition operators.
 */
public enum ConditionOp {
    eq, ne, in
}
