package com.sylero.evidence;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The microphone or screen behind a MediaRecorder, for the tests: Robolectric's recorder writes
 * nothing, this one has written its output file once started (some bytes of its own each time).
 */
@Implements(MediaRecorder.class)
public class Recorder extends ShadowMediaRecorder {
    /** The file the last started recorder writes. */
    public static String last;
    /** Set when the next recorder is stopped before its first frame: its stop() fails, as a device's does. */
    public static boolean noFrame;

    @Override
    @Implementation
    protected void start() {
        super.start();
        last = getOutputPath();
        try (OutputStream out = new FileOutputStream(last)) {
            out.write(("recorded at " + System.nanoTime()).getBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @Implementation
    protected void stop() {
        if (noFrame) {
            noFrame = false;
            throw new RuntimeException("stop failed.");
        }
        super.stop();
    }
}
