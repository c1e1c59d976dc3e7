/*
 * Binds the fragment_matrix layout, which has no variables or binding expressions. It maps each
 * view with an id into a slot of an Object array and passes the slots to the superclass
 * constructor. A single dirty flag is the only state: invalidateAll sets it and asks for a rebind,
 * and executeBindings only clears it. As a result, hasPendingBindings reports true only between an
 * invalidation and the next bind pass. With zero local fields, setVariable accepts any id and
 * onFieldChange never reacts.
 */
package com.zenletia.matrix.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenletia.matrix.R;

@SuppressWarnings("unchecked")
public class FragmentMatrixBindingImpl extends FragmentMatrixBinding {

    /**
     * Null means the layout pulls in no other layouts through include tags.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id is mapped to a slot in the bindings array. Slot 0 is kept for the root
        // FrameLayout, which has no entry here, so the ids fill slots 1 to 13.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.linear_container, 1);
        sViewsWithIds.put(R.id.spinnerOperationsA, 2);
        sViewsWithIds.put(R.id.spinnerOperationsB, 3);
        sViewsWithIds.put(R.id.spinnerOperationsEq, 4);
        sViewsWithIds.put(R.id.spinnerOperationsAddSub, 5);
        sViewsWithIds.put(R.id.spinnerOperationsProd, 6);
        sViewsWithIds.put(R.id.tvLastOperation, 7);
        sViewsWithIds.put(R.id.progressBarResult, 8);
        sViewsWithIds.put(R.id.cMathView, 9);
        sViewsWithIds.put(R.id.loadingWavy, 10);
        sViewsWithIds.put(R.id.vSolveAi, 11);
        sViewsWithIds.put(R.id.vGetPro, 12);
        sViewsWithIds.put(R.id.vShowStepsByAds, 13);
    }
    @NonNull
    private final android.widget.FrameLayout frameLayout;
    /**
     * Starts with every bit set, so the binding counts as pending even before the constructor's
     * invalidateAll runs.
     */
    private long mDirtyFlags = -1L;

    public FragmentMatrixBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and fills an array of 14 entries: the root at
        // slot 0 plus the 13 id slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private FragmentMatrixBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast index must match the slot given above; for example, R.id.cMathView maps to 9,
        // so bindings[9] becomes cMathView. The 0 passed here means no observable fields are
        // tracked.
        super(bindingComponent, root, 0
            , (com.zenletia.matrix.ui.custom.MathLatexView) bindings[9]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[1]
            , (com.razzaghimahdi78.dotsloading.linear.LoadingWavy) bindings[10]
            , (android.widget.ProgressBar) bindings[8]
            , (com.zenletia.matrix.OperationSpinner) bindings[2]
            , (com.zenletia.matrix.OperationSpinner) bindings[5]
            , (com.zenletia.matrix.OperationSpinner) bindings[3]
            , (com.zenletia.matrix.OperationSpinner) bindings[4]
            , (com.zenletia.matrix.OperationSpinner) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            );
        this.frameLayout = (android.widget.FrameLayout) bindings[0];
        // The view's tag is cleared once mapping is done, and setRootTag then stores this binding
        // on the root view so later lookups of the root return this instance.
        this.frameLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is read and written under the instance lock, because a bind pass and an
        // invalidation can happen on different calls.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Schedules a pass that ends in executeBindings, which clears the flag again.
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
            // Returns true whatever the variable id is, since the layout declares no variables to
            // check against.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, resetting the flag is the whole bind pass.
            mDirtyFlags = 0;
        }
    }
}
