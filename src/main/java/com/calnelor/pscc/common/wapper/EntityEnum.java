package com.calnelor.pscc.common.wapper;

/**
 * An entity of the service; a service's enum of its entities implements it.
 */
public interface EntityEnum {

    /**
     * The entity code.
     */
    String getValue();
}
