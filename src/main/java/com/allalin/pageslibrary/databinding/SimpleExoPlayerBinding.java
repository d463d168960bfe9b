/*
 * Wraps simple_exo_player, whose root view is itself a TWXMoviePlayer. bind checks the root for
 * null and casts it, and getRoot() and videoPlayerView both return that one object.
 */
package com.allalin.pageslibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.allalin.pageslibrary.R;
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer;

public final class SimpleExoPlayerBinding implements ViewBinding {
  @NonNull
  private final TWXMoviePlayer rootView;

  @NonNull
  public final TWXMoviePlayer videoPlayerView;

  private SimpleExoPlayerBinding(@NonNull TWXMoviePlayer rootView,
      @NonNull TWXMoviePlayer videoPlayerView) {
    this.rootView = rootView;
    this.videoPlayerView = videoPlayerView;
  }

  @Override
  @NonNull
  public TWXMoviePlayer getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleExoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleExoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.simple_exo_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleExoPlayerBinding bind(@NonNull View rootView) {
    // The @NonNull annotation does not stop a null at runtime, so this check reports it as a
    // NullPointerException naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no child lookup, because the player is the root. A root of another type fails this
    // cast with ClassCastException.
    TWXMoviePlayer videoPlayerView = (TWXMoviePlayer) rootView;

    return new SimpleExoPlayerBinding((TWXMoviePlayer) rootView, videoPlayerView);
  }
}
