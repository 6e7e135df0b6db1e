/*
 * Calls configured Janus actions over HTTP. Every send overload fills in what it lacks with null
 * or JSONObject and ends in the form that takes a body string. That form looks the action up by
 * key, fills the path's placeholders from vm, appends param, sets the configured headers and then
 * the caller's, sends the request and parses the reply into the requested type. An unconfigured
 * action raises ApplicationException, and a failed call or a non-2xx status raises
 * JanusFaultException.
 */
package com.calnelor.pscc.common.janus;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.Method;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.calnelor.pscc.common.exception.ApplicationException;
import com.calnelor.pscc.common.exception.JanusFaultException;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Calls the Janus actions that JanusConfig names, at JanusConfig's httpUrl.
 */
@Service
public class JanusServiceImpl implements JanusService {

    @Autowired
    private JanusConfig janusConfig;

    @Override
    public JanusConfig.ActionData getActionData(ActionName actionName) {
        // A null actions map is treated like a missing key, so both cases end in the same
        // ApplicationException naming the key.
        JanusConfig.ActionData actionData = janusConfig.getActions() == null ? null : janusConfig.getActions().get(actionName.getKey());
        if (actionData == null) {
            throw new ApplicationException("janus action {} is not configured", actionName.getKey());
        }
        return actionData;
    }

    @Override
    public JSONObject send(ActionName actionName, Map<String, Object> params) {
        return send(actionName, params, JSONObject.class);
    }

    @Override
    public <T> T send(ActionName actionName, Map<String, Object> params, Class<T> clazz) {
        // In these overloads params is the JSON body, and param stays null, so nothing is appended
        // to the URL.
        return send(actionName, params, null, clazz);
    }

    @Override
    public JSONObject send(ActionName actionName, Map<String, Object> params, String param) {
        return send(actionName, params, param, JSONObject.class);
    }

    @Override
    public <T> T send(ActionName actionName, Map<String, Object> params, String param, Class<T> clazz) {
        // Headers and vm are passed as null, so the configured path is used untouched and only the
        // configured headers are set.
        return send(actionName, null, null, params, param, clazz);
    }

    @Override
    public JSONObject send(ActionName actionName, Map<String, String> httpHeaders, Map<String, String> vm,
                           Map<String, Object> bodyParam, String param) {
        return send(actionName, httpHeaders, vm, bodyParam, param, JSONObject.class);
    }

    @Override
    public <T> T send(ActionName actionName, Map<String, String> httpHeaders, Map<String, String> vm,
                      Map<String, Object> bodyParam, String param, Class<T> clazz) {
        // A null map stays a null body, so no body and no JSON content type are set; an empty map
        // still sends {}.
        return send(actionName, httpHeaders, vm, bodyParam == null ? null : JSON.toJSONString(bodyParam), param, clazz);
    }

    /**
     * The one call that every send ends in: the body is sent as given, and param is appended to the
     * action's URL as given.
     */
    @Override
    public <T> T send(ActionName actionName, Map<String, String> httpHeaders, Map<String, String> vm,
                      String body, String param, Class<T> clazz) {
        JanusConfig.ActionData actionData = getActionData(actionName);
        // StrUtil.format with a map replaces each {key} with its value, e.g.
        // /orders/{orderId}/items with orderId=42 gives /orders/42/items.
        String path = vm == null ? actionData.getUrl() : StrUtil.format(actionData.getUrl(), vm);
        // httpUrl, the path and param are joined as they are, and defaultString turns a null param
        // into empty text, so param must bring its own separator, e.g. ?page=2.
        HttpRequest request = HttpRequest.of(janusConfig.getHttpUrl() + path + StringUtils.defaultString(param))
            .method(Method.valueOf(actionData.getMethod().toUpperCase()));
        // Blank settings are skipped rather than sent as empty headers.
        putHeader(request, "Authentication", janusConfig.getAuthentication());
        putHeader(request, "UiaSign", janusConfig.getUiaSign());
        putHeader(request, "TenantId", janusConfig.getTenantId());
        if (httpHeaders != null) {
            // The caller's headers are applied after the configured ones, and with the override
            // flag set a same-named caller header replaces the configured value.
            request.headerMap(httpHeaders, true);
        }
        if (body != null) {
            request.body(body, "application/json");
        }
        HttpResponse response;
        try {
            response = request.execute();
        } catch (Exception e) {
            // Connection-level failures are reported with the action's display name and the
            // cause's message.
            throw new JanusFaultException(StrUtil.format("janus action {} failed: {}", actionName.getName(), e.getMessage()));
        }
        // isOk holds for statuses 200 to 299; anything else, e.g. 500, fails with the status in
        // the message, and the body is not read.
        if (!response.isOk()) {
            throw new JanusFaultException(StrUtil.format("janus action {} failed: status {}", actionName.getName(), response.getStatus()));
        }
        // An empty reply body parses to null rather than throwing.
        return JSON.parseObject(response.body(), clazz);
    }

    private void putHeader(HttpRequest request, String name, String value) {
        if (StringUtils.isNotBlank(value)) {
            request.header(name, value);
        }
    }
}
