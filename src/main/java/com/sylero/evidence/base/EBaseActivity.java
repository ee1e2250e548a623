package com.sylero.evidence.base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.sylero.evidence.R;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.util.NetWorkUtils;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.sylero.evidence.view.dialog.CircularLoading;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.umeng.analytics.MobclickAgent;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.io.FileInputStream;
import java.util.HashMap;

/**
 * Base activity: locks portrait, pins font scale, reports pause and resume to analytics, and
 * verifies identity by fingerprint with a device-credential fallback.
 */
public class EBaseActivity extends AppCompatActivity {
    private String uuid;
    private int netType;

    private Dialog mCircularLoading;

    public interface getfingerSuccess {
        void fingerSuccess();
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies to every subclass, since it runs before the subclass's own setup.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * Every value is passed as a String extra through toString(), so elements of object must not
     * be null. Extras are skipped entirely when either array is null or their lengths differ. A
     * null requestCode starts without expecting a result.
     */
    public void jump(final Class<?> clazz, final String[] key, final Object[] object, final Integer requestCode) {
        Intent intent = new Intent(this, clazz);

        if (key != null && object != null && key.length == object.length)
            for (int i = 0; i < key.length; i++) {
                intent.putExtra(key[i], object[i].toString());
            }

        if (requestCode == null) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }


    /**
     * Both requests are asynchronous, so their callbacks may arrive in either order.
     */
    public void checkConfig() {
        checkVersion();
        checkAcl();
    }

    public void checkAcl() {

        // No ACL request is made while Constant.getUserid() returns 0.
        if (Constant.getUserid() == 0)
            return;

        HashMap<String, Object> paramMap = new HashMap<>();
        EOkHttpHelper.getInstance().tsPost((Constant.httpHead() + "/getUserAcl"), paramMap, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(final JSONObject obj) {
                int acl = obj.getIntValue("acl");
                // The statement has no WHERE clause, so it sets acl on every row of User.
                String sql = String.format("update User set acl = %d ", acl);
                EDatabaseHelper.getInstance().updateData(sql);
            }
        });
    }

    /**
     * 版本检查
     */
    private void checkVersion() {
        HashMap<String, Object> paramMap = new HashMap<>();
        EOkHttpHelper.getInstance().tsPost((Constant.httpHead() + "/androidVersion"), paramMap, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(final JSONObject obj) {
                String forceVersion = obj.getString("forceVersion");
                String currentVersion = obj.getString("currentVersion");
                String configVersion = obj.getString("configVersion");
                String introduction = obj.getString("introduction");
                String configDownUrl = obj.getString("configDownUrl");

                // Versions are compared part by part as numbers; e.g. "1.10.0" against "1.9.0"
                // gives a positive result.
                if (Constant.compareVersion(Constant.getVersionName(), forceVersion) < 0) {          // 如果小于限制版本号，强制更新不能取消
                    AlertDialog.Builder builder = new AlertDialog.Builder(EBaseActivity.this);
                    builder.setTitle("您的APP版本过低");
                    builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Uri uri = Uri.parse("market://details?id=com.sylero.evidence");
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(it);
                            } catch (Exception e) {
                                Toast.makeText(EBaseActivity.this, "您没有安装应用市场", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Back and outside touches cannot close the dialog; only the button can.
                    dialog.setCancelable(false);
                } else if (Constant.compareVersion(Constant.getVersionName(), currentVersion) < 0) {    // 如果小于当前版本号，可选更新
                    AlertDialog.Builder builder = new AlertDialog.Builder(EBaseActivity.this);
                    builder.setTitle("V" + currentVersion + "更新提示");
                    builder.setMessage(introduction);
                    builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Uri uri = Uri.parse("market://details?id=com.sylero.evidence");
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(it);
                            } catch (Exception e) {
                                Toast.makeText(EBaseActivity.this, "您没有安装应用市场", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.setCancelable(false);
                }

                // The config check runs whichever update dialog was shown. A missing file, a parse
                // error or a missing "version" key is only logged.
                try (FileInputStream inputStream = new FileInputStream(Constant.getConfigPath())) {
                    NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(inputStream);
                    Object oldVersion = rootDict.objectForKey("version").toJavaObject();
                    // Compared the same way; when the local version is lower, the file is
                    // downloaded to the config directory as config.plist.
                    if (Constant.compareVersion(oldVersion.toString(), configVersion) < 0) {
                        EOkHttpHelper.getInstance().downloadFile(configDownUrl, Constant.getConfigDir(), "config", "plist", new EOkHttpHelper.OkCallback() {
                            @Override
                            public void onSuccees(JSONObject obj) {
                            }
                        });
                    }
                } catch (final Exception e) {
                    Log.d(Constant.ETag, e.toString());
                }

            }
        });
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Forces font scale back to 1, so the system font-size setting does not change text sizes
        // in any screen.
        if (resources != null && resources.getConfiguration().fontScale != 1) {
            // 非默认值
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * context must be an Activity. If the permission is already held, the id is returned at once.
     * Otherwise this returns the field's current value, which the grant callback fills in later; a
     * denial leaves it unchanged.
     */
    public String getUuid(final Context context) {
        if (PermissionsUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            uuid = Constant.id();
        } else {
            PermissionsUtil.requestPermission((Activity) context, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permission) {
                    uuid = Constant.id();
                }

                @Override
                public void permissionDenied(@NonNull String[] permission) {
                }
            }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
        return uuid;
    }

    public void setFingerprint(final Context context, final getfingerSuccess fingerSuccess) {
        // Maps getAPNType 0 to netType 2, 1 to 1 and anything else to 0; netType 2 only adds a
        // warning toast after a successful match.
        if (NetWorkUtils.getAPNType(this) == 0) {
            netType = 2;
        } else if (NetWorkUtils.getAPNType(this) == 1) {
            netType = 1;
        } else {
            netType = 0;
        }
        final FingerprintIdentify mFingerprintIdentify = new FingerprintIdentify(this);
        if (mFingerprintIdentify.isFingerprintEnable()) {

            final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                    .title("指纹解锁")
                    .iconRes(R.drawable.ic_fp_40px)
                    .content("请您轻触指纹模块进行身份验证")
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            mFingerprintIdentify.cancelIdentify();
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mFingerprintIdentify.cancelIdentify();
                        }
                    })
                    .build();
            materialDialog.show();

            // Identification starts from the show callback, so the sensor is armed only while the
            // dialog is visible.
            materialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    // Allows at most 3 attempts; each miss reports the attempts left through
                    // onNotMatch.
                    mFingerprintIdentify.startIdentify(3, new BaseFingerprint.FingerprintIdentifyListener() {
                        @Override
                        public void onSucceed() {
                            dialog.dismiss();
                            if (netType == 2) {
                                Toast.makeText(context, "取证失败，请检查网络状况", Toast.LENGTH_SHORT).show();
                            }
                            fingerSuccess.fingerSuccess();
                        }

                        @Override
                        public void onNotMatch(int availableTimes) {
                            Toast.makeText(context, "指纹识别失败，剩余" + availableTimes + "次机会", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailed(boolean isDeviceLocked) {
                            if (dialog != null && context != null && materialDialog.isShowing()) {
                                materialDialog.dismiss();
                            }
                            // Once fingerprint attempts are exhausted or fail, the device PIN,
                            // pattern or password screen is used instead.
                            authenticateApp();
                        }

                        @Override
                        public void onStartFailedByDeviceLocked() {
                            // 第一次调用startIdentify失败，因为设备被暂时锁定
                        }
                    });
                }
            });
        } else {
            // Devices without a usable fingerprint go straight to the device credential.
            authenticateApp();
        }
    }

    /**
     * The result comes back to onActivityResult with 221 for the credential screen or 233 for
     * security settings. Below API 21 nothing is launched and no result arrives.
     */
    public void authenticateApp() {
        KeyguardManager manager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= 21) {
            Intent i = manager.createConfirmDeviceCredentialIntent(getResources().getString(R.string.VerifyIdentify), getResources().getString(R.string.VerifyContext));
            try {
                // createConfirmDeviceCredentialIntent returns null when no secure lock screen is
                // set. Starting a null intent throws, so the catch opens security settings
                // instead.
                startActivityForResult(i, Constant.LOCK_REQUEST_CODE);
            } catch (Exception e) {
                startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), Constant.SECURITY_SETTING_REQUEST_CODE);
            }
        }
    }

    public boolean isDeviceSecure() {
        KeyguardManager manager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Always reports false below API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            return manager.isKeyguardSecure();
        }
        return false;
    }

    /**
     * 加载loading
     *
     * @param mContext
     */
    public void circularLoading(Context mContext) {
        // Only the most recent dialog is kept; showing another overwrites the reference to the
        // earlier one.
        mCircularLoading = CircularLoading.showLoadDialog(mContext, true);
    }

    /**
     * 取消loading
     */
    public void dimissCircularLoading() {
        CircularLoading.closeDialog(mCircularLoading);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics onResume and onPause calls must stay paired for session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
