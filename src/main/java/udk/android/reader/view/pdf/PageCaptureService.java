/*
 * Renders a PDF page, or a region of it, into a Bitmap at a zoom that fits the page to a requested
 * pixel width, and can save the result to a file. The shorter overloads supply a default region,
 * starting at the origin and spanning requiredWidth by the page height at that zoom. They then
 * funnel into the nine-argument method, which clamps the region, picks the render purpose and asks
 * the PDF to render. The file overloads compress the bitmap at quality 50.
 */
package udk.android.reader.view.pdf;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import udk.android.reader.pdf.PDF;

public class PageCaptureService {

	public PageCaptureService(){
	}

	public static Bitmap capturePage(PDF pdf, int pageIndex, int requiredWidth) throws Exception{
		// The default region starts at 0,0 and is requiredWidth wide and as tall as the page at
		// the width-fit zoom, so it covers the whole page.
		return capturePage(pdf, pageIndex, requiredWidth, 0, 0, requiredWidth, pdf.getPageHeight(pageIndex, pdf.calcurateZoomForWidthFit(pageIndex, requiredWidth)));
	}

	public static Bitmap capturePage(PDF pdf, int pageIndex, int requiredWidth, int rx1, int ry1, int rx2, int ry2) throws Exception{
		return capturePage(pdf, pageIndex, requiredWidth, rx1, ry1, rx2, ry2, false, false);
	}

	public static Bitmap capturePage(PDF pdf, int pageIndex, int requiredWidth, int rx1, int ry1, int rx2, int ry2, boolean forThumBall, boolean fullPage) throws Exception{

		try {
			float requesetdZoom = pdf.calcurateZoomForWidthFit(pageIndex, requiredWidth);

			int pxPageWidth = pdf.getPageWidth(pageIndex, requesetdZoom);
			int pxPageHeight = pdf.getPageHeight(pageIndex, requesetdZoom);

			// rx2 and ry2 act as width and height here. For example, with a page width of 800, rx1
			// 100 and rx2 750 give 850, which is over 800, so rx2 is cut to 700.
			if (rx1 + rx2 > pxPageWidth){
				rx2 = pxPageWidth - rx1;
			}

			if (ry1 + ry2 > pxPageHeight){
				ry2 = pxPageHeight - ry1;
			}

			PDF.RenderPurpose renderPurpose = PDF.RenderPurpose.THUMBNAIL;
			if(forThumBall){
				renderPurpose = PDF.RenderPurpose.THUMBALL;
			}

			// fullPage renders the whole page and ignores the clamped region.
			if(fullPage){
				return pdf.getRenderedSinglePageBitmap(pageIndex, requesetdZoom, renderPurpose);
			}
			else{
				return pdf.getRenderedBitmap(pageIndex, requesetdZoom, rx1, ry1, rx2, ry2, renderPurpose);
			}

		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError is turned into a checked Exception after a GC request, so
			// callers handle it like any other capture failure.
			System.gc();
			throw new Exception("need more memory");
		}
	}

	public static Bitmap capturePage(PDF pdf, int pageIndex, int requiredWidth, boolean forThumBall, boolean fullPage) throws Exception{
		return capturePage(pdf, pageIndex, requiredWidth, 0, 0, requiredWidth, pdf.getPageHeight(pageIndex, pdf.calcurateZoomForWidthFit(pageIndex, requiredWidth)), forThumBall, fullPage);
	}

	public static void capturePage(PDF pdf, int pageIndex, Bitmap.CompressFormat format, String outputFilePath, int requiredWidth) throws Exception{
		Bitmap bitmap = capturePage(pdf, pageIndex, requiredWidth);
		// try-with-resources closes the stream even if compress throws; 50 is the quality hint,
		// which lossless formats such as PNG ignore.
		try (FileOutputStream out = new FileOutputStream(new File(outputFilePath))) {
			bitmap.compress(format, 50, out);
		}
	}

	public static void capturePage(PDF pdf, int pageIndex, Bitmap.CompressFormat format, String outputFilePath, int requiredWidth, int rx1, int ry1, int rx2, int ry2) throws Exception{
		Bitmap bitmap = capturePage(pdf, pageIndex, requiredWidth, rx1, ry1, rx2, ry2);
		try (FileOutputStream out = new FileOutputStream(new File(outputFilePath))) {
			bitmap.compress(format, 50, out);
		}
	}
}
