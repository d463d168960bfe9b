/*
 * Declares the typed fields and factory methods for one paywall row from layout_paywall_item. The
 * row's TWXNewPurchaseOption is held in mPurchaseOption, written by the concrete subclass through
 * setPurchaseOption and read back by getPurchaseOption. Every inflate and bind overload without a
 * component passes DataBindingUtil.getDefaultComponent() to its deprecated twin, which does the
 * work.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;

/**
 * Binding for one row of the paywall (layout_paywall_item): the option's title (textView), price
 * (textView2) and info (textView3), with the bindable purchaseOption.
 */
public abstract class LayoutPaywallItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @Bindable
  protected TWXNewPurchaseOption mPurchaseOption;

  protected LayoutPaywallItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView textView, TextView textView2, TextView textView3) {
    // _localFieldCount is the number of observable slots the subclass watches.
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
    this.textView2 = textView2;
    this.textView3 = textView3;
  }

  public abstract void setPurchaseOption(@Nullable TWXNewPurchaseOption purchaseOption);

  @Nullable
  public TWXNewPurchaseOption getPurchaseOption() {
    // Null until a value has been stored in mPurchaseOption.
    return mPurchaseOption;
  }

  @NonNull
  public static LayoutPaywallItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPaywallItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding; with attachToRoot true the row
    // is also added to root.
    return ViewDataBinding.<LayoutPaywallItemBinding>inflateInternal(inflater, R.layout.layout_paywall_item, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutPaywallItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPaywallItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the row is never attached and gets no layout params from a parent.
    return ViewDataBinding.<LayoutPaywallItemBinding>inflateInternal(inflater, R.layout.layout_paywall_item, null, false, component);
  }

  @NonNull
  public static LayoutPaywallItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPaywallItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of a layout_paywall_item; bind with that layout id
    // returns the binding for it.
    return (LayoutPaywallItemBinding)bind(component, view, R.layout.layout_paywall_item);
  }
}
