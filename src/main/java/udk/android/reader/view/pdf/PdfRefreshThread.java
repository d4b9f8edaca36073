/*
 * Thread wrapper that runs PDFView.refreshInBackground for the given view off the calling thread.
 */
package udk.android.reader.view.pdf;

/**
 * PDF 갱신용 Thread
 */
final class PdfRefreshThread extends Thread
{
	final PDFView view;

	PdfRefreshThread(PDFView view)
	{
		super();
		this.view = view;
	}

	public final void run()
	{
		PDFView.refreshInBackground(this.view);
	}
}
