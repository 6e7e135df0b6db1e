/*
 * Binds a free loopback port and records each request for tests to poll, with the body in one
 * queue and the exchange in another; url is built from the port actually bound.
 */
package pscctest;

import cn.hutool.core.io.IoUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * An HTTP endpoint on loopback that keeps each request with its body, and answers
 * {"errcode":0,"message":"ok"}, or status 500 on a path that has "fail" in it.
 */
class LocalServer {

    final BlockingQueue<HttpExchange> exchanges = new LinkedBlockingQueue<>();

    final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();

    final String url;

    LocalServer() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The body is read before the exchange is queued, so it is already in bodies once a
            // poll on exchanges returns.
            bodies.add(IoUtil.read(exchange.getRequestBody(), StandardCharsets.UTF_8));
            exchanges.add(exchange);
            byte[] answer = "{\"errcode\":0,\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            // The content length is the answer's byte count, sent before the body is written.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("fail") ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // The URL uses the port read after the server has started.
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
