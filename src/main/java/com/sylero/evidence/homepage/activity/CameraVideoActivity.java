/*
 * Records a camera video as evidence in stages. startCamera has the camera write into one fixed
 * temp file. onActivityResult hands a non-empty result to readyData, which fills the shared fields
 * and videoHashMap. The submit click asks for authentication, and fingerSuccess then posts that
 * map. On a response with an ecCode, saveVideo stores the video and its row, and the screen
 * finishes. hasVideo links the stages: it is set only when readyData succeeds, and submit does
 * nothing without it.
 */
package com.sylero.evidence.homepage.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alnorio.compat.mmrc.MediaMetadataRetrieverCompat;
import com.code19.library.CipherUtils;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.util.ImgUtils;
import com.sylero.evidence.util.NetWorkUtils;
import com.sylero.evidence.util.SystemUtil;
import com.sylero.evidence.util.getEcHash;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.sylero.evidence.view.SimpleToolbar;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

/**
 * Camera-video evidence: the system camera records a video into a temp file, then the screen
 * hashes it, asks for fingerprint or device credential, posts the metadata to the notary server
 * and, once the server returns an ecCode, keeps the video with an Evidence_Video row and returns
 * Constant.VIDEO_RESULT.
 */
public class CameraVideoActivity extends EBaseActivity implements EBaseActivity.getfingerSuccess {
    /**
     * Request codes that onActivityResult tells apart: the camera, the device-credential screen
     * and the security settings screen.
     */
    private static final int VIDEO_CAPTURE = 1;
    private static final int LOCK_REQUEST_CODE = 221;
    private static final int SECURITY_SETTING_REQUEST_CODE = 233;

    private ImageView videoThumb;
    private TextView videoInfo;
    private Button videoSubmit;
    private String uuid;
    private double lLatitude, lLongitude;
    /**
     * One fixed path, reused by each recording on this screen, so a new capture replaces the
     * previous file.
     */
    private File tempFile;
    private boolean hasVideo;
    private Bitmap videoBitmap;
    //需要上传的参数
    private String frame, deviceType, deviceVersion, md5, gps, ecHash, evidenceId;
    private int duration, organization, ctime, netType;
    private long size, time;
    /**
     * String fields posted by fingerSuccess. Null until readyData completes.
     */
    private HashMap videoHashMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_video);

        SimpleToolbar toolbar = findViewById(R.id.simple_toolbar);
        toolbar.setMainTitle("录像取证");
        toolbar.setmTxtLeftTitleVisibility(View.VISIBLE);
        toolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setRightTitleVisibility(View.GONE);
        toolbar.setmCheckboxVisibility(View.GONE);

        videoThumb = findViewById(R.id.video_thumb);
        videoInfo = findViewById(R.id.video_info);
        videoSubmit = findViewById(R.id.video_submit);
        findViewById(R.id.video_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCamera();
            }
        });
        videoSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a video that readyData has read, the click is ignored.
                if (hasVideo) setFingerprint(CameraVideoActivity.this, CameraVideoActivity.this);
            }
        });

        uuid = getUuid(this);
        // Location comes from the caller's extras and defaults to 0.0. readyData turns both
        // coordinates at zero into gps "-".
        lLatitude = getIntent().getDoubleExtra(Constant.VIDEO_LATITUDE, 0.0);
        lLongitude = getIntent().getDoubleExtra(Constant.VIDEO_LONGITUDE, 0.0);
        tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tempEvidence", "video_temp.mp4");
        // Only on a fresh start, so a re-created screen does not open the camera a second time.
        if (savedInstanceState == null) startCamera();
    }

    /**
     * 调起系统相机录像，视频存至临时文件
     */
    private void startCamera() {
        // Creates the tempEvidence folder and removes the old file, so a length above 0 later
        // shows that the camera wrote a new one.
        tempFile.getParentFile().mkdirs();
        tempFile.delete();
        hasVideo = false;
        // Submit stays disabled until readyData has read the new file.
        videoSubmit.setEnabled(false);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The camera app must be able to write to the content URI to fill the file.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.sylero.evidence.fileprovider", tempFile));
        try {
            startActivityForResult(intent, VIDEO_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VIDEO_CAPTURE) {
            // A RESULT_OK that leaves the temp file empty is treated like a cancel.
            if (resultCode == Activity.RESULT_OK && tempFile.length() > 0) {
                readyData();
            } else if (!hasVideo) {
                // Nothing was recorded: back to the home screen.
                finish();
            }
        } else if (requestCode == LOCK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A confirmed device credential leads to the same upload as a fingerprint match.
            fingerSuccess();
        } else if (requestCode == SECURITY_SETTING_REQUEST_CODE) {
            // After returning from security settings, authentication is retried only if the device
            // is now secured.
            if (isDeviceSecure()) authenticateApp();
        }
    }

    /**
     * Measures and hashes the recorded video and builds the upload map, with the same fields the
     * screen recorder sends.
     */
    private void readyData() {
        try {
            // create() tries the FFmpeg retriever first. Either way the keys passed are platform
            // METADATA_KEY_* codes.
            MediaMetadataRetrieverCompat retriever = MediaMetadataRetrieverCompat.create();
            retriever.setDataSource(tempFile);
            // A missing value becomes the text "null" here, for example "1920 x null".
            frame = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + " x " + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Converts milliseconds to whole seconds, rounding down: 12345 ms gives 12. A missing
            // duration makes parseInt throw, which the catch below handles.
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            videoBitmap = retriever.getFrameAtTime();
            videoThumb.setImageBitmap(videoBitmap);
            organization = Constant.getOrganization();
            deviceType = SystemUtil.getSystemModel();
            deviceVersion = SystemUtil.getSystemVersion();
            // The file is read twice, once here for the MD5 and again in setEcHash, each time
            // through a new stream.
            md5 = CipherUtils.md5(new FileInputStream(tempFile)).toLowerCase();
            size = tempFile.length();
            time = tempFile.lastModified();
            // Last-modified time in seconds, for example 1500000000123 ms gives 1500000000.
            ctime = (int) (time / 1000);
            // Both coordinates at zero means no location. Otherwise the result is "lat,lng", for
            // example 10.5 and 20.25 give "10.5,20.25".
            gps = (lLatitude == 0.0 && lLongitude == 0.0) ? "-" : lLatitude + "," + lLongitude;
            ecHash = getEcHash.setEcHash(ctime, new FileInputStream(tempFile), gps, uuid, md5);
            // getAPNType 0 maps to netType 2, 1 maps to 1, and any other value maps to 0.
            if (NetWorkUtils.getAPNType(this) == 0) {
                netType = 2;
            } else if (NetWorkUtils.getAPNType(this) == 1) {
                netType = 1;
            } else {
                netType = 0;
            }
            // Numbers are turned into strings before they go into the map.
            videoHashMap = new HashMap();
            videoHashMap.put("frame", frame);
            videoHashMap.put("duration", String.valueOf(duration));
            videoHashMap.put("organization", String.valueOf(organization));
            videoHashMap.put("deviceType", deviceType);
            videoHashMap.put("deviceVersion", deviceVersion);
            videoHashMap.put("md5", md5);
            videoHashMap.put("size", String.valueOf(size));
            videoHashMap.put("ctime", String.valueOf(ctime));
            videoHashMap.put("gps", gps);
            videoHashMap.put("ecHash", ecHash);
            videoHashMap.put("netType", String.valueOf(netType));
            videoInfo.setText("时长：" + duration + "秒    分辨率：" + frame);
            hasVideo = true;
            videoSubmit.setEnabled(true);
        } catch (Exception e) {
            // Any failure leaves hasVideo false and submit disabled, so the user has to record
            // again.
            Log.e("CameraVideoActivity", e.toString());
            Toast.makeText(this, "视频读取失败，请重新录像", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void fingerSuccess() {
        // Depends on videoHashMap from readyData. The submit click only starts authentication when
        // hasVideo is true.
        EOkHttpHelper.getInstance().signPost(Constant.httpHeadNotary() + "/cameraVideo", videoHashMap, okCallback);
    }

    /**
     * Only the success path is handled here. A response without an ecCode leaves the screen open
     * and the video still submittable.
     */
    private EOkHttpHelper.OkCallback okCallback = new EOkHttpHelper.OkCallback() {
        @Override
        public void onSuccees(JSONObject result) {
            evidenceId = result.getString("ecCode");
            if (evidenceId != null) {
                saveVideo();
                Toast.makeText(CameraVideoActivity.this, "证据上传成功", Toast.LENGTH_SHORT).show();
                setResult(Constant.VIDEO_RESULT);
                finish();
            }
        }
    };

    /**
     * 上传成功后保存视频、缩略图和数据库记录
     */
    private void saveVideo() {
        ImgUtils.saveVideoToGallery(this, tempFile.getAbsolutePath(), videoBitmap, time);
        // saveVideoToGallery reports the stored video and thumbnail paths through ImgUtils' static
        // fields, so they are read right after the call.
        String path = ImgUtils.filepath;
        String pathImage = ImgUtils.fileimagepath;
        // The photo flow reads a non-empty ImgUtils.filepath as "a photo was taken".
        ImgUtils.filepath = "";
        // The temp file is deleted once the paths have been read, so the next capture starts from
        // an empty file.
        tempFile.delete();
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("userId", Constant.getUserid());
        values.put("organization", Constant.getOrganization());
        values.put("evidenceId", evidenceId);
        values.put("latitude", lLatitude);
        values.put("longitude", lLongitude);
        values.put("deviceType", deviceType);
        values.put("deviceVersion", deviceVersion);
        values.put("time", time);
        values.put("netType", netType);
        // The server got the raw ecHash, while the row stores the form that
        // Constant.formatEcHashStr returns.
        values.put("ecHash", Constant.formatEcHashStr(ecHash));
        values.put("duration", duration);
        values.put("frame", frame);
        values.put("path", path);
        values.put("pathImage", pathImage);
        values.put("size", size);
        // A new row starts with both flags at 0.
        values.put("isaddcart", 0);
        values.put("isselected", 0);
        // userId and organization are read from Constant at save time, not taken from the fields
        // that readyData filled.
        EDatabaseHelper.getInstance().insertData("Evidence_Video", values);
    }
}
