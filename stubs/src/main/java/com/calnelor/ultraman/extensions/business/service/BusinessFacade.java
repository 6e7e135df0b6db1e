/*
 * Stand-in for ultraman's BusinessFacade: keeps each entity's rows in memory, keyed by id.
 */
package com.calnelor.ultraman.extensions.business.service;

import cn.hutool.core.convert.Convert;

import com.calnelor.ultraman.extensions.business.EntityId;
import com.calnelor.ultraman.extensions.business.EntityInstance;
import com.calnelor.ultraman.metadata.entity.IEntityClass;
import com.calnelor.ultraman.sdk.core.rel.legacy.ExpFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import lombok.Data;

public class BusinessFacade {

    private final Map<String, Map<Long, Map<String, Object>>> tables = new ConcurrentHashMap<>();

    private final AtomicLong lastId = new AtomicLong();

    public IEntityClass load(String code) {
        return () -> code;
    }

    private Map<Long, Map<String, Object>> rows(IEntityClass entityClass) {
        return tables.computeIfAbsent(entityClass.getCode(), code -> new ConcurrentSkipListMap<>());
    }

    public Long create(IEntityClass entityClass, Map<String, Object> entity) {
        long id = lastId.incrementAndGet();
        store(rows(entityClass), id, entity);
        return id;
    }

    private static void store(Map<Long, Map<String, Object>> rows, long id, Map<String, Object> entity) {
        Map<String, Object> row = new HashMap<>(entity);
        row.put("id", id);
        rows.put(id, row);
    }

    public Integer createMulti(IEntityClass entityClass, List<Map<String, Object>> entities) {
        entities.forEach(entity -> create(entityClass, entity));
        return entities.size();
    }

    public Optional<EntityInstance> findOne(EntityId entityId) {
        return Optional.ofNullable(rows(entityId.getEntityClass()).get(entityId.getId()))
            .map(row -> new EntityInstance(new HashMap<>(row)));
    }

    public Integer updateById(EntityId entityId, Map<String, Object> entity) {
        Map<String, Object> row = rows(entityId.getEntityClass()).get(entityId.getId());
        if (row == null) {
            return 0;
        }
        row.putAll(entity);
        row.put("id", entityId.getId());
        return 1;
    }

    public Integer updateMulti(IEntityClass entityClass, List<Map<String, Object>> entities) {
        return entities.stream()
            .mapToInt(entity -> updateById(new EntityId(entityClass, Convert.toLong(entity.get("id"), 0L)), entity)).sum();
    }

    public Integer replaceById(EntityId entityId, Map<String, Object> entity) {
        Map<Long, Map<String, Object>> rows = rows(entityId.getEntityClass());
        if (!rows.containsKey(entityId.getId())) {
            return 0;
        }
        store(rows, entityId.getId(), entity);
        return 1;
    }

    public Integer deleteOne(EntityId entityId) {
        return rows(entityId.getEntityClass()).remove(entityId.getId()) == null ? 0 : 1;
    }

    public Integer deleteMulti(List<EntityId> entityIds) {
        return entityIds.stream().mapToInt(this::deleteOne).sum();
    }

    /**
     * Deletes every matching row, whatever the page.
     */
    public Integer deleteByConditionByBatch(IEntityClass entityClass, ExpFactory.Query query) {
        Map<Long, Map<String, Object>> rows = rows(entityClass);
        List<Map<String, Object>> matching = query.matching(rows.values());
        matching.forEach(row -> rows.remove(Convert.toLong(row.get("id"))));
        return matching.size();
    }

    /**
     * Counts every matching row, whatever the page.
     */
    public Long count(IEntityClass entityClass, ExpFactory.Query query) {
        return (long) query.matching(rows(entityClass).values()).size();
    }

    public Result findByCondition(IEntityClass entityClass, ExpFactory.Query query) {
        return new Result(query.select(rows(entityClass).values()).stream().map(EntityInstance::new).collect(Collectors.toList()));
    }

    @Data
    public static class Result {
        private final List<EntityInstance> rows;
    }
}
