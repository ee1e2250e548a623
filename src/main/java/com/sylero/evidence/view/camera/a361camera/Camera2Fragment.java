/*
 * Holds one android.hardware.Camera only while the fragment is both resumed and not hidden, and
 * releases it on pause or hide. A preview needs both the camera and the surface, which can arrive
 * in either order. openCamera and surfaceCreated each start it only when the other half is
 * present, through the shared holder field. takePicture does nothing unless a camera is open.
 */
package com.sylero.evidence.view.camera.a361camera;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Embedded camera of the web pages (EWebNativeActivity): a preview of the front camera (the back
 * one when there is none) that takes a still picture and hands it to the host activity, which
 * implements TakePhoteCallback.
 */
public class Camera2Fragment extends Fragment implements SurfaceHolder.Callback {
    private static final String TAG = "Camera2Fragment";
    private Camera camera;
    private SurfaceHolder holder;

    public interface TakePhoteCallback {
        void takePhoteCallback(Bitmap bitmap);
    }

    public static Camera2Fragment newInstance() {
        return new Camera2Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView surfaceView = new SurfaceView(getActivity());
        surfaceView.getHolder().addCallback(this);
        return surfaceView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) openCamera();
    }

    @Override
    public void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            releaseCamera();
        } else if (isResumed()) {
            openCamera();
        }
    }

    private void openCamera() {
        // onResume and onHiddenChanged can both call this, and a second Camera.open on a held
        // camera would throw.
        if (camera != null) return;
        // Camera 0 is used when the loop finds no front-facing camera.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
                break;
            }
        }
        try {
            // This is re-read because, when no front camera exists, the loop leaves info
            // describing the last camera it looked at, not camera 0.
            Camera.getCameraInfo(id, info);
            camera = Camera.open(id);
            // Portrait screen: the preview is turned (and the front one un-mirrored), and the JPEG
            // is written upright.
            boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            // For example, a front camera with orientation 270 gives (360 - 270) % 360 = 90, and a
            // back camera with 90 gives 90. The % 360 turns an orientation of 0 into 0 instead of
            // 360.
            camera.setDisplayOrientation(front ? (360 - info.orientation) % 360 : info.orientation);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(info.orientation);
            camera.setParameters(parameters);
            if (holder != null) startPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera failed", e);
            // A camera that opened but failed to configure is released so it is not held. camera
            // is left null, so a later resume tries again.
            if (camera != null) camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview failed", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The field is cleared so the guard in openCamera lets a later open through.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Asynchronous: the JPEG is decoded and handed to the host activity's takePhoteCallback.
     */
    public void takePicture() {
        // While paused, hidden, or after a failed open, the call is ignored and no callback
        // follows.
        if (camera == null) return;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // takePicture stops the preview; it starts again for the next picture.
                camera.startPreview();
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                // If decoding fails, or the fragment has been detached so getActivity is null or
                // not a TakePhoteCallback, the picture is dropped silently.
                if (bitmap != null && getActivity() instanceof TakePhoteCallback) {
                    ((TakePhoteCallback) getActivity()).takePhoteCallback(bitmap);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        // This covers a camera opened before its surface existed.
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        // Only the preview stops and the camera stays open. A new surfaceCreated starts the
        // preview again.
        if (camera != null) camera.stopPreview();
    }
}
