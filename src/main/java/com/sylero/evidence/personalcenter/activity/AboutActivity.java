/*
 * Shows the about screen: onCreate inflates activity_about, setTitle configures the shared
 * toolbar, and the app_version text is set to a fixed prefix followed by
 * Constant.getVersionName().
 */
package com.sylero.evidence.personalcenter.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.view.SimpleToolbar;

public class AboutActivity extends EBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle();
        ((TextView)findViewById(R.id.app_version)).setText("全民取证手机客户端V" + Constant.getVersionName());
    }

    private void setTitle() {
        SimpleToolbar simpleToolbar = findViewById(R.id.simple_toolbar);
        // Only the main and left titles are shown; the right title and the checkbox are hidden.
        simpleToolbar.setMainTitleVisibility(View.VISIBLE);
        simpleToolbar.setMainTitle("关于我们");
        simpleToolbar.setmTxtLeftTitleVisibility(View.VISIBLE);
        simpleToolbar.setRightTitleVisibility(View.GONE);
        simpleToolbar.setmCheckboxVisibility(View.GONE);
        // The left title acts as back: tapping it finishes the activity.
        simpleToolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
