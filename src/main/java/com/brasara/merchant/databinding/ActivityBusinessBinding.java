/*
 * Gives typed access to back and list in activity_business. inflate() inflates the layout and
 * attaches it if asked. bind() looks up both ids in that order and casts the root to
 * ConstraintLayout, or throws with the name of the first id not found.
 */
package com.brasara.merchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brasara.merchant.R;

/**
 * Holds the 2 views of R.layout.activity_business that the screen reads: back, list.
 */
public final class ActivityBusinessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView back;

  @NonNull
  public final RecyclerView list;

  private ActivityBusinessBinding(@NonNull ConstraintLayout rootView, @NonNull TextView back,
      @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.back = back;
    this.list = list;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBusinessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBusinessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only provides layout params here; passing attachToParent true with a
    // null parent throws on the next line.
    View root = inflater.inflate(R.layout.activity_business, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBusinessBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Example: if back exists but list does not, the break leaves id as R.id.list and the
    // exception names that resource.
    missingId: {
      id = R.id.back;
      TextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // Both views were found; a root of any class other than ConstraintLayout fails this cast.
      return new ActivityBusinessBinding((ConstraintLayout) rootView, back, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
