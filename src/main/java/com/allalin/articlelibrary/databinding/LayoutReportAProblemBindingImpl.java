/*
 * Keeps the report-a-problem form in step with a TWXReportAProblemViewModel. The model sits in
 * observed slot 0 and its eight observable fields in slots 1 to 8, so every change sets one bit of
 * mDirtyFlags and schedules a rebind. executeBindings takes and clears the bits under the lock,
 * reads all values from the model and writes them all to the views. A new model (0x200) or a full
 * invalidate (0x400) also attaches the model's input listeners to the three text fields.
 */
package com.allalin.articlelibrary.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.allalin.articlelibrary.BR;
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXReportAProblemViewModel;

/**
 * Binds a TWXReportAProblemViewModel to layout_report_a_problem: the e-mail, ticket id and
 * description fields (their texts, errors and input listeners), the ticket id shown to reviewers
 * only, the send error (gone when null) and the loading indicator. Observes the view model and its
 * observable fields.
 */
public class LayoutReportAProblemBindingImpl extends LayoutReportAProblemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView1;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView2;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView3;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.ProgressBar mboundView6;
    // dirty flags, see the flag mapping at the end of the class
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LayoutReportAProblemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The root and the six tagged views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private LayoutReportAProblemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 9 observed slots: the view model and its eight observable fields.
        super(bindingComponent, root, 9);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Each tag is cleared once its view is held, removing the marker the layout left for
        // lookup.
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.google.android.material.textfield.TextInputEditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.google.android.material.textfield.TextInputLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.google.android.material.textfield.TextInputEditText) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.google.android.material.textfield.TextInputEditText) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.ProgressBar) bindings[6];
        this.mboundView6.setTag(null);
        setRootTag(root);
        // Sets 0x400 so the first pass fills every view and attaches the input listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits; 0x400 is tested together with 0x200 in
                // executeBindings, so this one bit covers a full pass.
                mDirtyFlags = 0x400L;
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
        // Any other variable id is ignored and reported as not set.
        if (BR.vm == variableId) {
            setVm((TWXReportAProblemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable TWXReportAProblemViewModel Vm) {
        // Replaces the observer in slot 0, so changes of the previous model stop reaching this
        // binding; null clears the slot.
        updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized(this) {
            // 0x200 rather than 0x1: the model's own property changes use 0x1, and only a new
            // model should add input listeners.
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // 0 is the view model itself, 1 to 8 its observable fields (see the flag mapping).
        if (localFieldId >= 0 && localFieldId <= 8) {
            synchronized(this) {
                    // For example, a new e-mail error arrives as field 2 and sets 0x4, and
                    // callLoading arrives as field 8 and sets 0x100; neither touches 0x600, so the
                    // listeners are not added again.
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
            // Clearing under the lock lets a change that comes in during the pass schedule another
            // one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TWXReportAProblemViewModel vm = mVm;
        java.lang.String email = null;
        java.lang.String emailError = null;
        java.lang.String supportId = null;
        java.lang.String supportIdError = null;
        java.lang.String description = null;
        java.lang.String descriptionError = null;
        java.lang.String callError = null;
        boolean callLoading = false;
        boolean reviewer = false;

        if (vm != null) {
            // Registering on every pass keeps slots 1 to 8 on the objects the model returns now,
            // so a field object replaced inside the model is still followed.
            updateRegistration(1, vm.getEmail());
            updateRegistration(2, vm.getEmailError());
            updateRegistration(3, vm.getSupportId());
            updateRegistration(4, vm.getSupportIdError());
            updateRegistration(5, vm.getDescription());
            updateRegistration(6, vm.getDescriptionError());
            updateRegistration(7, vm.getCallError());
            updateRegistration(8, vm.getCallLoading());
            email = vm.getEmail().get();
            emailError = vm.getEmailError().get();
            supportId = vm.getSupportId().get();
            supportIdError = vm.getSupportIdError().get();
            description = vm.getDescription().get();
            descriptionError = vm.getDescriptionError().get();
            callError = vm.getCallError().get();
            callLoading = vm.getCallLoading().get();
            // With no model every value stays null or false, which empties the fields and hides
            // the isReviewer field, the error text and the progress bar.
            reviewer = vm.isReviewer();
        }

        // setText leaves a field alone when its text is already the same, so a value that came from
        // typing does not move the cursor.
        TextViewBindingAdapter.setText(this.mboundView1, email);
        TextViewBindingAdapter.setText(this.mboundView3, supportId);
        TextViewBindingAdapter.setText(this.mboundView4, description);
        TWXReportAProblemViewModel.setError(this.mboundView1, emailError);
        TWXReportAProblemViewModel.setError(this.mboundView3, supportIdError);
        TWXReportAProblemViewModel.setError(this.mboundView4, descriptionError);
        // isReviewer is not registered on its own; a change to it shows only through the model's
        // property notifications (flag 0x1) or another change that triggers a pass.
        this.mboundView2.setVisibility(reviewer ? View.VISIBLE : View.GONE);
        TextViewBindingAdapter.setText(this.mboundView5, callError);
        // Only null hides the error; an empty string still leaves the view visible.
        this.mboundView5.setVisibility(callError != null ? View.VISIBLE : View.GONE);
        this.mboundView6.setVisibility(callLoading ? View.VISIBLE : View.GONE);

        // The input listeners are added once per view model: adding adds to those already there.
        if ((dirtyFlags & 0x600L) != 0 && vm != null) {
            TWXReportAProblemViewModel.setInputListener(this.mboundView1, vm.getEmailListener());
            TWXReportAProblemViewModel.setInputListener(this.mboundView3, vm.getSupportIdListener());
            TWXReportAProblemViewModel.setInputListener(this.mboundView4, vm.getDescriptionListener());
        }
    }
    /* flag mapping
        flag 0 (0x1L): vm (its bindable properties)
        flag 1 (0x2L): vm.email
        flag 2 (0x4L): vm.emailError
        flag 3 (0x8L): vm.supportId
        flag 4 (0x10L): vm.supportIdError
        flag 5 (0x20L): vm.description
        flag 6 (0x40L): vm.descriptionError
        flag 7 (0x80L): vm.callError
        flag 8 (0x100L): vm.callLoading
        flag 9 (0x200L): vm (a new view model)
        flag 10 (0x400L): null (invalidate all)
    flag mapping end*/
}
