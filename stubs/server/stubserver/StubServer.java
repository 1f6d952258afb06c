// Replacement for the app's backend: an in-memory JSON server on 127.0.0.1, for tests and to get started.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request is a POST to /v1/ with the envelope
 * {action, appkey_id, params:{...}, sid?, signature_version, time_stamp, signature};
 * every answer is HTTP 200 {"retcode":int,"retbody":...}. Error retbodies are human-readable strings.
 *
 * To add an action: write a method {@code Object name(Request r) throws ApiError} and put it
 * into {@link #actions} in the constructor. All handlers run under the server's lock.
 */
public class StubServer {

    // ---- error codes (constants/ErrorCode.java) ----
    static final int OK = 0;
    static final int SERVER_ERROR = 1000;
    static final int INVALID_REQUEST_FORMAT = 1003;
    static final int PARAM_ERROR = 1004;
    static final int SID_ERROR = 1005;
    static final int LOGIN_ERROR = 1006;
    static final int ALREADY_EXIST = 1100;
    static final int ENTRY_NOT_EXIST = 1101;

    /** A failed action: retcode plus a human-readable retbody. */
    static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String text) { super(text); this.code = code; }
    }

    /** One parsed request. */
    static class Request {
        final String action;
        final JSONObject params;
        final String sid;
        Request(String action, JSONObject params, String sid) {
            this.action = action; this.params = params; this.sid = sid;
        }
        String param(String key) { return params.optString(key, ""); }
    }

    interface Action {
        Object handle(Request r) throws ApiError, JSONException;
    }

    private final Map<String, Action> actions = new HashMap<>();

    // ---- state (guarded by this) ----
    /** id -> stored family (includes passwd; addrcode kept as the county code string). */
    private final Map<String, JSONObject> families = new LinkedHashMap<>();
    /** sid -> family id */
    private final Map<String, String> sessions = new HashMap<>();
    private int nextFamilyId = 1;
    /** phone -> the last SMS code sent to it (no SMS is sent: the code is printed to the log) */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** phones whose code was verified, which family_create requires */
    private final java.util.Set<String> verifiedPhones = new java.util.HashSet<>();
    private final java.util.Random random = new java.util.Random();
    /** action -> how many requests of it were answered, for tests that wait for a reply */
    private final Map<String, Integer> answered = new HashMap<>();

    /** county code -> expanded addrcode object, from address/location.py */
    private final Map<String, JSONObject> regions = new HashMap<>();

    private HttpServer http;
    private ExecutorService executor;

    private StubServer() {
        actions.put("session_create", this::sessionCreate);
        actions.put("family_create", this::familyCreate);
        actions.put("family_detail", this::familyDetail);
        actions.put("family_reset_passwd", this::familyResetPasswd);
        actions.put("session_delete", this::sessionDelete);
        actions.put("sms_send_vericode_request", this::smsSend);
        actions.put("sms_vericode_verify", this::smsVerify);
        loadRegions();
        loadSeed();
    }

    // ================= lifecycle =================

    /** Starts on 127.0.0.1, port from system property stub.port (default 0 = any free port). */
    public static StubServer start() {
        StubServer s = new StubServer();
        int port = Integer.getInteger("stub.port", 0);
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot bind 127.0.0.1:" + port, e);
        }
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/v1/", s::serve);
        s.http.createContext("/docs/", s::page);
        s.http.start();
        return s;
    }

    /** "http://127.0.0.1:&lt;port&gt;/"; the app's API URL is url() + "v1/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The last SMS code sent to this phone, as a developer reads it from the log; null if none. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** How many requests of this action the server has answered. */
    public synchronized int answered(String action) {
        return answered.getOrDefault(action, 0);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        if (System.getProperty("stub.port") == null) {
            System.setProperty("stub.port", "8080");
        }
        StubServer s = start();
        System.out.println("stub server running at " + s.url() + "  (API: " + s.url() + "v1/)");
        // the HttpServer dispatcher thread keeps the JVM alive
    }

    // ================= HTTP =================

    private void serve(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject answer = dispatch(body);
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    /** GET /docs/NAME: a static page from the class path resource docs/NAME, as UTF-8 HTML. */
    private void page(HttpExchange ex) throws IOException {
        try (InputStream in = StubServer.class.getClassLoader()
                .getResourceAsStream(ex.getRequestURI().getPath().substring(1))) {
            if (in == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = in.readAllBytes();
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    private JSONObject dispatch(String body) {
        String action = "?";
        int code;
        Object retbody;
        try {
            Request req = parse(body);
            action = req.action;
            Action a = actions.get(action);
            if (a == null) {
                throw new ApiError(PARAM_ERROR, "不支持的操作: " + action);
            }
            synchronized (this) {
                retbody = a.handle(req);
            }
            code = OK;
        } catch (ApiError e) {
            code = e.code;
            retbody = e.getMessage();
        } catch (Exception e) { // RuntimeException or JSONException
            e.printStackTrace();
            code = SERVER_ERROR;
            retbody = "系统错误";
        }
        System.out.println("[stub] " + action + " -> " + code);
        synchronized (this) {
            answered.merge(action, 1, Integer::sum);
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("retcode", code);
            answer.put("retbody", retbody == null ? "" : retbody);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    private static Request parse(String body) throws ApiError {
        try {
            JSONObject env = new JSONObject(body);
            String action = env.optString("action", "");
            if (action.isEmpty()) {
                throw new ApiError(INVALID_REQUEST_FORMAT, "非法请求格式：缺少 action");
            }
            JSONObject params = env.optJSONObject("params");
            // signature, appkey_id, signature_version and time_stamp are accepted as they come
            return new Request(action, params == null ? new JSONObject() : params, env.optString("sid", ""));
        } catch (JSONException e) {
            throw new ApiError(INVALID_REQUEST_FORMAT, "非法请求格式：请求体不是 JSON 对象");
        }
    }

    // ================= actions =================

    /** params {passwd, phone} -> {uid, sid} */
    private Object sessionCreate(Request r) throws ApiError, JSONException {
        JSONObject f = familyByPhone(r.param("phone"));
        if (f == null || r.param("passwd").isEmpty() || !r.param("passwd").equals(f.optString("passwd"))) {
            throw new ApiError(LOGIN_ERROR, "不正确的用户或密码");
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, f.getString("id"));
        f.put("last_login_time", now());
        JSONObject out = new JSONObject();
        out.put("uid", f.getString("id"));
        out.put("sid", sid);
        return out;
    }

    /** params {addrcode, passwd, phone, source} -> Family */
    private Object familyCreate(Request r) throws ApiError, JSONException {
        String phone = r.param("phone").trim();
        String passwd = r.param("passwd");
        if (phone.isEmpty() || passwd.trim().isEmpty()) {
            throw new ApiError(PARAM_ERROR, "手机号和密码不能为空");
        }
        if (familyByPhone(phone) != null) {
            throw new ApiError(ALREADY_EXIST, "手机号已经注册");
        }
        if (!verifiedPhones.remove(phone)) {
            throw new ApiError(PARAM_ERROR, "请先验证手机号");
        }
        String now = now();
        JSONObject contact = new JSONObject();
        contact.put("qq", "");
        contact.put("wechat", "");
        contact.put("email", "");
        JSONObject f = new JSONObject();
        f.put("id", String.valueOf(nextFamilyId++));
        f.put("phone", phone);
        f.put("passwd", passwd);
        f.put("nickname", "");
        f.put("avatar", "");
        f.put("address", "");
        f.put("description", "");
        f.put("addrcode", r.param("addrcode").trim());
        f.put("contact", contact);
        f.put("wanbi_points", 0);
        f.put("amy_points", 0);
        f.put("status", "active");
        f.put("degree", "");
        f.put("source", r.param("source"));
        f.put("created_at", now);
        f.put("updated_at", now);
        f.put("last_login_time", "");
        f.put("last_activity_time", "");
        f.put("deleted", 0);
        f.put("deleted_at", "");
        families.put(f.getString("id"), f);
        return familyView(f);
    }

    /** params {id} (ignored; the session's family is used) -> Family */
    private Object familyDetail(Request r) throws ApiError, JSONException {
        return familyView(sessionFamily(r));
    }

    /** params {passwd, verify_code, verify_phone}: a new password for the family of that phone */
    private Object familyResetPasswd(Request r) throws ApiError, JSONException {
        String phone = r.param("verify_phone");
        checkCode(phone, r.param("verify_code"));
        JSONObject f = familyByPhone(phone);
        if (f == null) {
            throw new ApiError(ENTRY_NOT_EXIST, "该手机号尚未注册");
        }
        if (r.param("passwd").trim().isEmpty()) {
            throw new ApiError(PARAM_ERROR, "密码不能为空");
        }
        smsCodes.remove(phone);
        f.put("passwd", r.param("passwd"));
        sessions.values().removeIf(id -> id.equals(f.optString("id")));
        return "";
    }

    /** params {id: sid}: ends that session; an unknown one is already ended */
    private Object sessionDelete(Request r) {
        sessions.remove(r.param("id"));
        sessions.remove(r.sid);
        return "";
    }

    /** params {phone}: a new 6-digit code for that phone, printed to the log instead of an SMS */
    private Object smsSend(Request r) throws ApiError {
        String phone = r.param("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(PARAM_ERROR, "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stub] SMS code for " + phone + ": " + code);
        return "";
    }

    /** params {verify_code, verify_phone}: marks the phone verified for family_create */
    private Object smsVerify(Request r) throws ApiError {
        String phone = r.param("verify_phone");
        checkCode(phone, r.param("verify_code"));
        verifiedPhones.add(phone);
        return "";
    }

    // ================= helpers =================

    private void checkCode(String phone, String code) throws ApiError {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            throw new ApiError(PARAM_ERROR, "验证码错误");
        }
    }

    /** The family of the request's sid, or 1005. */
    private JSONObject sessionFamily(Request r) throws ApiError {
        String id = r.sid.isEmpty() ? null : sessions.get(r.sid);
        JSONObject f = id == null ? null : families.get(id);
        if (f == null) {
            throw new ApiError(SID_ERROR, "会话无效，请重新登录");
        }
        return f;
    }

    private JSONObject familyByPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (JSONObject f : families.values()) {
            if (phone.equals(f.optString("phone"))) return f;
        }
        return null;
    }

    /** The Family shape of api.md §1: no passwd, addrcode expanded to an object, contact always present. */
    private JSONObject familyView(JSONObject f) throws JSONException {
        JSONObject contact = f.optJSONObject("contact");
        JSONObject c = new JSONObject();
        c.put("qq", contact == null ? "" : contact.optString("qq", ""));
        c.put("wechat", contact == null ? "" : contact.optString("wechat", ""));
        c.put("email", contact == null ? "" : contact.optString("email", ""));
        JSONObject v = new JSONObject();
        v.put("id", f.optString("id"));
        for (String k : new String[] {"phone", "nickname", "avatar", "address", "description"}) {
            v.put(k, f.optString(k, ""));
        }
        v.put("addrcode", addrcode(f.optString("addrcode", "")));
        v.put("contact", c);
        v.put("wanbi_points", f.optInt("wanbi_points"));
        v.put("amy_points", f.optInt("amy_points"));
        for (String k : new String[] {"status", "degree", "source", "created_at", "updated_at",
                "last_login_time", "last_activity_time"}) {
            v.put(k, f.optString(k, ""));
        }
        v.put("deleted", 0);
        v.put("deleted_at", f.optString("deleted_at", ""));
        return v;
    }

    /** A county code expanded through the app's region tree; unknown/blank -> all blank strings. */
    JSONObject addrcode(String countyCode) throws JSONException {
        JSONObject known = regions.get(countyCode);
        if (known != null) return new JSONObject(known.toString());
        JSONObject a = new JSONObject();
        for (String k : new String[] {"province_code", "province_name", "city_code", "city_name",
                "county_code", "county_name"}) {
            a.put(k, "");
        }
        return a;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String resource(String name) {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("stub server: class path resource not found: " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot read " + name, e);
        }
    }

    /** address/location.py is JSON: [{name, code, list:[{name, code, list:[{name, code}]}]}]. */
    private void loadRegions() {
        try {
            JSONArray provinces = new JSONArray(resource("address/location.py"));
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject p = provinces.getJSONObject(i);
                JSONArray cities = p.optJSONArray("list");
                for (int j = 0; cities != null && j < cities.length(); j++) {
                    JSONObject c = cities.getJSONObject(j);
                    JSONArray counties = c.optJSONArray("list");
                    for (int k = 0; counties != null && k < counties.length(); k++) {
                        JSONObject co = counties.getJSONObject(k);
                        JSONObject a = new JSONObject();
                        a.put("province_code", p.optString("code"));
                        a.put("province_name", p.optString("name"));
                        a.put("city_code", c.optString("code"));
                        a.put("city_name", c.optString("name"));
                        a.put("county_code", co.optString("code"));
                        a.put("county_name", co.optString("name"));
                        regions.put(co.optString("code"), a);
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("stub server: bad address/location.py", e);
        }
    }

    /** seed.json: {"families":[stored family objects, addrcode as a county code string]}. */
    private void loadSeed() {
        try {
            JSONObject seed = new JSONObject(resource("seed.json"));
            JSONArray fs = seed.optJSONArray("families");
            for (int i = 0; fs != null && i < fs.length(); i++) {
                JSONObject f = fs.getJSONObject(i);
                String id = f.getString("id");
                families.put(id, f);
                try {
                    nextFamilyId = Math.max(nextFamilyId, Integer.parseInt(id) + 1);
                } catch (NumberFormatException ignored) {
                    // non-numeric seed ids do not move the counter
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("stub server: bad seed.json", e);
        }
    }
}
