/*
 * Declares the exception alert callbacks for HTTP requests, named requests and general business
 * code, implemented by DingdingWarning and DefaultWarningImpl.
 */
package com.calnelor.pscc.common.bot.task;

import javax.servlet.http.HttpServletRequest;

public interface ExceptionWarning {

    void httpWarn(Exception e, HttpServletRequest request);

    void januxWarn(Exception e, String requestName);

    void exceptionWarn(Exception e, String bussinessInfo);

    void exceptionWarn(Exception e, String type, String bussinessInfo);

}
