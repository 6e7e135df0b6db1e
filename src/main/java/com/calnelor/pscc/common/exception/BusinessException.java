package com.calnelor.pscc.common.exception;

/**
 * A refusal by the business rules: a message is answered, but no warning is raised.
 */
public class BusinessException extends RuntimeException {

    public BusinessException(String message) {
        super(message);
    }
}
