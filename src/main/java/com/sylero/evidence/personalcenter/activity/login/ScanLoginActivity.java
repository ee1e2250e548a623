/*
 * Confirms a scanned login request after the user proves their identity. Pressing OK tries
 * fingerprint matching, passing 3 as the attempt limit. When fingerprint is unavailable or fails,
 * it falls back to the device lock screen; if that screen cannot be started, security settings
 * open and the lock check is retried on return. Both success paths call postScanLogin, which
 * splits the "qrCode" extra on "??", checks that its first part names the same scheme, host and
 * port as Constant.httpHead(), and sends its second part as a token through signPost. Closing or
 * cancelling finishes with a slide-out animation.
 */
package com.sylero.evidence.personalcenter.activity.login;

import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.util.HashMap;

/**
 * 扫描登入
 */
public class ScanLoginActivity extends AppCompatActivity {

    /**
     * These request codes let onActivityResult tell the lock-screen result apart from the return
     * from security settings.
     */
    private static final int LOCK_REQUEST_CODE = 221;
    private static final int SECURITY_SETTING_REQUEST_CODE = 233;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_login);

        initView();
    }

    private void initView() {
        ImageView imgClose = findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.present_no, R.anim.present_exit);
            }
        });

        TextView textCancel = findViewById(R.id.textCancel);
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.present_no, R.anim.present_exit);
            }
        });

        TextView textOk = findViewById(R.id.textOk);
        textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new identifier is made for each press and captured by the dialog callbacks, so
                // cancelling stops this same session.
                final FingerprintIdentify mFingerprintIdentify = new FingerprintIdentify(ScanLoginActivity.this);

                if (mFingerprintIdentify.isFingerprintEnable()) { //判断指纹识别是否可用
                    MaterialDialog dialog = new MaterialDialog.Builder(ScanLoginActivity.this)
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
                            })
                            .build();
                    dialog.show();

                    // Identification starts from the show listener rather than directly, tying the
                    // scan to the dialog being visible.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(final DialogInterface dialog) {
                            // 3 is the attempt limit handed to the library; onNotMatch reports how
                            // many attempts remain.
                            mFingerprintIdentify.startIdentify(3, new BaseFingerprint.FingerprintIdentifyListener() {
                                @Override
                                public void onSucceed() {
                                    dialog.dismiss();
                                    postScanLogin();
                                }

                                @Override
                                public void onNotMatch(int availableTimes) {
                                    Toast.makeText(ScanLoginActivity.this, "指纹识别失败，剩余" + availableTimes + "次机会", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailed(boolean isDeviceLocked) {
                                    // When fingerprint fails outright, the dialog closes and the
                                    // device lock screen is used instead.
                                    dialog.dismiss();
                                    //使用系统解锁
                                    authenticateApp();
                                }

                                @Override
                                public void onStartFailedByDeviceLocked() {

                                }
                            });
                        }
                    });
                } else { //指纹识别不可用，使用系统解锁
                    authenticateApp();
                }
            }
        });

    }

    /**
     * 提交扫描登录信息
     */
    private void postScanLogin() {
        String qrCode = getIntent().getExtras().getString("qrCode");

        String[] result = qrCode.split("\\?\\?");
        if (result.length < 3) {
            Toast.makeText(this, "数据格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = result[0];
        String digest = result[1];
        // The URL must point at the configured server, so a code naming any other host is rejected
        // before a request is sent.
        if (!isServerUrl(url)) {
            Toast.makeText(this, "数据格式错误", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", digest);

        EOkHttpHelper.getInstance().signPost(url, params, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject result) {
                Toast.makeText(ScanLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                // The activity closes only on success; on failure it stays open.
                finish();
                overridePendingTransition(R.anim.present_no, R.anim.present_exit);
            }
        });
    }

    //使用系统验证手势解锁
    public void authenticateApp() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Below Lollipop nothing happens: no prompt is shown and no login is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent i = keyguardManager.createConfirmDeviceCredentialIntent(getResources().getString(R.string.VerifyIdentify), getResources().getString(R.string.VerifyContext));
            try {
                startActivityForResult(i, LOCK_REQUEST_CODE);
            } catch (Exception e) {
                // If starting the credential screen throws, security settings open instead, and
                // their result returns under SECURITY_SETTING_REQUEST_CODE.
                startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), SECURITY_SETTING_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCK_REQUEST_CODE) { //系统解锁结果
            if (resultCode == RESULT_OK) {
                postScanLogin();
            } else {
                Toast.makeText(this, getResources().getString(R.string.UnlockFailed), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == SECURITY_SETTING_REQUEST_CODE) { //设置是否存在锁屏
            // The lock state is rechecked on return from settings. If a secure lock now exists,
            // authenticateApp runs again, which can lead back here if launching still throws.
            if (isDeviceSecure()) {
                Toast.makeText(this, getResources().getString(R.string.device_is_secure), Toast.LENGTH_SHORT).show();
                authenticateApp();
            } else {
                Toast.makeText(this, getResources().getString(R.string.security_device_cancelled), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean isServerUrl(String url) {
        Uri target = Uri.parse(url);
        Uri server = Uri.parse(Constant.httpHead());
        return server.getHost() != null && server.getHost().equalsIgnoreCase(target.getHost())
                && server.getScheme() != null && server.getScheme().equalsIgnoreCase(target.getScheme())
                && server.getPort() == target.getPort();
    }

    private boolean isDeviceSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // isKeyguardSecure needs Jelly Bean or later; older devices are treated as having no
        // secure lock.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return keyguardManager.isKeyguardSecure();
        } else {
            return false;
        }
    }
}
