/*
 * Stand-in for ultraman's EntityId: an entity class and a row id.
 */
package com.calnelor.ultraman.extensions.business;

import com.calnelor.ultraman.metadata.entity.IEntityClass;

import lombok.Data;

@Data
public class EntityId {

    private final IEntityClass entityClass;

    private final long id;
}
