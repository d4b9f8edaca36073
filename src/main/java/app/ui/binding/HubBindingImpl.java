/*
 * Binds the hub layout, which has no variables but embeds a title-bar layout as a child binding.
 * mapBindings fills a 12-slot array: slot 0 is the root, slot 1 is the RelativeLayout holding the
 * include, slot 2 is the included binding, and slots 3 to 11 come from sViewsWithIds. The dirty
 * flag and the child binding are kept in step, so invalidation, pending checks and execution each
 * also reach titlebarSub.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.web.KWebview;
import com.fenvovik.ebook.common.b2c.ui.RefreshLayout;

public class HubBindingImpl extends HubBindingBase  {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Sized to the same 12 slots as the bindings array.
        sIncludes = new IncludedLayouts(12);
        // Inside the view at slot 1, the include named titlebar_sub is inflated from
        // R.layout.titlebar_sub and its binding is stored at slot 2.
        sIncludes.setIncludes(1, 
            new String[] {"titlebar_sub"},
            new int[] {2},
            new int[] {R.layout.titlebar_sub});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_hub_error, 3);
        sViewsWithIds.put(R.id.layout_hub_error_image, 4);
        sViewsWithIds.put(R.id.layout_hub_error_retry, 5);
        sViewsWithIds.put(R.id.layout_hub_error_network_retry, 6);
        sViewsWithIds.put(R.id.layout_hub, 7);
        sViewsWithIds.put(R.id.refreshLayout, 8);
        sViewsWithIds.put(R.id.view_hub, 9);
        sViewsWithIds.put(R.id.loadingProgressBar, 10);
        sViewsWithIds.put(R.id.sub_layout, 11);
    }
    // views
    private final RelativeLayout rootLayout;

    public HubBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private HubBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves id 0, which onFieldChange routes to the title-bar
        // handler.
        super(bindingComponent, root, 1
            , (TitleBarBindingBase) bindings[2]
            , (RelativeLayout) bindings[7]
            , (RelativeLayout) bindings[3]
            , (ImageView) bindings[4]
            , (Button) bindings[6]
            , (Button) bindings[5]
            , (ProgressBar) bindings[10]
            , (RefreshLayout) bindings[8]
            , (LinearLayout) bindings[11]
            , (KWebview) bindings[9]
            , (RelativeLayout) bindings[1]
            );
        // Marks titlebarSub as a contained child, so its rebind requests are routed through this
        // binding.
        setContainedBinding(this.titlebarSub);
        // The root is kept privately here rather than exposed through the base class.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titlebarLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets bit 0x2 for a full invalidation. Bit 0x1 is set separately, when
                // onTitlebarSubChanged reports a change.
                mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, so both are rebound on the next pass.
        titlebarSub.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The child is checked after the lock is released. Pending work in either this binding or
        // the child makes the result true.
        if (titlebarSub.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onTitlebarSubChanged((TitleBarBindingBase) object, fieldId);
        }
        return false;
    }
    private boolean onTitlebarSubChanged(TitleBarBindingBase TitlebarSub, int fieldId) {
        switch (fieldId) {
            // Only field id 0 counts as a title-bar change. It sets bit 0x1 and returns true; any
            // other id returns false.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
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
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Clears this binding's flag first, then runs any pending bindings in the child.
        executeBindingsOn(titlebarSub);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
