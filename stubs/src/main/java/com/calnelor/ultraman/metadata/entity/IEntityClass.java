/*
 * Stand-in for ultraman's entity class: the entity's code.
 */
package com.calnelor.ultraman.metadata.entity;

public interface IEntityClass {

    String getCode();
}
