/*
 * Binds one purchase option to a paywall item row: the option's title, price and info text go into
 * three text views, and the info view is hidden when the option has no info text. Setting the
 * option, directly or through setVariable, marks a dirty bit and requests a rebind.
 * executeBindings later takes and clears the dirty bits under the object lock, reads the option
 * once into a local, and pushes the values to the views. The constructor ends by invalidating
 * everything, so the first pass runs even if no option is ever supplied.
 */
package com.allalin.articlelibrary.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.BR;

public class LayoutPaywallItemBindingImpl extends LayoutPaywallItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // dirty flags, see the flag mapping at the end of the class
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LayoutPaywallItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 is the number of views collected from the layout: the root at index 0 and three
        // text views at indices 1 to 3, with no included layouts and no id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private LayoutPaywallItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which is why onFieldChange returns false.
        // The order is uneven: textView comes from bindings[1], textView2 from bindings[3] and
        // textView3, the info text, from bindings[2].
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textView.setTag(null);
        this.textView2.setTag(null);
        this.textView3.setTag(null);
        setRootTag(root);
        // Comes last so the first bind is scheduled only after every view field has been assigned
        // and the root is tagged.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags instead of ORing into them; 0x2 alone is enough because any
                // bit inside mask 0x3 makes executeBindings refresh all four view properties.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The branch bits 0x4 and 0x8 are set only on the local copy in executeBindings, so a
            // nonzero value here comes from 0x1 or 0x2.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for any other id, so a caller can tell the variable does not belong to
        // this layout; a value of another type fails the cast.
        if (BR.purchaseOption == variableId) {
            setPurchaseOption((com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPurchaseOption(@Nullable com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption PurchaseOption) {
        // Only the dirty bit is guarded by the lock; the field is read into a local at the start
        // of executeBindings.
        this.mPurchaseOption = PurchaseOption;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.purchaseOption);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then zeroing under the lock means a setPurchaseOption during the rest of
            // this pass sets 0x1 again and schedules a new pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // purchaseOption
        com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption purchaseOption = mPurchaseOption;
        // purchaseOption != null
        boolean purchaseOptionJavaLangObjectNull = false;
        // purchaseOption.getPrice()
        java.lang.String purchaseOptionGetPrice = null;
        // purchaseOption.getPurchaseTitle()
        java.lang.String purchaseOptionGetPurchaseTitle = null;
        // purchaseOption.getPurchaseInfo()
        java.lang.String purchaseOptionGetPurchaseInfo = null;
        // purchaseOption.getPurchaseInfo() != null
        boolean purchaseOptionGetPurchaseInfoJavaLangObjectNull = false;
        // purchaseInfoVisibility
        int purchaseInfoVisibility = 0;

        if ((dirtyFlags & 0x3L) != 0) {

            // With a null option all three strings stay null, so the text views are cleared and
            // the info view becomes GONE.
            purchaseOptionJavaLangObjectNull = (purchaseOption) != (null);
            if (purchaseOptionJavaLangObjectNull) {
                purchaseOptionGetPrice = purchaseOption.getPrice();
                purchaseOptionGetPurchaseTitle = purchaseOption.getPurchaseTitle();
                purchaseOptionGetPurchaseInfo = purchaseOption.getPurchaseInfo();
            }

            // read purchaseOption.getPurchaseInfo() != null
            purchaseOptionGetPurchaseInfoJavaLangObjectNull = (purchaseOptionGetPurchaseInfo) != (null);
            // Records which branch of the visibility expression was taken in the local flags, 0x8
            // for VISIBLE and 0x4 for GONE; nothing later in this method reads those bits.
            if((dirtyFlags & 0x3L) != 0) {
                if(purchaseOptionGetPurchaseInfoJavaLangObjectNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

            // read (purchaseOption.getPurchaseInfo() != null) ? View.VISIBLE : View.GONE
            purchaseInfoVisibility = ((purchaseOptionGetPurchaseInfoJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Uses the same 0x3 mask as the block above, so a change of option or a full invalidate
        // refreshes the three texts and the visibility together.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView, purchaseOptionGetPurchaseTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView2, purchaseOptionGetPrice);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView3, purchaseOptionGetPurchaseInfo);
            this.textView3.setVisibility(purchaseInfoVisibility);
        }
    }
    /* flag mapping
        flag 0 (0x1L): purchaseOption
        flag 1 (0x2L): null
        flag 2 (0x4L): purchaseOption.getPurchaseInfo() != null ? View.VISIBLE : View.GONE == false
        flag 3 (0x8L): purchaseOption.getPurchaseInfo() != null ? View.VISIBLE : View.GONE == true
    flag mapping end*/
}
