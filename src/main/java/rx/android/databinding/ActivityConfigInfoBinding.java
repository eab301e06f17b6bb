/*
 * Binds the config-info screen's views by id and keeps them as fields. Both inflate overloads
 * inflate the layout detached, add it to the parent only when asked, and pass the root to bind.
 * bind looks up each required child in turn, wraps the included content view through
 * ContentConfigInfoBinding.bind, and throws on the first id it cannot find.
 */
package rx.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import rx.android.R;

/**
 * Holds the views of R.layout.activity_config_info. configInfo is the <include>d
 * content_config_info layout, bound through its own ContentConfigInfoBinding.
 */
public final class ActivityConfigInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ContentConfigInfoBinding configInfo;

  @NonNull
  public final Toolbar toolbar;

  private ActivityConfigInfoBinding(@NonNull LinearLayout rootView,
      @NonNull ContentConfigInfoBinding configInfo, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.configInfo = configInfo;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfigInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, inflate returns the inflated layout rather than the parent, so
    // bind always receives this layout's own root; any attaching is done by addView below.
    View root = inflater.inflate(R.layout.activity_config_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfigInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A null lookup leaves the labelled block at once, and id then still holds the id that was
    // missing; only a complete set of views reaches the constructor.
    missingId: {
      id = R.id.configInfo;
      View configInfo = ViewBindings.findChildViewById(rootView, id);
      if (configInfo == null) {
        break missingId;
      }
      ContentConfigInfoBinding binding_configInfo = ContentConfigInfoBinding.bind(configInfo);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; another root type fails here
      // with ClassCastException.
      return new ActivityConfigInfoBinding((LinearLayout) rootView, binding_configInfo, toolbar);
    }
    // getResourceName gives the id's full resource name, so the message names the view and not
    // just a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
