package com.wildma.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Stand-in for the IDCardCamera library's CameraActivity (a device: the camera): takes the picture
 * of an ID card side through the system camera (ACTION_IMAGE_CAPTURE into a file) and returns the
 * file's path with result 18 to request 17. No frame or crop of its own.
 */
public class CameraActivity extends Activity {
    private static final int REQUEST_CODE = 17;
    private static final int RESULT_CODE = 18;
    private static final int REQUEST_CAPTURE = 1;
    private static final String EXTRA_TYPE = "take_type";
    private static final String EXTRA_IMAGE_PATH = "image_path";

    private File imageFile;

    /** type 1 is the card's front, 2 its back. */
    public static void toCameraActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static String getImagePath(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_IMAGE_PATH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        imageFile = new File(dir, "idcard_" + getIntent().getIntExtra(EXTRA_TYPE, 1) + ".jpg");
        if (savedInstanceState != null) {
            return;
        }
        imageFile.delete();
        Uri output = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile)
                : Uri.fromFile(imageFile);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && imageFile.length() > 0) {
            setResult(RESULT_CODE, new Intent().putExtra(EXTRA_IMAGE_PATH, imageFile.getAbsolutePath()));
        }
        finish();
    }
}
