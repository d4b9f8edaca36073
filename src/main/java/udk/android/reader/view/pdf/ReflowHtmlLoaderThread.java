/*
 * Builds reflowed HTML for the current zoom and night-mode settings on a background thread, then
 * posts to the UI thread to load it into the reflow WebView. After 300 ms it invalidates and
 * reloads the WebView and, on API 11 and up, loads the same HTML again. Both posted steps hold
 * loadLock so they don't interleave with other loads.
 */
package udk.android.reader.view.pdf;

import android.os.Build;

import udk.android.reader.env.LibConfiguration;

/**
 * HTML 갱신 로드용 Thread
 */
final class ReflowHtmlLoaderThread extends Thread
{
	final ReflowView reflowView;

	ReflowHtmlLoaderThread(ReflowView reflowView)
	{
		super();
		this.reflowView = reflowView;
	}

	public final void run()
	{
		final String html = this.reflowView.pdf.getTextService().getReflowedHtml(this.reflowView.zoom, LibConfiguration.NIGHTMODE,
			LibConfiguration.NIGHTMODE_LINE_HEIGHT_PERCENT);

		// ui 스레드에서 실행한다
		this.reflowView.post(new Runnable()
		{
			public final void run()
			{
				synchronized (reflowView.loadLock)
				{
					if (Build.VERSION.SDK_INT >= 11) reflowView.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
					else reflowView.webView.loadData(html, "text/html", "UTF-8");
				}
			}
		});

		// 잠시 후 리로딩까지 실행
		this.reflowView.postDelayed(new Runnable()
		{
			public final void run()
			{
				synchronized (reflowView.loadLock)
				{
					reflowView.webView.invalidate();
					reflowView.webView.reload();

					if (Build.VERSION.SDK_INT >= 11)
					{
						reflowView.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
					}
				}
			}
		}, 300);
	}
}
