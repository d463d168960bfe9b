/*
 * Keeps the paywall screen in step with a TWXPaywallViewModel. setVm registers the model and its
 * observable fields, so any change sets bits in mDirtyFlags and schedules a rebind.
 * executeBindings then takes and clears the bits under the lock and pushes the current values to
 * the views. Texts and visibilities are rewritten on every pass, while the four option lists and
 * the click listeners are rebuilt only when the bits for a new model, new options or a full
 * invalidate are set.
 */
package com.allalin.articlelibrary.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.BR;
import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel;

import java.util.List;

/**
 * Binds a TWXPaywallViewModel to layout_paywall: the error text, the loading indicator, the four
 * option lists (through TWXPaywallViewModel.addItems), the restore button, the entitlements texts
 * and the privacy policy link. Observes the view model and its observable fields.
 */
public class LayoutPaywallBindingImpl extends LayoutPaywallBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.linearLayout, 11);
    }
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.ProgressBar mboundView2;
    @NonNull
    private final LinearLayout mboundView3;
    @NonNull
    private final LinearLayout mboundView4;
    @NonNull
    private final LinearLayout mboundView5;
    @NonNull
    private final LinearLayout mboundView6;
    @NonNull
    private final android.widget.TextView mboundView10;
    // dirty flags, see the flag mapping at the end of the class
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LayoutPaywallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots: the root, the ten tagged views and linearLayout, found by its id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private LayoutPaywallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the count of observed local fields, slots 0 to 5: the view model and its five
        // observable fields. The superclass views come from slots 7, 11, 8 and 9.
        super(bindingComponent, root, 6
            , (android.widget.TextView) bindings[7]
            , (LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView2 = (android.widget.ProgressBar) bindings[2];
        this.mboundView3 = (LinearLayout) bindings[3];
        this.mboundView4 = (LinearLayout) bindings[4];
        this.mboundView5 = (LinearLayout) bindings[5];
        this.mboundView6 = (LinearLayout) bindings[6];
        this.mboundView10 = (android.widget.TextView) bindings[10];
        // Clearing the tags removes the markers the layout put on the views for lookup, now that
        // each view is held in a field.
        this.mboundView0.setTag(null);
        this.mboundView1.setTag(null);
        this.mboundView2.setTag(null);
        this.mboundView3.setTag(null);
        this.mboundView4.setTag(null);
        this.mboundView5.setTag(null);
        this.mboundView6.setTag(null);
        this.mboundView10.setTag(null);
        this.button2.setTag(null);
        this.textView6.setTag(null);
        this.textView7.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings fills every view and sets up the
        // lists and listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs, dropping any pending bits; 0x40 alone is enough
                // because both conditions in executeBindings test it.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the vm variable is known; any other id returns false so the caller can tell it was
        // not applied.
        if (BR.vm == variableId) {
            setVm((TWXPaywallViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable TWXPaywallViewModel Vm) {
        // Slot 0 now observes the new model, or nothing when Vm is null, so the old model's later
        // changes no longer reach this binding.
        updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized(this) {
            // 0x1 makes the next pass rebuild the option lists and the listeners for the new
            // model.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local fields 0 to 5 map to flags 0x1 to 0x20; a change of any property of the view model
        // itself (field 0) only rebinds its texts (flag 0x80), never the option lists.
        if (localFieldId < 0 || localFieldId > 5) {
            return false;
        }
        synchronized(this) {
            // For example, a change to isLoading arrives as field 3 and sets 0x8, which redraws
            // texts and visibilities only; a change to purchaseOptions sets 0x2 and rebuilds the
            // lists.
            mDirtyFlags |= localFieldId == 0 ? 0x80L : (1L << localFieldId);
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing under the lock means a change that arrives while the views are
            // being set starts a new pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final TWXPaywallViewModel vm = mVm;
        List<TWXNewPurchaseOption> options = null;
        TWXCallbackWithResult<TWXNewPurchaseOption> onItemClicked = null;
        String purchaseError = null;
        boolean isLoading = false;
        boolean hasBuyPurchases = false;
        boolean hasSubPurchases = false;
        String entitlementsDescription = null;
        String entitlementsTitle = null;
        String privacyPolicyTitle = null;

        if (vm != null) {
            ObservableField<List<TWXNewPurchaseOption>> vmPurchaseOptions = vm.purchaseOptions;
            ObservableField<String> vmPurchaseError = vm.purchaseError;
            ObservableBoolean vmIsLoading = vm.isLoading;
            ObservableBoolean vmHasBuyPurchases = vm.hasBuyPurchases;
            ObservableBoolean vmHasSubPurchases = vm.hasSubPurchases;
            // Registration is renewed on every pass, so if the model swaps one of these field
            // objects, the new one is observed; the slots match the flag mapping.
            updateRegistration(1, vmPurchaseOptions);
            updateRegistration(2, vmPurchaseError);
            updateRegistration(3, vmIsLoading);
            updateRegistration(4, vmHasBuyPurchases);
            updateRegistration(5, vmHasSubPurchases);
            options = vmPurchaseOptions != null ? vmPurchaseOptions.get() : null;
            purchaseError = vmPurchaseError != null ? vmPurchaseError.get() : null;
            // A missing observable reads as false or null, which hides the matching view below.
            isLoading = vmIsLoading != null && vmIsLoading.get();
            hasBuyPurchases = vmHasBuyPurchases != null && vmHasBuyPurchases.get();
            hasSubPurchases = vmHasSubPurchases != null && vmHasSubPurchases.get();
            entitlementsDescription = vm.getEntitlementsDescription();
            entitlementsTitle = vm.getEntitlementsTitle();
            privacyPolicyTitle = vm.getPrivacyPolicyTitle();
        }

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, purchaseError);
        // Any non-null error is shown, an empty string included; only null hides it.
        this.mboundView1.setVisibility(purchaseError != null ? View.VISIBLE : View.GONE);
        this.mboundView2.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // The restore button is shown when either kind of purchase exists.
        this.button2.setVisibility(hasBuyPurchases || hasSubPurchases ? View.VISIBLE : View.GONE);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView6, entitlementsDescription);
        this.textView6.setVisibility(entitlementsDescription != null ? View.VISIBLE : View.GONE);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView7, entitlementsTitle);
        this.textView7.setVisibility(entitlementsTitle != null ? View.VISIBLE : View.GONE);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView10, privacyPolicyTitle);
        this.mboundView10.setVisibility(privacyPolicyTitle != null ? View.VISIBLE : View.GONE);

        // 0x43: a new view model, new options or a full invalidate. addItems appends rows, so it
        // runs only then.
        if ((dirtyFlags & 0x43L) != 0) {
            if (vm != null) {
                onItemClicked = vm.getOnPurchaseOptionsClicked();
            }
            // Each call gets the whole list with a different tag; the click callback is null when
            // there is no model.
            TWXPaywallViewModel.addItems(this.mboundView3, options, onItemClicked, "subscribe");
            TWXPaywallViewModel.addItems(this.mboundView4, options, onItemClicked, "not-in-store-subscribe");
            TWXPaywallViewModel.addItems(this.mboundView5, options, onItemClicked, "buy");
            TWXPaywallViewModel.addItems(this.mboundView6, options, onItemClicked, "not-in-store-buy");
        }
        if ((dirtyFlags & 0x41L) != 0) {
            // Rebuilt with the model, so the lambdas always call the current model; with no model
            // the listeners are cleared.
            this.button2.setOnClickListener(vm == null ? null : v -> vm.onRestorePurchases());
            this.textView7.setOnClickListener(vm == null ? null : vm::onClickEntitlements);
            this.mboundView10.setOnClickListener(vm == null ? null : v -> vm.goToPrivacyPolicy());
        }
    }
    /* flag mapping
        flag 0 (0x1L): vm
        flag 1 (0x2L): vm.purchaseOptions
        flag 2 (0x4L): vm.purchaseError
        flag 3 (0x8L): vm.isLoading
        flag 4 (0x10L): vm.hasBuyPurchases
        flag 5 (0x20L): vm.hasSubPurchases
        flag 6 (0x40L): null
        flag 7 (0x80L): a property of vm
    flag mapping end*/
}
