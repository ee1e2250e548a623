/*
 * Records one audio clip, lets the user play it back, then uploads its metadata to the notary
 * "/voice" endpoint after fingerprint or lock-screen confirmation, and stores a local database row
 * once the server accepts it. The integer flag drives the single record button through three
 * steps: 1 starts recording, 2 stops it and sets up playback, 3 toggles playback. For an upload,
 * readyData fills recordHashMap, setFingerprint leads to fingerSuccess or onActivityResult, either
 * one posts the map, and okCallback calls saveAudio. The location fix is written by the callback
 * started in onResume and read from static fields. A non-empty micSuc makes onBack return
 * Constant.MIC_RESULT to the caller.
 */
package com.sylero.evidence.homepage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.code19.library.CipherUtils;
import com.alnorio.compat.mmrc.MediaMetadataRetrieverCompat;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.database.Evidence_Audio;
import com.sylero.evidence.util.BaiduMapLocateUtil;
import com.sylero.evidence.util.MicPlayUtil;
import com.sylero.evidence.util.NetWorkUtils;
import com.sylero.evidence.util.RecordingUtil;
import com.sylero.evidence.util.SystemUtil;
import com.sylero.evidence.util.getEcHash;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.sylero.evidence.view.SimpleToolbar;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import jaygoo.widget.wlv.WaveLineView;

/**
 * Implements getfingerSuccess so that setFingerprint(this, this) can call fingerSuccess back here
 * when verification passes.
 */
public class MicRecorderActivity extends EBaseActivity implements EBaseActivity.getfingerSuccess {

    public Evidence_Audio evidence_audio;
    BaiduMapLocateUtil baiduMapLocateUtil = new BaiduMapLocateUtil();
    //录音部分
    private ImageView mRecordButton = null;
    private Button mPauseButton = null;
    private TextView runTime;
    private TextView currentaudiotime;
    private TextView totalsudiotime;
    private TextView reRecord;
    private TextView addtonotarized;
    private SimpleToolbar mSimpleToolbar;
    private String uuid;
    /**
     * Button state: 1 means ready to record, 2 means recording, 3 means a clip exists and can be
     * played. onRecord reads it and moves it forward, and reRecord and addtonotarized set it back
     * to 1.
     */
    private int flag;
    /**
     * Cycles 0, 1, 2, 0 on each chronometer tick while recording.
     */
    private int mRecordPromptCount = 0;
    private static final String TAG = "MicRecorderActivity";
    private RecordingUtil recordingUtil;
    private MicPlayUtil micPlayUtil;
    private String micSuc;
    private String evidenceId;
    private Chronometer mChronometer = null;
    /**
     * Holds a negative offset in milliseconds, the time elapsed on the chronometer, so that
     * onPauseRecord can resume the count.
     */
    long timeWhenPaused = 0L; //stores time when user clicks pause button
    private LinearLayout seekbarView;
    private SeekBar seekbar;
    WaveLineView waveLineView;
    MediaMetadataRetrieverCompat mediaMetadataRetrieverCompat;
    /**
     * Static, so the last location fix outlives this instance. Both readyData and saveAudio read
     * it. A value of 0,0 means no fix has arrived.
     */
    public static double lLatitude;
    public static double lLongitude;
    public static String aAddress;
    //需要上传的参数
    private int duration;
    private int organization;
    private String deviceType;
    private String deviceVersion;
    private String md5;
    private long size;
    private long time;
    private int ctime;
    private String gps;
    private String ecHash;
    private int netType;
    /**
     * startTime is in milliseconds and is used for the on-screen length; audioBeginTime and
     * audioEndTime are in seconds and give the uploaded duration.
     */
    private long startTime, audioBeginTime, audioEndTime;
    /**
     * Upload parameters, all strings; readyData builds it, the /voice post sends it, and saveAudio
     * clears it after a successful upload.
     */
    private HashMap recordHashMap;
    public static StringBuilder result = new StringBuilder();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mic_recorder);
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Sets flag to 1, so the first tap on the record button starts a recording.
     */
    private void initView() {
        flag = 1;
        uuid = getUuid(MicRecorderActivity.this);
        seekbarView = findViewById(R.id.seekbarView);
        seekbar = findViewById(R.id.seekbar);
        currentaudiotime = findViewById(R.id.currentaudiotime);
        totalsudiotime = findViewById(R.id.totalsudiotime);
        mSimpleToolbar = findViewById(R.id.simple_toolbar);
        mSimpleToolbar.setRightTitleVisibility(View.GONE);
        mSimpleToolbar.setmCheckboxVisibility(View.GONE);
        mSimpleToolbar.setMainTitle("录音取证");
        mChronometer = findViewById(R.id.chronometer);
        runTime = findViewById(R.id.runTime);
        reRecord = findViewById(R.id.reRecord);
        addtonotarized = findViewById(R.id.addtonotarized);
        mRecordButton = findViewById(R.id.btnRecord);
        mRecordButton.setImageResource(R.drawable.kaishi);
        waveLineView = findViewById(R.id.waveLineView);
        mSimpleToolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBack runs before finish so the result code is set while the activity is still
                // closing.
                onBack();
                MicRecorderActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        waveLineView.startAnim();
        waveLineView.onResume();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        //获取手机多媒体信息类
        mediaMetadataRetrieverCompat = MediaMetadataRetrieverCompat.create();
        // A location request starts on every resume; until the callback fires, the static
        // coordinates keep their previous values, which are 0,0 if no fix has arrived yet.
        baiduMapLocateUtil.locate(this, new BaiduMapLocateUtil.OnLocateCompletedListener() {
            @Override
            public void onLocateCompleted(double latitude, double longitude) {
                lLatitude = latitude;
                lLongitude = longitude;

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The lock-screen confirmation path: when that request comes back OK, it posts the same
        // prepared map that fingerSuccess posts.
        if (requestCode == Constant.LOCK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            EOkHttpHelper.getInstance().signPost(Constant.httpHeadNotary() + "/voice", recordHashMap,
                    okCallback);

        }
        if (requestCode == Constant.SECURITY_SETTING_REQUEST_CODE) {
            // After returning from security settings, authentication is tried again only if the
            // device now has a secure lock.
            if (isDeviceSecure()) authenticateApp();
        }
    }

    @Override
    protected void onPause() {
        waveLineView.onPause();
        // If a recording is still running when the activity pauses, flag stays at 2, so the next
        // tap stops and keeps the clip.
        if (recordingUtil != null) {
            if (recordingUtil.isRecording)
                flag = 2;

        }
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        waveLineView.release();
        // Stops any recording and releases the player so the recorder and media resources do not
        // outlive the activity.
        if (recordingUtil != null)
            recordingUtil.stopRecording();
        if (micPlayUtil != null)
            micPlayUtil.releasePlaying();
        if (mChronometer != null) {
            mChronometer.stop();
            mChronometer.setBase(SystemClock.elapsedRealtime());
        }
        super.onDestroy();
    }


    @SuppressLint("ResourceType")
    private void onRecord() {
        if (recordingUtil == null) {
            recordingUtil = new RecordingUtil(MicRecorderActivity.this);

        }
        switch (flag) {
            // Start recording: resets the chronometer to zero, keeps the screen on, and notes the
            // start time in both seconds and milliseconds.
            case 1:
                waveLineView.startAnim();
                mRecordButton.setImageResource(R.drawable.tingzhi);
                Toast.makeText(MicRecorderActivity.this, "录音开始", Toast.LENGTH_SHORT).show();
                String mFilePath = getFilesDir() + "ScreenEvidenceData";
                File f = new File(mFilePath);
                if (!f.exists()) {
                    f.mkdir();
                }
                runTime.setVisibility(View.GONE);
                mChronometer.setBase(SystemClock.elapsedRealtime());
                mChronometer.start();
                mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        // At 2 the counter is set to -1 and the increment makes it 0, so it runs
                        // 0, 1, 2, 0, 1, ...
                        if (mRecordPromptCount == 2) {
                            mRecordPromptCount = -1;
                        }

                        mRecordPromptCount++;
                    }
                });
                flag = 2;
                recordingUtil.startRecording();
                audioBeginTime = System.currentTimeMillis() / 1000;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                startTime = System.currentTimeMillis();
                break;

            // Stop recording: hides the wave view, shows the re-record and upload buttons and the
            // seek bar, and builds a player for the saved file.
            case 2:
                waveLineView.stopAnim();
                waveLineView.setVisibility(View.GONE);
                mRecordButton.setImageResource(R.drawable.zant);
                reRecord.setVisibility(View.VISIBLE);
                addtonotarized.setVisibility(View.VISIBLE);
                mChronometer.stop();
                mChronometer.setBase(SystemClock.elapsedRealtime());
                mChronometer.setVisibility(View.GONE);
                runTime.setVisibility(View.VISIBLE);
                timeWhenPaused = 0;

                seekbarView.setVisibility(View.VISIBLE);

                recordingUtil.stopRecording();
                audioEndTime = System.currentTimeMillis() / 1000;
                flag = 3;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                long stopTime = System.currentTimeMillis();
                currentaudiotime.setText("00:00:00");
                // Length in milliseconds, e.g. start 1000 and stop 6500 give 5500, which is passed
                // to both time labels.
                int durtion = (int) (stopTime - startTime);
                MicPlayUtil.updateTime(totalsudiotime, durtion);
                MicPlayUtil.updateTime(runTime, durtion);
                //初始化
                if (micPlayUtil != null)
                    micPlayUtil.releasePlaying();
                // The player is built on RecordingUtil.mFilePath, the file the recorder just
                // wrote, and gets the seek bar and labels it updates.
                micPlayUtil = new MicPlayUtil(RecordingUtil.mFilePath, seekbar, currentaudiotime, totalsudiotime, mRecordButton, runTime);
                break;
            case 3:
                // Playback toggle: the player's isClick field decides whether this tap starts
                // playback or stops it.
                if (!micPlayUtil.isClick) {
                    if (micPlayUtil.isPlaying()) {
                        micPlayUtil.startPlaying();
                        mRecordButton.setImageResource(R.drawable.zanting);
                    }
                } else {
                    mRecordButton.setImageResource(R.drawable.zant);
                    micPlayUtil.onMpStop();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Formats whole seconds as hh:mm:ss with zero padding, e.g. 3725 gives 01, 02 and 05, so
     * "01:02:05"; 100 hours or more gives more than two hour digits.
     */
    public static String FormatMiss(int miss) {
        String hh = miss / 3600 > 9 ? miss / 3600 + "" : "0" + miss / 3600;
        String mm = (miss % 3600) / 60 > 9 ? (miss % 3600) / 60 + "" : "0" + (miss % 3600) / 60;
        String ss = (miss % 3600) % 60 > 9 ? (miss % 3600) % 60 + "" : "0" + (miss % 3600) % 60;
        return hh + ":" + mm + ":" + ss;
    }

    /**
     * Fills the upload fields and recordHashMap from the recorded file; if any step throws, the
     * exception is caught and the map keeps its earlier contents.
     */
    private void readyData() {
        try {
// 音频时长，单位s
            duration = (int) (audioEndTime - audioBeginTime);

            // 所属机构
            organization = Constant.getOrganization();

            // 设备型号
            deviceType = SystemUtil.getSystemModel();

            // 设备版本号
            deviceVersion = SystemUtil.getSystemVersion();

            // 证据MD5值
            md5 = CipherUtils.md5(new FileInputStream(RecordingUtil.mFilePath)).toLowerCase();

            // 获取证据大小
            File file = new File(RecordingUtil.mFilePath);
            size = file.length();

            // 获取证据最后修改时间
            time = file.lastModified();
            // Converts the file's last-modified time from milliseconds to seconds for upload.
            ctime = (int) (time / 1000);

            // 获取证据GPS信息
            if (lLatitude == 0 && lLongitude == 0) gps = "-";
            else gps = String.valueOf(lLatitude) + "," + String.valueOf(lLongitude);

            // 计算ecHash
            ecHash = getEcHash.setEcHash(ctime, new FileInputStream(RecordingUtil.mFilePath), gps, uuid, md5);

            // 上传时网络类型
            if (NetWorkUtils.getAPNType(this) == 0) {
                netType = 2;
            } else if (NetWorkUtils.getAPNType(this) == 1) {
                netType = 1;
            } else {
                netType = 0;
            }
            recordHashMap = new HashMap<String, String>();
            recordHashMap.put("duration", String.valueOf(duration));
            recordHashMap.put("organization", String.valueOf(organization));
            recordHashMap.put("deviceType", deviceType);
            recordHashMap.put("deviceVersion", deviceVersion);
            recordHashMap.put("md5", md5);
            recordHashMap.put("size", String.valueOf(size));
            recordHashMap.put("ctime", String.valueOf(ctime));
            recordHashMap.put("gps", gps);
            recordHashMap.put("ecHash", ecHash);
            recordHashMap.put("netType", String.valueOf(netType));
        } catch (Exception e) {
            Log.e("", "");
        }
    }

    /**
     * Runs only from okCallback after the server returns an ecCode. It writes raw latitude and
     * longitude (0 when there is no fix), not the gps string that was uploaded.
     */
    private void saveAudio() {
        //上传成功存数据库
        EDatabaseHelper eDatabaseHelper = EDatabaseHelper.getInstance();
        HashMap values = new HashMap<>();
        values.put("userId", Constant.getUserid());
        values.put("organization", Constant.getOrganization());
        values.put("evidenceId", evidenceId);
        values.put("latitude", lLatitude);
        values.put("longitude", lLongitude);
        values.put("deviceType", SystemUtil.getSystemModel());
        values.put("deviceVersion", SystemUtil.getSystemVersion());
        values.put("time", time);
        values.put("netType", netType);
        values.put("ecHash", Constant.formatEcHashStr(ecHash));
        values.put("duration", duration);
        values.put("path", RecordingUtil.mFilePath);
        values.put("size", size);
        values.put("isaddcart", 0);
        values.put("isselected", 0);
        eDatabaseHelper.insertData("Evidence_Audio", values);
        //micSuc非空时，返回时才设置规定的结果值
        micSuc = RecordingUtil.mFilePath;
        //需要上传的数据每次完成上传后重置
        recordHashMap.clear();
    }

    /**
     * Pause keeps the negative elapsed offset; resume moves the base by it. E.g. base 1000 and
     * pause at 6000 give -5000; resume at 9000 sets base 4000, and the display continues from 5 s.
     */
    private void onPauseRecord(boolean isPause) {
        if (isPause) {
            mPauseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_media_play, 0, 0, 0);
            timeWhenPaused = mChronometer.getBase() - SystemClock.elapsedRealtime();
            mChronometer.stop();
        } else {
            mPauseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_media_pause, 0, 0, 0);
            mChronometer.setBase(SystemClock.elapsedRealtime() + timeWhenPaused);
            mChronometer.start();
        }
    }

    @OnClick({R.id.reRecord, R.id.btnRecord, R.id.addtonotarized})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Discards the clip: deletes the file, releases the player, and resets the screen to
            // the ready state with flag 1.
            case R.id.reRecord:
                File file = new File(RecordingUtil.mFilePath);
                file.delete();

                runTime.setVisibility(View.GONE);
                seekbarView.setVisibility(View.GONE);
                if (micPlayUtil != null)
                    micPlayUtil.releasePlaying();
                reRecord.setVisibility(View.GONE);
                waveLineView.setVisibility(View.VISIBLE);
                waveLineView.startAnim();
                addtonotarized.setVisibility(View.GONE);
                mRecordButton.setImageResource(R.drawable.kaishi);
                mChronometer.setVisibility(View.VISIBLE);
                mChronometer.setBase(SystemClock.elapsedRealtime());
                flag = 1;
                break;
            case R.id.btnRecord:
                onRecord();
                break;
            // Resets the screen for a new recording but keeps the file, since readyData and the
            // later upload read it from RecordingUtil.mFilePath.
            case R.id.addtonotarized:
                runTime.setVisibility(View.GONE);
                seekbarView.setVisibility(View.GONE);
                reRecord.setVisibility(View.GONE);
                waveLineView.setVisibility(View.VISIBLE);
                waveLineView.startAnim();
                addtonotarized.setVisibility(View.GONE);
                mRecordButton.setImageResource(R.drawable.kaishi);
                mChronometer.setVisibility(View.VISIBLE);
                mChronometer.setBase(SystemClock.elapsedRealtime());
                flag = 1;
                //准备上传参数，再进行指纹验证
                readyData();
                setFingerprint(this, this);
                break;
        }
    }

    @Override
    public void fingerSuccess() {
        EOkHttpHelper.getInstance().signPost(Constant.httpHeadNotary() + "/voice", recordHashMap,
                okCallback);
    }

    /**
     * Handles only the success response: it stores the returned ecCode as evidenceId and then
     * saves the local record.
     */
    private EOkHttpHelper.OkCallback okCallback = new EOkHttpHelper.OkCallback() {

        @Override
        public void onSuccees(JSONObject data) {
            // evidenceId has to be set before saveAudio, which writes it into the database row.
            evidenceId = data.getString("ecCode");
            saveAudio();
            Log.d("EvidenceId", "onResponse: " + evidenceId);
            // 显示上传成功
            Toast.makeText(MicRecorderActivity.this, "证据上传成功", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        this.onBack();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets MIC_RESULT once after a successful upload, then clears micSuc so later back presses do
     * not set it again.
     */
    private void onBack() {
        if (!TextUtils.isEmpty(micSuc)) {
            micSuc = "";
            setResult(Constant.MIC_RESULT);
        }
    }
}
