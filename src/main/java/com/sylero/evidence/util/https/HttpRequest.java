/*
 * Builds OkHttp POST requests with JSON bodies and returns them without sending. The
 * buildTSPostWithJSON variants add a ts field and an md5 header computed over the body text, and
 * the Context variant also adds uuid, userId and version first. getVersionName reads the app's
 * version name from the PackageManager.
 */
package com.sylero.evidence.util.https;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sylero.evidence.base.Constant;
import com.sylero.evidence.util.tsEncode;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class HttpRequest {

    public static final int READ_TIMEOUT = 5000;
    public static final int CONNECTION_TIMEOUT = 5000;

    public static final String HTTP_POST = "POST";
    public static final String HTTP_GET = "GET";

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public Request buildPost(String url, byte[] bytes, HashMap<String, String> heads) {
        RequestBody body = RequestBody.create(JSON, bytes);
        Request.Builder builder = new Request.Builder();
        for (String key : heads.keySet()) {
            builder.header(key, heads.get(key));
        }
        builder.url(url);
        builder.post(body);
        return builder.build();
    }

    /**
     *  md5过的request
     */
    public Request buildTSPostWithJSON(String url, JSONObject postparams,HashMap<String, String> heads) throws Exception {

        // The caller's object is changed in place: ts is added before the body is serialized so
        // the md5 header covers it, and heads also gains the md5 entry.
        postparams.put("ts", Long.toString(tsEncode.getTs()));
        byte[] body = postparams.toString().getBytes();


        // The hash input is the body bytes decoded back with the default charset, the same text
        // that was just serialized.
        heads.put("md5", tsEncode.tsencode(new String(body)));

        return buildPost(url, body, heads);
    }

    /**
     *md5 过的request
     */
    public Request buildTSPostWithJSON(Context context, String url, JSONObject postparams) throws Exception {
        postparams.put("uuid", Constant.id());
        // userId is put even when it is 0 or less, unlike EOkHttpHelper, which adds it only when
        // positive.
        postparams.put("userId", Constant.getUserid());
        postparams.put("version",getVersionName(context));
        HashMap<String, String> heads = new HashMap<>();
        postparams.put("ts", Long.toString(tsEncode.getTs()));
        heads.put("md5", tsEncode.tsencode(postparams.toString()));
        return buildPost(url, postparams.toString().getBytes(), heads);
    }
    public static String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            // Returns the versionName of this app's own package; flag 0 requests no extra package
            // data.
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the lookup throws NameNotFoundException.
        return "未知版本";
    }
}
