/*
 * Runs as a foreground Service that records the screen, plus audio from the default source, into
 * an MP4 file. onStartCommand posts an ongoing notification and turns the capture grant passed in
 * the extras into a MediaProjection. It then calls startRecording, which builds a timestamped
 * path, publishes it through Constant and runs setConfig and then startRecord. startRecord
 * prepares a MediaRecorder, mirrors the screen into its input surface through a VirtualDisplay and
 * starts it. The projection, recorder, display, context and running flag are static so that
 * stopRecord and isRunning can be called without the service instance.
 */
package com.sylero.evidence.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EApplication;
import com.sylero.evidence.base.SplashActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenRecorder extends Service {

    /**
     * Defaults only; setConfig replaces them before any recording starts.
     */
    private int width = 720;
    private int height = 1080;
    private int dpi;
    /**
     * The output file path, also used as the name of the virtual display.
     */
    private String videoPath = "";

    private String filepath;
    private String fileimagepath;
    private String fileName;
    private File file;

    private static MediaProjection mMediaProjection;
    private static MediaRecorder mediaRecorder;
    private static VirtualDisplay virtualDisplay;
    private static Context mContext;
    /**
     * True only between a successful startRecord and the next stopRecord.
     */
    private static boolean running;

    @Override
    public void onCreate() {
        super.onCreate();
        running = false;
    }

    private void start(){
        // Android 8.0 and later need a notification channel; creating one that already exists only
        // updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("com.sylero.evidence.screen.channel",
                    "全民取证App", NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription("不能关闭，非常重要");
            //点击通知栏进行跳转
            Intent actioIntent = new Intent(EApplication.getContext(), SplashActivity.class);
            // Tapping the notification opens SplashActivity; FLAG_UPDATE_CURRENT reuses any
            // existing PendingIntent for this request code and updates its extras.
            PendingIntent contentIntent =PendingIntent.getActivity(EApplication.getContext(), 0, actioIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(EApplication.getContext(), "com.sylero.evidence.screen.channel");
            //required.
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(Constant.getOrganizationNickname())
                    .setContentText("随时准备为您进行录屏取证...")
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(contentIntent); //点击通知栏后进行界面跳转;
            NotificationManager notificationManager = (NotificationManager) EApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
            // Both branches use notification id 2, so a repeated start replaces the same
            // notification rather than adding a second one.
            startForeground(2, builder.build());

        } else {
            Notification.Builder builder = new Notification.Builder(this)
                    .setContentTitle(Constant.getOrganizationNickname())
                    .setContentText("随时准备为您进行录屏取证...")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            Notification notification = builder.build();
            startForeground(2, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the system killed the service brings a null intent and so no capture
        // grant to record with.
        if (intent == null) {
            return START_STICKY;
        }
        start();
        // The result code and data Intent are the outcome of the screen-capture permission
        // request, forwarded by the caller; a missing code defaults to 0.
        int resultCode = intent.getIntExtra("SCREEN_CODE", 0);
        Intent data = intent.getParcelableExtra("SCREEN_DATA");
        filepath = intent.getStringExtra("SCREEN_FILE_PATH");
        fileimagepath = intent.getStringExtra("SCREEN_FILE_IMG_PATH");
        file = (File) intent.getSerializableExtra("SCREEN_FILE");

        // getMediaProjection returns null when the result code is not RESULT_OK, and startRecord
        // then returns false without recording.
        mMediaProjection = createMediaProjection(resultCode, data);
        startRecording();
        // START_STICKY asks the system to recreate the service after it is killed, which arrives
        // as the null intent handled above.
        return START_STICKY;
    }

    private MediaProjection createMediaProjection(int resultCode, Intent data) {
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) this.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        return mediaProjectionManager.getMediaProjection(resultCode, data);
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * mContext set here is the context used by the Toasts in startRecord and stopRecord, so this
     * must run before either of them.
     */
    public void setConfig(Context context, int width, int height, int dpi, String path) {
        mContext = context;
        videoPath = path;
        // 录制尺寸固定为 720x1280
        this.width = 720;
        this.height = 1280;
        this.dpi = dpi;
    }

    public boolean startRecord() {
        // Refusing while running keeps a second recorder from replacing the static one that is
        // still recording.
        if (mMediaProjection == null || running) {
            return false;
        }
        // initRecorder must come first: createVirtualDisplay needs mediaRecorder.getSurface(),
        // which is only valid after prepare().
        initRecorder();
        createVirtualDisplay();
        try {
            // If prepare() failed in initRecorder, the recorder is not prepared and start() throws
            // IllegalStateException, which leads to the false return below.
            mediaRecorder.start();
            running = true;
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "start 出错，录屏失败！", Toast.LENGTH_SHORT).show();
            running = false;
            return false;
        }
    }

    public static boolean stopRecord() {
        if (!running) {
            return false;
        }
        // Cleared first so that a second call returns false at once instead of releasing twice.
        running = false;
        RuntimeException stopError = null;
        try {
            if (mediaRecorder != null) {
                // Detaching the listeners stops callbacks from arriving while the recorder is
                // being torn down.
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setPreviewDisplay(null);
                // If stop() throws, e.g. when stopped before anything was recorded, the recorder,
                // display and projection are still released below and false is returned.
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    stopError = e;
                }
                mediaRecorder.release();
                mediaRecorder = null;
            }
            if (virtualDisplay != null) {
                // The display is released before the projection stops, and each reference is
                // nulled so a later start creates fresh objects.
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            if (stopError != null) {
                throw stopError;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "录屏出错,保存失败", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void createVirtualDisplay() {
        try {
            // AUTO_MIRROR copies the default display into the recorder's surface at the configured
            // width, height and dpi. On failure this only shows a Toast, and startRecord still
            // goes on to call start().
            virtualDisplay = mMediaProjection.createVirtualDisplay(videoPath, width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        } catch (Exception e) {
            Toast.makeText(EApplication.getContext(), "virtualDisplay 录屏出错！", Toast.LENGTH_SHORT).show();
        }

    }

    private void initRecorder() {
        mediaRecorder = new MediaRecorder();
        // Sources must be set before the output format, and the format before the file, size and
        // encoders, or MediaRecorder throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(videoPath);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);  // 2
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);  // 3

        // 5 * 1024 * 1024 = 5242880 bits per second, about 5 Mbit/s of video at 30 frames per
        // second.
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);
        try {
            // A failed prepare only shows a Toast here; the failure surfaces when startRecord
            // calls start().
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(EApplication.getContext(), "prepare出错，录屏失败！", Toast.LENGTH_SHORT).show();
        }
    }
    // 开始录屏的函数, 供调用start服务，进行录屏时使用
    public void startRecording() {

        // 获取屏幕尺寸:
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Of these screen metrics only densityDpi affects the recording, because setConfig keeps
        // the size at 720x1280.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        String ParentPath = this.getFilesDir() + "ScreenEvidenceData";   // 录屏图像的存放路径

        File file = new File(ParentPath);
        if (!file.exists()) {  // 如果此路径还不存在录屏文件目录，就创建
            file.mkdir();
        }

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = simpleDateFormat.format(date);

        // Names have one-second resolution, so two recordings started within the same second get
        // the same path.
        fileName = "screen_" + time + ".mp4";     // 录屏文件名字
        filepath = ParentPath + "/" + fileName;

        // Only the path of the jpg is built and published here; this class writes no image itself.
        String fileimageName = "screenImage_" + time + ".jpg";
        fileimagepath = ParentPath + "/" + fileimageName;

        // Points to the same file as filepath. Storing it in Constant lets other code find the
        // video after stopRecord.
        this.file = new File(file, fileName);  // 将文字、文件目录，拼出文件路径
        Constant.srfile = this.file;
        Constant.srfileimagepath = fileimagepath;

        setConfig(this, width, height, metrics.densityDpi, filepath);
        // The boolean result is dropped here; callers can check isRunning() afterwards to see
        // whether recording began.
        startRecord();
    }


}
