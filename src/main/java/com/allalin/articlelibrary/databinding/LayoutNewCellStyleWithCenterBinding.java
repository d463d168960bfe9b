/*
 * Wraps the views of layout_new_cell_style_with_center. The inflate overloads inflate that layout,
 * optionally add it to a parent, and pass the root to bind. bind looks up five LinearLayout
 * children by ID and builds the object only when all five are found. The root is cast to
 * ConstraintLayout and returned by getRoot. The five containers are public final fields that
 * callers fill directly. A missing child fails at bind time with an exception naming its resource,
 * so nothing here is resolved lazily.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allalin.articlelibrary.R;

public final class LayoutNewCellStyleWithCenterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final LinearLayout centerBottomContainer;

  @NonNull
  public final LinearLayout centerContainer;

  @NonNull
  public final LinearLayout centerTopContainer;

  @NonNull
  public final LinearLayout topContainer;

  private LayoutNewCellStyleWithCenterBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomContainer, @NonNull LinearLayout centerBottomContainer,
      @NonNull LinearLayout centerContainer, @NonNull LinearLayout centerTopContainer,
      @NonNull LinearLayout topContainer) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.centerBottomContainer = centerBottomContainer;
    this.centerContainer = centerContainer;
    this.centerTopContainer = centerTopContainer;
    this.topContainer = topContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNewCellStyleWithCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater builds no parent-derived layout params and the root stays
    // detached; the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNewCellStyleWithCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout params; attaching happens
    // below through addView, which throws NullPointerException if attachToParent is true while
    // parent is null.
    View root = inflater.inflate(R.layout.layout_new_cell_style_with_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNewCellStyleWithCenterBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so breaking out of this labelled block
    // leaves id naming the view that was missing. Lookups run in the order bottom, center-bottom,
    // center, center-top, top, so only the first absent view is reported.
    missingId: {
      id = R.id.bottom_container;
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.center_bottom_container;
      LinearLayout centerBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (centerBottomContainer == null) {
        break missingId;
      }

      id = R.id.center_container;
      LinearLayout centerContainer = ViewBindings.findChildViewById(rootView, id);
      if (centerContainer == null) {
        break missingId;
      }

      id = R.id.center_top_container;
      LinearLayout centerTopContainer = ViewBindings.findChildViewById(rootView, id);
      if (centerTopContainer == null) {
        break missingId;
      }

      id = R.id.top_container;
      LinearLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      // The cast holds only if the inflated layout's root element is a ConstraintLayout; any other
      // root makes bind throw ClassCastException.
      return new LayoutNewCellStyleWithCenterBinding((ConstraintLayout) rootView, bottomContainer,
          centerBottomContainer, centerContainer, centerTopContainer, topContainer);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its full
    // package:type/entry name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
