/*
 * Binds the right-aligned page item layout: bind resolves an image view and a page number text
 * under a ConstraintLayout root into one holder. inflate produces that tree and passes it to bind.
 */
package com.allalin.pdflibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allalin.pdflibrary.R;

public final class FragmentPageItemRightBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView pageNumber;

  private FragmentPageItemRightBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView, @NonNull TextView pageNumber) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.pageNumber = pageNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the container's layout params are not applied until the view is added.
   */
  @NonNull
  public static FragmentPageItemRightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets false so this method alone decides on attaching. The parent lends layout
   * params, and attachToParent true calls addView on it.
   */
  @NonNull
  public static FragmentPageItemRightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_page_item_right, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The image view is checked before page_number, and id tracks the lookup in progress. For
   * example, a layout lacking only page_number throws with that resource's name. A
   * non-ConstraintLayout root fails at the cast after both lookups.
   */
  @NonNull
  public static FragmentPageItemRightBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.page_number;
      TextView pageNumber = ViewBindings.findChildViewById(rootView, id);
      if (pageNumber == null) {
        break missingId;
      }

      return new FragmentPageItemRightBinding((ConstraintLayout) rootView, imageView,
          pageNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
