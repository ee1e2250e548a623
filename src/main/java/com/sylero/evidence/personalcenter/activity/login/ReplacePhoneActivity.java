/*
 * Lets a user confirm a phone number with an SMS code and then signs them in again with the
 * password passed to this screen. The number field starts filled from the "username" extra. The
 * code button posts the number to /sendCode and, on success, restarts a countdown that disables
 * the button. Submitting posts name, encoded password and code to /noSignLogin, whose userId and
 * organization feed updatePubKey, which creates a keystore EC signing pair and uploads its public
 * key. The local User row is added if missing, the id saved and the main screen opened only after
 * that upload succeeds; if it fails, the pair is deleted.
 */
package com.sylero.evidence.personalcenter.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.code19.library.CipherUtils;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.base.MainActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.util.OtherUtils;
import com.sylero.evidence.util.SharedPreferenceHelper;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.sylero.evidence.view.SimpleToolbar;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.HashMap;

/**
 * 更换手机号
 */
public class ReplacePhoneActivity extends EBaseActivity implements View.OnClickListener {
    private ImageView replace_clear;
    private EditText replace_phone;
    private EditText replace_vernum;
    private Button replace_verify;
    private Button replace_btn;
    /**
     * Set from the /noSignLogin response and stays 0 until then; updatePubKey reads it, so it must
     * run after login succeeds.
     */
    private int userId = 0;
    private String username;
    /**
     * Taken from the launching intent, never from a field on screen; it is sent base64-encoded to
     * the server and stored hashed locally.
     */
    private String password;
    private int organization = 0;
    /**
     * One timer is reused for every code request: 60000 ms in total with a tick each 1000 ms, so
     * the button counts down in whole seconds from about 60.
     */
    private MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_phone);

        initView();
    }

    private void initView() {
        replace_phone = findViewById(R.id.replace_phone);
        replace_clear = findViewById(R.id.replace_clear);
        replace_vernum = findViewById(R.id.replace_vernum);
        replace_verify = findViewById(R.id.replace_verify);
        replace_btn = findViewById(R.id.replace_btn);

        SimpleToolbar toolbar = findViewById(R.id.simple_toolbar);
        toolbar.setMainTitle("验证");
        toolbar.setmTxtLeftTitleVisibility(View.VISIBLE);
        toolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplacePhoneActivity.this.finish();
            }
        });
        toolbar.setRightTitleVisibility(View.GONE);
        toolbar.setmCheckboxVisibility(View.GONE);

        replace_verify.setOnClickListener(this);
        replace_clear.setOnClickListener(this);
        replace_btn.setOnClickListener(this);

        // The screen must be started with extras holding "username" and "password", since both are
        // read here without a fallback.
        Bundle bundle = getIntent().getExtras();
        username = bundle.getString("username");
        password = bundle.getString("password");
        replace_phone.setText(username);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.replace_btn:
                if (replaceCheck()) {
                    // Trimmed here but not on the code-request path, so the name sent to login
                    // carries no surrounding spaces.
                    username = replace_phone.getText().toString().trim();
                    loginNoSign();
                }
                break;
            case R.id.replace_verify: //获取验证码
                // Not trimmed, so leading or trailing spaces count toward the exact 11-character
                // test in codeCheck.
                username = replace_phone.getText().toString();
                if (codeCheck()) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("mobile", username);
                    EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/sendCode", params, new EOkHttpHelper.OkCallback() {
                        @Override
                        public void onSuccees(JSONObject result) {
                            // Cancelling before starting resets any countdown already running, so
                            // each successful request restarts from the full minute.
                            myCountDownTimer.cancel();
                            myCountDownTimer.start();
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from touching the button once the activity is destroyed.
        myCountDownTimer.cancel();
    }

    /**
     * 更换手机号后重新登录
     */
    private void loginNoSign() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", username);
        params.put("password", CipherUtils.base64Encode(password));
        params.put("code", replace_vernum.getText().toString().trim());
        String url = Constant.httpHead() + "/noSignLogin";

        EOkHttpHelper.getInstance().tsPost(url, params, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject result) {
                // getIntValue yields 0 for a missing key, so a response without userId leaves 0
                // for the key upload.
                userId = result.getIntValue("userId");
                organization = result.getIntValue("organization");
                updatePubKey();
            }
        });
    }

    /**
     * 更新公钥
     */
    private void updatePubKey() {
        HashMap<String, Object> params = new HashMap<>();
        // createKeyPair returns null when generation throws, in which case the map holds a null
        // publicKey.
        params.put("publicKey", createKeyPair());
        params.put("userId", userId);
        EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/updatePubKey", params, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject result) {
                // An existing row for this userId is left untouched, so its stored account and
                // password hash are not replaced by the new number.
                if (EDatabaseHelper.getInstance().selectData(String.format("select * from User where userId = %d", userId)).size() == 0) {
                    HashMap<String, Object> info = new HashMap<>();
                    info.put("userId", userId);
                    info.put("account", username);
                    info.put("password", OtherUtils.passwordHash(password));
                    info.put("organization", organization);
                    EDatabaseHelper.getInstance().insertData("User", info);
                }

                // The id goes both to persistent preferences and to Constant's in-memory value.
                SharedPreferenceHelper sph = new SharedPreferenceHelper(ReplacePhoneActivity.this);
                sph.update("userid", userId);
                Constant.setUserid(userId);

                Intent intent = new Intent(ReplacePhoneActivity.this, MainActivity.class);
                // MainActivity is opened with id 0, and this activity is not finished here.
                intent.putExtra("id", 0);
                startActivity(intent);
            }

            @Override
            public void onFailure() { //网络异常或登陆异常，删除密钥对
                super.onFailure();
                // Removes the keystore entry generated for this attempt, since the server did not
                // accept its public key.
                deleteKeyPair();
            }
        });
    }

    /**
     * 生成密钥对，返回公钥
     */
    private String createKeyPair() {
        String pubKey = null;
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore instance must be loaded, here with no parameters, before use.
            ks.load(null);
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            // Generating under an alias that already exists replaces the earlier pair; the private
            // key is limited to signing with SHA-256 digests.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                    "qmqz", KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256).build();
            kpg.initialize(spec);
            KeyPair kp = kpg.generateKeyPair();
            // Wraps the DER-encoded public key in PEM markers; Base64.DEFAULT breaks lines every
            // 76 characters and ends with a newline, so the END marker lands on its own line.
            pubKey = "-----BEGIN PUBLIC KEY-----\n" + Base64.encodeToString(kp.getPublic().getEncoded(), Base64.DEFAULT) + "-----END PUBLIC KEY-----";
        } catch (Exception e) {
            Log.e(Constant.ETag, e.toString());
        }
        return pubKey;
    }

    /**
     * 删除密钥对
     */
    private void deleteKeyPair() {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            // Any keystore failure is only logged, so the caller continues either way.
            ks.deleteEntry("qmqz");
        } catch (Exception e) {
            Log.e(Constant.ETag, e.toString());
        }
    }

    /**
     * 重新获取验证码有效性判断
     */
    private boolean codeCheck(){
        // Only exactly 11 characters pass. A length of 0 and lengths 1 to 10 show different
        // messages, while 12 or more returns false with no message.
        if (username.length() == 11) {
            return true;
        } else {
            if (username.length() == 0) {
                Toast.makeText(ReplacePhoneActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                if (username.length() != 0 && username.length() < 11) {
                    Toast.makeText(ReplacePhoneActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    }


    /**
     * 验证是否可以提交更换手机号请求
     */
    private boolean replaceCheck(){
        // Unlike codeCheck, this accepts more than 11 characters, e.g. a 12-digit entry passes;
        // only empty fields or fewer than 11 characters are rejected, in that order.
        String inputUserName = replace_phone.getText().toString().trim();
        String inputVerCode =  replace_vernum.getText().toString().trim();
        if (TextUtils.isEmpty(inputUserName)) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(inputVerCode)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (inputUserName.length() < 11) {
            Toast.makeText(ReplacePhoneActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 计时器
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling on every tick keeps the button locked for the whole countdown; the label
            // shows whole seconds left, e.g. 45300 ms shows 45.
            replace_verify.setEnabled(false);
            replace_verify.setText(millisUntilFinished / 1000 + "秒"); //设置倒计时时间
        }

        @Override
        public void onFinish() {
            replace_verify.setText("重新获取");
            // Re-enabled only when the countdown runs out; a cancel from onDestroy or a new
            // request does not reach this.
            replace_verify.setEnabled(true);
        }
    }
}
