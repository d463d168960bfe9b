/*
 * Binds layout_loading_collection: a RelativeLayout holding a cancel button, an image, a
 * TWXProgressView and a title text. bind looks the four children up in order (cancel button,
 * image, progress bar, title) and stops at the first missing one. container is not looked up at
 * all but taken as the root.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.allalin.articlelibrary.ui.base.TWXProgressView;
import com.google.android.material.button.MaterialButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allalin.articlelibrary.R;

/**
 * View binding for layout_loading_collection; bind requires every child view below and throws on the first
 * one missing.
 */
public final class LayoutLoadingCollectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TWXProgressView progressBar;

  @NonNull
  public final TextView txtTitle;

  private LayoutLoadingCollectionBinding(@NonNull RelativeLayout rootView, @NonNull MaterialButton cancelButton, @NonNull RelativeLayout container, @NonNull ImageView imageView, @NonNull TWXProgressView progressBar, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.container = container;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoadingCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoadingCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind receives this layout's root; a true attachToParent then
    // adds it to parent, which must not be null.
    View root = inflater.inflate(R.layout.layout_loading_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoadingCollectionBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before the lookup, so a failure leaves id pointing at that view; for
    // example, a layout lacking only progress_bar passes cancel_button and image_view, then breaks
    // with id equal to R.id.progress_bar.
    missingId: {
      id = R.id.cancel_button;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // The container is the root cast to RelativeLayout, so it can never be missing, and a root
      // of another type throws ClassCastException here instead of the missing-view error.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      TWXProgressView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      return new LayoutLoadingCollectionBinding((RelativeLayout) rootView, cancelButton, container, imageView, progressBar, txtTitle);
    }
    // getResourceName gives the full name of the id, so the message points at the layout entry to
    // look for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
