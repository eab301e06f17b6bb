/*
 * Typed view holder for the fragment_login layout. It exposes an agreementInfo CheckBox, a
 * forgetPassword TextView, a login Button, and two AccountInputView fields, password and
 * phoneNumber. Either inflate overload produces the layout and passes it to bind, the sole caller
 * of the private constructor, so no field is ever null on a returned binding. bind checks the five
 * ids in a fixed order and throws on the first one that is absent, naming it.
 */
package com.brasara.merchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brasara.merchant.R;
import com.brasara.merchant.view.account.AccountInputView;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox agreementInfo;

  @NonNull
  public final TextView forgetPassword;

  @NonNull
  public final Button login;

  @NonNull
  public final AccountInputView password;

  @NonNull
  public final AccountInputView phoneNumber;

  private FragmentLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox agreementInfo, @NonNull TextView forgetPassword,
      @NonNull Button login, @NonNull AccountInputView password,
      @NonNull AccountInputView phoneNumber) {
    this.rootView = rootView;
    this.agreementInfo = agreementInfo;
    this.forgetPassword = forgetPassword;
    this.login = login;
    this.password = password;
    this.phoneNumber = phoneNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated without a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attach false lets the root's layout params come from the
    // container. Calling with attachToParent true and a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      // The id agreement_info maps to the field agreementInfo, so searching for the field name
      // will not find the layout id.
      id = R.id.agreement_info;
      CheckBox agreementInfo = ViewBindings.findChildViewById(rootView, id);
      if (agreementInfo == null) {
        break missingId;
      }

      id = R.id.forgetPassword;
      TextView forgetPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgetPassword == null) {
        break missingId;
      }

      id = R.id.login;
      Button login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.password;
      // AccountInputView is a class of this app. The layout's password entry must be of that type
      // or a subclass, otherwise the assignment throws ClassCastException.
      AccountInputView password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.phoneNumber;
      AccountInputView phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to hold.
      return new FragmentLoginBinding((ConstraintLayout) rootView, agreementInfo, forgetPassword,
          login, password, phoneNumber);
    }
    // For example, if only phoneNumber is missing, the four earlier lookups pass, id is left at
    // R.id.phoneNumber, and the exception names id/phoneNumber.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
