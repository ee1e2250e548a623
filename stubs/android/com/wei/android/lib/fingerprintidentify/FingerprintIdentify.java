/*
 * Only the platform FingerprintManager is used, with no crypto object and none of the vendor
 * sensor APIs the library also supports. Under Robolectric, the ShadowFingerprintManager settings
 * alone therefore decide the results.
 */
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

/**
 * Stand-in for the FingerprintIdentify library (a device: the fingerprint sensor): handed on to the
 * platform FingerprintManager. Enabled when the hardware is there and a finger is enrolled; an
 * identification allows maxAvailableTimes non-matching fingers, then fails.
 */
public class FingerprintIdentify {
    private final FingerprintManager manager;
    private CancellationSignal cancellationSignal;

    public FingerprintIdentify(Context context) {
        manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE) : null;
    }

    public boolean isFingerprintEnable() {
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public void startIdentify(final int maxAvailableTimes, final BaseFingerprint.FingerprintIdentifyListener listener) {
        cancelIdentify();
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            private int failures;

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (!signal.isCanceled()) {
                    signal.cancel();
                    listener.onSucceed();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (signal.isCanceled()) {
                    return;
                }
                failures++;
                if (failures >= maxAvailableTimes) {
                    signal.cancel();
                    listener.onFailed(false);
                } else {
                    listener.onNotMatch(maxAvailableTimes - failures);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (signal.isCanceled() || errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    return;
                }
                signal.cancel();
                boolean locked = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
                if (locked && failures == 0) {
                    listener.onStartFailedByDeviceLocked();
                } else {
                    listener.onFailed(locked);
                }
            }
        }, null);
    }

    public void cancelIdentify() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
