/*
 * Wraps layout_entitlements, whose FrameLayout root holds a single TWXWebView; inflate builds the
 * tree and bind checks that the web view is there before exposing it as wvEntitlementsSignup.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allalin.articlelibrary.R;
import com.allalin.pageslibrary.views.webview.TWXWebView;

/**
 * View binding for layout_entitlements: the web view that shows the entitlements sign-in pages.
 */
public final class LayoutEntitlementsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TWXWebView wvEntitlementsSignup;

  private LayoutEntitlementsBinding(@NonNull FrameLayout rootView,
      @NonNull TWXWebView wvEntitlementsSignup) {
    this.rootView = rootView;
    this.wvEntitlementsSignup = wvEntitlementsSignup;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEntitlementsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEntitlementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent supplies layout params only; the view is added by the line below when
    // attachToParent is true, which then needs parent to be non-null.
    View root = inflater.inflate(R.layout.layout_entitlements, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEntitlementsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.wv_entitlements_signup;
      // With a single required view, a missing web view is the only way to reach the throw below.
      TWXWebView wvEntitlementsSignup = ViewBindings.findChildViewById(rootView, id);
      if (wvEntitlementsSignup == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast fails with a ClassCastException.
      return new LayoutEntitlementsBinding((FrameLayout) rootView, wvEntitlementsSignup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
