package com.sylero.evidence.util;

import android.os.Build;

/**
 * The device model and Android version, as sent with evidence.
 */
public class SystemUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
