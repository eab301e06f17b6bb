/*
 * Binds the six views of the activity_reset_password layout: three AccountInputView inputs, an
 * SMSVerifyCodeButton, a Button and a TextView. inflate builds the tree and returns bind's result.
 * bind looks up the six ids in a fixed order. On the first miss it throws NullPointerException
 * with that id's resource name. When all six are present it returns a holder with final, non-null
 * fields.
 */
package com.brasara.merchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brasara.merchant.common.view.SMSVerifyCodeButton;
import com.brasara.merchant.view.account.AccountInputView;
import com.brasara.merchant.R;

/**
 * Holds the 6 views of R.layout.activity_reset_password that the screen reads: back, confirm,
 * password, phoneNumber, verification, verificationButton.
 */
public final class ActivityResetPasswordBinding implements ViewBinding {
  /**
   * Root ConstraintLayout of the layout; getRoot returns this reference.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView back;

  @NonNull
  public final Button confirm;

  @NonNull
  public final AccountInputView password;

  @NonNull
  public final AccountInputView phoneNumber;

  @NonNull
  public final AccountInputView verification;

  @NonNull
  public final SMSVerifyCodeButton verificationButton;

  private ActivityResetPasswordBinding(@NonNull ConstraintLayout rootView, @NonNull TextView back,
      @NonNull Button confirm, @NonNull AccountInputView password,
      @NonNull AccountInputView phoneNumber, @NonNull AccountInputView verification,
      @NonNull SMSVerifyCodeButton verificationButton) {
    this.rootView = rootView;
    this.back = back;
    this.confirm = confirm;
    this.password = password;
    this.phoneNumber = phoneNumber;
    this.verification = verification;
    this.verificationButton = verificationButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate with no parent and no attach; the caller is responsible for placing
    // the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only shapes the root's layout params here; attachment depends on
    // attachToParent alone.
    View root = inflater.inflate(R.layout.activity_reset_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResetPasswordBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Order of checks: back, confirm, password, phoneNumber, verification, verificationButton; the
    // first missing one decides the message.
    missingId: {
      id = R.id.back;
      TextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.confirm;
      Button confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      // password, phoneNumber and verification share the AccountInputView type and differ only by
      // id, so swapping ids in the layout swaps which field gets which input without any error
      // here.
      id = R.id.password;
      AccountInputView password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.phoneNumber;
      AccountInputView phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.verification;
      AccountInputView verification = ViewBindings.findChildViewById(rootView, id);
      if (verification == null) {
        break missingId;
      }

      id = R.id.verificationButton;
      SMSVerifyCodeButton verificationButton = ViewBindings.findChildViewById(rootView, id);
      if (verificationButton == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed.
      return new ActivityResetPasswordBinding((ConstraintLayout) rootView, back, confirm, password,
          phoneNumber, verification, verificationButton);
    }
    // The message names the id that broke out: with password and phoneNumber both absent, it names
    // password, which is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
