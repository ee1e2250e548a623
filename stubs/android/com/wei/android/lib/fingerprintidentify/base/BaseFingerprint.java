package com.wei.android.lib.fingerprintidentify.base;

/** Stand-in for the FingerprintIdentify library's BaseFingerprint: holds the listener of one identification. */
public abstract class BaseFingerprint {

    public interface FingerprintIdentifyListener {
        void onSucceed();

        /** A finger that did not match; availableTimes tries are left. */
        void onNotMatch(int availableTimes);

        /** No more tries, or the sensor gave up; isDeviceLocked after too many attempts. */
        void onFailed(boolean isDeviceLocked);

        /** The sensor was locked out before this identification could start. */
        void onStartFailedByDeviceLocked();
    }
}
