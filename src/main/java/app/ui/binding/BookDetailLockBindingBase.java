/*
 * Holds the four views of the lock row as public final fields. Each is set once in the constructor
 * from views a subclass has already mapped, while the component, root and field count go straight
 * to ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class BookDetailLockBindingBase extends ViewDataBinding {

	@NonNull
	public final View bottomLine;
	@NonNull
	public final ConstraintLayout rootLayout;
	@NonNull
	public final ToggleButton lockToggle;
	@NonNull
	public final TextView buttonText;

	protected BookDetailLockBindingBase(Object _bindingComponent, View _root, int _localFieldCount
			, @NonNull View bottomLine
			, @NonNull ConstraintLayout rootLayout
			, @NonNull ToggleButton lockToggle
			, @NonNull TextView buttonText
	) {
		// _localFieldCount is passed unchanged; the shown subclass supplies 0, meaning no observed
		// fields.
		super(_bindingComponent, _root, _localFieldCount);
		this.bottomLine = bottomLine;
		this.rootLayout = rootLayout;
		this.lockToggle = lockToggle;
		this.buttonText = buttonText;
	}
}
