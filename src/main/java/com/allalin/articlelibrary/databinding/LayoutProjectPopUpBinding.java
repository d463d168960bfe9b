/*
 * Holds typed references to the pop-up's views: close and settings images, a material button, a
 * splash image, a content text view and a horizontal progress bar, with the relative-layout root
 * also exposed as container. inflate turns the layout resource into a view tree and passes it to
 * bind. bind finds the six children in order and throws a NullPointerException naming the first
 * missing id. The binding object is created only when every lookup succeeds.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.allalin.articlelibrary.R;

/**
 * All fields are final and set once in the private constructor, so a binding keeps referring to
 * the views it was built from.
 */
public final class LayoutProjectPopUpBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView btnSettings;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView imgSplash;

  @NonNull
  public final TextView loadingContent;

  @NonNull
  public final ProgressBar loadingIndicatorHorizontal;

  private LayoutProjectPopUpBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnClose,
      @NonNull ImageView btnSettings, @NonNull MaterialButton button,
      @NonNull RelativeLayout container, @NonNull ImageView imgSplash,
      @NonNull TextView loadingContent, @NonNull ProgressBar loadingIndicatorHorizontal) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnSettings = btnSettings;
    this.button = button;
    this.container = container;
    this.imgSplash = imgSplash;
    this.loadingContent = loadingContent;
    this.loadingIndicatorHorizontal = loadingIndicatorHorizontal;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProjectPopUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutProjectPopUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation; the root is added to it only
    // when attachToParent is true, and a null parent in that case throws at addView.
    View root = inflater.inflate(R.layout.layout_project_pop_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutProjectPopUpBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path with id still set
    // to that lookup's id. For example, a layout lacking only button is reported as button after
    // btn_close and btn_settings were found.
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.button;
      // findChildViewById is generic, so the assignment fixes the type; a view with this id that
      // is not a MaterialButton throws a ClassCastException here.
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The root doubles as container, so this cast, not a lookup, decides its type.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.img_splash;
      ImageView imgSplash = ViewBindings.findChildViewById(rootView, id);
      if (imgSplash == null) {
        break missingId;
      }

      id = R.id.loading_content;
      TextView loadingContent = ViewBindings.findChildViewById(rootView, id);
      if (loadingContent == null) {
        break missingId;
      }

      id = R.id.loading_indicator_horizontal;
      ProgressBar loadingIndicatorHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicatorHorizontal == null) {
        break missingId;
      }

      return new LayoutProjectPopUpBinding((RelativeLayout) rootView, btnClose, btnSettings, button,
          container, imgSplash, loadingContent, loadingIndicatorHorizontal);
    }
    // Reached only through a break, with id set to the failed lookup; the resource name makes the
    // error readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
