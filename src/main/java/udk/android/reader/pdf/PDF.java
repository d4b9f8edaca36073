package udk.android.reader.pdf;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import udk.android.util.LogUtil;

/**
 * An opened PDF document. The native engine (libezpdf) did the work of this class; here it is
 * handed to PDFBox: open, page count and sizes, drawing a page into a Bitmap, the text of a page
 * with the position of each character, and the outline. Pages are 1-based, sizes are in points
 * times the zoom.
 */
public class PDF {

	/**
	 * One character of a page with its bounds at zoom 1 (top-left origin; bottom is the baseline)
	 * and its font size in points.
	 */
	public static class TextChar {
		public final String text;
		public final RectF bounds;
		public final boolean lineStart;
		public final float size;

		TextChar(String text, RectF bounds, boolean lineStart, float size) {
			this.text = text;
			this.bounds = bounds;
			this.lineStart = lineStart;
			this.size = size;
		}
	}

	private PDDocument document;
	private PDFRenderer renderer;
	private String filePath;
	private final List<List<TextChar>> textCache = new ArrayList<List<TextChar>>();

	public synchronized void open(InputStream input) throws PDFException {
		try {
			document = PDDocument.load(input);
			renderer = new PDFRenderer(document);
			textCache.clear();
			for (int i = 0; i < document.getNumberOfPages(); i++) {
				textCache.add(null);
			}
		} catch (IOException e) {
			document = null;
			throw new PDFException(e);
		}
	}

	public boolean isOpened() {
		return document != null;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getPageCount() {
		return document == null ? 0 : document.getNumberOfPages();
	}

	public boolean isValidPage(int page) {
		return page >= 1 && page <= getPageCount();
	}

	private PDRectangle box(int page) {
		PDPage p = document.getPage(page - 1);
		PDRectangle box = p.getCropBox();
		if (p.getRotation() % 180 != 0) {
			return new PDRectangle(box.getHeight(), box.getWidth());
		}
		return box;
	}

	public int getPageWidth(int page, float zoom) {
		return Math.round(box(page).getWidth() * zoom);
	}

	public int getPageHeight(int page, float zoom) {
		return Math.round(box(page).getHeight() * zoom);
	}

	/**
	 * Zoom that makes the page as wide as the given width (the height is used when the page is
	 * relatively taller than the area).
	 */
	public float calcurateZoomForWidthFit(int page, int width) {
		return width / box(page).getWidth();
	}

	/**
	 * /ViewerPreferences /Direction /R2L marks a right-to-left book.
	 */
	public boolean isBookReadDirectionR2L() {
		if (document == null || document.getDocumentCatalog().getViewerPreferences() == null) {
			return false;
		}
		return "R2L".equals(document.getDocumentCatalog().getViewerPreferences().getReadingDirection());
	}

	/**
	 * Draws the page at the zoom into an ARGB bitmap.
	 */
	public synchronized Bitmap render(int page, float zoom) throws PDFException {
		try {
			BufferedImage image = renderer.renderImage(page - 1, zoom, ImageType.RGB);
			int w = image.getWidth();
			int h = image.getHeight();
			int[] pixels = new int[w * h];
			image.getRGB(0, 0, w, h, pixels, 0, w);
			return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		} catch (IOException e) {
			throw new PDFException(e);
		}
	}

	/**
	 * Characters of the page in reading order, cached per page.
	 */
	public synchronized List<TextChar> getPageChars(int page) {
		List<TextChar> chars = textCache.get(page - 1);
		if (chars != null) {
			return chars;
		}
		final List<TextChar> result = new ArrayList<TextChar>();
		try {
			PDFTextStripper stripper = new PDFTextStripper() {
				private boolean newLine = true;

				@Override
				protected void writeString(String text, List<TextPosition> positions) throws IOException {
					for (TextPosition tp : positions) {
						float top = tp.getYDirAdj() - tp.getHeightDir();
						RectF r = new RectF(tp.getXDirAdj(), top, tp.getXDirAdj() + tp.getWidthDirAdj(), tp.getYDirAdj());
						result.add(new TextChar(tp.getUnicode(), r, newLine, tp.getYScale()));
						newLine = false;
					}
				}

				@Override
				protected void writeWordSeparator() throws IOException {
					if (!result.isEmpty()) {
						TextChar last = result.get(result.size() - 1);
						result.add(new TextChar(" ", new RectF(last.bounds.right, last.bounds.top, last.bounds.right, last.bounds.bottom), false, last.size));
					}
				}

				@Override
				protected void writeLineSeparator() throws IOException {
					newLine = true;
				}
			};
			stripper.setSortByPosition(true);
			stripper.setStartPage(page);
			stripper.setEndPage(page);
			stripper.getText(document);
		} catch (IOException e) {
			LogUtil.e(e);
		}
		textCache.set(page - 1, result);
		return result;
	}

	/**
	 * Text of the page, one line a line.
	 */
	public String getPageText(int page) {
		StringBuilder sb = new StringBuilder();
		for (TextChar c : getPageChars(page)) {
			if (c.lineStart && sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(c.text);
		}
		return sb.toString();
	}

	/**
	 * The outline as a tree under a root entry; page links carry their 1-based page.
	 */
	public Outline getOutline() {
		Outline root = new Outline(null);
		if (document != null && document.getDocumentCatalog().getDocumentOutline() != null) {
			addKids(root, document.getDocumentCatalog().getDocumentOutline());
		}
		return root;
	}

	private void addKids(Outline parent, PDOutlineNode node) {
		for (PDOutlineItem item : node.children()) {
			Outline o = new Outline(parent);
			o.setTitle(item.getTitle());
			try {
				PDPageDestination dest = null;
				if (item.getDestination() instanceof PDPageDestination) {
					dest = (PDPageDestination) item.getDestination();
				} else if (item.getAction() instanceof org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo) {
					Object d = ((org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo) item.getAction()).getDestination();
					if (d instanceof PDPageDestination) {
						dest = (PDPageDestination) d;
					}
				}
				if (dest != null) {
					int index = dest.retrievePageNumber();
					o.setType(1);
					o.setDestPage(index + 1);
				}
			} catch (IOException e) {
				LogUtil.e(e);
			}
			o.setKidsExists(item.hasChildren());
			parent.addKid(o);
			if (item.hasChildren()) {
				addKids(o, item);
			}
		}
	}

	public synchronized void close() {
		if (document != null) {
			try {
				document.close();
			} catch (IOException e) {
				LogUtil.e(e);
			}
		}
		document = null;
		renderer = null;
		textCache.clear();
	}
}
