/*
 * Connects the three buttons, reRecord, btnRecord and addtonotarized, to
 * MicRecorderActivity.onViewClicked through debouncing click listeners. It keeps references to
 * those views so unbind can detach the listeners and drop the activity. Calling unbind a second
 * time throws.
 */
package com.sylero.evidence.homepage.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylero.evidence.R;

public class MicRecorderActivity_ViewBinding implements Unbinder {
  private MicRecorderActivity target;

  /**
   * Views are kept only so unbind can clear their listeners.
   */
  private View view2131296700;

  private View view2131296353;

  private View view2131296304;

  @UiThread
  public MicRecorderActivity_ViewBinding(MicRecorderActivity target) {
    // With no source view given, the window's decor view is the root searched for the buttons.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MicRecorderActivity_ViewBinding(final MicRecorderActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description string names the binding in
    // that error.
    view = Utils.findRequiredView(source, R.id.reRecord, "method 'onViewClicked'");
    view2131296700 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRecord, "method 'onViewClicked'");
    view2131296353 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.addtonotarized, "method 'onViewClicked'");
    view2131296304 = view;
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
    MicRecorderActivity target = this.target;
    // A null target means unbind already ran, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removes each listener and view reference so the views no longer point back at the activity.
    view2131296700.setOnClickListener(null);
    view2131296700 = null;
    view2131296353.setOnClickListener(null);
    view2131296353 = null;
    view2131296304.setOnClickListener(null);
    view2131296304 = null;
  }
}
