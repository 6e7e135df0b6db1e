/*
 * Stand-in for ultraman's RequestBuilder. One Collection given as the values stands for its elements.
 */
package com.calnelor.ultraman.metadata.helper;

import com.calnelor.ultraman.metadata.domain.vo.dto.ConditionOp;
import com.calnelor.ultraman.metadata.domain.vo.dto.ConditionQueryRequest;
import com.calnelor.ultraman.metadata.domain.vo.dto.FieldCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class RequestBuilder {

    private final List<FieldCondition> fields = new ArrayList<>();

    private final List<String> items = new ArrayList<>();

    private Integer pageNo;

    private Integer pageSize;

    public RequestBuilder field(String code, ConditionOp op, Object... values) {
        List<Object> list = values.length == 1 && values[0] instanceof Collection
            ? new ArrayList<>((Collection<?>) values[0]) : Arrays.asList(values);
        fields.add(new FieldCondition(code, op, list));
        return this;
    }

    public RequestBuilder item(String... codes) {
        items.addAll(Arrays.asList(codes));
        return this;
    }

    public RequestBuilder pageNo(int pageNo) {
        this.pageNo = pageNo;
        return this;
    }

    public RequestBuilder pageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public ConditionQueryRequest build() {
        ConditionQueryRequest request = new ConditionQueryRequest();
        request.setPageNo(pageNo);
        request.setPageSize(pageSize);
        request.setItems(new ArrayList<>(items));
        request.getConditions().setFields(new ArrayList<>(fields));
        return request;
    }
}
