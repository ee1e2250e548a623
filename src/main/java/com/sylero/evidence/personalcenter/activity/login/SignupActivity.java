/*
 * Drives a phone-number signup screen: it checks the form, asks the server to send a verification
 * code, confirms the user by fingerprint or device lock, and then registers the account and binds
 * a device key to it. A signup click runs signupCheck, then unlockDevice; fingerprint success or a
 * confirmed lock screen (through onActivityResult) calls postSignup. postSignup locates the
 * device, picks the nearest organization, creates a signing key, and posts /register. On success,
 * uploadPublicKey sends the key, saves the new userId locally and opens MainActivity. Form values
 * are copied into fields at click time, and these later asynchronous callbacks read them back.
 */
package com.sylero.evidence.personalcenter.activity.login;

import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.code19.library.CipherUtils;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.base.MainActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.util.BaiduMapLocateUtil;
import com.sylero.evidence.util.OtherUtils;
import com.sylero.evidence.util.SharedPreferenceHelper;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.sylero.evidence.util.tsEncode;
import com.sylero.evidence.view.EdittextDelete;
import com.sylero.evidence.view.SimpleToolbar;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.List;

import javax.crypto.KeyGenerator;

/**
 * Signup activity; the loading spinner and the two request codes tie its steps together across
 * several asynchronous callbacks.
 */
public class SignupActivity extends EBaseActivity {
    private String TAG = "SignupActivity";
    private SimpleToolbar mSimpleToolbar;
    private Button btverify;
    private TextView tvcontract;
    private CheckBox cbagree;
    private Button bbutton_signup;
    private ImageView ivclear1;
    private ImageView ivclear2;
    private ImageView ivclear3;
    private EditText etusername;
    private EditText etvernum;
    private EditText etpassword;
    private EditText etpasswordagain;

    private String username;
    private String vernum;
    private String password;
    private String passwordagain;

    private boolean agree;

    private SQLiteDatabase sqLiteDatabase;

    //加密
    private tsEncode tsEncode;
    private KeyPairGenerator kpg = null;
    private KeyPair kp = null;
    private long ts;
    private String uuid;

    private String version;

    private FingerprintIdentify mFingerprintIdentify;
    private MaterialDialog dialog;
    private MaterialDialog.Builder builder;

    private KeyStore ks;
    private KeyGenerator keyGenerator;
    private KeyGenParameterSpec keyGenParameterSpec;
    private static final int SECURITY_SETTING_REQUEST_CODE = 233;
    private static final int LOCK_REQUEST_CODE = 221;

    /**
     * Filled from the /register response and read later by uploadPublicKey, so it is only
     * meaningful after registration succeeds.
     */
    private int userId;
    /**
     * Index into Constant.getOrganizationList() chosen by matchOrganization; it stays 0 until a
     * location fix arrives or when no fix is available.
     */
    private int organization = 0;

    /**
     * Supplies the single location fix that postSignup needs before it can register.
     */
    BaiduMapLocateUtil baiduMapLocateUtil = new BaiduMapLocateUtil();

    /**
     * initView must run first because setTitle, the clear buttons and initListeners all use the
     * views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        initView();
        setTitle();
        initData();
        EdittextDelete.clear(etusername, ivclear1);
        EdittextDelete.clear(etpassword, ivclear2);
        EdittextDelete.clear(etpasswordagain, ivclear3);
        initListeners();
    }

    /**
     * Both request codes are started from authenticateApp: a confirmed lock screen continues to
     * registration, and a return from security settings retries authentication only if a secure
     * lock now exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case LOCK_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    postSignup();

                } else {
                    Toast.makeText(this, this.getResources().getString(R.string.UnlockFailed), Toast.LENGTH_SHORT).show();
                }
                break;
            case SECURITY_SETTING_REQUEST_CODE:
                if (isDeviceSecure()) {
                    Toast.makeText(this, this.getResources().getString(R.string.device_is_secure), Toast.LENGTH_SHORT).show();
                    authenticateApp();
                } else {
                    Toast.makeText(this, this.getResources().getString(R.string.security_device_cancelled), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The lock screen counts as secure only when the device has a PIN, pattern or password; on
     * versions before Jelly Bean this returns false without checking.
     */
    @Override
    public boolean isDeviceSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && keyguardManager.isKeyguardSecure());
    }

    /**
     * Creates the encoder and reads the device uuid and app version once per activity creation.
     */
    public void initData(){
        //加密初始化
        tsEncode = new tsEncode();
        uuid = getUuid(this);
        version = Constant.getAppVersion();
    }

    public void initView(){
        mSimpleToolbar = findViewById(R.id.simple_toolbar);

        etusername = findViewById(R.id.username);
        etvernum = findViewById(R.id.vernum);
        etpassword = findViewById(R.id.password);
        etpasswordagain = findViewById(R.id.passwordagain);

        ivclear1 = findViewById(R.id.clear1);
        ivclear2 = findViewById(R.id.clear2);
        ivclear3 = findViewById(R.id.clear3);
        btverify = findViewById(R.id.verify);
        tvcontract = findViewById(R.id.contract);
        cbagree = findViewById(R.id.agree);
        bbutton_signup = findViewById(R.id.button_signup);

        // Shared by checkUnlockEnable and unlockDevice so that both use the same fingerprint
        // state.
        mFingerprintIdentify = new FingerprintIdentify(this);


    }

    /**
     * The left title closes the screen; the right title and the checkbox are hidden.
     */
    private void setTitle(){
        mSimpleToolbar.setMainTitleVisibility(View.VISIBLE);
        mSimpleToolbar.setMainTitle("注册");
        mSimpleToolbar.setmTxtLeftTitleVisibility(View.VISIBLE);
        mSimpleToolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSimpleToolbar.setRightTitleVisibility(View.GONE);
        mSimpleToolbar.setmCheckboxVisibility(View.GONE);
    }

    public void initListeners(){
        // Set to 60000 ms total with a 1000 ms tick, and created once so that every code request
        // restarts the same timer.
        final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000,1000);
        btverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               username =  etusername.getText().toString();
               if (codeCheck()){
                   HashMap<String, Object> parameters = new HashMap<>();
                   parameters.put("mobile", username);
                   // The countdown starts only after the server accepts the request, so a failed
                   // request leaves the button usable.
                   EOkHttpHelper.getInstance().tsPost(Constant.httpHead()+"/sendCode", parameters, new EOkHttpHelper.OkCallback() {
                       @Override
                       public void onSuccees(JSONObject obj) {
                           myCountDownTimer.start();
                       }
                   });
               }


            }
        });

        // Keeps agree in step with the checkbox; it starts false, so signupCheck rejects the form
        // until the box is ticked.
        cbagree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    agree = true;
                }else{
                    agree = false;
                }
            }
        });

        tvcontract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignupActivity.this,ContractActivity.class);
                startActivity(intent);
            }
        });

        // The form is read again on each click, which means later callbacks use the values from
        // the most recent click.
        bbutton_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = etusername.getText().toString();
                vernum = etvernum.getText().toString();
                password = etpassword.getText().toString();
                passwordagain = etpasswordagain.getText().toString();
                if (signupCheck()){
                    // Without an enrolled fingerprint or a secure screen lock, a message asks the
                    // user to set one and signup stops.
                    if (checkUnlockEnable());
                    else {
                        Toast.makeText(SignupActivity.this, "为了提高证据效力，请设置开机密或者指纹", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Registration continues only through the success paths of unlockDevice or
                    // onActivityResult.
                    unlockDevice();
                }
            }
        });

    }

    /**
     * Runs only after the user has confirmed their identity; the spinner shown here is hidden on
     * every failure path or after the public key upload finishes.
     */
    private void postSignup(){
        baiduMapLocateUtil.locate(SignupActivity.this, new BaiduMapLocateUtil.OnLocateCompletedListener() {
            @Override
            public void onLocateCompleted(double latitude, double longitude) {
                // Example: with no fix (latitude 0), organization becomes 0.
                organization = matchOrganization(latitude,longitude);
                try {
                    circularLoading(SignupActivity.this);
                    // Any exception from key creation lands in the catch below, which shows a
                    // message and hides the spinner before /register is sent.
                    createKey();
                    HashMap<String, Object> parameters = new HashMap<>();
                    parameters.put("name", username);
                    // The server gets the password Base64-encoded; the local User row later stores
                    // OtherUtils.passwordHash of it instead.
                    parameters.put("password", CipherUtils.base64Encode(SignupActivity.this.password));
                    parameters.put("code", vernum);
                    parameters.put("organization", String.valueOf(organization));
                    EOkHttpHelper.getInstance().tsPost(Constant.httpHead()+"/register", parameters, new EOkHttpHelper.OkCallback() {
                        @Override
                        public void onSuccees(JSONObject obj) {
                            // The public key upload needs this id, so it has to happen inside the
                            // success callback.
                            userId = obj.getIntValue("userId");

                            uploadPublicKey();
                        }

                        @Override
                        public void onFailure() {
                            super.onFailure();
                            dimissCircularLoading();
                        }
                    });
                }catch (Exception e){
                    Toast.makeText(SignupActivity.this, "密钥生成失败，请先将系统升级到6.0", Toast.LENGTH_LONG).show();
                    dimissCircularLoading();
                }
            }
        });
    }

    /**
     * Either an enrolled fingerprint or a secure screen lock is enough to move on to unlockDevice.
     */
    private boolean checkUnlockEnable(){
        return mFingerprintIdentify.isFingerprintEnable() || isDeviceSecure();
    }

    /**
     * Returns the list index of the nearest organization, not a value read from its map.
     */
    private int matchOrganization(double latitude,double longitude){
        // A coordinate of exactly 0 is treated as no fix, and the result is 0.
        if (latitude == 0 || longitude == 0) return 0;
        int index = 0;

        List<HashMap> organizationList = Constant.getOrganizationList();
        double shortestDistance = Double.MAX_VALUE;
        for (int eachOrganization = 0;eachOrganization < organizationList.size();eachOrganization++){
            HashMap mapEachOrganization = organizationList.get(eachOrganization);
            String lat = (String)mapEachOrganization.get("latitude");
            String lon = (String)mapEachOrganization.get("longitude");
            // The latitude and longitude of each organization are stored as strings and parsed
            // here; a value that cannot be parsed throws.
            double distance = Constant.getDistance(new LatLng(Double.parseDouble(lat),Double.parseDouble(lon)),new LatLng(latitude,longitude));
            // The strict comparison keeps the earlier entry on a tie. Example: distances of 5, 2
            // and 8 km give index 1. An empty list returns 0.
            if (distance < shortestDistance){
                index = eachOrganization;
                shortestDistance = distance;
            }
        }
        return index;
    }
    /**
     * 解锁界面
     */
    protected void unlockDevice() {

        // When a fingerprint is enrolled, a dialog waits for up to 3 scans. Cancelling the dialog
        // or pressing the negative button stops identification. Other devices go straight to the
        // lock-screen check.
        if (mFingerprintIdentify.isFingerprintEnable()) {
            builder = new MaterialDialog.Builder(SignupActivity.this)
                    .title("指纹解锁")
                    .iconRes(R.drawable.ic_fp_40px)
                    .content("请您轻触指纹模块进行身份验证")
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            mFingerprintIdentify.cancelIdentify();
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            mFingerprintIdentify.cancelIdentify();
                        }
                    });
            dialog = builder.build();
            dialog.show();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // The fingerprint callbacks run only after the dialog reports that it has been
                    // shown.
                    mFingerprintIdentify.startIdentify(3, new BaseFingerprint.FingerprintIdentifyListener() {
                        @Override
                        public void onSucceed() {
                            dialog.dismiss();
                            postSignup();
                        }

                        @Override
                        public void onNotMatch(int availableTimes) {
                            // availableTimes counts down from the limit of 3 set in startIdentify.
                            Toast.makeText(SignupActivity.this, "指纹识别失败，剩余" + availableTimes + "次机会", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailed(final boolean isDeviceLocked) {
                            // Once fingerprint identification fails, the flow falls back to the
                            // device PIN, pattern or password.
                            dialog.dismiss();
                            authenticateApp();
                        }

                        @Override
                        public void onStartFailedByDeviceLocked() {
                            Toast.makeText(SignupActivity.this, "第一次调用startIdentify失败，因为设备被暂时锁定", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

        } else {
            authenticateApp();
        }
    }

    /**
     * 调用安卓手机的屏幕锁解锁
     */
    @Override
    public void authenticateApp() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Below Lollipop nothing is launched, so no result ever reaches onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent credentialIntent = keyguardManager.createConfirmDeviceCredentialIntent(getResources().getString(R.string.VerifyIdentify),
                    getResources().getString(R.string.VerifyContext));

            try {
                startActivityForResult(credentialIntent, LOCK_REQUEST_CODE);
            } catch (Exception e) {
                // When the confirmation screen cannot be launched, security settings open instead,
                // and onActivityResult checks the lock again on return.
                startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), SECURITY_SETTING_REQUEST_CODE);
            }
        }
    }

    /**********************************************************加密*******************************************************/
    private void createKey()throws Exception{

        // Reuses the EC signing key under alias "qmqz" if it exists, so signing up again keeps the
        // same key pair; otherwise it generates one bound to SHA-256 signatures.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // Before the keystore can be accessed, it must be loaded.
        keyStore.load(null);

        // The private key stays in AndroidKeyStore; only the certificate's public key is read back
        // later.
        if (!keyStore.containsAlias("qmqz")){
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC,"AndroidKeyStore");
            keyPairGenerator.initialize(
                    new KeyGenParameterSpec.Builder(
                            "qmqz",
                            KeyProperties.PURPOSE_SIGN)
                            .setDigests(KeyProperties.DIGEST_SHA256)
                            .build());

            keyPairGenerator.generateKeyPair();

        }

    }


    /**
     * Runs after /register has set userId. Every path through this method hides the spinner.
     */
    private void uploadPublicKey(){

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            PublicKey pc = keyStore.getCertificate("qmqz").getPublicKey();
            // Base64.DEFAULT wraps lines and ends with a newline, so the END line starts on a line
            // of its own in this PEM-style text.
            String publickey = "-----BEGIN PUBLIC KEY-----\n" + Base64.encodeToString(pc.getEncoded(), Base64.DEFAULT) + "-----END PUBLIC KEY-----";


            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("publicKey", publickey);
            // Links the uploaded key to the account just created.
            parameters.put("userId", userId);

            EOkHttpHelper.getInstance().tsPost(Constant.httpHead()+"/uploadPublicKey", parameters, new EOkHttpHelper.OkCallback() {

                @Override
                public void onSuccees(JSONObject obj) {
                        dimissCircularLoading();
                        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(SignupActivity.this);
                        sharedPreferenceHelper.update("userid", userId );
                        Constant.setUserid(userId);

                        // Adds a local User row only when no row for this userId exists, so a
                        // repeated signup does not create duplicates.
                        if (EDatabaseHelper.getInstance().selectData(String.format("select * from User where userId = %d", userId)).size()==0){
                            HashMap<String, Object> values2 = new HashMap<>();
                            values2.put("ownid", 0);
                            values2.put("userId", userId);
                            values2.put("account", username);
                            values2.put("password", OtherUtils.passwordHash(password));
                            values2.put("organization", organization);

                            EDatabaseHelper.getInstance().insertData("User", values2);
                        }

                        // The user id is saved in preferences, Constant and the local database
                        // before MainActivity opens, so the main screen can read it.
                        Intent intent = new Intent(SignupActivity.this, MainActivity.class);
                        startActivity(intent);
                }

                @Override
                public void onFailure() {
                    super.onFailure();
                    dimissCircularLoading();
                }
            });
        }catch (Exception e){
            // Failures in the keystore, such as a missing "qmqz" certificate, land here and show
            // the exception text.
            dimissCircularLoading();
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }


    }

    /************************************************************按钮*****************************************************/
    private class MyCountDownTimer extends CountDownTimer{

        /**
         * The button stays disabled while the timer counts down and is enabled again with retry
         * text when it finishes.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btverify.setEnabled(false);
            // Example: 59400 ms left gives 59400/1000 = 59, so the button shows 59 followed by the
            // seconds unit.
            btverify.setText(millisUntilFinished/1000+"秒");
        }

        @Override
        public void onFinish() {
            btverify.setText("重新获取");
            btverify.setEnabled(true);
        }
    }

    /**********************************************************输入检查*****************************************************/
    //判断用户输入手机号码的有效性
    private boolean codeCheck(){
        // Accepts exactly 11 characters. Empty input and 1 to 10 characters show a message; longer
        // input returns false with no message.
        if (username.length() == 11){
            return true;
        }else if(username.length() == 0){
            Toast.makeText(this,"手机号码不能为空",Toast.LENGTH_SHORT).show();
            return false;
        }else if (username.length() != 0 && username.length() < 11){
            Toast.makeText(this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
            return false;
        }else {
            return false;
        }

    }
    //用户点击注册按钮，进行信息的有效性检查
    private boolean signupCheck(){
        // The checks run in order, and only the first failing check's message is shown. The phone
        // check here rejects only inputs that are empty or shorter than 11 characters.
        if (username.length() == 0){
            Toast.makeText(this,"手机号码不能为空",Toast.LENGTH_SHORT).show();
            return false;

        }else if(username.length() != 0 && username.length() < 11){
            Toast.makeText(this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
            return false;

        }else if (vernum.length() == 0){
            Toast.makeText(this,"验证码不能为空",Toast.LENGTH_SHORT).show();
            return false;

        }else if (password.length() == 0){
            Toast.makeText(this,"密码不能为空",Toast.LENGTH_SHORT).show();
            return false;

        }else if (password.length() != 0 && (password.length() < 6 || password.length() > 16)){
            Toast.makeText(this,"密码格式不正确，请输入6~16位密码",Toast.LENGTH_SHORT).show();
            return false;

        }else if (passwordagain.length() == 0){
            Toast.makeText(this,"确认密码不能为空",Toast.LENGTH_SHORT).show();
            return false;

        }else if (!password.equals(passwordagain)){
            Toast.makeText(this,"确认密码与上次密码不一致，请重新输入",Toast.LENGTH_SHORT).show();
            return false;

        }else if (!agree){
            Toast.makeText(this,"请点击同意用户注册协议",Toast.LENGTH_SHORT).show();
            return false;
        }else {
            return true;
        }
    }
}
