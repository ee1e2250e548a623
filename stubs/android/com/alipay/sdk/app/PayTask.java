package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt): it never takes over a
 * payment page, so the web view loads every URL itself and nothing here ever reports a payment.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Always false: the URL is not intercepted and the callback is never called. */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        return false;
    }
}
