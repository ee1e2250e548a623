/*
 * Runs a screen-recording evidence flow from a single button that either starts or stops a
 * recording. Starting asks the system for screen-capture permission and hands the grant to the
 * ScreenRecorder service. Stopping reads the recorded file's resolution, duration, size,
 * modification time and MD5, mixes them with location and a device id into a hash, and packs
 * everything into a form map. The map is posted to the notary "/video" endpoint only after the
 * user confirms identity, by fingerprint or else by the device credential. A returned ecCode then
 * produces a thumbnail and a local database row, and a later key press opens the evidence list.
 * Static fields carry the file paths between the stop, the service start and the save step.
 */
package com.sylero.evidence.homepage.activity;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.code19.library.CipherUtils;
import com.alnorio.compat.mmrc.MediaMetadataRetrieverCompat;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.database.Evidence_ScreenRec;
import com.sylero.evidence.evidencelist.activity.EvidenceListTextActivity;
import com.sylero.evidence.util.BaiduMapLocateUtil;
import com.sylero.evidence.util.NetWorkUtils;
import com.sylero.evidence.util.ScreenRecorder;
import com.sylero.evidence.util.SystemUtil;
import com.sylero.evidence.util.getEcHash;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ScreenNotarizedActivity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;
    /**
     * Request codes that tell onActivityResult which of its three flows is returning: the capture
     * grant, the credential confirmation, or a return from the security settings.
     */
    private static final int START_RECORDING = 1;
    private static final int LOCK_REQUEST_CODE = 221;
    private static final int SECURITY_SETTING_REQUEST_CODE = 233;
    /**
     * 0.0 for both coordinates means no fix has arrived yet, and screenResult then sends "-" as
     * gps.
     */
    private double lLatitude = 0.0;
    private double lLongitude = 0.0;
    public static MediaProjectionManager mMediaProjectionManager;
    public static ImageView mButton;
    /**
     * Filled by screenResult from the stopped recording and read again by saveScreenPath, so the
     * database row matches the form that was posted.
     */
    private int organization, userId;
    private long time;
    private String ecHash, deviceType, deviceVersion, md5, frame, gps, uuid;
    private int netType, ctime, duration;
    private long size;
    private MaterialDialog dialog;
    private MaterialDialog.Builder builder;
    /**
     * Built by screenResult with only String values and posted later, from either the fingerprint
     * success callback or the credential result.
     */
    private HashMap screenHashMap;
    public static File file;
    private Evidence_ScreenRec evidence_screenRec;
    /**
     * screenSuc becomes "screenNotarized" after a successful save, which makes the next key press
     * open the evidence list.
     */
    private String screenSuc, evidenceId;
    public static String filepath, fileimagepath;
    public static Bitmap videobitmap;
    MediaMetadataRetrieverCompat mediaMetadataRetrieverCompat;
    BaiduMapLocateUtil baiduMapLocateUtil = new BaiduMapLocateUtil();
    /**
     * This flag is cleared when a stop begins, so further taps are ignored. The fingerprint dialog
     * callbacks and the end of the credential check set it back to true.
     */
    private boolean isClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_recorder);

        mContext = this;
        mButton = findViewById(R.id.button);
        mButton.setOnClickListener(this);

        evidence_screenRec = new Evidence_ScreenRec();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // The device id becomes one input of ecHash in screenResult.
        uuid = getUuid(this);

        mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Location arrives asynchronously. If a recording stops before the callback runs, the
        // coordinates are still zero and gps becomes "-".
        baiduMapLocateUtil.locate(this, new BaiduMapLocateUtil.OnLocateCompletedListener() {
            @Override
            public void onLocateCompleted(double latitude, double longitude) {
                lLatitude = latitude;
                lLongitude = longitude;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity is sent to the back while recording, so on return the button image is
        // resynced with the service's actual state.
        if (ScreenRecorder.isRunning()) {
            mButton.setImageResource(R.drawable.stop);

        } else {
            mButton.setImageResource(R.drawable.start1);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode and data are the screen-capture grant, and they are handed to the service
        // unchanged. The path extras carry whatever the static fields hold at this moment. A
        // declined prompt starts nothing.
        if (requestCode == START_RECORDING && resultCode == RESULT_OK) {
            // 开始录屏功能
            Intent service = new Intent(ScreenNotarizedActivity.this, ScreenRecorder.class);
            // From Android O on, a background-started service must be started as a foreground
            // service. The extras are the same in both branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                service.putExtra("SCREEN_CODE", resultCode);
                service.putExtra("SCREEN_DATA", data);
                service.putExtra("SCREEN_FILE_PATH", filepath);
                service.putExtra("SCREEN_FILE_IMG_PATH", fileimagepath);
                service.putExtra("SCREEN_FILE", file);
                startForegroundService(service);
            } else {
                service.putExtra("SCREEN_CODE", resultCode);
                service.putExtra("SCREEN_DATA", data);
                service.putExtra("SCREEN_FILE_PATH", filepath);
                service.putExtra("SCREEN_FILE_IMG_PATH", fileimagepath);
                service.putExtra("SCREEN_FILE", file);
                startService(service);
            }
            mButton.setImageResource(R.drawable.stop);
            Toast.makeText(ScreenNotarizedActivity.this, "录屏进行中...", Toast.LENGTH_SHORT).show();
            // Moves the whole task to the background so the user goes on to other screens while
            // the service records.
            moveTaskToBack(true);
        }

        // The button is re-enabled whether or not the user confirmed, but the form is posted only
        // on RESULT_OK.
        if (requestCode == LOCK_REQUEST_CODE) {
            isClick = true;
            if (resultCode == RESULT_OK) {
                EOkHttpHelper.getInstance().signPost(Constant.httpHeadNotary() + "/video", screenHashMap, okCallback);
            }
        }

        //有生物识别功能手机未设置锁屏
        if (requestCode == SECURITY_SETTING_REQUEST_CODE) {
            // The user is back from the security settings. Confirmation is retried only if a
            // secure lock is now set; otherwise the record button answers again.
            if (isDeviceSecure()) authenticateApp();
            else isClick = true;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button) {
            if (isClick) {
                // With a recording running, a tap stops it and starts evidence processing.
                // Otherwise the tap requests a new capture grant.
                if (ScreenRecorder.isRunning()) {
                    isClick = false;
                    if (!ScreenRecorder.stopRecord()) {
                        // A recording that failed to stop holds no video to hash or upload; the
                        // button answers again.
                        isClick = true;
                        mButton.setImageResource(R.drawable.start1);
                        return;
                    }
                    try {
                        // The recorded file and thumbnail path are read from Constant and stored
                        // in the static fields that saveScreenPath uses later.
                        file = Constant.srfile;
                        fileimagepath = Constant.srfileimagepath;
                        filepath = file.getAbsolutePath();
                        // Computes the metadata and hash and then opens the identity prompt. If
                        // the file cannot be opened, nothing is posted, but the button still
                        // returns to its start image.
                        screenResult();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    mButton.setImageResource(R.drawable.start1);

                } else {
                    // The starting path leaves the button enabled; the result comes back to
                    // onActivityResult under START_RECORDING.
                    isClick = true;
                    Intent captureIntent = null;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
                    }
                    startActivityForResult(captureIntent, START_RECORDING);
                }
            }
        }
    }

    //上传成功后回调
    private EOkHttpHelper.OkCallback okCallback = new EOkHttpHelper.OkCallback() {

        @Override
        public void onSuccees(JSONObject result) {
            // The server's evidence code is read from "ecCode" and passed on; saveScreenPath
            // handles a missing value by deleting the recording.
            String evidenceId = result.getString("ecCode");
            saveScreenPath(evidenceId);
            Log.d("EvidenceId", "onResponse: " + evidenceId);
            Toast.makeText(ScreenNotarizedActivity.this, "证据上传成功", Toast.LENGTH_SHORT).show();

        }
    };

    //上传成功后保存数据
    public void saveScreenPath(String evidenceId) {
        this.evidenceId = evidenceId;
        // A null evidence id means nothing was registered, so the recording file is deleted and no
        // row is written.
        if (evidenceId != null) {
            try {
                // A frame is pulled from the video and written as a quality-100 JPEG to
                // fileimagepath. A media-scan broadcast then makes that image visible to gallery
                // apps.
                MediaMetadataRetrieverCompat mediaMetadataRetrieverCompat = MediaMetadataRetrieverCompat.create();
                mediaMetadataRetrieverCompat.setDataSource(file);
                videobitmap = mediaMetadataRetrieverCompat.getFrameAtTime();
                FileOutputStream newOut = new FileOutputStream(new File(fileimagepath));
                videobitmap.compress(Bitmap.CompressFormat.JPEG, 100, newOut);
                newOut.flush();
                newOut.close();
                Uri localUri = Uri.fromFile(new File(fileimagepath));
                Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                sendBroadcast(localIntent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Arms onKeyDown so that the next key press leads to the evidence list.
            screenSuc = "screenNotarized";
            EDatabaseHelper eDatabaseHelper = EDatabaseHelper.getInstance();
            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put("userId", Constant.getUserid());
            values.put("organization", Constant.getOrganization());
            values.put("evidenceId", this.evidenceId);
            values.put("latitude", lLatitude);
            values.put("longitude", lLongitude);
            values.put("deviceType", SystemUtil.getSystemModel());
            values.put("deviceVersion", SystemUtil.getSystemVersion());
            values.put("time", time);
            values.put("netType", netType);
            values.put("ecHash", Constant.formatEcHashStr(ecHash));
            values.put("duration", duration);
            values.put("frame", frame);
            values.put("path", filepath);
            values.put("pathImage", fileimagepath);
            values.put("size", size);
            // New rows start out neither added to the cart nor selected.
            values.put("isaddcart", 0);
            values.put("isselected", 0);
            eDatabaseHelper.insertData("Evidence_ScreenRec", values);
        } else {
            new File(filepath).delete();
        }

    }

    //视频取证md5，判断网络状态
    protected void screenResult() throws FileNotFoundException {
        mediaMetadataRetrieverCompat = MediaMetadataRetrieverCompat.create();
        mediaMetadataRetrieverCompat.setDataSource(file);
        // Joins the width and height metadata, for example "1080 x 1920".
        frame = mediaMetadataRetrieverCompat.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + " x " + mediaMetadataRetrieverCompat.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // Duration metadata is in milliseconds and integer division truncates it to seconds: 65432
        // ms gives 65.
        duration = Integer.parseInt(mediaMetadataRetrieverCompat.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        organization = Constant.getOrganization();
        userId = Constant.getUserid();
        deviceType = SystemUtil.getSystemModel();
        deviceVersion = SystemUtil.getSystemVersion();
        // The MD5 is lowercased before it goes into the form and into the hash input.
        md5 = CipherUtils.md5(new FileInputStream(filepath)).toLowerCase();
        File file = new File(filepath);
        size = file.length();
        // time keeps the modification time in milliseconds for the database row. ctime is the same
        // time in whole seconds for the server: 12345678 ms gives 12345.
        time = file.lastModified();
        ctime = (int) (time / 1000);
        // A fix of 31.2, 121.5 gives "31.2,121.5". Only when both coordinates are exactly zero is
        // "-" sent.
        gps = (lLatitude == 0.0 && lLongitude == 0.0) ? "-" : String.valueOf(lLatitude) + "," + String.valueOf(lLongitude);
        // The evidence hash combines ctime, the file contents, gps, the device id and the MD5, and
        // opens a second stream on the file for this.
        ecHash = getEcHash.setEcHash(ctime, new FileInputStream(filepath), gps, uuid, md5);
        // Maps the APN type to netType: 0 gives 2, 1 gives 1, and any other value gives 0.
        if (NetWorkUtils.getAPNType(mContext) == 0) {
            netType = 2;
        } else if (NetWorkUtils.getAPNType(mContext) == 1) {
            netType = 1;
        } else {
            netType = 0;
        }

        // Every value is converted to a String before it goes into the posted form map.
        screenHashMap = new HashMap();
        screenHashMap.put("frame", frame);
        screenHashMap.put("duration", String.valueOf(duration));
        screenHashMap.put("organization", String.valueOf(organization));
        screenHashMap.put("deviceType", deviceType);
        screenHashMap.put("deviceVersion", deviceVersion);
        screenHashMap.put("md5", md5);
        screenHashMap.put("size", String.valueOf(size));
        screenHashMap.put("ctime", String.valueOf(ctime));
        screenHashMap.put("gps", gps);
        screenHashMap.put("ecHash", ecHash);
        screenHashMap.put("netType", String.valueOf(netType));
        // The upload waits for the identity check that identifypost starts.
        identifypost();
    }

    //弹出指纹对话框，读取指纹
    protected void identifypost() {
        final FingerprintIdentify mFingerprintIdentify = new FingerprintIdentify(this);
        // Without usable fingerprint hardware or enrolled prints, the flow goes straight to
        // device-credential confirmation.
        if (mFingerprintIdentify.isFingerprintEnable()) {
            builder = new MaterialDialog.Builder(mContext)
                    .title("指纹解锁")
                    .iconRes(R.drawable.ic_fp_40px)
                    .content("请您轻触指纹模块进行身份验证")
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Dismissing or cancelling the dialog stops the fingerprint scan and
                            // re-enables the button without posting anything.
                            isClick = true;
                            mFingerprintIdentify.cancelIdentify();
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            isClick = true;
                            mFingerprintIdentify.cancelIdentify();
                        }
                    });
            dialog = builder.build();
            dialog.show();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    // Passes 3 to the library as the attempt count; onNotMatch reports how many
                    // tries remain.
                    mFingerprintIdentify.startIdentify(3, new BaseFingerprint.FingerprintIdentifyListener() {
                        @Override
                        public void onSucceed() {
                            isClick = true;
                            dialog.dismiss();
                            if (netType == 2) {
                                Toast.makeText(mContext, "取证失败，请检查网络状况", Toast.LENGTH_SHORT).show();
                            }
                            // A matching fingerprint posts the form, and okCallback receives the
                            // server's reply.
                            EOkHttpHelper.getInstance().signPost(Constant.httpHeadNotary() + "/video", screenHashMap, okCallback);
                        }

                        @Override
                        public void onNotMatch(int availableTimes) {
                            isClick = true;
                            Toast.makeText(mContext, "指纹识别失败，剩余" + availableTimes + "次机会", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailed(boolean isDeviceLocked) {
                            isClick = true;
                            dialog.dismiss();
                            // When fingerprint identification gives up, confirmation falls back to
                            // the device PIN, pattern or password.
                            authenticateApp();
                        }

                        @Override
                        public void onStartFailedByDeviceLocked() {
                            isClick = true;
                        }
                    });
                }
            });
        } else {
            authenticateApp();
        }
    }

    //使用解锁守护生物识别进行身份认证
    @Override
    public void authenticateApp() {
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The intent is null when no secure lock screen is set, so startActivityForResult
            // throws. The catch then opens the security settings, which return under
            // SECURITY_SETTING_REQUEST_CODE.
            Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(getResources().getString(R.string.VerifyIdentify), getResources().getString(R.string.VerifyContext));
            try {
                startActivityForResult(intent, LOCK_REQUEST_CODE);
            } catch (Exception e) {
                startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), SECURITY_SETTING_REQUEST_CODE);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean isDeviceSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        // Reports whether a PIN, pattern or password lock is set. Below Jelly Bean the device
        // always counts as not secure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return keyguardManager.isKeyguardSecure();
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key after a successful save opens the screen-recording evidence list once and
        // finishes this activity. The event is still passed on to super.
        if ("screenNotarized".equals(screenSuc)) {
            screenSuc = "";
            Intent screenIntent = new Intent(this, EvidenceListTextActivity.class);
            screenIntent.putExtra(Constant.EVIDENCE_SELECT_LIST, "EvidenceListFragment");
            screenIntent.putExtra(Constant.EVIDENCE_LIST_TITLE, "录屏证据");
            screenIntent.putExtra(Constant.EVIDENCE_POSITION, Constant.SCREENRECORD_EVIDENCE);
            startActivity(screenIntent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
