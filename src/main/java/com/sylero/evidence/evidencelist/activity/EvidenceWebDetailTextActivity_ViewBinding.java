/*
 * Binds the views and click handlers of an EvidenceWebDetailTextActivity layout into that
 * activity's fields, using Butter Knife helpers, and later undoes the binding. The constructor
 * looks up each view by resource id under a root view and writes it straight into the activity's
 * package-visible fields. It gives six clickable views a debouncing listener that forwards to the
 * activity's single onViewClicked method, and keeps those six views in its own fields. Calling
 * unbind once clears every field it set on the activity and detaches those six listeners; a second
 * call throws.
 */
package com.sylero.evidence.evidencelist.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylero.evidence.R;
import com.sylero.evidence.view.SimpleToolbar;

/**
 * Implements Butter Knife's Unbinder, so the activity holds this object and calls unbind when its
 * views should be released.
 */
public class EvidenceWebDetailTextActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is what marks the binding as
   * already released.
   */
  private EvidenceWebDetailTextActivity target;

  /**
   * Holds the tag view that received a listener, so unbind can detach it without another lookup by
   * id; the next five fields do the same for the other clickable views.
   */
  private View tagListenedView;
  private View screenshotListenedView;
  private View notarizedlistLlListenedView;
  private View applyfornotarizedListenedView;
  private View addtonotarizedlistListenedView;
  private View sharefileLlListenedView;

  @UiThread
  public EvidenceWebDetailTextActivity_ViewBinding(EvidenceWebDetailTextActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's whole window
    // hierarchy can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EvidenceWebDetailTextActivity_ViewBinding(final EvidenceWebDetailTextActivity target,
      View source) {
    this.target = target;

    // Scratch reference reused for each clickable view, which must be seen as a plain View to get
    // a listener as well as cast to its field type.
    View view;
    // findRequiredViewAsType throws if the id is absent under source or the view has another type;
    // the quoted text names the field in that error message.
    target.simpleToolbar = Utils.findRequiredViewAsType(source, R.id.simple_toolbar, "field 'simpleToolbar'", SimpleToolbar.class);
    target.url = Utils.findRequiredViewAsType(source, R.id.url, "field 'url'", TextView.class);
    target.urlVisible = Utils.findRequiredViewAsType(source, R.id.url_visible, "field 'urlVisible'", LinearLayout.class);
    target.evidenceId = Utils.findRequiredViewAsType(source, R.id.evidenceId, "field 'evidenceId'", TextView.class);
    target.evidenceIdVisible = Utils.findRequiredViewAsType(source, R.id.evidenceId_visible, "field 'evidenceIdVisible'", LinearLayout.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.size, "field 'size'", TextView.class);
    target.sizeVisible = Utils.findRequiredViewAsType(source, R.id.size_visible, "field 'sizeVisible'", LinearLayout.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.durationVisible = Utils.findRequiredViewAsType(source, R.id.duration_visible, "field 'durationVisible'", LinearLayout.class);
    target.frame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'frame'", TextView.class);
    target.frameVisible = Utils.findRequiredViewAsType(source, R.id.frame_visible, "field 'frameVisible'", LinearLayout.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.timeVisible = Utils.findRequiredViewAsType(source, R.id.time_visible, "field 'timeVisible'", LinearLayout.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", TextView.class);
    target.locationVisible = Utils.findRequiredViewAsType(source, R.id.location_visible, "field 'locationVisible'", LinearLayout.class);
    target.device = Utils.findRequiredViewAsType(source, R.id.device, "field 'device'", TextView.class);
    target.deviceVisible = Utils.findRequiredViewAsType(source, R.id.device_visible, "field 'deviceVisible'", LinearLayout.class);
    target.netType = Utils.findRequiredViewAsType(source, R.id.netType, "field 'netType'", TextView.class);
    target.netTypevisible = Utils.findRequiredViewAsType(source, R.id.netTypevisible, "field 'netTypevisible'", LinearLayout.class);
    target.ec = Utils.findRequiredViewAsType(source, R.id.ec, "field 'ec'", TextView.class);
    target.ecVisible = Utils.findRequiredViewAsType(source, R.id.ec_visible, "field 'ecVisible'", LinearLayout.class);
    target.organization = Utils.findRequiredViewAsType(source, R.id.organization, "field 'organization'", TextView.class);
    target.organizationVisible = Utils.findRequiredViewAsType(source, R.id.organization_visible, "field 'organizationVisible'", LinearLayout.class);
    target.mark = Utils.findRequiredViewAsType(source, R.id.mark, "field 'mark'", EditText.class);
    // A clickable view is found as a plain View first, then cast with castView, so the same
    // instance is stored in the activity field, kept in tagListenedView and given the listener.
    view = Utils.findRequiredView(source, R.id.tag, "field 'tag' and method 'onViewClicked'");
    target.tag = Utils.castView(view, R.id.tag, "field 'tag'", TextView.class);
    tagListenedView = view;
    // DebouncingOnClickListener ignores a second click that arrives before the first click has
    // been handled, counting clicks on any view that uses this listener type.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every bound click goes to the same onViewClicked method, so the activity has to tell the
        // views apart by the id of p0.
        target.onViewClicked(p0);
      }
    });
    target.filetype = Utils.findRequiredViewAsType(source, R.id.filetype, "field 'filetype'", TextView.class);
    // The share icon itself gets no listener; taps on it are handled by the sharefileLl container
    // bound further down.
    target.sharefile = Utils.findRequiredViewAsType(source, R.id.sharefile, "field 'sharefile'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.screenshot, "field 'screenshot' and method 'onViewClicked'");
    target.screenshot = Utils.castView(view, R.id.screenshot, "field 'screenshot'", ImageView.class);
    screenshotListenedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.playIcon = Utils.findRequiredViewAsType(source, R.id.play_icon, "field 'playIcon'", ImageView.class);
    // Same split as the share icon: the notarized-list icon and its point label are passive, and
    // only the notarizedlistLl container is clickable.
    target.notarizedlist = Utils.findRequiredViewAsType(source, R.id.notarizedlist, "field 'notarizedlist'", ImageView.class);
    target.notarizedlistPoint = Utils.findRequiredViewAsType(source, R.id.notarizedlist_point, "field 'notarizedlistPoint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.notarizedlist_ll, "field 'notarizedlistLl' and method 'onViewClicked'");
    target.notarizedlistLl = Utils.castView(view, R.id.notarizedlist_ll, "field 'notarizedlistLl'", RelativeLayout.class);
    notarizedlistLlListenedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.applyfornotarized, "field 'applyfornotarized' and method 'onViewClicked'");
    target.applyfornotarized = Utils.castView(view, R.id.applyfornotarized, "field 'applyfornotarized'", TextView.class);
    applyfornotarizedListenedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.addtonotarizedlist, "field 'addtonotarizedlist' and method 'onViewClicked'");
    target.addtonotarizedlist = Utils.castView(view, R.id.addtonotarizedlist, "field 'addtonotarizedlist'", TextView.class);
    addtonotarizedlistListenedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sharefile_Ll, "field 'sharefileLl' and method 'onViewClicked'");
    target.sharefileLl = Utils.castView(view, R.id.sharefile_Ll, "field 'sharefileLl'", LinearLayout.class);
    sharefileLlListenedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // If any required lookup throws, the constructor stops there and the fields assigned above it
    // stay set on the activity.
    target.phoneNo = Utils.findRequiredViewAsType(source, R.id.phoneNo, "field 'phoneNo'", TextView.class);
    target.phoneNoVisible = Utils.findRequiredViewAsType(source, R.id.phoneNo_visible, "field 'phoneNoVisible'", LinearLayout.class);
    target.callType = Utils.findRequiredViewAsType(source, R.id.callType, "field 'callType'", TextView.class);
    target.callTypeVisible = Utils.findRequiredViewAsType(source, R.id.callType_visible, "field 'callTypeVisible'", LinearLayout.class);
    target.startTime = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'startTime'", TextView.class);
    target.startTimeVisible = Utils.findRequiredViewAsType(source, R.id.startTime_visible, "field 'startTimeVisible'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EvidenceWebDetailTextActivity target = this.target;
    // Catches a second unbind; the field is cleared on the next line before any other work, so
    // every later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field on the activity is set to null so the activity no longer holds the views it was
    // given.
    target.simpleToolbar = null;
    target.url = null;
    target.urlVisible = null;
    target.evidenceId = null;
    target.evidenceIdVisible = null;
    target.size = null;
    target.sizeVisible = null;
    target.duration = null;
    target.durationVisible = null;
    target.frame = null;
    target.frameVisible = null;
    target.time = null;
    target.timeVisible = null;
    target.location = null;
    target.locationVisible = null;
    target.device = null;
    target.deviceVisible = null;
    target.netType = null;
    target.netTypevisible = null;
    target.ec = null;
    target.ecVisible = null;
    target.organization = null;
    target.organizationVisible = null;
    target.mark = null;
    target.tag = null;
    target.filetype = null;
    target.sharefile = null;
    target.screenshot = null;
    target.playIcon = null;
    target.notarizedlist = null;
    target.notarizedlistPoint = null;
    target.notarizedlistLl = null;
    target.applyfornotarized = null;
    target.addtonotarizedlist = null;
    target.sharefileLl = null;
    target.phoneNo = null;
    target.phoneNoVisible = null;
    target.callType = null;
    target.callTypeVisible = null;
    target.startTime = null;
    target.startTimeVisible = null;

    // The anonymous listeners hold a reference to the activity, so detaching them stops the views
    // from keeping it reachable.
    tagListenedView.setOnClickListener(null);
    tagListenedView = null;
    screenshotListenedView.setOnClickListener(null);
    screenshotListenedView = null;
    notarizedlistLlListenedView.setOnClickListener(null);
    notarizedlistLlListenedView = null;
    applyfornotarizedListenedView.setOnClickListener(null);
    applyfornotarizedListenedView = null;
    addtonotarizedlistListenedView.setOnClickListener(null);
    addtonotarizedlistListenedView = null;
    sharefileLlListenedView.setOnClickListener(null);
    sharefileLlListenedView = null;
  }
}
