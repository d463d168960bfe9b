/*
 * Holds typed references to the loading screen's views: close and settings images, a splash image,
 * a content text view, and a horizontal and a round progress bar, all inside a relative-layout
 * root also exposed as container. The two-argument inflate builds the tree from the layout
 * resource and hands it to bind; the one-argument form inflates with no parent. bind searches for
 * the six children in a fixed order and stops at the first one absent, throwing a
 * NullPointerException that names that id's resource. The binding is built only when every lookup
 * succeeds.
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

import com.allalin.articlelibrary.R;

public final class LayoutProjectLoadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView btnSettings;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView imgSplash;

  @NonNull
  public final TextView loadingContent;

  @NonNull
  public final ProgressBar loadingIndicatorHorizontal;

  @NonNull
  public final ProgressBar loadingIndicatorRound;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private LayoutProjectLoadingBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView btnClose, @NonNull ImageView btnSettings,
      @NonNull RelativeLayout container, @NonNull ImageView imgSplash,
      @NonNull TextView loadingContent, @NonNull ProgressBar loadingIndicatorHorizontal,
      @NonNull ProgressBar loadingIndicatorRound) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnSettings = btnSettings;
    this.container = container;
    this.imgSplash = imgSplash;
    this.loadingContent = loadingContent;
    this.loadingIndicatorHorizontal = loadingIndicatorHorizontal;
    this.loadingIndicatorRound = loadingIndicatorRound;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProjectLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutProjectLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed even though attachToParent is false, so the inflater can create layout
    // params suited to parent without attaching; the view is added explicitly only when requested.
    View root = inflater.inflate(R.layout.layout_project_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutProjectLoadingBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // Each lookup assigns id first, so when break leaves the block, id names the child that was
    // not found. For example, if btn_close and btn_settings exist but img_splash does not, the
    // message names img_splash.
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

      // The container is the root itself rather than a child; a root that is not a RelativeLayout
      // throws a ClassCastException here, after the two button lookups have succeeded.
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

      id = R.id.loading_indicator_round;
      ProgressBar loadingIndicatorRound = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicatorRound == null) {
        break missingId;
      }

      return new LayoutProjectLoadingBinding((RelativeLayout) rootView, btnClose, btnSettings,
          container, imgSplash, loadingContent, loadingIndicatorHorizontal, loadingIndicatorRound);
    }
    // Builds the message from the id's full resource name rather than the raw integer, so the
    // missing view can be identified in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
