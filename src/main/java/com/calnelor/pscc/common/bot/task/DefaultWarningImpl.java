/*
 * Implements every ExceptionWarning callback as an empty method, so a caller given this handler
 * discards each alert and sends nothing.
 */
package com.calnelor.pscc.common.bot.task;

import javax.servlet.http.HttpServletRequest;

public class DefaultWarningImpl implements ExceptionWarning {
    @Override
    public void httpWarn(Exception e, HttpServletRequest request) {

    }

    @Override
    public void januxWarn(Exception e, String requestName) {

    }

    @Override
    public void exceptionWarn(Exception e, String bussinessInfo) {

    }

    @Override
    public void exceptionWarn(Exception e, String type, String bussinessInfo) {

    }
}
