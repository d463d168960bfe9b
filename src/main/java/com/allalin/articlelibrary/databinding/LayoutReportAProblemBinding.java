/*
 * Declares the data-binding base for the report-a-problem layout, which exposes one bindable
 * view-model variable, vm, that subclasses store and apply through setVm. All static inflate and
 * bind overloads map to the same layout resource. The forms without a component pass the library's
 * default component, while the deprecated forms take one explicitly and delegate to
 * ViewDataBinding's internal inflate or bind.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXReportAProblemViewModel;

public abstract class LayoutReportAProblemBinding extends ViewDataBinding {
  @Bindable
  protected TWXReportAProblemViewModel mVm;

  protected LayoutReportAProblemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setVm(@Nullable TWXReportAProblemViewModel vm);

  @Nullable
  public TWXReportAProblemViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static LayoutReportAProblemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutReportAProblemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root may be null; with attachToRoot false the inflated view is returned without being added
    // to root.
    return ViewDataBinding.<LayoutReportAProblemBinding>inflateInternal(inflater, R.layout.layout_report_a_problem, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutReportAProblemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutReportAProblemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so no parent-based layout params are applied.
    return ViewDataBinding.<LayoutReportAProblemBinding>inflateInternal(inflater, R.layout.layout_report_a_problem, null, false, component);
  }

  @NonNull
  public static LayoutReportAProblemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutReportAProblemBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id is passed so the view is bound as the root of this layout; the result is cast
    // to this type.
    return (LayoutReportAProblemBinding)bind(component, view, R.layout.layout_report_a_problem);
  }
}
