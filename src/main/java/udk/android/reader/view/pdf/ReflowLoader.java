/*
 * Builds the reflowed HTML for the current page on its own thread, using the view's zoom and
 * night-mode settings. It then posts the HTML to the UI thread to load into the WebView. About 300
 * ms later it reloads the WebView and, on API 11 and above, loads the same HTML again, with both
 * loads held under loadLock.
 */
package udk.android.reader.view.pdf;

import android.os.Build;

import udk.android.reader.env.LibConfiguration;

final class ReflowLoader extends Thread
{

    final PDFReflowView reflowView;

    ReflowLoader(PDFReflowView reflowView)
    {
        this.reflowView = reflowView;
    }

    @Override
    public final void run()
    {
        final String html = this.reflowView.pdf.getTextService().getReflowedHtml(this.reflowView.zoom, LibConfiguration.NIGHTMODE, LibConfiguration.NIGHTMODE_LINE_HEIGHT_PERCENT);

        this.reflowView.post(new Runnable()
        {

            @Override
            public final void run()
            {
                synchronized (reflowView.loadLock)
                {
                    if (Build.VERSION.SDK_INT >= 11)
                    {
                        reflowView.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    }
                    else
                    {
                        reflowView.webView.loadData(html, "text/html", "UTF-8");
                    }
                }
            }

        });

        // Second pass after 300 ms; on versions below API 11 only the invalidate and reload run.
        this.reflowView.postDelayed(new Runnable()
        {

            @Override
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
