/*
 * Declares the data-binding holder for layout_paywall: three TextView fields, one LinearLayout
 * field, and a bindable TWXPaywallViewModel kept in mVm. The class is abstract and leaves setVm to
 * a subclass. The static inflate and bind overloads delegate to ViewDataBinding and
 * DataBindingUtil, which create the concrete binding for R.layout.layout_paywall. Overloads
 * without a component argument pass DataBindingUtil.getDefaultComponent(), so a default component
 * configured there applies to every instance made through them.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel;

public abstract class LayoutPaywallBinding extends ViewDataBinding {
  @NonNull
  public final TextView button2;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  /**
   * Returned as-is by getVm, so getVm yields null whenever nothing has been assigned to this
   * field.
   */
  @Bindable
  protected TWXPaywallViewModel mVm;

  /**
   * _localFieldCount goes straight to ViewDataBinding, which uses it for tracking observable
   * fields; the four views are stored unchanged and never reassigned.
   */
  protected LayoutPaywallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView button2, LinearLayout linearLayout, TextView textView6, TextView textView7) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button2 = button2;
    this.linearLayout = linearLayout;
    this.textView6 = textView6;
    this.textView7 = textView7;
  }

  public abstract void setVm(@Nullable TWXPaywallViewModel vm);

  @Nullable
  public TWXPaywallViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static LayoutPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The non-deprecated overload only supplies the default component; the deprecated
    // four-argument overload does the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates layout_paywall with the given parent and attach flag, and the
    // explicit type argument types its result as LayoutPaywallBinding.
    return ViewDataBinding.<LayoutPaywallBinding>inflateInternal(inflater, R.layout.layout_paywall, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutPaywallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and no attachment, so the root carries no parent-supplied layout
    // params until the caller adds it somewhere.
    return ViewDataBinding.<LayoutPaywallBinding>inflateInternal(inflater, R.layout.layout_paywall, null, false, component);
  }

  @NonNull
  public static LayoutPaywallBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutPaywallBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the inherited static bind returns ViewDataBinding; the layout ID
    // tells it which binding to build for view.
    return (LayoutPaywallBinding)bind(component, view, R.layout.layout_paywall);
  }
}
