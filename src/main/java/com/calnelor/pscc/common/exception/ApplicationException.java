package com.calnelor.pscc.common.exception;

import cn.hutool.core.util.StrUtil;

/**
 * A failure of the application; each {} of the pattern is filled from args in turn.
 */
public class ApplicationException extends RuntimeException {

    public ApplicationException(String pattern, Object... args) {
        super(StrUtil.format(pattern, args));
    }
}
