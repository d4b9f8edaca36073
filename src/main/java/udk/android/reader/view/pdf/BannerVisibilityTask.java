/*
 * Hides the banner source's view when the toggler reports it visible; it never makes the banner
 * visible.
 */
package udk.android.reader.view.pdf;

import android.view.View;

/**
 * 배너 보임/안보임 gone
 */
final class BannerVisibilityTask implements Runnable
{
	final PDFView view;

	BannerVisibilityTask(PDFView view)
	{
		super();
		this.view = view;
	}

	public final void run()
	{
		final View view = this.view.bannerSource.getBannerView();
		if (this.view.bannerToggler.isVisible(view)) this.view.bannerToggler.setVisible(view, false);
	}
}
