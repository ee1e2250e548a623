/*
 * Connects PersonalFragment's annotated fields to views in its layout and routes clicks on six of
 * them to onViewClicked. ButterKnife.bind(this, view) in the fragment creates this object. The
 * constructor finds each view by id, casts it to the field's type and, for clickable views, keeps
 * the view and attaches a listener. unbind() undoes all of this: it nulls the fragment's fields,
 * removes each listener and releases the held views, and it may run only once.
 */
package com.sylero.evidence.homepage.fragment;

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

public class PersonalFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. unbind() sets it to null, which is how a second unbind call is detected.
   */
  private PersonalFragment target;

  /**
   * Clickable views held only so that unbind() can remove their listeners. There is one field for
   * each of the six ids wired to onViewClicked.
   */
  private View view2131296691;
  private View view2131296680;
  private View view2131296980;
  private View view2131296666;
  private View view2131296977;
  private View view2131296754;

  @UiThread
  public PersonalFragment_ViewBinding(final PersonalFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type. A layout mismatch therefore fails at bind time instead of leaving a null
    // field.
    target.simpleToolbar = Utils.findRequiredViewAsType(source, R.id.simple_toolbar, "field 'simpleToolbar'", SimpleToolbar.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", TextView.class);
    // Clickable views are found and cast in two steps so that the untyped View can be stored for
    // unbind(). The description string is used in the error message.
    view = Utils.findRequiredView(source, R.id.profile_image, "field 'profileImage' and method 'onViewClicked'");
    target.profileImage = Utils.castView(view, R.id.profile_image, "field 'profileImage'", CircleImageView.class);
    view2131296691 = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
    // handled, so a quick double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.personal_info, "field 'personalInfo' and method 'onViewClicked'");
    target.personalInfo = Utils.castView(view, R.id.personal_info, "field 'personalInfo'", LinearLayout.class);
    view2131296680 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.zhutiixnxirengzheng, "field 'zhutiixnxirengzheng' and method 'onViewClicked'");
    target.zhutiixnxirengzheng = Utils.castView(view, R.id.zhutiixnxirengzheng, "field 'zhutiixnxirengzheng'", LinearLayout.class);
    view2131296980 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.xiaofeijilu, "field 'xiaofeijilu' and method 'onViewClicked'");
    target.xiaofeijilu = Utils.castView(view, R.id.xiaofeijilu, "field 'xiaofeijilu'", LinearLayout.class);
    view2131296977 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // organization is display-only, so it gets no listener and no held view field.
    target.organization = Utils.findRequiredViewAsType(source, R.id.organization, "field 'organization'", TextView.class);
    view = Utils.findRequiredView(source, R.id.organization_name, "field 'organizationName' and method 'onViewClicked'");
    target.organizationName = Utils.castView(view, R.id.organization_name, "field 'organizationName'", LinearLayout.class);
    view2131296666 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting, "field 'setting' and method 'onViewClicked'");
    target.setting = Utils.castView(view, R.id.setting, "field 'setting'", LinearLayout.class);
    view2131296754 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalFragment target = this.target;
    // A second unbind() throws a clear error instead of failing later on null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleToolbar = null;
    target.nickname = null;
    target.profileImage = null;
    target.personalInfo = null;
    target.zhutiixnxirengzheng = null;
    target.xiaofeijilu = null;
    target.organization = null;
    target.organizationName = null;
    target.setting = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // fragment reachable.
    view2131296691.setOnClickListener(null);
    view2131296691 = null;
    view2131296680.setOnClickListener(null);
    view2131296680 = null;
    view2131296980.setOnClickListener(null);
    view2131296980 = null;
    view2131296977.setOnClickListener(null);
    view2131296977 = null;
    view2131296666.setOnClickListener(null);
    view2131296666 = null;
    view2131296754.setOnClickListener(null);
    view2131296754 = null;
  }
}
