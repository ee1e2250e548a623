/*
 * Shows a web page in a WebView and, when asked, captures the whole page as one tall image,
 * uploads its metadata as evidence and records it locally. The user moves between pages with an
 * address bar and navigation buttons. Once a page has finished loading, the capture button first
 * asks for a fingerprint, or for the device lock credential when no fingerprint is available or it
 * fails. Capture scrolls the WebView one step at a time, crops each visible frame and draws it
 * into a single composite bitmap, with each step run on a Handler after the one before it has been
 * drawn. The last step writes the composite to a temporary JPEG, works out its hash, size, time
 * and location fields, and posts them to the /webEvidence endpoint once storage permission is
 * held. On a successful reply, the returned evidence code is saved with the image's gallery path
 * in the Evidence_Web table, and the temporary file is deleted.
 */
package com.sylero.evidence.homepage.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.code19.library.CipherUtils;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.base.MainActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.database.Evidence_Web;
import com.sylero.evidence.homepage.model.EvidenceBean;
import com.sylero.evidence.util.BaiduMapLocateUtil;
import com.sylero.evidence.util.ImgUtils;
import com.sylero.evidence.util.NetWorkUtils;
import com.sylero.evidence.util.OtherUtils;
import com.sylero.evidence.util.SystemUtil;
import com.sylero.evidence.util.getEcHash;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.sylero.evidence.view.EdittextDelete;
import com.sylero.evidence.view.camera.MeshAnimation.CaptureAnimView;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class NewWebNotarizedActivity extends EBaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Static, so it is shared by every instance; the upload success callback sets it back to null.
     */
    public static Bitmap bitmap;
    private ImageView goback, goforward;
    private WebView webView;
    private WebSettings webSettings;
    private EditText editText;
    private ImageView refresh, clear;
    private LinearLayout webhomepage, weblist;
    private ProgressBar progressBar;
    private static ArrayList id = new ArrayList();
    private TextView submit;
    private static Context mContext;
    private long time, finishtime;
    private EDatabaseHelper dbHelper;
    private SQLiteDatabase sqLiteDatabase;
    private Evidence_Web evidence_web;
    /**
     * Set by requestPermission just before each upload and read again by saveImage after the
     * reply, so they always describe the last capture that was written.
     */
    private String frame, datatime, deviceType, deviceVersion, md5, gps, ecHash, tempfileName, filepath, evidenceId, currentUrl,uuid;
    private File tempfile;
    /**
     * netType comes from NetWorkUtils.getAPNType: type 0 gives 2, type 1 gives 1, and any other
     * type gives 0. It is only refreshed inside requestPermission.
     */
    private int organization, userId, netType, ctime;
    private int maxAvailableTime;
    private long size;
    byte[] res;
    private static final int REQUEST_CODE_SAVE_IMG = 10;
    private TextView textView;
    private String TAG = "NewWebNotarizedActivity";
    private TextView getscreenshot;
    private boolean webviewScreenshotTaken = false;
    private boolean websiteIconTaken = false;
    private ImageView close, screenshot;
    /**
     * Both stay 0 until the location callback fires. A 0,0 pair is sent as gps "-" rather than as
     * coordinates.
     */
    private double lLatitude = 0;
    private double lLongitude = 0;
    private String aAddress = null;
    private int eErrorCode = 0;
    BaiduMapLocateUtil baiduMapLocateUtil = new BaiduMapLocateUtil();
    private Bitmap bitmapDraw;

    StringBuilder result = new StringBuilder();
    private Canvas c;
    private StringBuilder currentPosition;
    /**
     * Cleared in onPageStarted and set in onPageFinished, so a capture is refused while a page is
     * still loading.
     */
    private boolean pageFinished = false;
    private CaptureAnimView animView;
    /**
     * Page content height in view pixels (content height times scale), saved by
     * getFullWebViewSnapshot so the last step can scroll to the very bottom.
     */
    private int  webViewContentH;
    /**
     * Number of view pixels trimmed at slice edges: the bottom of the first slice, both edges of
     * middle slices and the top of the last. Each middle step therefore advances by the view
     * height minus twice this value.
     */
    private int clipHeight = 260;
    /**
     * Factor applied to every slice when the full page height would exceed the Canvas bitmap
     * height limit; it is reset to 1 for each capture.
     */
    private float scaleBitmap = 1.0f;
    /**
     * Composite image that every slice is drawn into. It is written to the temporary file and
     * measured for the "frame" field.
     */
    private Bitmap bitmapCompose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_web_notarized);
        // initView must run first because it assigns webView, editText and the other views that
        // initwebview and initListener use.
        initView();
        initData();
        initwebview();
        initListener();
        // The temporary JPEG lives in a tempEvidence folder at the root of external storage.
        // filepath and tempfile point to the same file, which is written before upload and deleted
        // after success.
        String tempEvidence = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tempEvidence";
        File documentsFile = new File(tempEvidence);
        if (!documentsFile.exists()) {
            documentsFile.mkdir();
        }
        tempfileName = "web_temp.jpg";
        filepath = tempEvidence + "/" + tempfileName;
        tempfile = new File(documentsFile, tempfileName);
        uuid = getUuid(this);
    }

    @Override
    protected void onResume() {
        // A new location request is made on every resume, and the callback overwrites the
        // coordinates that will be sent with the next capture.
        super.onResume();
//        百度地图定位
        baiduMapLocateUtil.locate(this, new BaiduMapLocateUtil.OnLocateCompletedListener() {
            @Override
            public void onLocateCompleted(double latitude, double longitude) {
                lLatitude = latitude;
                lLongitude = longitude;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initView() {
        OtherUtils.setStatusBar(this,true, R.color.white);
        progressBar = findViewById(R.id.progressBar1);
        webView = findViewById(R.id.webview);
        editText = findViewById(R.id.editText);
        goback = findViewById(R.id.goback);
        goforward = findViewById(R.id.goforward);
        clear = findViewById(R.id.clear);
        refresh = findViewById(R.id.refresh);
        webhomepage = findViewById(R.id.webhomepage);
        weblist = findViewById(R.id.weblist);
        getscreenshot = findViewById(R.id.getscreenshot);
        mContext = this;
        close = findViewById(R.id.close);
        screenshot = findViewById(R.id.notarized_picture);
        submit = findViewById(R.id.submit);
        animView = findViewById(R.id.animView);
        currentPosition = new StringBuilder();
        mFingerprintIdentify = new FingerprintIdentify(this);
    }

    private void initwebview() {
        webSettings = webView.getSettings();
        // From Lollipop on, HTTPS pages may load plain-HTTP subresources, so mixed-content pages
        // render fully in the capture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        String url = getIntent().getStringExtra("URL");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
                // Blocks capture as soon as navigation starts, including redirects and in-page
                // loads that fire this callback.
                pageFinished=false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                // The address bar shows the final URL after redirects, while currentUrl keeps
                // getOriginalUrl, which is the value uploaded and stored as the evidence URL.
                editText.setText(webView.getUrl());
                webView.getDrawingTime();
                // Load completion time in milliseconds; it is uploaded as whole seconds in
                // "finishTime".
                finishtime = System.currentTimeMillis();
                currentUrl = view.getOriginalUrl();
                pageFinished=true;
                // The forward arrow turns red only when there is forward history to go to; the
                // click handler calls goForward regardless.
                if (webView.canGoForward()) {
                    goforward.setImageResource(R.drawable.web_red_right);
                } else {
                    goforward.setImageResource(R.drawable.web_gray_right);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();// 拒绝证书校验失败的网站
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for a null URL lets the WebView handle it itself.
                if (url == null) {
                    return false;
                }
                try {
                    // if url not http case
                    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                        return true;
                    }

                } catch (Exception e) {
                    return true;
                }
                // http and https links are loaded in this same WebView so that navigation never
                // leaves the activity.
                view.loadUrl(url);
                return false;
            }
        });
        if (!url.contains("http")) {
            url="http://"+url;
        }
        webView.loadUrl(url);
    }

    private void initListener() {
        //    点击键盘搜索触发事件
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action loads the typed address. Returning false lets
                // the default editor handling go on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String url = editText.getText().toString();
                    if (!url.contains("http")) {
                        url = "http://" + url;
                    }
                    webView.loadUrl(url);
                }
                return false;
            }
        });
//        返回键
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back through the WebView history first, and closes the activity only when
                // there is no history left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
//        前进键
        goforward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.goForward();
            }
        });
//        刷新键
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
            }
        });
//        主页键
        webhomepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
//        列表键
        weblist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MainActivity with an "id" extra of 1.
                Intent intent = new Intent(NewWebNotarizedActivity.this, MainActivity.class);
                intent.putExtra("id", 1);
                startActivity(intent);

            }
        });
        getscreenshot.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"ShowToast", "SetTextI18n"})
            @Override
            public void onClick(View view) {

                // A capture is only started after onPageFinished, so that slices are never taken
                // from a half-rendered page.
                if (pageFinished) {
                
                    // With fingerprints available, the capture runs only after a fingerprint
                    // match; cancelling the dialog or pressing its negative button stops
                    // identification.
                    if (mFingerprintIdentify.isFingerprintEnable()) {
                        builder = new MaterialDialog.Builder(NewWebNotarizedActivity.this)
                                .title("指纹解锁")
                                .iconRes(R.drawable.ic_fp_40px)
                                .content("请您轻触指纹模块进行身份验证")
                                .negativeText("取消")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {

                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        mFingerprintIdentify.cancelIdentify();
                                    }

                                })
                                .cancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        mFingerprintIdentify.cancelIdentify();
                                    }
                                });

                        dialog = builder.build();
                        dialog.show();
                        // Identification starts from the dialog's show listener, and each match or
                        // failure dismisses the same dialog that was passed to it.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(final DialogInterface dialog) {
                                // The limit passed here is 3, and onNotMatch shows how many
                                // attempts remain after each failed scan.
                                mFingerprintIdentify.startIdentify(3, new BaseFingerprint.FingerprintIdentifyListener() {
                                    @Override
                                    public void onSucceed() {
                                        dialog.dismiss();
                                        // This warning uses the netType left by the previous
                                        // upload; the capture still goes ahead after it is shown.
                                        if (netType == 2) {
                                            Toast.makeText(mContext, "取证失败，请检查网络状况", Toast.LENGTH_SHORT).show();
                                        }
                                        getFullWebViewSnapshot();
                                    }

                                    @Override
                                    public void onNotMatch(int availableTimes) {
                                        Toast.makeText(NewWebNotarizedActivity.this, "指纹识别失败，剩余" + availableTimes + "次机会", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailed(boolean isDeviceLocked) {
                                        // When fingerprint identification fails outright, it falls
                                        // back to confirming the device lock credential, whose
                                        // result comes back in onActivityResult.
                                        dialog.dismiss();
                                        authenticateApp();
                                    }

                                    @Override
                                    public void onStartFailedByDeviceLocked() {
                                    }
                                });
                            }
                        });

                    } else {
                        // Without usable fingerprints, the device credential screen is the only
                        // gate before capture.
                        authenticateApp();
                    }
                } else {
                    Toast.makeText(mContext, "请等待网络加载完成", Toast.LENGTH_SHORT).show();
                }
            }
        });
        EdittextDelete.clear(editText, clear);
    }

    /**
     * Byte size of a bitmap, chosen by API level. For example, on the oldest path a 1080 x 1920
     * ARGB_8888 bitmap gives a row size of 4320 bytes times 1920 rows, which is 8,294,400 bytes.
     */
    public int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        } else {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    /**
     * Creates the Evidence_Web model object.
     */
    public void initData() {
        evidence_web = new Evidence_Web();
    }

    @SuppressLint("SetTextI18n")
    private void queryData() {
        String sql = String.format("select * from Evidence_Web");
        List<EvidenceBean> iBeanss = EDatabaseHelper.getInstance().selectBean(sql);
        for (EvidenceBean iBeans : iBeanss) {
            textView.setText("ID is " + iBeans.getId() + "\nlatitude is " + iBeans.getLatitude() + "\nlongituude is " + iBeans.getLongitude());
            Log.d(TAG, "Table Size: " + iBeanss.size());
        }
    }

    //    滚动截取整个WebView并拼接
    private void getFullWebViewSnapshot() {
        // The capture button stays disabled until the upload success callback turns it back on, so
        // overlapping captures cannot share the composite canvas.
        getscreenshot.setEnabled(false);
        circularLoading(NewWebNotarizedActivity.this);
        int maxScreens = 0;
        int webViewInitHeight = webView.getHeight();
        // getContentHeight is in CSS pixels, so it is multiplied by the scale to match the view's
        // on-screen pixels.
        int webviewContentsHeight = (int) (webView.getContentHeight() * webView.getScale());
        webViewContentH=webviewContentsHeight;
//        如果网页只有一屏
        if ((webviewContentsHeight - 2) <= webViewInitHeight) {
            // A page at most 2 px taller than the view counts as one screen: a single full-view
            // capture and no scrolling.
            maxScreens = 0;
        } else
//            如果小于两屏减去一个裁切
            if (webviewContentsHeight <= webViewInitHeight * 2 - clipHeight) {
                // A page up to two screens less one clip high takes two steps, a top slice and a
                // last slice. For a 1500 px page and a 1000 px view, step 0 covers 0-740 and the
                // last step covers 740-1500. A higher page needs a middle step, or the last scroll
                // would pass the end of the top slice.
                maxScreens = 1;
            } else {
                // Worked case for a 1000 px view and a 3000 px page: the overflow is 3000 - 740*2
                // = 1520 and the middle stride is 480, giving 1520/480 + 2 = 5 as the last index.
                // Slices cover 0-740, then four middle strides reach 2660, and the last slice
                // covers 2660-3000, for a total of 3000 px.
                int exceedScreenH = webviewContentsHeight - (webViewInitHeight-clipHeight)*2;
                int fullScreenH = webViewInitHeight-2*clipHeight;
                maxScreens = exceedScreenH / fullScreenH + 2;
            }
        c = new Canvas();
        int bitmapW, bitmapH;
        // A one-screen page gets a canvas one view high; otherwise the canvas is as high as the
        // whole page, which matches the sum of the slices in the case worked above.
        bitmapH = maxScreens!= 0?webviewContentsHeight:webViewInitHeight;
        scaleBitmap = 1.0f;
        // If the page is taller than the Canvas limit, the canvas is capped at that limit and
        // everything is scaled down to fit. With a limit of 8000 and a page of 16000, the scale is
        // 0.5, so a 1080 px wide view gives a 540 px wide canvas.
        if(bitmapH>c.getMaximumBitmapHeight()){
            scaleBitmap = (float)c.getMaximumBitmapHeight()/bitmapH;
            bitmapH = c.getMaximumBitmapHeight();
        }
        bitmapW = (int)(webView.getWidth()*scaleBitmap);
        bitmapCompose = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);

        c.setBitmap(bitmapCompose);
        // Starts the chain at index 0, with the last index and a drawing offset of 0. Each later
        // step is scheduled from the previous step's Runnable.
        getFullWebViewSnapshotIndex(0, maxScreens, 0);

    }

    /**
     * One capture step: it scrolls to the position for this index, waits, crops a slice, draws it
     * at curHeight and then schedules the next index. After the last index it hands off to
     * requestPermission.
     */
    private void getFullWebViewSnapshotIndex(final int index, final int totalnum, final int curHeight) {
        int webViewInitHeight = webView.getHeight();
        webView.getWidth();
        // The scroll offset before this step's scroll. The last slice uses it to work out how far
        // the final scroll actually moved.
        final int beforeOffY = webView.getScrollY();
        // Index 0 goes to the top, the last index goes to content height minus view height, and a
        // middle index i goes to i times the stride (view height minus twice clipHeight).
        if (index == 0) {
            webView.scrollTo(0, 0);//滚动到(x,y)坐标
        } else if (index == totalnum) {
            webView.scrollTo(0, webViewContentH - webViewInitHeight);
        } else {
            webView.scrollTo(0, (webViewInitHeight-2*clipHeight)*index);
        }
        // The wait lets the WebView redraw after scrolling. The first step waits 900 ms instead of
        // 400 when there are more than six steps and getScrollY still reports over 5000 right
        // after the scroll-to-top call.
        int  msLen =400 ;
        if(index == 0 && totalnum>6){
            if( webView.getScrollY()>5000){
                msLen =900;
            }
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Bitmap bmBitmap = getViewBitmap(webView,index,totalnum,beforeOffY);
                Bitmap currBitmap = resizeBitmap(bmBitmap);
                // Slices are stacked by drawing each one at the running height. The next offset
                // adds the height of the scaled slice, so the slices stay contiguous when
                // scaleBitmap is below 1.
                c.drawBitmap(currBitmap, 0, curHeight, null);
                int height = curHeight + currBitmap.getHeight();
                if (index< totalnum) {
                    getFullWebViewSnapshotIndex(index + 1, totalnum, height);
                } else {
                    requestPermission();
                }
            }
        },msLen);
    }

    //    处理WebView拼图的切割，不是viewA，不是viewMax时，切去上下
    private Bitmap getViewBitmap (View view,int index,int totalnum,int beforeOffY){
        // Crops the current drawing cache according to the slice's position: the whole view for a
        // one-screen page, the top minus clipHeight for the first slice, both clipHeight edges for
        // a middle slice, and only the newly revealed bottom strip for the last slice.
        if (view == null) {
            return null;
        }
        // Builds the drawing cache so the visible frame can be cut into a bitmap; the cache is
        // released again before returning.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap;
        if (index == 0) {//如果在WebView顶部
            if (totalnum == 0) {//如果只有一屏
                bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            } else {//如果有两屏或以上
                bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight() - clipHeight);
            }
        } else if (index == totalnum) {//如果在WebView最下方
            // Last slice, with the 1000 px view and 3000 px page from before: the scroll moves
            // from 1920 to 2000, so 80 + 260 = 340 rows are taken starting at view row 1000 - 80 -
            // 260 = 660, which is content 2660-3000.
            view.getMeasuredHeight();
//            切块顶部高度
            int defaultGapH  = view.getMeasuredHeight() - (webView.getScrollY() - beforeOffY)-clipHeight;
            int fillBitmapH = webView.getScrollY() - beforeOffY+clipHeight;
            // If the gap would be negative, the slice falls back to everything below the top
            // clipHeight rows and the user is told to try again.
            if((webViewContentH - beforeOffY +clipHeight<0)|| defaultGapH<0){
                defaultGapH = clipHeight;
                fillBitmapH = view.getMeasuredHeight()-clipHeight;
                Toast.makeText(NewWebNotarizedActivity.this,"截屏出错，请再试一次!",Toast.LENGTH_SHORT).show();
            }

            // A non-positive strip height returns null instead of a slice.
            if(fillBitmapH<=0){
                return null;
            }
            bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, defaultGapH, view.getMeasuredWidth(), fillBitmapH);
        } else {//如果在WebView中间
            if ((index + 1) == totalnum) {
                Log.d("", "");
            }
            // Middle slices drop clipHeight rows at both the top and the bottom, so each one adds
            // exactly one stride of new content.
            bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, clipHeight, view.getMeasuredWidth(), view.getMeasuredHeight() - 2 * clipHeight);
        }
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
        return bitmap;
    }
    //    Bitmap重新定义宽高
    private Bitmap resizeBitmap (Bitmap bitmap){
        // Returns the same bitmap when no scaling is needed. Otherwise it returns a filtered copy
        // scaled by scaleBitmap in both directions.
        if(scaleBitmap == 1){
            return bitmap;
        }else {
            Matrix m = new Matrix();
            m.postScale(scaleBitmap,scaleBitmap);
            return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),m,true);
        }
    }
    /**
     * Stacks currBitmap under bitmap in a new ARGB_8888 image of width bitmapW. It returns null if
     * either input is null.
     */
    private Bitmap mergeBitmap ( int max,  int bitmapW, Bitmap currBitmap, float bitmapH, Bitmap bitmap){
        // 判断合并对象是否为空
        if (null == bitmap || null == currBitmap) {
            return null;
        }

        Bitmap bmp;
        bmp = Bitmap.createBitmap(bitmapW, (bitmap.getHeight() + currBitmap.getHeight()), Bitmap.Config.ARGB_8888);

        // 产生一个同样大小的画布
        Canvas canvas = new Canvas(bmp);
        // 首先把第一个图片画到Canvas画布上面
        canvas.drawBitmap(bitmap, 0, 0, null);
        // 再讲第二个图片叠加上去
        canvas.drawBitmap(currBitmap, 0, bitmap.getHeight(), null);

        // 存储新合成的图片
        canvas.save(Canvas.ALL_SAVE_FLAG);
        // 关闭画布
        canvas.restore();

        return bmp;
    }

    /**
     * Plays the capture animation over the view as it currently looks, and shows the
     * upload-success toast when the animation ends.
     */
    private void webAnimation() {
        animView.setVisibility(View.VISIBLE);
        // Index 0 with a last index of 1 takes the visible frame minus its bottom clipHeight rows.
        Bitmap overlay = getViewBitmap(webView,0,1,0);

        animView.setBitmap(overlay);
        //监听动画结束回调
        animView.setCapAnimListener(new CaptureAnimView.CaptureAnimListener() {
            @Override
            public void onCaptureAnimEnd() {
                animView.setVisibility(View.GONE);
                Toast.makeText(NewWebNotarizedActivity.this, "证据上传成功", Toast.LENGTH_SHORT).show();
            }
        });

        animView.beginAnim();
    }

    /**
     * 申请sd卡读写权限，上传网页截图
     */
    private void requestPermission() {

        // Saves the composite as a JPEG at quality 100. The hash, size and time below are all read
        // back from this file, so this step must come first.
        try {

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filepath));
            bitmapCompose.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // The frame is recorded as "width x height" of the composite in pixels.
            frame = String.valueOf(bitmapCompose.getWidth()) + " x " + String.valueOf(bitmapCompose.getHeight());
            organization = Constant.getOrganization();
            userId = Constant.getUserid();
            deviceType = SystemUtil.getSystemModel();//设备型号
            deviceVersion = SystemUtil.getSystemVersion();//手机版本
            // Lower-case MD5 of the saved JPEG, sent both on its own and as an input to ecHash.
            md5 = CipherUtils.md5(new FileInputStream(filepath)).toLowerCase();
            FileInputStream input = new FileInputStream(filepath);
            File fileImg = new File(filepath);
            size = fileImg.length();
            // The gps field is "latitude,longitude", or "-" while no location has arrived.
            gps = (lLatitude == 0 && lLongitude == 0) ? "-" : String.valueOf(lLatitude) + "," + String.valueOf(lLongitude);
            // The file's modification time in milliseconds. It is stored locally as it is and
            // uploaded as whole seconds in ctime.
            time = fileImg.lastModified();
            ctime = (int) (time / 1000);
            // getEcHash.setEcHash combines ctime, a fresh stream over the file, gps, the device
            // uuid and the MD5.
            ecHash = getEcHash.setEcHash(ctime, input, gps,getUuid(this), md5);
            if (NetWorkUtils.getAPNType(mContext) == 0) {
                netType = 2;
            } else if (NetWorkUtils.getAPNType(mContext) == 1) {
                netType = 1;
            } else {
                netType = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Upload fields; all are strings except ctime, which is put as an int.
        HashMap map = new HashMap<>();
        map.put("url", currentUrl);
        map.put("frame", frame);
        map.put("finishTime", String.valueOf((int) (finishtime / 1000)));
        map.put("organization", String.valueOf(organization));
        map.put("deviceType", deviceType);
        map.put("deviceVersion", deviceVersion);
        map.put("md5", md5);
        map.put("size", String.valueOf(size));
        map.put("ctime", ctime);
        map.put("gps", gps);
        map.put("ecHash", ecHash);
        map.put("netType", String.valueOf(netType));
        // From Android M on, the upload waits for both storage permissions. When they are granted,
        // onRequestPermissionsResult calls this method again, which rewrites the file and
        // recomputes every field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(mContext, permissions)) {
                EOkHttpHelper.getInstance().signPost(Constant.httpHeadNotary() + "/webEvidence", map, okCallback);
            } else {
                EasyPermissions.requestPermissions(this, "保存图片需要读取sd卡的权限", REQUEST_CODE_SAVE_IMG, permissions);
            }
        } else {
            EOkHttpHelper.getInstance().signPost(Constant.httpHeadNotary() + "/webEvidence", map, okCallback);
        }
    }

    /**
     * Success handler for the upload. It re-enables capture, plays the animation and reads
     * "ecCode" from the reply as the evidence id.
     */
    private EOkHttpHelper.OkCallback okCallback = new EOkHttpHelper.OkCallback() {
        @Override
        public void onSuccees(JSONObject result) {
            dimissCircularLoading();
            getscreenshot.setEnabled(true);
            webAnimation();
            evidenceId = result.getString("ecCode");
            // saveImage reads the temporary file, so it must run before the file is deleted.
            saveImage();
            tempfile.delete();
            bitmap=null;
        }
    };

    //    保存得到后台的数据
    private void saveImage() {
        // Copies the temporary image into the gallery through ImgUtils. Only if that succeeds is a
        // row inserted with the upload fields, the raw coordinates and the returned evidence id.
        if (ImgUtils.saveImageToGallery("webEvidence", mContext, filepath, time)) {
            HashMap map = new HashMap<>();
            map.put("userId", Constant.getUserid()); //用户id
            map.put("organization", Constant.getOrganization()); //机构code
            map.put("evidenceId", evidenceId); //取证id
            map.put("latitude", lLatitude);  //纬度
            map.put("longitude", lLongitude);  //经度
            map.put("url", currentUrl); //网址
            map.put("deviceType", SystemUtil.getSystemModel()); //手机型号
            map.put("deviceVersion", SystemUtil.getSystemVersion());  //手机版本
            map.put("time", time);  //系统时间
            map.put("netType", netType); //网络状态
            map.put("ecHash", Constant.formatEcHashStr(ecHash));  //ecHash
            map.put("frame", frame);  //取证范围
            // The stored path is the one ImgUtils records for the gallery copy, not the temporary
            // file.
            map.put("path", ImgUtils.filepath);  //路径
            map.put("size", size);  //图片大小
            map.put("isaddcart", 0);  //是否添加到购物车
            map.put("isselected", 0);  //是否选择
            EDatabaseHelper.getInstance().insertData("Evidence_Web", map);
        } else
            Toast.makeText(mContext, "保存图片失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }





    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are also forwarded to EasyPermissions, so onPermissionsGranted and
        // onPermissionsDenied fire alongside the handling below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        //授权结果回调
        if (requestCode == REQUEST_CODE_SAVE_IMG) {
            // Denying any one permission closes the activity. An empty result array, which happens
            // when the request is interrupted, also closes it.
            if (grantResults.length > 0) {
                // 判断是否获取所有需要的权限
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "必须同意所有权限才能使用本程序", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                }
                // With every permission granted, the save-and-upload step is simply run again from
                // the start.
                requestPermission();// 当中获取了所有需要的权限
            } else {
                Toast.makeText(this, "发生未知错误", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.i(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.i(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Only when a permission was permanently denied does it direct the user to the app's
            // system settings.
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Log.i(TAG, "onPermissionsDenied:------>自定义设置授权后返回APP");
        }
        switch (requestCode) {
            // A confirmed lock credential starts the capture, just as a fingerprint match does.
            case LOCK_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (netType == 2) {
                        Toast.makeText(mContext, "取证失败，请检查网络状况", Toast.LENGTH_SHORT).show();
                    }
                    getFullWebViewSnapshot();
                }
                break;
            // After the user returns from security settings, credential confirmation is retried
            // only if a secure lock screen now exists.
            case SECURITY_SETTING_REQUEST_CODE:
                if (isDeviceSecure()) {
                    // Return to app
                    authenticateApp();
                }
                break;
        }
    }


    private FingerprintIdentify mFingerprintIdentify;
    private MaterialDialog.Builder builder;
    private MaterialDialog dialog;
    /**
     * Request codes that keep the credential-confirmation result and the security-settings return
     * apart in onActivityResult.
     */
    private static final int LOCK_REQUEST_CODE = 221;
    private static final int SECURITY_SETTING_REQUEST_CODE = 233;

    @Override
    public void authenticateApp() {

        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The KeyguardManager returns a null intent when no secure lock is set, and starting it
        // then throws. In that case the security settings screen is opened instead. Below
        // Lollipop, nothing is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = mKeyguardManager.createConfirmDeviceCredentialIntent(getResources().getString(R.string.VerifyIdentify),
                    getResources().getString(R.string.VerifyContext));
            try {
                startActivityForResult(intent, LOCK_REQUEST_CODE);
            }catch (Exception e){
                startActivityForResult(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS), SECURITY_SETTING_REQUEST_CODE);
            }
        }
    }

    @Override
    public boolean isDeviceSecure() {
        // Returns true only on API 16 or later when the keyguard reports a secure lock (PIN,
        // pattern or password).
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (mKeyguardManager.isKeyguardSecure()) {
                return true;
            }
        }
        return false;
    }

}
