// Stand-in for the office (OA) server the app talks to: a small HTTP server (JDK com.sun.net.httpserver) on
// 127.0.0.1 with a free port. Its users, apps and settings come from stubs/oa/oa-data.json; it checks
// passwords the way the app encodes them, keeps sessions and stores what is posted.
package oa;

import com.rentedex.cmp.common.sm.smtool.sm3.SM3Utils;
import com.rentedex.cmp.common.utils.EncryptUtils;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.common.utils.safe.AndroidLoginEncoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class OaServer {
    /** An extra route of another part (see route()). */
    public interface Handler {
        /** The answer's JSON text; user is the session's user or null. */
        String handle(OaServer server, Request request) throws Exception;
    }

    public static class Request {
        public String method, path, query, body;
        public JSONObject user;
        public Map<String, List<String>> headers;

        /** The query's decoded value for name, "" when absent. */
        public String param(String name) throws Exception {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name)) {
                    return kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "";
                }
            }
            return "";
        }
    }

    private static final Map<String, Handler> extraRoutes = new ConcurrentHashMap<>();

    public final JSONObject data;
    private final HttpServer http;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, List<String>> posted = new ConcurrentHashMap<>();
    private final Map<String, String> deviceApplications = new ConcurrentHashMap<>();
    private final Map<String, String> smsTokens = new ConcurrentHashMap<>();

    /** Adds a route (path after the context path, e.g. "/rest/uc/rong/groups/joinforqr") to every server; null removes it. */
    public static void route(String path, Handler handler) {
        if (handler == null) {
            extraRoutes.remove(path);
        } else {
            extraRoutes.put(path, handler);
        }
    }

    /** Starts a server with the data file stubs/oa/oa-data.json. */
    public static OaServer start() throws Exception {
        return start(new File("stubs/oa/oa-data.json"));
    }

    public static OaServer start(File dataFile) throws Exception {
        for (String routes : new String[]{"oa.OaImRoutes", "oa.OaGeocodeRoute", "oa.OaOfficeRoutes"}) {
            try {
                Class.forName(routes).getMethod("register").invoke(null);
            } catch (ClassNotFoundException ignored) {
                // that part's routes are not in this build
            }
        }
        return new OaServer(new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
    }

    private OaServer(JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The bodies posted to a path, oldest first. */
    public List<String> posted(String path) {
        return posted.getOrDefault(path, Collections.emptyList());
    }

    /** A new session of a user of the data file, as a login makes it: the JSESSIONID value. */
    public String openSession(String userId) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        sessions.put(ticket, userId);
        return ticket;
    }

    /** Ends every session, as the server does when they time out or the user logs in elsewhere. */
    public void endSessions() {
        sessions.clear();
    }

    /** Approves a device that applied for binding. */
    public void approveDevice(String userId, String deviceCode) throws Exception {
        JSONObject user = userBy("id", userId);
        user.put("boundDevices", user.optJSONArray("boundDevices") == null ? new JSONArray() : user.optJSONArray("boundDevices"));
        user.getJSONArray("boundDevices").put(deviceCode);
    }

    public String deviceApplication(String deviceCode) {
        return deviceApplications.get(deviceCode);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
        request.body = read(exchange.getRequestBody());
        request.headers = exchange.getRequestHeaders();
        try {
            request.path = normalise(exchange.getRequestURI().getPath());
            request.user = sessionUser(exchange);
            if ("POST".equals(request.method)) {
                posted.computeIfAbsent(request.path, k -> Collections.synchronizedList(new ArrayList<>())).add(request.body);
            }
            if (request.path.startsWith("/apps/") && request.path.endsWith(".zip")) {
                send(exchange, 200, "application/zip", zip(request.path));
                return;
            }
            // an IM media file under its id (the message's mediaUrl), as the IM relay keeps it
            File attachment = request.path.startsWith("/rest/attachment/file/")
                    ? io.rong.imlib.IMServer.file(request.path.substring("/rest/attachment/file/".length())) : null;
            if (attachment != null) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(attachment.toPath()));
                return;
            }
            String answer = answer(exchange, request);
            if (answer == null) {
                send(exchange, 404, "application/json", "{\"code\":404,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            } else if (answer.startsWith("401")) {
                send(exchange, 401, "application/json", "{\"code\":401,\"message\":\"session invalid\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "application/json", ("{\"code\":500,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Drops the proxy prefix /mobile_portal and the context path. */
    private String normalise(String path) throws Exception {
        if (path.startsWith("/mobile_portal")) {
            path = path.substring("/mobile_portal".length());
        }
        String context = data.getString("contextPath");
        if (path.startsWith(context + "/")) {
            path = path.substring(context.length());
        }
        // the legacy context path some screens still name: one segment before /rest/
        return path.replaceFirst("^/[^/]+(?=/rest/)", "");
    }

    private String answer(HttpExchange exchange, Request request) throws Exception {
        Handler extra = extraRoutes.get(request.path);
        if (extra == null) {
            extra = extraRoutes.get(request.path.substring(0, request.path.lastIndexOf('/') + 1));
        }
        if (extra != null) {
            return extra.handle(this, request);
        }
        String path = request.path;
        switch (path) {
            case "/api/server/info":
                return ok200(new JSONObject().put("identifier", data.getString("serverId")).put("version", data.getString("version"))
                        .put("contextPath", data.getString("contextPath"))
                        .put("updateServer", new JSONObject().put("url", url() + "/update").put("i18n", data.optString("i18n", null))));
            case "/api/verification/login":
                return login(exchange, new JSONObject(request.body));
            case "/api/bind/apply":
                return bindApply(new JSONObject(request.body));
            case "/open/org":
                return org(new JSONObject(request.body));
            case "/open/ip":
                return cloudDirectory(new JSONObject(request.body));
            case "/update/validateversion":
                return clientUpdate(request);
            case "/rest/cloudBuild/version/latest":
                return new JSONObject().put("code", 0).put("data", data.getJSONObject("cloudBuild")).toString();
        }
        if (path.startsWith("/rest/m3/appManager/getAppList/")) {
            if (request.query.contains("onlyHashConfig=1")) {
                return new JSONObject().put("code", 200).put("isPasswordByHash", data.optBoolean("passwordByHash"))
                        .put("seed", data.getString("seed")).put("seedId", data.getString("seedId")).toString();
            }
            if (request.body.trim().isEmpty()) {
                return ok200(new JSONObject().put("productEdition", new JSONObject().put("isPasswordByHash", data.optBoolean("passwordByHash"))
                        .put("seed", data.getString("seed")).put("seedId", data.getString("seedId")).put("canUseVPN", "1")));
            }
            return updateList(exchange, request);
        }
        if (!path.startsWith("/rest/")) {
            return null;
        }
        JSONObject user = request.user;
        if (user == null) {
            return "401";
        }
        switch (path) {
            case "/rest/m3/config/user":
                return ok0(data.getJSONObject("config"));
            case "/rest/m3/portal/navbar":
                return ok0(navbar());
            case "/rest/m3/appManager/apps":
                return ok0(appsWithoutPages());
            case "/rest/m3/startPage":
                return ok0(new JSONObject().put("bg", data.optString("startPageBg", "")));
            case "/rest/m3/login/background":
                return ok0(new JSONObject().put("url", data.optString("loginBackground", "")));
            case "/rest/m3/share/permission":
                return ok0(new JSONObject().put("share", true).put("groupSend", true));
            case "/rest/addressbook/offline":
                return ok0(contacts());
            case "/rest/uc/rong/config":
                return ok0(new JSONObject().put("token", user.getString("imToken")).put("ucRongAppKey", "oa-im")
                        .put("uc_deployment", "private").put("uc_rongservice_ip", "127.0.0.1")
                        .put("uc_rongservice_navi_port", String.valueOf(http.getAddress().getPort())));
            case "/rest/m3/individual/updateOnlineLngLat":
                return ok0(new JSONObject().put("userId", user.getString("id")));
            case "/rest/rentedex-ai/aiAssistant/status":
                return new JSONObject().put("status", 0).put("data", new JSONObject()
                        .put("content", data.getJSONObject("aiAssistant").optBoolean("open"))).toString();
            case "/rest/rentedex-ai/conf/baiduVoiceConfigs": {
                JSONObject ai = data.getJSONObject("aiAssistant");
                JSONObject content = new JSONObject();
                for (String key : new String[]{"androidAppId", "androidApiKey", "androidSecretKey"}) {
                    content.put(key, AndroidDesUtil.encode(ai.optString(key)));
                }
                return new JSONObject().put("status", 0).put("data", new JSONObject().put("content", content)).toString();
            }
        }
        return null;
    }

    private String login(HttpExchange exchange, JSONObject body) throws Exception {
        JSONObject user;
        String typed;
        boolean sms = body.has("phone_number");
        if (!body.optString("accToken").isEmpty()) {
            user = mokeyUser(body.getString("accToken"));
            if (user == null) {
                return error("-3202", "令牌无效");
            }
        } else if (sms) {
            typed = AndroidDesUtil.decode(body.getString("phone_number"));
            // the second factor names the user and gives the phone as the first answer showed it (masked)
            user = body.has("name") ? userBy("loginName", AndroidDesUtil.decode(body.getString("name"))) : userBy("phone", typed);
            // a later phone-verify login sends neither code nor token: the phone's password instead
            boolean byPassword = !body.has("token") && body.optString("login_smsVerifyCode").isEmpty() && body.has("password");
            if (user == null || !typed.equals(user.getString("phone")) && !typed.equals(masked(user.getString("phone")))
                    || !(byPassword ? passwordOk(user, typed, body.getString("password")) : smsOk(user, typed, body))) {
                return error("-3203", "验证码错误");
            }
        } else {
            boolean byPhone = body.optInt("login_type") == 1;
            typed = AndroidDesUtil.decode(byPhone ? body.getString("login_mobliephone") : body.getString("name"));
            user = userBy(byPhone ? "phone" : "loginName", typed);
            if (user == null || !passwordOk(user, typed, body.optString("password"))) {
                return error("-3202", "用户名或密码错误");
            }
        }
        String device = body.optString("deviceCode");
        if ("required".equals(user.optString("deviceBind")) && !bound(user, device)) {
            return deviceApplications.containsKey(device) ? error("-3005", "设备绑定申请审核中")
                    : error("-3010", "该设备未绑定，请申请绑定");
        }
        if (user.optBoolean("doubleAuth") && !sms && !"1".equals(body.optString("ignoreDoubleAuth"))) {
            return ok200(new JSONObject().put("isDoubleAuth", "1").put("telNumber", masked(user.getString("phone"))));
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        String ltoken = UUID.randomUUID().toString().replace("-", "");
        long expired = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
        sessions.put(ticket, user.getString("id"));
        sessions.put(ltoken, user.getString("id"));
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + ticket + "; Path=/");
        if (sms) {
            String smsToken = UUID.randomUUID().toString();
            smsTokens.put(smsToken, user.getString("id"));
            exchange.getResponseHeaders().add("ltk", AndroidDesUtil.encode(smsToken));
            exchange.getResponseHeaders().add("expire", AndroidDesUtil.encode(String.valueOf(expired)));
        }
        JSONObject member = new JSONObject().put("id", user.getString("id")).put("name", user.getString("name"))
                .put("loginName", user.getString("loginName")).put("tel", user.getString("phone"))
                .put("accountId", user.optString("accountId")).put("departmentId", user.optString("departmentId"))
                .put("levelId", user.optString("levelId")).put("postId", user.optString("postId"))
                .put("accShortName", user.optString("accShortName"));
        JSONObject config = new JSONObject().put("passwordStrong", user.optBoolean("weakPassword") ? false : true)
                .put("passwordOvertime", user.optBoolean("passwordOvertime")).put("passwordChangeForce", false)
                .put("passwordHashForceReset", false).put("devBindingForce", "required".equals(user.optString("deviceBind")));
        return ok200(new JSONObject().put("currentMember", member).put("config", config).put("ticket", ticket)
                .put("ltoken", ltoken).put("ltoken_expired", String.valueOf(expired)).put("statisticId", "st-" + user.getString("id"))
                .put("loginType", body.optInt("login_type")));
    }

    private static String masked(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private boolean passwordOk(JSONObject user, String typed, String password) throws Exception {
        if (data.optBoolean("passwordByHash")) {
            return AndroidLoginEncoder.encode(user.getString("password"), typed, data.getString("seed")).equals(password);
        }
        try {
            return user.getString("password").equals(AndroidDesUtil.decode(password));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** SMS code or an earlier SMS token, signed over last4(phone) + code/token + device + time. */
    private boolean smsOk(JSONObject user, String phone, JSONObject body) throws Exception {
        String secret;
        if (body.has("token")) {
            secret = body.getString("token");
            if (!user.getString("id").equals(smsTokens.get(secret))) {
                return false;
            }
        } else {
            secret = body.optString("login_smsVerifyCode");
            if (!user.getString("smsCode").equals(secret)) {
                return false;
            }
        }
        String signature = phone.substring(phone.length() - 4) + secret + body.optString("deviceCode") + body.opt("time");
        return SM3Utils.encryptOld(signature.getBytes()).equals(body.optString("signature"));
    }

    private JSONObject mokeyUser(String accessToken) throws Exception {
        String[] parts = new String(java.util.Base64.getDecoder().decode(accessToken), StandardCharsets.UTF_8).split(":");
        if (parts.length != 3) {
            return null;
        }
        String expected = hmac(parts[0] + ":" + parts[1]);
        return expected.equals(parts[2]) ? userBy("loginName", parts[0]) : null;
    }

    /** The mokey device's signature (HMAC-SHA256 with the shared secret of the data file). */
    public String hmac(String text) throws Exception {
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(data.getString("mokeySecret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return java.util.Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private String bindApply(JSONObject body) throws Exception {
        String name;
        try {
            name = AndroidDesUtil.decode(body.has("loginName") ? body.getString("loginName") : body.getString("login_mobliephone"));
        } catch (RuntimeException e) {
            return new JSONObject().put("data", new JSONObject().put("successFlag", false).put("resultMessage", "参数错误")).toString();
        }
        JSONObject user = userBy("loginName", name);
        if (user == null) {
            user = userBy("phone", name);
        }
        if (user == null && name.isEmpty()) {
            user = new JSONObject().put("id", "");
        }
        if (user == null) {
            return new JSONObject().put("data", new JSONObject().put("successFlag", false).put("resultMessage", "用户不存在")).toString();
        }
        deviceApplications.put(body.optString("clientNum"), user.getString("id"));
        return new JSONObject().put("data", new JSONObject().put("successFlag", true).put("resultMessage", "申请已提交，请等待审核")).toString();
    }

    private String org(JSONObject body) throws Exception {
        JSONArray codeListOrgcodes = data.getJSONArray("orgCodes");
        for (int codeI = 0; codeI < codeListOrgcodes.length(); codeI++) { Object code = codeListOrgcodes.get(codeI);
            if (code.equals(body.optString("productCode"))) {
                return ok200(new JSONObject().put("domain", url() + data.getString("contextPath")));
            }
        }
        return error("404", "组织码不存在");
    }

    private String cloudDirectory(JSONObject body) throws Exception {
        JSONObject user = userBy("phone", body.optString("mobile"));
        if (user == null) {
            return new JSONObject().put("code", 2001).put("message", "手机号未注册").toString();
        }
        JSONArray list = new JSONArray().put(new JSONObject().put("cropid", data.getString("cloudId")).put("addr_m3", url()));
        return new JSONObject().put("code", 1000).put("data", list).toString();
    }

    /** The data file's latest version against the app's clientversion: newer is "3" when forced, else "4"; not newer is "2". */
    private String clientUpdate(Request request) throws Exception {
        JSONObject update = new JSONObject(data.getJSONObject("clientUpdate").toString());
        boolean newer = newer(update.getString("lastversion"), request.param("clientversion"));
        update.put("msgcode", !newer ? "2" : update.optBoolean("force") ? "3" : "4");
        update.remove("force");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(EncryptUtils.getAeskey().getBytes(StandardCharsets.UTF_8), "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal((url() + update.getString("downloadurl")).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return update.put("downloadurl", hex.toString()).toString();
    }

    /** Whether version a (x.y.z) is above b, part by part as numbers. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    /** The apps whose version differs from the posted list [{"appId","version"}]; a new session id for the request's user. */
    private String updateList(HttpExchange exchange, Request request) throws Exception {
        String body = request.body;
        Map<String, String> have = new HashMap<>();
        JSONArray installed = body.trim().startsWith("[") ? new JSONArray(body) : new JSONArray();
        for (int i = 0; i < installed.length(); i++) {
            have.put(installed.getJSONObject(i).optString("appId"), installed.getJSONObject(i).optString("version"));
        }
        JSONArray list = new JSONArray();
        JSONArray oListApps = data.getJSONArray("apps");
        for (int oI = 0; oI < oListApps.length(); oI++) { Object o = oListApps.get(oI);
            JSONObject app = (JSONObject) o;
            if (!app.getString("version").equals(have.get(app.getString("appId")))) {
                list.put(new JSONObject().put("appId", app.getString("appId")).put("version", app.getString("version"))
                        .put("url", url() + data.getString("contextPath") + "/apps/" + app.getString("appId") + ".zip"));
            }
        }
        if (request.user != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + openSession(request.user.getString("id")) + "; Path=/");
        }
        return new JSONObject().put("code", 200).put("data", list).toString();
    }

    private byte[] zip(String path) throws Exception {
        String appId = path.substring("/apps/".length(), path.length() - ".zip".length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            JSONArray oListApps = data.getJSONArray("apps");
        for (int oI = 0; oI < oListApps.length(); oI++) { Object o = oListApps.get(oI);
                JSONObject app = (JSONObject) o;
                if (app.getString("appId").equals(appId)) {
                    zip.putNextEntry(new ZipEntry("index.html"));
                    zip.write(app.getString("page").getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    private JSONObject navbar() throws Exception {
        JSONObject navbar = new JSONObject(data.getJSONObject("navbar").toString());
        JSONArray portalListPortals = navbar.getJSONArray("portals");
        for (int portalI = 0; portalI < portalListPortals.length(); portalI++) { Object portal = portalListPortals.get(portalI);
            JSONArray items = ((JSONObject) portal).getJSONArray("navBarList");
            for (int i = 0; i < items.length(); i++) {
                JSONObject entry = items.getJSONObject(i);
                entry.put("url", url() + data.getString("contextPath") + entry.getString("url"));
            }
        }
        return navbar;
    }

    private JSONArray appsWithoutPages() throws Exception {
        JSONArray apps = new JSONArray();
        JSONArray oListApps = data.getJSONArray("apps");
        for (int oI = 0; oI < oListApps.length(); oI++) { Object o = oListApps.get(oI);
            JSONObject app = new JSONObject(o.toString());
            app.remove("page");
            apps.put(app);
        }
        return apps;
    }

    private JSONArray contacts() throws Exception {
        JSONArray list = new JSONArray();
        JSONArray oListUsers = data.getJSONArray("users");
        for (int oI = 0; oI < oListUsers.length(); oI++) { Object o = oListUsers.get(oI);
            JSONObject user = (JSONObject) o;
            list.put(new JSONObject().put("id", user.getString("id")).put("name", user.getString("name")).put("tel", user.getString("phone")));
        }
        return list;
    }

    public JSONObject userBy(String field, String value) throws Exception {
        JSONArray oListUsers = data.getJSONArray("users");
        for (int oI = 0; oI < oListUsers.length(); oI++) { Object o = oListUsers.get(oI);
            JSONObject user = (JSONObject) o;
            if (value != null && value.equals(user.optString(field))) {
                return user;
            }
        }
        return null;
    }

    private boolean bound(JSONObject user, String device) throws Exception {
        JSONArray devices = user.optJSONArray("boundDevices");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            if (devices.getString(i).equals(device)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject sessionUser(HttpExchange exchange) throws Exception {
        String id = null;
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && cookie.contains("JSESSIONID=")) {
            String value = cookie.substring(cookie.indexOf("JSESSIONID=") + 11);
            id = sessions.get(value.contains(";") ? value.substring(0, value.indexOf(';')) : value);
        }
        String token = exchange.getRequestHeaders().getFirst("ltoken");
        if (id == null && token != null) {
            id = sessions.get(token);
        }
        return id == null ? null : userBy("id", id);
    }

    private static String ok200(JSONObject data) throws Exception {
        return new JSONObject().put("code", "200").put("data", data).toString();
    }

    private static String ok0(Object data) throws Exception {
        return new JSONObject().put("code", 0).put("data", data).toString();
    }

    private static String error(String code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message).toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
