package com.google.zxing.client.android.other;

import android.content.Intent;

/**
 * Stand-in for the MNZXing scanner library's MNScanCallback: gets the scan screen's result;
 * resultCode 0 is a decoded code, its text in the extra "intent_key_result_success".
 */
public interface MNScanCallback {
    void onActivityResult(int resultCode, Intent data);
}
