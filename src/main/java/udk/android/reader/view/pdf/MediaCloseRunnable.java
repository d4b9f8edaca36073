/*
 * Hides a media view in the media layer, closes and forgets it if it is the view currently held as
 * opened, and then calls setDirtyRender(false) on the host view.
 */
package udk.android.reader.view.pdf;

/**
 * 열려있는 Media View를 닫는다.
 */
/* package */ final class MediaCloseRunnable implements Runnable{

	private final PDFView view;
	private final MediaControlService mediaControl;

	MediaCloseRunnable(MediaControlService mediaControl, PDFView view){
		this.mediaControl = mediaControl;
		this.view = view;
	}

	public void run() {
		mediaControl.mediaLayer.setViewShown(view, false);

		synchronized (mediaControl.openedViewHolder) {
			// The identity check runs under the holder's lock, so a view that has meanwhile been
			// replaced by another is neither closed nor cleared.
			if(view != null && view == mediaControl.openedViewHolder.value){
				((PDFView) mediaControl.openedViewHolder.value).closePDF();
				mediaControl.openedViewHolder.value = null;
			}
		}

		mediaControl.hostView.setDirtyRender(false);
	}
}
