/*
 * Binds the lock row of the book detail screen. Three ids map to slots 1 to 3, slot 0 is the root,
 * and the private constructor passes the cast slots to BookDetailLockBindingBase in that class's
 * parameter order (slots 3, 0, 2, 1). pendingFlags only records whether a rebind is still due:
 * invalidateAll raises it and executeBindings clears it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvovik.ebook.common.b2c.R;

public class BookDetailLockBinding extends BookDetailLockBindingBase {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@NonNull
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	private long pendingFlags = -1;

	static {
		sViewsWithIds.put(R.id.book_detail_button_text, 1);
		sViewsWithIds.put(R.id.book_detail_button_lock_toggle, 2);
		sViewsWithIds.put(R.id.book_detail_bottom_line, 3);
	}

	public BookDetailLockBinding(@NonNull DataBindingComponent bindingComponent,
	                             @NonNull View root) {
		// The 4 covers the root slot plus the three table entries, so the array must grow if an id
		// is added.
		this(bindingComponent, root, ViewDataBinding
				.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
	}

	private BookDetailLockBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root,
	                              @NonNull Object[] bindings) {
		super(bindingComponent, root, 0
				, (View) bindings[3]
				, (ConstraintLayout) bindings[0]
				, (ToggleButton) bindings[2]
				, (TextView) bindings[1]
		);
		// rootLayout is slot 0, the root itself. Its tag is cleared before setRootTag links this
		// binding to root.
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

	@Override
	protected void executeBindings() {
		synchronized (this) {
			pendingFlags = 0;
		}
	}
}
