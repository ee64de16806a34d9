/*
 * Stand-in for the GHome account and order server behind Config.DOMAIN (a game's server, not
 * rebuilt): a small HTTP server on loopback with the channel's two paths. Every request is a form
 * POST whose "sign" it checks with the key it is given. Login issues one user id per channel uid and
 * a fresh ticket; an order needs an issued user id and a product from its small table, and gets
 * order ids made here. Answers are {"code":0,"msg":"","data":{...}}; a failure has a non-zero code.
 */
package com.ghomesdk.gameplus.server;

import com.ghomesdk.gameplus.utils.StringUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AccountOrderServer {

    public static final String LOGIN_PATH = "/v1/gchannel/third/account/baidu/newuser";
    public static final String ORDER_PATH = "/v1/gchannel/third/pay/baidu/order";

    // product id, money in yuan, item name
    private static final String[][] PRODUCTS = {
            {"1001", "6.5", "60钻石"},
            {"1002", "30", "300钻石"},
            {"1003", "2.35", "20钻石"},
    };

    private final String key;
    private final HttpServer server;
    // channel uid -> user id
    private final Map<String, String> userIds = new HashMap<>();
    private int orders;

    public AccountOrderServer(int port, String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(exchange.getRequestURI().getPath(), readForm(exchange.getRequestBody()))
                        .toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        };
        server.createContext(LOGIN_PATH, handler);
        server.createContext(ORDER_PATH, handler);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JSONObject answer(String path, Map<String, String> form) {
        String sign = form.remove("sign");
        if (sign == null || !sign.equals(sign(form))) {
            return reply(1001, "sign mismatch", null);
        }
        Map<String, String> data = new HashMap<>();
        if (LOGIN_PATH.equals(path)) {
            String uid = form.get("uid");
            if (StringUtils.isEmpty(uid) || StringUtils.isEmpty(form.get("sessionid"))) {
                return reply(1002, "uid and sessionid are required", null);
            }
            if (!userIds.containsKey(uid)) {
                userIds.put(uid, String.valueOf(100000 + userIds.size() + 1));
            }
            data.put("user_id", userIds.get(uid));
            data.put("ticket", UUID.randomUUID().toString().replace("-", ""));
            return reply(0, "", data);
        }
        if (!userIds.containsValue(form.get("userid"))) {
            return reply(1003, "unknown user", null);
        }
        for (String[] product : PRODUCTS) {
            if (product[0].equals(form.get("productid"))) {
                orders++;
                data.put("money", product[1]);
                data.put("item_name", product[2]);
                data.put("exchange_ratio", "10");
                data.put("gamebi_name", "钻石");
                data.put("gorder_id", String.format("G11%08d", orders));
                data.put("order_id", String.valueOf(500000 + orders));
                return reply(0, "", data);
            }
        }
        return reply(1004, "unknown product", null);
    }

    private String sign(Map<String, String> form) {
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(form).entrySet()) {
            plain.append(plain.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((key + plain + key).toLowerCase().getBytes("UTF-8"))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject reply(int code, String msg, Map<String, String> data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg)
                    .put("data", new JSONObject(data == null ? new HashMap<String, String>() : data));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
