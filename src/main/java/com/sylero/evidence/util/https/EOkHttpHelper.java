/*
 * Sends JSON POST requests and file downloads through one shared OkHttp client and reports results
 * to an OkCallback. Each post method builds a JSONObject from the caller's map, adds its own
 * fields, turns the text into bytes through buildPost, and enqueues the call. OkHttp runs the
 * Callback on a worker thread, and the post methods hand their results to the main-thread handler
 * so toasts and callbacks run on the UI thread. The post variants differ in what they add:
 * signPost adds a sign header, tsPost adds a ts field and an md5 header, and post adds only
 * userId. downloadFile streams a GET response into a file.
 */
package com.sylero.evidence.util.https;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EApplication;
import com.sylero.evidence.util.tsEncode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/*
 * Http请求帮助类
 */
public class EOkHttpHelper {
    /**
     * Created lazily, once, in getInstance and reused by every caller afterwards.
     */
    private static EOkHttpHelper eOkHttpHelper;
    public final static MediaType JSONHeader = MediaType.parse("application/json; charset=utf-8");

    /**
     * Application context read when the helper is constructed; every toast in this class uses it.
     */
    Context context = EApplication.getContext();

    /**
     * Bound to the main looper so runnables posted from OkHttp's worker threads run on the UI
     * thread, where Toast and view-touching callbacks belong.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OkHttpClient okHttpClient;


    private EOkHttpHelper() {
        // Each timeout is 10 * 500 = 5000 ms, so a connect, read or write that stalls longer fails
        // the call and reaches the Callback's onFailure.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10 * 500, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 500, TimeUnit.MILLISECONDS)
                .writeTimeout(10 * 500, TimeUnit.MILLISECONDS)
                .build();


    }

    public static EOkHttpHelper getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each building a client.
        if (eOkHttpHelper == null)
            synchronized (EOkHttpHelper.class) {
                if (eOkHttpHelper == null)
                    eOkHttpHelper = new EOkHttpHelper();
            }

        return eOkHttpHelper;
    }

    /**
     * The body is always labelled as JSON whatever the bytes hold; heads must be non-null, each
     * entry becomes one header, and header() replaces an earlier value of the same name.
     */
    public Request buildPost(String url, byte[] bytes, HashMap<String, String> heads) {
        RequestBody body = RequestBody.create(JSONHeader, bytes);
        Request.Builder builder = new Request.Builder();
        for (String key : heads.keySet()) {
            builder.header(key, heads.get(key));
        }
        builder.url(url);
        builder.post(body);
        return builder.build();
    }

    public void signPost(String url, HashMap<String, Object> params, OkCallback okCallback) {

        try {
            JSONObject jsonObject = new JSONObject(params);
            // uuid and version are put after the caller's params, so they overwrite caller keys of
            // the same name; userId is added only for a positive id, so an id of 0 leaves it out.
            jsonObject.put("uuid", Constant.id());

            jsonObject.put("version", Constant.getVersionName());
            if (Constant.getUserid() > 0) {
                jsonObject.put("userId", Constant.getUserid());
            }

            HashMap<String, String> heads = new HashMap<>();
            // The sign header is computed over the same JSON text that becomes the body below, so
            // the object must not change between these two toString calls.
            heads.put("sign", Constant.signature(jsonObject.toString()));

            Request request = buildPost(url, jsonObject.toString().getBytes(), heads);
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the worker thread because string() blocks and can be
                    // consumed only once; only the resulting String is passed to the main thread.
                    final String resString = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject res = JSONObject.parseObject(resString);
                                int code = res.getIntValue("code");

                                // A positive code counts as success and hands the data object to
                                // the caller; zero or negative shows the server's message, and a
                                // missing code reads as 0 through getIntValue.
                                if (code > 0) {
                                    JSONObject data = res.getJSONObject("data");
                                    okCallback.onSuccees(data);
                                } else {
                                    String message = res.getString("message");
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Parse errors and exceptions thrown from onSuccees are both
                                // caught here and only logged.
                                Log.e(Constant.ETag, e.toString());
                            }

                        }
                    });
                }
            });
        } catch (Exception e) {
            // Catches errors raised while building or enqueueing the request, such as an invalid
            // URL, which are printed and do not reach okCallback.
            e.printStackTrace();
        }
    }

    /**
     * Adds the same fields as signPost plus ts as a decimal string; there is no surrounding try
     * block, so an invalid URL throws to the caller.
     */
    public void tsPost(String url, HashMap<String, Object> params, OkCallback okCallback) {
        JSONObject jsonObject = new JSONObject(params);
        jsonObject.put("uuid", Constant.id());
        jsonObject.put("version", Constant.getVersionName());
        if (Constant.getUserid() > 0) {
            jsonObject.put("userId", Constant.getUserid());
        }
        HashMap<String, String> heads = new HashMap<>();
        jsonObject.put("ts", Long.toString(tsEncode.getTs()));
        // ts is put before hashing, so the md5 header value is computed over the exact text, ts
        // included, that is sent as the body.
        heads.put("md5", tsEncode.tsencode(jsonObject.toString()));

        Request request = buildPost(url, jsonObject.toString().getBytes(), heads);
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                        // The toast comes first, then onFailure, both on the main thread.
                        okCallback.onFailure();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsing is done before posting. Malformed JSON or an empty body shows a toast
                // and calls onFailure().
                final String resString = response.body().string();
                Log.d(Constant.ETag, resString);
                JSONObject res;
                try {
                    res = JSONObject.parseObject(resString);
                    // An empty body parses to null without throwing.
                    if (res == null) throw new JSONException("empty body");
                } catch (JSONException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "服务端返回异常", Toast.LENGTH_SHORT).show();
                            okCallback.onFailure();
                        }
                    });
                    return;
                }

                // Read here on the worker thread, so the runnable only needs the parsed object and
                // this int.
                final int code = res.getIntValue("code");

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (code > 0) {

                                // data is parsed again as a standalone value to check its kind: an
                                // object is passed on, while an array, a number or an absent data
                                // gives onSuccees(null); for example {"code":1,"data":[1,2]}
                                // yields null.
                                Object json = JSON.parse(res.getString("data"));
                                if (json instanceof JSONObject) {
                                    JSONObject data = res.getJSONObject("data");
                                    okCallback.onSuccees(data);
                                } else {
                                    okCallback.onSuccees(null);
                                }
                            } else {
                                String message = res.getString("message");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                okCallback.onFailure();
                            }
                        } catch (Exception e) {
                            // An exception from re-parsing data or from the callback is only
                            // logged, and then okCallback receives neither method.
                            Log.e(Constant.ETag, e.toString());
                        }

                    }
                });
            }
        });
    }

    /**
     * Sends the caller's params with only userId added and no headers, then handles the response
     * the same way tsPost does.
     */
    public void post(String url, HashMap<String, Object> params, OkCallback okCallback) {
        JSONObject jsonObject = new JSONObject(params);
        if (Constant.getUserid() > 0) {
            jsonObject.put("userId", Constant.getUserid());
        }
        HashMap<String, String> heads = new HashMap<>();


        Request request = buildPost(url, jsonObject.toString().getBytes(), heads);
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                        okCallback.onFailure();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String resString = response.body().string();
                Log.d(Constant.ETag, resString);
                JSONObject res;
                try {
                    res = JSONObject.parseObject(resString);
                    // An empty body parses to null without throwing.
                    if (res == null) throw new JSONException("empty body");
                } catch (JSONException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "服务端返回异常", Toast.LENGTH_SHORT).show();
                            okCallback.onFailure();
                        }
                    });
                    return;
                }

                final int code = res.getIntValue("code");

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (code > 0) {

                                Object json = JSON.parse(res.getString("data"));
                                if (json instanceof JSONObject) {
                                    JSONObject data = res.getJSONObject("data");
                                    okCallback.onSuccees(data);
                                } else {
                                    okCallback.onSuccees(null);
                                }
                            } else {
                                String message = res.getString("message");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                okCallback.onFailure();
                            }
                        } catch (Exception e) {
                            Log.e(Constant.ETag, e.toString());
                        }

                    }
                });
            }
        });
    }

    /**
     * Sent as GET, since no method is set on the builder. The body is saved as path/Name.suffix, for
     * example Name "a" and suffix "mp4" give "a.mp4". An existing file of that name is overwritten.
     * An error status saves nothing and calls onFailure().
     */
    public void downloadFile(String url, final String path, final String Name, final String suffix, OkCallback okCallback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // close() releases the connection, since the body is never read on this path.
                if (!response.isSuccessful()) {
                    response.close();
                    okCallback.onFailure();
                    return;
                }
                InputStream is = null;
                // Copies in 1024-byte chunks; read returns -1 at the end of the stream, and only
                // len bytes are written each round, so a shorter last chunk is not padded.
                byte[] buf = new byte[1024];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();//拿到字节流，
                    if (is != null) {
                        Log.d("SettingPresenter", "onResponse: 不为空");
                        File file = new File(path, Name + "."+suffix);
                        fos = new FileOutputStream(file);
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                    }
                    fos.flush();
                    if (fos != null) {
                        fos.close();
                    }
                    // Called on the OkHttp worker thread, not through handler. On an error the
                    // partial file is deleted and onFailure() is called, on the same thread.
                    okCallback.onSuccees(null);

                } catch (Exception e) {
                    Log.d(Constant.ETag, e.toString());
                    new File(path, Name + "." + suffix).delete();
                    okCallback.onFailure();

                } finally {
                    // Both streams are closed again on every path; a second close of fos after the
                    // one above has no effect, and close errors are ignored.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {

                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }

        });
    }

    /**
     * Base for every request above: onSuccees must be implemented, while onFailure does nothing
     * unless overridden. The post methods call these on the main thread, downloadFile on OkHttp's
     * worker thread.
     */
    public static abstract class OkCallback {

        public abstract void onSuccees(JSONObject object);

        public void onFailure() {

        }
    }
}
