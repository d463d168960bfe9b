/*
 * Concrete settings binding: it looks up the layout's views once, then keeps their state in step
 * with a TWXSettingsViewModel. setVm and changes to the view model or its two observable fields
 * set bits in mDirtyFlags and request a rebind; executeBindings later takes and clears those bits
 * under the lock, reads every value from the view model and writes it to the views. Listeners are
 * replaced only when the view model itself changed or everything was invalidated, while field
 * changes just re-push values. With no view model the optional rows are hidden, texts are cleared
 * and listeners are removed.
 */
package com.allalin.articlelibrary.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.allalin.articlelibrary.BR;
import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXSettingsViewModel;

/**
 * Binds a TWXSettingsViewModel to layout_settings: the analytics switch (vm.analyticsEnabled, set
 * back through vm.setAnalyticsEnabled), each row's action, the loading indicator (vm.isLoading), the
 * purchase rows (shown when vm.hasPurchases), the privacy row (vm.privacyPolicyTitle, gone when null),
 * the filter log row (vm.hasAdvancedFilterLog), the diagnostics rows (shown to reviewers and in debug
 * builds) and the version and copyright texts. Observes the view model and its observable fields.
 */
public class LayoutSettingsBindingImpl extends LayoutSettingsBinding {

    /**
     * No included layouts, so mapBindings has nothing to resolve beyond the ids below.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; slot 0 is the ScrollView root, so
        // ids start at 1, and these numbers must match the casts in the private constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.progress_settings, 1);
        sViewsWithIds.put(R.id.switch_analytics, 2);
        sViewsWithIds.put(R.id.btn_privacy_policy, 3);
        sViewsWithIds.put(R.id.btn_subscriptions, 4);
        sViewsWithIds.put(R.id.btn_restore_purchases, 5);
        sViewsWithIds.put(R.id.btn_support_site, 6);
        sViewsWithIds.put(R.id.btn_report_a_problem, 7);
        sViewsWithIds.put(R.id.btn_advanced_filter_log, 8);
        sViewsWithIds.put(R.id.layout_diagnostics, 9);
        sViewsWithIds.put(R.id.btn_register_test_device, 10);
        sViewsWithIds.put(R.id.btn_disk_usage, 11);
        sViewsWithIds.put(R.id.btn_clean_cache, 12);
        sViewsWithIds.put(R.id.btn_export_database, 13);
        sViewsWithIds.put(R.id.btn_export_search_database, 14);
        sViewsWithIds.put(R.id.btn_export_cache, 15);
        sViewsWithIds.put(R.id.btn_crash_test, 16);
        sViewsWithIds.put(R.id.txt_version_info, 17);
        sViewsWithIds.put(R.id.txt_copyright_info, 18);
    }
    @NonNull
    private final android.widget.ScrollView mboundView0;
    // dirty flags, see the flag mapping at the end of the class
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LayoutSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 slots: the root at 0 plus the 18 ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private LayoutSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observed slots that onFieldChange handles: the view model and its
        // hasPurchases and isLoading fields.
        super(bindingComponent, root, 3
            , (android.widget.ProgressBar) bindings[1]
            , (androidx.appcompat.widget.SwitchCompat) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the tag mapBindings read from the root; setRootTag then tags the root with this
        // binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets flag 4, so the first executeBindings also installs the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs: 0x10 alone is enough because executeBindings
                // re-reads every value on each pass, and 0x10 lies in the 0x18 mask that resets
                // the listeners.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including a pending field change, counts as an unbound change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the vm variable is known here; any other id returns false, so the caller can tell
        // that nothing was set.
        if (BR.vm == variableId) {
            setVm((TWXSettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable TWXSettingsViewModel Vm) {
        // Moves observation slot 0 to the new view model before storing it, so property changes of
        // the old one no longer reach onFieldChange.
        updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized(this) {
            // Flag 3 (0x8) tells executeBindings to rebuild the listeners, which capture the view
            // model.
            mDirtyFlags |= 0x8L;
        }
        // Announces the change to observers of this binding's vm property, then schedules the
        // rebind.
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // 0: the view model's bindable properties, 1: vm.hasPurchases, 2: vm.isLoading
        if (localFieldId >= 0 && localFieldId <= 2) {
            synchronized(this) {
                    // The slot id is the flag bit: isLoading in slot 2 sets 1L << 2 = 0x4, and
                    // hasPurchases in slot 1 sets 0x2. Returning true makes the binding request a
                    // rebind.
                    mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are taken and cleared in one synchronized step, so a change that arrives
            // during this pass sets new bits and gets a pass of its own instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a final local, so the lambdas below capture this view model even if setVm
        // later replaces mVm.
        final TWXSettingsViewModel vm = mVm;
        boolean isLoading = false;
        boolean hasPurchases = false;
        boolean analyticsEnabled = false;
        boolean showDiagnostics = false;
        boolean hasAdvancedFilterLog = false;
        java.lang.String privacyPolicyTitle = null;
        java.lang.String versionInfo = null;
        java.lang.String copyrightInfo = null;

        if (vm != null) {
            // Re-registered on every pass, so slots 1 and 2 follow the fields of the current view
            // model.
            updateRegistration(1, vm.hasPurchases);
            updateRegistration(2, vm.isLoading);
            isLoading = vm.isLoading.get();
            hasPurchases = vm.hasPurchases.get();
            analyticsEnabled = vm.getAnalyticsEnabled();
            // Either flag is enough: a non-debug build used by a reviewer still shows the
            // diagnostics.
            showDiagnostics = vm.isReviewer() || vm.isDebug();
            hasAdvancedFilterLog = vm.getHasAdvancedFilterLog();
            privacyPolicyTitle = vm.getPrivacyPolicyTitle();
            versionInfo = vm.getVersionInfo();
            copyrightInfo = vm.getCopyrightInfo();
        }
        // The values go to the views before the listeners are set, so a first binding does not
        // report the stored analytics choice back to the view model.
        this.progressSettings.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        CompoundButtonBindingAdapter.setChecked(this.switchAnalytics, analyticsEnabled);
        TextViewBindingAdapter.setText(this.btnPrivacyPolicy, privacyPolicyTitle);
        // A null title both clears the text and hides the row.
        this.btnPrivacyPolicy.setVisibility(privacyPolicyTitle != null ? View.VISIBLE : View.GONE);
        this.btnSubscriptions.setVisibility(hasPurchases ? View.VISIBLE : View.GONE);
        this.btnRestorePurchases.setVisibility(hasPurchases ? View.VISIBLE : View.GONE);
        this.btnAdvancedFilterLog.setVisibility(hasAdvancedFilterLog ? View.VISIBLE : View.GONE);
        this.layoutDiagnostics.setVisibility(showDiagnostics ? View.VISIBLE : View.GONE);
        TextViewBindingAdapter.setText(this.txtVersionInfo, versionInfo);
        TextViewBindingAdapter.setText(this.txtCopyrightInfo, copyrightInfo);

        // 0x18 is flags 3 and 4, a new view model or invalidateAll; changes to hasPurchases or
        // isLoading alone (0x2, 0x4) leave the listeners as they are.
        if ((dirtyFlags & 0x18L) != 0) {
            if (vm == null) {
                // With no view model the switch gets no listener, so toggling it changes only the
                // switch itself.
                this.switchAnalytics.setOnCheckedChangeListener(null);
            } else {
                this.switchAnalytics.setOnCheckedChangeListener((button, checked) -> vm.setAnalyticsEnabled(checked));
            }
            this.btnPrivacyPolicy.setOnClickListener(vm == null ? null : v -> vm.goToPrivacyPolicy());
            this.btnSubscriptions.setOnClickListener(vm == null ? null : v -> vm.goToSubscriptions());
            this.btnRestorePurchases.setOnClickListener(vm == null ? null : v -> vm.restorePreviousPurchases());
            this.btnSupportSite.setOnClickListener(vm == null ? null : v -> vm.goToSupportSite());
            this.btnReportAProblem.setOnClickListener(vm == null ? null : v -> vm.goToReportAProblem());
            this.btnAdvancedFilterLog.setOnClickListener(vm == null ? null : v -> vm.showAdvancedFilterLog());
            this.btnRegisterTestDevice.setOnClickListener(vm == null ? null : v -> vm.registerTestDevice());
            this.btnDiskUsage.setOnClickListener(vm == null ? null : v -> vm.calculateDiskUsage());
            this.btnCleanCache.setOnClickListener(vm == null ? null : v -> vm.cleanUpCache());
            this.btnExportDatabase.setOnClickListener(vm == null ? null : v -> vm.exportDatabase());
            this.btnExportSearchDatabase.setOnClickListener(vm == null ? null : v -> vm.exportSearchDatabase());
            this.btnExportCache.setOnClickListener(vm == null ? null : v -> vm.exportCache());
            this.btnCrashTest.setOnClickListener(vm == null ? null : v -> vm.crashTheApp());
        }
    }
    /* flag mapping
        flag 0 (0x1L): vm (its bindable properties)
        flag 1 (0x2L): vm.hasPurchases
        flag 2 (0x4L): vm.isLoading
        flag 3 (0x8L): vm (a new view model)
        flag 4 (0x10L): null (invalidate all)
    flag mapping end*/
}
