/*
 * Takes a web address typed by the user and starts NewWebNotarizedActivity with it as the extra
 * "URL". onCreate sets up the toolbar, whose left title closes the screen, and wires both the Go
 * button and the keyboard's Go action to openUrl. Either way the same check runs: the text is
 * trimmed, and an empty entry only shows a toast.
 */
package com.sylero.evidence.homepage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sylero.evidence.R;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.view.SimpleToolbar;

/**
 * Web-evidence entry: the user types the address of the page to capture, and the capture browser
 * NewWebNotarizedActivity opens it (extra "URL"; it adds "http://" when the scheme is missing).
 */
public class WebNotarizedActivity extends EBaseActivity {
    /**
     * Read only by openUrl; it is assigned in onCreate before either listener can fire.
     */
    private EditText webUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_notarized);
        SimpleToolbar toolbar = findViewById(R.id.simple_toolbar);
        toolbar.setMainTitle("网页取证");
        toolbar.setmTxtLeftTitleVisibility(View.VISIBLE);
        toolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setRightTitleVisibility(View.GONE);
        toolbar.setmCheckboxVisibility(View.GONE);

        webUrl = findViewById(R.id.web_url);
        Button webGo = findViewById(R.id.web_go);
        webGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl();
            }
        });
        // Only the keyboard's Go action is consumed by returning true; other actions such as Done
        // or Next return false, so the editor handles them as usual.
        webUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    openUrl();
                    return true;
                }
                return false;
            }
        });
    }

    private void openUrl() {
        // Trimmed so that input of only spaces counts as empty; for example "  abc  " is passed on
        // as "abc".
        String url = webUrl.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "请输入网址", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, NewWebNotarizedActivity.class);
        // The key "URL" must match what the receiving activity reads. The text is passed exactly
        // as trimmed, with no scheme or format check here.
        intent.putExtra("URL", url);
        startActivity(intent);
    }
}
