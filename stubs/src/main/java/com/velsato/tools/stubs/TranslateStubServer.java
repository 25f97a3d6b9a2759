/*
 * Unlike the real service, this stub echoes from unchecked and never detects the language when
 * from is auto. Any appid or sign mismatch gives code 54001, whatever else is wrong with the
 * request.
 */
package com.velsato.tools.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

/**
 * 翻译接口替身（stand-in），不是真实的翻译服务：代替本机无法访问的百度翻译API，供测试与示例在 127.0.0.1 上使用。
 * <p>
 * 接收表单字段 q、from、to、appid、salt、sign，按启动时给定的 appid 和 token 校验
 * sign = md5(appid + q + salt + token)；校验通过时把 q 的每一行"翻译"为 "[目标语言] 原文"。
 */
public class TranslateStubServer {

    /** 与百度翻译API相同的路径 */
    public static final String PATH = "/api/trans/vip/translate";

    private final HttpServer server;
    private final String appId;
    private final String token;

    public TranslateStubServer(int port, String appId, String token) throws IOException {
        this.appId = appId;
        this.token = token;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext(PATH, this::handle);
        this.server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String q = form.get("q");
        String expectedSign = DigestUtils.md5Hex(appId + q + form.get("salt") + token);
        JSONObject answer = new JSONObject();
        if (!appId.equals(form.get("appid")) || !expectedSign.equals(form.get("sign"))) {
            answer.put("error_code", "54001");
            answer.put("error_msg", "Invalid Sign");
        } else {
            String to = form.get("to");
            JSONArray results = new JSONArray();
            for (String line : q.split("\n")) {
                JSONObject one = new JSONObject();
                one.put("src", line);
                one.put("dst", "[" + to + "] " + line);
                results.add(one);
            }
            answer.put("from", form.get("from"));
            answer.put("to", to);
            answer.put("trans_result", results);
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * 启动替身：参数为 端口 appid token
     */
    public static void main(String[] args) throws IOException {
        TranslateStubServer stub = new TranslateStubServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("translation stand-in on http://127.0.0.1:" + stub.getPort() + PATH);
    }
}
