/*
 * Stand-in for ultraman's query request: conditions, selected fields and paging.
 */
package com.calnelor.ultraman.metadata.domain.vo.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ConditionQueryRequest {

    private Integer pageNo;

    private Integer pageSize;

    private List<String> items = new ArrayList<>();

    private Conditions conditions = new Conditions();

    @Data
    public static class Conditions {
        private List<FieldCondition> fields = new ArrayList<>();
        private List<Object> entities = new ArrayList<>();
    }
}
