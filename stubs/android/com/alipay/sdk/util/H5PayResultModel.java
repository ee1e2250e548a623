package com.alipay.sdk.util;

/** Stand-in for the Alipay SDK's H5PayResultModel (billing service): the page to return to after a payment; no payment is ever made. */
public class H5PayResultModel {
    private String returnUrl;

    public String getReturnUrl() {
        return returnUrl;
    }
}
