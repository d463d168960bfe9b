/*
 * Wraps layout_exoplayer_control_views, a ConstraintLayout of player controls around an ExoPlayer
 * DefaultTimeBar. It holds separate play and pause buttons, position and duration text, close,
 * fill-size, fit-size and fullscreen icons, and two plain views. inflate builds the tree, attaches
 * it only on request and passes the root to bind. bind returns only after all eleven lookups
 * succeed; otherwise it throws an exception naming the first id not found.
 */
package com.allalin.pageslibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.allalin.pageslibrary.R;

public final class LayoutExoplayerControlViewsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView exoDuration;

  /**
   * This field is typed as AppCompatImageView while the other icons are plain ImageView. The
   * layout element must therefore be that class or a subclass for the assignment in bind to
   * succeed.
   */
  @NonNull
  public final AppCompatImageView exoFullscreenMode;

  /**
   * Play and pause are two distinct buttons. The binding holds both and does nothing to choose
   * which one is shown.
   */
  @NonNull
  public final ImageButton exoPause;

  @NonNull
  public final ImageButton exoPlay;

  @NonNull
  public final TextView exoPosition;

  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView imgFillSize;

  @NonNull
  public final ImageView imgFitSize;

  /**
   * view and view2 are bound as plain Views, so only View methods are available on them without a
   * cast.
   */
  @NonNull
  public final View view;

  @NonNull
  public final View view2;

  private LayoutExoplayerControlViewsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView exoDuration, @NonNull AppCompatImageView exoFullscreenMode,
      @NonNull ImageButton exoPause, @NonNull ImageButton exoPlay, @NonNull TextView exoPosition,
      @NonNull DefaultTimeBar exoProgress, @NonNull ImageView imgClose,
      @NonNull ImageView imgFillSize, @NonNull ImageView imgFitSize, @NonNull View view,
      @NonNull View view2) {
    this.rootView = rootView;
    this.exoDuration = exoDuration;
    this.exoFullscreenMode = exoFullscreenMode;
    this.exoPause = exoPause;
    this.exoPlay = exoPlay;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.imgClose = imgClose;
    this.imgFillSize = imgFillSize;
    this.imgFitSize = imgFitSize;
    this.view = view;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutExoplayerControlViewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutExoplayerControlViewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params suited to that
    // parent. If attachToParent is true and parent is null, addView throws.
    View root = inflater.inflate(R.layout.layout_exoplayer_control_views, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutExoplayerControlViewsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first miss. If exo_pause is absent, id still
    // holds R.id.exo_pause when control leaves the block, so the message names that id even if
    // later views are missing too.
    missingId: {
      id = R.id.exo_duration;
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      id = R.id.exo_fullscreen_mode;
      AppCompatImageView exoFullscreenMode = ViewBindings.findChildViewById(rootView, id);
      if (exoFullscreenMode == null) {
        break missingId;
      }

      id = R.id.exo_pause;
      ImageButton exoPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPause == null) {
        break missingId;
      }

      id = R.id.exo_play;
      ImageButton exoPlay = ViewBindings.findChildViewById(rootView, id);
      if (exoPlay == null) {
        break missingId;
      }

      id = R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      id = R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.img_fill_size;
      ImageView imgFillSize = ViewBindings.findChildViewById(rootView, id);
      if (imgFillSize == null) {
        break missingId;
      }

      id = R.id.img_fit_size;
      ImageView imgFitSize = ViewBindings.findChildViewById(rootView, id);
      if (imgFitSize == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // This is reached only when all eleven lookups returned non-null. The root cast throws
      // ClassCastException if the layout root is not a ConstraintLayout.
      return new LayoutExoplayerControlViewsBinding((ConstraintLayout) rootView, exoDuration,
          exoFullscreenMode, exoPause, exoPlay, exoPosition, exoProgress, imgClose, imgFillSize,
          imgFitSize, view, view2);
    }
    // getResourceName turns the numeric id back into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
