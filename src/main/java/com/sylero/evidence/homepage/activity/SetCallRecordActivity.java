/*
 * Provides the call-recording settings screen. It shows and edits a stored maximum under
 * "CallRecMax" and opens the contact filter screen. It also has a toggle whose state is persisted
 * under "CALL_PEIMISSION_CODE" and which starts or stops CallRecorderService. The number dialog
 * reports back through getRecordNum. The slide button reports back through
 * onCheckedChangeListener.
 */
package com.sylero.evidence.homepage.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.util.callKotlin.CallRecorderService;
import com.sylero.evidence.view.SimpleToolbar;
import com.sylero.evidence.view.SlideButton;
import com.sylero.evidence.view.dialog.RecordNumDialog;

public class SetCallRecordActivity extends EBaseActivity implements View.OnClickListener, RecordNumDialog.recordNumListener, SlideButton.SlideButtonOnCheckedListener {
    private SimpleToolbar simpleToolbar;
    private LinearLayout freeRecord_ll, recordNum_ll, recordPermissionLl;
    private TextView textMax;
    private SlideButton slideButton;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_call_record);

        initView();
    }

    private void initView() {
        simpleToolbar = findViewById(R.id.simpleToolbar);
        freeRecord_ll = findViewById(R.id.freeRecord_Ll);
        recordNum_ll = findViewById(R.id.recordNum_Ll);
        recordPermissionLl = findViewById(R.id.recordPermission_Ll);
        slideButton = findViewById(R.id.slideButton);

        simpleToolbar.setMainTitleVisibility(View.VISIBLE);
        simpleToolbar.setMainTitle("通话录音设置");
        simpleToolbar.setmTxtLeftTitleVisibility(View.VISIBLE);
        simpleToolbar.setRightTitleVisibility(View.GONE);
        simpleToolbar.setmCheckboxVisibility(View.GONE);
        simpleToolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recordNum_ll.setOnClickListener(this);
        freeRecord_ll.setOnClickListener(this);

        textMax = findViewById(R.id.textMax);
        // Shows the stored maximum, which is 200 when nothing has been saved yet.
        int spInt = Constant.getSPInt("CallRecMax", 200);
        textMax.setText(String.valueOf(spInt));

        // Sets the slide button's colours. The toggle's starting position is then taken from the
        // saved preference.
        slideButton.setSmallCircleModel(Color.parseColor("#cccccc"), Color.parseColor("#00000000"), Color.parseColor("#4BC067"), Color.parseColor("#cccccc"));
        slideButton.setOnCheckedListener(this);
        Boolean peimission = Constant.getSPBoolean("CALL_PEIMISSION_CODE");
        if (peimission) {
            slideButton.setChecked(true);
        } else {
            slideButton.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.freeRecord_Ll:
                startActivity(new Intent(this, CallFilterContactActivity.class));
                break;
            case R.id.recordNum_Ll:
                // The dialog returns the entered text to getRecordNum on this activity.
                RecordNumDialog.getInstance(this, this);
                break;
            default:
                break;
        }
    }


    @Override
    public void getRecordNum(String value) {
        // Empty input changes nothing and only shows a warning toast.
        if (!TextUtils.isEmpty(value)) {
            int i = Integer.parseInt(value);
            // Clamps the value into 200 to 2000 before saving. For example "50" is stored as 200,
            // "5000" as 2000, and "800" stays 800.
            if (i < 200) {
                i = 200;
            }
            if (i > 2000) {
                i = 2000;
            }
            Constant.setSPInt("CallRecMax", i);
            textMax.setText(String.valueOf(i));
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "值不能为空", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onCheckedChangeListener(boolean isChecked) {
        // One explicit intent serves both to start the service and to stop it.
        Intent service = new Intent(this, CallRecorderService.class);
        if (isChecked) {
            // The preference is written before the service is started or stopped, so the screen
            // shows the same toggle state when it is opened again.
            Constant.setSPBoolean("CALL_PEIMISSION_CODE", true);
            // From Android O on, the service must be started as a foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(service);
            } else {
                startService(service);
            }
        } else {
            Constant.setSPBoolean("CALL_PEIMISSION_CODE", false);
            stopService(service);
        }
    }
}
