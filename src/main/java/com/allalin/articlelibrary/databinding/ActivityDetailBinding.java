/*
 * Holds typed references to the views of the activity_detail layout so callers skip repeated
 * lookups. inflate builds the view tree and hands it to bind, which finds each required child by
 * id and builds the binding only when all are present. The root doubles as the menu drawer, so
 * menuDrawerLayout and the view returned by getRoot are the same DrawerLayout.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allalin.articlelibrary.R;

/**
 * View binding for activity_detail; bind requires every child view below and throws on the first
 * one missing.
 */
public final class ActivityDetailBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RelativeLayout hamburgerContainer;

  @NonNull
  public final DrawerLayout menuDrawerLayout;

  @NonNull
  public final FrameLayout webviewOverlay;

  private ActivityDetailBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout contentFrame, @NonNull RelativeLayout hamburgerContainer, @NonNull DrawerLayout menuDrawerLayout, @NonNull FrameLayout webviewOverlay) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.hamburgerContainer = hamburgerContainer;
    this.menuDrawerLayout = menuDrawerLayout;
    this.webviewOverlay = webviewOverlay;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false takes layout params from parent without
    // adding the view; the add happens just below only when asked, and attachToParent true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id tried, so breaking out of this block leaves it naming the first
    // missing view, which the message below reports by resource name.
    missingId: {
      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.hamburger_container;
      RelativeLayout hamburgerContainer = ViewBindings.findChildViewById(rootView, id);
      if (hamburgerContainer == null) {
        break missingId;
      }

      // Not looked up: the root itself is the drawer, so a root of any other type fails here with
      // a ClassCastException rather than the missing-view error.
      DrawerLayout menuDrawerLayout = (DrawerLayout) rootView;

      id = R.id.webview_overlay;
      FrameLayout webviewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (webviewOverlay == null) {
        break missingId;
      }

      return new ActivityDetailBinding((DrawerLayout) rootView, contentFrame, hamburgerContainer, menuDrawerLayout, webviewOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
