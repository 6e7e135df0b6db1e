package com.calnelor.ultraman.metadata.entity;

/**
 * Stand-in for ultraman's entity class: the entity's code.
 */
public interface IEntityClass {

    String getCode();
}
