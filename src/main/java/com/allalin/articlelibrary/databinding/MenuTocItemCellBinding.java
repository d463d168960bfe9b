/*
 * Wraps the menu_toc_item_cell layout in typed view references. inflate builds the view tree
 * without attaching it, adds it to the parent only when asked, then hands the root to bind. bind
 * finds the divider, image, subtitle and title children by id and throws an exception naming the
 * first one that is absent. The root must be a ConstraintLayout, and it is exposed twice, through
 * getRoot() and as menuRelativeLayout.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.ui.base.TWXTopCropImageView;

public final class MenuTocItemCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View menuDivider;

  @NonNull
  public final TWXTopCropImageView menuImage;

  @NonNull
  public final ConstraintLayout menuRelativeLayout;

  @NonNull
  public final TextView menuSubtitleview;

  @NonNull
  public final TextView menuTextview;

  private MenuTocItemCellBinding(@NonNull ConstraintLayout rootView, @NonNull View menuDivider,
      @NonNull TWXTopCropImageView menuImage, @NonNull ConstraintLayout menuRelativeLayout,
      @NonNull TextView menuSubtitleview, @NonNull TextView menuTextview) {
    this.rootView = rootView;
    this.menuDivider = menuDivider;
    this.menuImage = menuImage;
    this.menuRelativeLayout = menuRelativeLayout;
    this.menuSubtitleview = menuSubtitleview;
    this.menuTextview = menuTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuTocItemCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuTocItemCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root layout params that suit it, even though the root is not attached
    // yet. If attachToParent is true and parent is null, addView throws.
    View root = inflater.inflate(R.layout.menu_toc_item_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuTocItemCellBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the missing view. For
    // example, a layout without menuImage exits at the second check, and the message reports
    // menuImage's resource name.
    missingId: {
      id = R.id.menuDivider;
      View menuDivider = ViewBindings.findChildViewById(rootView, id);
      if (menuDivider == null) {
        break missingId;
      }

      id = R.id.menuImage;
      TWXTopCropImageView menuImage = ViewBindings.findChildViewById(rootView, id);
      if (menuImage == null) {
        break missingId;
      }

      // This is the root itself, not a child. A root that is not a ConstraintLayout fails this
      // cast with ClassCastException.
      ConstraintLayout menuRelativeLayout = (ConstraintLayout) rootView;

      id = R.id.menuSubtitleview;
      TextView menuSubtitleview = ViewBindings.findChildViewById(rootView, id);
      if (menuSubtitleview == null) {
        break missingId;
      }

      id = R.id.menuTextview;
      TextView menuTextview = ViewBindings.findChildViewById(rootView, id);
      if (menuTextview == null) {
        break missingId;
      }

      return new MenuTocItemCellBinding((ConstraintLayout) rootView, menuDivider, menuImage,
          menuRelativeLayout, menuSubtitleview, menuTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
