/*
 * Connects SettingActivity's layout to its fields and clicks: the constructor finds seven views
 * under a root view, assigns them to the activity, and routes clicks on six of them to
 * onViewClicked through debouncing listeners. The six clickable views are also kept in this
 * object's own fields. unbind, which may run only once, nulls the activity's fields and then uses
 * these to remove the listeners.
 */
package com.sylero.evidence.personalcenter.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylero.evidence.R;
import com.sylero.evidence.view.SimpleToolbar;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound; unbind nulls it first and uses it as the guard against a second
   * call.
   */
  private SettingActivity target;

  /**
   * One field per clickable row, holding the same view as the activity field so unbind can still
   * reach it after the activity fields are cleared; this one is the reset password row.
   */
  private View view2131296715;

  private View view2131296486;

  private View view2131296515;

  private View view2131296807;

  private View view2131296273;

  private View view2131296602;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Searches from the decor view, so it only works after the activity has set its content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // The toolbar gets a field but no listener, which is why it has no matching view field here.
    target.simpleToolbar = Utils.findRequiredViewAsType(source, R.id.simple_toolbar, "field 'simpleToolbar'", SimpleToolbar.class);
    // A missing id or a view of another class throws here with the quoted description, so binding
    // stops partway, with earlier rows already wired.
    view = Utils.findRequiredView(source, R.id.reset_password, "field 'resetPassword' and method 'onViewClicked'");
    target.resetPassword = Utils.castView(view, R.id.reset_password, "field 'resetPassword'", LinearLayout.class);
    view2131296715 = view;
    // Every listener forwards to the same onViewClicked, which switches on the clicked view's id;
    // debouncing drops rapid repeat taps, so a quick double tap is handled once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "field 'feedback' and method 'onViewClicked'");
    target.feedback = Utils.castView(view, R.id.feedback, "field 'feedback'", LinearLayout.class);
    view2131296486 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.help, "field 'help' and method 'onViewClicked'");
    target.help = Utils.castView(view, R.id.help, "field 'help'", LinearLayout.class);
    view2131296515 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "field 'about' and method 'onViewClicked'");
    target.about = Utils.castView(view, R.id.about, "field 'about'", LinearLayout.class);
    view2131296273 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // switchAcount and logout are TextViews, unlike the LinearLayout rows above; castView checks
    // that class, so a change of widget type in the layout must be matched here.
    view = Utils.findRequiredView(source, R.id.switch_acount, "field 'switchAcount' and method 'onViewClicked'");
    target.switchAcount = Utils.castView(view, R.id.switch_acount, "field 'switchAcount'", TextView.class);
    view2131296807 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "field 'logout' and method 'onViewClicked'");
    target.logout = Utils.castView(view, R.id.logout, "field 'logout'", TextView.class);
    view2131296602 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // Calling unbind twice throws here rather than failing on the already-nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleToolbar = null;
    target.resetPassword = null;
    target.feedback = null;
    target.help = null;
    target.about = null;
    target.switchAcount = null;
    target.logout = null;

    // Each anonymous listener holds target, so clearing them keeps views that outlive the activity
    // from keeping it reachable.
    view2131296715.setOnClickListener(null);
    view2131296715 = null;
    view2131296486.setOnClickListener(null);
    view2131296486 = null;
    view2131296515.setOnClickListener(null);
    view2131296515 = null;
    view2131296273.setOnClickListener(null);
    view2131296273 = null;
    view2131296807.setOnClickListener(null);
    view2131296807 = null;
    view2131296602.setOnClickListener(null);
    view2131296602 = null;
  }
}
