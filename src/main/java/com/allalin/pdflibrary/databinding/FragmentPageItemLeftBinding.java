/*
 * Binds the left-aligned page item layout: bind looks up an image view and a page number text
 * under a ConstraintLayout root and stores them with it. inflate creates the tree from its layout
 * and delegates to bind.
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

public final class FragmentPageItemLeftBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView pageNumber;

  private FragmentPageItemLeftBinding(@NonNull ConstraintLayout rootView,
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
   * With a null parent and no attach, the root's layout params from the container are not applied
   * here.
   */
  @NonNull
  public static FragmentPageItemLeftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attachment is done by addView after inflation, never by the inflater. A null parent with
   * attachToParent true fails at addView.
   */
  @NonNull
  public static FragmentPageItemLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_page_item_left, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup first stores its id, so a failure reports the first missing view. If both are
   * absent, the message cites R.id.imageView. The ConstraintLayout cast runs only once both
   * children are found.
   */
  @NonNull
  public static FragmentPageItemLeftBinding bind(@NonNull View rootView) {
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

      return new FragmentPageItemLeftBinding((ConstraintLayout) rootView, imageView, pageNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
