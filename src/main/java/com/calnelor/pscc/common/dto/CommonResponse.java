/*
 * A reply holding one message string, such as a new order's id.
 */
package com.calnelor.pscc.common.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CommonResponse {

    private String message;
}
