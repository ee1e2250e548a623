/*
 * Connects the activity's view fields to the views in its layout. Clicks on the notarization
 * badge, the add button and the delete button all go to onViewClicked. The constructor fills every
 * field and sets the three listeners. unbind clears the fields and detaches the listeners; it may
 * be called only once.
 */
package com.sylero.evidence.evidencelist.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylero.evidence.R;
import com.sylero.evidence.view.SimpleToolbar;

public class EvidenceListTextActivity_ViewBinding implements Unbinder {
  private EvidenceListTextActivity target;

  /**
   * The three clickable views are kept here so that unbind can remove their listeners after the
   * activity's fields are cleared.
   */
  private View stayNotarizationRlView;

  private View addNotarizationView;

  private View deleteNotarizationView;

  @UiThread
  public EvidenceListTextActivity_ViewBinding(EvidenceListTextActivity target) {
    // Binding against the window's decor view, so every id is looked up in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EvidenceListTextActivity_ViewBinding(final EvidenceListTextActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field description in its message if the id is
    // absent or the view has a different type.
    target.simpleToolbar = Utils.findRequiredViewAsType(source, R.id.simple_toolbar, "field 'simpleToolbar'", SimpleToolbar.class);
    target.evidenceListRv = Utils.findRequiredViewAsType(source, R.id.evidence_list_Rv, "field 'evidenceListRv'", RecyclerView.class);
    target.checkAllCb = Utils.findRequiredViewAsType(source, R.id.check_all_cb, "field 'checkAllCb'", CheckBox.class);
    target.checkAllLl = Utils.findRequiredViewAsType(source, R.id.check_all_ll, "field 'checkAllLl'", LinearLayout.class);
    target.stayNotarizationIv = Utils.findRequiredViewAsType(source, R.id.stay_notarization_iv, "field 'stayNotarizationIv'", ImageView.class);
    target.stayNotarizationTv = Utils.findRequiredViewAsType(source, R.id.stay_notarization_tv, "field 'stayNotarizationTv'", TextView.class);
    // The view is looked up once, then cast and assigned to the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.stay_notarization_rl, "field 'stayNotarizationRl' and method 'onViewClicked'");
    target.stayNotarizationRl = Utils.castView(view, R.id.stay_notarization_rl, "field 'stayNotarizationRl'", RelativeLayout.class);
    stayNotarizationRlView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap on add or delete
    // reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_notarization, "field 'addNotarization' and method 'onViewClicked'");
    target.addNotarization = Utils.castView(view, R.id.add_notarization, "field 'addNotarization'", TextView.class);
    addNotarizationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_notarization, "field 'deleteNotarization' and method 'onViewClicked'");
    target.deleteNotarization = Utils.castView(view, R.id.delete_notarization, "field 'deleteNotarization'", TextView.class);
    deleteNotarizationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.empty_ll = Utils.findRequiredViewAsType(source, R.id.empty_ll, "field 'empty_ll'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EvidenceListTextActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled before the fields are cleared, so any later unbind call hits the check
    // above.
    this.target = null;

    target.simpleToolbar = null;
    target.evidenceListRv = null;
    target.checkAllCb = null;
    target.checkAllLl = null;
    target.stayNotarizationIv = null;
    target.stayNotarizationTv = null;
    target.stayNotarizationRl = null;
    target.addNotarization = null;
    target.deleteNotarization = null;
    target.empty_ll = null;

    // Detaching the listeners stops the views from keeping the activity reachable through their
    // click callbacks.
    stayNotarizationRlView.setOnClickListener(null);
    stayNotarizationRlView = null;
    addNotarizationView.setOnClickListener(null);
    addNotarizationView = null;
    deleteNotarizationView.setOnClickListener(null);
    deleteNotarizationView = null;
  }
}
