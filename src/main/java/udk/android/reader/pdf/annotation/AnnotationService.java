/*
 * Keeps the annotations in a TreeMap keyed by 1-based page and guards that map with the instance
 * monitor. Listeners are called outside the lock, on a copy of the listener list, so a callback
 * may add or remove listeners. Selection is a single field that select sets and that remove and
 * removeAll clear. exportXFDF and importXFDF turn top-left, zoom-1 rects and points into XFDF and
 * back. They flip each y against the page height at zoom 1 and shift the page number by one.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import udk.android.reader.pdf.PDF;

/**
 * The annotations of the open document, page by page, with their listeners. They are kept
 * apart from the PDF file and saved and read back as XFDF (PDF user space: points with a
 * bottom-left origin, 0-based page numbers).
 */
public class AnnotationService {

	/**
	 * Set on the exported root element only; importXFDF parses without namespace awareness and
	 * goes by plain tag names.
	 */
	private static final String XFDF_NS = "http://ns.adobe.com/xfdf/";

	private final PDF pdf;
	/**
	 * Page to its annotations in insertion order, which hit treats as bottom to top. A page's list
	 * is created on its first add and stays in the map when it becomes empty.
	 */
	private final Map<Integer, List<Annotation>> pages = new TreeMap<Integer, List<Annotation>>();
	private final List<AnnotationListener> listeners = new ArrayList<AnnotationListener>();
	/**
	 * Cleared by remove and removeAll so it does not keep pointing at an annotation they took out.
	 */
	private Annotation selected;

	public AnnotationService(PDF pdf) {
		this.pdf = pdf;
	}

	public void addListener(AnnotationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(AnnotationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A null annotation, as in select(null), gives an event with page 0.
	 */
	private AnnotationEvent event(Annotation a) {
		AnnotationEvent e = new AnnotationEvent();
		e.current = a;
		e.page = a == null ? 0 : a.getPage();
		return e;
	}

	/**
	 * Returns a copy so callers can iterate while other threads add or remove; the annotations
	 * themselves are shared. A page with none yields an immutable empty list.
	 */
	public synchronized List<Annotation> getAnnotations(int page) {
		List<Annotation> list = pages.get(page);
		return list == null ? Collections.<Annotation>emptyList() : new ArrayList<Annotation>(list);
	}

	/**
	 * Linear scan of the copy. Ids can be replaced by an imported XFDF name, so two annotations
	 * may share one; the first in page order is returned.
	 */
	public Annotation find(int page, String id) {
		for (Annotation a : getAnnotations(page)) {
			if (a.getId().equals(id)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * No duplicate check: adding the same object twice stores it twice. Listeners hear of it after
	 * the lock is released.
	 */
	public void add(Annotation a) {
		synchronized (this) {
			List<Annotation> list = pages.get(a.getPage());
			if (list == null) {
				list = new ArrayList<Annotation>();
				pages.put(a.getPage(), list);
			}
			list.add(a);
		}
		for (AnnotationListener l : new ArrayList<AnnotationListener>(listeners)) {
			l.onAnnotationAdded(event(a));
		}
	}

	/**
	 * Looks only in the list of a.getPage(), and List.remove compares with equals, which
	 * Annotation does not override, so only the same object matches. The selection is cleared
	 * either way, but listeners hear only of a real removal.
	 */
	public void remove(Annotation a) {
		boolean removed;
		synchronized (this) {
			List<Annotation> list = pages.get(a.getPage());
			removed = list != null && list.remove(a);
		}
		if (selected == a) {
			selected = null;
		}
		if (removed) {
			for (AnnotationListener l : new ArrayList<AnnotationListener>(listeners)) {
				l.onAnnotationRemoved(event(a));
			}
		}
	}

	/**
	 * Changes nothing itself; callers change the annotation first, then call this so listeners
	 * learn of it.
	 */
	public void update(Annotation a) {
		for (AnnotationListener l : new ArrayList<AnnotationListener>(listeners)) {
			l.onAnnotationUpdated(event(a));
		}
	}

	/**
	 * Removes every annotation of the document.
	 */
	public void removeAll() {
		// Collected under the lock, then reported once with the whole list in currents; current
		// stays null and page 0.
		List<Annotation> all = new ArrayList<Annotation>();
		synchronized (this) {
			for (List<Annotation> list : pages.values()) {
				all.addAll(list);
			}
			pages.clear();
		}
		selected = null;
		if (!all.isEmpty()) {
			AnnotationEvent e = new AnnotationEvent();
			e.currents = all;
			for (AnnotationListener l : new ArrayList<AnnotationListener>(listeners)) {
				l.onAnnotationRemoved(e);
			}
		}
		for (AnnotationListener l : new ArrayList<AnnotationListener>(listeners)) {
			l.onAnnotationsAllInvalidated();
		}
	}

	public Annotation getSelected() {
		return selected;
	}

	/**
	 * Selects an annotation (null deselects). A listener answering true to the change keeps the
	 * current selection; false is then returned.
	 */
	public boolean select(Annotation a) {
		// The first listener that answers true ends the loop: later listeners are not asked and no
		// Changed event is sent.
		for (AnnotationListener l : new ArrayList<AnnotationListener>(listeners)) {
			if (l.onSelectedAnnotationChanging(event(a))) {
				return false;
			}
		}
		selected = a;
		for (AnnotationListener l : new ArrayList<AnnotationListener>(listeners)) {
			l.onSelectedAnnotationChanged(event(a));
		}
		return true;
	}

	/**
	 * Unlike select(null), this clears the selection without asking or telling listeners.
	 */
	public void deselect() {
		selected = null;
	}

	/**
	 * Topmost annotation at the page point (zoom 1), or null.
	 */
	public Annotation hit(int page, float x, float y, float tolerance, List<Class> types) {
		// Scans from the end, so the most recently added match wins. types holds exact runtime
		// classes, so Annotation.class does not match an InkAnnotation; null accepts every class.
		List<Annotation> list = getAnnotations(page);
		for (int i = list.size() - 1; i >= 0; i--) {
			Annotation a = list.get(i);
			if (types != null && !types.contains(a.getClass())) {
				continue;
			}
			if (a.hitTest(x, y, tolerance)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Keeps only the RGB bytes, e.g. 0x80FF0000 gives #FF0000; alpha goes to the opacity
	 * attribute.
	 */
	private static String color(int argb) {
		return String.format(Locale.ROOT, "#%06X", argb & 0xFFFFFF);
	}

	/**
	 * Locale.ROOT keeps the decimal point, so a comma locale cannot write 1,50 into the
	 * comma-separated lists.
	 */
	private static String num(float f) {
		return String.format(Locale.ROOT, "%.2f", f);
	}

	/**
	 * Writes every annotation as XFDF and closes the writer.
	 */
	public void exportXFDF(Writer writer) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElementNS(XFDF_NS, "xfdf");
		root.setAttribute("xml:space", "preserve");
		doc.appendChild(root);
		Element annots = doc.createElement("annots");
		root.appendChild(annots);
		// Snapshot taken under the lock so the XML is built without holding it; TreeMap order puts
		// pages in ascending order.
		List<Annotation> all = new ArrayList<Annotation>();
		synchronized (this) {
			for (List<Annotation> list : pages.values()) {
				all.addAll(list);
			}
		}
		for (Annotation a : all) {
			// Page height at zoom 1, rounded by getPageHeight. Every y is written as h - y, e.g.
			// with h 792 a y of 100 becomes 692.
			float h = pdf.getPageHeight(a.getPage(), 1f);
			Element e;
			if (a instanceof InkAnnotation) {
				InkAnnotation ink = (InkAnnotation) a;
				e = doc.createElement("ink");
				e.setAttribute("width", num(ink.getBorderWidth()));
				Element inklist = doc.createElement("inklist");
				for (List<PointF> stroke : ink.getStrokes()) {
					StringBuilder sb = new StringBuilder();
					for (PointF p : stroke) {
						if (sb.length() > 0) {
							sb.append(';');
						}
						// A stroke is written as x,y pairs joined by semicolons.
						sb.append(num(p.x)).append(',').append(num(h - p.y));
					}
					Element g = doc.createElement("gesture");
					g.setTextContent(sb.toString());
					inklist.appendChild(g);
				}
				e.appendChild(inklist);
			} else {
				// Any subject other than underline or note, FreeText included, gets the highlight
				// tag; the subject attribute still holds the real subject.
				String tag = Annotation.SUBJECT_UNDERLINE.equals(a.getSubject()) ? "underline"
						: Annotation.SUBJECT_NOTE.equals(a.getSubject()) ? "text" : "highlight";
				e = doc.createElement(tag);
				StringBuilder coords = new StringBuilder();
				// Each rect gives eight numbers, e.g. left 10, top 100, right 60, bottom 112 on h
				// 792 gives 10,692,60,692,10,680,60,680.
				for (RectF r : a.getRects()) {
					if (coords.length() > 0) {
						coords.append(',');
					}
					// quad points: upper-left, upper-right, lower-left, lower-right
					coords.append(num(r.left)).append(',').append(num(h - r.top)).append(',')
							.append(num(r.right)).append(',').append(num(h - r.top)).append(',')
							.append(num(r.left)).append(',').append(num(h - r.bottom)).append(',')
							.append(num(r.right)).append(',').append(num(h - r.bottom));
				}
				e.setAttribute("coords", coords.toString());
				if (a.getContents() != null) {
					Element c = doc.createElement("contents");
					c.setTextContent(a.getContents());
					e.appendChild(c);
				}
			}
			// Union of all rects at zoom 1; for ink these are the padded stroke boxes built by
			// InkAnnotation.
			RectF area = a.area(1f);
			// 0-based page, as importXFDF expects when it adds 1 back.
			e.setAttribute("page", String.valueOf(a.getPage() - 1));
			e.setAttribute("name", a.getId());
			e.setAttribute("subject", a.getSubject());
			e.setAttribute("color", color(a.getArgb()));
			// Alpha byte as a fraction, e.g. 0x80 gives 0.50.
			e.setAttribute("opacity", num(Color.alpha(a.getArgb()) / 255f));
			e.setAttribute("rect", num(area.left) + "," + num(h - area.bottom) + "," + num(area.right) + "," + num(h - area.top));
			if (a.getAuthor() != null) {
				e.setAttribute("title", a.getAuthor());
			}
			annots.appendChild(e);
		}
		// The writer is closed when this block ends, even if the transform throws.
		try (writer) {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.transform(new DOMSource(doc), new StreamResult(writer));
			writer.flush();
		}
	}

	/**
	 * Splits on commas and semicolons so coords, rect and gesture text share one parser. A blank
	 * string gives no numbers; a non-number throws NumberFormatException out of importXFDF.
	 */
	private static float[] floats(String s) {
		if (s == null || s.trim().length() == 0) {
			return new float[0];
		}
		String[] parts = s.split("[,;]");
		float[] f = new float[parts.length];
		for (int i = 0; i < parts.length; i++) {
			f[i] = Float.parseFloat(parts[i].trim());
		}
		return f;
	}

	/**
	 * Reads XFDF written by exportXFDF and adds its annotations (pages outside the document are
	 * skipped).
	 */
	public void importXFDF(InputStream input) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(false);
		Document doc = f.newDocumentBuilder().parse(input);
		NodeList annots = doc.getElementsByTagName("annots");
		// A file without annots adds nothing and sends no event.
		if (annots.getLength() == 0) {
			return;
		}
		// Only the first annots element's direct children are read; text and comment nodes are
		// skipped below.
		NodeList children = annots.item(0).getChildNodes();
		List<Annotation> imported = new ArrayList<Annotation>();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) children.item(i);
			// A missing page attribute makes parseInt throw; the import then stops, keeping the
			// annotations already stored but sending no Imported event.
			int page = Integer.parseInt(e.getAttribute("page")) + 1;
			if (!pdf.isValidPage(page)) {
				continue;
			}
			float h = pdf.getPageHeight(page, 1f);
			String tag = e.getTagName();
			Annotation a;
			if ("ink".equals(tag)) {
				InkAnnotation ink = new InkAnnotation(page);
				if (e.getAttribute("width").length() > 0) {
					ink.setBorderWidth(Float.parseFloat(e.getAttribute("width")));
				}
				NodeList gestures = e.getElementsByTagName("gesture");
				for (int g = 0; g < gestures.getLength(); g++) {
					float[] p = floats(gestures.item(g).getTextContent());
					List<PointF> stroke = new ArrayList<PointF>();
					// Reads x,y pairs; an odd trailing number is dropped.
					for (int k = 0; k + 1 < p.length; k += 2) {
						stroke.add(new PointF(p[k], h - p[k + 1]));
					}
					ink.addStroke(stroke);
				}
				a = ink;
			} else {
				String subject = "underline".equals(tag) ? Annotation.SUBJECT_UNDERLINE
						: "text".equals(tag) ? Annotation.SUBJECT_NOTE : Annotation.SUBJECT_HIGHLIGHT;
				a = new Annotation(page, subject);
				float[] q = floats(e.getAttribute("coords"));
				// Uses upper-left x and y, upper-right x and lower-left y of each quad, e.g.
				// 10,692,60,692,10,680,60,680 on h 792 gives RectF(10,100,60,112). A leftover of
				// fewer than eight numbers is dropped.
				for (int k = 0; k + 7 < q.length; k += 8) {
					a.getRects().add(new RectF(q[k], h - q[k + 1], q[k + 2], h - q[k + 5]));
				}
				// Falls back to rect (left, bottom, right, top) when coords gave no quad, as for
				// an element that has only a rect.
				if (a.getRects().isEmpty()) {
					float[] r = floats(e.getAttribute("rect"));
					if (r.length == 4) {
						a.getRects().add(new RectF(r[0], h - r[3], r[2], h - r[1]));
					}
				}
				NodeList contents = e.getElementsByTagName("contents");
				if (contents.getLength() > 0) {
					a.setContents(contents.item(0).getTextContent());
				}
			}
			if (e.getAttribute("name").length() > 0) {
				a.setId(e.getAttribute("name"));
			}
			if (e.getAttribute("title").length() > 0) {
				a.setAuthor(e.getAttribute("title"));
			}
			// Yellow when color is missing; Color.parseColor throws IllegalArgumentException on a
			// string it cannot read.
			int rgb = Color.parseColor(e.getAttribute("color").length() > 0 ? e.getAttribute("color") : "#FFFF00");
			float opacity = e.getAttribute("opacity").length() > 0 ? Float.parseFloat(e.getAttribute("opacity")) : 1f;
			// Opacity 0.5 gives round(127.5) = 128, so alpha 0x80 over the parsed RGB.
			a.setArgb((Math.round(opacity * 255) << 24) | (rgb & 0xFFFFFF));
			// Stored directly instead of through add, so no onAnnotationAdded fires; listeners get
			// the single Imported event below.
			synchronized (this) {
				List<Annotation> list = pages.get(page);
				if (list == null) {
					list = new ArrayList<Annotation>();
					pages.put(page, list);
				}
				list.add(a);
			}
			imported.add(a);
		}
		// Sent even when nothing was imported, with an empty list.
		AnnotationEvent event = new AnnotationEvent();
		event.currents = imported;
		for (AnnotationListener l : new ArrayList<AnnotationListener>(listeners)) {
			l.onAnnotationImported(event);
		}
	}
}
