/*
 * Serves the SDK's HTTP calls from memory: handle reads each body, answers /log with a bare 200 or
 * with a 400 whose error header says what is wrong, and otherwise merges body and query string
 * into one parameter map, where the query wins on a repeated name. Game config, login and the h5
 * pay page need no session; every other path needs open_id and open_key that match a stored user,
 * or it gets code 2001 (a login page for /user/center). Login registers an unknown account on
 * first use and issues a fresh openKey each time, so an earlier key stops working. Orders are
 * numbered MC1, MC2 and so on; channel 3 returns a pay-page URL built from the request's Host
 * header, and channel 2 returns a charge whose amount is in hundredths, so 6.5 becomes 650. The
 * public maps and lists let a test seed or inspect state, and start must run before stop.
 */
package com.mc.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the SDK's own server (sign-in, config, orders, role reports, red points, step logs), for the
 * tests and the example. A JDK HttpServer on loopback that keeps its state in memory. Form requests are answered
 * {"code":0,"msg":…,"data":…}; a refusal has a non-zero code and a message.
 */
public class SdkServer {

    /** account → its user: account, password, openId, openKey (the key issued at the last login), isRealNameAuth */
    public final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    /** the config flags served to every game */
    public final JSONObject config = new JSONObject();
    /** openId → {"gift_show":0|1,"has_new_reply":0|1}; a user without an entry has neither */
    public final Map<String, JSONObject> tips = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    public final List<Map<String, String>> roleReports = Collections.synchronizedList(new ArrayList<>());
    /** the well-formed step logs received */
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger orderCount = new AtomicInteger();
    private HttpServer server;

    public SdkServer() {
        config.put("show_float", true);
        config.put("show_pay_real_name_auth", true);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> logStepNames() {
        List<String> names = new ArrayList<>();
        synchronized (logs) {
            for (JSONObject log : logs) {
                names.add(log.getJSONArray("logs").getJSONObject(0).getString("step_name"));
            }
        }
        return names;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        if (path.equals("/log")) {
            String error = checkLog(body);
            if (error != null) {
                exchange.getResponseHeaders().add("error", error);
            }
            exchange.sendResponseHeaders(error == null ? 200 : 400, -1);
            exchange.close();
            return;
        }
        Map<String, String> p = parse(body + "&" + exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        JSONObject user = session(p);
        switch (path) {
            case "/game/config":
                answer(exchange, 0, "ok", config);
                return;
            case "/user/login":
                login(exchange, p);
                return;
            case "/pay/h5":
                Map<String, String> order = orders.get(String.valueOf(p.get("order_id")));
                page(exchange, order == null ? "订单不存在" : "订单 " + p.get("order_id") + "<br>" + order.get("productName")
                        + "<br>" + order.get("realPayMoney") + " 元<br>状态：未支付");
                return;
        }
        if (user == null) {
            if (path.equals("/user/center")) {
                page(exchange, "请先登录");
            } else {
                answer(exchange, 2001, "登录已失效，请重新登录", null);
            }
            return;
        }
        switch (path) {
            case "/user/check":
                answer(exchange, 0, "ok", userData(user));
                break;
            case "/user/center":
                page(exchange, "用户中心<br>账号：" + user.getString("account") + "<br>实名："
                        + ("1".equals(user.getString("isRealNameAuth")) ? "已认证" : "未认证"));
                break;
            case "/user/realname":
                if (isEmpty(p.get("real_name")) || !String.valueOf(p.get("id_number")).matches("\\d{17}[\\dXx]")) {
                    answer(exchange, 2002, "姓名或身份证号不正确", null);
                } else {
                    user.put("isRealNameAuth", "1");
                    answer(exchange, 0, "ok", null);
                }
                break;
            case "/user/role":
                roleReports.add(p);
                answer(exchange, 0, "ok", null);
                break;
            case "/user/tips":
                JSONObject flags = tips.get(user.getString("openId"));
                answer(exchange, 0, "ok", flags != null ? flags : JSON.parseObject("{\"gift_show\":0,\"has_new_reply\":0}"));
                break;
            case "/order/create":
                createOrder(exchange, p, base);
                break;
            default:
                answer(exchange, 404, "unknown path " + path, null);
        }
    }

    private void login(HttpExchange exchange, Map<String, String> p) throws IOException {
        String account = p.get("account");
        String password = p.get("password");
        if (isEmpty(account) || isEmpty(password)) {
            answer(exchange, 1001, "账号和密码不能为空", null);
            return;
        }
        JSONObject user = accounts.get(account);
        if (user == null) {
            user = new JSONObject();
            user.put("account", account);
            user.put("password", password);
            user.put("openId", UUID.randomUUID().toString());
            user.put("isRealNameAuth", "0");
            accounts.put(account, user);
        } else if (!user.getString("password").equals(password)) {
            answer(exchange, 1002, "密码错误", null);
            return;
        }
        user.put("openKey", UUID.randomUUID().toString());
        answer(exchange, 0, "ok", userData(user));
    }

    private void createOrder(HttpExchange exchange, Map<String, String> p, String base) throws IOException {
        float money = Float.parseFloat(String.valueOf(p.getOrDefault("realPayMoney", "0")));
        if (money <= 0 || isEmpty(p.get("product_id"))) {
            answer(exchange, 3001, "商品或金额不正确", null);
            return;
        }
        String orderId = "MC" + orderCount.incrementAndGet();
        JSONObject data = new JSONObject();
        if ("3".equals(p.get("payChannel"))) {
            data.put("order_id", orderId);
            data.put("request_url", base + "pay/h5?order_id=" + orderId);
        } else if ("2".equals(p.get("payChannel"))) {
            data.put("id", "ch_" + orderId);
            data.put("object", "charge");
            data.put("order_no", orderId);
            data.put("channel", p.get("payChannelName"));
            data.put("amount", Math.round(money * 100));
            data.put("subject", p.get("productName"));
            data.put("paid", false);
        } else {
            answer(exchange, 3002, "不支持的支付渠道", null);
            return;
        }
        orders.put(orderId, p);
        answer(exchange, 0, "ok", data);
    }

    /** the user whose open key the request carries, or null */
    private JSONObject session(Map<String, String> p) {
        for (JSONObject user : accounts.values()) {
            if (user.getString("openId").equals(p.get("open_id")) && user.getString("openKey").equals(p.get("open_key"))) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject userData(JSONObject user) {
        JSONObject data = new JSONObject();
        data.put("openId", user.getString("openId"));
        data.put("openKey", user.getString("openKey"));
        data.put("isRealNameAuth", user.getString("isRealNameAuth"));
        return data;
    }

    /** null for a well-formed LogSdkStep, else what is wrong with it */
    private String checkLog(String body) {
        try {
            JSONObject log = JSON.parseObject(body);
            JSONArray steps = log.getJSONArray("logs");
            JSONObject headers = log.getJSONObject("headers");
            if (steps == null || steps.isEmpty() || headers == null || headers.getIntValue("log_type") <= 0
                    || isEmpty(headers.getString("game_id"))) {
                return "missing logs or headers";
            }
            for (int i = 0; i < steps.size(); i++) {
                if (steps.getJSONObject(i).getIntValue("step") <= 0 || isEmpty(steps.getJSONObject(i).getString("step_name"))) {
                    return "bad step " + i;
                }
            }
            logs.add(log);
            return null;
        } catch (Exception e) {
            return "not json";
        }
    }

    private static void answer(HttpExchange exchange, int code, String msg, Object data) throws IOException {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        send(exchange, "application/json; charset=utf-8", answer.toJSONString());
    }

    private static void page(HttpExchange exchange, String html) throws IOException {
        send(exchange, "text/html; charset=utf-8", "<html><body>" + html + "</body></html>");
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
