/*
 * Binds a title bar layout whose nine ids map to slots 1 to 9, with the RelativeLayout root in
 * slot 0 kept privately. The private constructor hands the other nine views to TitleBarBindingBase
 * in that class's parameter order, not slot order. pendingFlags tracks only whether a rebind is
 * still due: invalidateAll sets it, hasPendingBindings reports it, and executeBindings clears it,
 * since there are no variables to apply.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvovik.ebook.common.b2c.R;

public class TitleBarAltBinding extends TitleBarBindingBase {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@NonNull
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	@NonNull
	private final RelativeLayout rootLayout;

	/**
	 * The flag starts nonzero so the binding counts as pending from construction until
	 * executeBindings first runs.
	 */
	private long pendingFlags = -1;

	static {
		sViewsWithIds.put(R.id.title_btn_back, 1);
		sViewsWithIds.put(R.id.title_btn_complete, 2);
		sViewsWithIds.put(R.id.title_txt_name, 3);
		sViewsWithIds.put(R.id.title_layout_library, 4);
		sViewsWithIds.put(R.id.title_layout_check, 5);
		sViewsWithIds.put(R.id.title_btn_all_check, 6);
		sViewsWithIds.put(R.id.title_btn_all_uncheck, 7);
		sViewsWithIds.put(R.id.title_btn_add, 8);
		sViewsWithIds.put(R.id.sub_title_menu_btn_layout, 9);
	}

	public TitleBarAltBinding(@NonNull DataBindingComponent bindingComponent,
	                       @NonNull View root) {
		// The 10 is one root slot plus the nine table entries. Each table index must equal the
		// bindings index cast below; for example, title_btn_back in slot 1 becomes backButton.
		this(bindingComponent, root, ViewDataBinding
				.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
	}

	private TitleBarAltBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root,
	                        @NonNull Object[] bindings) {
		super(bindingComponent, root, 0
				, (View) bindings[9]
				, (Button) bindings[8]
				, (Button) bindings[6]
				, (Button) bindings[7]
				, (ImageButton) bindings[1]
				, (TextView) bindings[2]
				, (LinearLayout) bindings[5]
				, (ImageButton) bindings[4]
				, (TextView) bindings[3]
		);
		this.rootLayout = (RelativeLayout) bindings[0];
		// The root's tag is cleared first, then setRootTag stores this binding on root.
		this.rootLayout.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			pendingFlags = 1;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (pendingFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	/**
	 * The layout declares no variables, so none is ever set.
	 */
	@Override
	public boolean setVariable(int variableId, Object variable) {
		// Returning false tells the caller that the variable id was not consumed.
		return false;
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			pendingFlags = 0;
		}
	}
}
