package com.sylero.evidence.util.callKotlin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.SplashActivity;
import com.sylero.evidence.database.Contact_Filter;
import com.sylero.evidence.util.BaiduMapLocateUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Foreground service that records phone calls. Each call goes into getFilesDir() + "CallRecord"
 * as <phone>_<type>_<startTime>_<duration>_<macId>_<lat,lng>.mp3 (type 1 incoming, 2 outgoing;
 * times in seconds; macId the SIM slot), the form CallRecordActivity reads. Numbers on the
 * no-record list are skipped, and only the newest "CallRecMax" recordings are kept.
 */
public class CallRecorderService extends Service {
    private static final String TAG = "CallRecorderService";
    private static final int NOTIFICATION_ID = 1;

    private TelephonyManager telephonyManager;
    private MediaRecorder mediaRecorder;
    private File tempFile;
    private boolean ringing;
    private String phone = "";
    private String outgoingNumber = "";
    private String type;
    private long startTime;
    private double latitude, longitude;

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            onCallState(state, phoneNumber);
        }
    };

    /**
     * The dialled number arrives before the phone goes off-hook.
     */
    private final BroadcastReceiver outgoingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            outgoingNumber = number == null ? "" : number;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        tempFile = new File(getCacheDir(), "call_recording.mp3");
        Constant.updateContactFilterList();
        registerReceiver(outgoingReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService from API 26, so it must go foreground at once.
        startForeground(NOTIFICATION_ID, buildNotification());
        return START_STICKY;
    }

    private Notification buildNotification() {
        String title;
        try {
            title = Constant.getOrganizationNickname();
        } catch (Exception e) {
            title = getString(R.string.app_name);
        }
        Intent actionIntent = new Intent(this, SplashActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Constant.CHANNEL_ID, "全民取证App", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("通话录音");
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, Constant.CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText("随时准备为您进行通话录音...")
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .build();
    }

    private void onCallState(int state, String phoneNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                ringing = true;
                phone = phoneNumber == null ? "" : phoneNumber;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (mediaRecorder == null) {
                    if (ringing) {
                        type = "1";
                    } else {
                        type = "2";
                        phone = outgoingNumber;
                    }
                    if (!isFiltered(phone)) startRecording();
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                stopRecording();
                ringing = false;
                phone = "";
                outgoingNumber = "";
                break;
        }
    }

    /**
     * Numbers compare by their digits; a stored number without the country code still matches.
     */
    private boolean isFiltered(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) return false;
        for (Contact_Filter filter : Constant.contactFilterList) {
            String other = filter.getPhoneNo() == null ? "" : filter.getPhoneNo().replaceAll("[^0-9]", "");
            if (other.isEmpty()) continue;
            if (digits.equals(other) || (digits.length() > other.length() ? digits.endsWith(other) : other.endsWith(digits))) {
                return true;
            }
        }
        return false;
    }

    private void startRecording() {
        startTime = System.currentTimeMillis() / 1000;
        latitude = 0.0;
        longitude = 0.0;
        new BaiduMapLocateUtil().locate(this, new BaiduMapLocateUtil.OnLocateCompletedListener() {
            @Override
            public void onLocateCompleted(double lat, double lng) {
                latitude = lat;
                longitude = lng;
            }
        });
        tempFile.delete();
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(tempFile.getAbsolutePath());
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "start failed", e);
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Stops the running recording and names it with the call's duration.
     */
    private void stopRecording() {
        if (mediaRecorder == null) return;
        try {
            mediaRecorder.stop();
        } catch (Exception e) {
            Log.e(TAG, "stop failed", e);
        }
        mediaRecorder.release();
        mediaRecorder = null;
        long duration = System.currentTimeMillis() / 1000 - startTime;
        File dir = new File(getFilesDir() + "CallRecord");
        dir.mkdirs();
        // No field may hold "_": the name is split on it.
        String number = phone.replaceAll("[^0-9+]", "");
        String name = number + "_" + type + "_" + startTime + "_" + duration + "_" + simSlot() + "_" + latitude + "," + longitude + ".mp3";
        if (tempFile.exists() && tempFile.renameTo(new File(dir, name))) {
            keepNewest(dir);
        }
    }

    private int simSlot() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                SubscriptionInfo info = SubscriptionManager.from(this).getActiveSubscriptionInfo(SubscriptionManager.getDefaultVoiceSubscriptionId());
                if (info != null) return info.getSimSlotIndex();
            } catch (SecurityException e) {
                Log.e(TAG, e.toString());
            }
        }
        return 0;
    }

    /**
     * Deletes the oldest recordings beyond the CallRecMax preference (200 when unset).
     */
    private void keepNewest(File dir) {
        File[] files = dir.listFiles();
        int max = Constant.getSPInt("CallRecMax", 200);
        if (files == null || files.length <= max) return;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return Long.compare(o1.lastModified(), o2.lastModified());
            }
        });
        for (int i = 0; i < files.length - max; i++) {
            files[i].delete();
        }
    }

    @Override
    public void onDestroy() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(outgoingReceiver);
        stopRecording();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
