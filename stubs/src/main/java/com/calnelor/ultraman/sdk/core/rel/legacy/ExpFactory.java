/*
 * Stand-in for ultraman's ExpFactory: turns a query request into the Query that the stand-in
 * BusinessFacade runs over its rows.
 */
package com.calnelor.ultraman.sdk.core.rel.legacy;

import cn.hutool.core.map.MapUtil;

import com.calnelor.ultraman.metadata.domain.vo.dto.ConditionQueryRequest;
import com.calnelor.ultraman.metadata.domain.vo.dto.FieldCondition;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

public class ExpFactory {

    public static Query createFrom(ConditionQueryRequest request) {
        Predicate<Map<String, Object>> filter = row -> true;
        for (FieldCondition condition : request.getConditions().getFields()) {
            filter = filter.and(row -> matches(condition, row.get(condition.getCode())));
        }
        return new Query(filter, request.getItems(), request.getPageNo(), request.getPageSize());
    }

    private static boolean matches(FieldCondition condition, Object value) {
        List<Object> values = condition.getValue();
        switch (condition.getOperation()) {
            case eq:
                return same(value, values.get(0));
            case ne:
                return !same(value, values.get(0));
            default:
                return values.stream().anyMatch(one -> same(value, one));
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return Objects.equals(a, b);
    }

    @AllArgsConstructor
    public static class Query {

        private final Predicate<Map<String, Object>> filter;

        private final List<String> items;

        private final Integer pageNo;

        private final Integer pageSize;

        public List<Map<String, Object>> matching(Collection<Map<String, Object>> rows) {
            return rows.stream().filter(filter).collect(Collectors.toList());
        }

        /**
         * The matching rows of the requested page, narrowed to the selected fields when there are any.
         */
        public List<Map<String, Object>> select(Collection<Map<String, Object>> rows) {
            int size = pageSize == null ? Integer.MAX_VALUE : pageSize;
            long skip = pageNo == null ? 0 : (long) (pageNo - 1) * size;
            return matching(rows).stream().skip(skip).limit(size)
                .map(row -> items.isEmpty() ? new HashMap<>(row) : MapUtil.getAny(row, items.toArray(new String[0])))
                .collect(Collectors.toList());
        }
    }
}
