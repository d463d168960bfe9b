/*
 * Binds the PDF reader screen. The RelativeLayout root doubles as the container field, and bind
 * finds six children under it: a list, two text views, the PDF viewer, a progress bar and a
 * table-of-contents layout. Both inflate paths end in bind, and the resulting holder's fields
 * never change, so callers reach every view through it instead of repeating lookups.
 */
package com.allalin.pdflibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allalin.pdflibrary.R;
import com.allalin.pdflibrary.view.TWXPdfViewer;

public final class FragmentPdfReaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView nothingFoundText;

  @NonNull
  public final TextView pageNumbering;

  @NonNull
  public final TWXPdfViewer pdfviewer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout tocView;

  /**
   * bind passes the same RelativeLayout as both rootView and container.
   */
  private FragmentPdfReaderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull RecyclerView list,
      @NonNull TextView nothingFoundText, @NonNull TextView pageNumbering,
      @NonNull TWXPdfViewer pdfviewer, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout tocView) {
    this.rootView = rootView;
    this.container = container;
    this.list = list;
    this.nothingFoundText = nothingFoundText;
    this.pageNumbering = pageNumbering;
    this.pdfviewer = pdfviewer;
    this.progressBar = progressBar;
    this.tocView = tocView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPdfReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always given false. attachToParent then triggers addView, so it needs a
   * non-null parent.
   */
  @NonNull
  public static FragmentPdfReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pdf_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run list, nothing_found_text, page_numbering, pdfviewer, progressBar, tocView, and the
   * first null skips the rest. For example, if only tocView is missing, five lookups succeed and
   * the exception cites R.id.tocView's resource name.
   */
  @NonNull
  public static FragmentPdfReaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // This cast happens before any lookup. A root that is not a RelativeLayout therefore fails
      // with ClassCastException, not the missing-view NPE.
      RelativeLayout container = (RelativeLayout) rootView;
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.nothing_found_text;
      TextView nothingFoundText = ViewBindings.findChildViewById(rootView, id);
      if (nothingFoundText == null) {
        break missingId;
      }

      id = R.id.page_numbering;
      TextView pageNumbering = ViewBindings.findChildViewById(rootView, id);
      if (pageNumbering == null) {
        break missingId;
      }

      id = R.id.pdfviewer;
      TWXPdfViewer pdfviewer = ViewBindings.findChildViewById(rootView, id);
      if (pdfviewer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tocView;
      LinearLayout tocView = ViewBindings.findChildViewById(rootView, id);
      if (tocView == null) {
        break missingId;
      }

      return new FragmentPdfReaderBinding((RelativeLayout) rootView, container, list,
          nothingFoundText, pageNumbering, pdfviewer, progressBar, tocView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
