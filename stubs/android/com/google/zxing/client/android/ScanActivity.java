package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the MNZXing scanner library's scan screen (a device: the camera scanner). There is
 * no camera: the code's text is what the camera would decode, typed into the field (a run or a
 * test plays the camera). "Scan" returns it with result 0 in the extra
 * "intent_key_result_success"; leaving the screen returns RESULT_CANCEL with no data.
 */
public class ScanActivity extends Activity {
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_CANCEL = 2;
    private static final String EXTRA_RESULT = "intent_key_result_success";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is success here, the same value as RESULT_CANCELED, so going back must say otherwise.
        setResult(RESULT_CANCEL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText("Scanner: the code the camera sees");
        final EditText code = new EditText(this);
        code.setHint("code text");
        Button scan = new Button(this);
        scan.setText("Scan");
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = code.getText().toString();
                if (text.isEmpty()) {
                    return;
                }
                setResult(RESULT_SUCCESS, new Intent().putExtra(EXTRA_RESULT, text));
                finish();
            }
        });
        layout.addView(title);
        layout.addView(code);
        layout.addView(scan);
        setContentView(layout);
    }
}
