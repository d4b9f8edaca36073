/*
 * Hosts the PDF page surface of the viewer screen by wrapping a udk PDFView: it configures the
 * engine, opens the book file as a plain or decrypted stream, and turns engine callbacks into
 * Handler messages with numeric codes for the hosting activity. Page moves go through movePage,
 * which stores a PAGE_MOVE_TYPE that onPageChanged and recordPageHistory read to decide what
 * enters the back/forward history. Selection and highlight taps open PopupWindow menus placed
 * above the selection. Highlight edits and freehand ink are saved by exporting XFDF on the io
 * scheduler, and reloaded from that file once opening completes. Annotation add and remove events
 * feed an UndoManager, with one-shot flags so that steps replayed by undo or redo are not recorded
 * again.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.NetworkOnMainThreadException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import annotation.AnnotationManager;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;
import com.fenvovik.ebook.common.b2c.viewer.pdf.ViewerPdfMainActivity;
import com.fenvovik.ebook.common.b2c.viewer.pdf.annotation.AnnotationBookmark;
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.PenInfo;
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.ViewerConfig;
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.PenType;
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.WriteViewModel;

import db.BookmarkAdder;
import db.HeadlineListener;
import db.HeadlineParseResult;
import db.OutlineListener;
import db.OutlineManager;
import db.OutlineParseResult;
import db.PageHistory;
import db.PageHistoryEntry;
import db.PageSearchTask;
import db.SearchResultListener;

import eb.BookmarkItem;
import eb.ClearDragEvent;
import eb.ContentsItem;
import eb.ContentsItem2;
import eb.OutlineEntry;

import androidx.core.content.ContextCompat;

import fb.ScrollStateListener;

import gb.BookmarkSorter;
import gb.FileUtil2;

import viewer.option.MediaController2;
import viewer.option.WriteCallback;

import app.prefs.AppPreferences;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kb.UndoCallbacks;
import kb.UndoManager;

import logging.AppLog;

import app.ui.coachmark.CoachmarkStep;
import app.ui.coachmark.CoachmarkView;

import app.drm.DrmUtil;

import com.norronex.epub.viewer.BookHelper;

import viewer.PageFlipSound;
import viewer.ViewFitter;
import viewer.WindowHelper;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.Link;
import udk.android.reader.pdf.TextParagraph;
import udk.android.reader.pdf.TextSearchEvent;
import udk.android.reader.pdf.TextSearchListener;
import udk.android.reader.pdf.TextSearchService;
import udk.android.reader.pdf.action.PlayableMediaInfo;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationEvent;
import udk.android.reader.pdf.annotation.AnnotationListener;
import udk.android.reader.pdf.annotation.InkAnnotation;
import udk.android.reader.pdf.annotation.ModifiedCallback;
import udk.android.reader.view.pdf.GlobalConfigurationService;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.PDFViewContextMenuListener;
import udk.android.reader.view.pdf.PDFViewEvent;
import udk.android.reader.view.pdf.PDFViewListener;
import udk.android.reader.view.pdf.PDFViewListenerEx;
import udk.android.util.CloseUtil;
import udk.android.util.Workable;
import udk.android.util.vo.menu.MenuCommand;

import yc.SchedulerProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * Listener hub for the PDF engine: the constructor registers this object for view, view-ex,
 * background page change, touch, freehand, annotation and clear-drag callbacks. Search and outline
 * results come back through the listener interfaces it implements.
 */
public class BCPdfView implements PDFViewContextMenuListener, PDFViewListener, PDFViewListenerEx, TextSearchListener, HeadlineListener, SearchResultListener, OutlineListener, PDFView.OnPageChangeInBackgroundListener, View.OnTouchListener, Workable<PlayableMediaInfo[]>, PDFView.OnAnnotationFreehandCreatingListener, AnnotationListener, PDFView.OnClearAnnotationDragListener {

	/**
	 * Cast to Activity, ViewerPdfMainActivity and LifecycleOwner in several methods, so it must be
	 * the viewer activity itself; a null context stops the constructor before the PDFView is
	 * created.
	 */
	private final Context context;
	/**
	 * Despite its name, this holds outline (table of contents) items filled lazily by
	 * buildOutlineList; destroy clears it and sets it to null.
	 */
	private ArrayList<ContentsItem> bookmarkList;
    private final Handler handler;
    CoachmarkView coachMarkPopup;
    /**
     * Passed straight to BookmarkSorter.sort each time buildBookmarkList runs.
     */
    public int sortOrder = 1;
    /**
     * Non-null while one of this class's popups is on screen; both context-menu callbacks return
     * early while it is set, so only one popup shows at a time.
     */
    private PopupWindow contextMenuPopup;
	
	/**
	 * Back/forward page history, capped at pageCacheSize entries in the constructor.
	 */
	private final PageHistory pageHistory;
	private final OutlineManager outlineManager;
	/**
	 * Created and initialized in openPdf; methods that read bookmarks or the saved page number
	 * need openPdf to have run first.
	 */
	private AnnotationManager bookmarkStore;
	
	private TextSearchService searchService;
	/**
	 * Written only by pageScrollListener.
	 */
	private boolean scrollActive;
	
	private WriteViewModel writeViewModel;
	private final ViewGroup container;
	/**
	 * Mirrors whether the menu bar is shown; toggleMenuVisibility flips it, and onTouch reads it
	 * to choose message 7101 or 7100.
	 */
	private boolean menuVisible = false;
	private boolean penSelected = false;
	private WriteCallback writeCallback;

	private boolean multimediaAvailable;
	/**
	 * Set once onOpenCompleted fires; applyPageFitting re-sends the page number only after that.
	 */
	private boolean documentOpened = false;

	private PDFView pdfView;
	private MediaController2 mediaController;

	
	/**
	 * History capacity: the constructor passes 4 to pageHistory.setMaxSize.
	 */
	private final int pageCacheSize = 4;
	/**
	 * Type of the page move in progress; movePage sets it and recordPageHistory resets it to
	 * NORMAL_MOVE after each page change, so it lasts for one change only.
	 */
	private PAGE_MOVE_TYPE pageMoveType = PAGE_MOVE_TYPE.FIRST_SET;


	private ArrayList<ContentsItem2> searchResults;
	/**
	 * FIRST_SET, ITEM_MOVE and JUMP_MOVE moves are added to the page history; NORMAL_MOVE and
	 * HISTORY_MOVE are not. ITEM_MOVE also keeps a finished search alive across the change, and
	 * only NORMAL_MOVE plays the page flip sound.
	 */
	public enum PAGE_MOVE_TYPE{
		FIRST_SET,
		NORMAL_MOVE,
		ITEM_MOVE,
		HISTORY_MOVE,
		JUMP_MOVE
	}	

	private List<OutlineEntry> outlineEntries;
	
	private List<OutlineEntry> outlineTitles;

	private boolean audioTouchEnabled = false;
	private Runnable prevParagraphRunnable;
	private Runnable nextParagraphRunnable;
	/**
	 * Index into textParagraphs for the paragraph walk; -1 means no paragraph is selected on the
	 * current page.
	 */
	private int paragraphIndex;
	private List<TextParagraph> textParagraphs;
	
	/**
	 * While true, onPageChangeTried skips the flip sound and the system UI update.
	 */
	private boolean pageChangeSuppressed = false;

	private boolean writeAnnotationHidden = false;
	private boolean ttsPlaying = false;
    /**
     * Suppresses the flip sound for one normal page change; onPageChangeTried clears it again once
     * the sound setting allows sound.
     */
    public boolean autoPageDisabled = false;
	/**
	 * Set when a paragraph step crosses a page edge, so that updateTextParagraphs, run on the page
	 * change, places the index on the last or first paragraph of the new page.
	 */
	private boolean prevParagraphPending = false;
	private boolean nextParagraphPending = false;
	/**
	 * searchKeyword is the term highlighted in results, while lastSearchKeyword is the term the
	 * running search was started with; startSearch compares against lastSearchKeyword only.
	 */
	private String searchKeyword = "";
	private String lastSearchKeyword = "";
	/**
	 * Page shown before the latest movePage call; -1 until the first move, which recordPageHistory
	 * treats as "nothing to record".
	 */
	private int lastPage = -1;
	/**
	 * Color for new text highlights; the constructor replaces this default with the stored
	 * preference and colorClickListener updates both.
	 */
	private int highlightColor = Color.parseColor("#F3E894");
    /**
     * Clear-drag positions for observers; events are emitted on the view's thread through
     * emitClearDrag.
     */
    public PublishSubject<ClearDragEvent> clearDragSubject = PublishSubject.create();
    /**
     * Emits true when an XFDF export starts and false when it ends, whether with success or error.
     */
    public PublishSubject<Boolean> savingStateSubject = PublishSubject.create();
	/**
	 * Non-null while an export or import subscription is running; exportXfdfAnnotations and
	 * importXfdfAnnotations drop calls made while their field is set.
	 */
	Disposable exportDisposable = null;
	Disposable importDisposable = null;
	
	/**
	 * Page of the last onPageChangeTried event, used to export annotations only when the tried
	 * page actually differs.
	 */
	private int lastPdfViewEventPage = 0;
	/**
	 * Handed out by getPageScrollListener so the scroll component can report whether scrolling is
	 * active.
	 */
	private final ScrollStateListener pageScrollListener = new ScrollStateListener() {
        @Override
        public void onScrollStateChanged(boolean isActive) {
            BCPdfView.this.scrollActive = isActive;
        }
    };
	/**
	 * Set by onPageChangeInBackground or markBackgroundPageChange; while set, onPageChanged leaves
	 * textParagraphs as they are instead of reloading them.
	 */
	private boolean backgroundPageChange = false;
	/**
	 * Handles the five swatches of the color picker: the tapped swatch becomes the highlight color
	 * for new highlights and is stored as a preference, and a currently selected highlight is
	 * recolored and saved.
	 */
	private final View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String memo_bg = "";

            if( R.id.viewer_comment_color1 == view.getId() ){
                memo_bg = "#FFCB98";
            }
            else if( R.id.viewer_comment_color2 == view.getId() ){
                memo_bg = "#FFACB3";
            }
            else if( R.id.viewer_comment_color3 == view.getId() ){
                memo_bg = "#F3E894";
            }
            else if( R.id.viewer_comment_color4 == view.getId() ){
                memo_bg = "#95E4BE";
            }
            else if( R.id.viewer_comment_color5 == view.getId() ){
                memo_bg = "#CBBDFF";
            }

            // Empty means the click came from a view other than the five swatches, so nothing is
            // changed and only the popup is dismissed.
            if( !memo_bg.isEmpty() ){

                AppLog.logDebug( "---", "memoBg = " + memo_bg );

                int highlightColor = Color.parseColor( memo_bg );
                BCPdfView.this.highlightColor = highlightColor;

                AppPreferences.Companion.getInstance().setPdfSelectHighlightColor( BCPdfView.this.highlightColor );

                // Only an annotation whose subject is "Highlight" is recolored; the export after
                // it writes the change to the annotation file.
                String annotation_id = BCPdfView.this.pdfView.getSelectedAnnotationId();
                if( annotation_id != null && !annotation_id.isEmpty() ) {
                    String subject = BCPdfView.this.pdfView.getAnnotationSubject( BCPdfView.this.pdfView.getPage(), annotation_id );

                    AppLog.logDebug( "---", "subject = " + subject );


                    if ( subject.equalsIgnoreCase( "Highlight" ) ) {
                        BCPdfView.this.pdfView.updateAnnotationColor( BCPdfView.this.pdfView.getPage(), annotation_id, highlightColor );

                        BCPdfView.this.exportXfdfAnnotations();
                    }
                }
            }

            // The popup is dismissed on every click, including when no color was changed.
            if( BCPdfView.this.contextMenuPopup != null ){
                BCPdfView.this.contextMenuPopup.dismiss();
                BCPdfView.this.contextMenuPopup = null;
            }

        }
	};

    /**
     * One-shot flags set by undoLastStep and redoLastStep so the annotation event caused by that
     * step is skipped by consumeUndoRedoFlag.
     */
    private boolean undoEnabled = false;
    private boolean redoEnabled = false;

    private UndoManager undoManager = null;

    /**
     * Order matters here: context and handler are stored before configureViewer, which reads the
     * scroll-effect setting through context, and the PDFView is built before listeners, search
     * service and undo manager are attached to it.
     */
    public BCPdfView(final Context context, final Handler handler, final ViewGroup container) {

        highlightColor = AppPreferences.Companion.getInstance().getPdfSelectHighlightColor();
        
		this.context = context;
        this.handler = handler;
		pageHistory = new PageHistory();
		this.container = container;
		// Limits the back/forward history to 4 entries.
		pageHistory.setMaxSize(pageCacheSize);
        // Runs before pdfView exists, so its applyPageFitting call finds pdfView null and only the
        // global configuration and flip sound take effect here.
        configureViewer();

		
		outlineManager = new OutlineManager(this);
		
		// Without a context no PDFView is created and pdfView stays null; getCurrentPage and
		// getPageCount then return 1.
		if (context == null) {
			return;
		}
		
		pdfView = new PDFView(context);

		pdfView.setPDFViewListener(this);
		pdfView.setPDFViewListenerEx(this);

		pdfView.setOnPageChangeInBackgroundListener(this);
		
		// R.drawable.loading must be an animation-list, or this cast throws.
		pdfView.setLoadingAnimation((AnimationDrawable) context.getResources().getDrawable(R.drawable.loading));
		pdfView.setContinuousAudioPlayMode(true);
		pdfView.setOnTouchListener(this);
        pdfView.setOnFullScreenVideoListener(new PDFView.OnFullScreenVideoListener() {
            @Override
            public void onFullScreenVideoStart(Uri uri) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(BCPdfView.this.context, BCPdfView.this.context.getApplicationContext().getPackageName() +".fileprovider", new File(uri.getPath()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                intent.setDataAndType(uri, "video/*");

                Activity activity = (Activity) BCPdfView.this.context;
                // The context is cast to Activity to start the video player with request code 100.
                activity.startActivityForResult(intent, 100);
            }
        });

		// These are static library settings, so they apply to every PDFView in the process, not
		// just this one.
		LibConfiguration.CONTINUOUS_SCROLL_SENSITIVITY = 0.1f;

		LibConfiguration.USE_INNER_FILEDIR_FOR_PROGRAM_DATA_ROOT = true;

		LibConfiguration.ENABLE_USERACTION_DOUBLETAP = false;
		
		LibConfiguration.LINK_HIGHLIGHT = false;

		LibConfiguration.USE_DOUBLE_PAGE_VIEWING = true; 
		LibConfiguration.AUDIO_TEXT_HIGHLIGHT_COLOR = 0xCCEAEA00;
		LibConfiguration.AUDIO_TEXT_HIGHLIGHT_AS_MULTIPLY = false;

		// E-ink devices get a lower maximum zoom
		LibConfiguration.ZOOM_MAX = EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) ? 8.0f : 256.0f;
		LibConfiguration.ZOOM_MIN_DEFAULT_METHOD = LibConfiguration.ZOOM_MIN_DEFAULT_METHOD_AUTOFIT_PAPERFULL;
		LibConfiguration.ANNOTATION_SELECTION_HIGHLIGHT = false;

		AppLog.debugTagged("BCPdfView", "PDF SDK Version : V2:2024.02.06.19.40");
		LibConfiguration.ANNOTATION_CLEAR_TOLERANCE = 13;

		LibConfiguration.BETA_FREEHAND_DRAWING_CALLBACK_IN_DOUBLEPAGE_VIEWING = true;

		LibConfiguration.ANNOTATION_SELECTION_FREEHAND = false;

		LibConfiguration.INDICATE_PROCESSING_ENABLE = true;

		// Second call, now with pdfView set, so the orientation-based page layout is posted to the
		// view; the posted runnables read writeViewModel, which setWriteViewModel must have set by
		// the time they run.
		applyPageFitting();

		// Forwards media activation and state changes to mediaController, which setMediaController
		// must set before any media on a page activates.
		pdfView.setMediaPlayStateListener(new PDFView.MediaPlayStateListener() {
			@Override
			public void onActivate(boolean isMulti) {
				AppLog.debugTagged("BCPdfView", "onActivate");
				mediaController.onMediaActivated(pdfView);
			}

			@Override
			public void onDeactivate() {
				AppLog.debugTagged("BCPdfView", "onDeactivate");
				mediaController.onMediaDeactivated();
			}

			@Override
			public void onPlayStateChanged() {
				AppLog.debugTagged("BCPdfView", "onPlayStateChanged");
				mediaController.onMediaStateChanged(pdfView);
			}
		});

		// Search events arrive through the TextSearchListener methods further down.
		searchService = pdfView.getTextSearchService();
		searchService.addListener(this);

		bookmarkList = new ArrayList<ContentsItem>();
        searchResults = new ArrayList<ContentsItem2>();

		// Full width and wrap height with weight 1, so inside a LinearLayout the PDF view takes
		// the remaining space.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1f;

		pdfView.setOnAnnotationFreehandCreatingListener(this);
		pdfView.setOnClearAnnotationDragListener(this);
		pdfView.getAnnotationService().addListener(this);

		this.container.addView(pdfView, params);

        // Must follow pdfView creation, because the undo manager attaches to the view.
        setupUndoManager();

	}

    /**
     * Builds the UndoManager with two callbacks: the runner treats each stored undo object as a
     * Runnable and runs it, and the can-do listener passes undo and redo availability to the write
     * view model.
     */
    private void setupUndoManager() {

        undoManager = new UndoManager(new UndoCallbacks.ActionRunner() {
            @Override
            public void execute(String toolName, Object undo) {
                // Every undo entry given to the manager must be a Runnable, or this cast throws
                // ClassCastException.
                Runnable runnable = (Runnable) undo;
                runnable.run();
            }
        }, new UndoCallbacks.CanDoListener() {
            @Override
            public void onCanDo(boolean canUndo, boolean canRedo) {
                Log.e( "XXX", "onCanDo : " + canUndo + ", " + canRedo );
                // canUndo drives setToolbarVisible and canRedo drives setSelectionVisible; both
                // are skipped while no write view model is set.
                if( BCPdfView.this.writeViewModel != null )
                    BCPdfView.this.writeViewModel.setToolbarVisible( canUndo );
                if( BCPdfView.this.writeViewModel != null )
                    BCPdfView.this.writeViewModel.setSelectionVisible( canRedo );
            }
        });

        undoManager.attach( pdfView );
    }


    /**
     * Swallows exactly one annotation add/remove event after an undo or redo step. The flag set by
     * undoLastStep or redoLastStep is cleared here and that event is not recorded in the
     * undo store again. Undo is checked first; a redo flag that is also set waits for the
     * following event.
     */
    private boolean consumeUndoRedoFlag() {
        if (undoEnabled) {
            setUndoEnabled(false);
            return true;
        }
        if (redoEnabled) {
            setRedoEnabled(false);
            return true;
        }
        return false;
    }

	/**
	 * Applies the global engine settings. Scroll effect "3" gives seamless vertical continuous
	 * scrolling with smart navigation off and interaction ratio 0; any other value gives
	 * horizontal continuous scrolling with smart navigation on and ratio 0.1.
	 */
	private void configureViewer() {
        GlobalConfigurationService.getInstance().setHighlightColorForSearch32(0x66919191);
        GlobalConfigurationService.getInstance().setDefaultBackgroundColor24(Color.parseColor("#e9e9e9"));
        GlobalConfigurationService.getInstance().setZoomSensitivityForPinchEvent(1.0f);
        GlobalConfigurationService.getInstance().setSmartInteractionRatio(0.1F);
        GlobalConfigurationService.getInstance().setPinchToZoom(true);

        GlobalConfigurationService.getInstance().setEbookMode(false);
        GlobalConfigurationService.getInstance().setUseDefaultLinkAction(false);
        GlobalConfigurationService.getInstance().setUseDefaultTextFunctionCopy(false);

        GlobalConfigurationService.getInstance().setContinuousScrollNearPagePreview(false);
        // Throws if getScrollEffect returns null, since equals is called on the result.
        if (ViewerSettings2.getInstance().getScrollEffect(context).equals("3")) {

            GlobalConfigurationService.getInstance().setContinuousScrollMode(LibConfiguration.CONTINUOUS_SCROLL_TYPE_VERTICAL);
            GlobalConfigurationService.getInstance().setSeamlessInContinuousScrollMode(true);
            GlobalConfigurationService.getInstance().setSmartNavigation(false);
            GlobalConfigurationService.getInstance().setSmartInteractionRatio(0.0f);
        } else {
            GlobalConfigurationService.getInstance().setContinuousScrollMode(LibConfiguration.CONTINUOUS_SCROLL_TYPE_HORIZONTAL);
            GlobalConfigurationService.getInstance().setSeamlessInContinuousScrollMode(false);
            GlobalConfigurationService.getInstance().setSmartNavigation(true);
            GlobalConfigurationService.getInstance().setSmartInteractionRatio(0.1F);
        }

        // Reapplies the page layout so a change of scroll mode takes effect on the visible page.
        applyPageFitting();

        // Loads the flip sound that onPageChangeTried plays on normal page turns.
        PageFlipSound.getInstance().load(context);
	}

	@Override
	public void work(PlayableMediaInfo[] playableMediaInfos) {
		AppLog.debugTagged("BCPdfView", "playableMediaInfos = " + playableMediaInfos);
		
		if (playableMediaInfos != null) {
			multimediaAvailable = true;
		} else {
			multimediaAvailable = false;
		}
		
		// Message 7002 carries the multimedia flag as a Boolean for the activity.
		Message msg = new Message();
		msg.what = 7002;
		msg.obj = multimediaAvailable;
		handler.sendMessage(msg);
		
		// Re-running the configuration makes applyPageFitting pick up the new multimedia flag for
		// cover and double-page layout.
		configureViewer();
	}
	
	public void setWriteViewModel(WriteViewModel writeViewModel) {
		this.writeViewModel = writeViewModel;
		// The chosen pen (and each refresh when writing starts) goes to the engine while writing.
		writeViewModel.getPenInfo().observe((androidx.lifecycle.LifecycleOwner) context, this::applyPenInfo);
	}

	/**
	 * Applies a pen change only in finger mode: the eraser starts ink clearing, and any other pen
	 * ends the current stroke and restarts freehand drawing with the new color and width.
	 */
	private void applyPenInfo(PenInfo penInfo) {
		if( writeViewModel.isFingerModeOn() ) {
			if( penInfo.getPenType() == PenType.eraser ) {
				clearInkAnnotations();
			} else {
				setFreehandColorAndWidth( penInfo.getTransparentColor(), penInfo.getLineWith() );
			}
		}
	}

	public boolean isPenSelected() {
		return penSelected;
	}

	public void setPenSelected(boolean penSelected) {
		this.penSelected = penSelected;
	}

	/**
	 * Registers two commands on the engine's own selected-text menu: share sends the selection as
	 * message 1006, and search clears the previous search, drops the selection and sends the text
	 * as message 7204.
	 */
	private void setupContextMenu() {
		List<MenuCommand> commands = new ArrayList<MenuCommand>();
		commands.add(new MenuCommand(context.getString(R.string.viewer_select_share), new Runnable() {
			@Override
			public void run() {
				String strSelectedText = pdfView.getSelectedText();
				Message msgCopy = new Message();
				msgCopy.what = 1006;
				msgCopy.obj = strSelectedText;

				handler.sendMessage(msgCopy);
			}
		}));
		commands.add(new MenuCommand(context.getString(R.string.viewer_select_search), new Runnable() {
			@Override
			public void run() {
				BCPdfView.this.clearSearch();
				String strSelectedText = pdfView.getSelectedText();
                // The selection is read before it is disposed, so the text is already stored in
                // msgCopy.obj.
                pdfView.disposeTextSelection();
				Message msgCopy = new Message();
				msgCopy.what = 7204;
				msgCopy.obj = strSelectedText;
				handler.sendMessage(msgCopy);
			}
		}));
		// After this, onActivateContextMenuForSelectedText and the other context-menu callbacks
		// reach this object.
		pdfView.addMenuCommandsForSelectedText(commands, true);

		pdfView.setPDFViewContextMenuListener(this);
	}

    /**
     * Ends the engine's annotation-clearing mode; the export also calls it before writing XFDF.
     */
    public void endAnnotationClear() {
        if( this.pdfView != null ) {
            pdfView.clearAnnotationEnd();
        }
    }

	/**
	 * Returns true only when a bookmark with that id existed and was removed.
	 */
	boolean deleteBookmark(long id) {
		if (bookmarkStore.hasBookmark(id)) {
			bookmarkStore.removeBookmark(id);
			return true;
		}

		return false;
	}
	
	boolean isDocumentReady() {
		return documentOpened;
	}

	boolean hasBackHistory() {
		return pageHistory.hasBack();
	}

	boolean hasForwardHistory() {
		return pageHistory.hasForward();
	}
	
	/**
	 * Moves one step back in the page history and returns that page, or -1 when there is no
	 * earlier entry; HISTORY_MOVE keeps the move itself out of the history.
	 */
	int goBackInHistory() {
		if (pageHistory.hasBack()) {
			PageHistoryEntry ph = (PageHistoryEntry) pageHistory.back();
			if (ph != null) {
				movePage(ph.page, PAGE_MOVE_TYPE.HISTORY_MOVE);
				return ph.page;
			}
		} 
		
		return -1;
	}
	
	/**
	 * Forward counterpart of goBackInHistory, returning -1 when there is no later entry.
	 */
	int goForwardInHistory() {
		if (pageHistory.hasForward()) {
			PageHistoryEntry ph = (PageHistoryEntry) pageHistory.forward();
			if (ph != null) {
				movePage(ph.page, PAGE_MOVE_TYPE.HISTORY_MOVE);
				return ph.page;
			}
		}
		
		return -1;
	}

    /**
     * Set to true by undoLastStep just before the undo so that consumeUndoRedoFlag skips the
     * resulting annotation event.
     */
    public void setUndoEnabled( boolean enabled ){
        undoEnabled = enabled;
    }

    public void setRedoEnabled( boolean enabled ){
        redoEnabled = enabled;
    }

    /**
     * When nothing can be undone the flag is cleared instead, so no later event is wrongly
     * skipped.
     */
    void undoLastStep() {
        if (undoManager.canUndo()) {
            setUndoEnabled(true);
            undoManager.undo();
        } else {
            setUndoEnabled(false);
        }
    }

    /**
     * Redo counterpart of undoLastStep, using the same one-event flag.
     */
    void redoLastStep() {
        if (undoManager.canRedo()) {
            setRedoEnabled(true);
            undoManager.redo();
        } else {
            setRedoEnabled(false);
        }
    }

	/**
	 * Sends the bookmark state for the page the user is reading. In landscape two-page layout (or
	 * whenever media is present) the left page of a spread is mapped to its partner: reading left
	 * to right, left page 4 reports 5; reading right to left, it reports 3.
	 */
	private void showPageNumber(Context context, int page) {
		int pageModified = page;
		if (WindowHelper.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
			boolean isAsis = ViewerSettings2.getInstance().getScrollEffect(context).equals("3");
			boolean landTwo = ViewerSettings2.getInstance().getPdfLandTwopage(context).equals("true");
			// && binds tighter than ||, so this reads (not continuous and two-page enabled) or
			// multimedia present.
			if (!isAsis && landTwo || multimediaAvailable) {
				if (pdfView.isLeftInDoublePageView(page)) {
					if (isLeftToRightDirection()) {
						pageModified = page + 1;
					} else {
						pageModified = page -1;
					}
					
				}
			}
		}
		sendPageNumberMessage(pageModified + "");


	}
	
	/**
	 * Runs on each page change. For jump, first-set and item moves it adds the page left behind
	 * (if it differs from the current history entry) and then the new page. Example: current entry
	 * 3, user scrolled to 7, then jumps to 20: entries 7 and 20 are added. Other move types add
	 * nothing.
	 */
	private synchronized void recordPageHistory(int page) {
		if (pageMoveType == PAGE_MOVE_TYPE.JUMP_MOVE ||	pageMoveType == PAGE_MOVE_TYPE.FIRST_SET || pageMoveType ==  PAGE_MOVE_TYPE.ITEM_MOVE) {
			PageHistoryEntry entry = (PageHistoryEntry) pageHistory.get(pageHistory.getCurrentIndex());
			if (entry != null) {
				if (lastPage != entry.page && lastPage != -1) {
					entry = new PageHistoryEntry();
					entry.page = lastPage;
					pageHistory.add(entry);
				}
			}

			entry = new PageHistoryEntry();
			entry.page = page;
			pageHistory.add(entry);
		}
		// Resetting here makes each non-normal move type apply to one page change only.
		pageMoveType = PAGE_MOVE_TYPE.NORMAL_MOVE;
	}

	/**
	 * Adds the current page to the history unless it is already the current entry; it needs a
	 * current history entry to compare against.
	 */
	synchronized void addCurrentPageToHistory() {
		int page = pdfView.getPage();
		if (page != ((PageHistoryEntry) pageHistory.get(pageHistory.getCurrentIndex())).page) {
			PageHistoryEntry entry = new PageHistoryEntry();
			entry.page = page;
			pageHistory.add(entry);
		}
	}

    /**
     * Records an added annotation in the undo store unless it was produced by an undo or redo
     * step.
     */
    private void trackAddedAnnotation(Annotation annotation) {
        if (consumeUndoRedoFlag()) {
            return;
        }
        undoManager.addAnnotation(annotation);
    }

    /**
     * Removal counterpart of trackAddedAnnotation, with the same undo/redo skip.
     */
    private void trackRemovedAnnotation(Annotation annotation) {
        if (consumeUndoRedoFlag()) {
            return;
        }
        undoManager.removeAnnotation(annotation);
    }

    /**
     * Posts to the view's thread so subscribers of clearDragSubject always receive on that thread;
     * dragging is true for start and move, false for the end.
     */
    private void emitClearDrag(final boolean dragging, final MotionEvent event) {
        this.pdfView.post(new Runnable() {
            @Override
            public void run() {
                BCPdfView.this.clearDragSubject.onNext(new ClearDragEvent(dragging, event.getX(), event.getY()));
            }
        });
    }

    /**
     * Click handler for the share and search entries of the custom selection popup; share keeps
     * the selection and dismisses the popup, search clears the old search, sends the text and
     * drops the selection.
     */
    private class ShareSearchClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			
			if( view.getId() == R.id.viewer_comment_textShare ) {
				String strSelectedText = pdfView.getSelectedText();
				// Message 7101 goes out before the text message, the same code
				// toggleMenuVisibility sends when hiding the menu.
				handler.sendEmptyMessage(7101);
				Message msgCopy = new Message();
				msgCopy.what = 1006;
				msgCopy.obj = strSelectedText;
				handler.sendMessage(msgCopy);


				EBookCaseApplication.getInstance().logFirebaseEvent( "PDFViewer_ShareAddTryingCount" );

				// Exceptions from dismissing, such as a popup already cleared, are ignored.
				try{
					contextMenuPopup.dismiss();
					contextMenuPopup = null;
				}
				catch (Exception e){}
			}
			else if( view.getId() == R.id.viewer_comment_textSearch ){
                clearSearch();
				handler.sendEmptyMessage(7101);
				String strSelectedText = pdfView.getSelectedText();
				Message msgCopy = new Message();
				msgCopy.what = 7204;
				msgCopy.obj = strSelectedText;
				handler.sendMessage(msgCopy);

                pdfView.disposeTextSelection();
                EBookCaseApplication.getInstance().logFirebaseEvent( "PDFViewer_SearchingAddTryingCount" );
			}
		}
	}

	/**
	 * Shows the selected-color icon that matches the annotation's color; any color outside the
	 * five swatches falls back to the first icon.
	 */
	private void updateColorIcon( final View view, final int selectedMemoBg ) {
		final ImageButton imageButton = (ImageButton) view;
        Drawable resIcon = null;
		if( imageButton != null ){

            int res_id = R.drawable.viewer_comment_selected_color_first;

            if( Color.parseColor( "#FFCB98" ) != selectedMemoBg ){
                if( Color.parseColor( "#FFACB3" ) == selectedMemoBg ){
                    res_id = R.drawable.viewer_comment_selected_color_second;
                }
                else if( Color.parseColor( "#F3E894" ) == selectedMemoBg ){
                    res_id = R.drawable.viewer_comment_selected_color_third;
                }
                else if( Color.parseColor( "#95E4BE" ) == selectedMemoBg ){
                    res_id = R.drawable.viewer_comment_selected_color_fourth;
                }
                else if( Color.parseColor( "#CBBDFF" ) == selectedMemoBg ){
                    res_id = R.drawable.viewer_comment_selected_color_fifth;
                }
            }

            resIcon = ContextCompat.getDrawable( context, res_id );
            imageButton.setImageDrawable( resIcon );
        }
	}

    /**
     * Highlights the current selection in the chosen highlight color and saves at once by
     * exporting XFDF.
     */
    private void addHighlightFromSelection() {

        EBookCaseApplication.getInstance().logFirebaseEvent( "PDFViewer_HighlightAddTryingCount" );
        pdfView.setHighlightAnnotationDrawingColor( highlightColor );
        pdfView.addAnnotationHighlightForSelectedText();
        BCPdfView.this.exportXfdfAnnotations();
    }

    /**
     * Deletes the selected annotation only when its subject is "Highlight", then saves the change.
     */
    private void deleteSelectedHighlight() {

        String annotation_id = pdfView.getSelectedAnnotationId();
        if( annotation_id != null && !annotation_id.isEmpty() ){
            String subject = pdfView.getAnnotationSubject( pdfView.getPage(), annotation_id );

            AppLog.logDebug("---", "subject = " + subject);

            if (subject.equalsIgnoreCase("Highlight")) {
                pdfView.deleteAnnotation(pdfView.getPage(), annotation_id);
                exportXfdfAnnotations();
            }
        }
    }

    /**
     * Builds the five-swatch picker and shows it centered above the selection bounds; every swatch
     * uses colorClickListener.
     */
    private void showColorPicker( final RectF bounds ) {
        LayoutInflater inflater = LayoutInflater.from( context );
        View contentView = inflater.inflate( com.fenvovik.ebook.common.b2c.R.layout.viewer_comment_show_color, null, false );
        contentView.measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED );

        int popupWidth 	= contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();

        View holder_color_1 = contentView.findViewById( R.id.viewer_comment_color1 );
        holder_color_1.setOnClickListener( BCPdfView.this.colorClickListener );

        View holder_color_2 = contentView.findViewById( R.id.viewer_comment_color2 );
        holder_color_2.setOnClickListener( BCPdfView.this.colorClickListener );

        View holder_color_3 = contentView.findViewById( R.id.viewer_comment_color3 );
        holder_color_3.setOnClickListener( BCPdfView.this.colorClickListener );

        View holder_color_4 = contentView.findViewById( R.id.viewer_comment_color4 );
        holder_color_4.setOnClickListener( BCPdfView.this.colorClickListener );

        View holder_color_5 = contentView.findViewById( R.id.viewer_comment_color5 );
        holder_color_5.setOnClickListener( BCPdfView.this.colorClickListener );

        // The popup width is the value ViewFitter.fitChildrenToWidth returns for the PDF view's
        // width, which replaces the measured width.
        popupWidth = ViewFitter.fitChildrenToWidth((ViewGroup) contentView, pdfView.getWidth());

        contextMenuPopup = new PopupWindow( contentView, popupWidth, popupHeight, false );
        contextMenuPopup.setOutsideTouchable( true );


        // Centers the popup over the bounds and lifts it 23 dp above them. Example: left 100,
        // width 200, popup 120 wide gives x = 100 + (200 - 120) / 2 = 140.
        int xOffset = (int) bounds.left + ((int) bounds.width() - contextMenuPopup.getWidth())/2;
        int yOffset = (int) bounds.top - contextMenuPopup.getHeight() - FileUtil2.dpToPx( 23 );

        // Bounds are in view coordinates but showAtLocation uses window coordinates, so the view's
        // window position is added.
        int[] base = new int[] { 0, 0 };
        pdfView.getLocationInWindow( base );
        xOffset += base[ 0 ];
        yOffset += base[ 1 ];

        pauseMediaIfPlaying(false);
        contextMenuPopup.showAtLocation( pdfView, Gravity.TOP | Gravity.LEFT, xOffset, yOffset );
    }

    /**
     * Menu for a tapped highlight: delete, change color, share and, unless hidden, write. The
     * color button shows the highlight's current color through updateColorIcon.
     */
    private void showSelectedAnnotationMenu( final RectF bounds, final int selectedMemoBg ) {
        handler.sendEmptyMessage( 7101 );

        LayoutInflater inflater = LayoutInflater.from( context );
        View contentView = inflater.inflate( com.fenvovik.ebook.common.b2c.R.layout.viewer_comment_show_popup, null, false );
        contentView.measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED );

        int popupWidth 	= contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();

        View holder_textListen = contentView.findViewById( R.id.viewer_comment_textListen );
        holder_textListen.setVisibility( View.GONE );

        View holder_next_text_highlight = contentView.findViewById( R.id.viewer_comment_next_text_highlight );
        holder_next_text_highlight.setVisibility( View.GONE );

        View holder_text_continue_highlight = contentView.findViewById( R.id.viewer_comment_text_continue_highlight );
        holder_text_continue_highlight.setVisibility( View.GONE );

        View holder_memo = contentView.findViewById( R.id.viewer_comment_memo );
        holder_memo.setVisibility( View.GONE );

        View holder_share = contentView.findViewById( R.id.viewer_comment_textShare );
        holder_share.setVisibility( View.VISIBLE );

        contentView.findViewById( R.id.viewer_comment_line_6 ).setVisibility( View.GONE );

        View holder_textSearch = contentView.findViewById( R.id.viewer_comment_textSearch );
        holder_textSearch.setVisibility( View.GONE );

        View holder_delete = contentView.findViewById( R.id.viewer_comment_deleteAnnotation );
        holder_delete.setVisibility( View.VISIBLE );

        View holder_more = contentView.findViewById( R.id.viewer_comment_more );
        holder_more.setVisibility( View.GONE );

        View holder_prev = contentView.findViewById( R.id.viewer_comment_prev );
        holder_prev.setVisibility( View.GONE );

        View holder_highlight = contentView.findViewById( R.id.viewer_comment_highlight );
        holder_highlight.setVisibility( View.GONE );

        View holder_selected_color = contentView.findViewById( R.id.viewer_comment_selected_color );
        holder_selected_color.setVisibility( View.VISIBLE );

        View line_2 = contentView.findViewById( R.id.viewer_comment_line_2 );
        line_2.setVisibility( View.GONE );

        View line_1 = contentView.findViewById( R.id.viewer_comment_line_1 );
        line_1.setVisibility( View.GONE );

        View line_7 = contentView.findViewById( R.id.viewer_comment_line_7 );
        line_7.setVisibility( View.VISIBLE );

        if (writeAnnotationHidden) {
            contentView.findViewById(R.id.viewer_comment_writeAnnotation).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.viewer_comment_writeAnnotation).setVisibility(View.VISIBLE);
        }

        updateColorIcon( contentView.findViewById( R.id.viewer_comment_selected_color ), selectedMemoBg );


        // Share is hidden for service type 3 and content code "006"; all other content gets the
        // share handler.
        if( ViewerConfig.getInstance().getServiceType() != 3 && !ViewerConfig.getInstance().getContentCode().equals( "006" ) ){
            contentView.findViewById( R.id.viewer_comment_textShare ).setVisibility( View.VISIBLE );
            contentView.findViewById( R.id.viewer_comment_textShare ).setOnClickListener( new ShareSearchClickListener() );
        }
        else{
            contentView.findViewById( R.id.viewer_comment_textShare ).setVisibility( View.GONE );
        }

        popupWidth = ViewFitter.fitChildrenToWidth((ViewGroup) contentView, pdfView.getWidth());

        contextMenuPopup = new PopupWindow( contentView, popupWidth, popupHeight, false );
        contextMenuPopup.setOutsideTouchable( true );


        View holder_deleteAnnotation = contentView.findViewById( R.id.viewer_comment_deleteAnnotation );
        holder_deleteAnnotation.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BCPdfView.this.deleteSelectedHighlight();
            }
        } );


            // Tapping the color button swaps this menu for the color picker at the same bounds.
            View holder_selected_color_2 = contentView.findViewById( R.id.viewer_comment_selected_color );
            holder_selected_color_2.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if( contextMenuPopup != null ) {
                        contextMenuPopup.dismiss();
                        contextMenuPopup = null;
                    }

                    showColorPicker( bounds );
                }
            } );

		
		View holder_writeAnnotation = contentView.findViewById(R.id.viewer_comment_writeAnnotation);
        holder_writeAnnotation.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                if(BCPdfView.this.contextMenuPopup != null) {
					BCPdfView.this.contextMenuPopup.dismiss();
					BCPdfView.this.contextMenuPopup = null;
                }

                pdfView.disposeTextSelection();
                if(BCPdfView.this.writeCallback != null) {
					BCPdfView.this.writeCallback.onWriteAnnotation();
                }

            }
        });

		int xOffset = (int) bounds.left + ((int) bounds.width() - contextMenuPopup.getWidth())/2;

        int yOffset = (int) bounds.top - contextMenuPopup.getHeight() - FileUtil2.dpToPx( 23 );

        int[] base = new int[] { 0, 0 };
        pdfView.getLocationInWindow( base );
        xOffset += base[ 0 ];
        yOffset += base[ 1 ];
        pauseMediaIfPlaying(false);
        contextMenuPopup.showAtLocation( pdfView, Gravity.TOP | Gravity.LEFT, xOffset, yOffset );

        // The coach-mark hint is shown each time until its popup is dismissed once, which stores
        // the seen flag and clears the activity's coach-mark state.
        if (!AppPreferences.Companion.getInstance().isViewerCoachMarkInfo4()) {

            // A zero-size rectangle at the popup's left and top edge points the hint at that spot.
            Rect targetRect = new Rect((int)bounds.left, yOffset, (int)bounds.left, yOffset);
            CoachmarkStep step = new CoachmarkStep();
            step.setTargetView(pdfView);
            step.setTargetRect(targetRect);
            step.setGravity(0);
            step.setMessage(context.getResources().getString(R.string.coachmark_guide4));

            if (coachMarkPopup != null) {
                coachMarkPopup.dismiss();
            }

            coachMarkPopup = new CoachmarkView(context, 0);
            coachMarkPopup.addStep(step);
            if(WindowHelper.getOrientation(context) != Configuration.ORIENTATION_LANDSCAPE) {
                coachMarkPopup.setPortrait( true );
            }

            ((ViewerPdfMainActivity)context).setCoachMarkVisible(true);
            coachMarkPopup.show(-1,-1);

            coachMarkPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    AppPreferences.Companion.getInstance().setViewerCoachMarkInfo4Seen();
                    ((ViewerPdfMainActivity)context).setCoachMarkVisible(false);
                }
            });

        }
    }

    /**
     * Replaces the engine's selection menu with a custom popup offering share, search, highlight
     * and write. It always returns true, including when it shows nothing.
     */
    @Override
	public boolean onActivateContextMenuForSelectedText(RectF bounds) {

            // One popup at a time: while one is shown, a new selection does not open another.
            if( contextMenuPopup != null ){
                return true;
            }

            // Pages with media get no selection menu.
            if ( multimediaAvailable ) {
                return true;
            }

            handler.sendEmptyMessage(7101);

            LayoutInflater inflater = LayoutInflater.from( context );
            View contentView = inflater.inflate( com.fenvovik.ebook.common.b2c.R.layout.viewer_comment_show_popup, null, false );
            contentView.measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED );

            int popupWidth    = contentView.getMeasuredWidth();
            int popupHeight    = contentView.getMeasuredHeight();

            View holder_textListen = contentView.findViewById( R.id.viewer_comment_textListen );
            holder_textListen.setVisibility( View.GONE );

            View holder_next_text_highlight = contentView.findViewById( R.id.viewer_comment_next_text_highlight );
            holder_next_text_highlight.setVisibility( View.GONE );

            View holder_text_continue_highlight = contentView.findViewById( R.id.viewer_comment_text_continue_highlight );
            holder_text_continue_highlight.setVisibility( View.GONE );

            View holder_memo = contentView.findViewById( R.id.viewer_comment_memo );
            holder_memo.setVisibility( View.GONE );

            View holder_share = contentView.findViewById( R.id.viewer_comment_textShare );
            holder_share.setVisibility( View.VISIBLE );

            View line6 = contentView.findViewById( R.id.viewer_comment_line_6 );
            line6.setVisibility( View.GONE );

            View holder_textSearch = contentView.findViewById( R.id.viewer_comment_textSearch );
            holder_textSearch.setVisibility( View.VISIBLE );

            View holder_delete = contentView.findViewById( R.id.viewer_comment_deleteAnnotation );
            holder_delete.setVisibility( View.GONE );

            View holder_line4 = contentView.findViewById( R.id.viewer_comment_line_4 );
            holder_line4.setVisibility( View.GONE );

            View holder_more = contentView.findViewById( R.id.viewer_comment_more );
            holder_more.setVisibility( View.GONE );

            View holder_prev = contentView.findViewById( R.id.viewer_comment_prev );
            holder_prev.setVisibility( View.GONE );

            View holder_highlight = contentView.findViewById( R.id.viewer_comment_highlight );
            holder_highlight.setVisibility( View.VISIBLE );

            View holder_selected_color = contentView.findViewById( R.id.viewer_comment_selected_color );
            holder_selected_color.setVisibility( View.GONE );

            View line_1 = contentView.findViewById( R.id.viewer_comment_line_1 );
            line_1.setVisibility( View.GONE );

            View line_2 = contentView.findViewById( R.id.viewer_comment_line_2 );
            line_2.setVisibility( View.GONE );

            View line_7 = contentView.findViewById( R.id.viewer_comment_line_7 );
            line_7.setVisibility( View.VISIBLE );

            if (writeAnnotationHidden) {
                contentView.findViewById(R.id.viewer_comment_writeAnnotation).setVisibility(View.GONE);
            } else {
                contentView.findViewById(R.id.viewer_comment_writeAnnotation).setVisibility(View.VISIBLE);
            }


            if( ViewerConfig.getInstance().getServiceType() != 3 && !ViewerConfig.getInstance().getContentCode().equals( "006" ) ){
                contentView.findViewById( R.id.viewer_comment_textShare ).setVisibility( View.VISIBLE );
                contentView.findViewById( R.id.viewer_comment_textShare ).setOnClickListener( new ShareSearchClickListener() );

            }
            else{
                contentView.findViewById( R.id.viewer_comment_textShare ).setVisibility( View.GONE );
            }


            contentView.findViewById( R.id.viewer_comment_textSearch ).setOnClickListener( new ShareSearchClickListener() );

            popupWidth = ViewFitter.fitChildrenToWidth((ViewGroup) contentView, pdfView.getWidth());

            contextMenuPopup = new PopupWindow( contentView, popupWidth, popupHeight, false );
            contextMenuPopup.setOutsideTouchable( true );


            View holder_highlight2 = contentView.findViewById( R.id.viewer_comment_highlight );
            holder_highlight2.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BCPdfView.this.addHighlightFromSelection();
                }
            } );

                View holder_writeAnnotation = contentView.findViewById(R.id.viewer_comment_writeAnnotation);
                holder_writeAnnotation.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View view) {
                        if(BCPdfView.this.contextMenuPopup != null) {
                            BCPdfView.this.contextMenuPopup.dismiss();
                            BCPdfView.this.contextMenuPopup = null;
                        }

                        pdfView.disposeTextSelection();
                        if(BCPdfView.this.writeCallback != null) {
                            BCPdfView.this.writeCallback.onWriteAnnotation();
                        }

                    }
                });


            int xOffset = (int) bounds.left + ((int) bounds.width() - contextMenuPopup.getWidth())/2;
            // keep the popup inside the view horizontally
            if( xOffset < 1 ) {
                xOffset = 0;
            }
            else {
                int vw      = pdfView.getWidth();
                int mwidth  = contextMenuPopup.getWidth();
                // Example: view width 1080 and popup width 400 give a limit of 880, so an x of 900
                // becomes 680 and the popup ends flush with the right edge.
                if( xOffset > (vw - (mwidth/2) ) ) {
                    xOffset = vw - mwidth;
                }
            }
            int yOffset = (int) bounds.top - contextMenuPopup.getHeight() - FileUtil2.dpToPx( 23 );

            int[] base = new int[] { 0, 0 };
            pdfView.getLocationInWindow( base );
            xOffset += base[ 0 ];
            yOffset += base[ 1 ];

            pauseMediaIfPlaying(false);
            contextMenuPopup.showAtLocation( pdfView, Gravity.TOP | Gravity.LEFT, xOffset, yOffset );

            if (!AppPreferences.Companion.getInstance().isViewerCoachMarkInfo4()) {
                Rect targetRect = new Rect((int)bounds.left, yOffset, (int)bounds.left, yOffset);
                CoachmarkStep step = new CoachmarkStep();
                step.setTargetView(pdfView);
                step.setTargetRect(targetRect);
                step.setGravity(0);
                step.setMessage(context.getResources().getString(R.string.coachmark_guide4));

                if (coachMarkPopup != null) {
                    coachMarkPopup.dismiss();
                }

                coachMarkPopup = new CoachmarkView(context, 0);
                coachMarkPopup.addStep(step);
                if(WindowHelper.getOrientation(context) != Configuration.ORIENTATION_LANDSCAPE) {
                    coachMarkPopup.setPortrait( true );
                }

                ((ViewerPdfMainActivity)context).setCoachMarkVisible(true);
                coachMarkPopup.show(-1,-1);

                coachMarkPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        AppPreferences.Companion.getInstance().setViewerCoachMarkInfo4Seen();
                        ((ViewerPdfMainActivity)context).setCoachMarkVisible(false);
                    }
                });

            }

		// Returning true covers every path, so the engine's default selection menu is not used.
		return true;
	}

    public void goToNextPage() {
		pdfView.nextPage();
	}

	public void goToPrevPage() {
        pdfView.prevPage();
	}

	/**
	 * Starts a new search only when the term differs from the one last started; calling again with
	 * the same term returns false and keeps the existing results. Results arrive through
	 * onTextSearchedInPage.
	 */
	boolean startSearch(String value) {
		AppLog.debugTagged("BCPdfView", "searchStart value : " + value);

		// The first clause is already covered by the second, so this is true exactly when value
		// differs from lastSearchKeyword; an empty value with no previous term returns false.
		if (!"".equals(value) && "".equals(lastSearchKeyword) || !lastSearchKeyword.equals(value)) {
			searchResults.clear();
			searchService.startSearch(value, false, false, 0);
			lastSearchKeyword = value;
			return true;
		}
		return false;
	}

    /**
     * Resets lastSearchKeyword only when a search was running, so after a finished search the same
     * term still does not restart it.
     */
    void stopSearch() {
		if (searchService != null && searchService.isSearchingNow()) {
			searchService.disposeSearch();
			lastSearchKeyword = "";
			
		}
	}

	/**
	 * Full reset: both terms, the result list and the engine's search state.
	 */
	void clearSearch() {
		searchKeyword = "";
		lastSearchKeyword = "";
		if (searchResults != null) {
			searchResults.clear();
		}

		if (searchService != null) {
			searchService.disposeSearch();
		}
	}
	
	/**
	 * Single entry point for programmatic page moves. Out-of-range pages and the current page are
	 * ignored; otherwise the move type and previous page are stored for recordPageHistory, message
	 * 7000 goes out, and text highlights are cleared before paging.
	 */
	public synchronized void movePage(int oneBasedPage, PAGE_MOVE_TYPE moveType) {

        AppLog.logDebug( "BCPdfView", "movePage" );

		// Pages are 1-based: valid values run from 1 to getPageCount().
		if (pdfView == null || oneBasedPage < 1 || pdfView.getPageCount() < oneBasedPage || oneBasedPage == pdfView.getPage()) {
			return;
		}

		handler.sendEmptyMessage(7000);
		// Stored before paging so onPageChanged sees this move's type.
		pageMoveType = moveType;
		if (pdfView != null) {
			lastPage = pdfView.getPage();
		}
		
		pdfView.clearPageTextHighlight();
		pdfView.page(oneBasedPage);
	}
	
	/**
	 * Returns 1 when the view does not exist.
	 */
	public int getCurrentPage() {
		int retVal = 1;
		if (pdfView != null) {
			retVal = pdfView.getPage();
		}
		return retVal;
	}

	/**
	 * Percent position with truncation: page 50 of 200 gives 25, and page 2 of 3 gives 66. Page 1
	 * and -1 map to 0 and the last page to 100.
	 */
	public int pageToPercent(int page) {
        double percentValue = (((double) page / getPageCount()) * 100);
        if (page == -1 || page == 1) {
            percentValue = 0;
        } else if (page == this.getPageCount()) {
            percentValue = 100;
        }
        return (int) (percentValue);
    }

	public void setDoublePageMode(boolean mode) {
		pdfView.setDoublePageViewing(mode);
	}

	int getCurrentOutlineNumber() {
		return getOutlinePage(getCurrentPage());
	}

	/**
	 * True unless the book reads right to left; both directions are logged.
	 */
	public boolean isLeftToRightDirection() {
		AppLog.error("BCPdfView", "읽기 방향 : " + pdfView.getBookDirection());
		AppLog.error("BCPdfView", "읽기 방향 : " + !pdfView.isBookReadDirectionR2L());
		return !pdfView.isBookReadDirectionR2L();
    }

	void setMenuVisible(boolean isMenuVisible) {
		menuVisible = isMenuVisible;
	}
	
	public boolean isMenuVisible() {
		return menuVisible;
	}
	
	public boolean isAudioTouchEnabled() {
		return audioTouchEnabled;
	}

	/**
	 * Only reports playing when the page has media; otherwise always false.
	 */
	public boolean isMediaPlayingNow() {
		boolean retVal = false;
		
		if (multimediaAvailable ) {
			retVal = pdfView.isMediaActivatedAsPlaying();
		}
		
		return retVal;
	}

	public boolean isMediaActivated() {
		return multimediaAvailable && pdfView.isMediaActivated();
	}

	/**
	 * With a pen selected only message 7105 goes out and the menu state is unchanged; otherwise
	 * the menu flag flips, 7100 (show) or 7101 (hide) is sent and the system UI is refreshed.
	 */
	private void toggleMenuVisibility() {
		if(penSelected) {
			handler.sendEmptyMessage(7105);
		} else  {
			if (menuVisible) {
				menuVisible = false;
				handler.sendEmptyMessage(7101);
			} else {
				menuVisible = true;
				handler.sendEmptyMessage(7100);
			}
			ViewerBridge.getInstance().updateSystemUi((Activity) context);
		}

	}

	
	/**
	 * A pending step is cancelled first, so calls made within 300 ms collapse into one 2011
	 * message. Below index 0 it pages back, and updateTextParagraphs then moves the index to the
	 * last paragraph and sends the 2011 message.
	 */
	public void goToPreviousParagraph() {
		if(prevParagraphRunnable != null) {
			handler.removeCallbacks(prevParagraphRunnable);	
		}
		
		if(paragraphIndex < 0) {
			prevParagraphPending = true;
			goToPrevPage();
		}else {
			paragraphIndex--;
			prevParagraphRunnable = new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(2011);
				}
			};
			handler.postDelayed(prevParagraphRunnable, 300);
		}
	}
	
	/**
	 * Mirror of goToPreviousParagraph: past the last index it pages forward, and
	 * updateTextParagraphs then sets index 0 and posts nextParagraphRunnable; otherwise one 2011
	 * message goes out 300 ms after the last of several quick calls.
	 */
	public void goToNextParagraph() {
		if(nextParagraphRunnable != null) {
			handler.removeCallbacks(nextParagraphRunnable);
		}
		
		// textParagraphs must already be loaded by updateTextParagraphs.
		if(paragraphIndex >= textParagraphs.size()) {
			nextParagraphPending = true;
			goToNextPage();
		}else {
			paragraphIndex++;
			nextParagraphRunnable = new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(2011);
				}
			};
			handler.postDelayed(nextParagraphRunnable, 300);
		}
	}

    /**
     * Highlights the paragraph at paragraphIndex on the current page and returns its text; with no
     * valid index or no paragraph list the error is logged and null is returned.
     */
    public String getCurrentParagraphText() {
        AppLog.logDebug("BCPdfView", "getStopPosion");
        String value = null;

        try {
            int curPage = pdfView.getPage();
            TextParagraph text = textParagraphs.get(paragraphIndex);

            pdfView.highlightPageText(curPage, text);

            value = text.getText();
        }
        catch(Exception e) {
            AppLog.errorWithTrace("BCPdfView", e);
        }

        return value;
    }

    /**
     * Advances one paragraph and highlights it on the page shown when the call began. Past the
     * last paragraph the index becomes -1, the page turns and null comes back. Example with 3
     * paragraphs: index 2 moves to 3, so it is reset to -1 and the page turns.
     */
    public TextParagraph goToNextView() {
        AppLog.logDebug("BCPdfView", "getPageList");
        int orientation = WindowHelper.getOrientation(context);
        int pageNumber = pdfView.getPage();
        if(textParagraphs != null) {
            paragraphIndex++;
            if(paragraphIndex  >= textParagraphs.size()){
                AppLog.logDebug("BCPdfView", "getPageList = " + !(paragraphIndex  < textParagraphs.size()));
                paragraphIndex  = -1;

                boolean isAsis = ViewerSettings2.getInstance().getScrollEffect(context).equals("3");
                boolean landTwo = ViewerSettings2.getInstance().getPdfLandTwopage(context).equals("true");
                // In landscape two-page layout the next page is requested directly as page + 1;
                // otherwise the engine's nextPage decides the step.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && !isAsis && landTwo) {
                    pdfView.page(pageNumber+1);
                }else {
                    pdfView.nextPage();
                }

            }

            int paragraphIdxCurView = paragraphIndex ;

            // -1 means the page just turned, so the highlight is cleared and the walk restarts on
            // the next call at index 0.
            if(paragraphIdxCurView != -1) {
                TextParagraph text = textParagraphs.get(paragraphIdxCurView);
                pdfView.highlightPageText(pageNumber, text);
                AppLog.logDebug("BCPdfView", "getPageList = " + pageNumber);
                AppLog.logDebug("BCPdfView", "TextParagraph = " + text.getText());
                return text;
            }

            pdfView.clearPageTextHighlight();

        }

        return null;
    }
	
	/**
	 * Returns 1 when no view exists, which keeps percent calculations from dividing by zero.
	 */
	public int getPageCount() {
		int retVal = 1;
		if (pdfView != null) {
			retVal = pdfView.getPageCount();
		}
		return retVal;
	}
	
	/**
	 * Height of the current page at the current zoom, in the units the engine reports.
	 */
	public int getCurrentPageHeight() {
		return pdfView.getPageHeight(pdfView.getPage(), pdfView.getZoom());
	}
	
	public int getPageWidth() {
		return pdfView.getPageWidth(pdfView.getPage(), pdfView.getZoom());
	}
	
	public void setAudioTouchEnabled(boolean audioTouchEnabled) {
		this.audioTouchEnabled = audioTouchEnabled;
	}
	
	void setPageChangeSuppressed(boolean suppressPageChanged) {
		this.pageChangeSuppressed = suppressPageChanged;
	}
	
	void markBackgroundPageChange() {
		this.backgroundPageChange = true;
	}
	
	/**
	 * Any non-zero value counts as playing; while playing, normal page turns skip the flip sound
	 * and the system UI update.
	 */
	void setTtsPlaying(int isTTSPlay) {
        ttsPlaying = isTTSPlay != 0;
        AppLog.logWarn( "BCPdfView", "isTTSPlay ==> " + ttsPlaying);
	}

    void setMediaRepeat(boolean isRepeat) {
        pdfView.setMediaRepeat(isRepeat);
    }

	void setWriteAnnotationHidden(boolean value){
		writeAnnotationHidden = value;
	}

	public void setSearchKeyword(String keyword) {
		searchKeyword = keyword;
	}

	/**
	 * Sets both static palm-rejection flags to the inverse of disabled, so the setting applies to
	 * every PDFView in the process.
	 */
	public void setPalmRejectionDisabled(Boolean disabled) {
		boolean palmRejection;
		if (disabled) {
			palmRejection = false;
		} else {
			palmRejection = true;
		}
		LibConfiguration.PALM_REJECTION = palmRejection;
		LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION = palmRejection;
	}
	
	/**
	 * Applies layout for the current orientation after posting to the view, since the 150 ms delay
	 * lets the view settle first. Landscape uses a double-page spread unless there is no media and
	 * either scrolling is continuous or two-page is off; portrait always uses a single page fitted
	 * whole.
	 */
	void applyPageFitting() {
        if (WindowHelper.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            if (pdfView != null) {
				pdfView.postDelayed( new Runnable() {
					@Override
					public void run() {

						if( pdfView != null ){

							String blankPage = ViewerSettings2.getInstance().getBlankPageType( context );
							// A cover counts as present when the blank-page setting is "BLANK" and
							// always when the page has media.
							boolean coverExists = blankPage.equals( "BLANK" )? true: false;
							if( multimediaAvailable ){
								coverExists = true;
							}

							pdfView.setDoublePageCoverExists( coverExists );

							WindowUtil.applyWindowInsets( (Activity) context, pdfView, writeViewModel.getHasPenSupport() );


							boolean isAsis = ViewerSettings2.getInstance().getScrollEffect(context).equals("3");
							boolean landTwo = ViewerSettings2.getInstance().getPdfLandTwopage(context).equals("true");
							// Single page at fit-width scrolled to the top; any media forces the
							// spread branch.
							if (!multimediaAvailable && (isAsis || !landTwo)) {
								pdfView.setDoublePageViewing(false);
								pdfView.setFittingMode(PDFView.FITTING_WIDTH);
								pdfView.pageScrollTo( 0, 0 );
							} else {
								pdfView.setDoublePageViewing(true);

							}

						}
					}
				}, 150);
            }
        } else {
            // Insets are applied on the next frame and the single-page fit after 150 ms.
            if (pdfView != null) {
				pdfView.post( new Runnable() {
					@Override
					public void run() {
						if( pdfView != null )
						WindowUtil.applyWindowInsets( (Activity) context, pdfView, writeViewModel.getHasPenSupport() );
					}
				} );
				pdfView.postDelayed( new Runnable() {
					@Override
					public void run() {
						if( pdfView != null ){
							pdfView.setDoublePageViewing(false);
							pdfView.setFittingMode(PDFView.FITTING_PAGE);
						}

					}
				}, 150);
            }
        }

		// Once the document is open, the page number and its bookmark state are re-sent for the
		// new layout.
		if (pdfView != null && documentOpened) {
			pdfView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if( pdfView != null )
						showPageNumber( context, pdfView.getPage());
				}
			}, 150);
		}
	}

	public void refreshViewerLayout() {
		applyPageFitting();
	}

    /**
     * Posts through a new Handler on the calling thread's looper, so the calling thread must have
     * a Looper; the clearing runs after the current message is handled.
     */
    public void clearTextHighlightAndSelection(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                pdfView.clearPageTextHighlight();
                pdfView.disposeTextSelection();
            }
        });
    }
	
	/**
	 * Renders a thumbnail of the current page at its width for the current zoom; the height is
	 * computed only for the log.
	 */
	public Bitmap captureThumbnail() throws Exception {
		int pdf_W = pdfView.getPageWidth(pdfView.getPage(), pdfView.getZoom());
		int pdf_H = pdfView.getPageHeight(pdfView.getPage(), pdfView.getZoom());
		Bitmap resultBitmap = pdfView.thumbnail(pdfView.getPage(), pdf_W, true, false);
		AppLog.logLongInfo("BCPdfView", "pdf_W ==> " + pdf_W);
		AppLog.logLongInfo("BCPdfView", "pdf_H ==> " + pdf_H);


		return resultBitmap;
	}

    /**
     * Ends any stroke in progress and refreshes the undo toolbar.
     */
    public void saveAnnotations(){

        finishFreehandAnnotation( true );
    }

    /**
     * Ends freehand input: a stroke in progress is confirmed when it has content to undo and
     * cancelled when empty; when no stroke is in progress the cancel still runs to leave freehand
     * mode.
     */
    public void finishFreehandAnnotation( boolean updateToolbarIfSameTool ){
		if (pdfView != null) {
			// Freehand 라인도 그리고있었다면, 그리던 라인을 정상 등록합니다.
			if(pdfView.isNowCreatingAnnotationFreehand()) {
				if(pdfView.addAnnotationFreehandCanUndo()) {
					pdfView.addAnnotationFreehandEndConfirm();
				} else {
					pdfView.addAnnotationFreehandEndCancel();
				}
			} else {
				pdfView.addAnnotationFreehandEndCancel();
			}

            // Passing false skips the undo manager refresh.
            if( updateToolbarIfSameTool )
                undoManager.refresh();
		}
    }

    /**
     * Puts the engine into freehand drawing mode with the flag set to true.
     */
    public void startFreehandAnnotation() {
		if (pdfView != null) {

			AppLog.logDebug("4563", "addAnnotationFreehandStart ==");
            AppLog.logDebug("4563", "addAnnotationFreehandStart ==");
			pdfView.addAnnotationFreehandStart(true);
		}
	}

    /**
     * Only one export runs at a time: a call made while one is in progress is dropped, not queued.
     * savingStateSubject receives true here and false from whichever end callback fires. The work
     * runs on the Schedulers.io() scheduler and the results arrive on the main thread.
     */
    public void exportXfdfAnnotations() {
        // 1. 파일 경로 정의
        AppLog.logDebug("---", "exportXFDF ======");

        // Both files live in the book's folder: the .xfdf.gz path is rewritten on each export and
        // the .txt path receives a copy of its previous contents.
        String uri = FileUtil2.getBookDirectory(ViewerConfig.getInstance().getContentPath()) + "annotationwriting.xfdf.gz";
        String destFilePath = FileUtil2.getBookDirectory(ViewerConfig.getInstance().getContentPath()) + "annotationwriting.txt";

        if (exportDisposable == null) {
            savingStateSubject.onNext( true );
            exportDisposable = createExportObservable( uri, destFilePath )
                    .subscribeOn(Schedulers.io())
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribe(this::onExportComplete, this::onExportError, this::onExportFinished);
        }
    }

    /**
     * Loads saved annotations off the main thread; a call made while an import is running is
     * dropped.
     */
    public void importXfdfAnnotations() {

        AppLog.logDebug("---", "importXFDF ======");

        if (importDisposable == null) {
            importDisposable = createXfdfImportObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribe(this::onImportComplete, this::onImportError, this::onImportFinished);
        }
    }

    /**
     * All three end handlers dispose and clear importDisposable so the next import can start.
     */
    private void onImportComplete(Void unused) {
        if (importDisposable != null) {
            importDisposable.dispose();
        }
        importDisposable = null;
    }

    private void onImportError(Throwable throwable) {
        if (importDisposable != null) {
            importDisposable.dispose();
        }
        importDisposable = null;
    }

    private void onImportFinished() {
        if (importDisposable != null) {
            importDisposable.dispose();
        }
        importDisposable = null;
    }

    /**
     * Replaces every annotation in the document with those in the saved XFDF file. All annotations
     * are deleted before the file is opened, so when the file cannot be read the document is left
     * with none and the error goes to the subscriber.
     */
    public Observable<Void> createXfdfImportObservable() {
        return Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) {

                AppLog.logDebug("---", "importXFDF ======");

                String uri = FileUtil2.getBookDirectory(ViewerConfig.getInstance().getContentPath()) + "annotationwriting.xfdf.gz";

                AppLog.logDebug("---", "uri : " + uri);

                try {
                    pdfView.deleteAllAnnotation();


                    try ( FileInputStream input = new FileInputStream( new File(uri) ) ) {

                        pdfView.importXFDF( input );
                    }
                    emitter.onComplete();
                }  catch (Exception e) {
                    AppLog.error("---", e.toString());
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * Deletes the annotation file when it exists with 0 bytes and the .txt copy also exists, after
     * sending message 7302; onOpenCompleted runs this before importing.
     */
    private void cleanupTempAnnotationFiles(){

        String uri = FileUtil2.getBookDirectory(ViewerConfig.getInstance().getContentPath()) + "annotationwriting.xfdf.gz";
        String destFilePath = FileUtil2.getBookDirectory(ViewerConfig.getInstance().getContentPath()) + "annotationwriting.txt";

        File localSourceFile = new File( uri );
        File textFile = new File( destFilePath );

        if ( localSourceFile.exists() ){//annotationwriting.xfdf.gz 파일이 존재 하는지 확인
            AppLog.logDebug("BCPdfView", "annotationwriting.xfdf.gz size = " + localSourceFile.length());

            // 0 byte annotation file next to a text copy is removed
            if( textFile.exists() && localSourceFile.length() == 0 ) {

                handler.sendEmptyMessage( 7302 );

                if( localSourceFile.delete() ){
                    AppLog.logDebug("BCPdfView", "annotationwriting.xfdf.gz delete complete");
                }else{
                    AppLog.logDebug("BCPdfView", "annotationwriting.xfdf.gz delete failed");
                }
            }
        }
    }

	/**
	 * Export steps: if the annotation file is absent, write XFDF straight into it; otherwise first
	 * copy its old contents to destFilePath, then overwrite it. After either write, finger mode
	 * re-arms the eraser or freehand pen, because saving ends the current stroke.
	 */
	public Observable<Void> createExportObservable( String uri, String destFilePath ) {
		return Observable.create(new ObservableOnSubscribe<Void>() {

			@Override
			public void subscribe(ObservableEmitter<Void> emitter) {

				File uriSrc = new File(uri);
				File destFile = new File(destFilePath);

				AppLog.logDebug("---", "sourceFile : " + uriSrc);
				AppLog.logDebug("---", "destFile : " + destFile);

				// Refuses to run when the copy target is a directory, before any file is touched.
				if (destFile.isDirectory()) {
					emitter.onError(new RuntimeException("Destination path is already a directory."));
					return;
				}

				if (!uriSrc.exists()) {
					try {
						BufferedWriter writer;
						File newFile = new File(uri);
						writer = new BufferedWriter(new FileWriter(newFile));

						// The open stroke is finished and clearing mode ended before exporting, so
						// the exported XFDF includes the last stroke.
						saveAnnotations();
                        endAnnotationClear();
						pdfView.exportXFDF(writer);
						writer.close();

						// In finger mode the pen is re-armed; the view model's pen value must be
						// set, since requireNonNull throws otherwise.
						if( writeViewModel.isFingerModeOn() ) {
							PenInfo penInfo = writeViewModel.getPenInfo().getValue();
							Objects.requireNonNull(penInfo);
							if( penInfo.getPenType() == PenType.eraser ) {
								clearInkAnnotations();
							} else {
								startFreehandAnnotation();
							}
						}

					} catch ( Exception ex ){
						emitter.onError(new FileNotFoundException("The source file does not exist. Please check the source path."));
					}
					// After an onError from the catch, this onComplete has no effect, since the
					// emitter delivers only one terminal event.
					emitter.onComplete();
					return;
				}

				// Copies in 1024-byte chunks until read returns -1 (or 0), then rewrites the
				// source file; both streams close when the try block ends.
				try ( FileInputStream fis = new FileInputStream(uriSrc);
					  FileOutputStream fos = new FileOutputStream(destFile) ) {
					byte[] buffer = new byte[1024];
					int length;
					while ((length = fis.read(buffer)) > 0) {
						fos.write(buffer, 0, length);
					}

					BufferedWriter writer;
					AppLog.logDebug("---", "uri : " + uri);
					File newFile = new File(uri);
					writer = new BufferedWriter(new FileWriter(newFile));

					saveAnnotations();
					endAnnotationClear();
					pdfView.exportXFDF(writer);
					writer.close();

					if( writeViewModel.isFingerModeOn() ) {
						PenInfo penInfo = writeViewModel.getPenInfo().getValue();
						Objects.requireNonNull(penInfo);
						if( penInfo.getPenType() == PenType.eraser ) {
							clearInkAnnotations();
						} else {
							startFreehandAnnotation();
						}
					}

					emitter.onComplete();
				} catch (Exception ex) {
					emitter.onError(ex);

				}
			}
		});
	}

    /**
     * All three end handlers dispose and clear exportDisposable so the next export can start, and
     * each emits false on savingStateSubject.
     */
    private void onExportComplete(Void unused) {

        AppLog.logDebug( "---", "unused ====> " );

        if( exportDisposable != null ){
            exportDisposable.dispose();
        }

        exportDisposable = null;

        savingStateSubject.onNext(false);
    }

    private void onExportError(Throwable throwable) {
        AppLog.logDebug( "---", "throwable ====> " + throwable.toString() );

        if( exportDisposable != null ){
            exportDisposable.dispose();
        }

        exportDisposable = null;

        // The throwable's text is shown to the user.
        Toast toast = Toast.makeText(context, throwable.toString(), Toast.LENGTH_SHORT );
        toast.show();

        savingStateSubject.onNext(false);
    }

    private void onExportFinished() {
        AppLog.logDebug( "---", "onComplete ====> " );

        if( exportDisposable != null ){
            exportDisposable.dispose();
        }

        exportDisposable = null;

        savingStateSubject.onNext(false);
    }

    /**
     * Called when a different page is tried; in finger mode the current ink is exported so strokes
     * are saved page by page.
     */
    public void updateAnnotationIfNeeded() {
        if( writeViewModel.isFingerModeOn() ){
            // 페이지가 이동될때마다 기존 라인을 그리던것이있다면 등록을해준다
            exportXfdfAnnotations();
        }
    }

	/**
	 * Changing pen color or width ends the current stroke first (confirm if it has content, else
	 * cancel), so the old stroke keeps its color; drawing then restarts with the new settings.
	 */
	public void setFreehandColorAndWidth( int color, float width ){

        AppLog.logDebug( "---", "setFreehandAnnotationDrawingColor ====>" );

        if( pdfView != null ) {

            AppLog.logDebug( "---", "mPdfView != null ==>" );

            if(pdfView.isNowCreatingAnnotationFreehand()) {
                if(pdfView.addAnnotationFreehandCanUndo()) {
                    pdfView.addAnnotationFreehandEndConfirm();
                } else {
                    pdfView.addAnnotationFreehandEndCancel();
                }
            }
            else{
                pdfView.addAnnotationFreehandEndCancel();
            }

            pdfView.setFreehandAnnotationDrawingColor( color );

            pdfView.setFreehandAnnotationDrawingStrokeWidth( width );

            AppLog.logDebug("4563", "setFreehandAnnotationDrawingColor ==");

            pdfView.addAnnotationFreehandStart();

        }
    }

    /**
     * Sends message 7004 with whether the given page is bookmarked; needs bookmarkStore from
     * openPdf.
     */
    void sendPageNumberMessage(String pageNumber) {
		boolean retVal = bookmarkStore.hasBookmarkAtPage(pageNumber);
		Message msg = new Message();
		msg.what = 7004;
		msg.obj = retVal;
		handler.sendMessage(msg);
	}

	/**
	 * Stores the current page as the read position and saves the store; does nothing before
	 * openPdf.
	 */
	public void saveCurrentPageBookmark() {
		if (bookmarkStore != null) {
            bookmarkStore.setPageNumber(pdfView.getPage() + "");
			bookmarkStore.save();
		}
	}

	/**
	 * Starts the engine's clearing mode for ink annotations only. Fling paging is switched off
	 * while the mode is started and switched back on afterwards.
	 */
	public void clearInkAnnotations() {

		if (pdfView != null) {

            LibConfiguration.NOSCROLL_MODE_PAGING_WITH_FLING = false;

			List<Class> annotationClasses = new ArrayList<Class>();
			annotationClasses.add(InkAnnotation.class);

            pdfView.clearAnnotationStart(null, annotationClasses);


            LibConfiguration.NOSCROLL_MODE_PAGING_WITH_FLING = true;
		}

	}

	/**
	 * Saves the bookmark store without changing the stored page.
	 */
	void closeBookmarkStore() {
		if (bookmarkStore != null) {
			bookmarkStore.save();
		}
	}

	/**
	 * Saves the read position, stops a running search and detaches the view listeners before
	 * closing, so no page callbacks arrive during close; does nothing when no document is open.
	 */
	public void closeDocument() {
        if( pdfView != null && pdfView.isOpened() ) {

			if (bookmarkStore != null) {
                bookmarkStore.setPageNumber(pdfView.getPage() + "");
				bookmarkStore.save();
			}

			if (searchService != null && searchService.isSearchingNow()) {
				searchService.disposeSearch();
			}
			pdfView.setPDFViewListener(null);
			pdfView.setPDFViewListenerEx(null);
			pdfView.setOnPageChangeInBackgroundListener(null);

			pdfView.closePDF();
		}
	}

	/**
	 * Releases lists and the view reference; after this, methods that call pdfView without a null
	 * check throw NullPointerException.
	 */
	public void destroy() {
		AppLog.log("BCPdfViewdestroy");
		// A null token removes every pending callback and message on the handler passed in,
		// including those posted by other users of that handler.
		handler.removeCallbacksAndMessages(null);
		if (bookmarkList != null) {
			bookmarkList.clear();
			bookmarkList = null;
		}
		if (searchResults != null) {
			searchResults.clear();
			searchResults = null;
		}
		if (outlineEntries != null) {
			outlineEntries.clear();
			outlineEntries = null;
		}
		if (outlineTitles != null) {
			outlineTitles.clear();
			outlineTitles = null;
		}
		pdfView = null;
	}

    /**
     * With media present it pauses only when something is playing and continuePlaying is false;
     * without media it calls mediaPause whenever the view exists.
     */
    public void pauseMediaIfPlaying(boolean continuePlaying) {
        PDFView handle = null;

        if (this.multimediaAvailable) {
            handle = this.pdfView;
			if (handle == null || !handle.isMediaActivatedAsPlaying() || continuePlaying) {
				return;
			}
		} else {
            handle = this.pdfView;
			if (handle == null) {
				return;
			}
        }

        handle.mediaPause();
	}

	/**
	 * For media that is neither playing nor paused, the first audio of the current page is
	 * started; paused media, and pages without media, go through mediaResume.
	 */
	public void resumeMedia() {
		if (multimediaAvailable && !pdfView.isMediaActivatedAsPausing()) {
			if (pdfView.isMediaActivatedAsPlaying()) {
				return;
			}
			pdfView.playFirstAudioFromPage(pdfView.getPage());
		} else {
			pdfView.mediaResume();
		}
	}

	/**
	 * Sets up the bookmark store, registers the selection menu and opens book.dat as a stream: DRM
	 * type 0 reads the file directly and type 2 decrypts it through DrmUtil. The page to open
	 * comes from the stored read position. Returns true once openPDF has been started, and
	 * completion is reported through onOpenCompleted.
	 */
	public boolean openPdf() {

        AppLog.errorTagged( "BCPdfView", "openPDF" );

        // The store must exist before the document opens, because onOpenCompleted and later page
        // changes read bookmark state from it.
        bookmarkStore = new AnnotationManager();
        bookmarkStore.setBookmarkFileName(BookHelper.BOOKMARK_FILE);
        bookmarkStore.setBookmarkHistoryFileName(BookHelper.BOOKMARK_HISTORY_FILE);
        bookmarkStore.setReadPositionFileName(BookHelper.READ_POSITION_FILE);
        bookmarkStore.setContentsPath(ViewerConfig.getInstance().getContentPath());
        bookmarkStore.initialize();

        setupContextMenu();

		InputStream stream = null;
		BookInfo bookInfo = null;

		try {
			String filepath = FileUtil2.getBookDirectory(ViewerConfig.getInstance().getContentPath()) + "book.dat";
			AppLog.logDebug("openPDF", "contentFilePath ===> " + filepath);

			int drmType = 0;
			AppLog.debugTagged("BCPdfView", "DRMType : " + ViewerConfig.getInstance().getDrmType());
			drmType = (int) ViewerConfig.getInstance().getDrmType();

			// Any DRM type other than 0 or 2 leaves stream null, and the method returns false.
			switch (drmType) {
			case 0:
				stream = new FileInputStream(filepath);
				break;

			case 2:
				bookInfo = new BookInfo();
				bookInfo.barCode = ViewerConfig.getInstance().getBarcode();
				bookInfo.subBarcode = ViewerConfig.getInstance().getSubBarcode();
				bookInfo.userId = ViewerConfig.getInstance().getUserId();
				bookInfo.orderNo = ViewerConfig.getInstance().getOrderNo();
				bookInfo.fileType = ViewerConfig.getInstance().getFileType();
                bookInfo.service_type = ViewerConfig.getInstance().getServiceType();
				bookInfo.orderNo = ViewerConfig.getInstance().getOrderNo();
				bookInfo.title = ViewerConfig.getInstance().getTitle();
				stream = DrmUtil.openDecryptedStream(new File(filepath), bookInfo);
				break;
			}
			
			if(stream == null){
				return false;
			}
		} catch (NetworkOnMainThreadException ne) {
			AppLog.infoTagged("BCPdfView", "eDALRINEX_CERT_FAIL_LIC_NO_EXCEPTION");

			String msg = NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock() ? "컨텐츠를 다시 한번 선택해 주세요." : "네트워크 연결이 불안정합니다.\n" +
					"네트워크 정상 연결 하신 후 컨텐츠를 다시 한 번 선택해 주세요.";

			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

			return false;
		} catch (Exception e) {
			AppLog.errorWithTrace("BCPdfView", e);
			ViewerBridge.getInstance().handleOpenError(e, bookInfo);
			return false;
		}

        // Falls back to page 1 when the stored page number is missing or not a number.
        int page = 1;
		try {
			page = Integer.parseInt(bookmarkStore.getPageNumber());
		} catch (Exception e) {
			AppLog.errorWithTrace("BCPdfView", e);
		}
		
		try {
			// The stream is handed to the engine here; on failure the catch blocks close it
			// themselves.
			pdfView.openPDF(stream, page);
			return true;

		} catch (NetworkOnMainThreadException ne) {
			CloseUtil.close(stream);
			AppLog.infoTagged("BCPdfView", "eDALRINEX_CERT_FAIL_LIC_NO_EXCEPTION");

			String msg = NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock() ? "컨텐츠를 다시 한번 선택해 주세요." : "네트워크 연결이 불안정합니다.\n" +
					"네트워크 정상 연결 하신 후 컨텐츠를 다시 한 번 선택해 주세요.";

			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

			return false;
		} catch (Exception e) {
			AppLog.errorWithTrace("BCPdfView", e);
			ViewerBridge.getInstance().handleOpenError(e, bookInfo);
			CloseUtil.close(stream);
			return false;
		}
	}

    /**
     * Records each added annotation in the undo store, whether the event carries a single
     * annotation or a list.
     */
    @Override
    public void onAnnotationAdded(AnnotationEvent annotationEvent) {

        if( annotationEvent != null ) {
            Annotation annotation = annotationEvent.current;
            if (annotation != null) {
                trackAddedAnnotation(annotation); // 노트 추가 -> pdf undo store 추가
            } else {
                List<Annotation> annotations = annotationEvent.currents;
                if ( annotations != null && annotations != null && !annotations.isEmpty()) {
                    for (Annotation currentAnnotation : annotations) {
                        trackAddedAnnotation(currentAnnotation); // 노트 추가 -> pdf undo store 추가
                    }
                }
            }
        }
    }

    @Override
    public void onAnnotationAppearenceChanged(AnnotationEvent annotationEvent) {

    }

    @Override
    public void onAnnotationFlattened(AnnotationEvent annotationEvent) {

    }

    @Override
    public void onAnnotationImported(AnnotationEvent annotationEvent) {

    }

    @Override
    public void onAnnotationLookuped(AnnotationEvent annotationEvent) {

    }

    /**
     * Removal counterpart of onAnnotationAdded; unlike that method it expects a non-null event.
     */
    @Override
    public void onAnnotationRemoved(AnnotationEvent annotationEvent) {
        Annotation annotation = annotationEvent.current;

        if (annotation != null) {
            trackRemovedAnnotation(annotation);
        } else {
            List<Annotation> annotations = annotationEvent.currents;
            if (annotations != null && annotations != null && !annotations.isEmpty()) {
                for (Annotation currentAnnotation : annotations) {
                    trackRemovedAnnotation(currentAnnotation);
                }
            }
        }
    }

    @Override
    public void onAnnotationTapped(AnnotationEvent annotationEvent, MotionEvent motionEvent) {

    }

    @Override
    public void onAnnotationUpdated(AnnotationEvent annotationEvent) {

    }

    @Override
    public void onAnnotationsAllInvalidated() {

    }

    /**
     * Drag start and move report dragging as true and the end reports false, all through
     * clearDragSubject.
     */
    @Override
    public void onClearDragEnd(MotionEvent event) {
        Log.e("BCPdfView", "onClearDragEnd: " + event.getX() + ", " + event.getY());
        emitClearDrag(false, event);
    }

    @Override
    public void onClearDragMove(MotionEvent event) {
        Log.e("BCPdfView", "onClearDragMove: " + event.getX() + ", " + event.getY());
        emitClearDrag(true, event);
    }

    @Override
    public void onClearDragStart(MotionEvent event) {
        Log.e("BCPdfView", "onClearDragStart: " + event.getX() + ", " + event.getY());
        emitClearDrag(true, event);
    }

	/**
	 * Builds the outline list once and returns the cached list afterwards; before the outline is
	 * parsed it returns an empty list and keeps it empty, so a later call can still fill it.
	 */
	ArrayList<ContentsItem> buildOutlineList() {
		if(outlineEntries != null && bookmarkList.size() == 0) {
			for(OutlineEntry entry : outlineEntries) {
				ContentsItem item = new ContentsItem();
				item.setLabel(entry.getLabel());
				item.setPage(entry.getPageNumber() + "");
				item.setTitle(entry.getTitle());
				item.setDepth(entry.getDepth());
				bookmarkList.add(item);
			}
		}
		return bookmarkList;
	}

	/**
	 * Converts stored bookmarks into list items, reformatting creation times from
	 * yyyy-MM-dd-HH-mm-ss to yyyy.MM.dd HH:mm:ss, and sorts them by sortOrder.
	 */
	ArrayList<BookmarkItem> buildBookmarkList() {
        ArrayList<AnnotationBookmark> bookmarks = bookmarkStore.getBookmarks();
        int length = bookmarks.size();
        ArrayList<BookmarkItem> bookmarkItems = new ArrayList<BookmarkItem>();

        for (int i = 0; i < length; i++) {
            BookmarkItem item = new BookmarkItem();
            item.setItemId(bookmarks.get(i).mUniqueID);
            item.setItemPage(bookmarks.get(i).mPage);
            item.setItemTime(FileUtil2.convertDateFormat(bookmarks.get(i).mCreationTime, "yyyy-MM-dd-HH-mm-ss",
                    "yyyy.MM.dd HH:mm:ss"));
            item.setItemName(bookmarks.get(i).mText);
            bookmarkItems.add(item);
        }

        BookmarkSorter.sort(bookmarkItems, sortOrder);

        return bookmarkItems;
	}

	public int getBookmarkCount() {
		return bookmarkStore.getBookmarkCount();
	}

	/**
	 * page is 1-based and must be between 1 and the number of page entries; otherwise the result
	 * is an empty string.
	 */
	public String getOutlineTitle(int page) {
		String value = "";
		if(outlineTitles != null && outlineTitles.size() >= page && outlineTitles.size() > 0) {
			value = outlineTitles.get(page - 1).getTitle();
		}
		return value;
	}
	
	/**
	 * Same lookup as getOutlineTitle, returning the outline number or -1 when the page has none.
	 */
	public int getOutlinePage(int page) {
		int value = -1;
		if(outlineTitles != null && outlineTitles.size() >= page && outlineTitles.size() > 0) {
			value = outlineTitles.get(page - 1).getOutlineNumber();
		}
		return value;
	}

	String getSearchKeyword() {
		return searchKeyword;
	}

	int getSearchResultCount() {
		return searchResults != null ? searchResults.size() : 0;
	}
	
	public ArrayList<ContentsItem2> getSearchResults() {
        return searchResults;
    }

	/**
	 * Starts a bookmark toggle for the visible page: message 7000 goes out, the page is chosen as
	 * in showPageNumber, and its styled text is handed to a BookmarkAdder built with this object,
	 * which is the HeadlineListener below.
	 */
	public void addBookmark() {
		AppLog.infoTagged("BCPdfView", "addBookmark()");
		handler.sendEmptyMessage(7000);
		BookmarkAdder bookmarkAdder = new BookmarkAdder(this);

		int page = pdfView.getPage();

		if (WindowHelper.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
			boolean isAsis = ViewerSettings2.getInstance().getScrollEffect(context).equals("3");
			boolean landTwo = ViewerSettings2.getInstance().getPdfLandTwopage(context).equals("true");
			if (!isAsis && landTwo || multimediaAvailable) {
				if (pdfView.isLeftInDoublePageView(pdfView.getPage())) {
					if (isLeftToRightDirection()) {
						page = pdfView.getPage() + 1;
					} else {
						page = pdfView.getPage() - 1;
					}
				}
			}
		}

		bookmarkAdder.parse(pdfView.getPageStyledText(page));
	}

	/**
	 * Marks the keyword in each result, appends it to the shared result list and sends 7202; a
	 * null list changes nothing.
	 */
	@Override
	public void onSearchResult(List<ContentsItem2> results) {
		if (results != null) {
			for (ContentsItem2 item : results) {
				item.setHighlightedText(FileUtil2.highlightKeyword(context, item.getText().toString(), getSearchKeyword()));
				searchResults.add(item);
			}
			handler.sendEmptyMessage(7202);
		}
	}

	/**
	 * Finishes a bookmark toggle for the visible page, using the first non-blank of: the parsed
	 * headline, the page's outline title, the book title. Saves the store and sends the new state
	 * as message 7004, followed by 7001.
	 */
	@Override
	public void onHeadlineParsed(HeadlineParseResult headlineParseResult) {
		
		AppLog.infoTagged("BCPdfView", "resultHeadlineParse()");
		
		int page = pdfView.getPage();
		
		
		if (WindowHelper.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
			boolean isAsis = ViewerSettings2.getInstance().getScrollEffect(context).equals("3");
			boolean landTwo = ViewerSettings2.getInstance().getPdfLandTwopage(context).equals("true");
			if (!isAsis && landTwo || multimediaAvailable) {
				if (pdfView.isLeftInDoublePageView(pdfView.getPage())) {
					if (isLeftToRightDirection()) {
						page = pdfView.getPage() + 1;
					} else {
						page = pdfView.getPage() - 1;
					}
				}
			}
		}
		
		String headline = "";
		if(headlineParseResult != null) {
			headline = headlineParseResult.getHeadline();
		}
		
		if(headline.trim().length() == 0) {
			headline = getOutlineTitle(page);
		}
		
		if(headline.trim().length() == 0) {
			headline = ViewerConfig.getInstance().getTitle();
		}
		

		AnnotationBookmark newBookmark = new AnnotationBookmark(page + "", getOutlineTitle(page), headline);
		// Toggles the bookmark, so calling twice on a page adds and then removes it; the result is
		// the new state.
		boolean isBookmarked = bookmarkStore.toggleBookmark(newBookmark);
        saveCurrentPageBookmark();
		Message msg = new Message();
		msg.what = 7004;
		msg.obj = isBookmarked;
		handler.sendMessage(msg);

		handler.sendEmptyMessage(7001);
	}
	
	/**
	 * Keeps the previous outline lists when parsing fails; message 7003 is sent either way.
	 */
	@Override
	public void onOutlineParsed(boolean succeeded, OutlineParseResult outline) {
		AppLog.debugTagged("BCPdfView", "resultOutlineParse : " + succeeded);

        if (succeeded && outline != null) {

			outlineEntries = outline.getOutlineEntries();
			outlineTitles = outline.getPageEntries();
		}
		
		handler.sendEmptyMessage(7003);
	}

	/**
	 * Sends 7000 and then 7201 when a search begins.
	 */
	@Override
	public void onTextSearchStarted(TextSearchEvent searchEvent) {
		AppLog.infoTagged("BCPdfView", "onTextSearchStarted()");
		handler.sendEmptyMessage(7000);
		handler.sendEmptyMessage(7201);
	}

	/**
	 * Called once per page that matches; PageSearchTask matches the keyword in that page's styled
	 * text and reports through onSearchResult.
	 */
	@Override
	public void onTextSearchedInPage(TextSearchEvent searchEvent) {
		AppLog.debugTagged("BCPdfView", "onTextSearchedInPage : " + searchEvent.page);
				
		try {
			PageSearchTask task = new PageSearchTask(this);
			task.search(getSearchKeyword(), searchEvent.page, pdfView.getPageStyledText(searchEvent.page));
		} catch (Exception e) {
			AppLog.errorWithTrace("BCPdfView", e);
		}
	}

	@Override
	public void onTextSearchDisposed(TextSearchEvent searchEvent) {
		AppLog.infoTagged("BCPdfView", "onTextSearchDisposed()");
		handler.sendEmptyMessage(7001);
	}

	@Override
	public void onTextSearchProcess(int page, int maximum) {
		
	}

	/**
	 * Sends 7001 and then 7203 when the search completes.
	 */
	@Override
	public void onTextSearchFinished(TextSearchEvent searchEvent) {
		AppLog.infoTagged("BCPdfView", "onTextSearchFinished()");
		
		handler.sendEmptyMessage(7001);
		handler.sendEmptyMessage(7203);
	}

	/**
	 * In audio-touch mode every touch is consumed: on finger lift it sends 7101 or 7100 by the
	 * menu flag without changing that flag; otherwise touches pass through to the view.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (isAudioTouchEnabled() && event.getAction() == MotionEvent.ACTION_UP) {
			if (isMenuVisible()) {
				handler.sendEmptyMessage(7101);
			} else {
				handler.sendEmptyMessage(7100);
			}
		}
		return isAudioTouchEnabled();
	}
	
	/**
	 * Open sequence: mark ready, request the media list, load paragraphs, record the first page in
	 * history, send bookmark state, parse the outline, then remove an empty annotation file and
	 * import saved annotations.
	 */
	@Override
	public void onOpenCompleted(PDFViewEvent pdfViewEvent) {
		AppLog.infoTagged("BCPdfView", "onOpenCompleted");
		
		documentOpened = true;
		
		pdfView.asyncGetMultimediaPlayList(this);
		
		updateTextParagraphs(pdfView.getPage());
		
		recordPageHistory(pdfViewEvent.page);
		
		sendPageNumberMessage(pdfViewEvent.page + "");
		
		
		outlineManager.parse(pdfView.getOutline(), pdfView.getPageCount());


		// Runs before the import so that an emptied file is removed rather than imported.
		cleanupTempAnnotationFiles();

        importXfdfAnnotations();

	}
	
	/**
	 * Like pageToPercent for the current page but rounded: page 2 of 3 gives 67.
	 */
	public int getCurrentPagePercent() {
		double percentValue = (((double) getCurrentPage() / getPageCount()) * 100);
		if (getCurrentPage() == -1 || getCurrentPage() == 1) {
			percentValue = 0;
		} else if (getCurrentPage() == this.getPageCount()) {
			percentValue = 100;
		}
		return (int) Math.round(percentValue);
	}
	
	@Override
	public void onSavedAs(PDFViewEvent pdfViewEvent) {
		
	}

	@Override
	public void onViewUpdated(PDFViewEvent pdfViewEvent) {

	}

	@Override
	public void onLongPress(PDFViewEvent pdfViewEvent) {

	}

	@Override
	public void onDoubleTapUp(PDFViewEvent pdfViewEvent) {

	}

	/**
	 * A single tap toggles the menu, or with a pen selected sends 7105.
	 */
	@Override
	public void onSingleTapUp(PDFViewEvent pdfViewEvent) {
		AppLog.infoTagged("BCPdfView", "onSingleTapUp");

		toggleMenuVisibility();
	}

	@Override
	public void onLinkTapped(PDFViewEvent pdfViewEvent) {
		AppLog.infoTagged("BCPdfView", "onLinkTapped");
		Link link = pdfViewEvent.link;
		
		AppLog.debugTagged("BCPdfView", "onLinkTapped : " + link.isForPage());
		AppLog.debugTagged("BCPdfView", "onLinkTapped : " + link.isForURI());
		AppLog.debugTagged("BCPdfView", "onLinkTapped : " + link.getDestPage());
		AppLog.debugTagged("BCPdfView", "onLinkTapped : " + link.getDestURI());
		
		if (link.isForPage()) {
			// Link for page number.
			// Move to the page of the number returned by "getDestPage()".

			int destPage = link.getDestPage();
			// JUMP_MOVE records both the page left and the target in the history.
			movePage(destPage, PAGE_MOVE_TYPE.JUMP_MOVE);
		} else if (link.isForURI()) {
			// Link for URI.
			// Display a web browser for URI returned by "getDestURI()".

			String URI = link.getDestURI();
			// "https" also starts with "http", so those links are kept as they are.
			if (URI.startsWith("http")) {
				// For URI with scheme.
				// Nothing to do.
			} else {
				// For URI without scheme.
				// If scheme is not the "http", set to "http".
				URI = "http://" + URI;
			}

			try {
				Intent webIntent = new Intent();
				webIntent.setData(Uri.parse(URI));
				webIntent.setAction(Intent.ACTION_VIEW);
				context.startActivity(webIntent);
			} catch (Exception e) {
				AppLog.errorWithTrace("BCPdfView", e);
			}
		}
	}

	@Override
	public void onModifiedCallack(ModifiedCallback callback) {

	}

	/**
	 * Ends the current freehand line: confirmed when it has content to undo, cancelled otherwise.
	 */
	@Override
	public void onNewLine(String value) {
		if (pdfView != null) {
			if (pdfView.addAnnotationFreehandCanUndo()) {
				pdfView.addAnnotationFreehandEndConfirm();
			} else {
				pdfView.addAnnotationFreehandEndCancel();
			}
		}
	}

	@Override
	public void onNewLineStart() {

	}

	@Override
	public void onZoomChanged(PDFViewEvent pdfViewEvent) {

	}

	/**
	 * Runs on a new thread: marks the change as background, clears highlights, loads the page's
	 * paragraphs and updates the page indicator, so onPageChanged can skip reloading them.
	 */
	@Override
	public void onPageChangeInBackground(final int page) {
		new Thread() {
			@Override
			public void run() {
				backgroundPageChange = true;
				AppLog.logDebug("BCPdfView", "onPageChangeInBackground = " + page);
				pdfView.clearPageTextHighlight();
				updateTextParagraphs(page);
				((ViewerPdfMainActivity) context).updatePageIndicator();
			}
		}.start();
	}

	/**
	 * Runs page-turn effects on the view's thread: the flip sound and system UI update for normal
	 * moves, pausing and message 2 when the end of the book is passed, and an annotation save when
	 * the tried page differs from the previous one. If posting fails, the activity is finished.
	 */
	@Override
	public void onPageChangeTried(PDFViewEvent pdfViewEvent) {
		AppLog.debugTagged("BCPdfView", "onPageChangeTried : " + pdfViewEvent.page);
		try {
			pdfView.post(new Runnable() {
				@Override
				public void run() {
					// Only normal moves, such as swipes or next/previous, play the sound and
					// refresh the system UI; jumps and history moves skip both.
					if (pageMoveType == PAGE_MOVE_TYPE.NORMAL_MOVE) {
						if (ViewerSettings2.getInstance().getSoundEffect(context).equals("true")
								&& !ViewerSettings2.getInstance().getScrollEffect(context).equals("3")) {
							if(!ttsPlaying && !autoPageDisabled && !pageChangeSuppressed) {
								PageFlipSound.getInstance().play();
							}
							// Cleared only when the sound setting allows sound, so with sound off
							// the suppression stays until sound is on.
							autoPageDisabled = false;
						}
						if (ttsPlaying == true || pageChangeSuppressed) {
						} else {
							ViewerBridge.getInstance().updateSystemUi((Activity) context);
						}
					}
					// A tried page beyond the last page means the reader went past the end.
					if (pdfViewEvent.page >= 1) {
						if (pdfViewEvent.page > pdfView.getPageCount()) {
							((ViewerPdfMainActivity) context).pauseView();

							AppLog.logDebug("BCPdfView", "triedPage = " + pdfViewEvent.page + "       mPdfView.getPageCount()" + pdfView.getPageCount());
							handler.sendEmptyMessage(2);
						}
					}
					// In continuous scroll mode there is no page past the end, so reaching the
					// last page while it is current counts as the end.
					if (ViewerSettings2.getInstance().getScrollEffect(context).equals("3") && pdfViewEvent.page == getCurrentPage()) {
						if (pdfViewEvent.page == pdfView.getPageCount()) {
							((ViewerPdfMainActivity) context).pauseView();
							handler.sendEmptyMessage(2);
						}
					}
					// Saving once per new page avoids repeated exports from several tries on the
					// same page.
					if (pdfViewEvent.page != lastPdfViewEventPage) {
                        AppLog.logDebug( "BCPdfView", "triedPage != oldPdfViewEventPage =====>");
                        AppLog.logDebug( "BCPdfView", "triedPage : " + pdfViewEvent.page );
                        AppLog.logDebug( "BCPdfView", "triedPage : " + lastPdfViewEventPage  );
                        lastPdfViewEventPage = pdfViewEvent.page;
                        updateAnnotationIfNeeded();
					}
				}
			});
		} catch (Exception e) {
			// Finishing must happen on the UI thread, so a new thread hands it to runOnUiThread.
			new Thread(){
				public void run() {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((ViewerPdfMainActivity) context).finish();
						}
					});
				};
			}.start();
		}
	}

	/**
	 * Runs on the view's thread for each page change: ends a search unless the move came from a
	 * search item, reloads paragraphs unless the change came from background paging, records
	 * history and sends 7001, 7102 and the page number.
	 */
	@Override
	public void onPageChanged(PDFViewEvent pdfViewEvent) {
		AppLog.infoTagged("BCPdfView", "onPageChanged");
		try {
			pdfView.post(new Runnable() {
				@Override
				public void run() {

                    // ITEM_MOVE keeps search results so the user can keep stepping through them.
                    if (searchService != null && searchService.getSearchedPageCount() > 0 && pageMoveType != PAGE_MOVE_TYPE.ITEM_MOVE) {
                        searchService.disposeSearch();
                    }

                    // Background changes already loaded paragraphs; the flag is cleared only when
                    // the TTS state is 2.
                    if (backgroundPageChange) {
                        if(ViewerBridge.getInstance().getTtsState() == 2) {
                            backgroundPageChange = false;
                        }
                    } else {
                        pdfView.clearPageTextHighlight();
                        updateTextParagraphs(pdfViewEvent.page);
                    }

					// Must run after paging so it sees this move's type before resetting it.
					recordPageHistory(pdfViewEvent.page);
					handler.sendEmptyMessage(7001);

					handler.sendEmptyMessage(7102);
                    showPageNumber(context, pdfViewEvent.page);

					ViewerSettings2.getInstance().getBackgroundColor(context).equals("true");
				}
			});
		} catch (Exception e) {
			new Thread(){
				public void run() {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((ViewerPdfMainActivity) context).finish();
						}
					});
				};
			}.start();
		}
	}

	@Override
	public void onPredrawnAnnotationBitmapInvalidated(AnnotationEvent annotationEvent) {

	}

	@Override
	public void onRedo(String value) {

	}

    @Override
	public void onColumnFitActivated(PDFViewEvent pdfViewEvent) {

	}

	@Override
	public void onColumnFitDeactivated(PDFViewEvent pdfViewEvent) {
		
	}

	/**
	 * The engine may call this off the UI thread, so the popup is dismissed through runOnUiThread.
	 */
	@Override
	public void onDeactivateContextMenu() {
		try {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (BCPdfView.this.contextMenuPopup != null) {
						BCPdfView.this.contextMenuPopup.dismiss();
						BCPdfView.this.contextMenuPopup = null;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEndCancel(int code, String value) {

	}

	/**
	 * After a stroke is confirmed, drawing continues with the current pen: the eraser re-enters
	 * clearing mode and any other pen starts a new freehand stroke.
	 */
	@Override
	public void onEndConfirm(String value) {
		if (pdfView != null) {
			AppLog.logDebug("4563", "onEndConfirm ==");
			if (writeViewModel != null) {
				PenInfo penInfo = writeViewModel.getPenInfo().getValue();
				if (penInfo != null) {
					if (penInfo.getPenType() == PenType.eraser) {
						clearInkAnnotations();
					} else {
						pdfView.addAnnotationFreehandStart();
					}
				}
			}
		}
	}

	@Override
	public void onSelectedAnnotationChanged(AnnotationEvent evnet) {

	}

	/**
	 * Taps on ink annotations toggle the menu and are consumed by returning true, so ink is not
	 * selected; any other annotation may be selected.
	 */
	@Override
    public boolean onSelectedAnnotationChanging(AnnotationEvent annotationEvent) {

	    if(annotationEvent != null){
            Annotation annotation = annotationEvent.current;
            if(annotation != null && annotation instanceof InkAnnotation ) {
                toggleMenuVisibility();

                return true;
            }
        }

        return false;

    }

	@Override
	public void onStart(int code, String value) {

	}

	@Override
	public void onUndo(String value) {

	}

	/**
	 * Shows the highlight menu only for a selected "Highlight" annotation outside finger mode;
	 * returning true on every path keeps the engine's default menu from showing.
	 */
	@Override
	public boolean onActivateContextMenuForSelectedAnnotation( RectF bounds ) {

		AppLog.logDebug("---", "=== onActivateContextMenuForSelectedAnnotation ===" );
		
        if( contextMenuPopup != null ){
            return true;
        }

        String annotation_id = pdfView.getSelectedAnnotationId();

        // In finger mode taps on highlights open no menu, so drawing is not interrupted.
        if( annotation_id != null
                && !annotation_id.isEmpty()
                && writeViewModel.isFingerModeOn() != true) {

            String subject = pdfView.getAnnotationSubject( pdfView.getPage(), annotation_id );
            int selectedMemoBg = pdfView.getAnnotationColor( pdfView.getPage(), annotation_id );

			AppLog.logDebug("---", "subject = " + subject);

            if( subject.equalsIgnoreCase( "Highlight" ) ) {
                showSelectedAnnotationMenu( bounds, selectedMemoBg );
            }
        }

        return true;
    }

    /**
     * Must be set before any media activates, since the media listener calls it without a null
     * check.
     */
    void setMediaController(MediaController2 controller) {
        this.mediaController = controller;
    }

    public void setWriteCallback(WriteCallback callback) {
        this.writeCallback = callback;
    }

    public ScrollStateListener getPageScrollListener() {
        return pageScrollListener;
    }

    public CoachmarkView getCoachMarkPopup() {
        return coachMarkPopup;
    }

    public void requestRendering() {
        pdfView.requestRendering();
    }

    public void stopMedia() {
        pdfView.mediaStop();
    }

    /**
     * Negative positions are raised to 0.
     */
    void seekAudioTo(int milliseconds) {
        milliseconds = milliseconds < 0 ? 0 : milliseconds;
        pdfView.mediaSeekTo(milliseconds);
    }

    /**
     * Positions at or past the end become duration - 1; with duration 5000, 6000 becomes 4999.
     */
    void seekAudioClamped(int milliseconds) {
        milliseconds = milliseconds >= pdfView.getMediaDuration() ? pdfView.getMediaDuration() - 1 : milliseconds;
        pdfView.mediaSeekTo(milliseconds);
    }

    public String getSelectedText() {
        return this.pdfView.getSelectedText();
    }

    void seekMediaTo(int milliseconds) {
        pdfView.mediaSeekTo(milliseconds);
    }

    /**
     * Loads the paragraph list for the page and places the index: on the last paragraph (and sends
     * 2011) after a backward step, on the first (and posts the pending step) after a forward step,
     * otherwise at -1.
     */
    void updateTextParagraphs(int page) {
        textParagraphs = pdfView.getTextParagraphList(page);
        if (prevParagraphPending) {
            prevParagraphPending = false;
            paragraphIndex = textParagraphs.size() - 1;
            handler.sendEmptyMessage(2011);
        } else if (nextParagraphPending) {
            nextParagraphPending = false;
            paragraphIndex = 0;
            // Posts the runnable stored by the last goToNextParagraph call, which sends message
            // 2011.
            handler.post(nextParagraphRunnable);
        } else {
            paragraphIndex = -1;
        }
    }

    public boolean isOpened() {
        return pdfView != null && pdfView.isOpened();
    }

    /**
     * Lets observers follow changes in the page history state.
     */
    public BehaviorSubject<Boolean> getHistoryStateSubject() {
        return pageHistory.getStateSubject();
    }

}
