/*
 * Turns an inflated activity_completion layout into typed fields. inflate() inflates it, attaches
 * it to a parent only on request, and passes the root to bind(). bind() looks up seven ids one
 * after another and stops at the first one absent, throwing with its resource name. Otherwise it
 * casts the root to ConstraintLayout and builds the binding.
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

import com.brasara.merchant.view.account.AccountInputView;
import com.brasara.merchant.view.account.AccountTextView;
import com.brasara.merchant.R;

/**
 * Holds the 7 views of R.layout.activity_completion that the screen reads: address, back,
 * complete, location, password, shopName, userName.
 */
public final class ActivityCompletionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AccountInputView address;

  @NonNull
  public final TextView back;

  @NonNull
  public final Button complete;

  /**
   * Unlike the four input fields, this one is an AccountTextView.
   */
  @NonNull
  public final AccountTextView location;

  @NonNull
  public final AccountInputView password;

  @NonNull
  public final AccountInputView shopName;

  @NonNull
  public final AccountInputView userName;

  /**
   * Private: instances come only from bind(), which has already checked every argument for null.
   */
  private ActivityCompletionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AccountInputView address, @NonNull TextView back, @NonNull Button complete,
      @NonNull AccountTextView location, @NonNull AccountInputView password,
      @NonNull AccountInputView shopName, @NonNull AccountInputView userName) {
    this.rootView = rootView;
    this.address = address;
    this.back = back;
    this.complete = complete;
    this.location = location;
    this.password = password;
    this.shopName = shopName;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCompletionBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCompletionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root rather than the parent; a parent,
    // if given, still shapes the root's layout params.
    View root = inflater.inflate(R.layout.activity_completion, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCompletionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The lookup order decides which id is reported: if both location and userName are missing, id
    // is R.id.location when the block breaks.
    missingId: {
      id = R.id.address;
      AccountInputView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.back;
      TextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.complete;
      Button complete = ViewBindings.findChildViewById(rootView, id);
      if (complete == null) {
        break missingId;
      }

      id = R.id.location;
      AccountTextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.password;
      AccountInputView password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.shopName;
      AccountInputView shopName = ViewBindings.findChildViewById(rootView, id);
      if (shopName == null) {
        break missingId;
      }

      id = R.id.userName;
      AccountInputView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // Reached once all seven lookups succeed; the root must be a ConstraintLayout for this cast
      // to pass.
      return new ActivityCompletionBinding((ConstraintLayout) rootView, address, back, complete,
          location, password, shopName, userName);
    }
    // getResourceName gives the package-qualified name of the id that the break left behind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
