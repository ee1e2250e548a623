/*
 * Gathers the app's shared keys and static helpers: request and intent codes, server base
 * addresses chosen from stored preferences, the organization list parsed from a config plist,
 * evidence lookups by id, Android keystore signing, root checks and in-memory caches of per-user
 * row ids. The appVersion initializer calls getVersionName when the class loads, so EApplication
 * must already hold a context before any member is first used. An evidence id carries a two-digit
 * type code that getEvidenceType parses and getEvidenceTable maps to a table in arrTable;
 * getEvidenceDetail and deleteFile build on that. The current user id comes from preferences
 * through getUserid and scopes the user, evidence and selection queries. getOrganization turns
 * that user into a position in getOrganizationList, which httpHeadNotary and the name helpers
 * read.
 */
package com.sylero.evidence.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.sylero.evidence.database.Contact_Filter;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.database.Evidence_Audio;
import com.sylero.evidence.database.Evidence_CallRec;
import com.sylero.evidence.database.Evidence_Photo;
import com.sylero.evidence.database.Evidence_ScreenRec;
import com.sylero.evidence.database.Evidence_Tag;
import com.sylero.evidence.database.Evidence_Video;
import com.sylero.evidence.database.Evidence_Web;
import com.sylero.evidence.database.User;
import com.sylero.evidence.homepage.model.EvidenceBean;
import com.sylero.evidence.util.FileUtil;
import com.sylero.evidence.util.SharedPreferenceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

public class Constant {
    /**
     * 渠道ID
     */
    public static final String CHANNEL_ID = "com.sylero.evidence.channel";
    public static final String SCREEN_CHANNEL_ID = "com.sylero.evidence.screen.channel";

    public static final String CALL_PEIMISSION_CODE = "CALL_PEIMISSION_CODE";

    public static final String EVIDENCE_FIRST_WEB = "EVIDENCE_FIRST_WEB";
    public static final String EVIDENCE_FIRST_PHOTO = "EVIDENCE_FIRST_PHOTO";
    public static final String EVIDENCE_FIRST_VIDEO = "EVIDENCE_FIRST_VIDEO";
    public static final String EVIDENCE_FIRST_SCREEN = "EVIDENCE_FIRST_SCREEN";
    public static final String EVIDENCE_FIRST_SOUND = "EVIDENCE_FIRST_SOUND";
    public static final String EVIDENCE_FIRST_CALL = "EVIDENCE_FIRST_CALL";
    /**
     * Type codes double as indexes into arrTable, so WEB_EVIDENCE (0) selects Evidence_Web and
     * CALLREC_EVIDENCE (5) selects Evidence_CallRec; reordering either side changes what
     * getEvidenceTable returns.
     */
    public static final int WEB_EVIDENCE = 0, PHOTO_EVIDENCE = 1, VIDEO_EVIDENCE = 2, AUDIO_EVIDENCE = 3,
            SCREENRECORD_EVIDENCE = 4, CALLREC_EVIDENCE = 5;
    public static final int LOCK_REQUEST_CODE = 221;
    public static final int SECURITY_SETTING_REQUEST_CODE = 233;
    /**
     * Resolved once, when the class loads; it holds "" if the package lookup in getVersionName
     * fails.
     */
    public static String appVersion = getVersionName();
    /**
     * Also used as the log tag when getOrganizationList fails.
     */
    public static String ETag = "-----------------------------------";  //打印时用的
    private static int userid = 1;
    private static String lastHash = "";
    private static int organization = 0;
    private static String uuid = "";

    private static boolean dontaskagain_webEvidence = false;

    /**
     * Each *_Map field is a list of cached row ids, not a map; upgradeMap clears and refills one
     * list at a time by its field name, so each list is only as fresh as the last call for that
     * name.
     */
    public static List<Integer> User_Map = new ArrayList<>();

    public static List<Integer> Evidence_Web_Map = new ArrayList<>();

    public static List<Integer> Evidence_Photo_Map = new ArrayList<>();

    public static List<Integer> Evidence_Video_Map = new ArrayList<>();

    public static List<Integer> Evidence_ScreenRec_Map = new ArrayList<>();

    public static List<Integer> Evidence_Audio_Map = new ArrayList<>();

    public static List<Integer> Evidence_CallRec_Map = new ArrayList<>();

    public static List<Integer> Evidence_Tag_Map = new ArrayList<>();

    /**
     * Refilled in place by updateContactFilterList, so code holding this same list object sees new
     * rows without reading the field again.
     */
    public static List<Contact_Filter> contactFilterList = new ArrayList<>();

    /**
     * Indexed by the evidence type constants above; getEvidenceTable relies on this order.
     */
    public static String[] arrTable = {"Evidence_Web", "Evidence_Photo", "Evidence_Video", "Evidence_Audio", "Evidence_ScreenRec", "Evidence_CallRec"};


    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static String uniqueID = null;
    /**
     * Bit 3 of a user's acl, value 8; isCanUpload tests it.
     */
    private static int UploadAccess = 1 << 3;

    public static final String
            DETAIL_IMG = "DETAIL_IMG",
            DETAIL_DATA = "DETAIL_DATA",
            DETAIL_FRAME = "DETAIL_FRAME",
            WEB_DATA = "WEB_DATA",
            SCREEN_DATA = "SCREEN_DATA";


    /**
     * The same six tables in another order; removeEvidenceData and getNotarySize loop over all of
     * them, so the order only sets the sequence of queries.
     */
    public static String[] listTable = {"Evidence_CallRec", "Evidence_ScreenRec", "Evidence_Web", "Evidence_Photo", "Evidence_Video", "Evidence_Audio"};

    public static final String
            DETAIL_THUMB_IMG = "DETAIL_THUMB_IMG",
            DETAIL_TYPE = "DETAIL_TYPE",
            DETAIL_TAG = "DETAIL_TAG",
            DETAIL_PATH = "DETAIL_PATH";
    public static final String
            SCREEN_CODE = "SCREEN_CODE",
            SCREEN_FILE = "SCREEN_FILE",
            SCREEN_FILE_IMG_PATH = "SCREEN_FILE_IMG_PATH",
            SCREEN_FILE_PATH = "SCREEN_FILE_PATH";


    public static final String
            DETAIL_VIDEO = "DETAIL_VIDEO";

    public static int PREVIEW_MAX_HEIGHT = 1000;
    public static String VIDEO_CODE = "VIDEO_CODE";
    public static String VIDEO_LATITUDE = "VIDEO_LATITUDE";
    public static String VIDEO_LONGITUDE = "VIDEO_LONGITUDE";
    public static String VIDEO_ADDRESS = "VIDEO_ADDRESS";
    public static String EVIDENCE_LIST_TITLE = "EVIDENCE_LIST_TITLE";
    public static String EVIDENCE_POSITION = "EVIDENCE_POSITION";
    public static String EVIDENCE_SELECT_LIST = "EVIDENCE_SELECT_LIST";
    public static String EVIDENCE_TAG_CONTENT = "EVIDENCE_TAG_CONTENT";
    public static int TAG_DELETE_REQUEST = 1007;
    public static int TAG_DELETE_RESULT = 1008;
    public static final String MESSAGE_MAX_ID = "MESSAGE_MAX_ID";
    public static String TAG_TITLE = "TAG_TITLE";
    public static int VIDEO_REQUEST = 1001;
    public static int VIDEO_RESULT = 1002;
    public static int MIC_REQUEST = 1003;
    public static int MIC_RESULT = 1004;
    public static final String MESSAGE_CONTENT_CODE = "MESSAGE_CONTENT_CODE";
    public static String EVIDENCE_DETAIL_BEAN = "EVIDENCE_DETAIL_BEAN";
    public static int EVIDENCE_DETAIL_RESULT = 1006;

    public static final int EVIDENCE_DETAIL_REQUEST = 1005, MESSAGE_REQUEST_CODE = 1009, MESSAGE_RESULT_CODE = 1010;


    /**
     * Compared against the stored "ServerType" preference; its default 0 equals none of these, so
     * an unset value picks the release address.
     */
    public static int ServerRelease = 100, ServerDebug = 101, ServerStage = 102;


    /**
     * Picks the API base: a stored "ServerHost" string wins over everything and gets
     * "/index.php/api" appended; otherwise ServerType chooses stage, test or, for any other value,
     * release.
     */
    public static String httpHead() {
        // The helper is built with the application context before the static read and sp calls
        // below, which go through its class members.
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(EApplication.getContext());
        int serverType = SharedPreferenceHelper.read("ServerType", 0);
        String host = SharedPreferenceHelper.sp.getString("ServerHost", null);//set: the backend's base, e.g. http://127.0.0.1:8080
        if (host != null) return host + "/index.php/api";
        if (serverType == ServerStage) return "https://stage.api-host.example/index.php/api";//stage
        if (serverType == ServerDebug) return "https://test.api-host.example/index.php/api";//debug
        else return "https://api-host.example/index.php/api";//release
    }

    /**
     * Same selection as httpHead, but each address ends at "/index.php" rather than the api path.
     */
    public static String httpWeb() {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(EApplication.getContext());
        int serverType = SharedPreferenceHelper.read("ServerType", 0);
        String host = SharedPreferenceHelper.sp.getString("ServerHost", null);
        if (host != null) return host + "/index.php";
        if (serverType == ServerStage) return "https://stage.api-host.example/index.php";//stage
        if (serverType == ServerDebug) return "https://test.api-host.example/index.php";//debug
        else return "https://api-host.example/index.php";//release
    }

    /**
     * Notary API base: with no ServerHost, stage and debug share the test address; otherwise the
     * current user's organization picks an entry from the config plist.
     */
    public static String httpHeadNotary() {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(EApplication.getContext());
        int serverType = SharedPreferenceHelper.read("ServerType", 0);
        String host = SharedPreferenceHelper.sp.getString("ServerHost", null);
        if (host == null && (serverType == ServerStage || serverType == ServerDebug)) return "https://test.api-host.example/index.php/api";//stage/debug

        // getOrganization queries the User table and getOrganizationList parses the plist again on
        // each call; the organization number is a list position, e.g. 2 selects the third entry's
        // "interface" value.
        int org = getOrganization();
        HashMap<String, String> orgMap = getOrganizationList().get(org);

        // ServerHost, when set, stands in for the organization's interface host.
        return (host != null ? host : orgMap.get("interface")) + "/index.php/api";
    }

    //获取设备id
    public static String id() {
        // The device id is kept in qmqz.txt under the qm folder through FileUtil; a new one is
        // made and written only when the read yields null, so later calls return the same value.
        String id = FileUtil.ReadFromSDCardFile("qm", "qmqz.txt");
        if (id == null) {
            // A random UUID without hyphens, upper-cased: 32 hexadecimal characters.
            id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            FileUtil.write2SDFromInput("qm", "qmqz.txt", id);
        }
        return id;
    }

    //获取手机本地版本号
    public static int getLocalVersion(Context ctx) {
        int versionCode = 0;
        try {
            versionCode = ctx.getApplicationContext().getPackageManager().
                    getPackageInfo(ctx.getPackageName(), 0).versionCode;//获取包信息
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //获取app版本名称
    public static String getVersionName() {
        String verName = "";
        try {
            verName = EApplication.getContext().getApplicationContext().getPackageManager()
                    .getPackageInfo(EApplication.getContext().getPackageName(), 0).
                            versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * Compares dotted versions part by part, numeric parts as numbers, so "1.10" is newer than
     * "1.9"; a missing part counts as 0. Negative, zero or positive as version1 is older, the same
     * or newer.
     */
    public static int compareVersion(String version1, String version2) {
        // Worked example: "1.10" vs "1.9.1" compares 1 with 1, then 10 with 9 as longs, and stops
        // with a positive result. "1.0" vs "1" pads the shorter side with "0" and returns 0. A
        // part such as "0a" isn't all digits, so that pair falls back to String.compareTo; "0a" vs
        // "0b" is negative.
        String[] parts1 = version1.split("\\."), parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            String part1 = i < parts1.length ? parts1[i] : "0", part2 = i < parts2.length ? parts2[i] : "0";
            int result = part1.matches("\\d+") && part2.matches("\\d+")
                    ? Long.compare(Long.parseLong(part1), Long.parseLong(part2)) : part1.compareTo(part2);
            if (result != 0) return result;
        }
        return 0;
    }

    //获取机构信息文件路径
    public static String getConfigPath() {
        // getConfigPath equals getConfigDir followed by "/config.plist"; both are plain string
        // concatenations onto the files directory.
        return EApplication.getContext().getFilesDir() + "Document/config.plist";
    }

    //获取文件目录
    public static String getConfigDir() {
        return EApplication.getContext().getFilesDir() + "Document";
    }

    //获取Share目录
    public static String getShareDir() {
        return EApplication.getContext().getFilesDir() + "Share";
    }

    //获取机构信息
    public static List<HashMap> getOrganizationList() {

        // try-with-resources closes the stream on both the return path and the exception path.
        try (FileInputStream inputStream = new FileInputStream(getConfigPath())) {
            NSDictionary root = (NSDictionary) PropertyListParser.parse(inputStream);
            NSArray jsonList = (NSArray) root.objectForKey("list");

            List<HashMap> organizationList = new ArrayList<>();
            for (int i = 0; i < jsonList.count(); i++) {
                NSDictionary nsDictionary = (NSDictionary) jsonList.objectAtIndex(i);
                String name = nsDictionary.objectForKey("name").toJavaObject().toString();
                String interfaceUrl = nsDictionary.objectForKey("interface").toJavaObject().toString();
                String latitude = nsDictionary.objectForKey("latitude").toJavaObject().toString();
                String longitude = nsDictionary.objectForKey("longitude").toJavaObject().toString();
                String nickname = nsDictionary.objectForKey("nickname").toJavaObject().toString();

                HashMap<String, String> map = new HashMap<>();
                map.put("name", name);
                map.put("interface", interfaceUrl);
                map.put("latitude", latitude);
                map.put("longitude", longitude);
                map.put("nickname", nickname);

                organizationList.add(map);
            }
            return organizationList;
        } catch (Exception exception) {
            Log.d(ETag, exception.toString());
            return null;
        }
    }

    //计算两点直接距离,单位:千米
    public static double getDistance(LatLng p1, LatLng p2) {
        double EARTH_R, radLat1, radLat2, radLng1, radLng2, s;
        EARTH_R = 6371.0;
        radLng1 = p1.longitude * (Math.PI / 180.0);
        radLng2 = p2.longitude * (Math.PI / 180.0);
        radLat1 = p1.latitude * (Math.PI / 180.0);
        radLat2 = p2.latitude * (Math.PI / 180.0);
        s = Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLng2 - radLng1);
        s = Math.acos(s) * EARTH_R;
        return s;
    }

    /**
     * Signs the bytes of content with the private key stored under alias "qmqz" in the Android
     * keystore, using SHA256withECDSA, and returns the signature as Base64. Returns "" when that
     * alias holds no private key entry.
     */
    public static String signature(String content) throws Exception {

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore provider takes no stream, but load(null) is still required before
        // entries can be read.
        keyStore.load(null);

        keyStore.aliases();
        KeyStore.Entry entry = keyStore.getEntry("qmqz", null);
        if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
            Log.w("Key", "Not an instance of a PrivateKeyEntry");
            return "";
        }
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(((KeyStore.PrivateKeyEntry) entry).getPrivateKey());
        s.update(content.getBytes());

        // NO_WRAP keeps the Base64 text on one line with no trailing newline.
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    // 数字签名
    public static String signature(JSONObject jsonObject) throws Exception {
        int userId = jsonObject.getIntValue("userId");
        String organization = jsonObject.getString("organization");
        String deviceType = jsonObject.getString("deviceType");
        String deviceVersion = jsonObject.getString("deviceVersion");
        String size = jsonObject.getString("size");

        String gps = jsonObject.getString("gps");
        String ctime = jsonObject.getString("ctime");
        String netType = jsonObject.getString("netType");
        String md5 = jsonObject.getString("md5");
        String ecHash = jsonObject.getString("ecHash");

        String content = String.format("userId=%d&organization=%s&deviceType=%s&deviceVersion=%s&size=%s&gps=%s&ctime=%s&netType=%s&md5=%s&ecHash=%s",
                userId,
                organization,
                deviceType,
                deviceVersion,
                size,
                gps,
                ctime,
                netType,
                md5,
                ecHash);

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        keyStore.aliases();
        KeyStore.Entry entry = keyStore.getEntry("qmqz", null);
        if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
            Log.w("Key", "Not an instance of a PrivateKeyEntry");
            Toast.makeText(EApplication.getContext(), "没有找到私钥", Toast.LENGTH_SHORT).show();
            return null;
        }
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(((KeyStore.PrivateKeyEntry) entry).getPrivateKey());
        s.update(content.getBytes());

        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    /**
     * Keeps only the scheme and host of strOri and appends "/favicon.ico"; path, query and any
     * port are dropped. A string without a scheme or host puts the text "null" in those places.
     */
    public static String getWebIconUrl(String strOri) {

        String host = Uri.parse(strOri).getHost();
        String scheme = Uri.parse(strOri).getScheme();
        return scheme + "://" + host + "/favicon.ico";
    }

    /**
     * Reads the characters at positions 5 and 6 of the id as a number; an id whose sixth and
     * seventh characters are "03" gives 3. Ids shorter than seven characters, or with non-digits
     * there, throw.
     */
    public static int getEvidenceType(String evidenceId) {
        return Integer.parseInt(evidenceId.substring(5, 7));
    }

    /**
     * Finds the table from the id's type code, then returns the first matching row, or null when
     * none match.
     */
    public static EvidenceBean getEvidenceDetail(String evidenceId) {
        String table = getEvidenceTable(evidenceId);
        // 转义单引号，防止SQL注入
        String sql = String.format("select * from %s where evidenceId = '%s'", table, evidenceId.replace("'", "''"));
        List<EvidenceBean> evidenceBeans = EDatabaseHelper.getInstance().selectBean(sql);

        if (evidenceBeans.size() > 0) {
            return evidenceBeans.get(0);
        } else {
            return null;
        }
    }

    /**
     * Deletes the evidence file at the row's path and, when one is recorded, its thumbnail; the
     * database row itself stays. Each file is removed only if it exists.
     */
    public static void deleteFile(String evidenceId) {
        EvidenceBean evidenceBean = getEvidenceDetail(evidenceId);
        String path = evidenceBean.getPath();
        String thumbPath = evidenceBean.getPathImage();

        File originFile = new File(path);
        if (originFile.exists()) originFile.delete();
        if (thumbPath != null) {
            File thumbFile = new File(thumbPath);
            if (thumbFile.exists()) thumbFile.delete();
        }
    }


    public static String getUuid() {
        return uuid;
    }

    public static void setUuid(String uuid) {
        Constant.uuid = uuid;
    }

    private Constant(String sqlloc) {
        SQLLOCATION = sqlloc;
    }

    /**
     * Default database path; getSQLLOCATION returns it.
     */
    @SuppressLint("SdCardPath")
    private static String SQLLOCATION = "/mnt/sdcard/temp/QMQZ.db";

    public static String getSQLLOCATION() {
        return SQLLOCATION;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setAppVersion(String appVersion) {
        Constant.appVersion = appVersion;
    }

    /**
     * This and the next three wrappers build a helper with the application context, then forward
     * to its static update and read members.
     */
    public static void setSPBoolean(String key, boolean value) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(EApplication.getContext());
        SharedPreferenceHelper.updateBoolean(key, value);
    }

    public static boolean getSPBoolean(String key) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(EApplication.getContext());
        return SharedPreferenceHelper.readBoolean(key);
    }

    public static void setSPInt(String key, int value) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(EApplication.getContext());
        SharedPreferenceHelper.update(key, value);
    }

    public static int getSPInt(String key, int defValue) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(EApplication.getContext());
        return SharedPreferenceHelper.read(key, defValue);
    }

    public static void setUserid(int userid) {
        Constant.userid = userid;
    }

    /**
     * Reads the "userid" preference, defaulting to 0; the user-scoped queries in this class all go
     * through this call.
     */
    public static int getUserid() {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(EApplication.getContext());
        return SharedPreferenceHelper.read("userid", 0);

    }

    public static void setLastHash(String lastHash) {
        Constant.lastHash = lastHash;
    }

    public static String getLastHash() {
        return Constant.lastHash;
    }

    public static void setOrganization(int organization) {
        Constant.organization = organization;
    }

    /**
     * Returns the organization number stored on the current user's row in the User table, or 0
     * when no row matches.
     */
    public static int getOrganization() {
        String sql = String.format("select * from User where userId = %d", Constant.getUserid());
        List<User> users = EDatabaseHelper.getInstance().selectUserBean(sql);
        if (users.size() == 0) {
            return 0;
        } else {
            return users.get(0).getOrganization();
        }
    }

    /**
     * org is a position in getOrganizationList; the plist is parsed again on every call.
     */
    public static String getOrganizationName(int org) {
        HashMap<String, String> orgMap = getOrganizationList().get(org);

        return orgMap.get("name");
    }

    public static String getOrganizationNickname() {
        HashMap<String, String> orgMap = getOrganizationList().get(getOrganization());

        return orgMap.get("nickname");
    }

    /**
     * True only when a User row exists for the current id and bit 3 of its acl is set: acl 12
     * (binary 1100) & 8 = 8 gives true, while acl 4 & 8 = 0 gives false. With no row the result is
     * false.
     */
    public static boolean isCanUpload() {
        boolean isCan = false;
        String sql = String.format("select * from User where userId = %d", Constant.getUserid());
        List<User> users = EDatabaseHelper.getInstance().selectUserBean(sql);
        if (users.size() > 0) {
            int acl = users.get(0).getAcl();
            if ((acl & UploadAccess) > 0) {
                isCan = true;
            }
        }

        return isCan;
    }

    /**
     * SimpleDateFormat isn't thread-safe, so a new one per call avoids sharing it between threads;
     * the output uses the default time zone and locale.
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /**
     * Copies each field declared directly on c, static ones included but inherited ones not, into
     * a map keyed by field name, with its value read from obj. Access is forced open for the read
     * and then set back. A field whose read throws, for instance because obj isn't an instance of
     * c, is left out with no error.
     */
    public static HashMap<String, Object> formatHashMap(Class<?> c, Object obj) {

        HashMap<String, Object> hashMap = new HashMap<String, Object>();

        Field[] declaredFields = c.getDeclaredFields();
        for (Field field : declaredFields) {
            try {
                boolean isAccessible = field.isAccessible();
                field.setAccessible(true);

                hashMap.put(field.getName(), field.get(obj));

                field.setAccessible(isAccessible);
            } catch (Exception e) {
            }
        }

        return hashMap;
    }

    /**
     * Masks an ecHash for display: four asterisks, the 12 characters at indexes 4 to 15, then
     * "...". A 64-character hash becomes 19 characters; the input needs at least 16 characters or
     * substring throws.
     */
    public static String formatEcHashStr(String ecHash) {

        return "****" + ecHash.substring(4, 16) + "...";
    }

    /*
        设备是否已经 root 过
     */
    public static boolean isDeviceRooted() {
        // Short-circuits from cheapest to costliest: build tags, then known su file paths, then
        // running a which command.
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    private static boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        // Builds signed with test keys carry "test-keys" in Build.TAGS.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2() {
        // Returns true at the first path that exists.
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static boolean checkRootMethod3() {
        Process process = null;
        try {
            // Any line printed by which counts as su being found; a missing which binary or any
            // other error lands in the catch and counts as not rooted. The process is destroyed in
            // finally on every path.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) return true;
            else return false;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    /**
     * Replaces the contents of contactFilterList in place with all Contact_Filter rows.
     */
    public static void updateContactFilterList() {
        String sql = String.format("select * from Contact_Filter");
        List<Contact_Filter> contact_filters = EDatabaseHelper.getInstance().getContactData(sql);
        Constant.contactFilterList.clear();
        Constant.contactFilterList.addAll(contact_filters);
    }

    /**
     * Rebuilds only the cache list whose field name is passed in. User_Map takes the ids of all
     * User rows; each evidence list takes the ids of the current user's rows, highest id first,
     * while Evidence_Tag_Map is ordered lowest id first. An unknown name matches no case and
     * changes nothing.
     */
    public static void upgradeMap(String name) {
        switch (name) {
            case "User_Map":
                Constant.User_Map.clear();
                List<User> userList = LitePal.findAll(User.class);
                for (User user : userList) {
                    Constant.User_Map.add(user.getId());
                }
                break;

            case "Evidence_Web_Map":
                Constant.Evidence_Web_Map.clear();
                // LIKE with a bound value and no wildcard characters matches userId text equal to
                // the number, so "7" matches 7 but not 17.
                List<Evidence_Web> evidenceWebList = LitePal.where("userId like ?", String.valueOf(Constant.getUserid())).order("id desc").find(Evidence_Web.class);

                for (Evidence_Web evidenceWeb : evidenceWebList) {
                    Constant.Evidence_Web_Map.add(evidenceWeb.getId());
                }
                break;

            case "Evidence_Photo_Map":
                Constant.Evidence_Photo_Map.clear();
                List<Evidence_Photo> evidencePhotoList = LitePal.where("userId like ?", String.valueOf(Constant.getUserid())).order("id desc").find(Evidence_Photo.class);

                for (Evidence_Photo evidencePhoto : evidencePhotoList) {
                    Constant.Evidence_Photo_Map.add(evidencePhoto.getId());
                }

                break;
            case "Evidence_Video_Map":
                Constant.Evidence_Video_Map.clear();
                List<Evidence_Video> evidenceVideoList = LitePal.where("userId like ?", String.valueOf(Constant.getUserid())).order("id desc").find(Evidence_Video.class);

                for (Evidence_Video evidenceVideo : evidenceVideoList) {
                    Constant.Evidence_Video_Map.add(evidenceVideo.getId());
                }
                break;

            case "Evidence_ScreenRec_Map":
                Constant.Evidence_ScreenRec_Map.clear();
                List<Evidence_ScreenRec> screenRecList = LitePal.where("userId like ?", String.valueOf(Constant.getUserid())).order("id desc").find(Evidence_ScreenRec.class);

                for (Evidence_ScreenRec evidenceScreenRec : screenRecList) {
                    Constant.Evidence_ScreenRec_Map.add(evidenceScreenRec.getId());
                }
                break;

            case "Evidence_Audio_Map":
                Constant.Evidence_Audio_Map.clear();
                List<Evidence_Audio> audioList = LitePal.where("userId like ?", String.valueOf(Constant.getUserid())).order("id desc").find(Evidence_Audio.class);

                for (Evidence_Audio evidenceAudio : audioList) {
                    Constant.Evidence_Audio_Map.add(evidenceAudio.getId());
                }
                break;
            case "Evidence_CallRec_Map":
                Constant.Evidence_CallRec_Map.clear();
                List<Evidence_CallRec> evidence_callRecList = LitePal.where("userId like ?", String.valueOf(Constant.getUserid())).order("id desc").find(Evidence_CallRec.class);

                for (Evidence_CallRec evidence_callRec : evidence_callRecList) {
                    Constant.Evidence_CallRec_Map.add(evidence_callRec.getId());
                }

                break;

            case "Evidence_Tag_Map":
                Constant.Evidence_Tag_Map.clear();
                List<Evidence_Tag> evidence_tagList = LitePal.where("userId like ?", String.valueOf(Constant.getUserid())).order("id asc").find(Evidence_Tag.class);

                for (Evidence_Tag evidence_tag : evidence_tagList) {
                    Constant.Evidence_Tag_Map.add(evidence_tag.getId());
                }

                break;
        }
    }
    /**
     * Across all six evidence tables, resets isaddcart and isselected to 0 on each row with
     * isaddcart = 1, for every user, since no userId condition is applied.
     */
    public static void removeEvidenceData() {
        for (int i = 0; i < listTable.length; i++) {
            String sql = String.format("update %s set isaddcart = 0 , isselected=0 where isaddcart = 1 ", listTable[i]);
            EDatabaseHelper.getInstance().updateData(sql);
        }
    }
    /**
     * Maps the six Chinese evidence list titles (web, photo, video, screen recording, audio, call)
     * to their table names; any other title returns null.
     */
    public static String evidentName(String title) {
        String tableName = null;
        switch (title) {
            case "网页证据":
                tableName = "Evidence_Web";
                break;
            case "拍照证据":
                tableName = "Evidence_Photo";
                break;
            case "录像证据":
                tableName = "Evidence_Video";
                break;
            case "录屏证据":
                tableName = "Evidence_ScreenRec";
                break;
            case "录音证据":
                tableName = "Evidence_Audio";
                break;
            case "通话证据":
                tableName = "Evidence_CallRec";
                break;
        }
        return tableName;
    }


    /**
     * 判断服务是否开启
     */
    public static boolean isServiceExisted(String serviceName) {
        boolean isExisted = false;
        ActivityManager am = (ActivityManager) EApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        int myUid = android.os.Process.myUid();
        for (ActivityManager.RunningServiceInfo info : list) {
            if (info.uid == myUid && info.service.getClassName().equals(serviceName)) {
                isExisted = true;
            }
        }
        return isExisted;
    }

    /**
     * Adds up, over listTable, the counts of the current user's rows whose isSelected is 1.
     */
    public static int getNotarySize() {
        int size = 0;
        for (int i = 0; i < listTable.length; i++) {
            String sql = String.format("select * from %s where userId = '%d' and isSelected = '%s'", listTable[i], Constant.getUserid(), "1");
            size += EDatabaseHelper.getInstance().selectDataCount(sql);
        }
        return size;
    }

    /**
     * Codes 0 to 4 map to the tables at the same arrTable positions; code 7 maps to arrTable[5],
     * "Evidence_CallRec". Codes 5, 6 and any other value leave the result null.
     */
    public static String getEvidenceTable(String evidenceId) {
        int type = Constant.getEvidenceType(evidenceId);
        String table = null;
        switch (type) {
            case 0:
                table = Constant.arrTable[Constant.WEB_EVIDENCE];
                break;
            case 1:
                table = Constant.arrTable[Constant.PHOTO_EVIDENCE];
                break;
            case 2:
                table = Constant.arrTable[Constant.VIDEO_EVIDENCE];
                break;
            case 3:
                table = Constant.arrTable[Constant.AUDIO_EVIDENCE];
                break;
            case 4:
                table = Constant.arrTable[Constant.SCREENRECORD_EVIDENCE];
                break;
            case 7:
                table = Constant.arrTable[Constant.CALLREC_EVIDENCE];
                break;
        }

        return table;
    }

    public static File srfile;
    public static String srfileimagepath;



}
