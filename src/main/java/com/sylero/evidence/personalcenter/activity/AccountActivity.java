/*
 * Lists every stored account and switches the active one once the user has proved who they are.
 * onCreate binds user_items to a User_itemAdapter, fills it from the User table through initView,
 * and installs the item click listener. A click records the row in positionUser, then asks for a
 * fingerprint when one is available, or otherwise opens the device credential screen through
 * authenticateApp. Success on either path ends in changeUser, which saves the chosen id to
 * Constant and preferences, refreshes the list and opens MainActivity. positionUser is the shared
 * state that carries the row across the credential screen's round trip.
 */
package com.sylero.evidence.personalcenter.activity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.base.MainActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.database.User;
import com.sylero.evidence.personalcenter.adapter.User_itemAdapter;
import com.sylero.evidence.personalcenter.model.User_item;
import com.sylero.evidence.util.SharedPreferenceHelper;
import com.sylero.evidence.view.SimpleToolbar;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.util.ArrayList;
import java.util.List;

public class AccountActivity extends EBaseActivity {

    /**
     * Backing list handed to the adapter. initView clears and refills it in place, so the adapter
     * keeps the same reference and only needs notifyDataSetChanged.
     */
    private ArrayList<User_item> user_items = new ArrayList<>();
    private User_itemAdapter user_itemAdapter;
    private ListView listView;
    /**
     * Row tapped last. onActivityResult reads it back because the credential screen's result
     * carries no position.
     */
    private int positionUser;
    private MaterialDialog.Builder builder;
    private MaterialDialog dialog;
    private FingerprintIdentify mFingerprintIdentify;
    /**
     * These two request codes let onActivityResult tell the credential screen's result apart from
     * a return from security settings.
     */
    private static final int LOCK_REQUEST_CODE = 221;
    private static final int SECURITY_SETTING_REQUEST_CODE = 233;

    /**
     * Static, and replaced by each initView call; changeUser runs its own query instead of reading
     * it.
     */
    public static List<User> users;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        user_itemAdapter = new User_itemAdapter(this,user_items);
        listView = findViewById(R.id.listView);
        listView.setAdapter(user_itemAdapter);
        setTitle();
        initView();
        initListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful unlock switches to the row remembered in positionUser. Any other result
        // only reports the failure and keeps the current account.
        if (requestCode == LOCK_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, getResources().getString(R.string.UnlockSuccess), Toast.LENGTH_SHORT).show();
                changeUser(positionUser);
            } else {
                Toast.makeText(this, getResources().getString(R.string.UnlockFailed), Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == SECURITY_SETTING_REQUEST_CODE) {
            // Returning from security settings: if a secure lock screen now exists, the credential
            // prompt is opened again; otherwise the switch is abandoned.
            if (isDeviceSecure()) {
                Toast.makeText(this, getResources().getString(R.string.device_is_secure), Toast.LENGTH_SHORT).show();
                authenticateApp();
            } else {
                Toast.makeText(this, getResources().getString(R.string.security_device_cancelled), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setTitle() {
        SimpleToolbar simpleToolbar = findViewById(R.id.simple_toolbar);
        simpleToolbar.setMainTitleVisibility(View.VISIBLE);
        simpleToolbar.setMainTitle("切换账号");
        simpleToolbar.setmTxtLeftTitleVisibility(View.VISIBLE);
        simpleToolbar.setRightTitleVisibility(View.GONE);
        simpleToolbar.setmCheckboxVisibility(View.GONE);
        simpleToolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Rebuilds user_items from the User table. Callers must call notifyDataSetChanged afterwards
     * for the list to refresh. Every stored account is listed; only the row whose userId equals
     * Constant.getUserid() gets selected = VISIBLE.
     */
    private void initView() {
        user_items.clear();
        String sql = "select * from User";
        users = EDatabaseHelper.getInstance().selectUserBean(sql);
        for (User user : users) {
            user.getHeadImg();
            user.getNickname();
            String name;
            // The nickname is shown, or the account when the nickname is null. An empty but
            // non-null nickname is still shown as it is.
            if (user.getNickname() == null) {
                name = user.getAccount();
            }else {
                name = user.getNickname();
            }
            int selected;
            if (user.getUserId() == Constant.getUserid()) {
                selected = View.VISIBLE;
            }else {
                selected = View.GONE;
            }
            user_items.add(new User_item(user.getHeadImg(),name,selected));
        }
    }

    public void initListener() {
        // Created once per activity. Its isFingerprintEnable result decides on each click whether
        // the fingerprint dialog or the device credential path is used.
        mFingerprintIdentify = new FingerprintIdentify(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                positionUser = position;
                if (mFingerprintIdentify.isFingerprintEnable()) {
                    // The dialog only prompts the user. The negative button and a back-press
                    // cancel both call cancelIdentify, so the scan does not keep running after the
                    // dialog is gone.
                    builder = new MaterialDialog.Builder(AccountActivity.this)
                            .title("指纹解锁")
                            .iconRes(R.drawable.ic_fp_40px)
                            .content("请您轻触指纹模块进行身份验证")
                            .negativeText("取消")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                                    mFingerprintIdentify.cancelIdentify();
                                }
                            })
                            .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mFingerprintIdentify.cancelIdentify();
                                }
                            });
                    dialog = builder.build();
                    dialog.show();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(final DialogInterface dialog) {
                            // Passes 3 as the attempt count. onNotMatch shows the remaining count
                            // in a toast, and onFailed closes the dialog and falls back to the
                            // device credential screen.
                            mFingerprintIdentify.startIdentify(3, new BaseFingerprint.FingerprintIdentifyListener() {
                                @Override
                                public void onSucceed() {
                                    dialog.dismiss();
                                    // Sets positionUser again from the position captured for this
                                    // dialog, so the row that opened it is the one switched to.
                                    positionUser = position;
                                    changeUser(positionUser);
                                }

                                @Override
                                public void onNotMatch(int availableTimes) {
                                    Toast.makeText(AccountActivity.this, "指纹识别失败，剩余"+availableTimes+"次机会", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailed(boolean isDeviceLocked) {
                                    dialog.dismiss();
                                    authenticateApp();
                                }

                                @Override
                                public void onStartFailedByDeviceLocked() {

                                }
                            });
                        }
                    });

                }else {
                    // Without a usable fingerprint, the device lock credential is asked for
                    // directly; its result returns under LOCK_REQUEST_CODE.
                    authenticateApp();
                }
            }
        });

    }

    /**
     * Re-runs the same query as initView and takes the row at position. position must lie
     * within that result or get throws IndexOutOfBoundsException. The chosen id is then stored in
     * Constant and preferences, the list is refreshed, and MainActivity opens with extra "id" set
     * to 0.
     */
    private void changeUser(int position) {
        String sql = "select * from User";
        // position indexes both this query and the one initView listed, so both must return rows
        // in the same order.
        List<User> users = EDatabaseHelper.getInstance().selectUserBean(sql);
        int userid = users.get(position).getUserId();
        Constant.setUserid(userid);
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        SharedPreferenceHelper.update("userid", userid);
        // initView rebuilds the rows so the marker moves to the new account before
        // notifyDataSetChanged redraws the list.
        initView();
        user_itemAdapter.notifyDataSetChanged();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("id",0);
        startActivity(intent);
    }
    @Override
    public void authenticateApp() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Below Lollipop nothing happens, so the account is not switched.
        // createConfirmDeviceCredentialIntent returns null when no secure lock is set; starting it
        // then throws, and the catch opens security settings so the user can set one, returning
        // under SECURITY_SETTING_REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent i = keyguardManager.createConfirmDeviceCredentialIntent(getResources().getString(R.string.VerifyIdentify), getResources().getString(R.string.VerifyContext));
            try {
                startActivityForResult(i, LOCK_REQUEST_CODE);
            } catch (Exception e) {
                startActivityForResult(new Intent("android.settings.SECURITY_SETTINGS"), SECURITY_SETTING_REQUEST_CODE);
            }
        }
    }

    @Override
    public boolean isDeviceSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // True only when a PIN, pattern or password lock is set. API levels below Jelly Bean
        // always get false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (keyguardManager.isKeyguardSecure()) {
                return true;
            }else{
                return false;
            }
        } else {
            return false;
        }
    }

    private void requestCemera() {
        if (!PermissionsUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            PermissionsUtil.requestPermission(AccountActivity.this, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                }
                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                }
            }, Manifest.permission.READ_PHONE_STATE);
        }
    }
}
