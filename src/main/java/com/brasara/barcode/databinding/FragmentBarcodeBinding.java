/*
 * Binds the six child views that fragment_barcode must contain. inflate() inflates the layout,
 * attaches it to a parent if asked, then hands the root to bind(). bind() looks up each view by id
 * and either builds the binding or throws, naming the first missing id. The root must be a
 * FrameLayout, since bind() casts it.
 */
package com.brasara.barcode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brasara.barcode.BarcodeOverlayView;
import com.brasara.barcode.R;
import com.journeyapps.barcodescanner.CameraPreview;

/**
 * Holds the six required views of R.layout.fragment_barcode.
 */
public final class FragmentBarcodeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView flashlight;

  @NonNull
  public final TextView flashlightHint;

  @NonNull
  public final BarcodeOverlayView overlay;

  @NonNull
  public final View pause;

  @NonNull
  public final CameraPreview viewFinder;

  private FragmentBarcodeBinding(@NonNull FrameLayout rootView, @NonNull ImageView back,
      @NonNull ImageView flashlight, @NonNull TextView flashlightHint,
      @NonNull BarcodeOverlayView overlay, @NonNull View pause,
      @NonNull CameraPreview viewFinder) {
    this.rootView = rootView;
    this.back = back;
    this.flashlight = flashlight;
    this.flashlightHint = flashlightHint;
    this.overlay = overlay;
    this.pause = pause;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the call returns the layout's own root; a non-null parent still
    // supplies its layout parameters.
    View root = inflater.inflate(R.layout.fragment_barcode, parent, false);
    if (attachToParent) {
      // With attachToParent true, the parent must be non-null, or this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBarcodeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Any failed lookup breaks out of this block to the throw below, with id still holding that
    // view's id. Lookups run in the order shown, so only the first missing view is reported.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.flashlight;
      ImageView flashlight = ViewBindings.findChildViewById(rootView, id);
      if (flashlight == null) {
        break missingId;
      }

      id = R.id.flashlightHint;
      TextView flashlightHint = ViewBindings.findChildViewById(rootView, id);
      if (flashlightHint == null) {
        break missingId;
      }

      id = R.id.overlay;
      BarcodeOverlayView overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.pause;
      View pause = ViewBindings.findChildViewById(rootView, id);
      if (pause == null) {
        break missingId;
      }

      id = R.id.viewFinder;
      CameraPreview viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // Reached only when all six views were found; a root that is not a FrameLayout fails here
      // with a ClassCastException.
      return new FragmentBarcodeBinding((FrameLayout) rootView, back, flashlight, flashlightHint,
          overlay, pause, viewFinder);
    }
    // Example: with no flashlight child, id is R.id.flashlight and the message ends with that id's
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
