/*
 * Stand-in for the app's backend (the real one can't be had): accounts, SMS codes, device keys,
 * evidence records, chunked uploads, notarisation and certificate applications, messages, the ACL,
 * version info and config.plist, kept in memory. Serves <url>/index.php/api/... and <url>/index.php/...
 * In-process: new EvidenceServer().start() on 127.0.0.1, any free port; standalone: main(port).
 */
package com.sylero.evidence.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EvidenceServer {
    /**
     * Application statuses as the app's R.array.notaryStatus / certStatus name them and its rows'
     * bottomView<status> act on them: 0 pay or cancel (cancelled is 3), 1 paid (manageUpload; the app
     * shows 1 with evidence still to upload as 9), 2 issued (hasHandleNotari, browseNotarization).
     */
    static final String[] NOTARY_STATUS = {"待支付", "待受理", "已出证", "已取消", "不予受理", "退款中", "办理中", "已退款", "已关闭"};
    static final String[] CERT_STATUS = {"待支付", "待受理", "已出证明", "已取消", "不予受理", "退款中", "办理中", "已退款", "已关闭"};
    /** name, latitude, longitude, nickname of each organisation in config.plist; interface is this server. */
    static final String[][] ORGANIZATIONS = {{"城东公证处", "39.9042", "116.4074", "城东公证"},
            {"城西公证处", "31.2304", "121.4737", "城西公证"}};
    static final int MAX_POST_SIZE = 1, UPLOAD_ACL = 8;

    static class User {
        int id, organization, acl;
        String mobile, password, keyGrant;
        PublicKey key;
    }

    static class Evidence {
        String ecCode, md5, url;
        int userId, ctime;
        long size;
        boolean deleted;
        List<String> uploaded = new ArrayList<>();
        byte[] file;
    }

    /** A notarisation (cert false) or certificate (cert true) application. */
    static class Application {
        int id, userId, status;
        boolean cert;
        String applyNo;
        List<String> ecCodes = new ArrayList<>();
    }

    private HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Evidence> evidence = new HashMap<>();
    private final List<Application> applications = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, Integer> webLogins = new HashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> chunks = new HashMap<>();
    private String forceVersion = "0", currentVersion = "0", introduction = "", configVersion = "1.0";

    public static void main(String[] args) throws IOException {
        EvidenceServer server = new EvidenceServer();
        server.start(Integer.parseInt(args[0]));
        System.out.println("Evidence backend at " + server.url() + " (set the app's ServerHost to it)");
    }

    public EvidenceServer start() throws IOException {
        return start(0);
    }

    public EvidenceServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL, e.g. http://127.0.0.1:PORT: the value for the app's "ServerHost" preference. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---- what a run or test sets or reads (the SMS text, the web pages, the back office) ----

    /** The last SMS code sent to this mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The id of the registered user with this mobile, or 0. */
    public synchronized int userId(String mobile) {
        User u = users.get(mobile);
        return u == null ? 0 : u.id;
    }

    /** The user's notary office (an index into config.plist's list), as /updateInfo set it. */
    public synchronized int organization(int userId) {
        return user(userId).organization;
    }

    public synchronized void setAcl(int userId, int acl) {
        user(userId).acl = acl;
    }

    public synchronized void setVersion(String forceVersion, String currentVersion, String introduction) {
        this.forceVersion = forceVersion;
        this.currentVersion = currentVersion;
        this.introduction = introduction;
    }

    /** The version of the config.plist served; the app downloads it when its own is lower. */
    public synchronized void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    /** Sends a message to the user; returns its id. */
    public synchronized int addMessage(int userId, String content) {
        JSONObject m = new JSONObject().fluentPut("id", messages.size() + 1).fluentPut("userId", userId)
                .fluentPut("content", content).fluentPut("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        messages.add(m);
        return m.getIntValue("id");
    }

    /** Sets a notarisation application's status (0..8, NOTARY_STATUS), e.g. 1 once it is paid. Ids count from 1. */
    public synchronized void setApplicationStatus(int id, int status) {
        setStatus(application(id, false), status, NOTARY_STATUS);
    }

    /** Sets a certificate application's status (0..8, CERT_STATUS), e.g. 2 once the certificate is issued. */
    public synchronized void setCertStatus(int id, int status) {
        setStatus(application(id, true), status, CERT_STATUS);
    }

    /** A notarisation application as the app's list shows it (id, apply_no, status, is_upload, ...), or null. */
    public synchronized JSONObject application(int id) {
        Application a = application(id, false);
        return a == null ? null : row(a);
    }

    /** A captured evidence item as recorded here (ecCode, userId, md5, size, ctime, url), or null. */
    public synchronized JSONObject evidence(String ecCode) {
        Evidence e = evidence.get(ecCode);
        return e == null ? null : new JSONObject().fluentPut("ecCode", e.ecCode).fluentPut("userId", e.userId)
                .fluentPut("md5", e.md5).fluentPut("size", e.size).fluentPut("ctime", e.ctime).fluentPut("url", e.url);
    }

    /**
     * Records evidence the way its capture request does (type code 0-4 or 7, the user's
     * organisation, the capture time now); returns its ecCode.
     */
    public synchronized String addEvidence(int userId, int type, String md5, long size) {
        User u = user(userId);
        return record(u, u.organization, type, md5, size, (int) (System.currentTimeMillis() / 1000), "");
    }

    /** True once the user deleted this evidence (delEvidence). */
    public synchronized boolean deleted(String ecCode) {
        return evidence.get(ecCode).deleted;
    }

    /** The whole file last uploaded for this evidence (it matched the md5 and size), or null. */
    public synchronized byte[] uploadedFile(String ecCode) {
        return evidence.get(ecCode).file;
    }

    /** A web session waiting for a scan: the QR text "<url>??<token>??01" its page shows. */
    public synchronized String newWebLogin() {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        webLogins.put(token, 0);
        return url() + "/index.php/api/scanLogin??" + token + "??01";
    }

    /** The user whose app confirmed this QR, or 0. */
    public synchronized int webLoginUser(String qr) {
        Integer id = webLogins.get(qr.split("\\?\\?")[1]);
        return id == null ? 0 : id;
    }

    // ---- HTTP ----

    private synchronized void exchange(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            if (path.equals("/index.php/config.plist")) {
                out = plist().getBytes(StandardCharsets.UTF_8);
                type = "application/xml";
            } else if (path.startsWith("/index.php/api/uploadEc/")) {
                out = envelope(upload(Integer.parseInt(path.substring(24)), ex.getRequestHeaders().getFirst("Content-Type"), body));
            } else if (path.startsWith("/index.php/api/")) {
                out = envelope(api(path.substring(15), ex.getRequestHeaders().getFirst("md5"),
                        ex.getRequestHeaders().getFirst("sign"), body));
            } else {
                throw new Fail("页面不存在");
            }
        } catch (Fail f) {
            out = JSONObject.toJSONString(new JSONObject().fluentPut("code", 0).fluentPut("message", f.getMessage())
                    .fluentPut("data", new JSONObject())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = JSONObject.toJSONString(new JSONObject().fluentPut("code", 0).fluentPut("message", "请求参数错误")
                    .fluentPut("data", new JSONObject())).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] envelope(JSONObject data) {
        return JSONObject.toJSONString(new JSONObject().fluentPut("code", 1).fluentPut("message", "成功")
                .fluentPut("data", data)).getBytes(StandardCharsets.UTF_8);
    }

    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** signPost endpoints carry a "sign" header; every other endpoint is a tsPost with an "md5" header. */
    private static final List<String> SIGNED = Arrays.asList("login", "scanLogin", "apply", "webEvidence",
            "photoEvidence", "cameraVideo", "voice", "video", "phonecall");

    private JSONObject api(String name, String md5, String sign, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        JSONObject req = JSONObject.parseObject(text);
        if (req == null) throw new Fail("请求参数错误");
        if (!SIGNED.contains(name) && !md5Hex(body).equals(md5)) throw new Fail("请求校验失败");
        JSONObject res = new JSONObject();
        switch (name) {
            case "sendCode": {
                String mobile = mobile(req.getString("mobile"));
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": code " + code);
                return res;
            }
            case "register": {
                String mobile = mobile(req.getString("name"));
                if (users.containsKey(mobile)) throw new Fail("该手机号已注册");
                useCode(mobile, req.getString("code"));
                User u = new User();
                u.id = users.size() + 1;
                u.mobile = mobile;
                u.password = newPassword(req.getString("password"));
                u.organization = organization(req.getString("organization"));
                u.keyGrant = req.getString("uuid");
                users.put(mobile, u);
                return res.fluentPut("userId", u.id);
            }
            case "uploadPublicKey":
            case "updatePubKey": {
                User u = user(req);
                if (u.keyGrant == null || !u.keyGrant.equals(req.getString("uuid"))) throw new Fail("请先验证手机号");
                u.key = publicKey(req.getString("publicKey"));
                u.keyGrant = null;
                return res;
            }
            case "login": {
                User u = users.get(req.getString("name"));
                if (u == null || !u.password.equals(password(req.getString("password")))) throw new Fail("账号或密码不正确，请重试");
                if (!verify(u, body, sign)) return res.fluentPut("type", 1).fluentPut("msg", "当前设备未认证，请验证手机号后登录");
                return res.fluentPut("userId", u.id);
            }
            case "noSignLogin": {
                User u = users.get(req.getString("name"));
                if (u == null || !u.password.equals(password(req.getString("password")))) throw new Fail("账号或密码不正确，请重试");
                useCode(u.mobile, req.getString("code"));
                u.keyGrant = req.getString("uuid");
                return res.fluentPut("userId", u.id).fluentPut("organization", u.organization);
            }
            case "forgetPassword": {
                User u = users.get(req.getString("mobile"));
                if (u == null) throw new Fail("该手机号未注册");
                useCode(u.mobile, req.getString("code"));
                u.password = newPassword(req.getString("password"));
                return res;
            }
            case "scanLogin": {
                User u = signedUser(req, body, sign);
                Integer waiting = webLogins.get(req.getString("token"));
                if (waiting == null || waiting != 0) throw new Fail("二维码已失效");
                webLogins.put(req.getString("token"), u.id);
                return res;
            }
            case "androidVersion":
                return res.fluentPut("forceVersion", forceVersion).fluentPut("currentVersion", currentVersion)
                        .fluentPut("configVersion", configVersion).fluentPut("introduction", introduction)
                        .fluentPut("configDownUrl", url() + "/index.php/config.plist");
            case "webEvidence":
                return capture(req, body, sign, 0);
            case "photoEvidence":
                return capture(req, body, sign, 1);
            case "cameraVideo":
                return capture(req, body, sign, 2);
            case "voice":
                return capture(req, body, sign, 3);
            case "video":
                return capture(req, body, sign, 4);
            case "phonecall":
                return capture(req, body, sign, 7);
            case "apply": {
                User u = signedUser(req, body, sign);
                List<String> items = req.getJSONArray("items").toJavaList(String.class);
                if (items.isEmpty()) throw new Fail("至少选中一条证据");
                for (String ecCode : items) {
                    ownEvidence(u, ecCode);
                    for (Application a : applications)
                        if (!a.cert && a.status == 0 && a.ecCodes.contains(ecCode))
                            return res.fluentPut("type", 1).fluentPut("msg", "证据" + ecCode + "已在待付款的申请" + a.applyNo + "中")
                                    .fluentPut("url", web("/ec_manage/info/" + a.id));
                }
                Application a = newApplication(u, false, items);
                return res.fluentPut("url", web("/pay/" + a.id));
            }
        }
        User u = user(req);
        switch (name) {
            case "changePassword":
                if (!u.password.equals(password(req.getString("passwordOld")))) throw new Fail("原密码不正确");
                u.password = newPassword(req.getString("password"));
                return res;
            case "updateInfo":
                u.organization = organization(req.getString("organization"));
                return res;
            case "getUserAcl":
                return res.fluentPut("acl", u.acl);
            case "goVerify":
                return res.fluentPut("url", web("/verify/" + u.id));
            case "caseAccredit":
                return res.fluentPut("url", web("/case_accredit/" + u.id));
            case "msgMaxId": {
                int max = 0;
                for (JSONObject m : messages) if (m.getIntValue("userId") == u.id) max = m.getIntValue("id");
                return res.fluentPut("maxId", max);
            }
            case "msgList": {
                JSONArray list = new JSONArray();
                int maxId = req.getIntValue("maxId");
                for (JSONObject m : messages)
                    if (m.getIntValue("userId") == u.id && m.getIntValue("id") > maxId)
                        list.add(new JSONObject().fluentPut("id", m.get("id")).fluentPut("content", m.get("content")).fluentPut("ctime", m.get("ctime")));
                return res.fluentPut("list", list);
            }
            case "delEvidence":
                for (String ecCode : req.getJSONArray("ecCodes").toJavaList(String.class)) ownEvidence(u, ecCode);
                for (String ecCode : req.getJSONArray("ecCodes").toJavaList(String.class)) evidence.get(ecCode).deleted = true;
                return res;
            case "certApply": {
                String ecCode = req.getString("ecCode");
                ownEvidence(u, ecCode);
                for (Application a : applications) {
                    if (!a.cert || !a.ecCodes.contains(ecCode)) continue;
                    if (a.status == 2) return res.fluentPut("type", 2).fluentPut("url", web("/cert_preview/" + a.id));
                    if (a.status == 0) return res.fluentPut("type", -1).fluentPut("msg", "该证据已申请证明，尚未付款")
                            .fluentPut("url", web("/cert_pay/" + a.id));
                    if (a.status == 1 || a.status == 6) return res.fluentPut("type", -1).fluentPut("msg", "该证据的证明正在办理中")
                            .fluentPut("url", web("/cert_ec_manage/info/" + a.id));
                }
                Application a = newApplication(u, true, Arrays.asList(ecCode));
                return res.fluentPut("type", 1).fluentPut("url", web("/cert_pay/" + a.id));
            }
            case "getUploadEcUrl":
                if ((u.acl & UPLOAD_ACL) == 0) throw new Fail("您没有上传证据的权限");
                return res.fluentPut("url", uploadUrl(u)).fluentPut("maxPostSize", MAX_POST_SIZE);
            case "manageUpload": {
                Application a = null;
                for (Application x : applications) if (!x.cert && x.userId == u.id && x.applyNo.equals(req.getString("applyId"))) a = x;
                if (a == null) throw new Fail("申请不存在");
                if (a.status != 1) throw new Fail("该申请当前不需上传证据");
                JSONArray ids = new JSONArray();
                for (String ecCode : a.ecCodes) if (!evidence.get(ecCode).uploaded.contains(a.applyNo)) ids.add(ecCode);
                return res.fluentPut("url", uploadUrl(u)).fluentPut("maxPostSize", MAX_POST_SIZE).fluentPut("evidenceIds", ids);
            }
            case "headList":
            case "certHeadList": {
                boolean cert = name.equals("certHeadList");
                String[] names = cert ? CERT_STATUS : NOTARY_STATUS;
                JSONArray list = new JSONArray();
                for (int s = 0; s < names.length; s++) {
                    int count = 0;
                    for (Application a : applications) if (a.cert == cert && a.userId == u.id && a.status == s) count++;
                    list.add(new JSONObject().fluentPut("id", s).fluentPut("name", names[s]).fluentPut("count", count));
                }
                return res.fluentPut("list", list);
            }
            case "appList":
            case "certAppList": {
                boolean cert = name.equals("certAppList");
                int limit = req.getIntValue("limit"), page = req.getIntValue("page"), status = req.getIntValue("status");
                if (limit < 1 || page < 1) throw new Fail("请求参数错误");
                List<Application> mine = new ArrayList<>();
                for (int i = applications.size() - 1; i >= 0; i--) {
                    Application a = applications.get(i);
                    if (a.cert == cert && a.userId == u.id && a.status == status) mine.add(a);
                }
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * limit; i < Math.min(mine.size(), page * limit); i++) list.add(row(mine.get(i)));
                return res.fluentPut("list", list);
            }
            case "delApplication":
            case "certDelApplication": {
                Application a = ownApplication(u, req.getIntValue("id"), name.equals("certDelApplication"));
                if (a.status != 0) throw new Fail("当前状态不能取消");
                a.status = 3;
                return res;
            }
            case "hasHandleNotari": {
                Application a = ownApplication(u, req.getIntValue("id"), false);
                if (a.status != 2) throw new Fail("公证尚未办理完成");
                return res.fluentPut("url", web("/ec_manage/result/" + a.id));
            }
            case "browseNotarization": {
                Application a = ownApplication(u, req.getIntValue("id"), true);
                if (a.status != 2) throw new Fail("证明尚未出具");
                return res.fluentPut("url", web("/cert_preview/" + a.id));
            }
        }
        throw new Fail("接口不存在");
    }

    // ---- evidence and uploads ----

    private JSONObject capture(JSONObject req, byte[] body, String sign, int type) {
        User u = signedUser(req, body, sign);
        String ecCode = record(u, organization(req.getString("organization")), type, req.getString("md5"),
                Long.parseLong(req.getString("size")), Integer.parseInt(req.getString("ctime")), type == 0 ? req.getString("url") : "");
        return new JSONObject().fluentPut("ecCode", ecCode);
    }

    private String record(User u, int organization, int type, String md5, long size, int ctime, String url) {
        if (md5 == null || !md5.matches("[0-9a-f]{32}")) throw new Fail("证据摘要不正确");
        Evidence e = new Evidence();
        e.userId = u.id;
        e.md5 = md5;
        e.size = size;
        e.ctime = ctime;
        e.url = url;
        // ecCode: "EC", the organisation (3 digits), the type code at index 5-6, a serial (6 digits)
        e.ecCode = String.format("EC%03d%02d%06d", organization, type, evidence.size() + 1);
        evidence.put(e.ecCode, e);
        return e.ecCode;
    }

    private JSONObject upload(int userId, String contentType, byte[] body) {
        User u = user(userId);
        Map<String, byte[]> parts = multipart(contentType, body);
        String ecCode = text(parts, "ecCode"), applyId = text(parts, "applyId");
        int chunk = Integer.parseInt(text(parts, "chunk")), total = Integer.parseInt(text(parts, "total"));
        Evidence e = ownEvidence(u, ecCode);
        Application app = null;
        if (applyId.isEmpty()) {
            if ((u.acl & UPLOAD_ACL) == 0) throw new Fail("您没有上传证据的权限");
        } else {
            for (Application a : applications) if (!a.cert && a.userId == u.id && a.applyNo.equals(applyId)) app = a;
            if (app == null || !app.ecCodes.contains(ecCode)) throw new Fail("申请中没有该证据");
        }
        if (chunk < 0 || chunk >= total || parts.get("file") == null) throw new Fail("分块参数错误");
        String key = ecCode + "/" + applyId;
        TreeMap<Integer, byte[]> got = chunks.computeIfAbsent(key, k -> new TreeMap<>());
        got.put(chunk, parts.get("file"));
        if (got.size() < total) return new JSONObject();
        chunks.remove(key);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (byte[] b : got.values()) file.write(b, 0, b.length);
        if (file.size() != e.size || !md5Hex(file.toByteArray()).equals(e.md5)) throw new Fail("文件校验失败，请重新上传");
        if (!e.uploaded.contains(applyId)) e.uploaded.add(applyId);
        e.file = file.toByteArray();
        return new JSONObject();
    }

    /** The form fields of a multipart/form-data body by name (the file part's bytes under "file"). */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) throw new Fail("请求参数错误");
        byte[] delimiter = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        Map<String, byte[]> parts = new HashMap<>();
        int at = indexOf(data, delimiter, 0);
        while (at >= 0 && data.length > at + delimiter.length + 1 && data[at + delimiter.length] != '-') {
            int head = at + delimiter.length + 2;
            int start = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
            int end = indexOf(data, delimiter, start);
            if (start < 4 || end < 0) throw new Fail("请求参数错误");
            String headers = new String(data, head, start - head, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"") + 6;
            parts.put(headers.substring(n, headers.indexOf('"', n)), Arrays.copyOfRange(data, start, end));
            at = end;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] b = parts.get(name);
        if (b == null) throw new Fail("缺少参数" + name);
        return new String(b, StandardCharsets.UTF_8);
    }

    private Evidence ownEvidence(User u, String ecCode) {
        Evidence e = ecCode == null ? null : evidence.get(ecCode);
        if (e == null || e.deleted || e.userId != u.id) throw new Fail("证据不存在");
        return e;
    }

    // ---- applications ----

    private Application newApplication(User u, boolean cert, List<String> ecCodes) {
        Application a = new Application();
        a.id = applications.size() + 1;
        a.userId = u.id;
        a.cert = cert;
        a.applyNo = String.format("%s%s%05d", cert ? "ZM" : "GZ", new SimpleDateFormat("yyyyMMdd").format(new Date()), a.id);
        a.ecCodes.addAll(ecCodes);
        applications.add(a);
        return a;
    }

    private Application application(int id, boolean cert) {
        return id >= 1 && id <= applications.size() && applications.get(id - 1).cert == cert ? applications.get(id - 1) : null;
    }

    private Application ownApplication(User u, int id, boolean cert) {
        Application a = application(id, cert);
        if (a == null || a.userId != u.id) throw new Fail("申请不存在");
        return a;
    }

    private static void setStatus(Application a, int status, String[] names) {
        if (a == null || status < 0 || status >= names.length) throw new IllegalArgumentException("no such application or status");
        a.status = status;
    }

    /** One row of appList / certAppList; is_upload is 1 once every evidence item arrived for this application. */
    private JSONObject row(Application a) {
        JSONArray info = new JSONArray();
        int uploaded = 1;
        for (String ecCode : a.ecCodes) {
            Evidence e = evidence.get(ecCode);
            if (!e.uploaded.contains(a.applyNo)) uploaded = 0;
            info.add(new JSONObject().fluentPut("ecCode", ecCode).fluentPut("size", (int) e.size)
                    .fluentPut("ctime", e.ctime).fluentPut("url", e.url));
        }
        return new JSONObject().fluentPut("id", a.id).fluentPut("apply_no", a.applyNo).fluentPut("status", a.status)
                .fluentPut("is_upload", uploaded).fluentPut("amount", String.format("%d.00", a.ecCodes.size() * (a.cert ? 50 : 200)))
                .fluentPut("apply_url", web((a.cert ? "/cert_ec_manage/apply/" : "/ec_manage/apply/") + a.id))
                .fluentPut("evidence_info", info);
    }

    // ---- users, keys, checks ----

    private User user(int id) {
        for (User u : users.values()) if (u.id == id) return u;
        throw new Fail("用户不存在，请重新登录");
    }

    private User user(JSONObject req) {
        return user(req.getIntValue("userId"));
    }

    private User signedUser(JSONObject req, byte[] body, String sign) {
        User u = user(req);
        if (!verify(u, body, sign)) throw new Fail("签名验证失败");
        return u;
    }

    /** sign = Base64 of a SHA256withECDSA (DER) signature over the exact body, checked with the user's key. */
    private static boolean verify(User u, byte[] body, String sign) {
        if (u.key == null || sign == null || sign.isEmpty()) return false;
        try {
            Signature s = Signature.getInstance("SHA256withECDSA");
            s.initVerify(u.key);
            s.update(body);
            return s.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static PublicKey publicKey(String pem) {
        try {
            String b64 = pem.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "").replaceAll("\\s", "");
            PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(b64)));
            if (!key.getAlgorithm().equals("EC")) throw new IllegalArgumentException();
            return key;
        } catch (Exception e) {
            throw new Fail("公钥格式不正确");
        }
    }

    private String mobile(String mobile) {
        if (mobile == null || !mobile.matches("\\d{11}")) throw new Fail("请输入正确的手机号码");
        return mobile;
    }

    private void useCode(String mobile, String code) {
        if (code == null || !code.trim().equals(smsCodes.get(mobile))) throw new Fail("验证码不正确");
        smsCodes.remove(mobile);
    }

    /** Passwords come Base64-encoded; the stored form is the plain text. */
    private static String password(String base64) {
        try {
            return new String(Base64.getMimeDecoder().decode(base64 == null ? "" : base64.replaceAll("\\s", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Fail("密码格式不正确");
        }
    }

    private static String newPassword(String base64) {
        String p = password(base64);
        if (p.length() < 6 || p.length() > 16) throw new Fail("密码格式不正确，请输入6~16位密码");
        return p;
    }

    private static int organization(String index) {
        int org;
        try {
            org = Integer.parseInt(index);
        } catch (NumberFormatException e) {
            org = -1;
        }
        if (org < 0 || org >= ORGANIZATIONS.length) throw new Fail("公证处不存在");
        return org;
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String web(String path) {
        return url() + "/index.php" + path;
    }

    private String uploadUrl(User u) {
        return url() + "/index.php/api/uploadEc/" + u.id;
    }

    private String plist() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>")
                .append("<key>version</key><string>").append(configVersion).append("</string><key>list</key><array>");
        for (String[] o : ORGANIZATIONS)
            sb.append("<dict><key>name</key><string>").append(o[0]).append("</string><key>interface</key><string>").append(url())
                    .append("</string><key>latitude</key><string>").append(o[1]).append("</string><key>longitude</key><string>")
                    .append(o[2]).append("</string><key>nickname</key><string>").append(o[3]).append("</string></dict>");
        return sb.append("</array></dict></plist>\n").toString();
    }
}
