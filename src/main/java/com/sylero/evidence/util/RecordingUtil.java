/*
 * Records audio from the default source into an MPEG-4/AAC file in the app's storage.
 * startRecording picks a fresh path through setFileNameAndPath, configures a MediaRecorder and
 * starts it. stopRecording stops and releases the recorder and stores how long it ran. The
 * recorder, file name, path and elapsed time are static, so all instances share them and callers
 * can read them after stopping; isRecording belongs to each instance.
 */
package com.sylero.evidence.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 录音的工具类
 */

public class RecordingUtil {

    public static MediaRecorder mRecorder = null;
    private Context context;
    private static final String LOG_TAG = "RecordingUtil";
    private long mStartingTimeMillis = 0;
    /**
     * Wall-clock milliseconds between start and stop, e.g. start at 1000 and stop at 6500 gives
     * 5500; it keeps its old value until the next successful stop.
     */
    public static long mElapsedMillis = 0;
    public static String mFilePath = null;
    public static String mFileName = null;
    private String TAG = LOG_TAG;
    public boolean isRecording = false;

    public RecordingUtil(Context context){
        this.context = context;
    }
    //开始录音, 可在子线程中自行调用
    public void startRecording() {
        //设置标志: 证明已开始录音, 供外部调用
        isRecording = true;
        setFileNameAndPath();
        // MediaRecorder setters must run in this order (source, output format, file, encoder, then
        // prepare and start); calling them out of order throws IllegalStateException.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        //设置音频通道的个数
        mRecorder.setAudioChannels(1);
        //设置音频的采样频率,是指在1秒钟之类采集声音的数量，一般情况下44100和22050看，起来声音很好，再低的频率就会失真
        mRecorder.setAudioSamplingRate(44100);
        //设置编码的比特率，所谓比特率，就是一个采样率在编码的数据大小
        mRecorder.setAudioEncodingBitRate(192000);
        // If prepare fails, the recorder is released, isRecording is cleared and the start time
        // keeps its previous value.
        try {
            mRecorder.prepare();
            mRecorder.start();
            //开始计时
            mStartingTimeMillis = System.currentTimeMillis();

        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
            isRecording = false;
            mRecorder.release();
            mRecorder = null;
        }
    }

    //设置需要保存的音频文件的名字与路径
    public void setFileNameAndPath(){
        File f;
        // 如果此路径还不存在音频证据文件目录，就创建
        String ParentPath = context.getFilesDir() + "AudioEvidenceData";
        File file = new File(ParentPath);
        if(!file.exists()){
            file.mkdir();
        }
        //根据当前时间生成文件名
        Date date = new Date(System.currentTimeMillis());
        // The pattern yields a 14-digit timestamp with one-second resolution, which is why
        // same-second names can collide.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = simpleDateFormat.format(date);
        // A second recording within the same second gets a counter: audio_<time>_1.mp3, ...
        int count = 0;
        // Tries the plain name first, then _1, _2 and so on; the loop only continues while an
        // ordinary file holds the name, so a directory of that name does not force a retry.
        do{
            mFileName = "audio_" + time + (count == 0 ? "" : "_" + count) + ".mp3";
            mFilePath = context.getFilesDir()+"AudioEvidenceData" + "/" + mFileName;
            f = new File(mFilePath);
            count++;
        } while (f.exists() && !f.isDirectory());
    }
    //结束录音, 可在子线程中自行调用
    public void stopRecording() {
        try{
            //结束录音并释放资源
            if(mRecorder != null){
                // Cleared before stop() so the flag reads false even if stopping throws.
                isRecording = false;   // 已停止录音, 标志位取消
                mRecorder.stop();
                // Computed only after stop() succeeds, so a failed stop leaves the previous
                // duration in place.
                mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
                mRecorder.release();
                Log.d(TAG, "stopRecording: " + mFilePath);
                mRecorder = null;
            }
        } catch (Exception e){
            Log.e(LOG_TAG, "exception", e);
            // When stop() throws, for example when it is called right after start with no data
            // recorded, the recorder is still released and dropped so the next start begins with a
            // new one.
            mRecorder.release();
            mRecorder = null;
        }

    }

}
