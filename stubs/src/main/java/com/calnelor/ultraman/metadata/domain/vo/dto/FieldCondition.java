/*
 * Stand-in for ultraman's condition on one field.
 */
package com.calnelor.ultraman.metadata.domain.vo.dto;

import java.util.List;

import lombok.Data;

@Data
public class FieldCondition {

    private final String code;

    private final ConditionOp operation;

    private final List<Object> value;
}
