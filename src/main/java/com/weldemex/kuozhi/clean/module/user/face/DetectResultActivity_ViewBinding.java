/*
 * Binds the face-result screen's views to its fields by ID and sends clicks on both buttons to its
 * onClick; unbind reverses this. Every lookup is required, so Butter Knife throws if an ID is
 * absent from the inflated layout or has the wrong view type. Clicks pass through
 * DebouncingOnClickListener, which ignores rapid repeat clicks, so the retry button is less likely
 * to launch detection twice.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weldemex.kuozhi.R;

public class DetectResultActivity_ViewBinding implements Unbinder {
  private DetectResultActivity target;

  /**
   * The button views are kept so that unbind can detach their listeners.
   */
  private View viewBtnDetectAgain;
  private View viewBtnDetectLater;

  @UiThread
  public DetectResultActivity_ViewBinding(DetectResultActivity target) {
    // Uses the window's decor view as the root for every ID lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DetectResultActivity_ViewBinding(final DetectResultActivity target, View source) {
    this.target = target;

    View view;
    target.ivFaceResult = Utils.findRequiredViewAsType(source, R.id.iv_face_result, "field 'ivFaceResult'", ImageView.class);
    target.tvFaceDetectResult = Utils.findRequiredViewAsType(source, R.id.tv_face_detect_result, "field 'tvFaceDetectResult'", TextView.class);
    target.tvFaceDetectResultDetail = Utils.findRequiredViewAsType(source, R.id.tv_face_detect_result_detail, "field 'tvFaceDetectResultDetail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_detect_again, "field 'btnDetectAgain' and method 'onClick'");
    target.btnDetectAgain = Utils.castView(view, R.id.btn_detect_again, "field 'btnDetectAgain'", Button.class);
    viewBtnDetectAgain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_detect_later, "field 'btnDetectLater' and method 'onClick'");
    target.btnDetectLater = Utils.castView(view, R.id.btn_detect_later, "field 'btnDetectLater'", Button.class);
    viewBtnDetectLater = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DetectResultActivity target = this.target;
    // A second unbind throws, because the target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivFaceResult = null;
    target.tvFaceDetectResult = null;
    target.tvFaceDetectResultDetail = null;
    target.btnDetectAgain = null;
    target.btnDetectLater = null;

    // Clearing the listeners drops the views' references to the activity through the click
    // callbacks.
    viewBtnDetectAgain.setOnClickListener(null);
    viewBtnDetectAgain = null;
    viewBtnDetectLater.setOnClickListener(null);
    viewBtnDetectLater = null;
  }
}
