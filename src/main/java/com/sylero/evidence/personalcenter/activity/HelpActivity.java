/*
 * Shows the user help page from the app's web server in a WebView, and lets that page close the
 * screen or show toasts through a JavaScript bridge.
 */
package com.sylero.evidence.personalcenter.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;

public class HelpActivity extends EBaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    /**
     * Setup and loading run on every resume, so coming back to the activity reloads the help page
     * and registers the bridge again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Page scripts reach JSInterface as the global object android; for example,
        // android.back('') closes this activity.
        webView.addJavascriptInterface(new JSInterface(),"android");
        webView.loadUrl(Constant.httpWeb() + "/userHelp");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                webView.loadUrl(request.getUrl().toString());
                return true;
            }
        });

    }

    private final class JSInterface
    {
        @JavascriptInterface
        public void back(final String strValue){
            finish();
        }

        @JavascriptInterface
        public void showSuccess(final String strValue){
            Toast.makeText(HelpActivity.this,strValue,Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void showError(final String strValue){
            Toast.makeText(HelpActivity.this,strValue,Toast.LENGTH_SHORT).show();
        }
    }
}
