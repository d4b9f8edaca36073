/*
 * Acts on the entry picked in the long-press menu of the outline tree. Expand or collapse flips
 * the node's state and forces the tree list to rebuild; open closes the tree dialog and hands the
 * node to the outline listener. The menu dialog itself is closed in every case.
 */
package udk.android.reader.pdf;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

final class OutlineItemMenuClickListener implements DialogInterface.OnClickListener {

	final OutlineItemLongClickListener owner;
	final List items;
	final Outline kidsOutline;
	final Outline item;

	OutlineItemMenuClickListener(OutlineItemLongClickListener owner, ArrayList<String> items, Outline kidsOutline, Outline curOutline) {
		this.owner = owner;
		this.items = items;
		this.kidsOutline = kidsOutline;
		this.item = curOutline;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// The == tests match by reference, which works because the items list holds the owner's
		// own String instances, added in OutlineItemLongClickListener.
		String selectedItem = (String) items.get(which);
		if(selectedItem == owner.expandText) {
			kidsOutline.setKidsExpanded(true);
			// Nulling the cached flattened list makes the adapter's next getOutlineList call
			// rebuild it with the new expansion state.
			owner.service.outlineList = null;
			owner.adapter.notifyDataSetInvalidated();
		} else
		if(selectedItem == owner.collapseText) {
			kidsOutline.setKidsExpanded(false);
			owner.service.outlineList = null;
			owner.adapter.notifyDataSetInvalidated();
		} else
		if(selectedItem == owner.openText) {
			// The outline tree dialog is closed before activation; the menu dialog is closed
			// separately below.
			owner.dialog.dismiss();
			owner.listener.onOutlineActivated(item);
		}
		dialogInterface.dismiss();
	}
}
