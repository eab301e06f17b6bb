/*
 * Holds the seven views of the activity_mine layout, including a Fresco SimpleDraweeView, a
 * CheckBox and a Button. The no-argument inflate delegates to the three-argument one with no
 * parent. That method creates the tree and hands the root to bind. bind checks each id in turn and
 * builds the holder only after all seven are found. On the first gap it leaves the labelled block
 * and throws, naming that id. Callers get either a holder in which every field is present or no
 * holder at all.
 */
package com.brasara.merchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brasara.merchant.R;

/**
 * Holds the 7 views of R.layout.activity_mine that the screen reads: account, avatar, back,
 * fullVisibility, functionsLayout, logout, name.
 */
public final class ActivityMineBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; its type comes from the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView account;

  @NonNull
  public final SimpleDraweeView avatar;

  @NonNull
  public final TextView back;

  @NonNull
  public final CheckBox fullVisibility;

  @NonNull
  public final LinearLayout functionsLayout;

  @NonNull
  public final Button logout;

  @NonNull
  public final TextView name;

  private ActivityMineBinding(@NonNull ConstraintLayout rootView, @NonNull TextView account,
      @NonNull SimpleDraweeView avatar, @NonNull TextView back, @NonNull CheckBox fullVisibility,
      @NonNull LinearLayout functionsLayout, @NonNull Button logout, @NonNull TextView name) {
    this.rootView = rootView;
    this.account = account;
    this.avatar = avatar;
    this.back = back;
    this.fullVisibility = fullVisibility;
    this.functionsLayout = functionsLayout;
    this.logout = logout;
    this.name = name;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMineBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and is not attached; the
    // caller adds it, for example through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false lets the root take layout params generated by parent while the
    // attach decision stays with attachToParent.
    View root = inflater.inflate(R.layout.activity_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMineBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Each break leaves the block with id set to the lookup that just failed. The statement after
    // the block therefore runs only on a missing view, and a full match returns from inside the
    // block.
    missingId: {
      id = R.id.account;
      TextView account = ViewBindings.findChildViewById(rootView, id);
      if (account == null) {
        break missingId;
      }

      id = R.id.avatar;
      SimpleDraweeView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.back;
      TextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      // The resource id uses an underscore, full_visibility, while the field is camel-cased
      // fullVisibility; renaming the id in the layout changes this line, not the field name.
      id = R.id.full_visibility;
      CheckBox fullVisibility = ViewBindings.findChildViewById(rootView, id);
      if (fullVisibility == null) {
        break missingId;
      }

      id = R.id.functionsLayout;
      LinearLayout functionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (functionsLayout == null) {
        break missingId;
      }

      id = R.id.logout;
      Button logout = ViewBindings.findChildViewById(rootView, id);
      if (logout == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // Reached only when all seven lookups found a view, so every field of the new holder is
      // non-null.
      return new ActivityMineBinding((ConstraintLayout) rootView, account, avatar, back,
          fullVisibility, functionsLayout, logout, name);
    }
    // Example: if account, avatar and back are found but full_visibility is not, id equals
    // R.id.full_visibility and the message ends with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
