/*
 * Declares the nine title bar views used by both title bar bindings as public final fields. Each
 * is assigned once in the constructor from views the subclass pulled out of its mapped array. The
 * root view is not among them; each subclass keeps its own.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class TitleBarBindingBase extends ViewDataBinding {

	@NonNull
	public final View menuButtonLayout;
	@NonNull
	public final Button addButton;
	@NonNull
	public final Button allCheckButton;
	@NonNull
	public final Button allUncheckButton;
	@NonNull
	public final ImageButton backButton;
	@NonNull
	public final TextView completeText;
	@NonNull
	public final LinearLayout checkLayout;
	@NonNull
	public final ImageButton libraryButton;
	@NonNull
	public final TextView nameText;

	/**
	 * _bindingComponent, _root and _localFieldCount pass straight to ViewDataBinding, and the nine
	 * views are stored exactly as given.
	 */
	protected TitleBarBindingBase(Object _bindingComponent, View _root, int _localFieldCount
			, @NonNull View menuButtonLayout
			, @NonNull Button addButton
			, @NonNull Button allCheckButton
			, @NonNull Button allUncheckButton
			, @NonNull ImageButton backButton
			, @NonNull TextView completeText
			, @NonNull LinearLayout checkLayout
			, @NonNull ImageButton libraryButton
			, @NonNull TextView nameText
	) {
		super(_bindingComponent, _root, _localFieldCount);
		this.menuButtonLayout = menuButtonLayout;
		this.addButton = addButton;
		this.allCheckButton = allCheckButton;
		this.allUncheckButton = allUncheckButton;
		this.backButton = backButton;
		this.completeText = completeText;
		this.checkLayout = checkLayout;
		this.libraryButton = libraryButton;
		this.nameText = nameText;
	}
}
