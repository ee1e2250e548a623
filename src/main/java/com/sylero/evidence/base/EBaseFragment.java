package com.sylero.evidence.base;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sylero.evidence.R;
import com.sylero.evidence.util.NetWorkUtils;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

/**
 * Fragment version of the base activity's helpers; it must be attached, since getContext,
 * getActivity and getResources are used directly.
 */
public class EBaseFragment extends Fragment {


    public interface getfingerSuccess {
        void fingerSuccess();
    }

    private String uuid;
    private int netType;

    /**
     * Same contract as the activity version: the value may be filled in only after the permission
     * callback runs.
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

    /**
     * Started from the fragment, so results for requestCode come back to this fragment's
     * onActivityResult.
     */
    public void jump(final Class<?> clazz, final String[] key, final Object[] object, final Integer requestCode) {
        Intent intent = new Intent(getActivity(), clazz);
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

    public void setFingerPrint(final getfingerSuccess fingerSuccess) {
        // Same mapping as the activity: getAPNType 0 gives 2, 1 gives 1, anything else gives 0.
        if (NetWorkUtils.getAPNType(EApplication.getContext()) == 0) {
            netType = 2;
        } else if (NetWorkUtils.getAPNType(EApplication.getContext()) == 1) {
            netType = 1;
        } else {
            netType = 0;
        }
        final FingerprintIdentify mFingerprintIdentify = new FingerprintIdentify(getContext());
        if (mFingerprintIdentify.isFingerprintEnable()) {
            final MaterialDialog materialDialog = new MaterialDialog.Builder(getContext())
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
                        // 关闭弹窗
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mFingerprintIdentify.cancelIdentify();
                        }
                    })
                    .build();
            // 显示弹窗
            materialDialog.show();
            //setOnShowListener在dialog显示时回调，只会回调一次
            materialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    // At most 3 attempts before onFailed.
                    mFingerprintIdentify.startIdentify(3, new BaseFingerprint.FingerprintIdentifyListener() {
                        @Override
                        public void onSucceed() {
                            // 指纹识别成功时回调，验证指纹识别成功关闭弹窗
                            dialog.dismiss();
                            if (netType == 2) {
                                Toast.makeText(EApplication.getContext(), "取证失败，请检查网络状况", Toast.LENGTH_SHORT).show();
                            }
                            fingerSuccess.fingerSuccess();
                        }

                        @Override
                        public void onNotMatch(int availableTimes) {
                            // 指纹识别失败，不关闭弹窗并可以再次尝试直到达到最大失败次数为止
                            Toast.makeText(getContext(), "指纹识别失败，剩余" + availableTimes + "次机会", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailed(boolean isDeviceLocked) {
                            // 指纹识别出错，尝试次数达到上限后回调，关闭弹窗并不可再试
                            if (dialog != null && EApplication.getContext() != null)
                                dialog.dismiss();
                            // Falls back to the device credential once fingerprint attempts are
                            // exhausted or fail.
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
            authenticateApp();
        }
    }


    /**
     * Request codes 221 (credential) and 233 (security settings) are delivered to this fragment.
     * Below API 21 nothing happens.
     */
    public void authenticateApp() {
        KeyguardManager manager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= 21) {
            Intent i = manager.createConfirmDeviceCredentialIntent(getResources().getString(R.string.VerifyIdentify), getResources().getString(R.string.VerifyContext));
            try {
                startActivityForResult(i, Constant.LOCK_REQUEST_CODE);
            } catch (Exception e) {
                // Reached when the credential intent cannot be started, e.g. when it is null
                // because no secure lock screen is set.
                startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), Constant.SECURITY_SETTING_REQUEST_CODE);
            }
        }
    }


}
