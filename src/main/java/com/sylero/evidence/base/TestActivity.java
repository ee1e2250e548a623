/*
 * Test screen that asks for the outgoing-call permission and starts CallRecorderService at once,
 * without waiting for the result of that request.
 */
package com.sylero.evidence.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.sylero.evidence.R;
import com.sylero.evidence.util.callKotlin.CallRecorderService;
import com.yanzhenjie.permission.AndPermission;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        AndPermission.with(this)
                .runtime()
                .permission("android.permission.PROCESS_OUTGOING_CALLS")
                .start();

        // Started right after the permission request is launched, so the service may begin before
        // the user has answered it.
        Intent intent = new Intent(this, CallRecorderService.class);
        startService(intent);
    }

}
