/*
 * Abstract binding for layout_settings: it holds a typed reference to each row, switch, progress
 * bar and text of that layout, plus the view model slot mVm, and offers the static inflate and
 * bind entry points. Every inflate and bind call ends in ViewDataBinding.inflateInternal or bind
 * with R.layout.layout_settings, which builds the concrete subclass and passes the views in
 * through the protected constructor. Callers then hand a TWXSettingsViewModel to setVm, and getVm
 * reads back whatever was last set.
 */
package com.allalin.articlelibrary.databinding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXSettingsViewModel;

/**
 * Data binding base for layout_settings: its rows and texts, and the bindable view model vm.
 */
public abstract class LayoutSettingsBinding extends ViewDataBinding {
  /**
   * The view references are final and NonNull: each is filled once by the constructor from the
   * inflated layout and kept for the binding's lifetime.
   */
  @NonNull
  public final ProgressBar progressSettings;

  @NonNull
  public final SwitchCompat switchAnalytics;

  @NonNull
  public final TextView btnPrivacyPolicy;

  @NonNull
  public final TextView btnSubscriptions;

  @NonNull
  public final TextView btnRestorePurchases;

  @NonNull
  public final TextView btnSupportSite;

  @NonNull
  public final TextView btnReportAProblem;

  @NonNull
  public final TextView btnAdvancedFilterLog;

  @NonNull
  public final LinearLayout layoutDiagnostics;

  @NonNull
  public final TextView btnRegisterTestDevice;

  @NonNull
  public final TextView btnDiskUsage;

  @NonNull
  public final TextView btnCleanCache;

  @NonNull
  public final TextView btnExportDatabase;

  @NonNull
  public final TextView btnExportSearchDatabase;

  @NonNull
  public final TextView btnExportCache;

  @NonNull
  public final TextView btnCrashTest;

  @NonNull
  public final TextView txtVersionInfo;

  @NonNull
  public final TextView txtCopyrightInfo;

  /**
   * Set through setVm in the generated subclass; getVm returns null until one is set.
   */
  @Bindable
  protected TWXSettingsViewModel mVm;

  /**
   * The view parameters must arrive in exactly this order, because the subclass passes them from
   * its bindings array by slot; _localFieldCount is the number of observable slots the subclass
   * tracks.
   */
  protected LayoutSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressSettings,
      SwitchCompat switchAnalytics,
      TextView btnPrivacyPolicy,
      TextView btnSubscriptions,
      TextView btnRestorePurchases,
      TextView btnSupportSite,
      TextView btnReportAProblem,
      TextView btnAdvancedFilterLog,
      LinearLayout layoutDiagnostics,
      TextView btnRegisterTestDevice,
      TextView btnDiskUsage,
      TextView btnCleanCache,
      TextView btnExportDatabase,
      TextView btnExportSearchDatabase,
      TextView btnExportCache,
      TextView btnCrashTest,
      TextView txtVersionInfo,
      TextView txtCopyrightInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressSettings = progressSettings;
    this.switchAnalytics = switchAnalytics;
    this.btnPrivacyPolicy = btnPrivacyPolicy;
    this.btnSubscriptions = btnSubscriptions;
    this.btnRestorePurchases = btnRestorePurchases;
    this.btnSupportSite = btnSupportSite;
    this.btnReportAProblem = btnReportAProblem;
    this.btnAdvancedFilterLog = btnAdvancedFilterLog;
    this.layoutDiagnostics = layoutDiagnostics;
    this.btnRegisterTestDevice = btnRegisterTestDevice;
    this.btnDiskUsage = btnDiskUsage;
    this.btnCleanCache = btnCleanCache;
    this.btnExportDatabase = btnExportDatabase;
    this.btnExportSearchDatabase = btnExportSearchDatabase;
    this.btnExportCache = btnExportCache;
    this.btnCrashTest = btnCrashTest;
    this.txtVersionInfo = txtVersionInfo;
    this.txtCopyrightInfo = txtCopyrightInfo;
  }

  /**
   * Implementations store vm in mVm, start observing it and schedule a rebind; passing null clears
   * the slot.
   */
  public abstract void setVm(@Nullable TWXSettingsViewModel vm);

  @Nullable
  public TWXSettingsViewModel getVm() {
    return mVm;
  }

  /**
   * Inflates with the default DataBindingComponent; with attachToRoot false the new views are not
   * added to root, which then only supplies layout parameters.
   */
  @NonNull
  public static LayoutSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * R.layout.layout_settings fixes which layout is inflated, so the result can be typed as this
   * class.
   */
  @NonNull
  @Deprecated
  public static LayoutSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutSettingsBinding>inflateInternal(inflater, R.layout.layout_settings, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the root view gets no layout parameters from one and is not
   * attached; the caller adds getRoot() itself.
   */
  @NonNull
  public static LayoutSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutSettingsBinding>inflateInternal(inflater, R.layout.layout_settings, null, false, component);
  }

  /**
   * Binds an already inflated view, which must be the root of a layout_settings layout, using the
   * default component.
   */
  @NonNull
  public static LayoutSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the layout id passed is layout_settings.
    return (LayoutSettingsBinding)bind(component, view, R.layout.layout_settings);
  }
}
