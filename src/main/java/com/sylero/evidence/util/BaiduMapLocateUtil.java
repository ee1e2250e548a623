/*
 * locate answers exactly once per call through the listener, always on the main looper. It first
 * picks the newest last known location across enabled providers. Failing that, it registers a
 * SingleUpdate on the network provider, or on GPS if network is off, and posts the same object as
 * a ten-second timeout. Whichever of fix or timeout comes first is reported, and the other is
 * cancelled. DMSstring formats a coordinate pair and does not depend on locating.
 */
package com.sylero.evidence.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.Locale;

/**
 * One-shot location through the platform's LocationManager: the newest last known location, or
 * else a single update. The listener is called once, on the main thread, with (0, 0) when no
 * location can be had (no permission, no provider, or no fix within ten seconds).
 */
public class BaiduMapLocateUtil {
    private static final long TIMEOUT_MS = 10000;

    public interface OnLocateCompletedListener {
        void onLocateCompleted(double latitude, double longitude);
    }

    public void locate(Context context, final OnLocateCompletedListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // The service comes from the application context; the caller's context is still used for
        // the permission check.
        final LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Either fine or coarse permission is enough. Without one, no provider is queried and the
        // result is (0, 0).
        if (manager == null || !hasPermission(context)) {
            post(handler, listener, 0, 0);
            return;
        }
        Location last = null;
        // Only enabled providers are scanned, and the newest fix by getTime wins. For example, a
        // network fix at time 2000 beats a GPS fix at time 1500.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        // A cached fix is returned however old it is; no age limit applies.
        if (last != null) {
            post(handler, listener, last.getLatitude(), last.getLongitude());
            return;
        }
        String provider = null;
        // Network is preferred over GPS; no other provider is used for the live request.
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        if (provider == null) {
            post(handler, listener, 0, 0);
            return;
        }
        final SingleUpdate update = new SingleUpdate(manager, handler, listener);
        // A minimum time and distance of 0 ask for updates as often as possible. Updates arrive on
        // the main looper, the same thread as the timeout, so done needs no locking.
        manager.requestLocationUpdates(provider, 0, 0, update, Looper.getMainLooper());
        // If no fix arrives within TIMEOUT_MS, the same object's run reports (0, 0).
        handler.postDelayed(update, TIMEOUT_MS);
    }

    private static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Posts instead of calling directly, so even the immediate results reach the listener
     * asynchronously on the main thread.
     */
    private static void post(Handler handler, final OnLocateCompletedListener listener, final double latitude, final double longitude) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocateCompleted(latitude, longitude);
            }
        });
    }

    /**
     * Waits for the first update; run as a Runnable it is the timeout.
     */
    private static class SingleUpdate implements LocationListener, Runnable {
        private final LocationManager manager;
        private final Handler handler;
        private final OnLocateCompletedListener listener;
        /**
         * Guards against a second report. A fix arriving after the timeout, or a further update
         * delivered before removal, is ignored.
         */
        private boolean done;

        SingleUpdate(LocationManager manager, Handler handler, OnLocateCompletedListener listener) {
            this.manager = manager;
            this.handler = handler;
            this.listener = listener;
        }

        private void finish(double latitude, double longitude) {
            if (done) {
                return;
            }
            done = true;
            // Both the updates and the pending timeout are cancelled before the listener runs, so
            // neither can trigger it again.
            manager.removeUpdates(this);
            handler.removeCallbacks(this);
            listener.onLocateCompleted(latitude, longitude);
        }

        @Override
        public void onLocationChanged(Location location) {
            finish(location.getLatitude(), location.getLongitude());
        }

        @Override
        public void run() {
            finish(0, 0);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * The position in degrees, minutes and seconds, e.g. 30°15'20.52"N 120°10'5.00"E.
     */
    public static String DMSstring(double latitude, double longitude) {
        // Zero counts as N and E. The sign is dropped in dms and carried only by the letter.
        return dms(latitude, latitude < 0 ? "S" : "N") + " " + dms(longitude, longitude < 0 ? "W" : "E");
    }

    private static String dms(double value, String hemisphere) {
        // in hundredths of a second, so that rounding never shows 60 seconds
        long hundredths = Math.round(Math.abs(value) * 360000);
        // For example, 30.2557 gives 10892052 hundredths. Dividing by 360000 gives 30 degrees. The
        // remainder 92052 divided by 6000 gives 15 minutes. 10892052 % 6000 = 2052 gives 20.52
        // seconds.
        long degrees = hundredths / 360000;
        long minutes = hundredths % 360000 / 6000;
        double seconds = hundredths % 6000 / 100.0;
        // Locale.US keeps the decimal point a dot whatever the device locale.
        return String.format(Locale.US, "%d°%d'%.2f\"%s", degrees, minutes, seconds, hemisphere);
    }
}
