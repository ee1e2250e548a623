/*
 * Drives the app's home screen: it inflates one cached layout, wires the capture tiles, the
 * message icon, the QR scanner and three account buttons to one shared click listener, and shows a
 * help page in a WebView. Most tiles go through isEvidenceClick, which shows a notice until it is
 * turned off, and then setEvidenceSure picks the screen to open. Photo capture is a loop held in
 * fields. saveImageToGallery launches the camera, and onActivityResult hands the shot to
 * photoResult, which hashes it and builds photoHashMap. A fingerprint or lock-screen confirmation
 * posts that map, and okCallback stores the photo and reopens the camera until the user cancels.
 */
package com.sylero.evidence.homepage.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.code19.library.CipherUtils;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EApplication;
import com.sylero.evidence.base.EBaseFragment;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.evidencelist.activity.EvidenceListTextActivity;
import com.sylero.evidence.homepage.activity.CallRecordActivity;
import com.sylero.evidence.homepage.activity.CameraVideoActivity;
import com.sylero.evidence.homepage.activity.EMessageActivity;
import com.sylero.evidence.homepage.activity.EWebNativeActivity;
import com.sylero.evidence.homepage.activity.GuideHomeActivity;
import com.sylero.evidence.homepage.activity.MicRecorderActivity;
import com.sylero.evidence.homepage.activity.ScreenNotarizedActivity;
import com.sylero.evidence.homepage.activity.WebNotarizedActivity;
import com.sylero.evidence.homepage.activity.mycert.EMyCertActivity;
import com.sylero.evidence.homepage.activity.mynotarized.EMyNotarizedActivity;
import com.sylero.evidence.personalcenter.activity.login.ScanLoginActivity;
import com.sylero.evidence.util.BaiduMapLocateUtil;
import com.sylero.evidence.util.ImageCompressUtils;
import com.sylero.evidence.util.ImgUtils;
import com.sylero.evidence.util.NetWorkUtils;
import com.sylero.evidence.util.OtherUtils;
import com.sylero.evidence.util.PreferencesUtil;
import com.sylero.evidence.util.SystemUtil;
import com.sylero.evidence.util.getEcHash;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.google.zxing.client.android.MNScanManager;
import com.google.zxing.client.android.other.MNScanCallback;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Implementing getfingerSuccess lets photoResult pass this fragment to the inherited
 * setFingerPrint, so fingerSuccess is the entry point that starts the photo upload.
 */
public class HomepageFragment extends EBaseFragment implements EBaseFragment.getfingerSuccess {
    /**
     * Inflated once and kept for the fragment's life; onCreateView returns this same tree instead
     * of inflating again.
     */
    private View view;
    private Context mContext;
    private LinearLayout ll_bar;//状态栏占位View

    /**
     * tempfile, tempfileName and filepath describe the fixed camera output file chosen in
     * saveImageToGallery; photoResult and sevePath read them later, so they must be set before the
     * camera result arrives.
     */
    private File tempfile;
    private String tempfileName;
    private Button btnCert;
    private Button btnNotarized;
    private Button btnLaw;
    private String TAG = "HomepageFragment";
    private ImageView imgViewMessage;
    private ImageView imgQRScan;
    private ImageView web_notarized;
    private ImageView photo_notarized;
    private ImageView video_notarized;
    private ImageView screen_notarized;
    private ImageView sound_notarized;
    private ImageView call_notarized;
    private TextView call_notarized_num;
    private ImageView img_message_point;
    private Uri tempUri;
    /**
     * Request code for the camera intent; onActivityResult compares against it for both the
     * success and the cancel branch.
     */
    private int TAKE_PHOTO = 0x00;
    private Bitmap bitmap;
    private String filepath;
    /**
     * frame through ecHash hold the metadata of the current shot, filled by photoResult and read
     * by photoHashMap and MediaThread, so each new capture overwrites the previous shot's values.
     */
    private String frame;
    private int organization;
    private String deviceType;
    private String deviceVersion;
    private String md5;
    private long size;
    private int ctime;
    private String gps;
    private String ecHash;
    private String uuid;
    /**
     * Request body for the photo upload, rebuilt by photoResult and posted unchanged either by
     * fingerSuccess or by the lock-screen result in onActivityResult.
     */
    private HashMap photoHashMap;
    private long time;
    /**
     * Evidence number returned by the server as ecCode; sevePath keeps it here and MediaThread
     * writes it into the database row.
     */
    private String evidenceId;
    /**
     * Last fix from the locate callback in onResume; both values exactly 0.00 means no fix yet,
     * and photoResult then records gps as "-".
     */
    private double lLatitude = 0.00, lLongitude = 0.00;
    private String aAddress = null;
    private int userId;
    //上传的网络类型:1->wifi;2->无网络;0->其他
    private int netType;
    private String newPhotoPath;
    private FingerprintIdentify mFingerprintIdentify;
    BaiduMapLocateUtil baiduMapLocateUtil = new BaiduMapLocateUtil();
    StringBuilder result = new StringBuilder();
    private WebView webView;
    /**
     * One runnable shared by every Thread started in sevePath; it reads the fragment's fields when
     * it runs, not when the thread is created.
     */
    MediaThread mediaThread = new MediaThread(this);
    /**
     * Set at the end of initWebView so that any later call skips reloading the help page.
     */
    private boolean isInitWebview = false;
    /**
     * Newest message id from the server as a string, "0" when the reply has none; passed to the
     * message screen when the icon is tapped.
     */
    private String maxId;

    /**
     * 通过activity获取fragment的实例，并且获取从activity传递过来的值
     * arg 从activity传递来的值
     * @return HomepageFragment 该Fragment的实例
     */
    public static HomepageFragment newInstance(String arg){
        // arg is stored in the arguments bundle under the key "from"; the framework keeps fragment
        // arguments when it re-creates the fragment.
        HomepageFragment fragment = new HomepageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from",arg);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Installs the VM policy, then returns the cached view. initMessage runs on every view
     * creation, so the unread dot is refreshed each time the fragment's view comes back.
     */
    @SuppressWarnings("CheckResult")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //使用空的VmPolicy，允许以file://Uri调用系统相机
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // The policy is built and installed before detectFileUriExposure is called on the builder,
        // so the installed policy is the one that was built empty and the later call does not
        // change it.
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        mContext=EApplication.getContext();
        // Only the first call inflates and wires the views; later calls return the same tree, so
        // listeners, the WebView setup and the permission request happen once per instance.
        if(view==null){
            view=inflater.inflate(R.layout.fragment_layout_homepage,null);
            initView(view);
        }
        // A View can have only one parent, and adding an attached view throws, so the cached tree
        // is detached from the container it was last in before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent!=null){
            parent.removeView(view);
        }
        initMessage();
        return view;
    }

    /**
     * 初始化View
     * @param v
     */
    private void initView(View v) {
        ll_bar = v.findViewById(R.id.ll_bar);
        OtherUtils.initState(ll_bar);
        //获取uuid
        uuid = getUuid(getActivity());
        call_notarized_num = v.findViewById(R.id.call_notarized_num);
        web_notarized = v.findViewById(R.id.web_notarized);//网页取证
        photo_notarized = v.findViewById(R.id.photo_notarized);//照片取证
        video_notarized= v.findViewById(R.id.video_notarized);//视频取证
        screen_notarized= v.findViewById(R.id.screen_notarized);//截屏取证
        call_notarized= v.findViewById(R.id.call_notarized);//通话取证
        sound_notarized= v.findViewById(R.id.sound_notarized);//录音取证
        imgViewMessage = v.findViewById(R.id.img_message);
        img_message_point = v.findViewById(R.id.img_message_point);
        imgQRScan = v.findViewById(R.id.QRscan);
        mFingerprintIdentify = new FingerprintIdentify(EApplication.getContext());
        webView=v.findViewById(R.id.webviewHome);
        btnNotarized =v.findViewById(R.id.myNotarized);
        btnCert =v.findViewById(R.id.myCert);
        btnLaw=v.findViewById(R.id.myLaw);
        // All eleven clickable views share one listener, which dispatches on the view id.
        btnNotarized.setOnClickListener(OnClickListener);
        btnCert.setOnClickListener(OnClickListener);
        btnLaw.setOnClickListener(OnClickListener);
        photo_notarized.setOnClickListener(OnClickListener);
        video_notarized.setOnClickListener(OnClickListener);
        screen_notarized.setOnClickListener(OnClickListener);
        sound_notarized.setOnClickListener(OnClickListener);
        imgViewMessage.setOnClickListener(OnClickListener);
        imgQRScan.setOnClickListener(OnClickListener);
        call_notarized.setOnClickListener(OnClickListener);
        web_notarized.setOnClickListener(OnClickListener);
        // The WebView found above must already be assigned here. requestCemera only starts a
        // permission request, and nothing waits for its outcome.
        initWebView();
        requestCemera();
    }

    /**
     * 加载消息提示点
     */
    private void initMessage() {
        HashMap map = new HashMap<>();
        // Posts an empty map. The reply's maxId is compared as an integer with the last seen id
        // stored per user under "MsgMaxId/<userid>", which defaults to "0".
        EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/msgMaxId", map, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject response) {
                maxId = response.getString("maxId");
                if(!TextUtils.isEmpty(maxId)){
                    String oldId = (String) PreferencesUtil.getInstance().getParam("MsgMaxId/"+ Constant.getUserid(),"0");
                    // Example: maxId "15" against stored "12" shows the red dot, while "12"
                    // against "12" hides it. Both strings must parse as integers.
                    if(Integer.parseInt(maxId) > Integer.parseInt(oldId)){
                        img_message_point.setVisibility(View.VISIBLE);
                    }else{
                        img_message_point.setVisibility(View.GONE);
                    }
                }else{
                    maxId = "0";
                    img_message_point.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 点击事件
     */
    private View.OnClickListener OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The photo, video, screen and sound tiles refuse to start when getAPNType returns 0,
            // treated as no network. The call and web tiles go straight to isEvidenceClick, and
            // webEvidence does its own network check.
            switch (v.getId()) {
                case R.id.img_message:
                    // The dot is hidden at once, and maxId is handed to the message screen under
                    // the key MESSAGE_MAX_ID.
                    img_message_point.setVisibility(View.GONE);
                    jump(EMessageActivity.class,new String[]{"MESSAGE_MAX_ID"},new Object[]{maxId},null);
                    break;
                case R.id.myNotarized :
                    //我的取证
                    jump(EMyNotarizedActivity.class,null,null,null);
                    break;
                case R.id.myCert :
                    //我的证书
                    jump(EMyCertActivity.class,null,null,null);
                    break;
                case R.id.myLaw :
                    //数据授权
                    HashMap map = new HashMap<>();
                    // Asks the server for an authorization page and opens the returned url in
                    // EWebNativeActivity; the screen opens only from the success callback.
                    EOkHttpHelper.getInstance().tsPost(Constant.httpHead()+"/caseAccredit",map, new EOkHttpHelper.OkCallback() {
                        @Override
                        public void onSuccees(JSONObject response) {
                            String url = response.getString("url");
                            Intent intent = new Intent(getActivity(), EWebNativeActivity.class);
                            intent.putExtra("url",url);
                            startActivity(intent);
                        }
                    });
                    break;
                case R.id.photo_notarized :
                    //点击进入拍照取证模块
                    if (NetWorkUtils.getAPNType(mContext) == 0) {
                        Toast.makeText(mContext, "当前环境无网路，请连接网络后再尝试", Toast.LENGTH_SHORT).show();
                    } else {
                        // Each saveFlag key serves both as the don't-ask-again preference and as
                        // the case label that setEvidenceSure switches on, so the two strings must
                        // stay identical.
                        isEvidenceClick(getContext(),"EVIDENCE_FIRST_PHOTO",getResources().getString(R.string.app_delete_tip));}
                    break;
                case R.id.video_notarized:
                    //点击进入视频取证模块
                    if (NetWorkUtils.getAPNType(mContext) == 0) {
                        Toast.makeText(mContext, "当前环境无网路，请连接网络后再尝试", Toast.LENGTH_SHORT).show();
                    } else
                        isEvidenceClick(getContext(),"EVIDENCE_FIRST_VIDEO",getResources().getString(R.string.app_delete_tip));
                    break;
                case R.id.screen_notarized:
                    //点击进入截屏取证
                    if (NetWorkUtils.getAPNType(mContext) == 0) {
                        Toast.makeText(mContext, "当前环境无网路，请连接网络后再尝试", Toast.LENGTH_SHORT).show();
                    } else
                    isEvidenceClick(getContext(),"EVIDENCE_FIRST_SCREEN",getResources().getString(R.string.app_delete_tip));
                    break;
                case R.id.sound_notarized:
                    if (NetWorkUtils.getAPNType(mContext) == 0) {
                        Toast.makeText(mContext, "当前环境无网路，请连接网络后再尝试", Toast.LENGTH_SHORT).show();
                    } else
                    isEvidenceClick(getContext(),"EVIDENCE_FIRST_SOUND",getResources().getString(R.string.app_delete_tip));
                    break;
                case R.id.QRscan:
                    sweepCode();
                    break;
                case R.id.call_notarized:
                    isEvidenceClick(getContext(),"EVIDENCE_FIRST_CALL",getResources().getString(R.string.app_delete_tip));
                    break;
                case R.id.web_notarized:
                    isEvidenceClick(getContext(),"EVIDENCE_FIRST_WEB",getResources().getString(R.string.app_delete_tip));
                    break;
            }
        }
    };

    /**
     * 扫码
     */
    private void sweepCode() {
        // Only result code 0 is handled. The text is split on the literal "??", and the last piece
        // picks the action: "abc??01" opens scan login with the whole text, and "abc??02" opens
        // "abc" in the web screen. Text without "??" gives a single piece, so the whole text is
        // compared.
        MNScanManager.startScan(getActivity(), new MNScanCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == 0) {
                    // This local result hides the fragment's StringBuilder field of the same name.
                    String result = data.getStringExtra("intent_key_result_success");
                    String[] list = result.split("\\?\\?");
                    String qrCode = list[list.length - 1];
                    if(qrCode.equals("01")){
                        Intent intent = new Intent(getActivity(), ScanLoginActivity.class);
                        intent.putExtra("qrCode", result);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.present_enter, R.anim.present_no);
                    }else if(qrCode.equals("02")){
                        String url = list[0];
                        Intent intent = new Intent(getActivity(), EWebNativeActivity.class);
                        intent.putExtra("url",url);
                        startActivity(intent);
                    }else{
                        Toast.makeText(EApplication.getContext(), "不支持该二维码", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 初次点击电话取证弹框-说明
     */
    private void callEvidence(){
        // The notice appears on each tap until the user ticks the don't-ask-again box and
        // confirms. That saves Dontaskagain_callEvidence, and after that the recording screen
        // opens directly.
        if(!Constant.getSPBoolean("Dontaskagain_callEvidence")){
            new MaterialDialog.Builder(getContext())
                    .content("1、从现在开始，您的所有通话都将被自动录制在程序中，除非您强制关闭程序。\n" +
                            "2、程序自动保存最新200个（可定制）通话录音，您可以提交重要录音作为证据，已提交的转移至证据列表中保存。\n" +
                            "3、全民取证非常重视您和他人的通话隐私，在您申请公证书并主动向公证处提交录音文件之前，程序不会将您的录音发送至除您手机之外的任何地方。\n" +
                            "4、如果您不希望全民取证录制您与信任的号码之间的通话，可以点击右上角定制“免录名单”。").positiveText("知道了")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (dialog.isPromptCheckBoxChecked()){
                                Constant.setSPBoolean("Dontaskagain_callEvidence", true);
                            }
                            startActivity(new Intent(getActivity(), CallRecordActivity.class));
                        }
                    })
                    .checkBoxPromptRes(R.string.dont_ask_again, false, null)
                    .show();
        }else{
            startActivity(new Intent(getActivity(), CallRecordActivity.class));
        }
    }

    /**
     * 网页取证-检查网络
     */
    private void webEvidence(){
        // The first tap only shows guide 0 and returns. Because showGuide has already set its
        // flag, a later tap goes on to the capture.
        if(showGuide(0)){//点击网页取证按钮时判断是否显示气泡
            return;
        }
        // getAPNType 0 blocks the capture; 1 shows a Wi-Fi warning unless it was turned off for
        // good; any other value opens the capture screen directly.
        if (NetWorkUtils.getAPNType(mContext) == 0) {
            Toast.makeText(mContext, "当前环境无网路，请连接网络后再尝试", Toast.LENGTH_SHORT).show();
        } else if(NetWorkUtils.getAPNType(mContext)==1){
            if(!Constant.getSPBoolean("Dontaskagain_webEvidence")) {
               new MaterialDialog.Builder(getContext())
                        .content("您当前的网络状态为WiFi网络，会影响证据效力，建议您开启4G网络。")
                        .positiveText("知道了")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (dialog.isPromptCheckBoxChecked()){
                                    Constant.setSPBoolean("Dontaskagain_webEvidence", true);
                                }
                                startActivity(new Intent(getActivity(), WebNotarizedActivity.class));
                            }
                        })
                        .checkBoxPromptRes(R.string.dont_ask_again, false, null)
                        .show();
            }else{
                startActivity(new Intent(getActivity(), WebNotarizedActivity.class));
            }
        }else{
            startActivity(new Intent(getActivity(), WebNotarizedActivity.class));
        }

    }

    /**
     * 获取录音数量,时长不在0~7200秒内的录音自动删除
     */
    private void getCallSize(){
        // Recording file names are split on "_", and the fourth piece is read as a length in
        // seconds; a file whose value is below 0 or above 7200 is deleted. Example: a name whose
        // fourth piece is "9000" is removed, and one with "120" stays.
        String filePath=getContext().getFilesDir() + "CallRecord";
        File file = new File(filePath);
        File[] files=file.listFiles();
        if(files!=null && files.length!=0){
            for (File filed:files) {
                String[] list=filed.getName().split("_");
                if(list.length>3){
                    if(list[3]!=null){
                        if((Integer.valueOf(list[3])<0 || Integer.valueOf(list[3])>7200)){
                            filed.delete();
                        }
                    }
                }

            }
            // The folder is listed again after the deletions so the badge counts only the files
            // that remain; with none left, the badge is hidden.
            files=file.listFiles();
            if(files!=null && files.length!=0){
                call_notarized_num.setVisibility(View.VISIBLE);
                call_notarized_num.setText(files.length+"");
            }else{
                call_notarized_num.setVisibility(View.GONE);
            }
        }else {
            call_notarized_num.setVisibility(View.GONE);
        }

    }

    /**
     * Fragment可见时调用
     */
    @Override
    public void onResume() {
        // Runs on every return to the fragment. The call badge is recounted and a fresh location
        // is requested; its callback overwrites lLatitude and lLongitude, which later photo and
        // video captures use.
        super.onResume();
        //刷新通话录音数量
        getCallSize();
        OtherUtils.setStatusBar(getActivity(),true,R.color.white_slight);
        //获取定位信息
        baiduMapLocateUtil.locate(getActivity(), new BaiduMapLocateUtil.OnLocateCompletedListener() {
            @Override
            public void onLocateCompleted(double latitude, double longitude) {
                lLatitude = latitude;
                lLongitude = longitude;
            }
        });
    }

    /**
     * Fragment视图将要销毁时执行
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 初始化WebView配置
     */
    private void initWebView() {
        // A fully transparent background lets the layout behind the help page show through.
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        //常用设置
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // Page scripts can call android.gotoWeb(url); only methods marked @JavascriptInterface in
        // JSInterface are reachable from JavaScript.
        webView.addJavascriptInterface(new JSInterface(), "android");
        // The help page URL ends with the user id, so each user gets their own page; it is loaded
        // only on the first initialization.
        if (!isInitWebview) {
            String url = Constant.httpWeb() + "/homeHelp/" + Constant.getUserid();
            //加载首页帮助页
            webView.loadUrl(url);
        }
        // Both overrides return true, so the WebView never follows a link on its own and
        // openHomeUrl decides. The String version serves platforms older than N, and the
        // WebResourceRequest version serves N and later.
        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                openHomeUrl(request.getUrl());
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openHomeUrl(Uri.parse(url));
                return true;
            }
        });
        isInitWebview = true;
    }

    /**
     * 首页站点内的链接在当前WebView中打开，其他链接交给系统处理
     * @param uri 目标地址
     */
    private void openHomeUrl(Uri uri) {
        // A link counts as same-site only when scheme and host match case-insensitively and the
        // ports are equal. getPort gives -1 when no port is written, so a link with an explicit
        // :443 does not match a base written without a port.
        Uri base = Uri.parse(Constant.httpWeb());
        boolean sameSite = uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(base.getScheme())
                && uri.getHost() != null && uri.getHost().equalsIgnoreCase(base.getHost())
                && uri.getPort() == base.getPort();
        if (sameSite) {
            webView.loadUrl(uri.toString());
            return;
        }
        // Other links go to whatever app handles ACTION_VIEW; when no app can, the exception is
        // only logged and the tap does nothing.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "openHomeUrl: " + e.getMessage());
        }
    }

    /**
     * Exposed to page scripts under the name "android"; gotoWeb opens the given url in
     * EWebNativeActivity, not in the home WebView.
     */
    private final class JSInterface {
        @JavascriptInterface
        public void gotoWeb(String url) {
            Intent intent = new Intent(getActivity(), EWebNativeActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * The switch handles the two confirmation screens used before a photo upload, and the if chain
     * after it handles capture results. SECURITY_SETTING_REQUEST_CODE retries authenticateApp only
     * if the device now has a secure lock. LOCK_REQUEST_CODE with RESULT_OK posts photoHashMap
     * with the same URL and callback that fingerSuccess uses.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constant.SECURITY_SETTING_REQUEST_CODE:
                if (OtherUtils.isDeviceSecure()) {
                    authenticateApp();
                }
                break;
            case Constant.LOCK_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    EOkHttpHelper.getInstance().signPost(Constant.httpHeadNotary() + "/photoEvidence", photoHashMap, okCallback);
                }
                break;
            default:
                break;
        }
        // A successful shot goes to photoResult. On cancel, the photo evidence list opens only
        // when ImgUtils.filepath is non-empty, and the path is cleared first, so a second cancel
        // opens nothing.
        if (requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_OK) {//requestCode = TAKE_PHOTO(传出去的任意值,)
            photoResult(data);
        } else if(requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_CANCELED){
            if(!TextUtils.isEmpty(ImgUtils.filepath)){
                ImgUtils.filepath = "";
                Intent intent = new Intent(getContext(), EvidenceListTextActivity.class);
                intent.putExtra(Constant.EVIDENCE_SELECT_LIST, "EvidenceListFragment");
                intent.putExtra(Constant.EVIDENCE_LIST_TITLE, "拍照证据");
                intent.putExtra(Constant.EVIDENCE_POSITION, Constant.PHOTO_EVIDENCE);
                startActivity(intent);
            }
        } else if(requestCode == Constant.VIDEO_REQUEST && resultCode == Constant.VIDEO_RESULT){
            Intent intent = new Intent(getContext(), EvidenceListTextActivity.class);
            intent.putExtra(Constant.EVIDENCE_SELECT_LIST, "EvidenceListFragment");
            intent.putExtra(Constant.EVIDENCE_LIST_TITLE, "录像证据");
            intent.putExtra(Constant.EVIDENCE_POSITION, Constant.VIDEO_EVIDENCE);
            startActivity(intent);
        } else if(requestCode == Constant.MIC_REQUEST && resultCode == Constant.MIC_RESULT){
            Intent intent = new Intent(getContext(), EvidenceListTextActivity.class);
            intent.putExtra(Constant.EVIDENCE_SELECT_LIST, "EvidenceListFragment");
            intent.putExtra(Constant.EVIDENCE_LIST_TITLE, "录音证据");
            intent.putExtra(Constant.EVIDENCE_POSITION, Constant.AUDIO_EVIDENCE);
            startActivity(intent);
        }
    }

    /**
     * 请求服务器地址,得到evidenceId(证据编号)
     */
    private EOkHttpHelper.OkCallback okCallback = new EOkHttpHelper.OkCallback() {
        // Runs after a photo upload succeeds. The server's ecCode becomes evidenceId, and sevePath
        // then stores the photo, records it in the database and reopens the camera.
        @Override
        public void onSuccees(JSONObject response) {
            Log.d("TAG", "response -> " + response.toString());
            evidenceId = response.getString("ecCode");
            sevePath(evidenceId);
            Log.d("EvidenceId", "onResponse: " + evidenceId);
            Toast.makeText(EApplication.getContext(), "证据上传成功", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 气泡提示
     * @param i 引导类型编号
     * @return 是否显示了引导
     */
    private boolean showGuide(int i) {
        //不同引导对应的标识
        String catLogo = "GuideFirstType" + i;
        // Each guide number has its own flag "GuideFirstType<i>", set as soon as the guide is
        // launched. The guide therefore appears only while its flag is unset, and a true return
        // tells the caller to stop for this tap.
        if (!Constant.getSPBoolean(catLogo)) {
            Intent intent = new Intent(getActivity(), GuideHomeActivity.class);
            intent.putExtra("imageName", catLogo);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            Constant.setSPBoolean(catLogo, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 调起系统相机拍照，照片存至临时文件
     */
    private void saveImageToGallery() {
        // 激活系统的相机应用程序
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        //授予读取Uri的权限
        getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Every shot goes to one fixed file, tempEvidence/photo_temp.jpg under external storage,
        // so each launch overwrites the previous shot; photoResult must read it before the next
        // launch.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tempEvidence";
        Log.d(TAG, "saveImageToGallery: " + path);
        //创建文件的存放路径
        File filePath = new File(path);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        tempfileName = "photo_temp.jpg";
        filepath = path + "/" + tempfileName;
        tempfile = new File(filePath, tempfileName);
        tempUri = Uri.fromFile(tempfile);
        //存储照片的多媒体数据
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        //对照相返回的结果进行判断
        startActivityForResult(getImageByCamera, TAKE_PHOTO);
    }

    /**
     * 照相结果处理
     * @param data(照片)
     */
    private void photoResult(Intent data) {
        // Turns the shot into an upload request. It copies the temp file to the gallery, reads it
        // back as a Bitmap for its dimensions, hashes it, adds device, time, gps and network data,
        // and then asks for fingerprint confirmation. A caught read failure shows a toast and
        // leaves photoHashMap as it was.
        Log.d(TAG, "开始回调");
        //获取拍到的图像（连带着照相的某些数据（缩略图））
        Uri uri = null;
        // When the camera returns a Uri in data, it replaces tempUri, but the bytes are still read
        // from filepath.
        if (data != null && data.getData() != null) {
            tempUri = data.getData();
        }
        // 照片在 EXTRA_OUTPUT 指定的临时文件中，相机是否返回了 Uri 都从临时文件读取
        if (tempUri != null) {
            if (tempUri != null) {
                tempfile = ImageCompressUtils.getFile(EApplication.getContext(), filepath);
            }
            //保存图片
            boolean ret = ImgUtils.saveImageToGallery("newPhotoEvidence",mContext, filepath,time);
            //每次进行照相创建相册文件夹
            newPhotoPath = ImgUtils.filepath;
            // newPhotoPath is read from ImgUtils.filepath right after the save call, so that call
            // must come first; the Uri built below from this path is the one the Bitmap is read
            // from.
            File path = new File(newPhotoPath);
            if (!path.exists()) {
                path.mkdirs();
            }
            // The temp file is deleted only when the gallery copy succeeded, so a failed copy
            // leaves the shot on disk.
            if (ret) {
                //删除临时文件
                tempfile.delete();
            }
            // On N and later, FileProvider gives a content Uri; its authority string must match
            // the provider the app declares.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(EApplication.getContext(), "com.sylero.evidence.fileprovider", path);
            } else {
                uri = Uri.fromFile(path);
            }
        }
        try {
            //通过ContentResolver读取图片为Bitmap
            bitmap = MediaStore.Images.Media.getBitmap(EApplication.getContext().getContentResolver(), uri);
            // Example: a photo 3000 pixels wide and 4000 high gives frame "3000 x 4000".
            frame = String.valueOf(bitmap.getWidth()) + " x " + String.valueOf(bitmap.getHeight());
            organization = Constant.getOrganization();
            deviceType = SystemUtil.getSystemModel();
            deviceVersion = SystemUtil.getSystemVersion();
            //得到照片的输入流，拍照完文件流关闭，仍需要在此开启
            FileInputStream fs = new FileInputStream(newPhotoPath);
            // size and md5 both describe the gallery copy at newPhotoPath, not the temp file; md5
            // is stored lower-cased.
            File file = new File(newPhotoPath);
            size = file.length();
            md5 = CipherUtils.md5(fs).toLowerCase();

            time = System.currentTimeMillis();
            // ctime is in whole seconds: a time of 12345678 ms gives 12345. MediaThread later
            // writes the millisecond value time to the database.
            ctime = (int) (time / 1000);

            // Exact zeros mean no location has arrived yet; otherwise gps reads
            // "latitude,longitude", for example "30.5,114.25".
            if(lLatitude == 0.00 && lLongitude == 0.00){
                gps = "-";
            }else {
                gps = String.valueOf(lLatitude)+","+String.valueOf(lLongitude);
            }
            //得到照片的输入流，拍照完文件流关闭，需要在此开启
            FileInputStream inputStream = new FileInputStream(newPhotoPath);
            // ecHash combines ctime, the photo bytes from a fresh stream, gps, the uuid read in
            // initView, and md5.
            ecHash = getEcHash.setEcHash(ctime, inputStream, gps, uuid, md5);
            // Example: getAPNType 0 stores netType 2 and getAPNType 1 stores 1; any other value
            // stores 0.
            if (NetWorkUtils.getAPNType(mContext) == 0) {
                netType = 2;
            }else if (NetWorkUtils.getAPNType(mContext) == 1){
                netType = 1;
            }else {
                netType = 0;
            }
            // Every value is put as a string. The map is kept in a field because the upload
            // happens later, from fingerSuccess or from the lock-screen result.
            photoHashMap = new HashMap();
            photoHashMap.put("frame", frame);
            photoHashMap.put("organization", String.valueOf(organization));
            photoHashMap.put("deviceType", deviceType);
            photoHashMap.put("deviceVersion", deviceVersion);
            photoHashMap.put("md5", md5);
            photoHashMap.put("size", String.valueOf(size));
            photoHashMap.put("ctime", String.valueOf(ctime));
            photoHashMap.put("gps", gps);
            photoHashMap.put("ecHash", ecHash);
            photoHashMap.put("netType", String.valueOf(netType));
            // setFingerPrint comes from the base class and receives this fragment as the callback
            // target; the upload itself happens in fingerSuccess.
            setFingerPrint(HomepageFragment.this);

            ImgUtils.filepath = "";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "照片读取失败，请重新拍照", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "照片读取失败，请重新拍照", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 照相结果的路径配置
     * @param evidenceId(证据编号)
     */
    private void sevePath(String evidenceId) {
        // Does nothing when the reply had no ecCode. Otherwise the photo at newPhotoPath is saved
        // again under the photoEvidence label; on success, the temp file is deleted and
        // MediaThread records the photo on a background thread. The camera is relaunched whether
        // or not that save worked, so shooting continues until the user cancels.
        this.evidenceId = evidenceId;
        if (this.evidenceId != null) {
            boolean ret = ImgUtils.saveImageToGallery("photoEvidence",mContext, newPhotoPath,time);
            if (ret) {
                //删除临时文件
                tempfile.delete();
                //启动子线程将数据保存到sqlite中
                new Thread(mediaThread).start();
            }
            saveImageToGallery();
        }
    }

    /**
     * 将采集的照片信息写入数据库
     */
    private static class MediaThread implements Runnable {
        /**
         * Holds the fragment weakly, so a pending run does not itself keep the fragment reachable;
         * every field is read through get() when run executes.
         */
        WeakReference<HomepageFragment> weakReference;

        public MediaThread(HomepageFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            EDatabaseHelper eDatabaseHelper = EDatabaseHelper.getInstance();
            HashMap map = new HashMap<>();
            map.put("userId", Constant.getUserid());
            map.put("organization", Constant.getOrganization());
            // evidenceId, location, time, netType, ecHash, frame and size are taken from the
            // fragment at run time, so they describe the latest shot at that moment.
            map.put("evidenceId", weakReference.get().evidenceId);
            map.put("latitude", weakReference.get().lLatitude);
            map.put("longitude", weakReference.get().lLongitude);
            map.put("deviceType", SystemUtil.getSystemModel());
            map.put("deviceVersion", SystemUtil.getSystemVersion());
            map.put("time", weakReference.get().time);
            map.put("netType", weakReference.get().netType);
            map.put("ecHash", Constant.formatEcHashStr(weakReference.get().ecHash));
            map.put("frame", weakReference.get().frame);
            // path comes from the static ImgUtils.filepath as it stands when the thread runs, not
            // from newPhotoPath.
            map.put("path", ImgUtils.filepath);
            map.put("size", weakReference.get().size);
            // New rows start with isaddcart and isselected at 0; the row goes into the
            // Evidence_Photo table.
            map.put("isaddcart", 0);
            map.put("isselected", 0);
            eDatabaseHelper.insertData("Evidence_Photo", map);
        }
    }

    /**
     * 拍照动态获取权限
     */
    private void requestCemera() {
        // Asks for CAMERA only when it is not already held. Both callbacks are empty, so a denial
        // is not acted on here, and the photo tile still launches the camera intent.
        if (!PermissionsUtil.hasPermission(EApplication.getContext(), Manifest.permission.CAMERA)) {
            //没有此权限弹框：申请权限
            PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permission) {
                }

                @Override
                public void permissionDenied(@NonNull String[] permission) {
                }
            }, Manifest.permission.CAMERA);

        }

    }

    @Override
    public void fingerSuccess() {
        // Called through the getfingerSuccess interface; posts the map built by the latest
        // photoResult with signPost to the notary host, and okCallback handles the reply.
        EOkHttpHelper.getInstance().signPost(Constant.httpHeadNotary() + "/photoEvidence", photoHashMap, okCallback);
    }

    /**
     * 点击后弹框 ： 用来判断 "取证是否需要弹窗"
     */
    public void isEvidenceClick(Context context, final String saveFlag, String content){
        // A false flag means the notice is still due. The dialog runs setEvidenceSure only on the
        // positive button and stores the flag only if the box was ticked, so closing it any other
        // way starts nothing.
        if (!Constant.getSPBoolean(saveFlag)) {
            new MaterialDialog.Builder(context)
                    .content(content)
                    .positiveText("知道了")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (dialog.isPromptCheckBoxChecked()) {
                                Constant.setSPBoolean(saveFlag, true);
                            }
                            setEvidenceSure(saveFlag);
                        }
                    })
                    .checkBoxPromptRes(R.string.dont_ask_again, false, null)
                    .show();
        } else {
            setEvidenceSure(saveFlag);
        }
    }

    /**
     * 点击确认后的方法
     * @param str 取证类型标识
     */
    public void setEvidenceSure(String str){
        // Switches on the same flag string that isEvidenceClick received; an unknown string does
        // nothing. Sound and video use startActivityForResult so that onActivityResult can open
        // the evidence list afterwards.
        switch (str){
            case "EVIDENCE_FIRST_CALL":
                callEvidence();
                break;
            case "EVIDENCE_FIRST_PHOTO":
                //照相
                saveImageToGallery();
                break;
            case "EVIDENCE_FIRST_SCREEN":
                //点击截屏取证
                startActivity(new Intent(getActivity(), ScreenNotarizedActivity.class));
                break;
            case "EVIDENCE_FIRST_SOUND":
                //点击录音取证
                Intent intent_mic = new Intent(getActivity(), MicRecorderActivity.class);
                startActivityForResult(intent_mic, Constant.MIC_REQUEST);
                break;
            case "EVIDENCE_FIRST_VIDEO":
                //点击录像取证
                Intent intent = new Intent(getActivity(), CameraVideoActivity.class);
                // Video receives the latest location from onResume; when no fix has arrived yet,
                // 0.0 and 0.0 are sent.
                intent.putExtra(Constant.VIDEO_LATITUDE,lLatitude);
                intent.putExtra(Constant.VIDEO_LONGITUDE,lLongitude);
                intent.putExtra(Constant.VIDEO_ADDRESS,aAddress);
                startActivityForResult(intent, Constant.VIDEO_REQUEST);
                break;
            case "EVIDENCE_FIRST_WEB":
                //点击网页取证
                webEvidence();
                break;
            default:
                break;
        }
    }
}
