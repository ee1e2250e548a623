/*
 * Resets a forgotten password in two steps. The verify button checks the phone number with
 * codeCheck and posts it to /sendCode; once the server answers, a 60-second countdown keeps the
 * button disabled. The submit button reads all four fields and validates them with forgetCheck.
 * postForget then sends mobile, code and the Base64-encoded password to /forgetPassword. The
 * String fields are refilled from the inputs right before each check, so the checks always see the
 * current text.
 */
package com.sylero.evidence.personalcenter.activity.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.code19.library.CipherUtils;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.sylero.evidence.view.SimpleToolbar;

import java.util.HashMap;

/**
 * Forgotten password before login: the phone is verified with the server's SMS code, as in sign
 * up, and the new password is sent to /forgetPassword. On success it goes back to login.
 */
public class ForgetActivity extends EBaseActivity {
    private EditText etusername;
    private EditText etvernum;
    private EditText etpassword;
    private EditText etpasswordagain;
    private Button btverify;

    /**
     * Snapshots of the inputs, refreshed on each click. They are null until the first click, so
     * the checks run only from the click handlers.
     */
    private String username;
    private String vernum;
    private String password;
    private String passwordagain;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpasswd);
        SimpleToolbar toolbar = findViewById(R.id.simple_toolbar);
        toolbar.setMainTitle("忘记密码");
        toolbar.setmTxtLeftTitleVisibility(View.VISIBLE);
        toolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setRightTitleVisibility(View.GONE);
        toolbar.setmCheckboxVisibility(View.GONE);

        etusername = findViewById(R.id.forget_phone);
        etvernum = findViewById(R.id.forget_vernum);
        etpassword = findViewById(R.id.forget_password);
        etpasswordagain = findViewById(R.id.forget_passwordagain);
        btverify = findViewById(R.id.forget_verify);

        // One timer for the screen, 60000 ms with a tick every 1000 ms. It is declared final so
        // the network callback can start it.
        final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);
        btverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = etusername.getText().toString();
                if (codeCheck()) {
                    HashMap<String, Object> parameters = new HashMap<>();
                    parameters.put("mobile", username);
                    // The timer starts only in onSuccees, so a failed request leaves the button
                    // enabled for another try.
                    EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/sendCode", parameters, new EOkHttpHelper.OkCallback() {
                        @Override
                        public void onSuccees(JSONObject obj) {
                            myCountDownTimer.start();
                        }
                    });
                }
            }
        });

        findViewById(R.id.forget_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = etusername.getText().toString();
                vernum = etvernum.getText().toString();
                password = etpassword.getText().toString();
                passwordagain = etpasswordagain.getText().toString();
                if (forgetCheck()) {
                    postForget();
                }
            }
        });
    }

    private void postForget() {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("mobile", username);
        parameters.put("code", vernum);
        // Only the password is encoded, with CipherUtils' Base64; mobile and code are sent as
        // typed.
        parameters.put("password", CipherUtils.base64Encode(password));
        EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/forgetPassword", parameters, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject obj) {
                // tsPost hands on only the response's data; a failure toasts the server's message.
                Toast.makeText(ForgetActivity.this, "密码重置成功", Toast.LENGTH_SHORT).show();
                // Closing only after success keeps the inputs on screen when the server rejects
                // the request.
                finish();
            }
        });
    }

    /**
     * Drives the verify button's label from the countdown. It was created in onCreate, so both
     * callbacks run on the main thread.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button stays disabled from the first tick until onFinish.
            btverify.setEnabled(false);
            // Integer division of the remaining milliseconds; for example 59400 ms shows "59秒".
            btverify.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            btverify.setText("重新获取");
            btverify.setEnabled(true);
        }
    }

    //判断用户输入手机号码的有效性
    private boolean codeCheck() {
        // Only the length is checked: exactly 11 characters pass. An empty field and any other
        // length each get their own toast.
        if (username.length() == 11) {
            return true;
        } else if (username.length() == 0) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private boolean forgetCheck() {
        // Checks run in field order and stop at the first failure, so only one toast shows per
        // click.
        if (!codeCheck()) {
            return false;
        } else if (vernum.length() == 0) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.length() == 0) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.length() < 6 || password.length() > 16) {
            Toast.makeText(this, "密码格式不正确，请输入6~16位密码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (passwordagain.length() == 0) {
            Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!password.equals(passwordagain)) {
            Toast.makeText(this, "确认密码与上次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
