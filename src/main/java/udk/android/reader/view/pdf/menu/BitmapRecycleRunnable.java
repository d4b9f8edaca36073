/*
 * Runnable that recycles one bitmap when run, so the release of its pixel memory can be scheduled
 * rather than done at once.
 */
package udk.android.reader.view.pdf.menu;

import android.graphics.Bitmap;

final class BitmapRecycleRunnable implements Runnable {
    final Bitmap bitmap;

    BitmapRecycleRunnable(final Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        bitmap.recycle();
    }
}
