package com.code19.library;

import android.content.Context;

/** Stand-in for the code19 utility library's DensityUtil: the screen width in pixels. */
public class DensityUtil {

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
