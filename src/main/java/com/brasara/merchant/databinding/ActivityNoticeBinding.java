/*
 * Binds the four TextViews of the activity_notice layout. inflate creates the view tree and
 * returns bind's result. bind finds each view by id below the root, in the order author, content,
 * countDown, noticeTitle. If all four are present it stores them in the final fields. Otherwise it
 * throws NullPointerException naming the first missing id.
 */
package com.brasara.merchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brasara.merchant.R;

/**
 * Holds the 4 views of R.layout.activity_notice that the screen reads: author, content, countDown,
 * noticeTitle.
 */
public final class ActivityNoticeBinding implements ViewBinding {
  /**
   * The root ConstraintLayout, returned as is by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView author;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView countDown;

  @NonNull
  public final TextView noticeTitle;

  private ActivityNoticeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView author,
      @NonNull TextView content, @NonNull TextView countDown, @NonNull TextView noticeTitle) {
    this.rootView = rootView;
    this.author = author;
    this.content = content;
    this.countDown = countDown;
    this.noticeTitle = noticeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: null parent and false, so no layout params from a container and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; the check below attaches it, and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNoticeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Fields are set only after every lookup succeeds, so a failed bind leaves no partly filled
    // holder.
    missingId: {
      id = R.id.author;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.countDown;
      TextView countDown = ViewBindings.findChildViewById(rootView, id);
      if (countDown == null) {
        break missingId;
      }

      id = R.id.noticeTitle;
      TextView noticeTitle = ViewBindings.findChildViewById(rootView, id);
      if (noticeTitle == null) {
        break missingId;
      }

      return new ActivityNoticeBinding((ConstraintLayout) rootView, author, content, countDown,
          noticeTitle);
    }
    // getResourceName resolves the failed id to its name, for example the name of R.id.countDown
    // when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
