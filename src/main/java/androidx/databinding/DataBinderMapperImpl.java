/*
 * Lets DataBindingUtil build bindings for four layouts. getDataBinder narrows first by layout id,
 * then by tag form. getLayoutId maps a tag back to its layout id, giving 0 for null or unknown
 * tags. Only single-root layouts get a binding: the view-array form always returns null.
 */
package androidx.databinding;

import android.view.View;

import app.ui.binding.PasswordInputAltBindingImpl;
import app.ui.binding.PasswordInputBindingImpl;
import app.ui.binding.HubBindingImpl;
import app.ui.binding.PushSettingsBindingImpl;
import app.ui.binding.TitleBarAltBinding;
import app.ui.binding.TitleBarBinding;

import com.fenvovik.ebook.common.b2c.R;

/**
 * The mapper DataBindingUtil loads by this name: it hands each data-binding layout to the
 * hand-written binding class in app.ui.binding. The root view's tag ("layout/NAME_0", or
 * "layout-QUALIFIER/NAME_0" for a variant) picks the class, as the generated mapper does.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
		Object tag = view.getTag();
		if (tag == null) {
			// A view without a tag cannot be matched to any binding class.
			throw new RuntimeException("view must have a tag");
		}
		String name = tag.toString();
		if (layoutId == R.layout.activity_app_lock) {
			if ("layout/activity_app_lock_0".equals(name)) {
				return new PasswordInputBindingImpl(component, view);
			}
			// Any qualified folder selects the alternate class: "layout-land/activity_app_lock_0"
			// gives PasswordInputAltBindingImpl.
			if (name.startsWith("layout-") && name.endsWith("/activity_app_lock_0")) {
				return new PasswordInputAltBindingImpl(component, view);
			}
		} else if (layoutId == R.layout.titlebar_sub) {
			if ("layout/titlebar_sub_0".equals(name)) {
				return new TitleBarBinding(component, view);
			}
			if (name.startsWith("layout-") && name.endsWith("/titlebar_sub_0")) {
				return new TitleBarAltBinding(component, view);
			}
		} else if (layoutId == R.layout.activity_store_hub_page) {
			if ("layout/activity_store_hub_page_0".equals(name)) {
				return new HubBindingImpl(component, view);
			}
		} else if (layoutId == R.layout.activity_push_setting) {
			// Plain and qualified tags both end in this suffix, so every folder of this layout
			// gets the same class.
			if (name.endsWith("/activity_push_setting_0")) {
				return new PushSettingsBindingImpl(component, view);
			}
		} else {
			// Unknown layouts give null. A known layout whose tag matched no case falls to the
			// throw below, such as a qualified tag for the hub page.
			return null;
		}
		throw new IllegalArgumentException("The tag for " + view.getResources().getResourceEntryName(layoutId) + " is invalid. Received: " + tag);
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
		return null;
	}

	@Override
	public int getLayoutId(String tag) {
		if (tag == null) {
			return 0;
		}
		// Drops the folder: "layout-land/titlebar_sub_0" becomes "titlebar_sub_0". Without a '/',
		// indexOf gives -1 and the whole tag is kept.
		switch (tag.substring(tag.indexOf('/') + 1)) {
			case "activity_app_lock_0":
				return R.layout.activity_app_lock;
			case "titlebar_sub_0":
				return R.layout.titlebar_sub;
			case "activity_push_setting_0":
				return R.layout.activity_push_setting;
			case "activity_store_hub_page_0":
				return R.layout.activity_store_hub_page;
		}
		return 0;
	}

	@Override
	public String convertBrIdToString(int localId) {
		return localId == 0 ? "_all" : null;
	}
}
