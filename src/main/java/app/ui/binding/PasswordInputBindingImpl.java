/*
 * Binds the password-input layout, which declares no variables and includes a title-bar layout as
 * a child binding. mapBindings walks the root once into a 16-slot array: slot 0 is the root
 * LinearLayout holding the include, slot 1 is the title-bar binding, and slots 2 to 15 are the
 * views in sViewsWithIds. Each binding step acts on this binding's dirty flag and then on the
 * child.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class PasswordInputBindingImpl extends PasswordInputBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        // The include is declared on the root view at slot 0, and its binding occupies slot 1.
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
     * All bits are set at first. The constructor's invalidateAll replaces that with 0x2.
     */
    private long mDirtyFlags = -1L;

    public PasswordInputBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count of 16 covers slots 0 to 15. A smaller count would put the highest mapped index
        // out of range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private PasswordInputBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is reserved for the title bar. Slots are cast in the base parameter
        // order; for example, slot 2 becomes passwordInputEt.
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
        // Clears the root view's plain tag before setRootTag associates the root with this
        // binding.
        this.passwordInputBaseLayout.setTag(null);
        // Makes this binding the container, so a rebind request from the title bar goes through
        // this binding.
        setContainedBinding(this.titlebarLayout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets 0x2 for a full invalidation. Bit 0x1 is set only on a title-bar change.
            mDirtyFlags = 0x2L;
        }
        // Invalidates the child together with this binding.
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
        // Checked after the lock is released. Either a nonzero flag or a pending child makes this
        // true.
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
        // Field id 0 sets bit 0x1 and is reported as handled. Other ids are ignored.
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
        // The flag is cleared before the child executes its pending bindings.
        executeBindingsOn(titlebarLayout);
    }
}
