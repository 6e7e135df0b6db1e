/*
 * Implements EntityMapper by resolving each EntityEnum to an IEntityClass through BusinessFacade
 * and delegating the operation to it. Around each call it adds argument and result checks that
 * turn empty input, non-positive ids or short counts into ApplicationException. Most queries
 * funnel through findByCondition(EntityEnum, RequestBuilder): findByIds, the map-based lookup,
 * findIdsByCondition and findOneByCondition all build or adjust a RequestBuilder and call it. That
 * method fills paging defaults, drops blank eq/ne conditions and unwraps each EntityInstance to
 * its value map. Multi-row updates by condition run through the Spring bean captured in
 * setApplicationContext, so their transaction applies.
 */
package com.calnelor.pscc.common.wapper;

import cn.hutool.core.date.SystemClock;

import com.calnelor.pscc.common.exception.ApplicationException;
import com.calnelor.ultraman.extensions.business.EntityId;
import com.calnelor.ultraman.extensions.business.EntityInstance;
import com.calnelor.ultraman.extensions.business.service.BusinessFacade;
import com.calnelor.ultraman.metadata.domain.vo.dto.ConditionOp;
import com.calnelor.ultraman.metadata.domain.vo.dto.ConditionQueryRequest;
import com.calnelor.ultraman.metadata.domain.vo.dto.FieldCondition;
import com.calnelor.ultraman.metadata.entity.IEntityClass;
import com.calnelor.ultraman.metadata.helper.RequestBuilder;
import com.calnelor.ultraman.sdk.core.rel.legacy.ExpFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class EntityMapperWrapper implements EntityMapper, ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger("ULTRAMAN");

    /**
     * Holds this class's Spring bean; it stays null until the context is set.
     */
    private EntityMapperWrapper entityMapperWrapper;

    /**
     * Not required, so the field stays null when no BusinessFacade bean exists, and every
     * operation here calls through it.
     */
    @Autowired(required = false)
    private BusinessFacade businessFacade;

    @Override
    public void setApplicationContext(@NotNull ApplicationContext applicationContext) throws BeansException {
        // If several beans of this type exist, the last one visited in the map wins.
        Map<String, EntityMapperWrapper> map = applicationContext.getBeansOfType(EntityMapperWrapper.class);
        map.forEach((key, value) -> {
            entityMapperWrapper = value;
        });
    }

    @Override
    public IEntityClass getEntityClass(String entityCode) {
        return businessFacade.load(entityCode);
    }

    @Override
    public IEntityClass getEntityClass(EntityEnum entityEnum) {
        return businessFacade.load(entityEnum.getValue());
    }

    @Override
    public Long create(EntityEnum entityEnum, Map<String, Object> entity) {
        IEntityClass entityClass = getEntityClass(entityEnum.getValue());
        Long id = businessFacade.create(entityClass, entity);
        // A null, zero or negative id counts as a failed create.
        if (id == null || id <= 0) {
            throw new ApplicationException("\u6dc7\u6fc6\u74e8\u6fb6\u8fab\u89e6\u951b\u4e6ed\u951b\ufffd" + id);
        }
        return id;
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public List<Long> createLoop(EntityEnum entityEnum, List<Map<String, Object>> entityList) {
        // An empty or null list is rejected before any entity class is loaded.
        if (CollectionUtils.isEmpty(entityList)) {
            throw new ApplicationException("\u6dc7\u6fc6\u74e8\u9350\u546d\ue190\u6d93\u5d88\u5158\u6d93\u8679\u2516");
        }
        IEntityClass entityClass = getEntityClass(entityEnum.getValue());

        List<Long> ids = new ArrayList<>();
        // The first failed create throws out of the loop. Earlier creates then roll back only when
        // this method runs through the Spring proxy.
        entityList.forEach(entity -> {
            Long id = businessFacade.create(entityClass, entity);
            if (id == null || id <= 0) {
                throw new ApplicationException("\u6dc7\u6fc6\u74e8\u6fb6\u8fab\u89e6\u951b\u4e6ed\u951b\ufffd" + id);
            } else {
                ids.add(id);
            }
        });
        return ids;
    }

    @Override
    public Integer createMulti(EntityEnum entityEnum, List<Map<String, Object>> entityList) {
        if (CollectionUtils.isEmpty(entityList)) {
            throw new ApplicationException("\u6dc7\u6fc6\u74e8\u9350\u546d\ue190\u6d93\u5d88\u5158\u6d93\u8679\u2516");
        }
        IEntityClass entityClass = getEntityClass(entityEnum.getValue());

        Integer count = businessFacade.createMulti(entityClass, entityList);
        // The count must match the input size exactly; for example, 3 maps with a reported count
        // of 2 throws.
        if (count == null || count <= 0 || count != entityList.size()) {
            throw new ApplicationException("\u6dc7\u6fc6\u74e8\u6fb6\u8fab\u89e6\u951b\ufffd");
        }
        return count;
    }

    @Override
    public void deleteById(EntityEnum entityEnum, long id) {
        IEntityClass entityClass = getEntityClass(entityEnum.getValue());

        EntityId entityId = new EntityId(entityClass, id);

        Integer i = businessFacade.deleteOne(entityId);
        // Zero rows deleted, for example for an id that does not exist, is an error.
        if (i == null || i < 1) {
            throw new ApplicationException("\u9352\u72bb\u6ace\u6fb6\u8fab\u89e6\u951b\u4e6ed\u951b\ufffd" + id);
        }
    }

    @Override
    public Integer deleteByIds(EntityEnum entityEnum, List<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            throw new ApplicationException("\u93cc\u30e8\ue1d7\u9359\u509b\u669f\u6d93\u5d88\u5158\u6d93\u8679\u2516");
        }
        IEntityClass entityClass = getEntityClass(entityEnum.getValue());
        // Each id is wrapped in an EntityId for one batch call, and the returned count is passed
        // back unchecked.
        return businessFacade.deleteMulti(ids.stream().map(id -> new EntityId(entityClass, id)).collect(Collectors.toList()));
    }

    @Override
    public Integer deleteByCondition(EntityEnum entityEnum, RequestBuilder requestBuilder) {
        if (requestBuilder == null) {
            throw new ApplicationException("\u93cc\u30e8\ue1d7\u9359\u509b\u669f\u6d93\u5d88\u5158\u6d93\u8679\u2516");
        }
        ConditionQueryRequest request = requestBuilder.build();

        // A request with no field conditions is refused, so a condition delete can never cover
        // every row.
        if (CollectionUtils.isEmpty(request.getConditions().getFields())) {
            throw new ApplicationException("\u93cc\u30e8\ue1d7\u9359\u509b\u669f\u6d93\u5d88\u5158\u6d93\u8679\u2516");
        }
        // Paging defaults of page 1 and size 10000 are set here only when the caller left them
        // unset.
        if (null == request.getPageNo()) {
            request.setPageNo(1);
        }
        if (null == request.getPageSize()) {
            request.setPageSize(10000);
        }

        IEntityClass entityClass = getEntityClass(entityEnum.getValue());

        return businessFacade.deleteByConditionByBatch(entityClass, ExpFactory.createFrom(request));
    }

    @Override
    public void updateById(EntityEnum entityEnum, long id, Map<String, Object> entity) {
        // An empty map is rejected before update_time is added, so the stamp alone never counts as
        // an update.
        if (MapUtils.isEmpty(entity)) {
            throw new ApplicationException("\u9359\u509b\u669f\u6d93\u5d88\u5158\u6d93\u8679\u2516");
        }
        IEntityClass entityClass = getEntityClass(entityEnum.getValue());

        EntityId entityId = new EntityId(entityClass, id);

        // The caller's map is modified in place and keeps this timestamp after the call.
        entity.put("update_time", SystemClock.now());
        Integer i = businessFacade.updateById(entityId, entity);
        if (i == null || i < 1) {
            throw new ApplicationException("\u93c7\u5b58\u67ca\u6fb6\u8fab\u89e6\u951b\u4e6ed\u951b\ufffd" + id);
        }
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public Integer updateByIds(EntityEnum entityEnum, List<Long> ids, Map<String, Object> entity) {
        if (CollectionUtils.isEmpty(ids)) {
            throw new ApplicationException("\u93cc\u30e8\ue1d7\u9359\u509b\u669f\u6d93\u5d88\u5158\u6d93\u8679\u2516");
        }
        if (MapUtils.isEmpty(entity)) {
            throw new ApplicationException("\u9359\u509b\u669f\u6d93\u5d88\u5158\u6d93\u8679\u2516");
        }

        IEntityClass entityClass = getEntityClass(entityEnum.getValue());

        // Each id gets its own update call. The first that reports fewer than one row throws,
        // ending the loop.
        ids.forEach(id -> {
            EntityId entityId = new EntityId(entityClass, id);
            Integer i = businessFacade.updateById(entityId, entity);
            if (i == null || i < 1) {
                throw new ApplicationException("\u93c7\u5b58\u67ca\u6fb6\u8fab\u89e6\u951b\u4e6ed\u951b\ufffd" + id);
            }
        });
        // Returns the number of ids, not a sum of row counts; for example, 3 ids that each update
        // return 3.
        return ids.size();
    }

    @Override
    public Integer updateMulti(EntityEnum entityEnum, List<Map<String, Object>> entityList) {
        if (CollectionUtils.isEmpty(entityList)) {
            throw new ApplicationException("\u9359\u509b\u669f\u6d93\u5d88\u5158\u6d93\u8679\u2516");
        }

        IEntityClass entityClass = getEntityClass(entityEnum.getValue());

        return businessFacade.updateMulti(entityClass, entityList);
    }

    @Override
    public Integer updateByCondition(EntityEnum entityEnum, RequestBuilder requestBuilder, Map<String, Object> entity) {
        if (MapUtils.isEmpty(entity)) {
            throw new ApplicationException("\u9359\u509b\u669f\u6d93\u5d88\u5158\u6d93\u8679\u2516");
        }
        // Ids are read first, and the update is then applied row by row by id.
        List<Long> ids = findIdsByCondition(entityEnum, requestBuilder);
        if (CollectionUtils.isEmpty(ids)) {
            return 0;
        }
        // For example, one matching id takes the single updateById path, which also stamps
        // update_time.
        if (ids.size() == 1) {
            updateById(entityEnum, ids.get(0), entity);
            return 1;
        }

        // 全事务
        return entityMapperWrapper.updateByIds(entityEnum, ids, entity);
    }

    /**
     * Replaces the whole stored entity with the given map, after stamping update_time into it.
     */
    @Override
    public Integer replaceById(EntityEnum entityEnum, long id, Map<String, Object> entity) {
        if (MapUtils.isEmpty(entity)) {
            throw new ApplicationException("\u9359\u509b\u669f\u6d93\u5d88\u5158\u6d93\u8679\u2516");
        }
        IEntityClass entityClass = getEntityClass(entityEnum.getValue());

        EntityId entityId = new EntityId(entityClass, id);

        entity.put("update_time", SystemClock.now());

        // The row count from the facade is returned as is, with no check for zero.
        return businessFacade.replaceById(entityId, entity);
    }

    @Override
    public Map<String, Object> findOne(EntityEnum entityEnum, long id) {
        IEntityClass entityClass = getEntityClass(entityEnum.getValue());

        EntityId entityId = new EntityId(entityClass, id);

        Optional<EntityInstance> instance = businessFacade.findOne(entityId);

        // An absent entity yields null rather than an exception.
        return (Map) instance.map(EntityInstance::value).orElse(null);
    }

    @Override
    public <T> T findOne(EntityEnum entityEnum, long id, Function<Map<String, Object>, T> toEntityFunction) {
        // The function is called even when nothing is found, so it receives null.
        return toEntityFunction.apply(findOne(entityEnum, id));
    }

    @Override
    public List<Map<String, Object>> findByIds(EntityEnum entityEnum, List<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            throw new ApplicationException("\u93cc\u30e8\ue1d7\u9359\u509b\u669f\u6d93\u5d88\u5158\u6d93\u8679\u2516");
        }

        // Ids become one "in" condition on id, which filterBlank leaves untouched because it only
        // inspects eq and ne.
        RequestBuilder requestBuilder = new RequestBuilder().field("id", ConditionOp.in, ids);

        return findByCondition(entityEnum, requestBuilder);
    }

    @Override
    public <T> List<T> findByIds(EntityEnum entityEnum, List<Long> ids, Function<Map<String, Object>, T> toEntityFunction) {
        return findByIds(entityEnum, ids).stream().map(toEntityFunction).collect(Collectors.toList());
    }

    @Override
    public Long count(EntityEnum entityEnum,RequestBuilder requestBuilder) {
        // Unlike findByCondition, no blank filtering or empty-condition check is applied before
        // counting.
        ConditionQueryRequest  request =requestBuilder.build();
        if (null == request.getPageNo()) {
            request.setPageNo(1);
        }
        if (null == request.getPageSize()) {
            request.setPageSize(10000);
        }
        IEntityClass entityClass = getEntityClass(entityEnum.getValue());
        return businessFacade.count(entityClass, ExpFactory.createFrom(request));
    }

    @Override
    public List<Map<String, Object>> findByCondition(EntityEnum entityEnum, Map<String, Object> entityMap) {
        if (MapUtils.isEmpty(entityMap)) {
            throw new ApplicationException("\u93cc\u30e8\ue1d7\u93c9\u2032\u6b22\u6d93\u5d88\u5158\u6d93\u8679\u2516!");
        }
        RequestBuilder requestBuilder = new RequestBuilder();

        // Each entry becomes an eq condition. For example, {name: "", code: "A"} filters on code
        // only once blanks are dropped, while {name: ""} alone ends with no conditions and throws.
        entityMap.forEach((key, value) -> {
            requestBuilder.field(key, ConditionOp.eq, value);
        });

        return findByCondition(entityEnum, requestBuilder);
    }

    @Override
    public List<Map<String, Object>> findByCondition(EntityEnum entityEnum, RequestBuilder requestBuilder) {

        ConditionQueryRequest request = requestBuilder.build();
        if (null == request.getPageNo()) {
            request.setPageNo(1);
        }
        if (null == request.getPageSize()) {
            request.setPageSize(10000);
        }
        // Blank eq/ne conditions are removed before the empty check below, so a request holding
        // only blank values is refused.
        List<FieldCondition> list = request.getConditions().getFields();
        if (CollectionUtils.isNotEmpty(list)) {
            request.getConditions().setFields(filterBlank(list));
        }
        // The query needs at least one field condition or one entities condition to proceed.
        if (CollectionUtils.isEmpty(request.getConditions().getFields()) && CollectionUtils.isEmpty(request.getConditions().getEntities())) {
            throw new ApplicationException("\u93cc\u30e8\ue1d7\u9359\u509b\u669f\u6d93\u5d88\u5158\u6d93\u8679\u2516");
        }

        IEntityClass entityClass = getEntityClass(entityEnum.getValue());

        // Each row's EntityInstance is unwrapped to its value map. Without an explicit page size,
        // at most 10000 rows are requested.
        return (List) businessFacade.findByCondition(entityClass, ExpFactory.createFrom(request)).getRows().stream()
            .map(EntityInstance::value).collect(Collectors.toList());
    }

    /**
     * eq/ne conditions must carry exactly one value. A null, empty or blank string value drops the
     * condition; any other value keeps it. For example, eq name "" or null is dropped, eq id 5L
     * stays, and other operators pass through unchanged. A null list is returned as is.
     */
    public List<FieldCondition> filterBlank(List<FieldCondition> list) {
        if (null == list) {
            return list;
        }
        List<FieldCondition> list2 = new ArrayList<>();
        for (FieldCondition field : list) {
            // Operations are compared by enum name, so only eq and ne are inspected.
            if (ConditionOp.eq.name().equals(field.getOperation().name()) || ConditionOp.ne.name().equals(field.getOperation().name())) {
                // Zero or several values throw, naming the field code, rather than being dropped.
                // Matching fields are copied into a new list, and the input list is not modified.
                if (CollectionUtils.isEmpty(field.getValue()) || field.getValue().size() > 1) {
                    throw new ApplicationException(field.getCode() + "\u9428\u52eb\u5f2c\u93c1\u4f34\u654a\u7487\ufffd!");
                }
                Object obj = field.getValue().get(0);

                if (obj instanceof CharSequence ? StringUtils.isNotBlank((CharSequence) obj) : obj != null) {
                    list2.add(field);
                }
            } else {
                list2.add(field);
            }
        }
        return list2;
    }

    @Override
    public List<Long> findIdsByCondition(EntityEnum entityEnum, RequestBuilder requestBuilder) {
        // Adds id as a requested item on the caller's builder, and the builder keeps it after the
        // call.
        requestBuilder.item("id");

        List<Map<String, Object>> result = findByCondition(entityEnum, requestBuilder);

        // MapUtils.getLong gives null for a row whose id is missing or not convertible, so the
        // list can hold nulls.
        return result.stream().map(map -> MapUtils.getLong(map, "id")).collect(Collectors.toList());
    }

    @Override
    public <T> List<T> findByCondition(EntityEnum entityEnum, RequestBuilder requestBuilder, Function<Map<String, Object>, T> toEntityFunction) {
        return findByCondition(entityEnum, requestBuilder).stream().map(toEntityFunction).collect(Collectors.toList());
    }

    @Override
    public <T> T findOneByCondition(EntityEnum entityEnum, RequestBuilder requestBuilder, Function<Map<String, Object>, T> toEntityFunction) {
        // Overwrites any paging already on the caller's builder, so at most the first row of page
        // 1 is fetched.
        requestBuilder.pageSize(1);

        requestBuilder.pageNo(1);

        List<Map<String,Object>> rows = findByCondition(entityEnum, requestBuilder);

        // When no row matches, null is returned and the function is never called, unlike findOne.
        if(CollectionUtils.isEmpty(rows)) {
            return null;
        }

        return toEntityFunction.apply(rows.get(0));
    }
}
