/*
 * Wraps the dialog_image_verify_code layout, which has a ConstraintLayout root and seven children:
 * cancel and confirm buttons, two plain Views (div and div2), a SimpleDraweeView image, an
 * EditText input and a title TextView. bind resolves the children in declaration order and builds
 * the binding only when all of them are found, so callers can use every field without null checks.
 * The two inflate overloads are thin wrappers that create the tree and then defer to bind. The
 * image field is typed to the Fresco drawee view, so the layout must declare that class for the id
 * image.
 */
package com.brasara.merchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brasara.merchant.R;

public final class DialogImageVerifyCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancel;

  @NonNull
  public final Button confirm;

  @NonNull
  public final View div;

  @NonNull
  public final View div2;

  @NonNull
  public final SimpleDraweeView image;

  @NonNull
  public final EditText input;

  @NonNull
  public final TextView title;

  private DialogImageVerifyCodeBinding(@NonNull ConstraintLayout rootView, @NonNull Button cancel,
      @NonNull Button confirm, @NonNull View div, @NonNull View div2,
      @NonNull SimpleDraweeView image, @NonNull EditText input, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.confirm = confirm;
    this.div = div;
    this.div2 = div2;
    this.image = image;
    this.input = input;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImageVerifyCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the convenience form, with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImageVerifyCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Adding the root to it happens next, and only on
    // request.
    View root = inflater.inflate(R.layout.dialog_image_verify_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImageVerifyCodeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.confirm;
      Button confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.div;
      View div = ViewBindings.findChildViewById(rootView, id);
      if (div == null) {
        break missingId;
      }

      id = R.id.div2;
      View div2 = ViewBindings.findChildViewById(rootView, id);
      if (div2 == null) {
        break missingId;
      }

      id = R.id.image;
      // findChildViewById is generic, so the declared type here is an unchecked assumption. If a
      // different view class is found under R.id.image, the assignment fails with
      // ClassCastException rather than reaching the missing-view exception.
      SimpleDraweeView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.input;
      EditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast requires the layout to have a ConstraintLayout root.
      return new DialogImageVerifyCodeBinding((ConstraintLayout) rootView, cancel, confirm, div,
          div2, image, input, title);
    }
    // Because the seven checks run one after another, only the first missing view is reported. For
    // example, if both input and title are absent, the lookup stops at input and only input is
    // named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
