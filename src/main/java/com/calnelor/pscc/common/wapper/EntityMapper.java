/*
 * Declares the entity data access contract, with create, delete, update and query operations each
 * scoped by an EntityEnum. Entities travel as string-keyed maps. Conditions are given either as
 * RequestBuilder queries or as plain attribute maps. Overloads that take a Function turn each
 * result map into a caller-chosen type.
 */
package com.calnelor.pscc.common.wapper;

import com.calnelor.ultraman.metadata.entity.IEntityClass;
import com.calnelor.ultraman.metadata.helper.RequestBuilder;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.springframework.transaction.annotation.Transactional;

public interface EntityMapper {

    IEntityClass getEntityClass(String entityCode);

    IEntityClass getEntityClass(EntityEnum entityEnum);

    Long create(EntityEnum entityEnum, Map<String, Object> entity);

    /**
     * Declaring the transaction on the interface with rollbackFor Exception makes checked
     * exceptions roll back too, not only the runtime ones Spring rolls back by default.
     */
    @Transactional(
        rollbackFor = {
            Exception.class
        }
    )
    List<Long> createLoop(EntityEnum entityEnum, List<Map<String, Object>> entityList);

    /**
     * Unlike createLoop, the whole list goes in one call and only a count comes back, not the new
     * ids.
     */
    Integer createMulti(EntityEnum entityEnum, List<Map<String, Object>> entityList);

    void deleteById(EntityEnum entityEnum, long id);

    Integer deleteByIds(EntityEnum entityEnum, List<Long> ids);

    Integer deleteByCondition(EntityEnum entityEnum, RequestBuilder requestBuilder);

    /**
     * The id names the row; the map carries only the attributes to change.
     */
    void updateById(EntityEnum entityEnum, long id, Map<String, Object> entity);

    Integer updateByIds(EntityEnum entityEnum, List<Long> ids, Map<String, Object> entity);

    /**
     * Each map in the list carries its own values, so rows can receive different updates in one
     * call.
     */
    Integer updateMulti(EntityEnum entityEnum, List<Map<String, Object>> entityList);

    Integer updateByCondition(EntityEnum entityEnum, RequestBuilder requestBuilder, Map<String, Object> entity);

    /**
     * 全量更新,谨慎使用该方法
     *
     * @param entityEnum
     * @param id
     * @param entity
     * @return
     */
    Integer replaceById(EntityEnum entityEnum, long id, Map<String, Object> entity);

    Map<String, Object> findOne(EntityEnum entityEnum, long id);

    <T> T findOne(EntityEnum entityEnum, long id, Function<Map<String, Object>, T> toEntityFunction);

    List<Map<String, Object>> findByIds(EntityEnum entityEnum, List<Long> ids);

    <T> List<T> findByIds(EntityEnum entityEnum, List<Long> ids, Function<Map<String, Object>, T> toEntityFunction);

    /**
     * Counts the rows matching the builder's conditions rather than returning them.
     */
    Long count(EntityEnum entityEnum,RequestBuilder requestBuilder);

    /**
     * 根据实体，属性值查询，目前仅支持属性等于的情况
     *
     * @param entityEnum 实体类型
     * @param entityMap  实体属性，目前仅支持等于查询
     * @return 查询列表
     */
    List<Map<String, Object>> findByCondition(EntityEnum entityEnum, Map<String, Object> entityMap);

    /**
     * Takes any conditions the builder supports, not only the equality matches of the map overload
     * above.
     */
    List<Map<String, Object>> findByCondition(EntityEnum entityEnum, RequestBuilder requestBuilder);

    /**
     * Returns only the id of each matching row.
     */
    List<Long> findIdsByCondition(EntityEnum entityEnum, RequestBuilder requestBuilder);

    <T> List<T> findByCondition(EntityEnum entityEnum, RequestBuilder requestBuilder, Function<Map<String, Object>, T> toEntityFunction);

    /**
     * 查询第一条记录
     *
     * @param entityEnum
     * @param requestBuilder
     * @param toEntityFunction
     * @param <T>
     * @return
     */
    <T> T findOneByCondition(EntityEnum entityEnum, RequestBuilder requestBuilder, Function<Map<String, Object>, T> toEntityFunction);

}
