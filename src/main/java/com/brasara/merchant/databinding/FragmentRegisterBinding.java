/*
 * Binds the fragment_register layout: an agreementInfo CheckBox, a nextStep Button, phoneNumber
 * and verification fields of type AccountInputView, and an SMSVerifyCodeButton. The two inflate
 * methods build the tree from R.layout.fragment_register and call bind. bind alone constructs
 * instances, and only after finding all five children, so each public field is non-null and fixed
 * for the binding's life. A missing child aborts bind with an exception naming the first id that
 * was not found.
 */
package com.brasara.merchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brasara.merchant.R;
import com.brasara.merchant.common.view.SMSVerifyCodeButton;
import com.brasara.merchant.view.account.AccountInputView;

public final class FragmentRegisterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox agreementInfo;

  @NonNull
  public final Button nextStep;

  @NonNull
  public final AccountInputView phoneNumber;

  @NonNull
  public final AccountInputView verification;

  @NonNull
  public final SMSVerifyCodeButton verificationButton;

  private FragmentRegisterBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox agreementInfo, @NonNull Button nextStep,
      @NonNull AccountInputView phoneNumber, @NonNull AccountInputView verification,
      @NonNull SMSVerifyCodeButton verificationButton) {
    this.rootView = rootView;
    this.agreementInfo = agreementInfo;
    this.nextStep = nextStep;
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
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ size attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by addView rather than by the inflater, so a null parent with
    // attachToParent true throws there.
    View root = inflater.inflate(R.layout.fragment_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      // The login layout uses the same id, but lookups are scoped to this rootView, so the two do
      // not clash.
      id = R.id.agreement_info;
      CheckBox agreementInfo = ViewBindings.findChildViewById(rootView, id);
      if (agreementInfo == null) {
        break missingId;
      }

      id = R.id.nextStep;
      Button nextStep = ViewBindings.findChildViewById(rootView, id);
      if (nextStep == null) {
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
      // verificationButton must be an SMSVerifyCodeButton in the layout, otherwise this assignment
      // throws ClassCastException instead of reaching the missing-view path.
      SMSVerifyCodeButton verificationButton = ViewBindings.findChildViewById(rootView, id);
      if (verificationButton == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws after every lookup has already
      // passed.
      return new FragmentRegisterBinding((ConstraintLayout) rootView, agreementInfo, nextStep,
          phoneNumber, verification, verificationButton);
    }
    // For example, if verification alone is absent, agreementInfo, nextStep and phoneNumber pass,
    // the break leaves id at R.id.verification, and the message ends in id/verification.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
