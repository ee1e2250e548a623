package com.sylero.evidence.homepage.activity.mycert;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylero.evidence.R;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.view.SimpleToolbar;

/**
 * Shows the certificate (proof) page whose address the server returned, given as the extra "url"
 * (browseNotarization from the certificate list, certApply type 2 from the evidence detail).
 */
public class EMyCertPreviewActivity extends EBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cert_preview);
        SimpleToolbar toolbar = findViewById(R.id.simple_toolbar);
        toolbar.setMainTitle("查看证明");
        toolbar.setmTxtLeftTitleVisibility(View.VISIBLE);
        toolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setRightTitleVisibility(View.GONE);
        toolbar.setmCheckboxVisibility(View.GONE);

        WebView webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // An image certificate is fitted to the screen width and can be zoomed.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
