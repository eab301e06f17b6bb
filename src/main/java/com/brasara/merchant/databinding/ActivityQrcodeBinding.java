/*
 * Holds the seven views of the activity_qrcode layout, including the QRCodeView and QRFinderView
 * scanner views, a RecyclerView and two Buttons. inflate creates the tree, optionally attaches it,
 * and hands the root to bind. bind checks each id in field order. It returns a holder only when
 * all seven views resolve. Otherwise it throws NullPointerException naming the first missing id.
 */
package com.brasara.merchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brasara.merchant.common.view.qr.QRCodeView;
import com.brasara.merchant.common.view.qr.QRFinderView;
import com.brasara.merchant.R;

/**
 * Holds the 7 views of R.layout.activity_qrcode that the screen reads: back, bottomLayout, clear,
 * complete, finderView, list, qrView.
 */
public final class ActivityQrcodeBinding implements ViewBinding {
  /**
   * Root ConstraintLayout returned by getRoot; bind's cast requires this root type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView back;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final Button clear;

  @NonNull
  public final Button complete;

  @NonNull
  public final QRFinderView finderView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final QRCodeView qrView;

  private ActivityQrcodeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView back,
      @NonNull LinearLayout bottomLayout, @NonNull Button clear, @NonNull Button complete,
      @NonNull QRFinderView finderView, @NonNull RecyclerView list, @NonNull QRCodeView qrView) {
    this.rootView = rootView;
    this.back = back;
    this.bottomLayout = bottomLayout;
    this.clear = clear;
    this.complete = complete;
    this.finderView = finderView;
    this.list = list;
    this.qrView = qrView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the root is neither attached nor
    // given a container's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the optional addView below is the single place the tree joins
    // a parent.
    View root = inflater.inflate(R.layout.activity_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrcodeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The first lookup that returns null breaks out with id still set to that view's id; the final
    // return is reached only if none did.
    missingId: {
      id = R.id.back;
      TextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.clear;
      Button clear = ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.complete;
      Button complete = ViewBindings.findChildViewById(rootView, id);
      if (complete == null) {
        break missingId;
      }

      // findChildViewById is generic, so a view with this id that is not a QRFinderView fails with
      // ClassCastException at this assignment, not with the missing-view message.
      id = R.id.finderView;
      QRFinderView finderView = ViewBindings.findChildViewById(rootView, id);
      if (finderView == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.qrView;
      QRCodeView qrView = ViewBindings.findChildViewById(rootView, id);
      if (qrView == null) {
        break missingId;
      }

      // All seven references are non-null here; the holder keeps them for the lifetime of this
      // view tree.
      return new ActivityQrcodeBinding((ConstraintLayout) rootView, back, bottomLayout, clear,
          complete, finderView, list, qrView);
    }
    // Example: back through complete found, finderView absent: id equals R.id.finderView and the
    // exception carries that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
