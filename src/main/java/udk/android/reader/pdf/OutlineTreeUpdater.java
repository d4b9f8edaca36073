/*
 * On the UI thread, either reports an empty outline and closes the dialog, or attaches the adapter
 * and hides the progress bar.
 */
package udk.android.reader.pdf;

import android.view.View;
import android.widget.Toast;

final class OutlineTreeUpdater implements Runnable {

	final OutlineTreeLoader loader;

	OutlineTreeUpdater(OutlineTreeLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		
		// initRootOutline has already run on the loader thread, so rootOutline is set here.
		if (!loader.service.rootOutline.isKidsExists()) {
			Toast.makeText(loader.activity, loader.emptyMessage, Toast.LENGTH_SHORT).show();
			loader.dialog.dismiss();
		} else if(loader.dialog.isShowing()) {
			loader.progressBar.setVisibility(View.GONE);
			loader.listView.setAdapter(loader.adapter);
		}
	}
}
