/*
 * Hosts a web page in a WebView and gives it a JavaScript bridge named "android". Through the
 * bridge the page starts native work: photos, ID-card and system camera captures, dialogs, file
 * sharing, evidence upload and returning to the app's lists. Results go back to the page through
 * evaluateJavascript calls to page functions such as uploadImage, uploadIDImg and okAction. Fields
 * carry state across the asynchronous steps: tempUri, takePhotoMsg and fileNewPath are set before
 * a capture, photo or share starts and are read when its result arrives. Navigation is intercepted
 * so that pay URLs are routed out and only the app's own host keeps the bridge.
 */
package com.sylero.evidence.homepage.activity;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.base.MainActivity;
import com.sylero.evidence.homepage.activity.mycert.EMyCertActivity;
import com.sylero.evidence.homepage.activity.mynotarized.EMyNotarizedActivity;
import com.sylero.evidence.homepage.activity.uploadfile.EUploadListActivity;
import com.sylero.evidence.homepage.activity.uploadfile.EUploadManage;
import com.sylero.evidence.homepage.activity.uploadfile.EUploadModel;
import com.sylero.evidence.homepage.model.EvidenceBean;
import com.sylero.evidence.util.BitmapToBase64Util;
import com.sylero.evidence.util.FileUtilStream;
import com.sylero.evidence.util.OtherUtils;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.sylero.evidence.view.camera.a361camera.Camera2Fragment;
import com.sylero.evidence.view.dialog.SelectImgDialog;
import com.wildma.idcardcamera.camera.CameraActivity;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打开本地web页面
 */
public class EWebNativeActivity extends EBaseActivity implements Camera2Fragment.TakePhoteCallback,SelectImgDialog.SelectImgDialogListener{
    private WebView webView;
    /**
     * Each value is also the startActivityForResult request code in startCommonCamera, so
     * onActivityResult tells front (1) from normal (2) captures by requestCode.
     */
    private int TypeCameraFront=1,TypeCameraNormal=2;
    /**
     * Location of the latest camera capture or gallery pick; a new capture overwrites it, so only
     * the most recent result can be decoded.
     */
    private Uri tempUri;
    private final static int IMAGE_REQUEST_CODE = 444;
    private final static int PHOTO_REQUEST_CODE = 333;
    /**
     * Tag the page passed to takePhoto, echoed back with the picture in takePhoteCallback; a
     * second takePhoto before the callback replaces it.
     */
    private String takePhotoMsg;
    /**
     * Either the fragment already in the R.id.textureView container or a fresh instance that
     * openCamera or closeCamera adds on first use.
     */
    private Camera2Fragment camera2Fragment;
    /**
     * Request code for the share chooser; its result deletes the shared copy at fileNewPath.
     */
    private int SHARE_FINISHED=666;
    /**
     * Path of the copy made for sharing in shareFile, read again when the chooser returns.
     */
    private String fileNewPath;
    private List<String> listEcCode;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_native);
        Intent intent=getIntent();
        // initView must run first because it finds webView, which initWebView then configures.
        initView();
        initWebView(intent);
        Bundle bundle=intent.getExtras();
        if (bundle!=null){
            bundle.getString("data");
            listEcCode=bundle.getStringArrayList("list");
            Log.e("JumpTestActivity","111111111");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initView(){
        OtherUtils.setStatusBar(this, true, R.color.white);
        webView= findViewById(R.id.webview);
        // After a configuration change the fragment manager may already hold the fragment;
        // otherwise a new one is created here and stays detached until openCamera or closeCamera
        // adds it.
        camera2Fragment = (Camera2Fragment)
                getFragmentManager().findFragmentById(R.id.textureView);
        if (camera2Fragment==null){
            camera2Fragment=Camera2Fragment.newInstance();
        }

    }

    private void initWebView(Intent intent){
        String url=intent.getStringExtra("url");
        WebSettings webSettings= webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //启用DOM存储
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //file页面不得访问任意来源
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        // Registered before the first load so the start page from the url extra has the bridge;
        // shouldOverrideUrlLoading decides it again for each later navigation.
        webView.addJavascriptInterface(new JSInterface(), "android");
        webView.loadUrl(url);
        // Page requests for camera or microphone are granted in full or denied as a whole, on the
        // UI thread, by comparing the requesting origin with the app's web host.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                Log.d("----------","onPermissionRequest");
                EWebNativeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    @TargetApi(21)
                    public void run() {
                        // Only the app's own pages get the camera and microphone.
                        if (isOwnPage(request.getOrigin())) {
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }
                    }
                });
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every path returns true, so the WebView never follows a link by itself; each
                // navigation is either handed to another app or the pay SDK, or reloaded through
                // loadUrl below.
                final String url=request.getUrl().toString();
                // WeChat pay links go to an external app; when no app handles the intent,
                // startActivity throws and a toast asks the user to install WeChat.
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(EWebNativeActivity.this,"没有安装微信，请安装微信后再进行支付",Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // The Alipay SDK inspects the URL and, when it takes it over, reports the outcome
                // through the callback, which moves to the UI thread before touching webView.
                PayTask task=new PayTask(EWebNativeActivity.this);
                final boolean isIntercepted=task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(H5PayResultModel result) {
                        final String url=result.getReturnUrl();
                        // An empty return URL leaves the current page as it is.
                        if (!TextUtils.isEmpty(url)){
                            EWebNativeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(url);

                                }
                            });
                        }
                        Log.d(Constant.ETag,"-----------="+url);
                    }
                });
                if (!isIntercepted) {
                    // An outside page (a pay page) loads without the native bridge; the app's own
                    // pages get it back.
                    if (isOwnPage(request.getUrl())) {
                        webView.addJavascriptInterface(new JSInterface(), "android");
                    } else {
                        webView.removeJavascriptInterface("android");
                    }
                    // Loading by hand lets a fixed Referer header go with every non-pay
                    // navigation, and the bridge change above applies from this load on.
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", "https://app.service.example");
                    webView.loadUrl(url, extraHeaders);
                }
                return true;
            }
        });
    }

    /**
     * Whether the page or origin is the app's own web host (Constant.httpWeb()): same scheme, host
     * and port.
     */
    private boolean isOwnPage(Uri page){
        // A page Uri without a scheme or authority never matches, because equals(null) is false;
        // http against https, or another port, also counts as foreign.
        Uri own=Uri.parse(Constant.httpWeb());
        return own.getScheme().equals(page.getScheme())&&own.getAuthority().equals(page.getAuthority());
    }

    private void callJs(){
        webView.evaluateJavascript("test5(123456)", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d("-------","onReceiveValue");
            }
        });
    }

    /**
     * JavaScript calls these methods on a thread other than the UI thread, so those that touch
     * views or start activities post their work through runOnUiThread.
     */
    private final  class JSInterface {
        @JavascriptInterface
        public void back(String s){
            if (s.equals("1")||s.equals("2"))
                backToList(s);
            else {
                finish();
                Log.d("evi","-------------test"+s);
            }
        }

        @JavascriptInterface
        public void msgOn(String msg){

        }

        @JavascriptInterface
        public void msgOff(String msg){

        }

        @JavascriptInterface
        public void takePhoto(final String msg) {
            EWebNativeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    takePhotoMsg=msg;
                    camera2Fragment.takePicture();

                }
            });

        }

        @JavascriptInterface
        public void showSuccess(String msg){
            Toast.makeText(EWebNativeActivity.this,msg,Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void showError(String msg){
            Toast.makeText(EWebNativeActivity.this,msg,Toast.LENGTH_SHORT).show();
        }
        @JavascriptInterface
        public void showAlertView(final String msg){
            EWebNativeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alertView(msg);
                }
            });
        }

        @JavascriptInterface
        public void openIdCardCamera(final String msg){
            EWebNativeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startIdCardCamera(msg);
                }
            });
        }

        @JavascriptInterface
        public void openFrontCamera(String msg){
            EWebNativeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startCommonCamera(TypeCameraFront);
                }
            });
        }

        @JavascriptInterface
        public void openCamera(String msg){
            EWebNativeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment is added to R.id.textureView only once; later calls only show
                    // it, so repeated openCamera calls don't stack copies.
                    FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction();
                    if (!camera2Fragment.isAdded()){
                        fragmentTransaction.add(R.id.textureView,camera2Fragment);
                    }
                    fragmentTransaction.show(camera2Fragment);
                    fragmentTransaction.commit();
                }
            });
        }

        @JavascriptInterface
        public void closeCamera(String msg){
            EWebNativeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Adding before hide lets closeCamera work even when openCamera never ran.
                    FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction();
                    if (!camera2Fragment.isAdded()){
                        fragmentTransaction.add(R.id.textureView,camera2Fragment);
                    }
                    fragmentTransaction.hide(camera2Fragment);
                    fragmentTransaction.commit();
                }
            });
        }

        @JavascriptInterface
        public void uploadFile(String msg){
            Constant.removeEvidenceData();
            String[] arrStr=msg.split(",");
            Integer.parseInt(arrStr[1]);
            final String applyId=arrStr[2];
            EWebNativeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backToList("1");
                    onUpload(applyId);
                }
            });
        }

        @JavascriptInterface
        public void paySuc(String msg){
             Constant.removeEvidenceData();
        }

        @JavascriptInterface
        public void commonCamera(String msg){
            EWebNativeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startCommonCamera(TypeCameraNormal);
                }
            });

        }
        @JavascriptInterface
        public void shareFileUrl(final String msg){
            EWebNativeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareFile(msg);

                }
            });
        }

        @JavascriptInterface
        public void problemImg(String msg){
            EWebNativeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SelectImgDialog.getInstance(EWebNativeActivity.this,EWebNativeActivity.this);
                }
            });
        }


    }

    /**
     * Starts MainActivity with id 0, then opens EMyNotarizedActivity on top for "1" or
     * EMyCertActivity for "2"; any other text opens only MainActivity. This activity is not
     * finished here.
     */
    private void backToList(String text){
        Intent intent=new Intent(this,MainActivity.class);
        intent.putExtra("id",0);
        startActivity(intent);
        if (text.equals("1")){
            Intent intent1=new Intent(this,EMyNotarizedActivity.class);
            startActivity(intent1);
        }else if (text.equals("2")){
            Intent intent1=new Intent(this,EMyCertActivity.class);
            startActivity(intent1);
        }
    }

    /**
     * "1" asks for the front of the ID card and anything else for side 2; the image path comes
     * back in onActivityResult's first branch.
     */
    private void startIdCardCamera(String s){
        if (s.equals("1")){
            //身份证正面
            CameraActivity.toCameraActivity(this, 1);
        }else {
            CameraActivity.toCameraActivity(this,2);}
    }
    private void startCommonCamera(int type){
        // The same file name is reused, so each capture overwrites the previous one; mkdir creates
        // only the last folder level.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String sdPath= Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"tempEvidence";
        String fileName="photo_temp_web.jpg";
        File dir = new File(sdPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dir, fileName);
        tempUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        // type is the request code, which lets onActivityResult choose uploadFrontImg or
        // uploadCommonImg.
        startActivityForResult(intent,type);
    }

    /**
     * Asks the server for the upload target of applyId; the reply's url, maxPostSize and
     * evidenceIds feed uploadFileWeb.
     */
    private void onUpload(String applyId){
        HashMap<String,Object> hashMap=new HashMap<>();
        hashMap.put("applyId",applyId);
        EOkHttpHelper.getInstance().tsPost(Constant.httpHead()+"/manageUpload", hashMap, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject result) {
                final String url=result.getString("url");
                final int size=result.getIntValue("maxPostSize");
                final List<String> listEvidenceIds= JSONArray.parseArray(result.getJSONArray("evidenceIds").toJSONString(),String.class);
                uploadFileWeb(url,size,applyId,listEvidenceIds);
            }
        });
    }

    private void uploadFileWeb(String url,int size,String applyId,List<String> listEvidenceIds){
        // Ids with no locally stored evidence (getEvidenceDetail returns null) are skipped.
        for (String evidenceId:listEvidenceIds){
            EvidenceBean bean= Constant.getEvidenceDetail(evidenceId);
            if (bean==null)
                continue;
            EUploadModel eUploadModel=new EUploadModel();
            String path=bean.getPath();
            eUploadModel.setPath(path);
            eUploadModel.setEcCode(evidenceId);
            eUploadModel.setUrlStr(url);
            eUploadModel.setApplyId(applyId);
            // maxPostSize is treated as megabytes: 2 gives 2*1024*1024 = 2097152 bytes per block.
            // Values of 2048 or more exceed int range and wrap.
            eUploadModel.setBlockSize(size*1024*1024);
            EUploadManage.getInstance().uploadFile(eUploadModel);
        }
        // Opens the upload list when the manager holds any model; otherwise shows the failure
        // toast.
        int count= EUploadManage.getInstance().arrModel.size();
        if (count>0){
            Intent mIntent=new Intent(this, EUploadListActivity.class);
            startActivity(mIntent);
        }else {
            Toast.makeText(this,"上传失败",Toast.LENGTH_SHORT).show();
        }
    }

    private void shareFile(String msg){
        // Expected form: url,suffix,name. For "u,pdf,AB12" the download is saved as AB12.pdf in
        // the share folder and then copied to tempEvidence/AB12.pdf under external storage.
        String[] arr=msg.split(",");
        if (arr.length<3){
            Toast.makeText(this,"服务端返回数据错误",Toast.LENGTH_SHORT).show();
            return;
        }
        String url1 = arr[0];
        final String suffix = arr[1];
        final String sn = arr[2];
        // The name and suffix must not lead the download or its copy out of their folders.
        if (sn.contains(File.separator)||suffix.contains(File.separator)){
            Toast.makeText(this,"服务端返回数据错误",Toast.LENGTH_SHORT).show();
            return;
        }
        File file=new File(Constant.getShareDir());
        if (!file.exists()){
            file.mkdir();
        }
        // The copy and the chooser run only after the download succeeds.
        EOkHttpHelper.getInstance().downloadFile(url1, Constant.getShareDir(), sn, suffix, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject result) {
                String path=Constant.getShareDir()+"/"+sn+"."+suffix;
                fileNewPath=Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"tempEvidence/"+sn+"."+suffix;
                String sdPath= Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"tempEvidence";
                File file1 = new File(sdPath);
                if (!file1.exists()) {
                    file1.mkdir();
                }
                // The copy sits outside the share folder and is the file offered to other apps;
                // onActivityResult deletes it when the chooser returns.
                FileUtilStream.copyFile(path,fileNewPath);

                Uri uri = FileUtil.getFileUri(EWebNativeActivity.this, "*/*", new File(fileNewPath));
                Share2.Builder builder = new Share2.Builder(EWebNativeActivity.this);
                // Makes the chooser report back under SHARE_FINISHED so that the copy can be
                // removed.
                builder.setOnActivityResult(SHARE_FINISHED);
                builder.setContentType("*/*")
                        .setShareFileUri(uri)
                        .forcedUseSystemChooser(true)
                        .setTitle("Share File")
                        .build()
                        .shareBySystem();


            }
        });
    }

    private void uploadProblemImg(){
        SelectImgDialog.getInstance(this,this);
    }

    private void alertView(String msg){
        // Expected form: reply,content,positive[,negative]. "ok,Delete?,Yes,No" shows "Delete?"
        // with Yes and No buttons, and only Yes calls okAction('ok') in the page.
        String[] arrStr=msg.split(",");
        final String postStr=arrStr[0];
        String title=arrStr[1];
        String pText=arrStr[2];
        MaterialDialog.Builder builder=new MaterialDialog.Builder(this)
                .content(title)
                .positiveText(pText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        webView.evaluateJavascript("okAction('"+postStr+"')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                Log.d("-------","onReceiveValue");

                            }
                        });
                    }
                });
        // A negative button appears only when exactly four fields are given.
        if (arrStr.length==4){
            builder.negativeText(arrStr[3]);
        }
        builder.show();
    }


    @Override
    public void takePhoteCallback(final Bitmap bitmap) {
        EWebNativeActivity.this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            String base64 = BitmapToBase64Util.bitmapToBase64(bitmap);
            String js="uploadImage('"+takePhotoMsg+","+base64+"')";
            webView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.d("-------","onReceiveValue");
                }
            });
        }
    });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 and 18 are the request and result pair this branch takes as the ID-card camera's
        // reply, whose image path is read from data.
        if (requestCode==17&&resultCode==18){
            String imgPath = CameraActivity.getImagePath(data);
            if (!TextUtils.isEmpty(imgPath)){
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                String base64 = BitmapToBase64Util.bitmapToBase64(bitmap);
                String js="uploadIDImg('"+base64+"')";
                webView.evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.d("-------","onReceiveValue");
                    }
                });
            }
        }else if (requestCode==TypeCameraFront&&resultCode==RESULT_OK){
            try {
                // 通过URI得到Bitmap
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        getContentResolver(), tempUri);

                String base64= BitmapToBase64Util.bitmapToBase64(bitmap);
                webView.evaluateJavascript("uploadFrontImg('" + base64 + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.d("-------", "onReceiveValue");
                    }
                });
            }
            catch (Exception e) {}
        }else if (requestCode==TypeCameraNormal&&resultCode==RESULT_OK){
            try {
                // 通过URI得到Bitmap
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        getContentResolver(), tempUri);

                String base64= BitmapToBase64Util.bitmapToBase64(bitmap);
                webView.evaluateJavascript("uploadCommonImg('" + base64 + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.d("-------", "onReceiveValue");
                    }
                });
            }
            catch (Exception e) {

            }
        }else if (requestCode==SHARE_FINISHED){
            File file=new File(fileNewPath);
            file.delete();
        }else if (requestCode==PHOTO_REQUEST_CODE||requestCode==IMAGE_REQUEST_CODE){
            try {
                if (requestCode==IMAGE_REQUEST_CODE){
                    tempUri=data.getData();

                }

                // 通过URI得到Bitmap
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        getContentResolver(), tempUri);
                String base64= BitmapToBase64Util.bitmapToBase64(bitmap,30);
                webView.evaluateJavascript("uploadProblemImg('" + base64 + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.d("-------", "onReceiveValue");
                    }
                });
            }
            catch (Exception e) {

            }
        }
    }

    @Override
    public void getImgForCamera() {
        String sdPath= Environment.getExternalStorageDirectory().getAbsolutePath()+"/Camera";
        String fileName="photo_temp_problem.jpg";
        File dir = new File(sdPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dir, fileName);
        tempUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(intent,PHOTO_REQUEST_CODE);
    }

    @Override
    public void getImgForPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }

    @Override
    public void selectDetailImg(int count) {

    }

}
