/*
 * Shows the feedback screen: onCreate inflates activity_feedback, and setTitle configures the
 * shared toolbar with a main and a left title while hiding the right title and the checkbox.
 */
package com.sylero.evidence.personalcenter.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.sylero.evidence.R;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.view.SimpleToolbar;

public class FeedbackActivity extends EBaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle();
    }

    private void setTitle() {
        SimpleToolbar simpleToolbar = findViewById(R.id.simple_toolbar);
        simpleToolbar.setMainTitleVisibility(View.VISIBLE);
        simpleToolbar.setMainTitle("用户反馈");
        simpleToolbar.setmTxtLeftTitleVisibility(View.VISIBLE);
        simpleToolbar.setRightTitleVisibility(View.GONE);
        simpleToolbar.setmCheckboxVisibility(View.GONE);
        // Tapping the left title finishes the activity and returns to the previous screen.
        simpleToolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
