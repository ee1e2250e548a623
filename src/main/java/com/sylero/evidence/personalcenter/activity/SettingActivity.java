/*
 * Settings screen that sends each tapped row to another screen and handles logout.
 * ButterKnife.bind in onCreate fills the annotated fields and routes the six ids listed in
 * @OnClick to onViewClicked. It must run after setContentView and before setTitle touches
 * simpleToolbar. Logout goes through a confirmation dialog that drops the stored user id and
 * restarts at the login screen.
 */
package com.sylero.evidence.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.homepage.activity.EWebNativeActivity;
import com.sylero.evidence.personalcenter.activity.login.LoginActivity;
import com.sylero.evidence.util.SharedPreferenceHelper;
import com.sylero.evidence.view.SimpleToolbar;

public class SettingActivity extends EBaseActivity {

  /**
   * Filled by ButterKnife.bind in onCreate; null before that call.
   */
  @BindView(R.id.simple_toolbar)
  SimpleToolbar simpleToolbar;
  @BindView(R.id.reset_password)
  LinearLayout resetPassword;
  @BindView(R.id.feedback)
  LinearLayout feedback;
  @BindView(R.id.help)
  LinearLayout help;
  @BindView(R.id.about)
  LinearLayout about;
  @BindView(R.id.switch_acount)
  TextView switchAcount;
  @BindView(R.id.logout)
  TextView logout;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);
    ButterKnife.bind(this);
    setTitle();
  }

  private void setTitle() {
    simpleToolbar.setMainTitleVisibility(View.VISIBLE);
    simpleToolbar.setMainTitle("设置");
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

  @OnClick({R.id.reset_password, R.id.feedback, R.id.help, R.id.about, R.id.switch_acount, R.id.logout})
  public void onViewClicked(View view) {
    // Dispatch is by view id, so a new row needs its id both in the @OnClick list and as a case
    // here; a listed id with no case does nothing.
    switch (view.getId()) {
      case R.id.reset_password:
        jump(ResetPasswordActivity.class, null, null, null);
        break;
      case R.id.feedback:
        jump(FeedbackActivity.class, null, null, null);
        break;
      case R.id.help:
        // Help is the only row that passes data: a single key "url" paired with Constant.httpWeb()
        // followed by "/userHelp".
        jump(EWebNativeActivity.class, new String[]{"url"}, new Object[]{Constant.httpWeb() + "/userHelp"}, null);
        break;
      case R.id.about:
        jump(AboutActivity.class, null, null, null);
        break;
      case R.id.switch_acount:
        jump(AccountActivity.class, null, null, null);
        break;
      case R.id.logout:
        getQuit();
        break;
    }
  }

  /**
   * Nothing happens until the positive button is pressed; the negative button has no callback
   * attached.
   */
  private void getQuit() {
    new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
            .content("是否退出登录").positiveText("确定").negativeText("取消")
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                SharedPreferenceHelper helper=new SharedPreferenceHelper(SettingActivity.this);
                helper.delete("userid"); //将用户ID从Preference中删除.
                // Both the stored id and the in-memory one are cleared; resetting only one would
                // leave the other still naming the old user.
                Constant.setUserid(0);
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK discards every activity in the current task, this one
                // included, so pressing back on the login screen cannot return to settings.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
              }
            })
            .show();
  }
}
