/*
 * Plays one recorded audio file and keeps a seek bar and elapsed and total time labels in step
 * with it. The constructor prepares the MediaPlayer asynchronously, and startPlaying does nothing
 * until onPrepared has set isPrepare. Once started, playRunnable runs every second to set the seek
 * bar percentage, re-post itself and queue message 1, and the handler uses that message to refresh
 * the time labels or, on the second tick after playback stops, reset the bar, label and icon.
 * onMpStop and releasePlaying end the ticks by removing playRunnable.
 */
package com.sylero.evidence.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylero.evidence.R;

import java.io.IOException;

public class MicPlayUtil
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    private MediaPlayer mediaPlayer;
    private String micPath;
    private boolean isPrepare;
    /**
     * Public flag: set when playback starts, cleared on completion, on error and by onMpStop.
     */
    public boolean isClick;
    private SeekBar mSeekBar;
    private TextView currentTime;
    private TextView mTotalTime;
    private ImageView micImg;
    private int progress;
    private TextView runTime;
    /**
     * Two-step end detection: the first non-playing tick shows the final position and sets this;
     * the next one resets the UI and clears it.
     */
    private boolean isFinish;

    public MicPlayUtil(String voicePath, SeekBar mSeekBar,
                       TextView currentTime, TextView mTotalTime, ImageView micImg, TextView runTime) {
        this.micPath = voicePath;
        this.currentTime = currentTime;
        this.mTotalTime = mTotalTime;
        this.mSeekBar = mSeekBar;
        this.micImg = micImg;
        this.runTime = runTime;
        initPlay();
    }

    private void initPlay() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
        isPrepare = false;
        prepareMusic();
        mSeekBar.setProgress(0);
    }

    private void prepareMusic() {
        try {
            mediaPlayer.setDataSource(micPath);
            // Preparation runs in the background and reports through onPrepared; if setDataSource
            // throws IOException, prepareAsync is skipped and isPrepare stays false, so
            // startPlaying never starts.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepare = true;
    }

    public boolean isPlaying() {
        // Reports preparation, not playback: it returns true once prepared, also while paused or
        // after completion.
        if (mediaPlayer != null && getPrepared()) {
            return true;
        }
        return false;
    }

    public boolean getPrepared() {
        return isPrepare;
    }

    public static void updateTime(TextView textView, int nowTime) {
        String timeConvert;
        // Example: 3725000 ms gives 3725 s, then 1 h, 2 min, 5 s, shown as 01:02:05; fractions of
        // a second are dropped.
        int hms = nowTime / 1000;
        int hour = hms / 3600;
        int min = (hms % 3600) / 60;
        int sec = hms % 60;
        if (hms == 0) {
            timeConvert = String.format("%02d:%02d:%02d", hour, min, sec);
        } else {
            timeConvert = String.format("%02d:%02d:%02d", hour, min, sec);
        }
        textView.setText(timeConvert);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        onMpStop();
        isClick = false;
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterwards.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        isClick = false;
    }

    public void startPlaying() {
        if (mediaPlayer != null && getPrepared()) {
            isClick = true;
            mediaPlayer.start();
            currentTime.setText("00:00:00");
            runTime.setText("00:00:00");
            updateTime(mTotalTime, mediaPlayer.getDuration());
            // The first tick runs one second after start; each tick then schedules the next.
            handler.postDelayed(playRunnable, 1000);
        }
    }

    public void  onMpStop() {
        if (mediaPlayer != null && handler != null) {
            isClick = false;
            // Pauses rather than stops, so the player stays prepared and startPlaying can start it
            // again; a message 1 already queued may still arrive once.
            mediaPlayer.pause();
            handler.removeCallbacks(playRunnable);
        }
    }

    public void releasePlaying() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        // Runs outside the null check, so the callback is removed even if the player was already
        // released; after this, methods that check mediaPlayer for null do nothing.
        handler.removeCallbacks(playRunnable);
        mediaPlayer = null;
    }

    /**
     * 进度条
     */
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds this object, so
        // construction must happen on a thread with a looper, such as the main thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (mediaPlayer != null) {
                        if (!mediaPlayer.isPlaying()) {
                            // The player is paused or finished: the first such tick shows the last
                            // position, the next clears the bar, label and icon.
                            if (!isFinish) {
                                int value = mediaPlayer.getCurrentPosition();
                                updateTime(currentTime, value);
                                updateTime(runTime, value);
                                isFinish = true;
                            } else {
                                handler.removeCallbacks(playRunnable);
                                handler.removeMessages(1);
                                mSeekBar.setProgress(0);
                                currentTime.setText("00:00:00");
                                micImg.setImageResource(R.drawable.zant);
                                isFinish = false;
                            }
                        } else {
                            int value = mediaPlayer.getCurrentPosition();
                            updateTime(currentTime, value);
                            updateTime(runTime, value);
                        }
                    }
                    break;
            }
        }
    };

    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                // Percentage played, e.g. 30000 ms of 120000 ms gives 25; a zero duration makes
                // the float division NaN, which Math.round turns into 0.
                progress = Math.round((float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration() * 100.0F);
                mSeekBar.setProgress(progress);
                handler.postDelayed(playRunnable, 1000);
                // Message 1 drives the label updates in the handler, one per tick.
                handler.sendEmptyMessageDelayed(1, 1000);
                Log.d("=====MicUtil", "进度条" + progress);
            }
        }
    };

}
