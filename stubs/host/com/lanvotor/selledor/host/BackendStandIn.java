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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend server, the phone-info/log service and the WeChat sign-in
 * service, which can't be had here. It keeps its state in memory: accounts (password, token,
 * client info, test periods), SMS codes, readers, strip batches, files, WeChat codes, the app
 * version on offer and the app config. It answers the calls the app makes in the form the app
 * reads them: plain JSON without an envelope, Gson field names as in the app's beans, 401 for a
 * bad token or a bad password, and flat JSON objects such as {"msg":"..."} as error bodies.
 * Picture analysis is a plain rule: the value is the one written in a debug picture
 * ("DEBUG__value__reagent__") or else the mean of the picture's bytes, and one threshold per test
 * type turns it into a normal or an abnormal result code.
 * <p>
 * Test plans follow from the events the app sends (the day is the date part of createTime, today
 * for an event without one; the time is a preferred test time of the client info, which the app
 * sends as minutes of a Beijing day, put on the phone's clock): bleeding on day D plans
 * egg_quality on D+1 (strips FSH, then LH, which the app keeps as WLH) and layegg on D+7 (LH), at
 * preferTestTime; havingsex on D plans pregnant on D+7 (HCG_HIGH) at preferTestTimeAm; pregnant
 * plans embryo on the next day (HCG_LOW) at preferTestTime. The app says nothing of a plan's
 * size, so each plan holds one item per strip, all at the plan's time (no interval), each with a
 * timeout of two hours. A bleeding opens a new period (num one higher) and ends the earlier ones;
 * any event first drops the unfinished items of the test types it plans, so a re-sent date
 * replaces them. A stage whose items are all settled (tested or reported missed) or dropped
 * closes with a verdict: 200 when each of its results has the test type's normal code, else 210;
 * an upload or missed report that settles the last item carries the end_test action with it.
 * finish_test closes the type's open stage the same way. A period is finished once all its stages
 * are closed and no item is left. Results with no plan item (male tests, practice) go to the open
 * stage of their type: in the latest unfinished period, practice in a period of its own, which
 * events leave alone. finish_test closes a male test's stage; a practice closes with its first
 * result of the normal code (200, 练习完成), whose upload carries end_test, and that result's
 * code is its verdict; a 需要补测 result (202) leaves it open for the retest. Times are
 * "yyyy-MM-dd HH:mm:ss" in the phone's zone, as the app reads them, except a plan's startDate and
 * expectedEndDate, which the app reads as Beijing time; the times the app sends in Beijing time
 * are read as such.
 */
public class BackendStandIn {

    private static final String PREFIX = "/api/v4/";
    private static final String WECHAT_PATH = "/sns/oauth2/access_token";
    private static final String FILES = "/files/";
    /** ClientInfoResponse keeps these as int; ChangeClientInfoReqBean sends them as Strings. */
    private static final String[] INT_FIELDS = {"minCycle", "maxCycle", "commonCycle", "cycle"};
    /** Per test type: threshold, result code below it, result code at or above it, the normal code. */
    private static final Object[][] RULES = {
            {"mock_test", 50.0, 200, 202, 200}, {"sperm", 15.0, 152, 151, 151}, {"male_fsh", 12.0, 121, 122, 121},
            {"egg_quality", 10.0, 100, 101, 100}, {"layegg", 25.0, 131, 133, 133},
            {"pregnant", 25.0, 141, 142, 142}, {"embryo", 25.0, 141, 143, 143}};
    /** Per event: the test type it plans, its strips, days after the event's day, the time's client-info field. */
    private static final Object[][] PLANS = {
            {"bleeding", "egg_quality", new String[]{"FSH", "LH"}, 1, "preferTestTime"},
            {"bleeding", "layegg", new String[]{"LH"}, 7, "preferTestTime"},
            {"havingsex", "pregnant", new String[]{"HCG_HIGH"}, 7, "preferTestTimeAm"},
            {"pregnant", "embryo", new String[]{"HCG_LOW"}, 1, "preferTestTime"}};
    private static final int TIMEOUT = 7200;
    private static final String NORMAL = "本阶段检测结果正常";
    private static final String ABNORMAL = "本阶段检测结果异常";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final TimeZone BEIJING = TimeZone.getTimeZone("Asia/Shanghai");
    private static final Map<Integer, String> COMMENTS = new HashMap<Integer, String>();
    private static final JsonObject CODE_STRING = new JsonObject();
    private static final Pattern DEBUG = Pattern.compile("DEBUG__(.*?)__(.*?)__");

    static {
        String[][] comments = {{"100", "卵子质量正常"}, {"101", "指数偏高"}, {"121", "结果正常"},
                {"122", "指数偏高"}, {"131", "未排卵"}, {"133", "排卵期"}, {"141", "未怀孕"},
                {"142", "已怀孕"}, {"143", "阳性"}, {"151", "浓度正常"}, {"152", "浓度偏低"},
                {"200", "练习完成"}, {"202", "需要补测"}, {"503", "漏测"}};
        for (String[] comment : comments) {
            COMMENTS.put(Integer.valueOf(comment[0]), comment[1]);
        }
        JsonObject intro = new JsonObject();
        intro.addProperty("0", "未检测");
        intro.addProperty("1", "LH正常");
        intro.addProperty("2", "E3正常");
        intro.addProperty("3", "LH和E3正常");
        CODE_STRING.add("typeIntro", intro);
        // the stage codes the app can hold: 0 (open, or closed by the app itself) and the verdicts
        String[][] descs = {{"0", "本阶段检测未完成，暂无结论。"}, {"200", "本阶段检测结果正常，请继续保持。"},
                {"210", "本阶段检测结果异常，建议咨询医生。"}};
        JsonObject typeCodes = new JsonObject();
        for (String[] desc : descs) {
            JsonObject byType = new JsonObject();
            for (Object[] rule : RULES) {
                JsonObject text = new JsonObject();
                text.addProperty("desc", desc[1]);
                byType.add((String) rule[0], text);
            }
            typeCodes.add(desc[0], byType);
        }
        CODE_STRING.add("typeCodes", typeCodes);
    }

    private static class Account {
        String password;
        String token;
        JsonObject clientInfo = new JsonObject();
        /** {createTime, num, finished, testPlan:[SyncPlanResponse's plans], testData:[its stages]} */
        JsonArray periods = new JsonArray();
    }

    private static class Device {
        String btName;
        String blePassword;
        String owner;
        int status = 40;
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, Device> devices = new HashMap<String, Device>();
    private final Map<String, Integer> papers = new HashMap<String, Integer>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String[]> wechatCodes = new HashMap<String, String[]>();
    private final Map<String, String> lastBodies = new HashMap<String, String>();
    private final Map<String, String> lastQueries = new HashMap<String, String>();
    private final JsonObject version = new JsonObject();
    private final JsonObject appConfig = new JsonObject();
    private final Random random = new Random();
    private long nextId = 1;
    private HttpServer server;
    private String host;

    /** Starts the server on 127.0.0.1 and a free port; returns the base URL ".../api/v4/". */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        return getBaseUrl();
    }

    public synchronized String getBaseUrl() {
        return host + PREFIX;
    }

    /** Where the app exchanges a WeChat auth code for the openid/unionid. */
    public synchronized String getWechatUrl() {
        return host + WECHAT_PATH;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Adds (or replaces) an account with no test periods; returns its token. */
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

    /** The app version on offer at GET app_info, with its description; until set, the answer is {}. */
    public synchronized void setVersion(String version, String description, String fileUrl) {
        this.version.addProperty("version", version);
        this.version.addProperty("description", description);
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

    /** The raw body (as UTF-8 text) last POSTed to a path after /api/v4/, e.g. "event"; or null. */
    public synchronized String lastBody(String path) {
        return lastBodies.get(path);
    }

    /** The raw query string last sent to a path after /api/v4/; null if none. */
    public synchronized String lastQuery(String path) {
        return lastQueries.get(path);
    }

    /** The code send_sms last "texted" to the user. */
    public synchronized String smsCode(String username) {
        return smsCodes.get(username);
    }

    /** A reader the server knows, bound to no account. */
    public synchronized void addDevice(String deviceCode, String btName, String blePassword) {
        Device device = new Device();
        device.btName = btName;
        device.blePassword = blePassword;
        devices.put(deviceCode, device);
    }

    /** A strip batch that paperparam knows, with its reaction time. */
    public synchronized void addPaper(String barcode, int reactiveTime) {
        papers.put(barcode, reactiveTime);
    }

    /** Serves the bytes; returns their URL. */
    public synchronized String addFile(String name, byte[] data) {
        files.put(name, data);
        return host + FILES + name;
    }

    /** An auth code that the WeChat sign-in stand-in exchanges (once) for these ids. */
    public synchronized String wechatCode(String openid, String unionid) {
        String code = newToken();
        wechatCodes.put(code, new String[]{openid, unionid});
        return code;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = params(query);
        byte[] raw = readBytes(exchange);
        if (path.startsWith(FILES) && files.containsKey(path.substring(FILES.length()))) {
            byte[] data = files.get(path.substring(FILES.length()));
            exchange.sendResponseHeaders(200, data.length);
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
            return;
        }
        if (path.equals(WECHAT_PATH)) {
            String[] ids = wechatCodes.remove(params.get("code"));
            JsonObject result = new JsonObject();
            if (ids == null) {
                result.addProperty("errcode", 40029);
                result.addProperty("errmsg", "invalid code");
            } else {
                result.addProperty("openid", ids[0]);
                result.addProperty("unionid", ids[1]);
                result.addProperty("access_token", newToken());
            }
            send(exchange, 200, result);
            return;
        }
        if (!path.startsWith(PREFIX)) {
            send(exchange, 404, message("not found"));
            return;
        }
        String name = path.substring(PREFIX.length());
        lastQueries.put(name, query);
        if (method.equals("POST")) {
            lastBodies.put(name, new String(raw, StandardCharsets.UTF_8));
        }
        JsonElement body = json(raw);
        String route = method + " " + name.replaceFirst("^(report_missed_test|upload_test_pic)/.+", "$1/");
        JsonObject result = new JsonObject();
        Account account = accountFor(exchange.getRequestHeaders().getFirst("token"));
        switch (route) {
            case "GET app_info":
                send(exchange, 200, version);
                return;
            case "POST check_token":
                result.addProperty("success", account != null);
                send(exchange, 200, result);
                return;
            case "POST login":
                login(exchange, body);
                return;
            case "POST username_verify":
                result.addProperty("username", params.get("username"));
                result.addProperty("status", accounts.containsKey(params.get("username")) ? 120 : 110);
                send(exchange, 200, result);
                return;
            case "POST send_sms":
                smsCodes.put(stringField(body, "username"), String.format("%06d", random.nextInt(1000000)));
                send(exchange, 200, result);
                return;
            case "POST register":
                register(exchange, body, params.get("verify_code"));
                return;
            case "POST change_password":
                changePassword(exchange, body, params.get("verify_code"));
                return;
            case "POST device_name":
                Device device = devices.get(params.get("device_code"));
                if (device == null) {
                    send(exchange, 404, deviceError("1", "设备不存在"));
                } else if (device.owner != null && !isOwner(device, account)) {
                    send(exchange, 409, deviceError("6", "设备已被其他账号绑定"));
                } else {
                    result.addProperty("name", device.btName);
                    send(exchange, 200, result);
                }
                return;
            case "GET code_string":
                send(exchange, 200, CODE_STRING);
                return;
            case "GET paperparam":
                Integer reactiveTime = papers.get(params.get("barcode"));
                result.addProperty("code", reactiveTime == null ? 404 : 200);
                if (reactiveTime != null) {
                    result.addProperty("reactiveTime", reactiveTime);
                }
                send(exchange, 200, result);
                return;
            case "POST phone_info":
            case "POST log_info":
                result.addProperty("msg", nextId++);
                send(exchange, 200, result);
                return;
            case "GET clientinfo":
            case "POST clientinfo":
            case "GET get_app_config/":
            case "GET test_data":
            case "GET test_schedule":
            case "POST app_clientappinfo":
            case "POST event":
            case "POST upload_app_log/":
            case "POST report_missed_test/":
            case "POST finish_test":
            case "POST upload_test_pic/":
            case "POST bind_device":
            case "GET device_status":
            case "POST device_status":
                break;
            default:
                send(exchange, 404, message("not found"));
                return;
        }
        if (account == null) {
            send(exchange, 401, message("invalid token"));
            return;
        }
        switch (route) {
            case "POST clientinfo":
                merge(account, body);
                send(exchange, 200, account.clientInfo);
                return;
            case "GET clientinfo":
                send(exchange, 200, account.clientInfo);
                return;
            case "GET get_app_config/":
                send(exchange, 200, appConfig);
                return;
            case "GET test_data":
                send(exchange, 200, periods(account, "testData", "testPlan"));
                return;
            case "GET test_schedule":
                send(exchange, 200, periods(account, "testPlan", "testData"));
                return;
            case "POST event":
                event(account, stringField(body, "eventName"), stringField(body, "createTime"));
                send(exchange, 200, result);
                return;
            case "POST report_missed_test/":
                reportMissed(exchange, account, name.substring(name.indexOf('/') + 1));
                return;
            case "POST finish_test":
                finishTest(exchange, account, params.get("test_type"));
                return;
            case "POST upload_test_pic/":
                uploadTestPic(exchange, account, params, raw);
                return;
            case "POST bind_device":
                bindDevice(exchange, account, stringField(body, "deviceCode"));
                return;
            default:
                break;
        }
        if (route.endsWith("device_status")) {
            String code = params.get("deviceCode");
            for (Map.Entry<String, Device> entry : devices.entrySet()) {
                if (code == null && entry.getValue().btName.equals(params.get("deviceNo"))) {
                    code = entry.getKey();
                }
            }
            Device device = devices.get(code);
            if (device == null) {
                send(exchange, 404, message("设备不存在"));
                return;
            }
            if (method.equals("POST")) {
                device.status = body.getAsJsonObject().get("status").getAsInt();
            } else {
                result.addProperty("deviceCode", code);
                result.addProperty("deviceNo", device.btName);
                result.addProperty("blePassword", device.blePassword);
                result.addProperty("useStatus", device.owner == null || isOwner(device, account) ? 200 : 0);
                result.addProperty("status", device.status);
            }
        }
        // app_clientappinfo, upload_app_log/ and POST device_status: kept, answered {}.
        send(exchange, 200, result);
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
        send(exchange, 200, tokenOf(account));
    }

    private void register(HttpExchange exchange, JsonElement body, String verifyCode) throws IOException {
        String username = stringField(body, "username");
        if (accounts.containsKey(username)) {
            send(exchange, 409, message("user exists"));
        } else if (verifyCode == null || !verifyCode.equals(smsCodes.get(username))) {
            send(exchange, 402, message("wrong verify code"));
        } else {
            addAccount(username, stringField(body, "password"));
            body.getAsJsonObject().remove("password");
            merge(accounts.get(username), body);
            send(exchange, 200, tokenOf(accounts.get(username)));
        }
    }

    private void changePassword(HttpExchange exchange, JsonElement body, String verifyCode) throws IOException {
        Account account = accounts.get(stringField(body, "username"));
        String oldPassword = stringField(body, "oldPassword");
        if (account == null) {
            send(exchange, 404, message("no such user"));
        } else if (oldPassword != null && !oldPassword.equals(account.password)) {
            send(exchange, 401, message("wrong old password"));
        } else if (oldPassword == null && (verifyCode == null
                || !verifyCode.equals(smsCodes.get(stringField(body, "username"))))) {
            send(exchange, 402, message("wrong verify code"));
        } else {
            account.password = stringField(body, "password");
            send(exchange, 200, new JsonObject());
        }
    }

    private void bindDevice(HttpExchange exchange, Account account, String deviceCode) throws IOException {
        Device device = devices.get(deviceCode);
        if (device == null) {
            send(exchange, 404, message("设备不存在"));
        } else if (device.owner != null && !isOwner(device, account)) {
            send(exchange, 409, message("设备已被其他账号绑定"));
        } else {
            device.owner = account.clientInfo.get("username").getAsString();
            account.clientInfo.addProperty("deviceCode", deviceCode);
            account.clientInfo.addProperty("deviceNo", device.btName);
            account.clientInfo.addProperty("blePassword", device.blePassword);
            JsonObject result = new JsonObject();
            result.addProperty("blePassword", device.blePassword);
            send(exchange, 200, result);
        }
    }

    /** The periods that have entries in the list, each without the other list. */
    private static JsonArray periods(Account account, String list, String other) {
        JsonArray answer = new JsonArray();
        for (JsonElement each : account.periods) {
            if (each.getAsJsonObject().getAsJsonArray(list).size() > 0) {
                JsonObject period = each.getAsJsonObject().deepCopy();
                period.remove(other);
                answer.add(period);
            }
        }
        return answer;
    }

    /** Plans the event's tests (see the class comment). */
    private void event(Account account, String eventName, String createTime) {
        String day = createTime == null ? format(new Date(), TimeZone.getDefault()).substring(0, 10)
                : createTime.substring(0, 10);
        JsonObject period = null;
        for (JsonElement each : account.periods) {
            if (practice(each.getAsJsonObject())) {
                continue;
            }
            period = each.getAsJsonObject();
            for (Object[] plan : PLANS) {
                if (plan[0].equals(eventName)) {
                    drop(period, "bleeding".equals(eventName) ? null : (String) plan[1]);
                }
            }
        }
        if (period == null || "bleeding".equals(eventName)) {
            period = new JsonObject();
            period.addProperty("createTime", day + " 00:00:00");
            period.addProperty("num", account.periods.size() + 1);
            period.add("testPlan", new JsonArray());
            period.add("testData", new JsonArray());
            account.periods.add(period);
        }
        period.addProperty("finished", false);
        for (Object[] plan : PLANS) {
            if (plan[0].equals(eventName)) {
                // the app sends the time of day in Beijing time (ToolUtil.getHoreTimeReturnMinuteVal)
                JsonElement minutes = account.clientInfo.get((String) plan[4]);
                Calendar time = Calendar.getInstance();
                time.setTime(parse(day + " 00:00:00", TimeZone.getDefault()));
                int offset = (time.getTimeZone().getOffset(time.getTimeInMillis())
                        - BEIJING.getOffset(time.getTimeInMillis())) / 60000;
                time.add(Calendar.DAY_OF_MONTH, (Integer) plan[3]);
                time.add(Calendar.MINUTE, ((minutes == null ? 0 : minutes.getAsInt()) + offset + 1440) % 1440);
                JsonObject testPlan = new JsonObject();
                testPlan.addProperty("sid", nextId++);
                testPlan.addProperty("startDate", format(time.getTime(), BEIJING));
                testPlan.addProperty("expectedEndDate", format(time.getTime(), BEIJING));
                testPlan.addProperty("num", nextId++);
                testPlan.addProperty("testType", (String) plan[1]);
                JsonArray schedule = new JsonArray();
                for (String paper : (String[]) plan[2]) {
                    JsonObject item = new JsonObject();
                    item.addProperty("planTime", format(time.getTime(), TimeZone.getDefault()));
                    item.addProperty("testPaper", paper);
                    item.addProperty("timeout", TIMEOUT);
                    item.addProperty("num", nextId++);
                    item.addProperty("ptype", "normal");
                    item.addProperty("finished", false);
                    schedule.add(item);
                }
                testPlan.add("schedule", schedule);
                period.getAsJsonArray("testPlan").add(testPlan);
            }
        }
    }

    /** Drops the period's unfinished items of the test type (all types for null); closes what that settles. */
    private static void drop(JsonObject period, String testType) {
        for (JsonElement plan : period.getAsJsonArray("testPlan")) {
            if (testType == null || testType.equals(plan.getAsJsonObject().get("testType").getAsString())) {
                JsonArray schedule = plan.getAsJsonObject().getAsJsonArray("schedule");
                for (int i = schedule.size() - 1; i >= 0; i--) {
                    if (!schedule.get(i).getAsJsonObject().get("finished").getAsBoolean()) {
                        schedule.remove(i);
                    }
                }
            }
        }
        for (JsonElement stage : period.getAsJsonArray("testData")) {
            if (testType == null || testType.equals(stage.getAsJsonObject().get("testType").getAsString())) {
                settle(period, stage.getAsJsonObject(), testType == null);
            }
        }
    }

    /**
     * Closes the stage with its verdict when it is open and its plan has no unfinished item (or
     * always when forced); marks the period finished when nothing in it is left open. Returns the
     * end_test action, or null when the stage stays open.
     */
    private static JsonObject settle(JsonObject period, JsonObject stage, boolean force) {
        JsonObject action = null;
        if (stage.get("code").getAsInt() == 0 && (force || planned(period, stage) && !unfinished(period, stage))) {
            String testType = stage.get("testType").getAsString();
            JsonArray results = stage.getAsJsonArray("paperData");
            int normal = normal(testType);
            boolean allNormal = true;
            // a practice's verdict is its last result's: a retest stands in for the try before
            for (int i = "mock_test".equals(testType) ? results.size() - 1 : 0; i < results.size(); i++) {
                allNormal &= results.get(i).getAsJsonObject().get("code").getAsInt() == normal;
            }
            stage.addProperty("code", allNormal ? 200 : 210);
            stage.addProperty("comment", allNormal ? NORMAL : ABNORMAL);
            action = new JsonObject();
            action.addProperty("action", "end_test");
            action.add("code", stage.get("code"));
            action.add("comment", stage.get("comment"));
        }
        boolean finished = true;
        for (JsonElement each : period.getAsJsonArray("testData")) {
            finished &= each.getAsJsonObject().get("code").getAsInt() > 0 && !unfinished(period, each.getAsJsonObject());
        }
        period.addProperty("finished", finished && !unfinished(period, null));
        return action;
    }

    /** The test type's normal result code. */
    private static int normal(String testType) {
        int normal = 0;
        for (Object[] rule : RULES) {
            normal = rule[0].equals(testType) ? (Integer) rule[4] : normal;
        }
        return normal;
    }

    /** Whether the stage (a plan of the period for null) has an unfinished item. */
    private static boolean unfinished(JsonObject period, JsonObject stage) {
        for (JsonElement plan : period.getAsJsonArray("testPlan")) {
            if (stage == null || plan.getAsJsonObject().get("num").equals(stage.get("num"))) {
                for (JsonElement item : plan.getAsJsonObject().getAsJsonArray("schedule")) {
                    if (!item.getAsJsonObject().get("finished").getAsBoolean()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Whether the period is one of practice, which events and other tests leave alone. */
    private static boolean practice(JsonObject period) {
        for (JsonElement stage : period.getAsJsonArray("testData")) {
            if (stage.getAsJsonObject().get("testType").getAsString().equals("mock_test")) {
                return true;
            }
        }
        return false;
    }

    /** Whether the stage follows a plan (and not an unscheduled test). */
    private static boolean planned(JsonObject period, JsonObject stage) {
        for (JsonElement plan : period.getAsJsonArray("testPlan")) {
            if (plan.getAsJsonObject().get("num").equals(stage.get("num"))) {
                return true;
            }
        }
        return false;
    }

    /** A missed plan item: a 503 result, recorded in the test data; the item is then finished. */
    private void reportMissed(HttpExchange exchange, Account account, String num) throws IOException {
        JsonObject[] found = findItem(account, null, item -> item.get("num").getAsString().equals(num));
        if (found == null) {
            send(exchange, 404, message("no such plan"));
            return;
        }
        JsonObject result = testResult(found[2].get("planTime").getAsString(), found[2].get("planTime").getAsString(),
                0, 503, found[2].get("num").getAsInt(), found[2].get("testPaper").getAsString());
        send(exchange, 200, resultResponse(result, record(account, found, result), false));
    }

    /** Closes the test type's open stage with its verdict; 404 when there is none. */
    private void finishTest(HttpExchange exchange, Account account, String testType) throws IOException {
        for (JsonElement period : account.periods) {
            for (JsonElement stage : period.getAsJsonObject().getAsJsonArray("testData")) {
                if (stage.getAsJsonObject().get("testType").getAsString().equals(testType)
                        && stage.getAsJsonObject().get("code").getAsInt() == 0) {
                    JsonObject action = settle(period.getAsJsonObject(), stage.getAsJsonObject(), true);
                    action.remove("action");
                    send(exchange, 200, action);
                    return;
                }
            }
        }
        send(exchange, 404, message("no open stage"));
    }

    /**
     * Analyses the picture (stand-in rule, see the class comment), matches it to the test type's
     * first unfinished plan item at plan_date (else its first unfinished item) and records the result.
     */
    private void uploadTestPic(HttpExchange exchange, Account account, Map<String, String> params, byte[] raw)
            throws IOException {
        String testType = params.get("test_type");
        String planDate = fromBeijing(params.get("plan_date"));
        String testDate = fromBeijing(params.get("test_date"));
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        Matcher debug = DEBUG.matcher(text);
        double value;
        String paper = null;
        if ("true".equals(params.get("debug_mode")) && debug.find()) {
            value = Double.parseDouble(debug.group(1));
            paper = debug.group(2);
        } else {
            // The multipart body's one part: after its headers, up to the closing delimiter.
            String delimiter = "\r\n" + text.substring(0, text.indexOf("\r\n"));
            int start = text.indexOf("\r\n\r\n") + 4;
            String data = text.substring(start, text.indexOf(delimiter, start));
            double sum = 0;
            for (char c : data.toCharArray()) {
                sum += c;
            }
            value = data.isEmpty() ? 0 : Math.round(sum / data.length() * 10) / 10.0;
        }
        int code = 0;
        for (Object[] rule : RULES) {
            if (rule[0].equals(testType)) {
                code = (Integer) (value < (Double) rule[1] ? rule[2] : rule[3]);
            }
        }
        JsonObject[] found = findItem(account, testType, item -> item.get("planTime").getAsString().equals(planDate));
        if (found == null) {
            found = findItem(account, testType, item -> true);
        }
        JsonObject result;
        JsonObject action;
        if (found == null) {
            // male tests and practice have no schedule: their strip follows from the test type
            if (paper == null) {
                paper = "sperm".equals(testType) ? "SEMEN" : "male_fsh".equals(testType) ? "MFSH"
                        : "mock_test".equals(testType) ? "MOCK" : null;
            }
            result = testResult(planDate, testDate, value, code, 0, paper);
            action = record(account, openStage(account, testType, testDate), result);
        } else {
            result = testResult(found[2].get("planTime").getAsString(), testDate, value, code,
                    found[2].get("num").getAsInt(), found[2].get("testPaper").getAsString());
            action = record(account, found, result);
        }
        send(exchange, 200, resultResponse(result, action, true));
    }

    /**
     * The first unfinished schedule item of the test type (any type for null) that passes the
     * test: {period, testPlan, item}.
     */
    private static JsonObject[] findItem(Account account, String testType, Predicate<JsonObject> test) {
        for (JsonElement period : account.periods) {
            for (JsonElement plan : period.getAsJsonObject().getAsJsonArray("testPlan")) {
                if (testType != null && !plan.getAsJsonObject().get("testType").getAsString().equals(testType)) {
                    continue;
                }
                for (JsonElement item : plan.getAsJsonObject().getAsJsonArray("schedule")) {
                    if (!item.getAsJsonObject().get("finished").getAsBoolean() && test.test(item.getAsJsonObject())) {
                        return new JsonObject[]{period.getAsJsonObject(), plan.getAsJsonObject(), item.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    /**
     * Where an unscheduled result goes: {period, a stand-in plan giving the stage's num and
     * type}, the open stage of the type if there is one, else a new stage in the latest
     * unfinished period (a new period for practice or when there is none).
     */
    private JsonObject[] openStage(Account account, String testType, String testDate) {
        JsonObject period = null;
        for (JsonElement each : account.periods) {
            for (JsonElement stage : each.getAsJsonObject().getAsJsonArray("testData")) {
                if (stage.getAsJsonObject().get("testType").getAsString().equals(testType)
                        && stage.getAsJsonObject().get("code").getAsInt() == 0) {
                    JsonObject plan = new JsonObject();
                    plan.add("num", stage.getAsJsonObject().get("num"));
                    return new JsonObject[]{each.getAsJsonObject(), plan, null};
                }
            }
            if (!practice(each.getAsJsonObject())) {
                period = each.getAsJsonObject().get("finished").getAsBoolean() ? null : each.getAsJsonObject();
            }
        }
        if (period == null || "mock_test".equals(testType)) {
            period = new JsonObject();
            period.addProperty("createTime", testDate);
            period.addProperty("num", account.periods.size() + 1);
            period.addProperty("finished", false);
            period.add("testPlan", new JsonArray());
            period.add("testData", new JsonArray());
            account.periods.add(period);
        }
        JsonObject plan = new JsonObject();
        plan.addProperty("num", nextId++);
        plan.addProperty("testType", testType);
        plan.addProperty("startDate", testDate);
        return new JsonObject[]{period, plan, null};
    }

    /**
     * Finishes the plan item (if any) and adds the result to its stage, which is made on the
     * first result; settles the stage. Returns the end_test action, or null.
     */
    private static JsonObject record(Account account, JsonObject[] found, JsonObject result) {
        if (found[2] != null) {
            found[2].addProperty("finished", true);
        }
        JsonObject stage = null;
        for (JsonElement each : found[0].getAsJsonArray("testData")) {
            if (each.getAsJsonObject().get("num").equals(found[1].get("num"))) {
                stage = each.getAsJsonObject();
            }
        }
        if (stage == null) {
            stage = new JsonObject();
            stage.add("createTime", found[2] == null ? found[1].get("startDate") : found[2].get("planTime"));
            stage.addProperty("code", 0);
            stage.addProperty("comment", "");
            stage.add("num", found[1].get("num"));
            stage.add("testType", found[1].get("testType"));
            stage.add("paperData", new JsonArray());
            found[0].getAsJsonArray("testData").add(stage);
        }
        stage.getAsJsonArray("paperData").add(result);
        String testType = stage.get("testType").getAsString();
        return settle(found[0], stage, "mock_test".equals(testType) && result.get("code").getAsInt() == normal(testType));
    }

    private static JsonObject testResult(String planTime, String testTime, double value, int code, int num,
            String testPaper) {
        JsonObject result = new JsonObject();
        result.addProperty("planTime", planTime);
        result.addProperty("testTime", testTime);
        result.addProperty("god", value);
        result.addProperty("value", value);
        result.addProperty("comment", COMMENTS.get(code));
        result.addProperty("code", code);
        result.addProperty("num", num);
        result.addProperty("testPaper", testPaper);
        return result;
    }

    /** {testResult:[result], actions:[the action, if any]}, plus startTestData:[] for an upload. */
    private static JsonObject resultResponse(JsonObject result, JsonObject action, boolean upload) {
        JsonObject response = new JsonObject();
        JsonArray results = new JsonArray();
        results.add(result);
        response.add("testResult", results);
        JsonArray actions = new JsonArray();
        if (action != null) {
            actions.add(action);
        }
        response.add("actions", actions);
        if (upload) {
            response.add("startTestData", new JsonArray());
        }
        return response;
    }

    private static String format(Date time, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(TIME);
        format.setTimeZone(zone);
        return format.format(time);
    }

    private static Date parse(String time, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(TIME);
        format.setTimeZone(zone);
        try {
            return format.parse(time);
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    /** Beijing time text as the phone's; null stays null. */
    private static String fromBeijing(String time) {
        return time == null ? null : format(parse(time, BEIJING), TimeZone.getDefault());
    }

    /** Copies the non-null fields into the client info, the cycle fields as numbers. */
    private static void merge(Account account, JsonElement body) {
        if (!body.isJsonObject()) {
            return;
        }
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

    private boolean isOwner(Device device, Account account) {
        return account != null && account == accounts.get(device.owner);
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

    private static JsonObject tokenOf(Account account) {
        JsonObject result = new JsonObject();
        result.addProperty("token", account.token);
        return result;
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

    private static JsonObject deviceError(String code, String msg) {
        JsonObject result = message(msg);
        result.addProperty("code", code);
        return result;
    }

    /** The query's parameters, URL-decoded as the app encodes them (GBK). */
    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "GBK"));
                }
            }
        }
        return params;
    }

    private static byte[] readBytes(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** The body as JSON; an empty body, the text "null" or non-JSON reads as JSON null. */
    private static JsonElement json(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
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
