/*
 * Binds the push-settings layout, which has no variables, and keeps its included title-bar binding
 * as a private child. mapBindings fills a 14-slot array: slot 0 is the root LinearLayout holding
 * the include, slot 1 is the title-bar binding, and slots 2 to 13 come from sViewsWithIds in
 * groups of four per row. Unlike the hub and password bindings, it passes a local field count of 0
 * and handles no field changes. The child is still invalidated, checked and executed alongside
 * this binding.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvovik.ebook.common.b2c.R;

public class PushSettingsBindingImpl extends PushSettingsBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(14);
        // The include sits in the root at slot 0, and its binding is stored in slot 1.
        sIncludes.setIncludes(0,
                new String[]{"titlebar_sub"},
                new int[]{1},
                new int[]{R.layout.titlebar_sub});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layoutPushEvent, 2);
        sViewsWithIds.put(R.id.push_event_title, 3);
        sViewsWithIds.put(R.id.push_event_desc, 4);
        sViewsWithIds.put(R.id.btnPushEvent, 5);
        sViewsWithIds.put(R.id.layoutPushUpdate, 6);
        sViewsWithIds.put(R.id.push_update_title, 7);
        sViewsWithIds.put(R.id.push_update_desc, 8);
        sViewsWithIds.put(R.id.btnPushUpdate, 9);
        sViewsWithIds.put(R.id.layoutPushNight, 10);
        sViewsWithIds.put(R.id.push_night_title, 11);
        sViewsWithIds.put(R.id.push_night_desc, 12);
        sViewsWithIds.put(R.id.btnPushNight, 13);
    }

    /**
     * Kept only here because the base exposes no title-bar field. It must be assigned before
     * invalidateAll dereferences it.
     */
    private final TitleBarBindingBase mboundView1;
    private final LinearLayout mboundView0;
    private long mDirtyFlags = -1L;

    public PushSettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private PushSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes zero local fields, so onFieldChange has no cases. Slots map in parameter order;
        // for example, slot 5 becomes btnPushEvent.
        super(bindingComponent, root, 0
                , (ImageButton) bindings[5]
                , (ImageButton) bindings[13]
                , (ImageButton) bindings[9]
                , (RelativeLayout) bindings[2]
                , (RelativeLayout) bindings[10]
                , (RelativeLayout) bindings[6]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
                , (TextView) bindings[12]
                , (TextView) bindings[11]
                , (TextView) bindings[8]
                , (TextView) bindings[7]
        );
        this.mboundView1 = (TitleBarBindingBase) bindings[1];
        // Routes the title bar's rebind requests through this binding.
        setContainedBinding(this.mboundView1);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // With no variables and no observed fields, a single bit is enough.
            mDirtyFlags = 0x1L;
        }
        // Invalidating the child too keeps both in step for the next pass.
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending title bar counts as pending work for this binding, even when its own flag is
        // zero.
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are registered, so every change returns false.
        switch (localFieldId) {
        }
        return false;
    }

    /**
     * The layout declares no variables, so none is ever set.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Clears the flag, then runs any pending bindings of the included title bar.
        executeBindingsOn(mboundView1);
    }
}
