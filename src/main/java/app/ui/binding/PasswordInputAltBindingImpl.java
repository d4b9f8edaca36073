/*
 * Binds the password-input layout, which has no variables but includes a title-bar layout as a
 * child binding. mapBindings fills a 16-slot array: slot 0 is the root LinearLayout that holds the
 * include, slot 1 is the included binding, and slots 2 to 15 come from sViewsWithIds. Its code
 * matches PasswordInputBindingImpl apart from the class name.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class PasswordInputAltBindingImpl extends PasswordInputBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        // The include sits directly inside the root at slot 0, and its binding lands in slot 1.
        sIncludes.setIncludes(0,
                new String[]{"titlebar_sub"},
                new int[]{1},
                new int[]{com.fenvovik.ebook.common.b2c.R.layout.titlebar_sub});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.password_input_et, 2);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.password_input_view_01, 3);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.password_input_tv_01, 4);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.password_input_view_02, 5);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.password_input_tv_02, 6);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.password_input_view_03, 7);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.password_input_tv_03, 8);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.password_input_view_04, 9);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.password_input_tv_04, 10);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.app_lock_input_password_msg, 11);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.app_lock_input_password_msg_wrong, 12);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.password_forget_msg, 13);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.password_input_desc_layout_01, 14);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.password_input_desc_tv_01, 15);
    }

    /**
     * Every bit is set at first. The constructor's invalidateAll then narrows the flag to 0x2.
     */
    private long mDirtyFlags = -1L;

    public PasswordInputAltBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count of 16 is the highest mapped index, 15, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private PasswordInputAltBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes one local field, which onFieldChange handles as id 0 for the title bar. The casts
        // follow the base parameter order; for example, the root at slot 0 becomes
        // passwordInputBaseLayout.
        super(bindingComponent, root, 1
                , (TextView) bindings[11]
                , (TextView) bindings[12]
                , (LinearLayout) bindings[0]
                , (TextView) bindings[13]
                , (LinearLayout) bindings[14]
                , (TextView) bindings[15]
                , (EditText) bindings[2]
                , (TextView) bindings[4]
                , (TextView) bindings[6]
                , (TextView) bindings[8]
                , (TextView) bindings[10]
                , (View) bindings[3]
                , (View) bindings[5]
                , (View) bindings[7]
                , (View) bindings[9]
                , (TitleBarBindingBase) bindings[1]
        );
        // Clears the plain tag on the root view before setRootTag links the root to this binding.
        this.passwordInputBaseLayout.setTag(null);
        // Routes rebind requests from the title bar through this binding.
        setContainedBinding(this.titlebarLayout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 marks a full invalidation. Bit 0x1 is left for title-bar changes.
            mDirtyFlags = 0x2L;
        }
        // Invalidates the child as well, so both rebind on the same pass.
        titlebarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked outside the lock. A pending child makes the whole binding pending.
        if (titlebarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onTitlebarChanged((TitleBarBindingBase) object, fieldId);
        }
        return false;
    }

    private boolean onTitlebarChanged(TitleBarBindingBase object, int fieldId) {
        // Only field id 0 is handled. It sets bit 0x1 and returns true; any other id returns
        // false.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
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
        // Resets the flag, then lets the included title bar run its own pending bindings.
        executeBindingsOn(titlebarLayout);
    }
}
