/*
 * Binds a search result row: a LinearLayout root holding a page number text and a page text view,
 * which bind finds and keeps in final fields. inflate builds the row from its layout and then
 * delegates to bind.
 */
package com.allalin.pdflibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allalin.pdflibrary.R;

public final class FragmentPdfSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pageNumber;

  @NonNull
  public final TextView pageText;

  private FragmentPdfSearchBinding(@NonNull LinearLayout rootView, @NonNull TextView pageNumber,
      @NonNull TextView pageText) {
    this.rootView = rootView;
    this.pageNumber = pageNumber;
    this.pageText = pageText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPdfSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to the inflater keeps attachment under this method's control. The parent only
   * lends layout params unless attachToParent asks for addView.
   */
  @NonNull
  public static FragmentPdfSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pdf_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * page_number is checked before page_text, so when both are missing the message names
   * page_number. The LinearLayout cast comes only after both lookups succeed.
   */
  @NonNull
  public static FragmentPdfSearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.page_number;
      TextView pageNumber = ViewBindings.findChildViewById(rootView, id);
      if (pageNumber == null) {
        break missingId;
      }

      id = R.id.page_text;
      TextView pageText = ViewBindings.findChildViewById(rootView, id);
      if (pageText == null) {
        break missingId;
      }

      return new FragmentPdfSearchBinding((LinearLayout) rootView, pageNumber, pageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
