/*
 * Contract for sending a request for an ActionName and reading back the response. The send
 * overloads add, step by step, a string param, HTTP headers, a vm map and either a map body or a
 * raw string body. Each returns either a JSONObject or an object of the given class. getActionData
 * returns the JanusConfig.ActionData linked to an action.
 */
package com.calnelor.pscc.common.janus;

import com.alibaba.fastjson2.JSONObject;

import java.util.Map;

public interface JanusService {

    /**
     * Returns the configured data for one action, which the send methods can use to build their
     * request.
     */
    JanusConfig.ActionData getActionData(ActionName actionName);

    JSONObject send(ActionName actionName, Map<String, Object> params);

    <T> T send(ActionName actionName, Map<String, Object> params, Class<T> clazz);

    JSONObject send(ActionName actionName, Map<String, Object> params, String param);

    <T> T send(ActionName actionName, Map<String, Object> params, String param, Class<T> clazz);

    /**
     * The broadest map-based form, with separate HTTP headers, vm entries and body parameters.
     */
    JSONObject send(ActionName actionName, Map<String, String> httpHeaders,
                    Map<String, String> vm,
                    Map<String, Object> bodyParam, String param);

    <T> T send(ActionName actionName, Map<String, String> httpHeaders, Map<String, String> vm, Map<String, Object> bodyParam, String param, Class<T> clazz);

    <T> T send(ActionName actionName,  Map<String, String> httpHeaders,
               Map<String, String> vm, String body, String param,Class<T> clazz);
}
