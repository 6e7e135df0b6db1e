package com.calnelor.pscc.common.exception;

/**
 * A failed exchange with Janus.
 */
public class JanusFaultException extends RuntimeException {

    public JanusFaultException(String message) {
        super(message);
    }
}
