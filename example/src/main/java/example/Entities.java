/*
 * Entities the example stores through EntityMapper; ORDER's entity code is "order".
 */
package example;

import com.calnelor.pscc.common.wapper.EntityEnum;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The example's entities.
 */
@Getter
@AllArgsConstructor
public enum Entities implements EntityEnum {
    ORDER("order");

    private final String value;
}
