/*
 * Previews media evidence full-screen in a Jzvd player, starting playback at once, and can save a
 * call recording as notarized evidence. The save button appears only for call-recording evidence
 * with one exact title; tapping it starts a fingerprint or lock check through the base activity.
 * fingerSuccess and onActivityResult both call postData, which hashes the file, posts its metadata
 * to the notary service, then copies the recording into app storage, deletes the source, stores a
 * database row and closes the screen.
 */
package com.sylero.evidence.evidencelist.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.alibaba.fastjson.JSONObject;
import com.code19.library.CipherUtils;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.util.NetWorkUtils;
import com.sylero.evidence.util.SystemUtil;
import com.sylero.evidence.util.getEcHash;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 预览影音类型证据（视频，录屏，录音，通话录音）
 */

public class ActivityTransitionToMedia extends EBaseActivity implements View.OnClickListener, EBaseActivity.getfingerSuccess {
    private JzvdStd videoView;
    private ImageView videoView_iv;
    private TextView exit;
    private TextView save;
    private String evidencePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar through the window's decor view.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);  // 隐藏通知栏

        setContentView(R.layout.activity_transition_to_video);

        videoView_iv = findViewById(R.id.videoView_iv);
        videoView = findViewById(R.id.videoView);
        exit = findViewById(R.id.exit);
        save = findViewById(R.id.save);
        save.setOnClickListener(this);

        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Exit calls Jzvd.backPress before finishing, the same call onBackPressed makes.
                Jzvd.backPress();
                ActivityTransitionToMedia.this.finish();
            }
        });

        String type = getIntent().getStringExtra("DETAIL_TYPE");
        evidencePath = getIntent().getStringExtra("DETAIL_PATH");
        String thumbImg = getIntent().getStringExtra("DETAIL_THUMB_IMG");
        String title = getIntent().getStringExtra("DETAIL_VIDEO_TITLE");

        // A switch on a String throws NullPointerException when DETAIL_TYPE is missing; an
        // unlisted type keeps the layout's default visibility.
        switch(type) {
            case "Evidence_Video":
            case "Evidence_ScreenRec":{  // 视频和录屏都是显示初始化界面，点击开始后播放
                save.setVisibility(View.GONE);
                videoView_iv.setVisibility(View.GONE);
                // DETAIL_THUMB_IMG must be set for these types, since new File rejects a null
                // path.
                videoView.thumbImageView.setImageURI(Uri.fromFile(new File(thumbImg)));
                break;
            }
            case "Evidence_CallRec": {
                videoView_iv.setVisibility(View.VISIBLE);
                // Only this exact title gets the save button; other call recordings are view-only.
                if ("通话录音证据".equals(title)) {
                    save.setVisibility(View.VISIBLE);
                } else {
                    save.setVisibility(View.GONE);
                }
                break;
            }
            case "Evidence_Audio": {
                videoView_iv.setVisibility(View.VISIBLE);
                save.setVisibility(View.GONE);
                break;
            }
        }

        // 加载、获取证据信息，并展示界面。
        videoView.setUp(evidencePath, "",Jzvd.SCREEN_WINDOW_FULLSCREEN);
        videoView.startButton.performClick();                  // 用户未选择不会进行播放，需要手动调用开始函数

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Jzvd.backPress();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save) {  // 点击上传通话录音证据
            // setFingerprint comes from EBaseActivity; fingerSuccess and onActivityResult below
            // both lead on to postData.
            setFingerprint(this, this);
        }
    }

    /**
     * 发送证据信息请求，获取公证信息返回本地归档
     */
    private void postData() {
        try {
            // DETAIL_HashMap must hold string values under phone, type, time, duration, gps and
            // macId; a missing key or non-numeric text throws, and the outer catch only prints it,
            // so nothing is sent.
            HashMap fingerMap = (HashMap) getIntent().getSerializableExtra("DETAIL_HashMap");
            final String phoneNo = (String) fingerMap.get("phone");     // 通话号码
            final int callType = Integer.valueOf((String) fingerMap.get("type"));  // 通话类型
            final long startTime = Long.valueOf((String) fingerMap.get("time"));        // 通话开始时间
            final int duration = Integer.valueOf((String) fingerMap.get("duration"));     // 通话时长
            final String gpss = (String) fingerMap.get("gps");     // GPS经纬度
            // gpss keeps the raw pair for the database row; gps, with "0.0,0.0" replaced by "-",
            // goes into the request and the hash.
            String gps = gpss;
            if(gps.equals("0.0,0.0"))
                gps = "-";

            final int macId = Integer.valueOf((String) fingerMap.get("macId"));
            final int organization = Constant.getOrganization();
            final String deviceType = SystemUtil.getSystemModel();
            final String deviceVersion = SystemUtil.getSystemVersion();

            // The file is read twice, once here for its lowercase MD5 and again below for ecHash.
            final String md5 = CipherUtils.md5(new FileInputStream(new File(evidencePath))).toLowerCase();
            final long size = new File(evidencePath).length();
            final long time = System.currentTimeMillis();
            // Milliseconds become whole seconds by truncation, e.g. 12345678 gives 12345; the same
            // ctime is both hashed and sent.
            final int ctime = (int)(time/1000);  // 取时间戳精确到秒

            final String ecHash = getEcHash.setEcHash(ctime, new FileInputStream(new File(evidencePath)), gps, getUuid(this), md5);
            // Maps the value from NetWorkUtils.getAPNType: 0 becomes 2, 1 stays 1, anything else
            // becomes 0.
            final int netType = (NetWorkUtils.getAPNType(this) == 0 ? 2 : (NetWorkUtils.getAPNType(this) == 1 ? 1 : 0));

            // macId, callType and startTime go in as numbers; the other numeric values are sent as
            // strings.
            HashMap<String, Object> para_post = new HashMap<>();
            para_post.put("macId", macId);
            para_post.put("duration", String.valueOf(duration));
            para_post.put("phoneNo", phoneNo);
            para_post.put("callType", callType);
            para_post.put("startTime", startTime);
            para_post.put("organization", String.valueOf(organization));

            para_post.put("deviceType", deviceType);  // 手机型号
            para_post.put("deviceVersion", deviceVersion);  // 操作系统版本号
            para_post.put("md5", md5);

            para_post.put("size", String.valueOf(size));
            para_post.put("ctime", String.valueOf(ctime));
            para_post.put("gps", gps);
            para_post.put("ecHash", ecHash);
            para_post.put("netType", String.valueOf(netType));

            // The rest of the save runs inside the success callback.
            EOkHttpHelper.getInstance().signPost(Constant.httpHeadNotary()+"/phonecall", para_post, new EOkHttpHelper.OkCallback() {
                @Override
                public void onSuccees(JSONObject jsonObject) {

                    final String ecCode = jsonObject.getString("ecCode");
                    String targetFilePath = getFilesDir()+"CallRecEvidenceData";
                    File dirCallRec = new File(targetFilePath);
                    if (!dirCallRec.exists()) {
                        dirCallRec.mkdir();  // 不存在则生成此文件夹
                    }

                    Date date = new Date(System.currentTimeMillis());
                    // Names the copy by the current time to the second, call_ plus a 14-digit
                    // yyyyMMddHHmmss stamp plus .mp3; two saves in the same second get the same
                    // name.
                    String fileName = "call_" + new SimpleDateFormat("yyyyMMddHHmmss").format(date) + ".mp3";
                    targetFilePath = targetFilePath + "/" + fileName;  // 录音重命名，复制到指定文件夹后删除源文件

                    try {
                        // The source is deleted only after the copy returns; a failing copy skips
                        // the delete and lands in the catch below.
                        FileUtils.copyFile(evidencePath, targetFilePath);
                        new File(evidencePath).delete();  // 源文件删除
                        // 保存本地数据库

                        String[] gpsArea = gpss.split(",");
                        // A gps value that does not split into exactly two parts ends the save
                        // here, after the copy and delete above, with no database row, no message
                        // and the screen left open.
                        if(gpsArea.length != 2)
                            return;
                        // Parsed from the raw pair, so an unknown position "0.0,0.0" is stored as
                        // 0.0 and 0.0 rather than "-".
                        double latitude = Double.valueOf(gpsArea[0]);
                        double longitude = Double.valueOf(gpsArea[1]);

                        EDatabaseHelper eDatabaseHelper = EDatabaseHelper.getInstance();
                        HashMap<String, Object> values = new HashMap<>();
                        values.put("userId", Constant.getUserid());
                        values.put("organization", Constant.getOrganization());
                        values.put("evidenceId", ecCode);
                        values.put("phoneNo", phoneNo);
                        values.put("callType", callType);
                        values.put("startTime", startTime);

                        values.put("latitude", latitude);
                        values.put("longitude", longitude);
                        values.put("deviceType", SystemUtil.getSystemModel());
                        values.put("deviceVersion", SystemUtil.getSystemVersion());
                        // time holds milliseconds here, while the request sent ctime in seconds.
                        values.put("time", time);
                        values.put("netType", netType);
                        // The stored hash goes through Constant.formatEcHashStr, unlike the value
                        // sent to the server.
                        values.put("ecHash", Constant.formatEcHashStr(ecHash));
                        values.put("duration", duration);
                        values.put("path", targetFilePath);
                        values.put("size", size);
                        values.put("isaddcart", 0);
                        values.put("isselected", 0);
                        values.put("isuploaded", 0);          // 上传状态默认未上传
                        eDatabaseHelper.insertData("Evidence_CallRec", values);
                        Toast.makeText(ActivityTransitionToMedia.this,"证据上传成功", Toast.LENGTH_SHORT).show();
                        // Same shutdown as the exit button.
                        Jzvd.backPress();
                        ActivityTransitionToMedia.this.finish();

                    } catch (Exception e) {
                        // Copy or insert failures are printed and the user is told.
                        e.printStackTrace();
                        Toast.makeText(ActivityTransitionToMedia.this, "证据保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            // Failures before the request, such as parsing the intent map or reading the file, are
            // only printed; no message reaches the user.
            e.printStackTrace();
        }
    }

    /**
     * 指纹回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A lock-screen check that returns RESULT_OK continues the save.
        if (requestCode == Constant.LOCK_REQUEST_CODE && resultCode == RESULT_OK) {
            postData();
        }

        // Coming back from security settings, authentication restarts only if the device now has a
        // secure lock.
        if (requestCode == Constant.SECURITY_SETTING_REQUEST_CODE) {
            if (isDeviceSecure())
                authenticateApp();
        }
    }

    @Override
    public void fingerSuccess() {
        // Fingerprint success continues the save the same way.
        postData();
    }
}
