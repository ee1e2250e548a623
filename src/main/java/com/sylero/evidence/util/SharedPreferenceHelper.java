/*
 * Stores int and boolean values in the private preferences file "qmqz". The constructor opens that
 * file into the static sp, and every static method uses it, so a helper must be constructed before
 * any static call. Writes use apply, which changes the in-memory values at once and saves them to
 * disk in the background.
 */
package com.sylero.evidence.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {
    public Context context;
    /**
     * A later constructor call replaces this with the file opened through its own context.
     */
    public static SharedPreferences sp;

    @SuppressLint("CommitPrefEdits")
    public SharedPreferenceHelper(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("qmqz", Context.MODE_PRIVATE);
    }

    public static void save(String key, int value) {
        SharedPreferences.Editor e = sp.edit();
        e.putInt(key, value);
        e.apply();
    }

    /**
     * A missing key returns defValue, e.g. read("k", 0) gives 0.
     */
    public static Integer read(String key, int defValue) {
        return sp.getInt(key, defValue);
    }
    public static boolean readBoolean(String key) {
        return sp.getBoolean(key, false);
    }
    /**
     * Remove and save are two separate apply calls, and the stored value afterwards is simply the
     * new one.
     */
    public static void update(String key, int value) {
        delete(key);
        save(key, value);
    }
    public static void updateBoolean(String key, boolean value) {
        delete(key);
        saveBoolean(key, value);
    }

    private static void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(key, value);
        e.apply();
    }
    public static void delete(String key) {
        SharedPreferences.Editor e = sp.edit();
        e.remove(key);
        e.apply();
    }
    public static void clear() {
        SharedPreferences.Editor e = sp.edit();
        e.clear();
        e.apply();
    }
}
