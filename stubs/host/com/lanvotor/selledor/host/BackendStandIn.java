package com.lanvotor.selledor.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend server, which can't be had here. It keeps its state in memory:
 * accounts (password, token, client info, test data, test schedule), the app version on offer and
 * the app config. It answers the calls the app makes at start, in the form the app reads them:
 * plain JSON without an envelope, Gson field names as in the app's beans, 401 for a bad token or a
 * bad password, and flat JSON objects such as {"msg":"..."} as error bodies.
 */
public class BackendStandIn {

    private static final String PREFIX = "/api/v4/";
    /** ClientInfoResponse keeps these as int; ChangeClientInfoReqBean sends them as Strings. */
    private static final String[] INT_FIELDS = {"minCycle", "maxCycle", "commonCycle", "cycle"};

    private static class Account {
        String password;
        String token;
        JsonObject clientInfo = new JsonObject();
        JsonElement testData = new JsonArray();
        JsonElement testSchedule = new JsonArray();
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final JsonObject version = new JsonObject();
    private final JsonObject appConfig = new JsonObject();
    private HttpServer server;
    private String baseUrl;

    /** Starts the server on 127.0.0.1 and a free port; returns the base URL ".../api/v4/". */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
        return baseUrl;
    }

    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Adds (or replaces) an account with empty test data and schedule; returns its token. */
    public synchronized String addAccount(String username, String password) {
        Account account = new Account();
        account.password = password;
        account.token = newToken();
        account.clientInfo.addProperty("username", username);
        accounts.put(username, account);
        return account.token;
    }

    /** The account's current token (changed by every login). */
    public synchronized String getToken(String username) {
        return accounts.get(username).token;
    }

    /** Replaces the account's client info with a ClientInfoResponse JSON object. */
    public synchronized void setClientInfo(String username, String clientInfoJson) {
        accounts.get(username).clientInfo = JsonParser.parseString(clientInfoJson).getAsJsonObject();
    }

    /** The account's client info as JSON, as GET clientinfo returns it. */
    public synchronized String getClientInfo(String username) {
        return accounts.get(username).clientInfo.toString();
    }

    /** Sets what GET test_data returns: a JSON array of SyncResultResponse objects. */
    public synchronized void setTestData(String username, String testDataJson) {
        accounts.get(username).testData = JsonParser.parseString(testDataJson);
    }

    /** Sets what GET test_schedule returns: a JSON array of SyncPlanResponse objects. */
    public synchronized void setTestSchedule(String username, String testScheduleJson) {
        accounts.get(username).testSchedule = JsonParser.parseString(testScheduleJson);
    }

    /** The app version on offer at GET app_info; until set, the answer is {}. */
    public synchronized void setVersion(String version, String fileUrl) {
        this.version.addProperty("version", version);
        this.version.addProperty("fileUrl", fileUrl);
    }

    /** What GET get_app_config/ returns (customer-service chat account and key). */
    public synchronized void setAppConfig(String csoAppKey, String csoCert, String csoName,
            String csoUsername, String csoPassword, boolean useHx) {
        appConfig.addProperty("cso_app_key", csoAppKey);
        appConfig.addProperty("cso_cert", csoCert);
        appConfig.addProperty("cso_name", csoName);
        appConfig.addProperty("cso_username", csoUsername);
        appConfig.addProperty("cso_password", csoPassword);
        appConfig.addProperty("use_hx", useHx);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        JsonElement body = readBody(exchange);
        String route = path.startsWith(PREFIX) ? method + " " + path.substring(PREFIX.length()) : "";
        Account account = accountFor(exchange.getRequestHeaders().getFirst("token"));
        JsonObject result;
        switch (route) {
            case "GET app_info":
                send(exchange, 200, version);
                return;
            case "POST check_token":
                result = new JsonObject();
                result.addProperty("success", account != null);
                send(exchange, 200, result);
                return;
            case "POST login":
                login(exchange, body);
                return;
            case "GET clientinfo":
            case "POST clientinfo":
            case "GET get_app_config/":
            case "GET test_data":
            case "GET test_schedule":
                break;
            default:
                send(exchange, 404, message("not found"));
                return;
        }
        if (account == null) {
            send(exchange, 401, message("invalid token"));
            return;
        }
        if (route.equals("POST clientinfo") && body.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : body.getAsJsonObject().entrySet()) {
                if (!field.getValue().isJsonNull()) {
                    account.clientInfo.add(field.getKey(), field.getValue());
                }
            }
            for (String key : INT_FIELDS) {
                JsonElement value = account.clientInfo.get(key);
                if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    try {
                        account.clientInfo.addProperty(key, Integer.parseInt(value.getAsString().trim()));
                    } catch (NumberFormatException e) {
                        account.clientInfo.remove(key);
                    }
                }
            }
        }
        if (route.endsWith("clientinfo")) {
            send(exchange, 200, account.clientInfo);
        } else if (route.equals("GET get_app_config/")) {
            send(exchange, 200, appConfig);
        } else if (route.equals("GET test_data")) {
            send(exchange, 200, account.testData);
        } else {
            send(exchange, 200, account.testSchedule);
        }
    }

    private void login(HttpExchange exchange, JsonElement body) throws IOException {
        String username = stringField(body, "username");
        String password = stringField(body, "password");
        Account account = username == null ? null : accounts.get(username);
        if (account == null || !account.password.equals(password)) {
            send(exchange, 401, message("wrong username or password"));
            return;
        }
        account.token = newToken();
        JsonObject result = new JsonObject();
        result.addProperty("token", account.token);
        send(exchange, 200, result);
    }

    private Account accountFor(String token) {
        if (token == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String stringField(JsonElement body, String key) {
        if (!body.isJsonObject()) {
            return null;
        }
        JsonElement value = body.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject message(String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("msg", msg);
        return result;
    }

    /** The request body as JSON; an empty body, the text "null" or non-JSON reads as JSON null. */
    private static JsonElement readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        try {
            return text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return JsonNull.INSTANCE;
        }
    }

    private static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
