/*
 * Holds the views of layout_new_cell_style_with_center_but_no_textviews_in_it. It exposes the root
 * ConstraintLayout through getRoot and exposes five LinearLayout containers as public final
 * fields. Both inflate overloads end in bind, which resolves every container by ID before
 * constructing the object, so an instance never holds a null container. The one-argument inflate
 * is the detached case of the three-argument one. bind can also be called on a view inflated
 * elsewhere, as long as that view contains the same five IDs.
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

public final class LayoutNewCellStyleWithCenterButNoTextviewsInItBinding implements ViewBinding {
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

  private LayoutNewCellStyleWithCenterButNoTextviewsInItBinding(@NonNull ConstraintLayout rootView,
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
  public static LayoutNewCellStyleWithCenterButNoTextviewsInItBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment, so the returned root has no parent-supplied layout
    // params until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNewCellStyleWithCenterButNoTextviewsInItBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches on its own because false is passed. Attachment is a separate
    // addView step, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_new_cell_style_with_center_but_no_textviews_in_it, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNewCellStyleWithCenterButNoTextviewsInItBinding bind(@NonNull View rootView) {
    int id;
    // Whichever lookup breaks out first decides the ID in the error, because id is overwritten
    // just before each search. If both center_container and top_container are absent, only
    // center_container is reported.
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

      // Casting rootView assumes the layout's root is a ConstraintLayout; a view with a different
      // root type fails here with ClassCastException even when all five children exist.
      return new LayoutNewCellStyleWithCenterButNoTextviewsInItBinding((ConstraintLayout) rootView,
          bottomContainer, centerBottomContainer, centerContainer, centerTopContainer,
          topContainer);
    }
    // Only the break path reaches this line; getResourceName turns id into a readable resource
    // name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
