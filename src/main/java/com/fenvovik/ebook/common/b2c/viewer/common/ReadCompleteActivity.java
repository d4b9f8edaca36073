/*
 * Runs the screen shown after a book is finished. It shows the reading time, a rating and review
 * form, a card for the next book and up to eight bestseller covers that link to store pages.
 * onCreate takes its data from one of two sources: a parcelled BookInfo2 with next and best lists,
 * or, when the "onlyklover" extra is present, plain string extras. It then calls the init methods,
 * which bind views and show or hide sections for that mode. The rating touch handler and the tag
 * buttons fill kloverPoint and feelTag, which the register button checks before submitReview posts
 * them with the review text. Buying the next book with a ticket runs requestSamTicketList, then an
 * optional adult check, then showSamListDialog and useSamTicket, and ends in openBook, which
 * passes the book to ViewerBridge and closes the screen.
 */
package com.fenvovik.ebook.common.b2c.viewer.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.eink.EinkStoreActivity;
import com.fenvovik.ebook.common.b2c.model.ReadCompleteBestInfo;
import com.fenvovik.ebook.common.b2c.model.ReadCompleteNextInfo;
import com.fenvovik.ebook.common.b2c.model.SamDeduction;
import com.fenvovik.ebook.common.b2c.model.SamInfo;
import com.fenvovik.ebook.common.b2c.model.UserInfo;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.ui.main.KStoreHubActivity;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import com.fenvovik.ebook.common.b2c.ui.bookshelf.SamListAdapter;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import app.db.BookDao;
import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import endpoints.Endpoint;
import logging.AppLog;
import app.prefs.AppPreferences;
import com.google.gson.reflect.TypeToken;
import viewer.BrightnessHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public class ReadCompleteActivity extends BaseAppCompatActivity{

	private static final String	TAG	= ReadCompleteActivity.class.getSimpleName();

	/**
	 * Set only in the full mode. It stays null when the "onlyklover" extra is present, so every
	 * path that reads it (initTimeViews, initKloverViews, useSamTicket, openBook) depends on the
	 * full mode.
	 */
	private BookInfo2		bookInfo;
	/**
	 * onCreate replaces this with the parcelled list. That list is null if the extra is absent,
	 * which is why bindBestItems checks for null before reading the size.
	 */
	private ArrayList<ReadCompleteBestInfo>	bestInfoList	= new ArrayList<ReadCompleteBestInfo>();
	/**
	 * Only entry 0 is ever read. bindNextBook checks for null and empty, but the click, ticket and
	 * open paths index entry 0 directly and rely on the card being shown only when an entry
	 * exists.
	 */
	private ArrayList<ReadCompleteNextInfo>	nextInfoList	= new ArrayList<ReadCompleteNextInfo>();
	/**
	 * Several popups share this one field. Each new popup replaces the reference, and the dismiss
	 * listeners read the field when clicked, so they close whichever alert was assigned last.
	 */
	private Dialog		alertDialog	= null;
	private Dialog		samListDialog	= null;
	private Dialog		reviewConfirmDialog	= null;
	private Dialog		adultDialog	= null;

	/**
	 * Filled by getLocationOnScreen on every rating touch, holding x in [0] and y in [1]. Only the
	 * x values are compared.
	 */
	private final int[]				buttonLocation1		= new int[2];
	private final int[]				buttonLocation2		= new int[2];
	private final int[]				buttonLocation3		= new int[2];
	private final int[]				buttonLocation4		= new int[2];
	/**
	 * Eight cover slots. bindBestItems indexes them by list position, so bestInfoList must hold at
	 * most eight entries.
	 */
	private final ImageView[]	bestBookImages	= new ImageView[8];
	/**
	 * True whenever the "onlyklover" extra exists, whatever its value. It switches onCreate and
	 * every init method between the review-only layout and the full layout.
	 */
	private boolean				onlyKlover		= false;

	// klover view
	private ImageView				giftImage;
	private LinearLayout			kloverReviewLayout;
	private RelativeLayout			reviewInsertLayout;
	private LinearLayout			reviewDoneLayout;
	private LinearLayout			kloverLayout1;
	private LinearLayout			kloverLayout2;
	private LinearLayout			kloverLayout3;
	private LinearLayout			kloverLayout4;
	private ImageView				kloverImage;
	private Button					tagButton1;
	private Button					tagButton2;
	private Button					tagButton3;
	private Button					tagButton4;
	private Button					tagButton5;
	private Button					tagButton6;
	private ScrollView				scrollView;
	private EditText				reviewEditText;
	private Button					reviewRegisterBtn;
	private Button					reviewCancelBtn;
	/**
	 * Stays -1 until a tag is clicked, then holds 1 to 6. The register button rejects any value of
	 * 0 or below.
	 */
	private int						feelTag			= -1;
	/**
	 * Stays -1 until the rating area is touched, then holds 1 to 4. A value of 0 or below blocks
	 * submission with the point error popup.
	 */
	private int						kloverPoint		= -1;
	private TextView				inputTextSize;

	// next book view
	private RelativeLayout	nextBookLayout;
	private ImageView		nextBookImage;
	private TextView		nextBookTitle;
	private TextView		nextBookAuthor;
	private Button			nextBookBuySbBtn;
	private Button			nextBookBuyTrBtn;
	private Button			nextBookOpenBtn;

	// other info
	private String		barcode	= "";
	private String		subBarcode	= "";
	private String		repBarcode	= "";
	private String		bookTitle	= "";
	private String		bookAuthor	= "";
	private String		readTime	= "";
	private String		contentType	= "";

	// time bar
	private LinearLayout					readTimeLayout;
	private ImageView						reviewShowImage;
	private RelativeLayout 					kloverHeader;
	private RelativeLayout					kloverRatingLayout;
	private LinearLayout					ratingLayout1;
	private LinearLayout					ratingLayout2;
	private LinearLayout					ratingLayout3;
	private LinearLayout					ratingLayout4;

	
	/**
	 * Filled by requestSamTicketList and shared with the adapter and listeners of the ticket
	 * dialog. Each SamInfo's checked flag records the user's choice.
	 */
	private ArrayList<SamInfo> samList;
	
	
	@Override
	public void finish() {
		
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
		// Runs on every resume, not only on first display, so the brightness follows the stored
		// preference each time the screen comes back to the front.
		BrightnessHelper.restoreBrightness(this, AppPreferences.Companion.getInstance().getSystemBrightnessCheck());
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log(TAG + "Activity Create");

		setContentView(R.layout.viewer_read_complete);
		
		Intent intent = getIntent();
		if (intent != null) {

			// Only the presence of the extra matters; its content is never read.
			String onlyKloverStr = intent.getStringExtra("onlyklover");
			if (onlyKloverStr != null) {
				onlyKlover = true;
			}

			if (!onlyKlover) {
				// Calls getExtras() without a null check, so the full mode requires the intent to
				// carry extras.
				bookInfo = intent.getExtras().getParcelable("VIEWER_BOOK_INFO");
				bestInfoList = intent.getExtras().getParcelableArrayList("ReadCompleteBestInfo");
				nextInfoList = intent.getExtras().getParcelableArrayList("ReadCompleteNextInfo");

				// The screen's values come from BookInfo2 getters with different names: file path
				// gives the barcode, category the title, TOC path the author, book title the
				// sub-barcode, encoding the read time, cover path the representative barcode and
				// memo the content type.
				barcode = bookInfo.getFilePath();
				bookTitle = bookInfo.getCategory();
				bookAuthor = bookInfo.getTocPath();
				subBarcode = bookInfo.getBookTitle();
				readTime = bookInfo.getEncoding();
				repBarcode = bookInfo.getCoverPath();
				contentType = bookInfo.getMemo();
			} else {
				barcode = intent.getStringExtra("barcode");
				subBarcode = intent.getStringExtra("subBarcode");
				bookTitle = intent.getStringExtra("title");
				bookAuthor = intent.getStringExtra("author");
				repBarcode = intent.getStringExtra("repBarcode");
				// The content type arrives under the "sd" key. A missing extra becomes "" so that
				// the later equals calls on contentType do not fail.
				contentType = intent.getStringExtra("sd");
				if (contentType == null) contentType = "";
			}

		}

		// Order matters. initCloseButton sets kloverHeader and initTimeViews sets readTimeLayout,
		// and initKloverViews uses both. initTimeViews only uses kloverReviewLayout inside a click
		// listener, so that field may be set later by initKloverViews.
		initCloseButton();
		initTimeViews();
		initNextBookViews();
		bindBestBooks();
		initKloverViews();
		bindTopButtons();
	}

	// Darkens the cover and draws a lock icon in its center
	private Bitmap dimBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap resultBitmap;
		resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		// The lock icon is scaled to a square of this many pixels. For example, 23dp at a density
		// of 2 gives 46px.
		int size = WindowUtil.dpToPx(this, 23);
		Bitmap lockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.res_7f080057);
		lockBitmap = Bitmap.createScaledBitmap(lockBitmap, size, size, true);

		Paint paint = new Paint();
		Canvas mCanvas = new Canvas(resultBitmap);
		mCanvas.drawBitmap(bitmap, 0, 0, paint);
		paint.setColor(Color.BLACK);
		paint.setAlpha(204);
		mCanvas.drawPaint(paint);
		// Centres the icon. With a 200×300 cover and a 46px icon, it is drawn at x = 100 − 23 = 77
		// and y = 150 − 23 = 127.
		mCanvas.drawBitmap(lockBitmap, width / 2 - size / 2, height / 2 - size / 2, null);

		// Picasso requires the source to be recycled when a transformation returns a different
		// bitmap. It must not be used after this line.
		bitmap.recycle();

		return resultBitmap;
	}

	/**
	 * All three buttons get separate instances of the same listener class, which identifies the
	 * clicked button by comparing views. The card's content is filled only in the full mode.
	 */
	private void initNextBookViews(){
		nextBookLayout = (RelativeLayout) findViewById(R.id.read_complete_next_book_layout);
		nextBookImage = (ImageView) findViewById(R.id.read_complete_next_book_img);
		nextBookTitle = (TextView) findViewById(R.id.read_complete_next_book_title);
		nextBookAuthor = (TextView) findViewById(R.id.read_complete_next_book_author);
		nextBookBuySbBtn = (Button) findViewById(R.id.read_complete_next_book_buy_sb);
		nextBookBuyTrBtn = (Button) findViewById(R.id.read_complete_next_book_buy_tr);
		nextBookOpenBtn = (Button) findViewById(R.id.read_complete_next_book_open);


		nextBookBuySbBtn.setOnClickListener(new NextBookClickListener());
		nextBookBuyTrBtn.setOnClickListener(new NextBookClickListener());
		nextBookOpenBtn.setOnClickListener(new NextBookClickListener());


		if(!onlyKlover) bindNextBook();
	}

	/**
	 * Uses only the first next-book entry. An NsfuYn of "Y" makes the cover dimmed and locked. An
	 * empty or null list hides the whole card.
	 */
	private void bindNextBook(){

		if(nextInfoList != null && nextInfoList.size() > 0){
			if (nextInfoList.get(0).getNsfuYn().equals( "Y")) {
				Picasso.get().load(nextInfoList.get(0).getCoverUrl()).transform(new Transformation() {
					@Override
					public Bitmap transform(Bitmap source) { return dimBitmap(source); }
					@Override
					public String key() { return ""; }
				}).into(nextBookImage);
			}
			else
				Picasso.get().load(nextInfoList.get(0).getCoverUrl()).into(nextBookImage);

			nextBookLayout.setVisibility(View.VISIBLE);
			nextBookTitle.setText(nextInfoList.get(0).getTitle());


			nextBookAuthor.setText(nextInfoList.get(0).getAuthor());


			// When the book is already held, only the open button shows. Otherwise each buy button
			// depends on its own flag. For example, hold "N", SbUseYn "Y" and TrUseYn "N" leave
			// only the SB buy button visible.
			boolean downBt = nextInfoList.get(0).getEbookHoldYn().equals("Y");
			nextBookOpenBtn.setVisibility(downBt ? View.VISIBLE : View.GONE);
			nextBookBuySbBtn.setVisibility(!downBt && nextInfoList.get(0).getSbUseYn().equals("Y") ? View.VISIBLE : View.GONE);
			nextBookBuyTrBtn.setVisibility(!downBt && nextInfoList.get(0).getTrUseYn().equals("Y") ? View.VISIBLE : View.GONE);
		}
		else {
			nextBookLayout.setVisibility(View.GONE);
        }
	}

	/**
	 * Logs the same analytics event for every button, then branches. SB buy starts the ticket
	 * flow, TR buy opens the store detail page and open hands the next book to openBook.
	 */
	private class NextBookClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EBookCaseApplication.getInstance().logFirebaseEvent("NextContentsDownloadCount");

			if (v.equals(nextBookBuySbBtn)){
				requestSamTicketList();
			} else if (v.equals(nextBookBuyTrBtn)){
				// The campaign tag passed here ends up in the store URI built on the next line.
				String utmParams = StoreLauncher.buildUtmParams("store_readingcomplete_2208"); 
				Uri storeUri = StoreLauncher.buildStoreUri("", ReadCompleteActivity.this, DevSettings.ebookDetailPath, nextInfoList.get(0).getBarcode(), utmParams);

				Intent intent;
				// Routing used throughout this class: EINK opens EinkStoreActivity with
				// "load_url", the next two project types hand the URI to an ACTION_VIEW intent,
				// and any other type opens KStoreHubActivity with a "URL" extra.
				if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
					intent = new Intent(ReadCompleteActivity.this, EinkStoreActivity.class);
					intent.putExtra("load_url", storeUri.toString());
				} else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG) || EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
					intent = new Intent(Intent.ACTION_VIEW, storeUri);
				} else {
					intent = new Intent(ReadCompleteActivity.this, KStoreHubActivity.class);
					intent.putExtra("URL", storeUri.toString());
				}
				startActivity(intent);
			} else if (v.equals(nextBookOpenBtn)){
				// Passing two empty strings makes openBook fall back to the first next-book entry
				// and its content type.
				openBook("", "", false);
			}
		}
	}

	/**
	 * Also stores kloverHeader, which initKloverViews later shows or hides, so this must run
	 * first.
	 */
	private void initCloseButton(){
		kloverHeader = (RelativeLayout) findViewById(R.id.read_complete__klover_header);
		Button closeBtn = (Button) findViewById(R.id.read_complete_close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Binds the read time and the toggle that expands or collapses the review section. It decides
	 * the visibility of the toggle and of the time row from the book's version, memo and read
	 * time.
	 */
	private void initTimeViews() {
		readTimeLayout = (LinearLayout) findViewById(R.id.read_complete_time_layout);
		TextView timeTv = (TextView) findViewById(R.id.read_complete_time);
		LinearLayout readTimeLinear = (LinearLayout) findViewById(R.id.readtime_linear);

		LinearLayout reviewShowBtn = (LinearLayout) findViewById(R.id.read_complete_klover_review_show);
		reviewShowImage = (ImageView) findViewById(R.id.read_complete_imv_review_show);
		
		reviewShowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Collapses the review section if it is open and expands it otherwise, swapping
				// the arrow image to match.
				if (kloverReviewLayout.getVisibility()==View.VISIBLE) {
					kloverReviewLayout.setVisibility(View.GONE);
					reviewShowImage.setBackgroundResource(R.drawable.res_7f0800ae);

				} else {
					kloverReviewLayout.setVisibility(View.VISIBLE);
					reviewShowImage.setBackgroundResource(R.drawable.res_7f0800af);
				}
				return;
			}
		});
		
		timeTv.setText( this.readTime);

		// In the full mode, the toggle and time row show only when the version is empty and the
		// memo is not "D".
		if (!onlyKlover) {
			if (bookInfo.getVersion().equals("") && !bookInfo.getMemo().equals("D")) {
				reviewShowBtn.setVisibility(View.VISIBLE);
				readTimeLinear.setVisibility(View.VISIBLE);
			} else {
				reviewShowBtn.setVisibility(View.GONE);
				readTimeLinear.setVisibility(View.GONE);
			}
		}

		// This runs after the block above, so it overrides readTimeLinear's visibility. For
		// example, version "" and memo "A" with an empty readTime leaves the toggle visible but
		// hides the time row.
		if ( this.readTime != null && !this.readTime.equals("")) {
			readTimeLinear.setVisibility(View.VISIBLE);
		} else {
			readTimeLinear.setVisibility(View.GONE);
        }
	}


	/**
	 * Always resolves all eight image views, even in the onlyklover mode, but binds covers only in
	 * the full mode.
	 */
	private void bindBestBooks(){
		bestBookImages[0] = (ImageView) findViewById(R.id.readcomplete_bset_book_1);
		bestBookImages[1] = (ImageView) findViewById(R.id.readcomplete_bset_book_2);
		bestBookImages[2] = (ImageView) findViewById(R.id.readcomplete_bset_book_3);
		bestBookImages[3] = (ImageView) findViewById(R.id.readcomplete_bset_book_4);
		bestBookImages[4] = (ImageView) findViewById(R.id.readcomplete_bset_book_5);
		bestBookImages[5] = (ImageView) findViewById(R.id.readcomplete_bset_book_6);
		bestBookImages[6] = (ImageView) findViewById(R.id.readcomplete_bset_book_7);
		bestBookImages[7] = (ImageView) findViewById(R.id.readcomplete_bset_book_8);

		if(!onlyKlover) bindBestItems();
	}


	/**
	 * Sets up the rating, tag and review views, the gift and other-review links, and the layout
	 * for the active mode. The gift button exists only in the full mode.
	 */
	private void initKloverViews() {
		if (!onlyKlover) {
			giftImage = (ImageView) findViewById(R.id.read_complete_btn_gift);
			// The gift button shows only when the memo is not "D", the version is empty and isFree
			// is "N". Any other combination hides it.
			if (!bookInfo.getMemo().equals("D")) {
				if (bookInfo.getVersion().equals("") && bookInfo.getIsFree().equals("N")) {
					giftImage.setVisibility(View.VISIBLE);
				} else {
					giftImage.setVisibility(View.GONE);
				}
			} else {
				giftImage.setVisibility(View.GONE);
            }
			// Copies the barcode as it is at setup time, and the gift link uses that value.
			final String barcode = this.barcode;
			giftImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri storeUri = StoreLauncher.buildStoreUri("", ReadCompleteActivity.this, "/digital/present/presentSend.ink", barcode, "");
					Intent intent;
					if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
						intent = new Intent(ReadCompleteActivity.this, EinkStoreActivity.class);
						intent.putExtra("load_url", storeUri.toString());
					} else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG) || EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
						intent = new Intent(Intent.ACTION_VIEW, storeUri);
					} else {
						intent = new Intent(ReadCompleteActivity.this, KStoreHubActivity.class);
						intent.putExtra("URL", storeUri.toString());
						AppLog.debug(TAG,"BaseUtil.goStoreLink ==> "+storeUri);
					}
					startActivity(intent);
				}
			});
		}

		((TextView) findViewById(R.id.clover_text)).setText(Html.fromHtml(getString(R.string.viewer_read_complete_klover_review)));


		LinearLayout kloverBookInfo = (LinearLayout) findViewById(R.id.klover_book_info);
		TextView titleText = (TextView) findViewById(R.id.klover_book_title);
		TextView authorText = (TextView) findViewById(R.id.klover_book_author);
		titleText.setText(bookTitle);
		authorText.setText(bookAuthor);


		// klover
		kloverReviewLayout = (LinearLayout) findViewById(R.id.read_complete_klover_review_layout);
		reviewInsertLayout = (RelativeLayout) findViewById(R.id.review_insert_layout);
		reviewDoneLayout = (LinearLayout) findViewById(R.id.txv_review_done_layout);
		
		kloverLayout1 = (LinearLayout) findViewById(R.id.btn_klover1);
		kloverLayout2 = (LinearLayout) findViewById(R.id.btn_klover2);
		kloverLayout3 = (LinearLayout) findViewById(R.id.btn_klover3);
		kloverLayout4 = (LinearLayout) findViewById(R.id.btn_klover4);
		kloverImage = (ImageView) findViewById(R.id.klover_image);
		tagButton1 = (Button) findViewById(R.id.klover_tag_1);
		tagButton2 = (Button) findViewById(R.id.klover_tag_2);
		tagButton3 = (Button) findViewById(R.id.klover_tag_3);
		tagButton4 = (Button) findViewById(R.id.klover_tag_4);
		tagButton5 = (Button) findViewById(R.id.klover_tag_5);
		tagButton6 = (Button) findViewById(R.id.klover_tag_6);

		tagButton1.setOnClickListener(new KloverTagClickListener());
		tagButton2.setOnClickListener(new KloverTagClickListener());
		tagButton3.setOnClickListener(new KloverTagClickListener());
		tagButton4.setOnClickListener(new KloverTagClickListener());
		tagButton5.setOnClickListener(new KloverTagClickListener());
		tagButton6.setOnClickListener(new KloverTagClickListener());

		
		
		scrollView = (ScrollView) findViewById(R.id.read_complete_scroll_layout);
		reviewEditText = (EditText) findViewById(R.id.reviewTextArea);
		reviewRegisterBtn = (Button) findViewById(R.id.reviewRegisterBtn);
		reviewCancelBtn = (Button) findViewById(R.id.reviewCancelBtn);

		// Each touch registers the layout listener again. The listener removes itself after it
		// scrolls, so one keyboard change gives one scroll adjustment. Returning false lets the
		// EditText still take focus.
		reviewEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				reviewRegisterBtn.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
				return false;
			}
		});

		
		inputTextSize = (TextView) findViewById(R.id.input_txt_size);
		// Starting value of the character counter; the TextWatcher in setupReviewInput updates it
		// as text changes.
		inputTextSize.setText("(0/1000)");
		
		RelativeLayout otherReviewView = (RelativeLayout) findViewById(R.id.other_review_rl);
		// On EINK the other-reviews link is hidden, so the intent routing below has no EINK
		// branch.
		if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
			otherReviewView.setVisibility(View.GONE);
		} else {
			otherReviewView.setVisibility(View.VISIBLE);
			TextView otherReviewBtn = (TextView) findViewById(R.id.other_review_show);
			otherReviewBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// For content type "G" the representative barcode identifies the store
						// page. submitReview applies the same substitution for "A" as well.
						String targetBarcode = contentType.equals("G") ? repBarcode : barcode;
						String utmSource = StoreLauncher.buildUtmParams("store_otherreview_2208");
						// The anchor fragment is appended to the campaign string, so the store
						// page opens at its review section.
						Uri storeUri = StoreLauncher.buildStoreUri("", ReadCompleteActivity.this, DevSettings.ebookDetailPath, targetBarcode, utmSource + "#scrollSpyProdReview");
						Intent intent;
						if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG) || EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
							intent = new Intent(Intent.ACTION_VIEW, storeUri);
						} else {
							intent = new Intent(ReadCompleteActivity.this, KStoreHubActivity.class);
							intent.putExtra("URL", storeUri.toString());
						}
						startActivity(intent);
					}
				}
			);
		}

		LinearLayout 	middleLayout	= (LinearLayout) findViewById(R.id.read_complete_middle_layout);
		FrameLayout 	bottomlayout	= (FrameLayout) findViewById(R.id.bottom_layout);
		ratingLayout1	= (LinearLayout) findViewById(R.id.rating_layout_1);
		ratingLayout2	= (LinearLayout) findViewById(R.id.rating_layout_2);
		ratingLayout3	= (LinearLayout) findViewById(R.id.rating_layout_3);
		ratingLayout4	= (LinearLayout) findViewById(R.id.rating_layout_4);
		kloverRatingLayout	= (RelativeLayout) findViewById(R.id.klover_Rating_layout);

		// The full mode keeps the review form collapsed behind the toggle, hides the book title
		// and author, shows the time bar and the middle and bottom sections, and hides cancel. The
		// review-only mode opens the form with the title, author and cancel visible.
		if (!onlyKlover) {
			kloverBookInfo.setVisibility(View.GONE);

			// Removes the image's top margin in the full mode. This cast requires kloverImage to
			// sit in a RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) kloverImage.getLayoutParams();
			params.topMargin = 0;
			kloverImage.setLayoutParams(params);

			kloverHeader.setVisibility(View.GONE);
			readTimeLayout.setVisibility(View.VISIBLE);
			
			kloverReviewLayout.setVisibility(View.GONE);
			middleLayout.setVisibility(View.VISIBLE);
			bottomlayout.setVisibility(View.VISIBLE);
			reviewDoneLayout.setVisibility(View.GONE);
			
			reviewCancelBtn.setVisibility(View.GONE);

		}
		else {
			kloverBookInfo.setVisibility(View.VISIBLE);

			kloverHeader.setVisibility(View.VISIBLE);
			readTimeLayout.setVisibility(View.GONE);
			
			kloverReviewLayout.setVisibility(View.VISIBLE);
			middleLayout.setVisibility(View.GONE);
			bottomlayout.setVisibility(View.GONE);
			reviewDoneLayout.setVisibility(View.GONE);
			
			reviewCancelBtn.setVisibility(View.VISIBLE);
		}
		
		// Both setup calls read fields assigned earlier in this method, so they must stay after
		// those findViewById calls.
		setupRatingTouch();
		setupReviewInput();

	}

	// Scrolls the register button above the soft keyboard once the layout changes
	private final ViewTreeObserver.OnGlobalLayoutListener	globalLayoutListener	= new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			Rect r1 = new Rect();
			reviewRegisterBtn.getWindowVisibleDisplayFrame(r1);
			final int height = reviewRegisterBtn.getRootView().getHeight() - (r1.bottom - r1.top);
			// Waits 100 ms so the button's position reflects the new layout. It then scrolls by
			// the button's bottom edge minus the covered height, for example 1500 + 100 − 800 =
			// 800.
			scrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					final int[] pos = new int[2];
					reviewRegisterBtn.getLocationOnScreen(pos);
					int y = (pos[1] + reviewRegisterBtn.getHeight() - height);
					scrollView.smoothScrollBy(0, y);

					reviewRegisterBtn.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
				}
			}, 100);
		}
	};

	/**
	 * The counter shows the current length against 1000. The cancel button closes the screen, and
	 * the register button validates before a confirm dialog.
	 */
	private void setupReviewInput(){
		reviewEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int count1000 = s.length();
				inputTextSize.setText(String.format("(%d/1000)", count1000));
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		reviewCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		reviewRegisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks the rating first, then the tag. Each failure shows a notice whose buttons
				// only dismiss it, and nothing is sent.
				if (kloverPoint <= 0) {
					alertDialog = CommonDialogs.showConfirmPopup(ReadCompleteActivity.this, 
							false, 
							getString(R.string.noti_str), 
							getString(R.string.klover_review_point_err), 
							new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						}, 
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});
				} else if (feelTag <= 0) {
					alertDialog = CommonDialogs.showConfirmPopup(ReadCompleteActivity.this,
							false,
							getString(R.string.noti_str),
							getString(R.string.klover_review_tag_err),
							new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});
				} else {
					// The confirm message depends on whether the trimmed review text is empty. An
					// empty review can still be submitted.
					String str = (reviewEditText.getText().toString().trim().length() > 0) ? getString(R.string.klover_review_submit_msg) : getString(R.string.klover_review_empty_msg);
					
					reviewConfirmDialog = CommonDialogs.showConfirmCancelPopup(ReadCompleteActivity.this,
							true, 
							true, 
							getString(R.string.noti_str), 
							str, 
							getString(R.string.cancel_str),
							getString(R.string.confirm_str),
							new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								reviewConfirmDialog.dismiss();
							}
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Submits only when the network is available and checkLock passes.
								// Otherwise a popup offers to open Wi-Fi settings. The confirm
								// dialog is dismissed in both cases.
								if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()){
									submitReview();
								}
								else {
									alertDialog = CommonDialogs.showConfirmCancelPopup(ReadCompleteActivity.this,
										false,
										true,
										getString(R.string.noti_str),
										getString(R.string.viewer_network_connection_error2),
										getString(R.string.cancel_str),
										getString(R.string.confirm_move_wifi),
										new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												alertDialog.dismiss();
											}
										}, 
										new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
													startActivity(intent);
													alertDialog.dismiss();
												}
										},
										new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												alertDialog.dismiss();
											}
										});
								}
								reviewConfirmDialog.dismiss();
							}
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								reviewConfirmDialog.dismiss();
							}
						});
				}
			}
		});
	}

	
	/**
	 * Makes the tags a single choice: the clicked tag is selected and the other five are cleared.
	 */
	private class KloverTagClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			tagButton1.setSelected((v.getId() == R.id.klover_tag_1) ? true : false);
			tagButton2.setSelected((v.getId() == R.id.klover_tag_2) ? true : false);
			tagButton3.setSelected((v.getId() == R.id.klover_tag_3) ? true : false);
			tagButton4.setSelected((v.getId() == R.id.klover_tag_4) ? true : false);
			tagButton5.setSelected((v.getId() == R.id.klover_tag_5) ? true : false);
			tagButton6.setSelected((v.getId() == R.id.klover_tag_6) ? true : false);
			// tag ids are consecutive, so the offset from the first tag gives its number
			feelTag = v.getId() - R.id.klover_tag_1 + 1;
		}
	}

	
	/**
	 * Start page asks ViewerBridge to move to the start page and then closes this screen. My
	 * library only closes it.
	 */
	private void bindTopButtons() {
		TextView startBtn = (TextView) findViewById(R.id.startpageBtn);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ViewerBridge.getInstance().moveToStartPage(ReadCompleteActivity.this);
				finish();
			}
		});

		TextView mylibraryBtn = (TextView) findViewById(R.id.mylibraryBtn);
		mylibraryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	
	/**
	 * Asks the server whether the user's adult verification is done. Only resultCode "0000" is
	 * acted on. A CrttYn of "Y" opens the ticket list; any other value offers a link to the store.
	 * Other codes show nothing, and parse errors are logged.
	 */
	private void checkAdultAndShowSam(){

		// do network adult check
		ApiRequest request = new ApiRequest(Endpoint.MembershipEndpoints.adultCrtt);
		ApiClient.request(ReadCompleteActivity.this, request, true, new ApiCallback(){
			@Override
			public void onResponse(ApiResponse response) {
				try {
					JSONObject jsonObject = new JSONObject(response.getBody());
					String resultCode = jsonObject.getString("resultCode");
					// getString throws when the key is missing, so a body without resultMsg goes
					// to the catch block and shows nothing.
					jsonObject.getString("resultMsg");
					if (response.getEndpoint() == Endpoint.MembershipEndpoints.adultCrtt) {
						if (resultCode.equals("0000")) {
							GsonBuilder gson = new GsonBuilder();
							Gson gsonParser = gson.create();
							String resultData = new JSONObject(response.getBody()).optString("resultData");
							UserInfo user = gsonParser.fromJson(resultData, UserInfo.class);

							// The UserInfo is parsed from the resultData string, and its CrttYn
							// flag decides between the ticket list and the store prompt.
							if (user.getCrttYn().equals("Y") ) {
								showSamListDialog();
							}
							else {
								adultDialog = CommonDialogs.showConfirmCancelPopup(ReadCompleteActivity.this,
										true, 
										true, 
										getString(R.string.noti_str), 
										getString(R.string.expire_noti_not_adult), 
										getString(R.string.cancel_str),
										getString(R.string.confirm_move_store),
										new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												adultDialog.dismiss();
											}
										},
										new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												EBookCaseApplication.getInstance().logFirebaseEvent("EBookStoreLinkCount");
												// The store link here uses a fixed path with no
												// barcode or campaign parameters.
												Uri storeUri = StoreLauncher.buildStoreUri("", ReadCompleteActivity.this, "/dig/pnd/welcome", "", "");
												Intent intent;
												if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG) || EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
													intent = new Intent(Intent.ACTION_VIEW, storeUri);
												} else {
													intent = new Intent(ReadCompleteActivity.this.context, KStoreHubActivity.class);
													intent.putExtra("URL", storeUri.toString());
												}
												startActivity(intent);
											}
										},
										new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												adultDialog.dismiss();
											}
										});
							}
						}

					}
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
			}
		});
	}

	
	
	/**
	 * Requests the tickets that can be used for the first next-book entry. The parsed list is
	 * stored in samList for showSamListDialog. An empty or null list shows a no-ticket notice.
	 */
	private void requestSamTicketList(){
		
		ApiRequest request = new ApiRequest(Endpoint.LibraryEndpoints.sam);
		request.addParam("barcode", nextInfoList.get(0).getBarcode());
		request.addParam("subBarcode", nextInfoList.get(0).getSubBarcode());
		ApiClient.request(ReadCompleteActivity.this, request, true, new ApiCallback(){
			@Override
			public void onResponse(ApiResponse response) {
				try {
					 if (response.getEndpoint() == Endpoint.LibraryEndpoints.sam) {
							GsonBuilder gson = new GsonBuilder();
							Gson gsonParser = gson.create();
							// Gson builds an ArrayList for a Collection type, which is what lets
							// the result be assigned to the ArrayList field.
							Type collectionType = new TypeToken<Collection<SamInfo>>(){}.getType();
							String resultData = new JSONObject(response.getBody()).optString("resultData");
							samList	= gsonParser.fromJson(resultData, collectionType);
							
							if(samList == null || samList.size() == 0){
								alertDialog = CommonDialogs.showConfirmPopup(ReadCompleteActivity.this, 
										false,
										getString(R.string.noti_str), 
										getString(R.string.expire_noti_no_sam), 
										new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												alertDialog.dismiss();
											}
										},new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												alertDialog.dismiss();
											}
										});
							}
							else {
								// Entries with NsfuYn "Y" first go through checkAdultAndShowSam.
								// Other entries open the ticket list directly.
								if(nextInfoList != null && nextInfoList.size() > 0) {
									// 성인 컨텐츠인 경우 체크
									if (nextInfoList.get(0).getNsfuYn().equals("Y") )
										checkAdultAndShowSam();
									else
										showSamListDialog();
								}
							}
							
					 }
				} catch (Exception e) {
					// Parse errors are only logged, so the user sees no dialog in that case.
					AppLog.debug(TAG, "requestSamTicketList : "+e);
				}
			}
		});
		
	}


	/**
	 * Builds the ticket picker on samList. Item clicks keep exactly one ticket checked, confirm
	 * uses the checked ticket or warns when none is chosen, and cancel just closes the picker.
	 */
	private void showSamListDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
		final ViewGroup popupView = (ViewGroup) this.getLayoutInflater().inflate(R.layout.layout_sam_list_popup, null);

		final SamListAdapter adapter = new SamListAdapter(ReadCompleteActivity.this, samList);
		final ListView listView = (ListView) popupView.findViewById(R.id.sam_list_view);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				// Clearing every flag before setting the tapped one keeps the selection to a
				// single ticket.
				for (int i = 0; i < samList.size(); i++) samList.get(i).setIsChecked(false);
				samList.get(position).setIsChecked(true);
				adapter.notifyDataSetChanged();
			}
		});

		TextView confirmBtn = (TextView) popupView.findViewById(R.id.sam_list_btn_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				SamInfo selectedSam = null;
				int selectedCount = 0;
				// Counts checked tickets and keeps the last one found. With the single-choice
				// click handler, that is the only checked ticket.
				for(int i = 0 ; i < samList.size() ; i++) {
					if (samList.get(i).getIsChecked()) {
						selectedCount++;
						selectedSam = samList.get(i);
					}
				}
				
				if (selectedCount > 0){
					useSamTicket(selectedSam);
				}
				else {
					alertDialog = CommonDialogs.showConfirmPopup(ReadCompleteActivity.this,
						false,
						getString(R.string.noti_str),
						getString(R.string.no_selected_sam),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						},new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});
				}
				// The picker closes even when the no-selection warning has just been shown.
				samListDialog.dismiss();
			}
		});

		TextView cancelBtn = (TextView) popupView.findViewById(R.id.sam_list_btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				samListDialog.dismiss();
			}
		});

		builder.setView(popupView);
		samListDialog = builder.create();
		samListDialog.show();
	}
	
	

	/**
	 * Asks the server to deduct the chosen ticket for the first next-book entry, sending its
	 * barcodes and the ticket's order number and sequence. On success it updates the local book
	 * record if one exists and opens the book.
	 */
	private void useSamTicket(final SamInfo samInfo){
		EBookCaseApplication.getInstance().logFirebaseEvent("samTicketUsedCount");
		ApiRequest request = new ApiRequest(Endpoint.LibraryEndpoints.samDeduction);
		request.addParam("barcode", nextInfoList.get(0).getBarcode());
		request.addParam("subBarcode", nextInfoList.get(0).getSubBarcode());
		request.addParam("orderNo", samInfo.getOrderNo());
		request.addParam("orderSeq", samInfo.getOrderSeq());
		ApiClient.request(ReadCompleteActivity.this, request, true, new ApiCallback(){
			@Override
			public void onResponse(ApiResponse response) {
				try {
					GsonBuilder gson = new GsonBuilder();
					Gson gsonParser = gson.create();
					String resultData = new JSONObject(response.getBody()).optString("resultCode");
					// The resultCode string from the body is passed through Gson as a String
					// before being compared.
					String resultCode = gsonParser.fromJson(resultData, String.class);

					// Success needs both code "0000" and a resultData key in the body. The local
					// date, unlimited flag, URL and ticket are updated only if BookDao already has
					// the book.
					if(resultCode.equals("0000") && response.getBody().contains("resultData")){
						resultData = new JSONObject(response.getBody()).optString("resultData");
						SamDeduction usedSam = gsonParser.fromJson(resultData, SamDeduction.class);
						if(BookDao.getInstance().selectBookInfoByBarcode(usedSam.getBarcode(), usedSam.getSubBarcode(), bookInfo.getBookId()) != null ){
							BookDao.getInstance().updateBookDate(usedSam.getBarcode(), usedSam.getSubBarcode(), usedSam.getEndDate(), usedSam.getSamUnlimitedYn(), bookInfo.getUrl(), samInfo);
						}
						openBook(usedSam.getBarcode(), usedSam.getSubBarcode(), true);
					}else if (resultCode.equals("5001")){
						alertDialog = CommonDialogs.showConfirmPopup(ReadCompleteActivity.this, false, getString(R.string.noti_str), getString(R.string.not_available_book_msg),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									alertDialog.dismiss();
								}
						},new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});
					}else{
						if(alertDialog != null) alertDialog.dismiss();
						alertDialog = CommonDialogs.showConfirmPopup(ReadCompleteActivity.this, false, getString(R.string.noti_str), response.getErrorMessage(),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									alertDialog.dismiss();
								}
						},new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});
					}
				} catch (Exception e) {
					AppLog.error(TAG, "requestSamUp[date : "+e);
				}
			}
		});
		
	}
	
	
	
	/**
	 * Hands a book to ViewerBridge's download requester and always closes the screen afterwards,
	 * even if the request throws.
	 */
	private void openBook(String barcode, String subBarcode, boolean isSamTicket){
		try {
			String openBarcode;
			String openSubBarcode;
			// Explicit codes win when either one is non-empty. For example, ("", "") falls back to
			// next-book entry 0, while ("123", "") opens barcode "123" with an empty sub-barcode.
			if(!barcode.equals("") || !subBarcode.equals("")){
				openBarcode = barcode;
				openSubBarcode = subBarcode;
			}
			else{
				openBarcode = nextInfoList.get(0).getBarcode();
				openSubBarcode = nextInfoList.get(0).getSubBarcode();
				// Replaces the screen's content type with the next book's, so the requester
				// receives the next book's type.
				this.contentType = nextInfoList.get(0).getContentType();
			}

			ViewerBridge.getInstance().downloadRequester.onOpenBookRequested(openBarcode, openSubBarcode, bookInfo.getBookId(), contentType, isSamTicket);
		} catch (Exception e) {
			AppLog.logError(TAG, "gotoOpenTRorSBBook", e);
		}
		// Placed outside the try, so the screen closes on failure too.
		finish();
	}
	
	

	/**
	 * Binds cover i to image slot i and gives each cover a link to its store detail page. NsfuYn
	 * "Y" covers are dimmed with a lock.
	 */
	private void bindBestItems() {
		int s = (bestInfoList == null) ? 0 : bestInfoList.size();
		if (s > 0) {
			for (int i = 0; i < s; i++) {
				if (bestInfoList.get(i).getNsfuYn().equals("Y")) {
					Picasso.get().load(bestInfoList.get(i).getCoverUrl()).transform(new Transformation() {
						@Override
						public Bitmap transform(Bitmap source) { return dimBitmap(source); }
						@Override
						public String key() { return ""; }
					}).into(bestBookImages[i]);
				} else
					Picasso.get().load(bestInfoList.get(i).getCoverUrl()).into(bestBookImages[i]);

				// A final copy of the loop index, so each click listener reads its own list entry.
				final int index = i;
				bestBookImages[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EBookCaseApplication.getInstance().logFirebaseEvent("BestsellerContentsDownloadCount");

						Uri storeUri = StoreLauncher.buildStoreUri("", ReadCompleteActivity.this, DevSettings.ebookDetailPath, bestInfoList.get(index).getBarcode(), "");
						Intent intent;
						if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
							intent = new Intent(ReadCompleteActivity.this, EinkStoreActivity.class);
							intent.putExtra("load_url", storeUri.toString());
						} else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG) || EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
							intent = new Intent(Intent.ACTION_VIEW, storeUri);
						} else {
							intent = new Intent(ReadCompleteActivity.this, KStoreHubActivity.class);
							intent.putExtra("URL", storeUri.toString());
						}
						startActivity(intent);
					}

				});
			}
		}
	}

	
	/**
	 * Stores the point before the switch, so any index is kept, but only 0 to 4 update the views.
	 * Index n selects the first n klover layouts and sets the matching image. For example, 3
	 * selects layouts 1 to 3.
	 */
	private void setRating(int index) {
	    kloverPoint = index;
		switch (index) {
		case 0:
			kloverLayout1.setSelected(false);
			kloverLayout2.setSelected(false);
			kloverLayout3.setSelected(false);
			kloverLayout4.setSelected(false);
			kloverImage.setBackgroundResource(R.drawable.res_7f080379);
			break;
		case 1:
			kloverLayout1.setSelected(true);
			kloverLayout2.setSelected(false);
			kloverLayout3.setSelected(false);
			kloverLayout4.setSelected(false);
			kloverImage.setBackgroundResource(R.drawable.res_7f080375);
			break;
		case 2:
			kloverLayout1.setSelected(true);
			kloverLayout2.setSelected(true);
			kloverLayout3.setSelected(false);
			kloverLayout4.setSelected(false);
			kloverImage.setBackgroundResource(R.drawable.res_7f080376);
			break;
		case 3:
			kloverLayout1.setSelected(true);
			kloverLayout2.setSelected(true);
			kloverLayout3.setSelected(true);
			kloverLayout4.setSelected(false);
			kloverImage.setBackgroundResource(R.drawable.res_7f080377);
			break;
		case 4:
			kloverLayout1.setSelected(true);
			kloverLayout2.setSelected(true);
			kloverLayout3.setSelected(true);
			kloverLayout4.setSelected(true);
			kloverImage.setBackgroundResource(R.drawable.res_7f080378);
			break;
		default:
			break;
		}
	}

	
	
	// Picks the rating from the touch position relative to the four klover buttons
	private void setupRatingTouch(){

		// Runs on both DOWN and MOVE, so dragging across the buttons updates the rating
		// continuously. Returning true consumes every event on the layout.
		kloverRatingLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_MOVE || e.getAction() == MotionEvent.ACTION_DOWN ) {
					int[] pos = new int[2];
					kloverRatingLayout.getLocationInWindow(pos);
					kloverLayout1.getLocationOnScreen(buttonLocation1);
					kloverLayout2.getLocationOnScreen(buttonLocation2);
					kloverLayout3.getLocationOnScreen(buttonLocation3);
					kloverLayout4.getLocationOnScreen(buttonLocation4);

					AppLog.info("#####", "e.x = " + (int) e.getX() + " btn1 = " + buttonLocation1[0] + " btn2 = " + buttonLocation2[0] + " btn3 = " + buttonLocation3[0] + " btn4 = " + buttonLocation4[0]);
					// The layout's window x plus the touch x is compared with each button's screen
					// x, from the rightmost button down. For example, a layout at 100 and a touch
					// at 250 give 350; with buttons at 120, 220, 320 and 420, 350 ≥ 320 gives 3.
					// Anything left of button 2 gives 1.
					if ((int) e.getX() + pos[0] >= buttonLocation4[0]) {
						setRating(4);
					} else if ((int) e.getX() + pos[0] >= buttonLocation3[0]) {
						setRating(3);
					} else if ((int) e.getX() + pos[0] >= buttonLocation2[0]) {
						setRating(2);
					} else {
						setRating(1);
					}
				}
				return true;
			}
		});
		
	}

	
	/**
	 * Posts the rating, tag and trimmed review text. The barcode comes from repBarcode for content
	 * types "G" and "A" and from barcode otherwise. The numbers are sent as strings, for example
	 * kloverPoint 3 as "3".
	 */
	private void submitReview() {
		EBookCaseApplication.getInstance().logFirebaseEvent("ReviewRegisterCount");
		ApiRequest request = new ApiRequest(Endpoint.KloverEndpoints.kloverReview);
		String contentBarcode = (contentType.equals("G")) || (contentType.equals("A")) ? repBarcode : barcode;
		request.addParam("barcode", contentBarcode);
		request.addParam("subBarcode", subBarcode);
		request.addParam("kloverPoint", kloverPoint + "");
		request.addParam("feelTag", feelTag + "");
		request.addParam("review", reviewEditText.getText().toString().trim());
		
		ApiClient.request(ReadCompleteActivity.this, request, true, new ApiCallback(){
			@Override
			public void onResponse(ApiResponse response) {
				try {
			        JSONObject jsonObject = new JSONObject(response.getBody());
			        // Both keys are read with getString, so a body missing either one goes to the
			        // catch block, which only logs.
			        String resultCode = jsonObject.getString("resultCode");
			        String resultMsg = jsonObject.getString("resultMsg");
			        if (response.getEndpoint() == Endpoint.KloverEndpoints.kloverReview) {
			        	// On "0000" the input form is swapped for the done layout. Any other code
			        	// shows the server's message as a toast, and the form stays open so the
			        	// user can try again.
			        	if (resultCode.equals("0000")) {
			        		Toast.makeText(ReadCompleteActivity.this, "등록되었습니다.", Toast.LENGTH_SHORT).show();

			        		reviewInsertLayout.setVisibility(View.GONE);
					        reviewDoneLayout.setVisibility(View.VISIBLE);

			        	} else { 
			        		Toast.makeText(ReadCompleteActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
						}
			        }	
				} catch (Exception e) {
					AppLog.debug(TAG, e.getMessage());
				}
			}
		});
	}

}
