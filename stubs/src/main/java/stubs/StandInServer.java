/*
 * Stand-in for the DingTalk robot and the Janus gateway, on loopback:
 * arguments PORT [KEY] (see the README).
 * The robot takes POST .../send?access_token=..., checked against KEY when one is given, and prints
 * each accepted text. The gateway, under /janus/, echoes what it was sent as JSON.
 */
package stubs;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class StandInServer {

    public static void main(String[] args) throws IOException {
        String key = args.length > 1 ? args[1] : null;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = HttpUtil.decodeParamMap(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            JSONObject message = JSON.parseObject(read(exchange));
            String error = null;
            // Any non-blank access_token is accepted and the path is not checked, unlike the
            // DingTalk robot, which answers only at its send path and only for the token of an
            // existing robot.
            if (StrUtil.isBlank(query.get("access_token"))) {
                error = "access_token missing";
            } else if (key != null && !SecureUtil.hmacSha256(key).digestBase64(query.get("timestamp") + "\n" + key, false).equals(query.get("sign"))) {
                error = "sign not verified";
            } else {
                System.out.println(message.getJSONObject("text").getString("content"));
            }
            answer(exchange, error == null ? JSONObject.of("errcode", 0, "errmsg", "ok") : JSONObject.of("errcode", 310000, "errmsg", error));
        });
        server.createContext("/janus/", exchange -> {
            String body = read(exchange);
            answer(exchange, JSONObject.of("method", exchange.getRequestMethod(), "path", exchange.getRequestURI().getPath(),
                "query", exchange.getRequestURI().getQuery(), "headers", exchange.getRequestHeaders(),
                "body", StrUtil.isBlank(body) ? null : JSON.parse(body)));
        });
        server.start();
        System.out.println("stand-in DingTalk robot and Janus gateway on " + server.getAddress());
    }

    private static String read(HttpExchange exchange) {
        return IoUtil.read(exchange.getRequestBody(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
