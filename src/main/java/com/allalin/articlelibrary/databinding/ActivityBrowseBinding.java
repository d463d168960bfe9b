/*
 * Inflates activity_browse and keeps direct references to its required views, so callers skip
 * repeated lookups. Both inflate overloads end in bind, which looks up each child by id in turn.
 * bind records the id it is checking, so the failure names the first missing view. The drawer is
 * the root view itself, so menuDrawerLayout and getRoot return the same object.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allalin.articlelibrary.R;

/**
 * View binding for activity_browse; bind requires every child view below and throws on the first
 * one missing.
 */
public final class ActivityBrowseBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RelativeLayout hamburgerContainer;

  @NonNull
  public final DrawerLayout menuDrawerLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private ActivityBrowseBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout contentFrame, @NonNull RelativeLayout hamburgerContainer, @NonNull DrawerLayout menuDrawerLayout, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.hamburgerContainer = hamburgerContainer;
    this.menuDrawerLayout = menuDrawerLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; attaching happens below.
    View root = inflater.inflate(R.layout.activity_browse, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBrowseBinding bind(@NonNull View rootView) {
    int id;
    // Any break in this labeled block jumps past the return to the error code below, with id still
    // holding the view that was not found.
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

      // There is no lookup here because the root itself is the drawer; the cast throws
      // ClassCastException if the layout's root is another type.
      DrawerLayout menuDrawerLayout = (DrawerLayout) rootView;

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      return new ActivityBrowseBinding((DrawerLayout) rootView, contentFrame, hamburgerContainer, menuDrawerLayout, swipeRefreshLayout);
    }
    // getResourceName gives the full name, e.g. com.allalin.articlelibrary:id/content_frame, for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
