/*
 * Wires PersonalInfoActivity's layout to its fields and click handling: the constructor looks up
 * nine views under a root view, stores them in the activity's fields, and hooks four rows (avator,
 * nicknameSetting, phoneSetting, addressSetting) to the activity's onViewClicked. It keeps its own
 * references to those four clickable views so unbind can detach their listeners later. unbind may
 * be called once after construction; it nulls the activity's fields and the listeners.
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

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonalInfoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound; unbind nulls it first and uses it as the already-cleared marker.
   */
  private PersonalInfoActivity target;

  /**
   * Kept so unbind can clear the listener on the avator row; the other three view fields do the
   * same for the nickname, phone and address rows.
   */
  private View view2131296325;

  private View view2131296652;

  private View view2131296684;

  private View view2131296303;

  @UiThread
  public PersonalInfoActivity_ViewBinding(PersonalInfoActivity target) {
    // Uses the window's decor view as the lookup root, so every id must already be in the
    // activity's content, which means setContentView has to have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalInfoActivity_ViewBinding(final PersonalInfoActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field when the id is absent or the view is of
    // another class, rather than leaving the field null.
    target.simpleToolbar = Utils.findRequiredViewAsType(source, R.id.simple_toolbar, "field 'simpleToolbar'", SimpleToolbar.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", CircleImageView.class);
    // The description names both the field and the handler, so a missing avator view is reported
    // against both.
    view = Utils.findRequiredView(source, R.id.avator, "field 'avator' and method 'onViewClicked'");
    target.avator = Utils.castView(view, R.id.avator, "field 'avator'", LinearLayout.class);
    view2131296325 = view;
    // The debouncing listener drops rapid repeat clicks before forwarding to onViewClicked, which
    // tells the four rows apart by the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.nickname_setting, "field 'nicknameSetting' and method 'onViewClicked'");
    target.nicknameSetting = Utils.castView(view, R.id.nickname_setting, "field 'nicknameSetting'", LinearLayout.class);
    view2131296652 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.phone_setting, "field 'phoneSetting' and method 'onViewClicked'");
    target.phoneSetting = Utils.castView(view, R.id.phone_setting, "field 'phoneSetting'", LinearLayout.class);
    view2131296684 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    view = Utils.findRequiredView(source, R.id.address_setting, "field 'addressSetting' and method 'onViewClicked'");
    target.addressSetting = Utils.castView(view, R.id.address_setting, "field 'addressSetting'", LinearLayout.class);
    view2131296303 = view;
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
    PersonalInfoActivity target = this.target;
    // A second unbind finds target null and throws here instead of dereferencing the
    // already-cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleToolbar = null;
    target.profileImage = null;
    target.avator = null;
    target.nickname = null;
    target.nicknameSetting = null;
    target.phone = null;
    target.phoneSetting = null;
    target.address = null;
    target.addressSetting = null;

    // Each anonymous listener captures target, so removing the listeners keeps a view that
    // outlives the activity from keeping it reachable.
    view2131296325.setOnClickListener(null);
    view2131296325 = null;
    view2131296652.setOnClickListener(null);
    view2131296652 = null;
    view2131296684.setOnClickListener(null);
    view2131296684 = null;
    view2131296303.setOnClickListener(null);
    view2131296303 = null;
  }
}
