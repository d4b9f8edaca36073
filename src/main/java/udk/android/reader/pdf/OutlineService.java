/*
 * Loads a PDF's outline and presents it in dialogs, either as a flat text with clickable page
 * links or as an expandable tree list. In the text path, uiOutline starts an OutlineTextLoader
 * thread, which calls getOutlineText, which in turn uses appendOutline. In the tree path,
 * uiOutlineTree starts an OutlineTreeLoader thread that runs initRootOutline, and an adapter then
 * reads getOutlineList. The cached text, root node and flattened list are shared with those helper
 * classes, and every one of them is cleared on onOpen. getOutlineList needs initRootOutline to
 * have run, and any change to expansion must null outlineList so that the list is rebuilt.
 */
package udk.android.reader.pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import udk.android.reader.env.LibConfiguration;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;
import udk.android.util.xml.XMLManager;

public class OutlineService implements PDFListener{

	private PDF pdf;
	private OutlineListener listener;
	/**
	 * Text built once per opened document; it stays null after a failed load, so the next call
	 * tries again.
	 */
	private CharSequence outlineText;
	/**
	 * Set by uiOutline and read by the text loader threads and goToPage to tell whether the text
	 * dialog is still open and to close it.
	 */
	AlertDialog dialog;
	/**
	 * Synthetic root holding the top-level entries; it is never itself placed in the flattened
	 * list.
	 */
	Outline rootOutline;
	/**
	 * Depth-first list of the currently visible nodes, with collapsed subtrees left out; null
	 * means it must be rebuilt.
	 */
	List<Outline> outlineList;

	OutlineService(PDF pdf) {
		this.pdf = pdf;
		this.pdf.addListener(this);
	}

	static CharSequence getOutlineText(OutlineService outlineService) {
		if (outlineService.outlineText == null) {
			try {
				// Outline 로딩
				SpannableStringBuilder ssb = new SpannableStringBuilder();

				// The outline comes as XML whose nested outline elements carry title and page
				// attributes.
				String outlineXMLSL = outlineService.pdf.getOutlineXMLSL();
				XMLManager outlineXml = new XMLManager(outlineXMLSL, "UTF-8");
				Element[] outlineElements = XMLManager.getChildElementsByTagName(outlineXml.getDocumentElement(), "outline");
				if (AssignChecker.isAssigned(outlineElements)) {
					for (Element outlineElement : outlineElements) {
						outlineService.appendOutline(outlineElement, 0, ssb);
					}
				}
				// Any exception in parsing or building is logged, and outlineText is left null.
				outlineService.outlineText = ssb.subSequence(0, ssb.length());
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		return outlineService.outlineText;
	}

	/**
	 * Appends one line per element, recursing into children with one more level. For example, at
	 * level 2 an element titled Intro with page 5 yields six spaces, then Intro as a link, then "
	 * - 5page" and a newline.
	 */
	private void appendOutline(Element outlineElement, int level, SpannableStringBuilder ssb) {

		for (int count = 0; count < level; count++) {
			ssb.append("   ");
		}

		int start = ssb.length();
		ssb.append(outlineElement.getAttribute("title"));

		// 페이지 정보 얻기
		int destPage = 0;
		try {
			// A missing or non-numeric page attribute leaves destPage at 0, which yields plain
			// text with no link.
			destPage = Integer.parseInt(outlineElement.getAttribute("page"));
		} catch (Exception ex) {
			// Nothing to do
		}

		// 페이지정보가 있으면 link 생성
		if (destPage > 0) {

			final int page = destPage;
			// The URLSpan is used only for its click and link styling; its empty URL is never
			// opened because onClick is overridden.
			ssb.setSpan(new URLSpan("") {
				@Override
				public final void onClick(View v) {
					OutlineService.goToPage(OutlineService.this, page);
				}
				@Override
				public final void updateDrawState(TextPaint ds) {
					// ClickableSpan's draw step colours the text from ds.linkColor, so the colour
					// must be set before calling super.
					ds.linkColor = LibConfiguration.COLOR_32_FOR_OUTLINE_TEXT;
					super.updateDrawState(ds);
				}
			}, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			ssb.append(" - " + destPage + "page");
		}
		ssb.append("\n");

		Element[] childOutlineElements = XMLManager.getChildElementsByTagName(outlineElement, "outline");
		if (AssignChecker.isAssigned(childOutlineElements)) {
			level++;
			for (Element childOutlineElement : childOutlineElements) {
				appendOutline(childOutlineElement, level, ssb);
			}
		}
	}

	/**
	 * Wraps the page number in a throwaway Outline of type 1, which is the type the tree adapter
	 * also treats as a page destination, so listeners handle links and tree items alike.
	 */
	static void goToPage(OutlineService outlineService, int page) {
		outlineService.dialog.dismiss();
		Outline outline = new Outline(null);
		outline.setType(1);
		outline.setDestPage(page);
		OutlineListener listener = outlineService.listener;
		if (listener != null) {
			listener.onOutlineActivated(outline);
		}
	}

	/**
	 * Precondition: rootOutline must already be set by initRootOutline; the result is cached until
	 * something nulls outlineList.
	 */
	static List getOutlineList(OutlineService outlineService) {
		if (outlineService.outlineList == null) {
			ArrayList<Outline> outlineList = new ArrayList<Outline>();
			outlineService.collectOutlines(outlineList, outlineService.rootOutline, false);
			outlineService.outlineList = outlineList;
		}
		return outlineService.outlineList;
	}

	/**
	 * Walks the tree in pre-order and adds every node except the root. It descends only into
	 * expanded nodes unless collectAll is set, and it fetches children from the PDF the first time
	 * they are needed.
	 */
	private void collectOutlines(ArrayList outlineList, Outline outline, boolean collectAll) {

		if (!outline.isRoot()) {
			outlineList.add(outline);
		}

		if (outline.isKidsExists() && (outline.isKidsExpanded() || collectAll)) {
			if (outline.needLookupKids()) {
				this.pdf.lookupOutlineKidsSL(outline);
			}
			for(Outline kidsOutline : outline.getKids()) {
				collectOutlines(outlineList, kidsOutline, collectAll);
			}
		}
	}

	/**
	 * Runs on the loader thread and does nothing once a root exists. When there are any top-level
	 * entries, the root is marked expanded so the first list shows them, and its children are
	 * fetched.
	 */
	static void initRootOutline(OutlineService outlineService) {
		if (outlineService.rootOutline == null) {
			outlineService.rootOutline = new Outline(null);
			outlineService.rootOutline.setKidsExists(outlineService.getTopLevelOutlineCount() > 0);
			if (outlineService.rootOutline.isKidsExists()) {
				outlineService.rootOutline.setKidsExpanded(true);
				outlineService.pdf.lookupOutlineKidsSL(outlineService.rootOutline);
			}
		}
	}

	public int getTopLevelOutlineCount() {
		return this.pdf.getTopLevelOutlineCountSL();
	}

	/**
	 * Builds a separate fully loaded tree with collectAll, leaving the cached root and expansion
	 * state of the UI untouched; the collected list is discarded.
	 */
	public Outline instantGetAllOutlineTree() {
		Outline outline = new Outline(null);
		outline.setKidsExists(this.getTopLevelOutlineCount() > 0);
		collectOutlines(new ArrayList(), outline, true);
		return outline;
	}

	/**
	 * Same full walk, but returns the pre-order list of every entry without the root.
	 */
	public List<Outline> instantGetAllOutlines() {
		Outline outline = new Outline(null);
		outline.setKidsExists(this.getTopLevelOutlineCount() > 0);
		ArrayList outlineList = new ArrayList();
		collectOutlines(outlineList, outline, true);
		return outlineList;
	}

	/**
	 * The instant* methods below pass a node's flag straight through to the PDF.
	 */
	public int instantOutlineGetDestPage(String flag) {
		return pdf.instantOutlineGetDestPage(flag);
	}

	public String instantOutlineGetDestURI(String flag) {
		return pdf.instantOutlineGetDestURI(flag);
	}

	public String[] instantOutlineGetKids(String flag) {
		return pdf.instantOutlineGetKids(flag);
	}

	public String instantOutlineGetTitle(String flag) {
		return pdf.instantOutlineGetTitle(flag);
	}

	public int instantOutlineGetType(String flag) {
		return pdf.instantOutlineGetType(flag);
	}

	public boolean instantOutlineHasKids(String flag) {
		return pdf.instantOutlineHasKids(flag);
	}

	@Override
	public void onClose(PDFEvent evt) {

	}

	@Override
	public void onMemoryLack(PDFEvent evt) {

	}

	@Override
	public void onOpen(PDFEvent evt) {
		// A newly opened document invalidates all three caches, so the next UI request reloads
		// from scratch.
		this.outlineText = null;
		this.rootOutline = null;
		this.outlineList = null;
	}

	@Override
	public void onPDFReady(PDFEvent evt) {

	}

	@Override
	public void onStatusChanged(PDFEvent evt) {

	}

	@Override
	public void onStatusChanging(PDFEvent evt) {

	}

	/**
	 * Shows the text outline dialog at once and fills it from a background loader.
	 */
	public synchronized void uiOutline(OutlineListener outlineListener, View view, TextView textView, View needToShowWhenLoaded, View needToHideWhenLoading, String title, String errorMessageForNoOutline, String closeText) {

		// View 준비
		this.listener = outlineListener;
		// LinkMovementMethod is what makes the URLSpan links in the text respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		if (SystemUtil.needWhiteBackgroundForTheme(view.getContext())) {
			view.setBackgroundColor(Color.WHITE);
		}
		// The dialog field must be set and showing before the loader starts, because the loader
		// stops as soon as it finds the dialog missing or closed.
		this.dialog = new AlertDialog.Builder(view.getContext())
				.setTitle(title)
				.setPositiveButton(closeText, null)
				.setView(view)
				.show();

		OutlineTextLoader outlineTextLoader = new OutlineTextLoader(this, view, needToHideWhenLoading, needToShowWhenLoaded, textView, errorMessageForNoOutline);
		outlineTextLoader.start();
	}

	/**
	 * Shows the tree outline dialog. A row tap toggles a node that has children or activates a
	 * leaf, and a long press opens the optional menu.
	 */
	public void uiOutlineTree(Activity requestActivity, OutlineListener outlineListener, Drawable collapsedIcon, Drawable expandedIcon, Drawable leafIcon, String errorMessageForNoOutline, String title, String closeText, String expandText, String collapseText, String openText) {

		final Activity activity = requestActivity;
		final BaseAdapter adapter = new BaseAdapter() {

			@Override
			public final int getCount() {
				// The adapter keeps no copy of the list; each call goes through getOutlineList, so
				// nulling outlineList and invalidating is enough to refresh it.
				return getOutlineList(OutlineService.this).size();
			}

			public final Object getItem(int i) {
				return (Outline) getOutlineList(OutlineService.this).get(i);
			}
			public final long getItemId(int i) {
				return i;
			}

			public final View getView(int position, View view, ViewGroup viewgroup) {

				// Rows are built once and then recycled; the ids 2, 3 and 4 set here are the ones
				// findViewById looks up below.
				if (view == null) {

					int IMAGE_VIEW_ID = 2;
					int TITLE_VIEW_ID = 3;
					int PAGE_VIEW_ID = 4;

					// Root 생성
					LinearLayout linearlayout = new LinearLayout(activity);
					view = linearlayout;

					// 방향 및 정렬 설정
					linearlayout.setOrientation(LinearLayout.HORIZONTAL);
					linearlayout.setGravity(Gravity.CENTER_VERTICAL);

					// 이미지 생성
					ImageView imageView = new ImageView(activity);
					imageView.setId(IMAGE_VIEW_ID);
					linearlayout.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

					// 내용 LinearLayout
					LinearLayout contentLinearLayout = new LinearLayout(activity);
					LinearLayout.LayoutParams layoutParam = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					contentLinearLayout.setOrientation(LinearLayout.VERTICAL);
					contentLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

					// TextView 설정
					TextView titleTextView = new TextView(activity);
					titleTextView.setTextColor(Color.BLACK);
					titleTextView.setId(TITLE_VIEW_ID);
					contentLinearLayout.addView(titleTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

					// TextView 설정
					TextView pageTextView = new TextView(activity);
					pageTextView.setId(PAGE_VIEW_ID);
					pageTextView.setTextSize(SystemUtil.dipToPixel(activity, 5));
					pageTextView.setTextColor(Color.BLACK);
					contentLinearLayout.addView(pageTextView, layoutParam);

					linearlayout.addView(contentLinearLayout, layoutParam);
				}

				Outline outline = (Outline) getOutlineList(OutlineService.this).get(position);
				// Indentation grows by 20 dip per depth level; for example, depth 2 gives 40 dip
				// of left padding.
				view.setPadding(SystemUtil.dipToPixel(activity, 20) * outline.getDepth(), 0, 0, 0);

				final ImageView imageView = (ImageView) view.findViewById(2);
				if (outline.isKidsExists()) {
					if (outline.isKidsExpanded()) {
						imageView.setImageDrawable(expandedIcon);
					} else {
						imageView.setImageDrawable(collapsedIcon);
					}
				} else {
					imageView.setImageDrawable(leafIcon);
				}

				TextView titleTextView = (TextView) view.findViewById(3);
				titleTextView.setText(outline.getTitle());

				TextView pageTextView = (TextView) view.findViewById(4);
				// Only type-1 entries carry a page number; the text is blanked for other types
				// because rows are reused.
				if (outline.getType() == 1) {
					pageTextView.setText(outline.getDestPage() + " page");
				} else {
					pageTextView.setText("");
				}

				return view;
			}
		};

		// Outline UI 구성
		LinearLayout rootView = new LinearLayout(activity);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setGravity(Gravity.CENTER);
		ProgressBar progressBar = new ProgressBar(activity);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		rootView.addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ListView listView = new ListView(activity);
		// A transparent cache colour hint keeps the list from drawing a dark background behind the
		// white one while scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		rootView.addView(listView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// This weighted filler takes up the remaining height below the list.
		rootView.addView(new View(activity), new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0F));
		rootView.setBackgroundColor(Color.WHITE);
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setView(rootView)
				.setTitle(title)
				.setNegativeButton(closeText, null)
				.create();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Outline outline = (Outline) adapter.getItem(position);
				if (outline.isKidsExists()) {
					// Toggling and then clearing the cached list shows or hides the node's subtree
					// on the next layout.
					outline.setKidsExpanded(outline.isKidsExpanded() ? false : true);
					OutlineService.this.outlineList = null;
					adapter.notifyDataSetInvalidated();
				} else {
					dialog.dismiss();
					outlineListener.onOutlineActivated(outline);
				}
			}
		});

		// The long-press menu is installed only when all three labels are given.
		if (AssignChecker.isAssigned(openText) && AssignChecker.isAssigned(collapseText) && AssignChecker.isAssigned(expandText)) {
			listView.setOnItemLongClickListener(new OutlineItemLongClickListener(this, adapter, openText, collapseText, expandText, activity, dialog, outlineListener));
		}

		// 앞서 조회된 Outline 이 있으면 바로 표시
		if (this.rootOutline != null) {

			if (!this.rootOutline.isKidsExists()) {
				Toast.makeText(activity, errorMessageForNoOutline, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			} else {
				listView.setAdapter(adapter);
				dialog.show();
			}

		} else {

			progressBar.setVisibility(View.VISIBLE);
			dialog.show();

			// Daemon thread, so a pending outline load does not keep the process alive.
			Thread thread = new OutlineTreeLoader(this, activity, errorMessageForNoOutline, dialog, progressBar, listView, adapter);
			thread.setDaemon(true);
			thread.start();
		}
	}
}
