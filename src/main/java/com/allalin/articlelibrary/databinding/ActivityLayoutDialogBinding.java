/*
 * Holds the toolbar and the fragment frame of activity_layout_dialog, found by id under a
 * LinearLayout root. inflate creates the tree, optionally adds it to the given parent, then passes
 * it to bind, which checks the toolbar first and the frame second and throws on the first absent
 * one.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allalin.articlelibrary.R;

/**
 * View binding for activity_layout_dialog: the dialog screens' toolbar and the frame their fragments
 * are placed in.
 */
public final class ActivityLayoutDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar actionBar;

  @NonNull
  public final FrameLayout fragmentManager;

  private ActivityLayoutDialogBinding(@NonNull LinearLayout rootView, @NonNull Toolbar actionBar,
      @NonNull FrameLayout fragmentManager) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.fragmentManager = fragmentManager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLayoutDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLayoutDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent; inflating with attachToRoot false and adding by
    // hand means bind always gets the layout's own root, not parent.
    View root = inflater.inflate(R.layout.activity_layout_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLayoutDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.action_bar;
      Toolbar actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.fragment_manager;
      FrameLayout fragmentManager = ViewBindings.findChildViewById(rootView, id);
      if (fragmentManager == null) {
        break missingId;
      }

      // Reached only when both children were found; the cast requires the layout's root to be a
      // LinearLayout.
      return new ActivityLayoutDialogBinding((LinearLayout) rootView, actionBar, fragmentManager);
    }
    // id still names the view whose lookup failed, so when only the frame is absent the message is
    // "Missing required view with ID: " followed by the full resource name of fragment_manager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
