package com.google.zxing.client.android;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import com.google.zxing.client.android.other.MNScanCallback;

/**
 * Stand-in for the MNZXing scanner library's MNScanManager (a device: the camera scanner): starts
 * the stand-in ScanActivity for result from a headless fragment added to the calling activity, and
 * hands the result to the callback when it comes back.
 */
public class MNScanManager {
    private static final int REQUEST_SCAN = 0x5ca;
    private static final String TAG = "MNScanManager.result";

    public static void startScan(Activity activity, MNScanCallback callback) {
        ResultFragment fragment = new ResultFragment();
        fragment.callback = callback;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        manager.executePendingTransactions();
        fragment.startActivityForResult(new Intent(activity, ScanActivity.class), REQUEST_SCAN);
    }

    /** Receives the scan screen's result for the activity and removes itself. */
    public static class ResultFragment extends Fragment {
        private MNScanCallback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (requestCode == REQUEST_SCAN && callback != null) {
                callback.onActivityResult(resultCode, data);
            }
        }
    }
}
