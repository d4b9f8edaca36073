/*
 * Shows an end-of-reading popup over the EPUB, PDF, comic or audio viewer that hosts it. The popup
 * offers a restart from the beginning, a return to the shelf, the next book from nextList, and up
 * to four covers from bestList. show2 inflates the layout, fills its sections in a fixed order and
 * shows it in a PopupWindow anchored at the bottom; dismissPopup closes it. Spending a sam ticket
 * takes three server calls in a chain: the ticket list, an adult check for entries flagged "Y",
 * then the deduction. Only after that is the viewer closed and the book opened through
 * ViewerBridge. The popup fields, the dialog fields, samList and nextList are shared state that
 * these callbacks read and replace.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norronex.epub.viewer.BookHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.eink.EinkStoreActivity;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.ReadCompleteBestInfo;
import com.fenvovik.ebook.common.b2c.model.ReadCompleteNextInfo;
import com.fenvovik.ebook.common.b2c.model.SamDeduction;
import com.fenvovik.ebook.common.b2c.model.SamInfo;
import com.fenvovik.ebook.common.b2c.model.UserInfo;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.ui.main.KStoreHubActivity;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.viewer.audio.AudioPlayActivity;
import com.fenvovik.ebook.common.b2c.viewer.comic.ViewerComicMainActivity;
import com.fenvovik.ebook.common.b2c.viewer.epub.ViewerEpubMainActivity;
import com.fenvovik.ebook.common.b2c.viewer.pdf.ViewerPdfMainActivity;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.BCPdfView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

import com.fenvovik.ebook.common.b2c.ui.bookshelf.SamListAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.db.BookDao;
import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import endpoints.Endpoint;
import logging.AppLog;
import com.google.gson.reflect.TypeToken;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import viewer.ToastHelper;

/**
 * The constructor only stores data and inflates nothing. dismissPopup and isPopupShowing therefore
 * rely on show2 having run first, because popupWindow stays null until then.
 */
public class ReadCompletePopup {
    private static final String TAG = ReadCompletePopup.class.getSimpleName();

    /**
     * Must be one of the viewer activities for closeViewer and the start-page button to act.
     * Classes are compared with getClass() ==, so a subclass of a viewer activity matches no
     * branch.
     */
    private final Context context;
    private final boolean initialFlag = false;
    private boolean isEpub = false;
    private View popupView = null;
    private PopupWindow popupWindow = null;
    /**
     * Source of the book's codes and flags. Its getters are mapped in the constructor onto fields
     * whose names differ from theirs, for example productCode from getFilePath.
     */
    private BookInfo2 viewerData;
    /**
     * May be null; loadBestBookCovers counts null as zero entries.
     */
    private ArrayList<ReadCompleteBestInfo> bestList = new ArrayList<>();
    /**
     * Only index 0 is ever read. loadNextBook may replace this list with a one-entry list built
     * from a locally saved record, which the open button and openTrOrSbBook then use.
     */
    private ArrayList<ReadCompleteNextInfo> nextList = new ArrayList<>();
    /**
     * Null until requestSamTicketList gets a response. The sam list dialog shows these entries and
     * keeps the user's selection in their checked flags.
     */
    private ArrayList<SamInfo> samList = null;
    private final int invalidIndex = -1;
    private final int invalidPosition = -1;

    /**
     * Holds whichever notice was shown last so its own button listeners can dismiss it; each newer
     * notice replaces the reference.
     */
    private Dialog noticeDialog = null;
    /**
     * Assigned in showSamListDialog before the dialog is shown, so its confirm and cancel
     * listeners can dismiss it.
     */
    private Dialog samListDialog = null;

    private final Dialog emptyDialog = null;
    private Dialog notAdultDialog = null;

    /**
     * Filled once from viewerData in the constructor. contentType can later be overwritten by
     * openTrOrSbBook with the next book's content type.
     */
    private String productCode = "";
    private String categoryCode = "";
    private String goodsCode = "";
    private String bookKey = "";
    private String partnerCode = "";
    private String contentType = "";

    private ScrollView scrollLayout;
    private LinearLayout timeLayout;
    private TextView completeText;
    private LinearLayout kloverTextLayout;
    private LinearLayout middleLayout;

    private RelativeLayout nextBookLayout;
    private ImageView nextBookImage;
    private Button nextBookBuySb;
    private Button nextBookBuyTr;
    private Button nextBookOpen;
    private TextView nextBookTitle;
    private TextView nextBookAuthor;
    private LinearLayout bestBookLayout;
    /**
     * Four fixed slots, which is why loadBestBookCovers caps bestList at four entries.
     */
    private final ImageView[] bestImages = new ImageView[4];
    int selectedIndex = -1;

    /**
     * Only stores references; the lists are kept as passed. viewerData must be non-null because
     * its getters are called here.
     */
    public ReadCompletePopup(Context context, boolean isEpub, ArrayList<ReadCompleteBestInfo> nextBestList, ArrayList<ReadCompleteNextInfo> nextBookList, BookInfo2 viewerData) {
        this.context = context;
        this.isEpub = isEpub;
        this.viewerData = viewerData;
        this.bestList = nextBestList;
        this.nextList = nextBookList;

        this.productCode = viewerData.getFilePath();
        this.bookKey = viewerData.getBookTitle();
        this.partnerCode = viewerData.getFontName();
        this.categoryCode = viewerData.getSubtitle();
        this.goodsCode = viewerData.getCoverPath();
        this.contentType = viewerData.getMemo();
    }

    /**
     * Wires the two footer buttons. The start-page label uses the negation of the test in
     * initTimeLayout, where memo "A" or URL "002" selects the play wording. Change the two
     * conditions together so both texts switch as a pair.
     */
    private void bindButtons(View popupView) {
        Button btnStartPage = (Button) popupView.findViewById(R.id.startpageBtn);
        if (!viewerData.getMemo().equals("A") && !viewerData.getUrl().equals("002")) {
            btnStartPage.setText(R.string.read_complete_first);
        } else {
            btnStartPage.setText(R.string.play_complete_first);
        }

        btnStartPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                // Each branch reaches its viewer through a static field of the activity class, so
                // that field must be set while the popup is up.
                if (isEpub) {
                    // The EPUB container is sent page 0, while the PDF and comic viewers are sent
                    // page 1.
                    ViewerEpubMainActivity.viewerContainer.goToPage(0);
                } else {
                    if (context.getClass() == ViewerPdfMainActivity.class) {
                        ViewerPdfMainActivity.pdfView.movePage(1, BCPdfView.PAGE_MOVE_TYPE.JUMP_MOVE);
                    } else if (context.getClass() == ViewerComicMainActivity.class) {
                        ViewerComicMainActivity.comicControl.goToPage(1);
                    } else if (context.getClass() == AudioPlayActivity.class) {
                        // The audio player is not called directly; AudioService is asked through a
                        // local broadcast to run its play-first action.
                        Intent broadcastIntent = new Intent(AudioService.actionPlayFirst);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                    }
                }
            }
        });

        Button btnMyShelf = (Button) popupView.findViewById(R.id.mylibraryBtn);
        btnMyShelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                closeViewer();
            }
        });
    }

    /**
     * Closes the host viewer. The PDF viewer uses finishAsync rather than finish, and a context of
     * any other class stays open.
     */
    private void closeViewer() {
        if (context.getClass() == ViewerPdfMainActivity.class) {
            ((ViewerPdfMainActivity) context).finishAsync();
        } else if (context.getClass() == ViewerEpubMainActivity.class) {
            ((ViewerEpubMainActivity) context).finish();
        } else if (context.getClass() == ViewerComicMainActivity.class) {
            ((ViewerComicMainActivity) context).finish();
        } else if (context.getClass() == AudioPlayActivity.class) {
            ((AudioPlayActivity) context).finish();
        }
    }

    /**
     * Asks the download requester to open a book; isSambook tells it whether a ticket was just
     * spent. Any exception is only logged, including an empty nextList reached on the fallback
     * path.
     */
    private void openTrOrSbBook(String barcode, String subBarcode, boolean isSambook) {
        try {
            String tempBarcode = barcode;
            String tempSubBarcode = subBarcode;
            // The fallback runs only when both codes are empty; one empty and one set are passed
            // through as given. The fallback also overwrites the contentType field with the next
            // book's type.
            if (barcode.equals("") && subBarcode.equals("")) {
                tempBarcode = this.nextList.get(0).getBarcode();
                tempSubBarcode = this.nextList.get(0).getSubBarcode();
                contentType = this.nextList.get(0).getContentType();
            }

            ViewerBridge.getInstance().downloadRequester.onOpenBookRequested(tempBarcode, tempSubBarcode, this.viewerData.getBookId(), contentType, isSambook);
        } catch (Exception e) {
            AppLog.errorTaggedWithTrace(TAG, "gotoOpenTRorSBBook", e);
        }
    }

    private ViewGroup createSamPopupView() {
        // A context that is none of the EPUB, PDF or comic viewers, such as the audio viewer,
        // inflates through a LayoutInflater taken from the context itself.
        ViewGroup view = null;
        // All branches inflate the same layout without a parent; only the source of the
        // LayoutInflater differs.
        if (context.getClass() == ViewerEpubMainActivity.class) {
            ViewerEpubMainActivity viewerEpubMainActivity = (ViewerEpubMainActivity) context;
            LayoutInflater inflater = viewerEpubMainActivity.getLayoutInflater();
            view = (ViewGroup) inflater.inflate(R.layout.layout_sam_list_popup, null);
        } else if (context.getClass() == ViewerPdfMainActivity.class) {
            ViewerPdfMainActivity viewerPdfMainActivity = (ViewerPdfMainActivity) context;
            LayoutInflater inflater = viewerPdfMainActivity.getLayoutInflater();
            view = (ViewGroup) inflater.inflate(R.layout.layout_sam_list_popup, null);
        } else if (context.getClass() == ViewerComicMainActivity.class) {
            ViewerComicMainActivity viewerComicMainActivity = (ViewerComicMainActivity) context;
            LayoutInflater inflater = viewerComicMainActivity.getLayoutInflater();
            view = (ViewGroup) inflater.inflate(R.layout.layout_sam_list_popup, null);
        } else {
            view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_sam_list_popup, null);
        }

        return view;
    }

    /**
     * Must run after initNextBook. The best-book row is shown exactly when the next-book row is
     * not visible, so at this point exactly one of the two rows is visible.
     */
    private void initBestBooks(View view) {
        bestBookLayout = (LinearLayout) view.findViewById(R.id.read_complete_best_book_layout);
        if( nextBookLayout.getVisibility() == View.VISIBLE ) {
            bestBookLayout.setVisibility(View.GONE);
        } else {
            bestBookLayout.setVisibility(View.VISIBLE);
        }

        // These ids map one to one onto the four slots of bestImages, in order.
        bestImages[0] = (ImageView) view.findViewById(R.id.readcomplete_bset_book_1);
        bestImages[1] = (ImageView) view.findViewById(R.id.readcomplete_bset_book_2);
        bestImages[2] = (ImageView) view.findViewById(R.id.readcomplete_bset_book_3);
        bestImages[3] = (ImageView) view.findViewById(R.id.readcomplete_bset_book_4);

        loadBestBookCovers();
    }

    /**
     * Needs initTimeLayout to have run first, because it sets timeLayout visible and that field is
     * null before then. It also finds middleLayout, which loadBestBookCovers may hide later.
     */
    private void initMiddleLayout(View view) {
        middleLayout = (LinearLayout) view.findViewById(R.id.read_complete_middle_layout);
        FrameLayout bottomLayout = (FrameLayout) view.findViewById(R.id.bottom_layout);

        scrollLayout = (ScrollView) view.findViewById(R.id.read_complete_scroll_layout);

        timeLayout.setVisibility(View.VISIBLE);
        middleLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the heading area: the completion message, the optional review link and the close icon.
     */
    private void initTimeLayout(View view) {
        timeLayout = (LinearLayout) view.findViewById(R.id.read_complete_time_layout);
        completeText = (TextView) view.findViewById(R.id.read_complete_txt);
        kloverTextLayout = (LinearLayout) view.findViewById(R.id.read_complete_klover_txt_layout);
        ImageView ImgCancel = (ImageView) view.findViewById(R.id.read_complete_close_button);

        // Memo "A" or URL "002" selects the play message and anything else selects the read
        // message. bindButtons uses the same test for its button label.
        if (viewerData.getMemo().equals("A") ||
                viewerData.getUrl().equals("002")) {

            completeText.setText(R.string.play_complete_msg);
        } else {
            completeText.setText(R.string.read_complete_msg);
        }

        // The review link appears only when all four hold: the version is empty, the last read
        // time is not 3, the build is not the EINK project type, and the URL value is not "006".
        if (viewerData.getVersion().equals("") &&
                viewerData.getLastReadTime() != 3 &&
                !EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) &&
                !viewerData.getUrl().equals("006")) {
            kloverTextLayout.setVisibility(View.VISIBLE);
        } else {
            kloverTextLayout.setVisibility(View.GONE);
        }

        kloverTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content type "G" selects the goods code and any other value selects the product
                // code. For example, "G" links with the value taken from getCoverPath.
                String codeValue = contentType.equals("G") ? goodsCode : productCode;

                String path = DevSettings.ebookDetailPath;
                String fragment = "#scrollSpyProdReview";
                Uri url = StoreLauncher.buildStoreUri("", context, path, codeValue, fragment);

                Intent launchIntent;
                // Unlike the other store links, there is no EINK branch here. On EINK builds the
                // check above keeps this layout hidden, so it cannot be tapped.
                if (
                        EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG) ||
                        EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)
                ) {
                    launchIntent = new Intent(Intent.ACTION_VIEW, url);
                } else {
                    // Other project types open the page inside KStoreHubActivity, which receives
                    // the URI as a string extra under "URL".
                    launchIntent = new Intent(context, KStoreHubActivity.class);
                    launchIntent.putExtra("URL", url.toString());
                }
                context.startActivity(launchIntent);
            }
        });

        // The close icon only dismisses the popup and leaves the viewer open.
        ImgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
    }

    /**
     * One listener class serves all three buttons and tells them apart by comparing the clicked
     * view with these fields, so the fields are assigned before any listener is set.
     */
    private void initNextBook(View view) {
        nextBookLayout = (RelativeLayout) view.findViewById(R.id.read_complete_next_book_layout);
        nextBookImage = (ImageView) view.findViewById(R.id.read_complete_next_book_img);
        nextBookTitle = (TextView) view.findViewById(R.id.read_complete_next_book_title);
        nextBookAuthor = (TextView) view.findViewById(R.id.read_complete_next_book_author);
        nextBookBuySb = (Button) view.findViewById(R.id.read_complete_next_book_buy_sb);
        nextBookBuyTr = (Button) view.findViewById(R.id.read_complete_next_book_buy_tr);
        nextBookOpen = (Button) view.findViewById(R.id.read_complete_next_book_open);

        nextBookBuySb.setOnClickListener(new NextBookClickListener());
        nextBookBuyTr.setOnClickListener(new NextBookClickListener());
        nextBookOpen.setOnClickListener(new NextBookClickListener());

        // loadNextBook decides whether the row and each of its three buttons are visible;
        // initBestBooks reads the resulting row visibility afterwards.
        loadNextBook();
    }

    private View createPopupView() {
        return inflatePopupView();
    }

    private View inflatePopupView() {
        View view = View.inflate(context, R.layout.popup_read_complete, null);
        // Order matters. initMiddleLayout uses timeLayout from initTimeLayout, and initBestBooks
        // reads nextBookLayout and middleLayout, which the calls before it set.
        initTimeLayout(view);
        initMiddleLayout(view);
        initNextBook(view);
        initBestBooks(view);
        bindButtons(view);
        return view;
    }

    /**
     * Runs when the next book is flagged "Y" in getNsfuYn. With result "0000" and getCrttYn "Y",
     * the flow goes on to the ticket dialog; "0000" with any other value shows a notice that
     * offers the store page. Any other result code shows resultMsg as a short toast.
     */
    private void requestAdultCheck() {
        ApiRequest request = new ApiRequest(Endpoint.MembershipEndpoints.adultCrtt);
        ApiClient.request(context, request, true, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    // getString is used for both keys, so a body without either one throws and the
                    // failure is only logged.
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    String resultCode = jsonObject.getString("resultCode");
                    String resultMsg = jsonObject.getString("resultMsg");

                    // Responses for any other endpoint are ignored.
                    if (response.getEndpoint() == Endpoint.MembershipEndpoints.adultCrtt) {
                        if (resultCode.equals("0000")) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();

                            // The body is parsed a second time to pull resultData as a string,
                            // which Gson then maps to UserInfo.
                            String resultDataStr = new JSONObject(response.getBody()).optString("resultData");
                            UserInfo userInfo = gson.fromJson(resultDataStr, UserInfo.class);

                            if (userInfo.getCrttYn().equals("Y")) {
                                showSamListDialog();
                            } else {
                                // Of the three listeners, the first and last only dismiss the
                                // notice. The middle one logs a Firebase event and opens a store
                                // page, choosing EinkStoreActivity, an ACTION_VIEW intent or
                                // KStoreHubActivity by project type.
                                notAdultDialog = CommonDialogs.showConfirmCancelPopup(
                                        context,
                                        true,
                                        true,
                                        context.getString(R.string.noti_str),
                                        context.getString(R.string.expire_noti_not_adult),
                                        context.getString(R.string.cancel_str),
                                        context.getString(R.string.confirm_move_store),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                notAdultDialog.dismiss();
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                EBookCaseApplication.getInstance().logFirebaseEvent("EBookStoreLinkCount");
                                                // Links to the next book's barcode, not the finished
                                                // book's.
                                                String codeValue = nextList.get(0).getBarcode();

                                                String path = DevSettings.ebookDetailPath;
                                                String fragment = "";
                                                Uri url = StoreLauncher.buildStoreUri("", context, path, codeValue, fragment);

                                                Intent launchIntent;
                                                if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                                                    launchIntent = new Intent(context, EinkStoreActivity.class);
                                                    launchIntent.putExtra("load_url", url.toString());
                                                } else if (
                                                        EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG) ||
                                                        EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)
                                                ) {
                                                    launchIntent = new Intent(Intent.ACTION_VIEW, url);
                                                } else {
                                                    launchIntent = new Intent(context, KStoreHubActivity.class);
                                                    launchIntent.putExtra("URL", url.toString());
                                                }
                                                context.startActivity(launchIntent);
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                notAdultDialog.dismiss();
                                            }
                                        }
                                );
                            }
                        } else {
                            ToastHelper.showToastWithDuration(context, resultMsg, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (Exception e) {
                    AppLog.errorWithTrace(TAG, e);
                }
            }
        });
    }

    /**
     * First step of the ticket flow. It reads the barcode and sub barcode from nextList index 0
     * before the list is checked, so it needs a non-empty nextList. The resultData array is mapped
     * to SamInfo entries and stored in samList for the later dialog.
     */
    private void requestSamTicketList() {
        ApiRequest request = new ApiRequest(Endpoint.LibraryEndpoints.sam);
        request.addParam("barcode", nextList.get(0).getBarcode());
        request.addParam("subBarcode", nextList.get(0).getSubBarcode());

        ApiClient.request(context, request, true, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    if (response.getEndpoint() == Endpoint.LibraryEndpoints.sam) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();

                        // The TypeToken keeps the generic element type, so Gson builds SamInfo
                        // objects instead of plain maps.
                        Type listType = new TypeToken<Collection<SamInfo>>() {
                        }.getType();

                        String resultDataStr = new JSONObject(response.getBody()).optString("resultData");

                        samList = gson.fromJson(resultDataStr, listType);
                        // A null result and an empty array both end in the no-ticket notice, and
                        // the flow stops there.
                        if (samList == null || samList.size() == 0) {
                            noticeDialog = CommonDialogs.showConfirmPopup(
                                    context,
                                    false,
                                    context.getString(R.string.noti_str),
                                    context.getString(R.string.expire_noti_no_sam),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            noticeDialog.dismiss();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            noticeDialog.dismiss();
                                        }
                                    }
                            );
                        } else {
                            if (nextList != null && nextList.size() > 0) {
                                if (nextList.get(0).getNsfuYn().equals("Y")) { // 성인 도서
                                    requestAdultCheck();// 성인 확인한다.
                                } else {
                                    showSamListDialog();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are logged at debug level only, and no dialog follows.
                    AppLog.logDebug(TAG, "requestSamTicketList : " + e);
                }
            }
        });
    }

    /**
     * Final step of the ticket flow. It asks the server to spend the chosen ticket on the next
     * book at nextList index 0, sending the ticket's order number and order sequence. The Firebase
     * event is logged before the request, whatever the outcome.
     */
    private void requestSamUse(final SamInfo samInfo) {
        EBookCaseApplication.getInstance().logFirebaseEvent("samTicketUsedCount");

        ApiRequest request = new ApiRequest(Endpoint.LibraryEndpoints.samDeduction);
        request.addParam("barcode", nextList.get(0).getBarcode());
        request.addParam("subBarcode", nextList.get(0).getSubBarcode());
        request.addParam("orderNo", samInfo.getOrderNo());
        request.addParam("orderSeq", samInfo.getOrderSeq());

        ApiClient.request(context, request, true, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();

                    // resultCode is read with optString and then passed through Gson to get a
                    // plain String value for the comparisons below.
                    String resultCode = new JSONObject(response.getBody()).optString("resultCode");
                    String resultCodeValue = gson.fromJson(resultCode, String.class);

                    // Success needs both the code "0000" and a body containing the text
                    // resultData. A "0000" without it falls through to the last branch.
                    if(resultCodeValue.equals("0000") &&  response.getBody().contains("resultData") == true ){
                        final String resultDataStr = new JSONObject(response.getBody()).optString("resultData");
                        SamDeduction samDeduction = gson.fromJson(resultDataStr, SamDeduction.class);

                        // The local record is updated only when one exists for this barcode pair
                        // and book id. The new end date and unlimited flag come from the deduction
                        // result.
                        BookInfo bookInfo = BookDao.getInstance().selectBookInfoByBarcode(samDeduction.getBarcode(), samDeduction.getSubBarcode(),  viewerData.getBookId());
                        if (bookInfo != null) {
                            BookDao.getInstance().updateBookDate(samDeduction.getBarcode(), samDeduction.getSubBarcode(), samDeduction.getEndDate(), samDeduction.getSamUnlimitedYn(), viewerData.getUrl(), samInfo);
                        }

                        // The popup and viewer are closed first. The book is opened 1000 ms later,
                        // with isSambook true, on a Handler bound to the calling thread's Looper.
                        dismissPopup();
                        closeViewer();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openTrOrSbBook(samDeduction.getBarcode(),  samDeduction.getSubBarcode(), true);
                            }
                        }, 1000);
                    }
                    else if(resultCodeValue.equals("5001")){
                        // Code "5001" gets a fixed message rather than the response's error text.
                        noticeDialog = CommonDialogs.showConfirmPopup(
                                context,
                                false,
                                context.getString(R.string.noti_str),
                                context.getString(R.string.not_available_book_msg),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        noticeDialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        noticeDialog.dismiss();
                                    }
                                }
                        );
                    }
                    else{
                        // Any notice still referenced is closed before the field points to the new
                        // one.
                        if (noticeDialog != null) {
                            noticeDialog.dismiss();
                        }
                        noticeDialog = CommonDialogs.showConfirmPopup(
                                context,
                                false,
                                context.getString(R.string.noti_str),
                                response.getErrorMessage(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        noticeDialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        noticeDialog.dismiss();
                                    }
                                }
                        );
                    }


                } catch (Exception e) {
                    AppLog.logError(TAG, "requestSamUp[date : " + e);
                }

            }

        });

    }

    /**
     * Loads up to four covers into bestImages and makes each slot open its store page. Six entries
     * fill slots 0 to 3 and leave entries 4 and 5 unshown; two entries fill slots 0 and 1 and
     * leave slots 2 and 3 untouched.
     */
    private void loadBestBookCovers() {
        int bestBookTotalCnt = bestList == null ? 0 : bestList.size();
        if (bestBookTotalCnt > 0) {
            if (bestBookTotalCnt > 4) {
                bestBookTotalCnt = 4;
            }

            for (int index = 0; index < bestBookTotalCnt; index++) {
                // Copied so the anonymous listener captures this iteration's value; the loop
                // variable itself changes.
                int tmpNumber = index;
                RequestCreator requestCreator;
                ImageView imageView;
                // Entries flagged "Y" in getNsfuYn are drawn through applyCoverOverlay, the same
                // treatment loadNextBook gives the next book.
                if (bestList.get(index).getNsfuYn().equals("Y")) {
                    requestCreator = Picasso.get().load(bestList.get(index).getCoverUrl()).transform(new Transformation() {
                        @Override
                        public String key() {
                            return "";
                        }

                        @Override
                        public Bitmap transform(Bitmap source) {
                            return applyCoverOverlay(source);
                        }
                    });
                    imageView = bestImages[index];
                } else {
                    requestCreator = Picasso.get().load(bestList.get(index).getCoverUrl());
                    imageView = bestImages[index];
                }
                requestCreator.into(imageView);
                bestImages[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBestBook(tmpNumber);
                    }
                });
            }
        } else {
            // With no entries, the middle area is hidden only if the next-book row is hidden too;
            // otherwise the next book still needs it.
            if (nextBookLayout.getVisibility() == View.GONE) {
                middleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The slot index equals the bestList position because slots are filled in order from 0. The
     * Firebase event is logged before the store page opens.
     */
    private void openBestBook(int index) {
        EBookCaseApplication.getInstance().logFirebaseEvent("BestsellerContentsDownloadCount");

        String codeValue = bestList.get(index).getBarcode();

        String path = DevSettings.ebookDetailPath;
        String fragment = "";
        Uri url = StoreLauncher.buildStoreUri("", context, path, codeValue, fragment);

        Intent launchIntent;
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            launchIntent = new Intent(context, EinkStoreActivity.class);
            launchIntent.putExtra("load_url", url.toString());
        } else if (
                EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG) ||
                EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)
        ) {
            launchIntent = new Intent(Intent.ACTION_VIEW, url);
        } else {
            launchIntent = new Intent(context, KStoreHubActivity.class);
            launchIntent.putExtra("URL", url.toString());
        }
        context.startActivity(launchIntent);
    }

    /**
     * Fills the next-book row from nextList index 0. When there is no entry, it falls back to a
     * next-book record saved in the local database.
     */
    private void loadNextBook() {
        if (nextList != null && nextList.size() > 0) {
            if (nextList.get(0).getNsfuYn().equals("Y")) {
                Picasso.get().load(nextList.get(0).getCoverUrl()).transform(new Transformation() {
                    @Override
                    public String key() {
                        return "";
                    }

                    @Override
                    public Bitmap transform(Bitmap source) {
                        return applyCoverOverlay(source);
                    }
                }).into(nextBookImage);
            } else {
                // On a load failure, the saved next-book record is queried. If it exists, a file
                // named "cover" under viewerData's download path is loaded, or the no_img drawable
                // when that file is missing; otherwise the failed image is left as it is.
                Picasso.get().load(nextList.get(0).getCoverUrl()).into(nextBookImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        final BookInfo savedBookInfo = BookDao.getInstance().selectBookInfoNextBook(viewerData.getFilePath(),  viewerData.getBookId(), contentType, viewerData.getCoverPath(),  String.valueOf(viewerData.getBookType()));
                        if( savedBookInfo != null ) {
                            File coverFile = new File( viewerData.getDownloadUrl(), "cover");
                            RequestCreator creator =  coverFile.exists()
                                    ? Picasso.get().load(coverFile).error(R.drawable.no_img).placeholder(R.drawable.no_img)
                                    : Picasso.get().load(R.drawable.no_img).error(R.drawable.no_img);

                            creator.into(nextBookImage);
                        }
                    }
                });
            }

            nextBookLayout.setVisibility(View.VISIBLE);
            nextBookTitle.setText(nextList.get(0).getTitle());
            nextBookAuthor.setText(nextList.get(0).getAuthor());

            // A hold flag of "Y" shows only the open button. Otherwise each buy button shows when
            // its own use flag is "Y": hold "N", sb "Y", tr "N" shows only the sb button, and all
            // three "N" show no button.
            boolean ebookHoldYn = nextList.get(0).getEbookHoldYn().equals("Y") ? true : false;
            nextBookOpen.setVisibility(ebookHoldYn ? View.VISIBLE : View.GONE);
            nextBookBuySb.setVisibility(!ebookHoldYn && nextList.get(0).getSbUseYn().equals("Y") ? View.VISIBLE : View.GONE);
            nextBookBuyTr.setVisibility(!ebookHoldYn && nextList.get(0).getTrUseYn().equals("Y") ? View.VISIBLE : View.GONE);
        } else {
            // The row is hidden first and shown again only if the database returns a saved next
            // book.
            nextBookLayout.setVisibility(View.GONE);

            final BookInfo savedBookInfo = BookDao.getInstance().selectBookInfoNextBook(viewerData.getFilePath(),  viewerData.getBookId(), contentType, viewerData.getCoverPath(),  String.valueOf(viewerData.getBookType()) );
            if( savedBookInfo != null ) {
                // Replacing nextList lets the open button's openTrOrSbBook("", "") call find this
                // book at index 0.
                nextList = new ArrayList<>();
                nextList.add( new ReadCompleteNextInfo(savedBookInfo) );

                nextBookLayout.setVisibility(View.VISIBLE);
                // A saved book is offered for opening only; both buy buttons stay hidden.
                nextBookOpen.setVisibility(View.VISIBLE);
                nextBookBuySb.setVisibility(View.GONE);
                nextBookBuyTr.setVisibility(View.GONE);
                nextBookLayout.setVisibility(View.VISIBLE);

                nextBookTitle.setText(savedBookInfo.title);
                nextBookAuthor.setText(savedBookInfo.author);

                File coverFile = new File( viewerData.getDownloadUrl(), "cover");
                RequestCreator creator =  coverFile.exists()
                        ? Picasso.get().load(coverFile).error(R.drawable.no_img).placeholder(R.drawable.no_img)
                        : Picasso.get().load(R.drawable.no_img).error(R.drawable.no_img);

                creator.into(nextBookImage);
            }
        }
    }

    // Darkens the cover and draws an icon in its centre.
    private Bitmap applyCoverOverlay(Bitmap source) {

        // Returns a new ARGB_8888 bitmap the size of the source. The source is recycled at the
        // end, as Picasso's Transformation contract expects when a different bitmap is returned.
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // The icon is 23 dp square, converted to pixels for the current screen.
        int size = WindowUtil.dpToPx(context, 23);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.res_7f080057);
        icon = Bitmap.createScaledBitmap(icon, size, size, true);

        Paint paint = new Paint();
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0.0f, 0.0f, paint);

        paint.setColor(Color.BLACK);
        // Alpha 204 of 255 lays black over the whole cover at 80 percent opacity.
        paint.setAlpha(204);

        canvas.drawPaint(paint);
        // Integer halves centre the icon. A 200 x 300 cover with a 46 px icon places its top-left
        // corner at (77, 127).
        canvas.drawBitmap(icon, (width / 2) - (size / 2), (height / 2) - (size / 2), null);
        source.recycle();

        return result;
    }

    /**
     * Every click first logs a Firebase event. The sb button starts the ticket flow and the tr
     * button opens the next book's store page. The open button closes the popup and viewer, then
     * opens the next book one second later.
     */
    private class NextBookClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            EBookCaseApplication.getInstance().logFirebaseEvent("NextContentsDownloadCount");

            if (v.equals(nextBookBuySb)) {
                requestSamTicketList();//request + show dialog
            } else if (v.equals(nextBookBuyTr)) {
                String codeValue = nextList.get(0).getBarcode();

                String path = DevSettings.ebookDetailPath;
                String fragment = "";
                Uri url = StoreLauncher.buildStoreUri("", context, path, codeValue, fragment);

                Intent launchIntent;
                if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                    launchIntent = new Intent(context, EinkStoreActivity.class);
                    launchIntent.putExtra("load_url", url.toString());
                } else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG) ||
                        EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)
                ) {
                    launchIntent = new Intent(Intent.ACTION_VIEW, url);
                } else {
                    launchIntent = new Intent(context, KStoreHubActivity.class);
                    launchIntent.putExtra("URL", url.toString());
                }
                context.startActivity(launchIntent);
            } else if (v.equals(nextBookOpen)) {
                dismissPopup();
                closeViewer();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Empty codes make openTrOrSbBook take the next book from nextList index
                        // 0, which may be the locally saved entry from loadNextBook.
                        openTrOrSbBook("", "", false);
                    }
                }, 1000);
            }
        }
    }

    private View createView() {
        return createPopupView();
    }

    private void showPopup(View view) {
        // DismissListener routes any dismissal of the window through dismissPopup, so popupView is
        // cleared however the window closes.
        popupWindow.setOnDismissListener(new DismissListener());
        popupWindow.setAnimationStyle(R.anim.viewer_viewing_fonttype_left_right);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void createPopupWindow(View view) {
        // Full width and content height, not focusable. Outside touches are delivered and routed
        // through OutsideTouchListener.
        popupWindow = new PopupWindow(
                view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchInterceptor(new OutsideTouchListener());

        showPopup(view);
    }

    private class OutsideTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            AppLog.debugTagged(TAG, "outside outch : " + ev.getAction());
            // Only ACTION_OUTSIDE is consumed and closes the popup. Every other touch returns
            // false, so the popup's own views still receive it.
            if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
                AppLog.debugTagged(TAG, "popup outside touch " + ev.getAction());
                dismissPopup();
                return true;
            }
            return false;
        }
    }

    /**
     * Shows samList as a single-choice list with confirm and cancel. samList is non-null and
     * non-empty here, because only requestSamTicketList reaches this, either directly or through
     * requestAdultCheck, and only after that check.
     */
    private void showSamListDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        ViewGroup samListDialogView = createSamPopupView();

        final SamListAdapter adapter = new SamListAdapter(context, samList);

        final ListView listView = (ListView) samListDialogView.findViewById(R.id.sam_list_view);
        listView.setAdapter(adapter);

        ((ListView) samListDialogView.findViewById(R.id.sam_list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag before setting the tapped one keeps at most one entry
                // checked. Tapping entry 1 and then entry 2 of three leaves only entry 2 checked.
                for (int index = 0; index < samList.size(); index++) {
                    samList.get(index).setIsChecked(false);
                }
                samList.get(position).setIsChecked(true);
                adapter.notifyDataSetChanged();
            }
        });

        ((TextView) samListDialogView.findViewById(R.id.sam_list_btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectionCnt = 0;
                SamInfo samInfo = null;
                // If several entries are checked, the last one in list order is sent.
                for (int i = 0; i < samList.size(); i++) {
                    if (samList.get(i).getIsChecked()) {
                        selectionCnt++;
                        samInfo = samList.get(i);
                    }
                }

                if (selectionCnt > 0) {
                    requestSamUse(samInfo);
                } else {
                    noticeDialog = CommonDialogs.showConfirmPopup(
                            context,
                            false,
                            context.getString(R.string.noti_str),
                            context.getString(R.string.no_selected_sam),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    noticeDialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    noticeDialog.dismiss();
                                }
                            }
                    );
                }

                // The list dialog closes in both cases, so after an empty selection the user must
                // start again from the sb button.
                samListDialog.dismiss();
            }
        });

        ((TextView) samListDialogView.findViewById(R.id.sam_list_btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                samListDialog.dismiss();
            }
        });

        builder.setView(samListDialogView);
        // The field is assigned before show, so the listeners above, which read it at click time,
        // find it set.
        samListDialog = builder.create();
        samListDialog.show();
    }

    /**
     * Needs popupWindow from show2. Clearing popupView makes isPopupShowing return false, and this
     * also runs from DismissListener when the window closes.
     */
    public void dismissPopup() {
        popupWindow.dismiss();
        this.popupView = null;
    }

    /**
     * True only between show2 and dismissPopup, and only while the view is actually on screen.
     */
    public boolean isPopupShowing() {
        return (popupView != null && popupView.isShown());
    }

    /**
     * Entry point. Each call builds a new view and window and overwrites the references to any
     * earlier ones.
     */
    public void show2() {
        AppLog.debugTagged(TAG, "BookHelper.getViewStyleType() : " + BookHelper.getViewStyleType());
        View attachedView = createView();
        this.popupView = attachedView;

        if (this.popupView == null) {
            return;
        }

        createPopupWindow(this.popupView);
    }

    /**
     * Keeps popupView in step with the window for dismissals that do not start in dismissPopup.
     */
    private class DismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            dismissPopup();
        }
    }
}
