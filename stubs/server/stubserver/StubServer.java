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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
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
    /** ErrorCode.ALREADYERROR "该活动已取消": here, the sign-up or volunteer application is already cancelled */
    static final int ALREADY_CANCELLED = 1201;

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

    /** id -> stored member / child / receiver address (each with family_id; ids are strings) */
    private final Map<String, JSONObject> members = new LinkedHashMap<>();
    /** a stored child also holds "growth_records": [{date, height, weight}], oldest first */
    private final Map<String, JSONObject> children = new LinkedHashMap<>();
    /** a stored address keeps addrcode as the county code string */
    private final Map<String, JSONObject> addresses = new LinkedHashMap<>();
    private int nextMemberId = 1;
    private int nextChildId = 1;
    private int nextAddressId = 1;
    /** uploaded attachments: id -> JPEG bytes, served as GET /files/&lt;id&gt;.jpg */
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextFileId = 1;

    /**
     * id -> stored article: the Article shape without content, with poster as a path
     * under url() ("" for none) and "body": [paragraph, ...], which GET /docs/article-&lt;id&gt;.html
     * serves as the article's page (its content URL).
     */
    private final Map<String, JSONObject> articles = new LinkedHashMap<>();
    /** id -> seeded home carousel {id, name, poster, object_type: "activity" | "article", object_id, status} */
    private final Map<String, JSONObject> carousels = new LinkedHashMap<>();
    /** id -> stored tag {id, name, type: "article" | "activity", created_at}, in tag bar order */
    private final Map<String, JSONObject> tags = new LinkedHashMap<>();

    /**
     * id -> stored organization: the Organization shape with addrcode as the county
     * code string and poster as a path under url() ("" for none).
     */
    private final Map<String, JSONObject> organizations = new LinkedHashMap<>();
    /**
     * id -> stored activity: the Activity shape without content and organization_name,
     * addrcode as the county code string, poster as a path under url() ("" for none) and
     * "body": [paragraph, ...] for its page GET /docs/activity-&lt;id&gt;.html. The seed gives
     * "begin", "end" and "created" as "&lt;days from the server's start day&gt; HH:mm" instead of
     * begin_datetime, end_datetime and created_at/updated_at, which loadSeed computes.
     */
    private final Map<String, JSONObject> activities = new LinkedHashMap<>();
    /**
     * activity_id + "/" + family_id -> the SignRecord (one per family and activity):
     * activity_id, family_id, contact_name, contact_phone, child_ids [string ids], signed_up,
     * signed_in, signed_up_vol, signed_in_vol, contact_name_vol, contact_phone_vol, is_volunteer,
     * accompany, created_at, signed_time (when the children were signed up).
     */
    private final Map<String, JSONObject> signRecords = new LinkedHashMap<>();
    /** id -> stored comment {id, activity_id, family_id, comment, photos [url or path], rank, source, created_at} */
    private final Map<String, JSONObject> comments = new LinkedHashMap<>();
    private int nextCommentId = 1;
    /** family_id + "/" + organization_id -> {family_id, organization_id, created_at} */
    private final Map<String, JSONObject> follows = new LinkedHashMap<>();
    /** family_id + "/" + activity_id of every share that earned points */
    private final java.util.Set<String> shares = new java.util.HashSet<>();
    /** wanbi points a family earns for sharing an activity, once per activity */
    static final int SHARE_POINTS = 10;
    static final int ACTIVITY_FULL = 1250;

    // ---- shop: order error codes (constants/ErrorCode.java) ----
    static final int PRODUCT_OUT_OF_STOCK = 1200;
    static final int PRODUCT_OFF_THE_SHELF = 1204;
    static final int WANBI_POINTS_INSUFFICIENT = 1213;
    /** product status values: only ON_SHELF products are listed, sold and newly put into a cart */
    static final String ON_SHELF = "on_shelf";
    static final String OFF_SHELF = "off_shelf";
    /**
     * Order statuses as the screens show and act on them (OrderDetailActivity.java:99-113,131-140,
     * OrderAdapter.java:51-60): confirmed "已下单" (placed, not shipped; the app offers cancel) ->
     * delivered "已发货" (shipped by the merchant; the app offers confirm receipt) -> finished
     * "已签收"; confirmed -> cancel_pending "取消中" (the family asked) -> canceled "已取消"
     * (the merchant agreed: points and stock go back).
     */
    static final String ORDER_CONFIRMED = "confirmed";
    static final String ORDER_DELIVERED = "delivered";
    static final String ORDER_FINISHED = "finished";
    static final String ORDER_CANCEL_PENDING = "cancel_pending";
    static final String ORDER_CANCELED = "canceled";

    /** id -> stored product category {id, name, description, status}, in list order */
    private final Map<String, JSONObject> productCategories = new LinkedHashMap<>();
    /**
     * id -> stored product: the Product shape without productcategory (joined from
     * category_id), description and quantity; poster and images as paths under url() ("" for no
     * poster); "body": [paragraph, ...] for its page GET /docs/product-&lt;id&gt;.html, which
     * description points to. status is ON_SHELF or OFF_SHELF.
     */
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** family id -> the family's cart lines [{product_id, quantity}], in the order the app sent them */
    private final Map<String, JSONArray> carts = new HashMap<>();
    /**
     * id -> stored order: {id, family_id, status, total_wanbi_points, reciever_name, reciever_phone,
     * reciever_address, reciever_postcode, note, shipper_name, shipped_number, shipped_date,
     * created_at, updated_at, detail: [{product_id, quantity, and the product's name, poster,
     * color, size, price, wanbi_points (per unit) when ordered}]}.
     */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private int nextOrderId = 1;

    /** county code -> expanded addrcode object, from address/location.py */
    private final Map<String, JSONObject> regions = new HashMap<>();

    private HttpServer http;
    private ExecutorService executor;

    private StubServer() {
        actions.put("session_create", this::sessionCreate);
        actions.put("family_create", this::familyCreate);
        actions.put("family_detail", this::familyDetail);
        actions.put("assessment_create", this::assessmentCreate);
        actions.put("carousel_get_list", this::carouselGetList);
        actions.put("family_reset_passwd", this::familyResetPasswd);
        actions.put("session_delete", this::sessionDelete);
        actions.put("sms_send_vericode_request", this::smsSend);
        actions.put("sms_vericode_verify", this::smsVerify);
        actions.put("family_update", this::familyUpdate);
        actions.put("family_member_list", this::familyMemberList);
        actions.put("member_create", this::memberCreate);
        actions.put("member_update", this::memberUpdate);
        actions.put("member_detail", this::memberDetail);
        actions.put("member_batch_delete", this::memberBatchDelete);
        actions.put("family_child_list", this::familyChildList);
        actions.put("child_create", this::childCreate);
        actions.put("child_update", this::childUpdate);
        actions.put("child_detail", this::childDetail);
        actions.put("child_batch_delete", this::childBatchDelete);
        actions.put("child_growth_record_get", this::childGrowthRecordGet);
        actions.put("receiveraddress_list", this::addressList);
        actions.put("receiveraddress_create", this::addressCreate);
        actions.put("receiveraddress_update", this::addressUpdate);
        actions.put("receiveraddress_delete", this::addressDelete);
        actions.put("attachment_upload", this::attachmentUpload);
        actions.put("article_get_list", this::articleGetList);
        actions.put("article_detail", this::articleDetail);
        actions.put("tag_list", this::tagList);
        actions.put("activity_detail", this::activityDetail);
        actions.put("activity_get_signup_count", this::activitySignupCount);
        actions.put("activity_get_sign_history", this::activitySignHistory);
        actions.put("activity_sign_up", this::activitySignUp);
        actions.put("activity_sign_up_volunteer", this::activitySignUpVolunteer);
        actions.put("activity_signup_list", this::activitySignupList);
        actions.put("activity_comment_add", this::activityCommentAdd);
        actions.put("activity_comment_list", this::activityCommentList);
        actions.put("activity_share", this::activityShare);
        actions.put("organization_detail", this::organizationDetail);
        actions.put("organization_activity_list", this::organizationActivityList);
        actions.put("organization_follow", this::organizationFollow);
        actions.put("organization_cancel_follow", this::organizationCancelFollow);
        actions.put("organization_get_follower", this::organizationGetFollower);
        actions.put("productcategory_list", this::productCategoryList);
        actions.put("product_list", this::productList);
        actions.put("product_detail", this::productDetail);
        actions.put("shoppingcart_detail", this::shoppingcartDetail);
        actions.put("shoppingcart_update", this::shoppingcartUpdate);
        actions.put("order_create", this::orderCreate);
        actions.put("order_detail", this::orderDetail);
        actions.put("family_order_list", this::familyOrderList);
        actions.put("order_cancel", this::orderCancel);
        actions.put("order_confirm", this::orderConfirm);
        // NOT part of the app's API: the merchant's side, for tests and manual runs only
        actions.put("merchant_ship", this::merchantShip);
        actions.put("merchant_cancel_confirm", this::merchantCancelConfirm);
        actions.put("activity_get_list", this::activityGetList);
        actions.put("activity_get_recommend", this::activityGetRecommend);
        actions.put("activity_sign_in", this::activitySignIn);
        actions.put("activity_cancel_sign_up", this::activityCancelSignUp);
        actions.put("activity_cancel_sign_up_volunteer", this::activityCancelSignUpVolunteer);
        actions.put("family_activity_list", this::familyActivityList);
        actions.put("family_get_organization_follow_list", this::familyFollowList);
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
        s.http.createContext("/files/", s::file);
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

    /**
     * GET /docs/NAME: an article's page for article-&lt;id&gt;.html, an activity's for
     * activity-&lt;id&gt;.html, a product's for product-&lt;id&gt;.html, else the class path resource
     * docs/NAME; .jpg and .png as images, anything else as UTF-8 HTML.
     */
    private void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream(path.substring(1))) {
            byte[] out;
            synchronized (this) {
                String name = path.substring("/docs/".length());
                out = storedPage(articles, "article-", name);
                if (out == null) out = storedPage(activities, "activity-", name);
                if (out == null) out = storedPage(products, "product-", name);
            }
            if (out == null && in != null) {
                out = in.readAllBytes();
            }
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String type = path.endsWith(".jpg") ? "image/jpeg"
                    : path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    /**
     * The page of a stored article, activity or product (title and body) for the name
     * prefix + "&lt;id&gt;.html"; else null.
     */
    private static byte[] storedPage(Map<String, JSONObject> store, String prefix, String name) {
        if (!name.startsWith(prefix) || !name.endsWith(".html")) return null;
        JSONObject a = store.get(name.substring(prefix.length(), name.length() - ".html".length()));
        if (a == null) return null;
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(escapeHtml(a.optString("name"))).append("</title></head>\n<body>\n<h3>")
                .append(escapeHtml(a.optString("name"))).append("</h3>\n");
        JSONArray body = a.optJSONArray("body");
        for (int i = 0; body != null && i < body.length(); i++) {
            html.append("<p>").append(escapeHtml(body.optString(i))).append("</p>\n");
        }
        return html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** GET /files/&lt;id&gt;.jpg: the bytes of an attachment_upload, as image/jpeg. */
    private void file(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/files/".length());
            byte[] out = null;
            if (name.endsWith(".jpg")) {
                synchronized (this) {
                    out = files.get(name.substring(0, name.length() - 4));
                }
            }
            if (out == null || !"GET".equalsIgnoreCase(ex.getRequestMethod())) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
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

    /** params {"<qid>":"0"|"1", ..., type:"family_env"} -> {qinmi:{score, rank}, ...} */
    private Object assessmentCreate(Request r) throws ApiError, JSONException {
        sessionFamily(r);
        try {
            return Assessment.create(r.params);
        } catch (IllegalArgumentException e) {
            throw new ApiError(PARAM_ERROR, e.getMessage());
        }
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

    /**
     * params (all optional but id, which is ignored): addrcode (county code), address, avatar,
     * contact {email?, qq?, wechat?}, description, nickname, phone -> Family. Only the keys
     * present change; phone is the login phone.
     */
    private Object familyUpdate(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        JSONObject p = r.params;
        if (p.has("addrcode") && !regions.containsKey(r.param("addrcode").trim())) {
            throw new ApiError(PARAM_ERROR, "所在地区不正确");
        }
        if (p.has("phone")) {
            String phone = r.param("phone").trim();
            if (phone.isEmpty()) {
                throw new ApiError(PARAM_ERROR, "手机号不能为空");
            }
            JSONObject other = familyByPhone(phone);
            if (other != null && other != f) {
                throw new ApiError(ALREADY_EXIST, "手机号已经注册");
            }
            f.put("phone", phone);
        }
        if (p.has("addrcode")) f.put("addrcode", r.param("addrcode").trim());
        for (String k : new String[] {"address", "avatar", "description", "nickname"}) {
            if (p.has(k)) f.put(k, r.param(k));
        }
        patchContact(f, p.optJSONObject("contact"));
        f.put("updated_at", now());
        return familyView(f);
    }

    /** params {id} (ignored) -> [Member] of the session's family */
    private Object familyMemberList(Request r) throws ApiError, JSONException {
        return listOf(members, sessionFamily(r), this::memberView);
    }

    /**
     * params {avatar?, birthday, contact{email,qq,wechat}, description, family_id (ignored),
     * gender, job, name, nickname, phone, role} -> Member
     */
    private Object memberCreate(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        String now = now();
        JSONObject m = new JSONObject();
        m.put("id", String.valueOf(nextMemberId++));
        m.put("family_id", f.getString("id"));
        for (String k : MEMBER_KEYS) m.put(k, r.param(k));
        patchContact(m, r.params.optJSONObject("contact"));
        m.put("created_at", now);
        m.put("updated_at", now);
        members.put(m.getString("id"), m);
        return memberView(m);
    }

    /** params {id, and any of avatar, birthday, contact, description, gender, job, name, nickname, phone, role} -> Member */
    private Object memberUpdate(Request r) throws ApiError, JSONException {
        JSONObject m = owned(members, r.param("id"), sessionFamily(r), "成员不存在");
        for (String k : MEMBER_KEYS) {
            if (r.params.has(k)) m.put(k, r.param(k));
        }
        patchContact(m, r.params.optJSONObject("contact"));
        m.put("updated_at", now());
        return memberView(m);
    }

    /** params {id} -> Member */
    private Object memberDetail(Request r) throws ApiError, JSONException {
        return memberView(owned(members, r.param("id"), sessionFamily(r), "成员不存在"));
    }

    /** params {member_ids: [id, ...]}: all must be the family's, else nothing is deleted */
    private Object memberBatchDelete(Request r) throws ApiError, JSONException {
        batchDelete(members, r, "member_ids", "成员不存在");
        return "";
    }

    /** params {id} (ignored) -> [Child] of the session's family */
    private Object familyChildList(Request r) throws ApiError, JSONException {
        return listOf(children, sessionFamily(r), this::childView);
    }

    /**
     * params {avatar?, birthday, family_id (ignored), gender, height, name, nickname, weight} -> Child;
     * a non-zero height or weight also makes today's growth record.
     */
    private Object childCreate(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        String now = now();
        JSONObject c = new JSONObject();
        c.put("id", String.valueOf(nextChildId++));
        c.put("family_id", f.getString("id"));
        for (String k : CHILD_KEYS) c.put(k, r.param(k));
        c.put("height", r.params.optDouble("height", 0));
        c.put("weight", r.params.optDouble("weight", 0));
        c.put("growth_records", new JSONArray());
        c.put("created_at", now);
        c.put("updated_at", now);
        if (c.getDouble("height") > 0 || c.getDouble("weight") > 0) {
            recordGrowth(c);
        }
        children.put(c.getString("id"), c);
        return childView(c);
    }

    /**
     * params {id, and any of avatar, birthday, gender, height, name, nickname, weight} -> Child;
     * a given height or weight sets today's growth record to the child's height and weight.
     */
    private Object childUpdate(Request r) throws ApiError, JSONException {
        JSONObject c = owned(children, r.param("id"), sessionFamily(r), "孩子不存在");
        for (String k : CHILD_KEYS) {
            if (r.params.has(k)) c.put(k, r.param(k));
        }
        boolean growth = false;
        for (String k : new String[] {"height", "weight"}) {
            if (r.params.has(k)) {
                c.put(k, r.params.optDouble(k, 0));
                growth = true;
            }
        }
        if (growth) recordGrowth(c);
        c.put("updated_at", now());
        return childView(c);
    }

    /** params {id} -> Child */
    private Object childDetail(Request r) throws ApiError, JSONException {
        return childView(owned(children, r.param("id"), sessionFamily(r), "孩子不存在"));
    }

    /** params {child_ids: [id, ...]}: all must be the family's, else nothing is deleted */
    private Object childBatchDelete(Request r) throws ApiError, JSONException {
        batchDelete(children, r, "child_ids", "孩子不存在");
        return "";
    }

    /**
     * params {child_id} -> [{child_id, date "yyyy-MM-dd", age (years, 1 decimal), height, weight}],
     * newest first (ChildrenDetailActivity shows [0] as the current values and draws the charts
     * from the right).
     */
    private Object childGrowthRecordGet(Request r) throws ApiError, JSONException {
        JSONObject c = owned(children, r.param("child_id"), sessionFamily(r), "孩子不存在");
        JSONArray records = c.getJSONArray("growth_records");
        JSONArray out = new JSONArray();
        for (int i = records.length() - 1; i >= 0; i--) {
            JSONObject g = records.getJSONObject(i);
            JSONObject v = new JSONObject();
            v.put("child_id", c.getString("id"));
            v.put("date", g.optString("date"));
            v.put("age", ageAt(c.optString("birthday"), g.optString("date")));
            v.put("height", g.optDouble("height", 0));
            v.put("weight", g.optDouble("weight", 0));
            out.put(v);
        }
        return out;
    }

    /** params {family_id} (ignored) -> [Address] of the session's family */
    private Object addressList(Request r) throws ApiError, JSONException {
        return listOf(addresses, sessionFamily(r), this::addressView);
    }

    /** params {addrcode, address, default, family_id (ignored), name, phone, postcode} -> Address */
    private Object addressCreate(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        checkAddrcode(r);
        String now = now();
        JSONObject a = new JSONObject();
        a.put("id", String.valueOf(nextAddressId++));
        a.put("family_id", f.getString("id"));
        for (String k : ADDRESS_KEYS) a.put(k, r.param(k).trim());
        boolean first = listOf(addresses, f, x -> x).length() == 0;
        a.put("created_at", now);
        a.put("updated_at", now);
        addresses.put(a.getString("id"), a);
        setDefault(a, first || r.params.optBoolean("default"));
        return addressView(a);
    }

    /** params {addrcode, address, default, family_id (ignored), id, name, phone, postcode} -> Address */
    private Object addressUpdate(Request r) throws ApiError, JSONException {
        JSONObject a = owned(addresses, r.param("id"), sessionFamily(r), "收货地址不存在");
        checkAddrcode(r);
        for (String k : ADDRESS_KEYS) a.put(k, r.param(k).trim());
        a.put("updated_at", now());
        setDefault(a, r.params.optBoolean("default"));
        return addressView(a);
    }

    /** params {id}; if it was the default, the family's first remaining address becomes default */
    private Object addressDelete(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        JSONObject a = owned(addresses, r.param("id"), f, "收货地址不存在");
        addresses.remove(a.getString("id"));
        if (a.optBoolean("default")) {
            for (JSONObject x : addresses.values()) {
                if (x.optString("family_id").equals(f.getString("id"))) {
                    x.put("default", true);
                    break;
                }
            }
        }
        return "";
    }

    /**
     * params {content: "data:image/jpeg;base64,...", resource, tag} -> the absolute URL
     * url() + "files/&lt;id&gt;.jpg" that serves the decoded bytes.
     */
    private Object attachmentUpload(Request r) throws ApiError {
        sessionFamily(r);
        String content = r.param("content");
        int comma = content.indexOf(',');
        if (!content.startsWith("data:") || comma < 0 || !content.substring(0, comma).endsWith(";base64")) {
            throw new ApiError(PARAM_ERROR, "图片数据格式不正确");
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(content.substring(comma + 1));
        } catch (IllegalArgumentException e) {
            throw new ApiError(PARAM_ERROR, "图片数据格式不正确");
        }
        if (bytes.length == 0) {
            throw new ApiError(PARAM_ERROR, "图片数据为空");
        }
        String id = String.valueOf(nextFileId++);
        files.put(id, bytes);
        return url() + "files/" + id + ".jpg";
    }

    /**
     * params {name: title keyword ("" = any), pageno, pagesize, status ("" = any; the app sends
     * "approved"), tag: tag name ("" = any)} -> [Article], newest first,
     * that page (pageno from 1, pagesize 10 when not a positive number).
     */
    private Object articleGetList(Request r) throws JSONException {
        String keyword = r.param("name").trim().toLowerCase();
        String status = r.param("status").trim();
        String tag = r.param("tag").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : articles.values()) {
            if (!status.isEmpty() && !status.equals(a.optString("status"))) continue;
            if (!keyword.isEmpty() && !a.optString("name").toLowerCase().contains(keyword)) continue;
            if (!tag.isEmpty() && !hasTag(a, tag)) continue;
            found.add(a);
        }
        found.sort((x, y) -> {
            int c = y.optString("created_at").compareTo(x.optString("created_at"));
            return c != 0 ? c : Integer.compare(y.optInt("id"), x.optInt("id"));
        });
        return pageOf(found, r, this::articleView);
    }

    /** params {status} ("" = any) -> [Carousel] in seed order; id is a number, poster an absolute URL */
    private Object carouselGetList(Request r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : carousels.values()) {
            if (!r.param("status").isEmpty() && !r.param("status").equals(c.optString("status"))) continue;
            JSONObject v = new JSONObject(c.toString());
            v.put("id", c.optInt("id"));
            v.put("poster", c.optString("poster").isEmpty() ? "" : url() + c.optString("poster"));
            out.put(v);
        }
        return out;
    }

    /** params {id} -> Article; 1101 "文章不存在" (the text ArticleDetailActivity compares) if absent */
    private Object articleDetail(Request r) throws ApiError, JSONException {
        JSONObject a = articles.get(r.param("id"));
        if (a == null) {
            throw new ApiError(ENTRY_NOT_EXIST, "文章不存在");
        }
        return articleView(a);
    }

    /**
     * params {type: "article" | "activity"} -> [{id, name, created_at, count}] in seed order;
     * count = how many stored articles or activities carry the tag's name.
     */
    private Object tagList(Request r) throws ApiError, JSONException {
        String type = r.param("type");
        if (!"article".equals(type) && !"activity".equals(type)) {
            throw new ApiError(PARAM_ERROR, "标签类型不正确");
        }
        JSONArray out = new JSONArray();
        for (JSONObject t : tags.values()) {
            if (!type.equals(t.optString("type"))) continue;
            int count = 0;
            for (JSONObject a : ("article".equals(type) ? articles : activities).values()) {
                if (hasTag(a, t.optString("name"))) count++;
            }
            JSONObject v = new JSONObject();
            v.put("id", t.optString("id"));
            v.put("name", t.optString("name"));
            v.put("created_at", t.optString("created_at", ""));
            v.put("count", count);
            out.put(v);
        }
        return out;
    }

    // ---- activities ----

    /**
     * params {id} -> Activity; 1101 "活动不存在" (the text ActivityDetailActivity compares) if absent.
     * content is the URL of GET /docs/activity-&lt;id&gt;.html.
     */
    private Object activityDetail(Request r) throws ApiError, JSONException {
        return activityView(activity(r.param("id")));
    }

    /**
     * params {activity_id} -> {act_sign_up_cnt: children signed up, act_signup_vol_cnt: families
     * signed up as volunteers}; the same counts the 1250 checks use against size / volunteer_number.
     */
    private Object activitySignupCount(Request r) throws ApiError, JSONException {
        JSONObject a = activity(r.param("activity_id"));
        JSONObject out = new JSONObject();
        out.put("act_sign_up_cnt", childrenSignedUp(a.getString("id"), null));
        out.put("act_signup_vol_cnt", volunteersSignedUp(a.getString("id"), null));
        return out;
    }

    /**
     * params {activity_id, family_id (ignored; the session's family)} -> [] when the family has no
     * sign-up record for the activity, else [SignRecord]: ActivityDetailActivity reads the four
     * flags, SignUpActivity contact_name, contact_phone and child_ids, VolunteerActivity
     * contact_name_vol, contact_phone_vol and child_ids.
     */
    private Object activitySignHistory(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        JSONObject a = activity(r.param("activity_id"));
        JSONObject rec = signRecords.get(a.getString("id") + "/" + f.getString("id"));
        JSONArray out = new JSONArray();
        if (rec != null) out.put(new JSONObject(rec.toString()));
        return out;
    }

    /**
     * params {activity_id, child_ids: [id, ...] (the family's children), contact_name, contact_phone,
     * family_id (ignored)} -> SignRecord. Signs the children up, or replaces the children and contact
     * of the family's sign-up. 1004 once the activity has begun, without contact or children, 1101 for
     * a child not of the family, 1250 when the children would pass the activity's size.
     */
    private Object activitySignUp(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        JSONObject a = activity(r.param("activity_id"));
        checkNotBegun(a);
        String name = r.param("contact_name").trim();
        String phone = r.param("contact_phone").trim();
        if (name.isEmpty() || phone.isEmpty()) {
            throw new ApiError(PARAM_ERROR, "请填写家长姓名和手机号");
        }
        JSONArray given = r.params.optJSONArray("child_ids");
        JSONArray ids = new JSONArray();
        for (int i = 0; given != null && i < given.length(); i++) {
            String id = given.optString(i);
            owned(children, id, f, "孩子不存在");
            if (!contains(ids, id)) ids.put(id);
        }
        if (ids.length() == 0) {
            throw new ApiError(PARAM_ERROR, "请选择要参加活动的孩子");
        }
        int left = a.optInt("size") - childrenSignedUp(a.getString("id"), f.getString("id"));
        if (ids.length() > left) {
            throw new ApiError(ACTIVITY_FULL, left <= 0 ? "报名人数已满，不能再报名了"
                    : "报名名额不足，只剩" + left + "个名额");
        }
        JSONObject rec = signRecord(a, f);
        if (!rec.optBoolean("signed_up")) rec.put("signed_time", now());
        rec.put("signed_up", true);
        rec.put("child_ids", ids);
        rec.put("contact_name", name);
        rec.put("contact_phone", phone);
        return new JSONObject(rec.toString());
    }

    /**
     * params {activity_id, contact_name_vol, contact_phone_vol, family_id (ignored)} -> SignRecord.
     * Signs the family up as a volunteer (one per family), or replaces the volunteer's contact.
     * 1004 once the activity has begun or without contact, 1250 when volunteer_number is reached.
     */
    private Object activitySignUpVolunteer(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        JSONObject a = activity(r.param("activity_id"));
        checkNotBegun(a);
        String name = r.param("contact_name_vol").trim();
        String phone = r.param("contact_phone_vol").trim();
        if (name.isEmpty() || phone.isEmpty()) {
            throw new ApiError(PARAM_ERROR, "请填写姓名和手机号");
        }
        if (volunteersSignedUp(a.getString("id"), f.getString("id")) >= a.optInt("volunteer_number")) {
            throw new ApiError(ACTIVITY_FULL, "志愿者人数已满，不能再申请了");
        }
        JSONObject rec = signRecord(a, f);
        rec.put("signed_up_vol", true);
        rec.put("contact_name_vol", name);
        rec.put("contact_phone_vol", phone);
        return new JSONObject(rec.toString());
    }

    /**
     * params {activity_id} -> [{child_name, signed_time "yyyy-MM-dd HH:mm:ss"}], one row per child
     * signed up by any family, latest sign-up first.
     */
    private Object activitySignupList(Request r) throws ApiError, JSONException {
        JSONObject a = activity(r.param("activity_id"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject rec : signRecords.values()) {
            if (!rec.optString("activity_id").equals(a.getString("id")) || !rec.optBoolean("signed_up")) continue;
            JSONArray ids = rec.optJSONArray("child_ids");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject c = children.get(ids.optString(i));
                if (c == null) continue;
                JSONObject row = new JSONObject();
                row.put("child_name", c.optString("name"));
                row.put("signed_time", rec.optString("signed_time"));
                rows.add(row);
            }
        }
        rows.sort((x, y) -> y.optString("signed_time").compareTo(x.optString("signed_time")));
        return new JSONArray(rows);
    }

    /**
     * params {activity_id, comment, family_id (ignored), photo_number (ignored; photos counts),
     * photos: [url from attachment_upload, ...], rank?: 0..5 (left out = no rating), source}
     * -> Comment. 1004 for blank text or a rank out of range.
     */
    private Object activityCommentAdd(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        JSONObject a = activity(r.param("activity_id"));
        String text = r.param("comment").trim();
        if (text.isEmpty()) {
            throw new ApiError(PARAM_ERROR, "请填写评论内容");
        }
        int rank = 0;
        if (r.params.has("rank")) {
            rank = r.params.optInt("rank", -1);
            if (rank < 0 || rank > 5) {
                throw new ApiError(PARAM_ERROR, "评分应为0到5分");
            }
        }
        JSONArray given = r.params.optJSONArray("photos");
        JSONArray photos = new JSONArray();
        for (int i = 0; given != null && i < given.length(); i++) {
            if (!given.optString(i).isEmpty()) photos.put(given.optString(i));
        }
        JSONObject c = new JSONObject();
        c.put("id", String.valueOf(nextCommentId++));
        c.put("activity_id", a.getString("id"));
        c.put("family_id", f.getString("id"));
        c.put("comment", text);
        c.put("photos", photos);
        c.put("rank", rank);
        c.put("source", r.param("source"));
        c.put("created_at", now());
        comments.put(c.getString("id"), c);
        return commentView(c);
    }

    /** params {activity_id, pageno?, pagesize?} -> [Comment], newest first; one page if paging is sent. */
    private Object activityCommentList(Request r) throws ApiError, JSONException {
        JSONObject a = activity(r.param("activity_id"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : comments.values()) {
            if (c.optString("activity_id").equals(a.getString("id"))) found.add(c);
        }
        found.sort((x, y) -> {
            int c = y.optString("created_at").compareTo(x.optString("created_at"));
            return c != 0 ? c : Integer.compare(y.optInt("id"), x.optInt("id"));
        });
        return pageIfSent(found, r, this::commentView);
    }

    /**
     * params {activity_id, family_id (ignored)} -> {family_wanbi_points}: the family's balance after
     * SHARE_POINTS for its first share of that activity (later shares earn nothing but still succeed).
     */
    private Object activityShare(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        JSONObject a = activity(r.param("activity_id"));
        if (shares.add(f.getString("id") + "/" + a.getString("id"))) {
            f.put("wanbi_points", f.optInt("wanbi_points") + SHARE_POINTS);
        }
        JSONObject out = new JSONObject();
        out.put("family_wanbi_points", f.optInt("wanbi_points"));
        return out;
    }

    /**
     * params {addrcode: county, city or province code ("" = any), charge?: 0 free | 1 paid (left
     * out = any), daterange: "" | api_date_today | api_date_tmr | api_date_this_week |
     * api_date_this_month, pageno, pagesize, search_text?: name keyword, tag: tag name ("" = any)}
     * -> [Activity], one page. A date range keeps the activities whose begin..end overlaps that
     * calendar day, week (Monday to Sunday) or month. Order: activities not yet ended, soonest
     * begin first, then ended ones, latest first.
     */
    private Object activityGetList(Request r) throws ApiError, JSONException {
        String area = r.param("addrcode").trim();
        String charge = r.param("charge").trim();
        String keyword = r.param("search_text").trim().toLowerCase();
        String tag = r.param("tag").trim();
        String[] range = dateRange(r.param("daterange").trim());
        if (!charge.isEmpty() && !charge.equals("0") && !charge.equals("1")) {
            throw new ApiError(PARAM_ERROR, "收费条件不正确");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : activities.values()) {
            if (!area.isEmpty() && !inArea(a, area)) continue;
            if (charge.equals("0") && a.optDouble("charge", 0) != 0) continue;
            if (charge.equals("1") && !(a.optDouble("charge", 0) > 0)) continue;
            if (range != null && (a.optString("begin_datetime").compareTo(range[1]) >= 0
                    || a.optString("end_datetime").compareTo(range[0]) < 0)) continue;
            if (!keyword.isEmpty() && !a.optString("name").toLowerCase().contains(keyword)) continue;
            if (!tag.isEmpty() && !hasTag(a, tag)) continue;
            found.add(a);
        }
        String now = minuteNow();
        found.sort((x, y) -> {
            boolean xEnded = now.compareTo(x.optString("end_datetime")) >= 0;
            boolean yEnded = now.compareTo(y.optString("end_datetime")) >= 0;
            if (xEnded != yEnded) return xEnded ? 1 : -1;
            int c = x.optString("begin_datetime").compareTo(y.optString("begin_datetime"));
            if (xEnded) c = -c;
            return c != 0 ? c : Integer.compare(x.optInt("id"), y.optInt("id"));
        });
        return pageOf(found, r, this::activityView);
    }

    /**
     * params {pageno, pagesize} -> [Activity], one page of the activities not yet ended, the ones
     * with most children signed up first, then soonest begin.
     */
    private Object activityGetRecommend(Request r) throws JSONException {
        String now = minuteNow();
        List<JSONObject> found = new ArrayList<>();
        Map<String, Integer> signed = new HashMap<>();
        for (JSONObject a : activities.values()) {
            if (now.compareTo(a.optString("end_datetime")) >= 0) continue;
            found.add(a);
            signed.put(a.optString("id"), childrenSignedUp(a.optString("id"), null));
        }
        found.sort((x, y) -> {
            int c = Integer.compare(signed.get(y.optString("id")), signed.get(x.optString("id")));
            if (c == 0) c = x.optString("begin_datetime").compareTo(y.optString("begin_datetime"));
            return c != 0 ? c : Integer.compare(x.optInt("id"), y.optInt("id"));
        });
        return pageOf(found, r, this::activityView);
    }

    /**
     * params {activity_id, child_ids: [id, ...], contact_name, contact_phone, family_id (ignored),
     * is_volunteer: "0" | "1"} -> SignRecord. Checks the family in, until the activity ends:
     * "0" sets signed_up and signed_in, the children (at least one, the family's) and the contact;
     * "1" sets signed_up_vol and signed_in_vol and the volunteer contact; children given with it
     * are signed up too (signed_up, child_ids), none leaves the record's children. A family without a sign record (walk-in) gets one. is_volunteer is
     * set to the choice. The "无" row arrives as the id "null": 1004 for a participant, dropped
     * for a volunteer. 1250 when the new children or the volunteer would pass size /
     * volunteer_number.
     */
    private Object activitySignIn(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        JSONObject a = activity(r.param("activity_id"));
        if (minuteNow().compareTo(a.optString("end_datetime")) >= 0) {
            throw new ApiError(PARAM_ERROR, "活动已经结束，不能签到");
        }
        String volunteer = r.param("is_volunteer").trim();
        if (!volunteer.equals("0") && !volunteer.equals("1")) {
            throw new ApiError(PARAM_ERROR, "请填写是否为志愿者");
        }
        boolean asVolunteer = volunteer.equals("1");
        String name = r.param("contact_name").trim();
        String phone = r.param("contact_phone").trim();
        if (name.isEmpty() || phone.isEmpty()) {
            throw new ApiError(PARAM_ERROR, "请填写家长姓名和手机号");
        }
        JSONArray given = r.params.optJSONArray("child_ids");
        JSONArray ids = new JSONArray();
        for (int i = 0; given != null && i < given.length(); i++) {
            String id = given.optString(i).trim();
            if (id.isEmpty() || id.equals("null")) {
                if (asVolunteer) continue;
                throw new ApiError(PARAM_ERROR, "请选择要参加活动的孩子，不能选择“无”");
            }
            owned(children, id, f, "孩子不存在");
            if (!contains(ids, id)) ids.put(id);
        }
        if (!asVolunteer && ids.length() == 0) {
            throw new ApiError(PARAM_ERROR, "请选择要参加活动的孩子");
        }
        if (ids.length() > 0) {
            int left = a.optInt("size") - childrenSignedUp(a.getString("id"), f.getString("id"));
            if (ids.length() > left) {
                throw new ApiError(ACTIVITY_FULL, left <= 0 ? "报名人数已满，不能再签到了"
                        : "报名名额不足，只剩" + left + "个名额");
            }
        }
        JSONObject existing = signRecords.get(a.getString("id") + "/" + f.getString("id"));
        if (asVolunteer && (existing == null || !existing.optBoolean("signed_up_vol"))
                && volunteersSignedUp(a.getString("id"), f.getString("id")) >= a.optInt("volunteer_number")) {
            throw new ApiError(ACTIVITY_FULL, "志愿者人数已满，不能再签到了");
        }
        JSONObject rec = signRecord(a, f);
        if (asVolunteer) {
            rec.put("signed_up_vol", true);
            rec.put("signed_in_vol", true);
            rec.put("contact_name_vol", name);
            rec.put("contact_phone_vol", phone);
        } else {
            rec.put("signed_in", true);
            rec.put("contact_name", name);
            rec.put("contact_phone", phone);
        }
        if (ids.length() > 0) {
            if (!rec.optBoolean("signed_up")) rec.put("signed_time", now());
            rec.put("signed_up", true);
            rec.put("child_ids", ids);
        }
        rec.put("is_volunteer", asVolunteer);
        return new JSONObject(rec.toString());
    }

    /**
     * params {activity_id, family_id (ignored)} -> "": cancels the family's sign-up (children
     * cleared). 1201 when there is none (already cancelled), 1004 once the activity has begun or
     * the family has signed in. A record with no flag left is removed.
     */
    private Object activityCancelSignUp(Request r) throws ApiError, JSONException {
        return cancel(r, "signed_up", "signed_in", "报名");
    }

    /** params {activity_id, family_id (ignored)} -> "": as activity_cancel_sign_up, for the volunteer application. */
    private Object activityCancelSignUpVolunteer(Request r) throws ApiError, JSONException {
        return cancel(r, "signed_up_vol", "signed_in_vol", "志愿者申请");
    }

    private Object cancel(Request r, String upKey, String inKey, String what) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        JSONObject a = activity(r.param("activity_id"));
        String key = a.getString("id") + "/" + f.getString("id");
        JSONObject rec = signRecords.get(key);
        if (rec == null || !rec.optBoolean(upKey)) {
            throw new ApiError(ALREADY_CANCELLED, "您的" + what + "已经取消了");
        }
        if (rec.optBoolean(inKey)) {
            throw new ApiError(PARAM_ERROR, "您已签到，不能取消" + what);
        }
        if (minuteNow().compareTo(a.optString("begin_datetime")) >= 0) {
            throw new ApiError(PARAM_ERROR, "活动已经开始，不能取消" + what);
        }
        rec.put(upKey, false);
        if (upKey.equals("signed_up")) {
            rec.put("child_ids", new JSONArray());
            rec.put("signed_time", "");
        }
        if (!rec.optBoolean("signed_up") && !rec.optBoolean("signed_in") && !rec.optBoolean("signed_up_vol")
                && !rec.optBoolean("signed_in_vol")) {
            signRecords.remove(key);
        }
        return "";
    }

    /**
     * params {id} (ignored) -> the family's sign records, activity begin latest first:
     * [{activity_id, activity_name, activity_begin_datetime, full_address (region names + address),
     * created_at, accompany, signed_up, signed_in, signed_up_vol, signed_in_vol, child_ids}].
     */
    private Object familyActivityList(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject rec : signRecords.values()) {
            JSONObject a = activities.get(rec.optString("activity_id"));
            if (a == null || !rec.optString("family_id").equals(f.getString("id"))) continue;
            JSONObject v = new JSONObject();
            v.put("activity_id", a.getString("id"));
            v.put("activity_name", a.optString("name"));
            v.put("activity_begin_datetime", a.optString("begin_datetime"));
            v.put("full_address", regionNames(a.optString("addrcode", "")) + a.optString("address"));
            v.put("created_at", rec.optString("created_at"));
            v.put("accompany", rec.optString("accompany"));
            for (String k : new String[] {"signed_up", "signed_in", "signed_up_vol", "signed_in_vol"}) {
                v.put(k, rec.optBoolean(k));
            }
            JSONArray ids = rec.optJSONArray("child_ids");
            v.put("child_ids", ids == null ? new JSONArray() : new JSONArray(ids.toString()));
            rows.add(v);
        }
        rows.sort((x, y) -> y.optString("activity_begin_datetime").compareTo(x.optString("activity_begin_datetime")));
        return new JSONArray(rows);
    }

    /**
     * params {family_id} (ignored) -> [{organization_id, organization_name, organization_desc,
     * created_at: when it was followed}], latest follow first.
     */
    private Object familyFollowList(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject x : follows.values()) {
            JSONObject o = organizations.get(x.optString("organization_id"));
            if (o == null || !x.optString("family_id").equals(f.getString("id"))) continue;
            JSONObject v = new JSONObject();
            v.put("organization_id", o.getString("id"));
            v.put("organization_name", o.optString("name"));
            v.put("organization_desc", o.optString("description"));
            v.put("created_at", x.optString("created_at"));
            rows.add(v);
        }
        rows.sort((x, y) -> y.optString("created_at").compareTo(x.optString("created_at")));
        return new JSONArray(rows);
    }

    // ---- organizations ----

    /** params {id} -> Organization; 1101 "机构不存在" if absent */
    private Object organizationDetail(Request r) throws ApiError, JSONException {
        return organizationView(organization(r.param("id")));
    }

    /** params {id: organization id, pageno?, pagesize?} -> [Activity] of it, newest first; one page if paging is sent. */
    private Object organizationActivityList(Request r) throws ApiError, JSONException {
        JSONObject o = organization(r.param("id"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : activities.values()) {
            if (a.optString("organization_id").equals(o.getString("id"))) found.add(a);
        }
        found.sort((x, y) -> {
            int c = y.optString("created_at").compareTo(x.optString("created_at"));
            return c != 0 ? c : Integer.compare(y.optInt("id"), x.optInt("id"));
        });
        return pageIfSent(found, r, this::activityView);
    }

    /** params {family_id (ignored), organization_id} -> ""; 1100 if the family already follows it */
    private Object organizationFollow(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        JSONObject o = organization(r.param("organization_id"));
        String key = f.getString("id") + "/" + o.getString("id");
        if (follows.containsKey(key)) {
            throw new ApiError(ALREADY_EXIST, "您已经关注了该机构");
        }
        JSONObject x = new JSONObject();
        x.put("family_id", f.getString("id"));
        x.put("organization_id", o.getString("id"));
        x.put("created_at", now());
        follows.put(key, x);
        return "";
    }

    /** params {family_id (ignored), organization_id} -> ""; 1101 if the family does not follow it */
    private Object organizationCancelFollow(Request r) throws ApiError {
        JSONObject f = sessionFamily(r);
        if (follows.remove(f.optString("id") + "/" + r.param("organization_id")) == null) {
            throw new ApiError(ENTRY_NOT_EXIST, "您还没有关注该机构");
        }
        return "";
    }

    /**
     * params {family_id (ignored), organization_id} -> the organization's followers filtered to the
     * session's family: [] or [{id: family id, nickname, avatar, created_at: when it followed}]
     * (OrganizationActivity shows "followed" iff there is exactly one and its id is the family's).
     */
    private Object organizationGetFollower(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        JSONObject o = organization(r.param("organization_id"));
        JSONObject x = follows.get(f.getString("id") + "/" + o.getString("id"));
        JSONArray out = new JSONArray();
        if (x != null) {
            JSONObject v = new JSONObject();
            v.put("id", f.getString("id"));
            v.put("nickname", f.optString("nickname"));
            v.put("avatar", f.optString("avatar"));
            v.put("created_at", x.optString("created_at"));
            out.put(v);
        }
        return out;
    }

    // ---- shop: products, cart, orders ----

    /** params {} -> [{id, name, description, status}] in seed order */
    private Object productCategoryList(Request r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : productCategories.values()) {
            JSONObject v = new JSONObject();
            for (String k : new String[] {"id", "name", "description", "status"}) v.put(k, c.optString(k, ""));
            out.put(v);
        }
        return out;
    }

    /**
     * params {pageno, pagesize, productcategory_id ("" = all), price?: [low, high, "between"],
     * wanbi_points?: [low, high, "between"]} (AimiActivity sends a range only when both ends are
     * filled) -> [Product] on the shelf, in that category and both ranges (inclusive), newest
     * first (a pull-refresh puts unseen products on top), that page.
     */
    private Object productList(Request r) throws JSONException {
        String category = r.param("productcategory_id").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : products.values()) {
            if (!ON_SHELF.equals(p.optString("status"))) continue;
            if (!category.isEmpty() && !category.equals(p.optString("category_id"))) continue;
            if (!inRange(r.params.optJSONArray("price"), p.optDouble("price", 0))) continue;
            if (!inRange(r.params.optJSONArray("wanbi_points"), p.optInt("wanbi_points"))) continue;
            found.add(p);
        }
        found.sort((x, y) -> {
            int c = y.optString("created_at").compareTo(x.optString("created_at"));
            return c != 0 ? c : Integer.compare(y.optInt("id"), x.optInt("id"));
        });
        return pageOf(found, r, this::productView);
    }

    /** params {id} -> Product (also one off the shelf); 1101 "商品不存在" if absent */
    private Object productDetail(Request r) throws ApiError, JSONException {
        return productView(product(r.param("id")));
    }

    /** params {family_id} (ignored; the session's family) -> [CartItem] in the order last sent */
    private Object shoppingcartDetail(Request r) throws ApiError, JSONException {
        return cartView(sessionFamily(r));
    }

    /**
     * params {family_id (ignored), products: [{product_id, quantity, and product_name,
     * product_poster, product_color, product_price(_one), product_wanbi(_one), which are ignored:
     * they are taken from the catalog}]} -> [CartItem]: replaces the family's cart with these
     * lines (the same product twice becomes one line). 1004 without a list or for a quantity
     * below 1, 1101 for an unknown product, 1204 for a product off the shelf that was not in the
     * cart yet (one already in it stays, so +/- and delete keep working).
     */
    private Object shoppingcartUpdate(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        JSONArray given = r.params.optJSONArray("products");
        if (given == null) {
            throw new ApiError(PARAM_ERROR, "购物车数据不正确");
        }
        JSONArray old = cartOf(f);
        Map<String, Integer> quantities = new LinkedHashMap<>();
        for (int i = 0; i < given.length(); i++) {
            JSONObject line = given.optJSONObject(i);
            JSONObject p = product(line == null ? "" : line.optString("product_id"));
            int qty = line.optInt("quantity", 0);
            if (qty < 1) {
                throw new ApiError(PARAM_ERROR, "商品数量不正确");
            }
            if (!ON_SHELF.equals(p.optString("status")) && quantityIn(old, p.getString("id")) == 0) {
                throw new ApiError(PRODUCT_OFF_THE_SHELF, "商品已下架：" + p.optString("name"));
            }
            quantities.merge(p.getString("id"), qty, Integer::sum);
        }
        JSONArray cart = new JSONArray();
        for (Map.Entry<String, Integer> e : quantities.entrySet()) {
            JSONObject line = new JSONObject();
            line.put("product_id", e.getKey());
            line.put("quantity", e.getValue());
            cart.put(line);
        }
        carts.put(f.getString("id"), cart);
        return cartView(f);
    }

    /**
     * params {detail: [{product_id, quantity, wanbi_points (per unit; ignored, the catalog's
     * counts)}], family_id (ignored), from_shoppingcart?: true, reciever_address, reciever_name,
     * reciever_phone, reciever_postcode, total_wanbi_points (ignored; recomputed), note?} -> Order
     * with status confirmed. Takes the points from the family and the units from units_in_stock;
     * from_shoppingcart removes the ordered products from the cart. Checks in this order: 1004
     * (no lines, quantity below 1, no receiver), 1101 unknown product, 1204 off the shelf, 1200
     * out of stock (units_in_stock - units_on_order), 1213 not enough points.
     */
    private Object orderCreate(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        JSONArray given = r.params.optJSONArray("detail");
        if (given == null || given.length() == 0) {
            throw new ApiError(PARAM_ERROR, "请选择要兑换的商品");
        }
        for (String k : new String[] {"reciever_name", "reciever_phone", "reciever_address"}) {
            if (r.param(k).trim().isEmpty()) {
                throw new ApiError(PARAM_ERROR, "请选择收货地址后再进行结算");
            }
        }
        Map<String, Integer> quantities = new LinkedHashMap<>();
        for (int i = 0; i < given.length(); i++) {
            JSONObject line = given.optJSONObject(i);
            JSONObject p = product(line == null ? "" : line.optString("product_id"));
            int qty = line.optInt("quantity", 0);
            if (qty < 1) {
                throw new ApiError(PARAM_ERROR, "商品数量不正确");
            }
            quantities.merge(p.getString("id"), qty, Integer::sum);
        }
        int total = 0;
        for (Map.Entry<String, Integer> e : quantities.entrySet()) {
            JSONObject p = products.get(e.getKey());
            if (!ON_SHELF.equals(p.optString("status"))) {
                throw new ApiError(PRODUCT_OFF_THE_SHELF, "商品已下架：" + p.optString("name"));
            }
            int left = p.optInt("units_in_stock") - p.optInt("units_on_order");
            if (left < e.getValue()) {
                throw new ApiError(PRODUCT_OUT_OF_STOCK, left <= 0 ? "库存不足：" + p.optString("name") + "暂时无货"
                        : "库存不足：" + p.optString("name") + "只剩" + left + "件");
            }
            total += e.getValue() * p.optInt("wanbi_points");
        }
        int points = f.optInt("wanbi_points");
        if (points < total) {
            throw new ApiError(WANBI_POINTS_INSUFFICIENT, "万币不足：本单需要" + total + "万币，您只有" + points + "万币");
        }
        JSONArray detail = new JSONArray();
        for (Map.Entry<String, Integer> e : quantities.entrySet()) {
            JSONObject p = products.get(e.getKey());
            p.put("units_in_stock", p.optInt("units_in_stock") - e.getValue());
            detail.put(orderItem(p, e.getValue()));
        }
        f.put("wanbi_points", points - total);
        String now = now();
        JSONObject o = new JSONObject();
        o.put("id", String.valueOf(nextOrderId++));
        o.put("family_id", f.getString("id"));
        o.put("status", ORDER_CONFIRMED);
        o.put("total_wanbi_points", total);
        for (String k : new String[] {"reciever_name", "reciever_phone", "reciever_address", "reciever_postcode",
                "note"}) {
            o.put(k, r.param(k).trim());
        }
        for (String k : new String[] {"shipper_name", "shipped_number", "shipped_date"}) o.put(k, "");
        o.put("detail", detail);
        o.put("created_at", now);
        o.put("updated_at", now);
        orders.put(o.getString("id"), o);
        if (r.params.optBoolean("from_shoppingcart")) {
            JSONArray kept = new JSONArray();
            for (int i = 0; i < cartOf(f).length(); i++) {
                JSONObject line = cartOf(f).getJSONObject(i);
                if (!quantities.containsKey(line.optString("product_id"))) kept.put(line);
            }
            carts.put(f.getString("id"), kept);
        }
        return orderView(o);
    }

    /** params {id} -> Order; 1101 "订单不存在" unless it is the family's */
    private Object orderDetail(Request r) throws ApiError, JSONException {
        return orderView(owned(orders, r.param("id"), sessionFamily(r), "订单不存在"));
    }

    /**
     * params {family_id (ignored), status?, pageno?, pagesize?} (the app sends only family_id)
     * -> [Order] of the session's family, newest first; only that status / one page if sent.
     */
    private Object familyOrderList(Request r) throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        String status = r.param("status").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : orders.values()) {
            if (!o.optString("family_id").equals(f.getString("id"))) continue;
            if (!status.isEmpty() && !status.equals(o.optString("status"))) continue;
            found.add(o);
        }
        found.sort((x, y) -> {
            int c = y.optString("created_at").compareTo(x.optString("created_at"));
            return c != 0 ? c : Integer.compare(y.optInt("id"), x.optInt("id"));
        });
        return pageIfSent(found, r, this::orderView);
    }

    /**
     * params {order_id} -> Order: confirmed -> cancel_pending ("取消中"; the points and units come
     * back when the merchant agrees, see {@link #cancelConfirm}). 1101 unless the family's, 1004 in
     * any other status.
     */
    private Object orderCancel(Request r) throws ApiError, JSONException {
        JSONObject o = owned(orders, r.param("order_id"), sessionFamily(r), "订单不存在");
        String status = o.optString("status");
        if (!ORDER_CONFIRMED.equals(status)) {
            throw new ApiError(PARAM_ERROR, ORDER_CANCEL_PENDING.equals(status) ? "订单正在取消中"
                    : ORDER_CANCELED.equals(status) ? "订单已取消" : "订单已发货，不能取消");
        }
        setStatus(o, ORDER_CANCEL_PENDING);
        return orderView(o);
    }

    /** params {order_id} -> Order: delivered ("已发货") -> finished ("已签收"). 1101 unless the family's, 1004 otherwise. */
    private Object orderConfirm(Request r) throws ApiError, JSONException {
        JSONObject o = owned(orders, r.param("order_id"), sessionFamily(r), "订单不存在");
        String status = o.optString("status");
        if (!ORDER_DELIVERED.equals(status)) {
            throw new ApiError(PARAM_ERROR, ORDER_FINISHED.equals(status) ? "订单已签收"
                    : ORDER_CONFIRMED.equals(status) ? "订单还没有发货" : "订单已取消，不能签收");
        }
        setStatus(o, ORDER_FINISHED);
        return orderView(o);
    }

    // ---- the merchant's side: NOT part of the app's API (no session needed), for tests and runs ----

    /**
     * The merchant ships an order: confirmed -> delivered ("已发货"), with shipper_name,
     * shipped_number and shipped_date = now. Returns the Order;
     * IllegalArgumentException for an unknown order, IllegalStateException unless it is confirmed.
     */
    public synchronized JSONObject ship(String orderId, String shipperName, String shippedNumber) {
        try {
            return shipOrder(orderId, shipperName, shippedNumber);
        } catch (ApiError e) {
            throw e.code == ENTRY_NOT_EXIST ? new IllegalArgumentException(e.getMessage())
                    : new IllegalStateException(e.getMessage());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The merchant agrees to a cancel: cancel_pending -> canceled ("已取消"); the family gets
     * total_wanbi_points back and each product its units. Returns the Order;
     * IllegalArgumentException for an unknown order, IllegalStateException unless cancel_pending.
     */
    public synchronized JSONObject cancelConfirm(String orderId) {
        try {
            return cancelConfirmOrder(orderId);
        } catch (ApiError e) {
            throw e.code == ENTRY_NOT_EXIST ? new IllegalArgumentException(e.getMessage())
                    : new IllegalStateException(e.getMessage());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** NOT an app action. params {order_id, shipper_name, shipped_number} -> Order, see {@link #ship}. */
    private Object merchantShip(Request r) throws ApiError, JSONException {
        return shipOrder(r.param("order_id"), r.param("shipper_name"), r.param("shipped_number"));
    }

    /** NOT an app action. params {order_id} -> Order, see {@link #cancelConfirm}. */
    private Object merchantCancelConfirm(Request r) throws ApiError, JSONException {
        return cancelConfirmOrder(r.param("order_id"));
    }

    private JSONObject shipOrder(String orderId, String shipperName, String shippedNumber)
            throws ApiError, JSONException {
        JSONObject o = order(orderId);
        if (!ORDER_CONFIRMED.equals(o.optString("status"))) {
            throw new ApiError(PARAM_ERROR, "只能给已下单的订单发货，此订单是 " + o.optString("status"));
        }
        o.put("shipper_name", shipperName == null ? "" : shipperName);
        o.put("shipped_number", shippedNumber == null ? "" : shippedNumber);
        o.put("shipped_date", now());
        setStatus(o, ORDER_DELIVERED);
        return orderView(o);
    }

    private JSONObject cancelConfirmOrder(String orderId) throws ApiError, JSONException {
        JSONObject o = order(orderId);
        if (!ORDER_CANCEL_PENDING.equals(o.optString("status"))) {
            throw new ApiError(PARAM_ERROR, "只能确认取消中的订单，此订单是 " + o.optString("status"));
        }
        JSONObject f = families.get(o.optString("family_id"));
        if (f != null) f.put("wanbi_points", f.optInt("wanbi_points") + o.optInt("total_wanbi_points"));
        JSONArray detail = o.getJSONArray("detail");
        for (int i = 0; i < detail.length(); i++) {
            JSONObject p = products.get(detail.getJSONObject(i).optString("product_id"));
            if (p != null) {
                p.put("units_in_stock", p.optInt("units_in_stock") + detail.getJSONObject(i).optInt("quantity"));
            }
        }
        setStatus(o, ORDER_CANCELED);
        return orderView(o);
    }

    // ================= helpers =================

    /** One page of a list through a view: params pageno (from 1) and pagesize (default 10). */
    private static JSONArray pageOf(List<JSONObject> all, Request r, View view) throws JSONException {
        int no = positive(r.param("pageno"), 1);
        int size = positive(r.param("pagesize"), 10);
        JSONArray out = new JSONArray();
        for (int i = (no - 1) * size; i >= 0 && i < all.size() && i < no * size; i++) {
            out.put(view.of(all.get(i)));
        }
        return out;
    }

    /** The number in s if it is a positive integer, else the fallback. */
    private static int positive(String s, int fallback) {
        try {
            int n = Integer.parseInt(s.trim());
            return n > 0 ? n : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Whether a stored entry's "tags" (names) holds that name. */
    private static boolean hasTag(JSONObject x, String name) {
        JSONArray names = x.optJSONArray("tags");
        for (int i = 0; names != null && i < names.length(); i++) {
            if (name.equals(names.optString(i))) return true;
        }
        return false;
    }

    /** The Article shape: content = URL of its page, poster absolute ("" stays ""). */
    private JSONObject articleView(JSONObject a) throws JSONException {
        JSONObject v = new JSONObject();
        v.put("id", a.optString("id"));
        for (String k : new String[] {"name", "summary", "category", "status", "admin_id",
                "created_at", "updated_at"}) {
            v.put(k, a.optString(k, ""));
        }
        String poster = a.optString("poster", "");
        v.put("poster", poster.isEmpty() ? "" : url() + poster);
        v.put("content", url() + "docs/article-" + a.optString("id") + ".html");
        JSONArray names = a.optJSONArray("tags");
        v.put("tags", names == null ? new JSONArray() : new JSONArray(names.toString()));
        v.put("deleted", 0);
        v.put("deleted_at", "");
        return v;
    }

    /** Whether a JSON array holds that string. */
    private static boolean contains(JSONArray a, String s) {
        for (int i = 0; i < a.length(); i++) {
            if (s.equals(a.optString(i))) return true;
        }
        return false;
    }

    /** pageOf if params carry pageno or pagesize, else the whole list through the view. */
    private static JSONArray pageIfSent(List<JSONObject> all, Request r, View view) throws JSONException {
        if (r.params.has("pageno") || r.params.has("pagesize")) return pageOf(all, r, view);
        JSONArray out = new JSONArray();
        for (JSONObject x : all) out.put(view.of(x));
        return out;
    }

    /** The stored activity, or 1101 "活动不存在". */
    private JSONObject activity(String id) throws ApiError {
        JSONObject a = activities.get(id);
        if (a == null) {
            throw new ApiError(ENTRY_NOT_EXIST, "活动不存在");
        }
        return a;
    }

    /** The stored organization, or 1101 "机构不存在". */
    private JSONObject organization(String id) throws ApiError {
        JSONObject o = organizations.get(id);
        if (o == null) {
            throw new ApiError(ENTRY_NOT_EXIST, "机构不存在");
        }
        return o;
    }

    /** Now as "yyyy-MM-dd HH:mm", the format of begin_datetime and end_datetime. */
    private static String minuteNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /**
     * The daterange of activity_get_list as ["yyyy-MM-dd 00:00" of its first day, of the day after
     * its last]; null for "" (any time), 1004 for an unknown value.
     */
    private static String[] dateRange(String daterange) throws ApiError {
        java.time.LocalDate today = java.time.LocalDate.now();
        java.time.LocalDate from;
        java.time.LocalDate to;
        switch (daterange) {
            case "": return null;
            case "api_date_today": from = today; to = today.plusDays(1); break;
            case "api_date_tmr": from = today.plusDays(1); to = today.plusDays(2); break;
            case "api_date_this_week":
                from = today.minusDays(today.getDayOfWeek().getValue() - 1);
                to = from.plusDays(7);
                break;
            case "api_date_this_month": from = today.withDayOfMonth(1); to = from.plusMonths(1); break;
            default: throw new ApiError(PARAM_ERROR, "时间范围不正确");
        }
        return new String[] {from + " 00:00", to + " 00:00"};
    }

    /** Whether the activity's county code is the code, or lies in the city or province of that code. */
    private boolean inArea(JSONObject a, String code) {
        String county = a.optString("addrcode", "");
        if (county.equals(code)) return true;
        JSONObject known = regions.get(county);
        return known != null && (code.equals(known.optString("city_code"))
                || code.equals(known.optString("province_code")));
    }

    /** Province, city and county names of a county code ("市辖区" and "县" left out); "" if unknown. */
    private String regionNames(String countyCode) {
        JSONObject known = regions.get(countyCode);
        if (known == null) return "";
        String city = known.optString("city_name");
        if ("市辖区".equals(city) || "县".equals(city)) city = "";
        return known.optString("province_name") + city + known.optString("county_name");
    }

    /** 1004 once the activity's begin time has come (sign-ups close when it starts). */
    private static void checkNotBegun(JSONObject a) throws ApiError {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        if (now.compareTo(a.optString("end_datetime")) >= 0) {
            throw new ApiError(PARAM_ERROR, "活动已经结束，不能再报名");
        }
        if (now.compareTo(a.optString("begin_datetime")) >= 0) {
            throw new ApiError(PARAM_ERROR, "活动已经开始，不能再报名");
        }
    }

    /** Children signed up for the activity, not counting the given family's (null = count all). */
    private int childrenSignedUp(String activityId, String exceptFamily) {
        int n = 0;
        for (JSONObject rec : signRecords.values()) {
            if (!rec.optString("activity_id").equals(activityId) || !rec.optBoolean("signed_up")) continue;
            if (rec.optString("family_id").equals(exceptFamily)) continue;
            JSONArray ids = rec.optJSONArray("child_ids");
            n += ids == null ? 0 : ids.length();
        }
        return n;
    }

    /** Families signed up as volunteers for the activity, not counting the given one (null = all). */
    private int volunteersSignedUp(String activityId, String exceptFamily) {
        int n = 0;
        for (JSONObject rec : signRecords.values()) {
            if (rec.optString("activity_id").equals(activityId) && rec.optBoolean("signed_up_vol")
                    && !rec.optString("family_id").equals(exceptFamily)) {
                n++;
            }
        }
        return n;
    }

    /** The family's SignRecord for the activity, made with all flags false if it has none. */
    private JSONObject signRecord(JSONObject a, JSONObject f) throws JSONException {
        String key = a.getString("id") + "/" + f.getString("id");
        JSONObject rec = signRecords.get(key);
        if (rec == null) {
            rec = new JSONObject();
            rec.put("activity_id", a.getString("id"));
            rec.put("family_id", f.getString("id"));
            for (String k : new String[] {"contact_name", "contact_phone", "contact_name_vol",
                    "contact_phone_vol", "accompany", "signed_time"}) {
                rec.put(k, "");
            }
            rec.put("child_ids", new JSONArray());
            for (String k : new String[] {"signed_up", "signed_in", "signed_up_vol", "signed_in_vol",
                    "is_volunteer"}) {
                rec.put(k, false);
            }
            rec.put("created_at", now());
            signRecords.put(key, rec);
        }
        return rec;
    }

    /** A path under url() made absolute; "" and absolute URLs stay as they are. */
    private String absolute(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : url() + path;
    }

    /**
     * The Activity shape: content = URL of its page, poster absolute, addrcode
     * expanded, organization_name joined from the organization.
     */
    private JSONObject activityView(JSONObject a) throws JSONException {
        JSONObject v = new JSONObject();
        v.put("id", a.optString("id"));
        for (String k : new String[] {"name", "summary", "begin_datetime", "end_datetime", "address",
                "latitude", "longitude", "organization_id", "phone", "email", "status", "visibility",
                "type", "subject", "purchase_project", "is_crowdfunding", "is_series", "budget", "person",
                "advert_id", "fee_required", "fee_form", "remarks", "created_at", "updated_at"}) {
            v.put(k, a.optString(k, ""));
        }
        v.put("content", url() + "docs/activity-" + a.optString("id") + ".html");
        v.put("poster", absolute(a.optString("poster", "")));
        v.put("target_child_begin", a.optDouble("target_child_begin", 0));
        v.put("target_child_end", a.optDouble("target_child_end", 0));
        v.put("size", a.optInt("size"));
        v.put("volunteer_number", a.optInt("volunteer_number"));
        v.put("charge", a.optDouble("charge", 0));
        v.put("addrcode", addrcode(a.optString("addrcode", "")));
        JSONObject o = organizations.get(a.optString("organization_id"));
        v.put("organization_name", o == null ? "" : o.optString("name"));
        JSONObject category = a.optJSONObject("category");
        v.put("category", category == null ? new JSONObject() : new JSONObject(category.toString()));
        JSONArray names = a.optJSONArray("tags");
        v.put("tags", names == null ? new JSONArray() : new JSONArray(names.toString()));
        v.put("deleted", 0);
        v.put("deleted_at", "");
        return v;
    }

    /** The Organization shape: poster absolute, addrcode expanded. */
    private JSONObject organizationView(JSONObject o) throws JSONException {
        JSONObject v = new JSONObject();
        v.put("id", o.optString("id"));
        for (String k : new String[] {"name", "description", "address", "phone", "email", "type",
                "latitude", "longitude", "status", "branch_id", "open_time", "close_time", "found_time",
                "created_at", "updated_at"}) {
            v.put(k, o.optString(k, ""));
        }
        v.put("poster", absolute(o.optString("poster", "")));
        v.put("addrcode", addrcode(o.optString("addrcode", "")));
        v.put("deleted", 0);
        v.put("deleted_at", "");
        return v;
    }

    /** The Comment shape: family_nickname and family_avatar joined from the family. */
    private JSONObject commentView(JSONObject c) throws JSONException {
        JSONObject f = families.get(c.optString("family_id"));
        JSONArray photos = new JSONArray();
        JSONArray stored = c.optJSONArray("photos");
        for (int i = 0; stored != null && i < stored.length(); i++) photos.put(absolute(stored.optString(i)));
        JSONObject v = new JSONObject();
        for (String k : new String[] {"id", "activity_id", "family_id", "comment", "source", "created_at"}) {
            v.put(k, c.optString(k, ""));
        }
        v.put("photos", photos);
        v.put("photo_number", photos.length());
        v.put("rank", c.optInt("rank"));
        v.put("family_nickname", f == null ? "" : f.optString("nickname"));
        v.put("family_avatar", f == null ? "" : absolute(f.optString("avatar")));
        v.put("parent_id", "");
        v.put("admin_id", "");
        v.put("updated_at", c.optString("created_at", ""));
        v.put("deleted", 0);
        v.put("deleted_at", "");
        return v;
    }

    // ---- shop helpers ----

    /** Whether v is within a range param [low, high, "between"] (inclusive, either order); no range = yes. */
    private static boolean inRange(JSONArray range, double v) {
        if (range == null || range.length() < 2) return true;
        double a = range.optDouble(0, Double.NEGATIVE_INFINITY);
        double b = range.optDouble(1, Double.POSITIVE_INFINITY);
        return v >= Math.min(a, b) && v <= Math.max(a, b);
    }

    /** The stored product, or 1101 "商品不存在". */
    private JSONObject product(String id) throws ApiError {
        JSONObject p = products.get(id);
        if (p == null) {
            throw new ApiError(ENTRY_NOT_EXIST, "商品不存在");
        }
        return p;
    }

    /** The stored order, or 1101 "订单不存在". */
    private JSONObject order(String id) throws ApiError {
        JSONObject o = orders.get(id);
        if (o == null) {
            throw new ApiError(ENTRY_NOT_EXIST, "订单不存在");
        }
        return o;
    }

    private static void setStatus(JSONObject o, String status) throws JSONException {
        o.put("status", status);
        o.put("updated_at", now());
    }

    /** The family's stored cart lines (empty if none). */
    private JSONArray cartOf(JSONObject f) {
        JSONArray cart = carts.get(f.optString("id"));
        return cart == null ? new JSONArray() : cart;
    }

    /** The quantity of that product in cart lines, 0 if absent. */
    private static int quantityIn(JSONArray cart, String productId) {
        for (int i = 0; i < cart.length(); i++) {
            JSONObject line = cart.optJSONObject(i);
            if (line != null && productId.equals(line.optString("product_id"))) return line.optInt("quantity");
        }
        return 0;
    }

    /**
     * The family's cart as CartItems, read by resolveShoppingcarProduct: product_id,
     * product_name, product_poster (absolute), product_color, product_price_one,
     * product_wanbi_one (per unit, from the catalog), product_price, product_wanbi (quantity x
     * unit), quantity.
     */
    private JSONArray cartView(JSONObject f) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray cart = cartOf(f);
        for (int i = 0; i < cart.length(); i++) {
            JSONObject line = cart.getJSONObject(i);
            JSONObject p = products.get(line.optString("product_id"));
            if (p == null) continue;
            int qty = line.optInt("quantity");
            JSONObject v = new JSONObject();
            v.put("product_id", p.getString("id"));
            v.put("product_name", p.optString("name"));
            v.put("product_poster", absolute(p.optString("poster", "")));
            v.put("product_color", p.optString("color", ""));
            v.put("product_price_one", p.optDouble("price", 0));
            v.put("product_price", qty * p.optDouble("price", 0));
            v.put("product_wanbi_one", p.optInt("wanbi_points"));
            v.put("product_wanbi", qty * p.optInt("wanbi_points"));
            v.put("quantity", qty);
            out.put(v);
        }
        return out;
    }

    /**
     * The Product shape: description = URL of GET /docs/product-&lt;id&gt;.html, poster
     * and images absolute, productcategory = the category's name, quantity 0.
     */
    private JSONObject productView(JSONObject p) throws JSONException {
        JSONObject v = new JSONObject();
        v.put("id", p.optString("id"));
        for (String k : new String[] {"name", "summary", "category_id", "brand", "model", "color", "size",
                "material", "rank", "package", "madein", "note", "weight", "status", "created_at", "updated_at"}) {
            v.put(k, p.optString(k, ""));
        }
        v.put("description", url() + "docs/product-" + p.optString("id") + ".html");
        v.put("poster", absolute(p.optString("poster", "")));
        JSONArray images = new JSONArray();
        JSONArray stored = p.optJSONArray("images");
        for (int i = 0; stored != null && i < stored.length(); i++) images.put(absolute(stored.optString(i)));
        v.put("images", images);
        v.put("price", p.optDouble("price", 0));
        v.put("wanbi_points", p.optInt("wanbi_points"));
        v.put("units_in_stock", p.optInt("units_in_stock"));
        v.put("units_on_order", p.optInt("units_on_order"));
        JSONObject c = productCategories.get(p.optString("category_id"));
        v.put("productcategory", c == null ? "" : c.optString("name"));
        v.put("quantity", 0);
        v.put("deleted", 0);
        v.put("deleted_at", "");
        return v;
    }

    /** A stored order line: product_id, quantity and the product's details at ordering time. */
    private static JSONObject orderItem(JSONObject p, int quantity) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("product_id", p.getString("id"));
        item.put("quantity", quantity);
        for (String k : new String[] {"name", "poster", "color", "size"}) item.put(k, p.optString(k, ""));
        item.put("price", p.optDouble("price", 0));
        item.put("wanbi_points", p.optInt("wanbi_points"));
        return item;
    }

    /**
     * The Order shape; each detail item is Product-shaped for resolveProduct: id (= product_id),
     * product_id, name, poster (absolute), color, size, price, wanbi_points (per unit), quantity.
     */
    private JSONObject orderView(JSONObject o) throws JSONException {
        JSONObject v = new JSONObject();
        for (String k : new String[] {"id", "family_id", "status", "reciever_name", "reciever_phone",
                "reciever_address", "reciever_postcode", "note", "shipper_name", "shipped_number", "shipped_date",
                "created_at", "updated_at"}) {
            v.put(k, o.optString(k, ""));
        }
        v.put("total_wanbi_points", o.optInt("total_wanbi_points"));
        JSONObject f = families.get(o.optString("family_id"));
        v.put("family", f == null ? "" : f.optString("nickname"));
        JSONArray detail = new JSONArray();
        JSONArray stored = o.optJSONArray("detail");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject item = new JSONObject(stored.getJSONObject(i).toString());
            item.put("id", item.optString("product_id"));
            item.put("poster", absolute(item.optString("poster", "")));
            detail.put(item);
        }
        v.put("detail", detail);
        v.put("deleted", 0);
        v.put("deleted_at", "");
        return v;
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void checkCode(String phone, String code) throws ApiError {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            throw new ApiError(PARAM_ERROR, "验证码错误");
        }
    }

    /** member string fields the client writes (contact is patched separately) */
    private static final String[] MEMBER_KEYS = {"avatar", "birthday", "description", "gender", "job",
            "name", "nickname", "phone", "role"};
    /** child string fields the client writes (height and weight are numbers) */
    private static final String[] CHILD_KEYS = {"avatar", "birthday", "gender", "name", "nickname"};
    private static final String[] ADDRESS_KEYS = {"addrcode", "address", "name", "phone", "postcode"};

    interface View {
        JSONObject of(JSONObject stored) throws JSONException;
    }

    /** The family's entries of a store, in creation order, through a view. */
    private static JSONArray listOf(Map<String, JSONObject> store, JSONObject f, View view) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject x : store.values()) {
            if (x.optString("family_id").equals(f.optString("id"))) out.put(view.of(x));
        }
        return out;
    }

    /** The stored entry with that id if it belongs to the family, else 1101 with the text. */
    private static JSONObject owned(Map<String, JSONObject> store, String id, JSONObject f, String text)
            throws ApiError {
        JSONObject x = store.get(id);
        if (x == null || !x.optString("family_id").equals(f.optString("id"))) {
            throw new ApiError(ENTRY_NOT_EXIST, text);
        }
        return x;
    }

    /** Deletes the ids listed in params[key]; 1004 without a list, 1101 if any id is not the family's. */
    private void batchDelete(Map<String, JSONObject> store, Request r, String key, String text)
            throws ApiError, JSONException {
        JSONObject f = sessionFamily(r);
        JSONArray ids = r.params.optJSONArray(key);
        if (ids == null || ids.length() == 0) {
            throw new ApiError(PARAM_ERROR, "请选择要删除的条目");
        }
        for (int i = 0; i < ids.length(); i++) {
            owned(store, ids.optString(i), f, text);
        }
        for (int i = 0; i < ids.length(); i++) {
            store.remove(ids.optString(i));
        }
    }

    /** {qq, wechat, email} from a contact object (null or missing keys -> ""). */
    private static JSONObject contactOf(JSONObject c) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : new String[] {"qq", "wechat", "email"}) {
            out.put(k, c == null ? "" : c.optString(k, ""));
        }
        return out;
    }

    /** Sets the given sub-keys of x.contact (values may be "" to clear). */
    private static void patchContact(JSONObject x, JSONObject given) throws JSONException {
        JSONObject c = contactOf(x.optJSONObject("contact"));
        for (String k : new String[] {"qq", "wechat", "email"}) {
            if (given != null && given.has(k)) c.put(k, given.optString(k, ""));
        }
        x.put("contact", c);
    }

    /** Sets today's growth record of a stored child to its current height and weight. */
    private static void recordGrowth(JSONObject c) throws JSONException {
        JSONArray records = c.getJSONArray("growth_records");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONObject g = new JSONObject();
        g.put("date", today);
        g.put("height", c.optDouble("height", 0));
        g.put("weight", c.optDouble("weight", 0));
        int last = records.length() - 1;
        if (last >= 0 && today.equals(records.getJSONObject(last).optString("date"))) {
            records.put(last, g);
        } else {
            records.put(g);
        }
    }

    /** Age in years (one decimal) on a date for a birthday, both "yyyy-MM-dd"; 0 if either is unreadable. */
    private static double ageAt(String birthday, String date) {
        try {
            SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
            long days = (d.parse(date).getTime() - d.parse(birthday).getTime()) / 86400000L;
            return Math.max(0, Math.round(days / 36.525) / 10.0);
        } catch (ParseException e) {
            return 0;
        }
    }

    /** 1004 unless params.addrcode is a county code of the region table. */
    private void checkAddrcode(Request r) throws ApiError {
        if (!regions.containsKey(r.param("addrcode").trim())) {
            throw new ApiError(PARAM_ERROR, "请选择所在地区");
        }
    }

    /** Sets the address's default flag; a default one clears the family's other defaults. */
    private void setDefault(JSONObject a, boolean isDefault) throws JSONException {
        if (isDefault) {
            for (JSONObject x : addresses.values()) {
                if (x.optString("family_id").equals(a.optString("family_id"))) x.put("default", false);
            }
        }
        a.put("default", isDefault);
    }

    /** The Member shape. */
    private JSONObject memberView(JSONObject m) throws JSONException {
        JSONObject v = new JSONObject();
        v.put("id", m.optString("id"));
        v.put("family_id", m.optString("family_id"));
        for (String k : MEMBER_KEYS) v.put(k, m.optString(k, ""));
        v.put("contact", contactOf(m.optJSONObject("contact")));
        v.put("created_at", m.optString("created_at", ""));
        v.put("updated_at", m.optString("updated_at", ""));
        v.put("deleted", 0);
        v.put("deleted_at", "");
        return v;
    }

    /** The Child shape (growth records stay out; last_growth_record_date is the newest's date). */
    private JSONObject childView(JSONObject c) throws JSONException {
        JSONObject v = new JSONObject();
        v.put("id", c.optString("id"));
        v.put("family_id", c.optString("family_id"));
        for (String k : CHILD_KEYS) v.put(k, c.optString(k, ""));
        v.put("height", c.optDouble("height", 0));
        v.put("weight", c.optDouble("weight", 0));
        for (String k : new String[] {"school", "description", "interest", "breast_feed", "baby_sitting",
                "born", "last_act_date", "created_at", "updated_at"}) {
            v.put(k, c.optString(k, ""));
        }
        JSONArray records = c.optJSONArray("growth_records");
        v.put("last_growth_record_date", records == null || records.length() == 0 ? ""
                : records.getJSONObject(records.length() - 1).optString("date"));
        v.put("deleted", 0);
        v.put("deleted_at", "");
        return v;
    }

    /** The Address shape: addrcode expanded, full_address = region names + address. */
    private JSONObject addressView(JSONObject a) throws JSONException {
        JSONObject code = addrcode(a.optString("addrcode", ""));
        String city = code.optString("city_name");
        if ("市辖区".equals(city) || "县".equals(city)) city = "";
        JSONObject v = new JSONObject();
        v.put("id", a.optString("id"));
        v.put("addrcode", code);
        for (String k : new String[] {"address", "name", "phone", "postcode"}) v.put(k, a.optString(k, ""));
        v.put("default", a.optBoolean("default"));
        v.put("full_address", code.optString("province_name") + city + code.optString("county_name")
                + a.optString("address", ""));
        return v;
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

    /** The Family shape: no passwd, addrcode expanded to an object, contact always present. */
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

    /**
     * seed.json: {"families":[stored family objects, addrcode as a county code string],
     * "members":[...], "children":[... with "growth_records":[{date, height, weight}] oldest first],
     * "addresses":[... addrcode as a county code string]}, each of the last three with family_id;
     * "articles":[see {@link #articles}], "tags":[see {@link #tags}], "organizations":[see
     * {@link #organizations}], "activities":[see {@link #activities}], "comments":[see
     * {@link #comments}, with "created" instead of created_at], "sign_records":[see
     * {@link #signRecords}, with "created" instead of created_at and signed_time], "follows":[see
     * {@link #follows}, with "created" instead of created_at];
     * "productcategories":[see {@link #productCategories}], "products":[see {@link #products}],
     * "shoppingcarts":[{family_id, products:[{product_id, quantity}]}], "orders":[see
     * {@link #orders}, with "created" (and "shipped" once shipped) instead of created_at and
     * shipped_date, detail only [{product_id, quantity}] and no total_wanbi_points: both are
     * filled from the products].
     * Seed times "created", "begin", "end" are "&lt;days from today&gt; HH:mm", so the seed stays
     * in the future (or past) whenever the server starts.
     */
    private void loadSeed() {
        try {
            JSONObject seed = new JSONObject(resource("seed.json"));
            nextFamilyId = loadList(seed.optJSONArray("families"), families);
            nextMemberId = loadList(seed.optJSONArray("members"), members);
            nextChildId = loadList(seed.optJSONArray("children"), children);
            nextAddressId = loadList(seed.optJSONArray("addresses"), addresses);
            loadList(seed.optJSONArray("articles"), articles);
            loadList(seed.optJSONArray("carousels"), carousels);
            loadList(seed.optJSONArray("tags"), tags);
            loadList(seed.optJSONArray("organizations"), organizations);
            loadList(seed.optJSONArray("activities"), activities);
            for (JSONObject a : activities.values()) {
                a.put("begin_datetime", seedTime(a.getString("begin")));
                a.put("end_datetime", seedTime(a.getString("end")));
                a.put("created_at", seedTime(a.getString("created")) + ":00");
                a.put("updated_at", a.getString("created_at"));
            }
            nextCommentId = loadList(seed.optJSONArray("comments"), comments);
            for (JSONObject c : comments.values()) {
                c.put("created_at", seedTime(c.getString("created")) + ":00");
            }
            JSONArray records = seed.optJSONArray("sign_records");
            for (int i = 0; records != null && i < records.length(); i++) {
                JSONObject rec = records.getJSONObject(i);
                rec.put("created_at", seedTime((String) rec.remove("created")) + ":00");
                rec.put("signed_time", rec.optBoolean("signed_up") ? rec.getString("created_at") : "");
                signRecords.put(rec.getString("activity_id") + "/" + rec.getString("family_id"), rec);
            }
            JSONArray followed = seed.optJSONArray("follows");
            for (int i = 0; followed != null && i < followed.length(); i++) {
                JSONObject x = followed.getJSONObject(i);
                x.put("created_at", seedTime((String) x.remove("created")) + ":00");
                follows.put(x.getString("family_id") + "/" + x.getString("organization_id"), x);
            }
            for (JSONObject c : children.values()) {
                if (c.optJSONArray("growth_records") == null) c.put("growth_records", new JSONArray());
            }
            loadList(seed.optJSONArray("productcategories"), productCategories);
            loadList(seed.optJSONArray("products"), products);
            for (JSONObject p : products.values()) {
                if (!p.has("updated_at")) p.put("updated_at", p.optString("created_at"));
            }
            JSONArray cartList = seed.optJSONArray("shoppingcarts");
            for (int i = 0; cartList != null && i < cartList.length(); i++) {
                JSONObject c = cartList.getJSONObject(i);
                carts.put(c.getString("family_id"), c.getJSONArray("products"));
            }
            nextOrderId = loadList(seed.optJSONArray("orders"), orders);
            for (JSONObject o : orders.values()) {
                o.put("created_at", seedTime((String) o.remove("created")) + ":00");
                String shipped = (String) o.remove("shipped");
                o.put("shipped_date", shipped == null ? "" : seedTime(shipped) + ":00");
                o.put("updated_at", shipped == null ? o.getString("created_at") : o.getString("shipped_date"));
                JSONArray lines = o.getJSONArray("detail");
                JSONArray detail = new JSONArray();
                int total = 0;
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject p = products.get(lines.getJSONObject(i).getString("product_id"));
                    int qty = lines.getJSONObject(i).getInt("quantity");
                    detail.put(orderItem(p, qty));
                    total += qty * p.optInt("wanbi_points");
                }
                o.put("detail", detail);
                o.put("total_wanbi_points", total);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("stub server: bad seed.json", e);
        }
    }

    /** "&lt;days from today&gt; HH:mm" (e.g. "+3 10:00", "-10 14:00") -> "yyyy-MM-dd HH:mm". */
    private static String seedTime(String spec) {
        String[] parts = spec.trim().split("\\s+");
        java.time.LocalDate day = java.time.LocalDate.now().plusDays(Integer.parseInt(parts[0].replace("+", "")));
        return day + " " + parts[1];
    }

    /** Puts the seed objects into the store by id; returns the next free numeric id. */
    private static int loadList(JSONArray list, Map<String, JSONObject> into) throws JSONException {
        int next = 1;
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject x = list.getJSONObject(i);
            String id = x.getString("id");
            into.put(id, x);
            try {
                next = Math.max(next, Integer.parseInt(id) + 1);
            } catch (NumberFormatException ignored) {
                // non-numeric seed ids do not move the counter
            }
        }
        return next;
    }
}
