/*
 * Drives the login screen: it checks an 11-character account and a 6 to 16 character password,
 * then hands off to the base activity's fingerprint check. That check's success callback, or a
 * successful screen-unlock result in onActivityResult, runs the network login. A successful login
 * adds the user to the local User table if absent, stores the user id in shared preferences and
 * Constant, and opens MainActivity. Helpers around the AndroidKeyStore alias "qmqz" create,
 * export, delete and sign with an EC key pair; the keyless login path makes a new key and posts
 * its public half to the server. One fixed account string opens a server-choice dialog instead.
 */
package com.sylero.evidence.personalcenter.activity.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.sylero.evidence.view.EdittextDelete;
import com.sylero.evidence.view.SimpleToolbar;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;

import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the base activity's fingerprint callback, so setFingerprint(this, this) reports a
 * match back to fingerSuccess.
 */
public class LoginActivity extends EBaseActivity implements EBaseActivity.getfingerSuccess {
    private SimpleToolbar mSimpleToolbar;
    private EditText etusername,etpassword;
    private ImageView ivclear,ivclear2;
    private Button bbutton_login;
    /**
     * username and password are read from the edit texts on each login click and used later by the
     * network callbacks, so those callbacks see the values from the last click.
     */
    private String username,password,text_forget_passwd,text_signup;
    private SQLiteDatabase sqLiteDatabase;
    private EDatabaseHelper dbHelper;
    //屏幕开锁
    private static final int LOCK_REQUEST_CODE = 221;
    /**
     * Matched in onActivityResult when the user returns from security settings; if the device now
     * has a lock, authentication starts again.
     */
    private static final int SECURITY_SETTING_REQUEST_CODE = 233;
    private KeyPair kp = null;
    private KeyPairGenerator kpg = null;
    private String TAG = "LoginActivity";
    private MaterialDialog.Builder builder;
    private MaterialDialog dialog;
    /**
     * Device id and app version, cached once by initDB during onCreate.
     */
    private String uuid;
    private String version;
    private KeyStore ks;
    private int maxAvailableTime;
    //指纹识别
    private FingerprintIdentify mFingerprintIdentify;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initView binds every widget used by the later steps, so it must stay ahead of setTitle,
        // the clear buttons and initListeners.
        initView();
        requestCemera();
        setTitle();
        initDB();
        //删除按钮
        EdittextDelete.clear(etusername, ivclear);
        EdittextDelete.clear(etpassword, ivclear2);
        initListeners();
        // checkConfig is inherited and runs last, after the listeners are in place.
        checkConfig();
    }

    public void initView() {
        mSimpleToolbar = findViewById(R.id.simple_toolbar);
        etusername = findViewById(R.id.username);
        etpassword = findViewById(R.id.password);
        ivclear = findViewById(R.id.clear);
        ivclear2 = findViewById(R.id.clear2);
        bbutton_login = findViewById(R.id.button_login);
        mFingerprintIdentify = new FingerprintIdentify(this);

        TextView tv_signup = findViewById(R.id.text_signup);
        TextView tv_forget = findViewById(R.id.text_forget);
        // The signup and forgot-password links each open their own activity with no extras.
        tv_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,SignupActivity.class);
                startActivity(intent);
            }
        });

        tv_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //屏幕解锁回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only two request codes are handled; any other code reaches default and is ignored.
        switch (requestCode) {
            case LOCK_REQUEST_CODE:
                // Only RESULT_OK from the unlock screen goes on to the network login; anything
                // else just shows the failure toast.
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.UnlockSuccess), Toast.LENGTH_SHORT).show();
                    loginPost();
                } else {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.UnlockFailed), Toast.LENGTH_SHORT).show();
                }
                break;
            case SECURITY_SETTING_REQUEST_CODE:
                // resultCode is not read here; the lock state is checked again with
                // isDeviceSecure, and only a secured device restarts authenticateApp.
                if (OtherUtils.isDeviceSecure()) {
                    // 支持屏幕锁
                    Toast.makeText(this, getResources().getString(R.string.device_is_secure), Toast.LENGTH_SHORT).show();
                    authenticateApp();
                } else {
                    // 不支持屏幕解锁
                    Toast.makeText(this, getResources().getString(R.string.security_device_cancelled), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void setTitle() {
        // Only the main title stays visible; the left title, right title and checkbox are hidden.
        mSimpleToolbar.setMainTitleVisibility(View.VISIBLE);
        mSimpleToolbar.setMainTitle("登录");
        mSimpleToolbar.setmTxtLeftTitleVisibility(View.GONE);
        mSimpleToolbar.setRightTitleVisibility(View.GONE);
        mSimpleToolbar.setmCheckboxVisibility(View.GONE);
    }

    /**
     * Opens no database; it only caches the device id and app version in fields.
     */
    private void initDB() {
        uuid = getUuid(this);
        version = Constant.getAppVersion();
    }

    @SuppressLint("ResourceAsColor")
    public void initListeners() {
        bbutton_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = etusername.getText().toString();
                password = etpassword.getText().toString();
                // Labels for the server dialog; each label's index decides the ServerType value
                // stored below.
                List<String> test = new ArrayList<>();
                test.add("正式服务器");
                test.add("测试服务器");
                test.add("预发布服务器");
                // This fixed account string opens the server dialog instead of logging in, so
                // neither the length checks nor the fingerprint prompt run on this branch.
                if (username.equals("20186666666")) {
                    new MaterialDialog.Builder(LoginActivity.this)
                            .title("切换服务器")
                            .items(test)
                            .itemsDisabledIndices()
                            .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    new SharedPreferenceHelper(LoginActivity.this);
                                    // Index maps to the stored value: 0 gives 100, 1 gives 101,
                                    // and any other index (here only 2) gives 102.
                                    if (which == 0) {
                                        SharedPreferenceHelper.update("ServerType",100);
                                    } else if (which == 1) {
                                        SharedPreferenceHelper.update("ServerType",101);
                                    } else {
                                        SharedPreferenceHelper.update("ServerType",102);
                                    }
                                    // Returning true accepts the selection in the dialog.
                                    return true;
                                }
                            })
                            .positiveText(R.string.choose)
                            .negativeText(R.string.cancel)
                            .show();
                } else {
                    // Only valid input reaches the fingerprint step; loginPost runs later, from
                    // fingerSuccess, once the base class reports a match.
                    boolean checked = loginCheck();
                    if (checked) {
                        setFingerprint(LoginActivity.this,LoginActivity.this);
                    }
                }
            }
        });
    }
    /**
     * Called by the base activity after setFingerprint succeeds, and goes straight on to the
     * network login.
     */
    @Override
    public void fingerSuccess(){
        loginPost();
    }
    /**
     * Returns true only for an 11-character account with a 6 to 16 character password; otherwise
     * it shows one toast and returns false. The branches are tried in order, so a 12-character
     * account passes the empty and too-short checks and, with a non-empty password, ends at the
     * generic wrong-account-or-password toast. An 11-character account with a 5-character password
     * ends there too.
     */
    private boolean loginCheck() {
        if (username.length() == 11 && password.length() > 5 && password.length() < 17) {
            return true;
        } else if (username.length() == 0) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (username.length() != 0 && username.length() < 11) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.length() == 0) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        Toast.makeText(this, "账号或密码不正确，请重试", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Both the fingerprint callback and the unlock result lead through here into loginAction.
     */
    private void loginPost() {
        loginAction();
    }
    //更新
    private void updatePubKey(final int userId) {
        HashMap<String,Object> hash = new HashMap<>();
        hash.put("publicKey",createKeyPair());
        String url = Constant.httpHead()+"/updatePubKey";
        EOkHttpHelper.getInstance().tsPost(url, hash, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject response) {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("id",0);
                startActivity(intent);
            }

            @Override
            public void onFailure() {
                super.onFailure();
                deleteKeyPair();
            }
        });
    }

    /**
     * Posts the account and the Base64-encoded password through signPost. A response that has a
     * type key is treated as a prompt: its msg is shown, and the positive button opens
     * ReplacePhoneActivity with the current field texts. Any other response supplies the userId
     * used below.
     */
    private void loginAction(){
        final HashMap<String,Object> hash = new HashMap<>();
        hash.put("name", username);
        hash.put("password",CipherUtils.base64Encode(password));
        String url = Constant.httpHead()+"/login";
        EOkHttpHelper.getInstance().signPost(url,hash,new EOkHttpHelper.OkCallback(){
            @Override
            public void onSuccees(JSONObject response) {
                if (response.containsKey("type")) {
                    response.getIntValue("type");
                    String msg = response.getString("msg");
                    new MaterialDialog.Builder(LoginActivity.this)
                            .content(msg)
                            .positiveText("前往")
                            .negativeText("否")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@android.support.annotation.NonNull MaterialDialog dialog, @android.support.annotation.NonNull DialogAction which) {
                                    Intent intent = new Intent(LoginActivity.this,ReplacePhoneActivity.class);
                                    intent.putExtra("username",etusername.getText().toString());
                                    intent.putExtra("password",etpassword.getText().toString());
                                    startActivity(intent);
                                }
                            })
                            .show();
                } else {
                    int userId = response.getIntValue("userId");
                    // %d writes the int userId as digits, e.g. 42 gives select * from User where
                    // userId = 42.
                    String sql = String.format("select * from User where userId = %d",userId);
                    List<HashMap<String,Object>> list = EDatabaseHelper.getInstance().selectData(sql);
                    // A row is inserted only for a user id not yet stored, so later logins never
                    // update an existing row's account or hash.
                    if (list.size() == 0) {
                        HashMap<String,Object> hash = new HashMap<>();
                        hash.put("userId",userId);
                        hash.put("account",username);
                        // The local row keeps OtherUtils.passwordHash of the plain password, not
                        // the Base64 form sent to the server.
                        hash.put("password",OtherUtils.passwordHash(password));

                        EDatabaseHelper.getInstance().insertData("User",hash);
                    }
                    new SharedPreferenceHelper(LoginActivity.this);
                    // The id goes into both shared preferences and Constant before MainActivity
                    // starts.
                    SharedPreferenceHelper.update("userid",userId);
                    Constant.setUserid(userId);

                    Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                    intent.putExtra("id",0);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Sends the same credential fields as loginAction, but with tsPost to /noSignLogin and without
     * the type-prompt branch, and it also stores the returned organization in a new local row.
     * Instead of opening MainActivity itself, it chains to updatePubKey, which opens it once the
     * new public key is accepted.
     */
    private void loginNoSign(){
        final HashMap<String,Object> hash = new HashMap<>();
        hash.put("name", username);
        hash.put("password",CipherUtils.base64Encode(password));
        String url = Constant.httpHead()+"/noSignLogin";
        EOkHttpHelper.getInstance().tsPost(url,hash,new EOkHttpHelper.OkCallback(){
            @Override
            public void onSuccees(JSONObject response) {
                int userId = response.getIntValue("userId");
                int organization = response.getIntValue("organization");
                String sql = String.format("select * from User where userId = %d",userId);
                List<HashMap<String,Object>> list = EDatabaseHelper.getInstance().selectData(sql);
                if (list.size() == 0) {
                    HashMap<String,Object> hash = new HashMap<>();
                    hash.put("userId",userId);
                    hash.put("account",username);
                    hash.put("password",OtherUtils.passwordHash(password));
                    hash.put("organization",organization);

                    EDatabaseHelper.getInstance().insertData("User",hash);
                }
                new SharedPreferenceHelper(LoginActivity.this);
                SharedPreferenceHelper.update("userid",userId);
                Constant.setUserid(userId);
                updatePubKey(userId);
            }
        });
    }

    /**
     * Exports the public half of the existing key from its certificate rather than making a new
     * key, and posts it with the user id. KeyStore.getCertificate returns null for a missing
     * alias, so without a key the chained call throws, and the catch shows the exception text as a
     * toast.
     */
    private void uploadPublicKey(int userId) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the END
            // marker sits on its own line, as PEM expects.
            String publicKeyString = "-----BEGIN PUBLIC KEY-----\n"+Base64.encodeToString(keyStore.getCertificate("qmqz").getPublicKey().getEncoded(),Base64.DEFAULT) +"-----END PUBLIC KEY-----";
            HashMap<String,Object> hashMap = new HashMap<>();
            hashMap.put("publicKey",publicKeyString);
            hashMap.put("userId",userId);
            EOkHttpHelper.getInstance().tsPost(Constant.httpHead()+"/uploadPublicKey", hashMap, new EOkHttpHelper.OkCallback() {
                @Override
                public void onSuccees(JSONObject response) {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra("id",0);
                    startActivity(intent);
                }

                @Override
                public void onFailure() {
                    super.onFailure();
                }
            });

        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports whether the alias exists; any keystore error is logged and read as false.
     */
    private boolean checkKeyExist() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // 验证密钥
            return keyStore.containsAlias("qmqz");
        } catch (Exception e) {
            Log.e(Constant.ETag,e.toString());
        }
        return false;
    }
    /**
     * Makes an EC signing key with a SHA-256 digest only when the alias is absent, so repeated
     * calls keep the first key; errors go to the caller.
     */
    private void createKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (!keyStore.containsAlias("qmqz")) {
            // Generate a key pair for signing
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            keyPairGenerator.initialize(new KeyGenParameterSpec.Builder("qmqz", KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .build());
            keyPairGenerator.generateKeyPair();
        }
    }
    /**
     * Unlike createKey, this makes a new pair under the alias on every call without checking for
     * one. It returns the PEM text of the new public key, or logs the failure and returns null.
     */
    private String createKeyPair() {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            kpg.initialize(new KeyGenParameterSpec.Builder("qmqz", KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .build());

            KeyPair kp = kpg.generateKeyPair();
            return "-----BEGIN PUBLIC KEY-----\n"+Base64.encodeToString(kp.getPublic().getEncoded(),Base64.DEFAULT) +"-----END PUBLIC KEY-----";
        } catch (Exception e) {
            Log.e(Constant.ETag, e.toString());
            return null;
        }
    }
    /**
     * Removes the alias entry; a failure is only logged, so the caller cannot tell whether
     * anything was removed.
     */
    private void deleteKeyPair(){
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            ks.deleteEntry("qmqz");
        } catch (Exception e) {
            Log.e(Constant.ETag, e.toString());
        }
    }
    /**
     * Signs the string's bytes (getBytes() with the platform's default charset) with the alias's
     * private key using SHA256withECDSA, and returns one-line Base64 (NO_WRAP). Returns null when
     * the entry is not a private-key entry, which covers a missing alias, since getEntry then
     * yields null. The keystore is also kept in the ks field.
     */
    private String signature(String sign) throws Exception {
        // 获取秘钥库（keystore）实例
        ks = KeyStore.getInstance("AndroidKeyStore");
        // 加载数字证书
        ks.load(null);
        ks.aliases();
        KeyStore.Entry entry = ks.getEntry("qmqz", (KeyStore.PasswordProtection)null);
        // 判断是否为签名/验签秘钥
        if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
            Log.w(TAG, "Not an instance of a PrivateKeyEntry");
            return null;
        }
        Signature s = Signature.getInstance("SHA256withECDSA");
        PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
        s.initSign(privateKey);
        s.update(sign.getBytes());
        return Base64.encodeToString(s.sign(),Base64.NO_WRAP);
    }
    /**
     * 字符串的SHA-256值
     */
    public static String String2SHA256StrJava(String str) {
        MessageDigest md;
        // res stays empty if either exception is caught, so failure gives an empty string, not
        // null; success gives 64 lowercase hex characters for the 32-byte digest.
        String res = "";
        try {
            md = MessageDigest.getInstance("SHA-256"); // 将此换成SHA-1、SHA-512、SHA-384等参数
            // UTF-8 is named so the hash does not depend on the platform's default charset.
            md.update(str.getBytes("UTF-8"));
            res = byte2Hex(md.digest());
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return res;
    }
    /**
     * 二进制转十六进制
     */
    @SuppressLint("ResourceType")
    @SuppressWarnings("unused")
    private static String byte2Hex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        String temp = null;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps each byte to 0 to 255 first, so -1 becomes ff rather than the
            // sign-extended ffffffff.
            temp = Integer.toHexString(bytes[i] & 0xFF);
            // Single-digit values get a leading zero, e.g. 0x0A gives a and then 0a, so each byte
            // takes exactly two characters.
            if (temp.length() == 1) {
                stringBuffer.append("0");
            }
            stringBuffer.append(temp);
        }

        return stringBuffer.toString();
    }
    /**
     * Requests READ_PHONE_STATE only when it is not already granted; both callbacks are empty, so
     * the answer changes nothing on this screen.
     */
    private void requestCemera() {
        if (PermissionsUtil.hasPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE)) {
            return;
        }
        PermissionsUtil.requestPermission(LoginActivity.this, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {

            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {

            }
        }, Manifest.permission.READ_PHONE_STATE);
    }
}
