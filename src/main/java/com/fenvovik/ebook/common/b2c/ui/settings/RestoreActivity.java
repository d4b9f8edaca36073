/*
 * Lists library items that carry a deletion date, lets the user check up to twenty of them, and
 * sends the checked ones to a restore endpoint. Start-up, each search, each sort change and each
 * "more" tap go through requestListIfOnline, which either calls requestSearchList or shows a Wi-Fi
 * settings dialog. A page-1 reply replaces the adapter's rows and any later page appends to them.
 * The fields keyword, page, orderSort and totalCount are shared state: keyword and orderSort shape
 * each request, page grows with every more tap and resets to 1 on a new search or after a restore,
 * and totalCount decides whether the last row shows a more button. Checks live in the ListView's
 * multiple-choice state, which buildRestoreJson reads once the confirm dialog's OK is tapped,
 * after which the list reloads from page 1 with an empty keyword.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.model.RestoreSearchInfo;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.ThemeUtil;

import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import endpoints.Endpoint;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import logging.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import orientation.ScreenOrientationHelper;

import com.google.gson.reflect.TypeToken;

import viewer.ToastHelper;

/**
 * Acts as its own click listener for the search and clear buttons, while every other view gets an
 * anonymous listener.
 */
public class RestoreActivity extends BaseAppCompatActivity implements OnClickListener{

    private ListView listView;

    private RelativeLayout searchLayout;
    private LinearLayout menuLayout;
    private View searchButton;
    private View clearButton;
    private EditText searchEditText;
    private View dividerView;
    private Button requestButton;
    private TextView totalCountText;
    private LinearLayout emptyLayout;
    private TextView emptyListText;
    private TextView notRemoveListText;
    private Dialog restoreDialog;
    /**
     * Total item count last reported by the server. It keeps its previous value when the reply's
     * totalCount is JSON null, and RestoreAdapter compares it with the loaded row count to decide
     * on the more button.
     */
    private int totalCount;
    /**
     * Search term committed by the last search rather than the live field text. The more button
     * and the empty-result branch read it, so typing without searching changes neither.
     */
    private String keyword = "";
    /**
     * Sent as itemPosition. A value of 1 means a fresh list that replaces the current rows, and
     * any higher value appends.
     */
    private int page = 1;
    /**
     * Sort code sent with every list request. The spinner sets it to the selected item id plus
     * one.
     */
    private long orderSort = 1l;
    private RestoreAdapter adapter;
    private Dialog wifiDialog;
    /**
     * Refuses to open the confirm dialog until at least one row is checked in the ListView's
     * choice state. Exceptions thrown here are swallowed.
     */
    private final View.OnClickListener requestClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            try{
                if(listView.getCheckedItemCount() < 1){
                    ToastHelper.showToastWithDuration(RestoreActivity.this, "복원할 목록을 선택해 주세요", Toast.LENGTH_SHORT);
                    return ;
                }
                showRestoreConfirm();
            }catch (Exception e){}
        }
    };

    /**
     * Requests only when the network is available and checkLock passes, and otherwise shows the
     * Wi-Fi dialog with no reload. It always sends the current page field, so callers set page
     * first.
     */
    private void requestListIfOnline(String keyword) {
        if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {
            this.requestSearchList(this.page, keyword, true);
        } else {
            this.showWifiDialog();
        }
    }

    /**
     * Must run after setContentView, because every lookup here reads the inflated layout. It ends
     * by asking for page 1 with an empty keyword.
     */
    private void initViews(){
        setTitle(R.string.my_list_restore);
        findViewById(R.id.sub_title_menu_btn_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        totalCountText = findViewById(R.id.restore_total_count);
        Spinner spinner = findViewById(R.id.restore_spinner);
        // Tints the spinner background with the theme color. Q and later take a
        // BlendModeColorFilter, Lollipop up to P use the PorterDuff overload, and older versions
        // keep the default background.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
                spinner.getBackground().setColorFilter(new BlendModeColorFilter(getResources().getColor(ThemeUtil.getFenvovikColor21(context).resourceId), BlendMode.SRC_IN));
            }
            else{
                spinner.getBackground().setColorFilter(getResources().getColor(ThemeUtil.getFenvovikColor21(context).resourceId), PorterDuff.Mode.SRC_IN);
            }
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: the item with id 0 gives orderSort 1 and id 2 gives 3. Each change
                // restarts the search from page 1 with whatever text is in the field now.
                orderSort = l +1;
                performSearch();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        searchLayout = findViewById(R.id.restore_search_layout);
        menuLayout = findViewById(R.id.restore_menu);
        searchButton = findViewById(R.id.restore_search_btn);
        searchButton.setOnClickListener(this);
        clearButton = findViewById(R.id.restore_txt_delete_btn);
        clearButton.setOnClickListener(this);
        // Hidden until the TextWatcher sees non-blank text.
        clearButton.setVisibility(View.GONE);
        searchEditText = findViewById(R.id.restore_search_et);
        searchEditText.addTextChangedListener(searchTextWatcher);
        searchEditText.setOnKeyListener(this.searchKeyListener);
        dividerView = findViewById(R.id.restore_line2);
        requestButton = findViewById(R.id.restore_request);
        requestButton.setOnClickListener(requestClickListener);
        emptyLayout = findViewById(R.id.restore_search_empty_layout);
        emptyListText = findViewById(R.id.restore_empty_list_txt);
        notRemoveListText = findViewById(R.id.restore_not_remove_list_txt);
        listView = findViewById(R.id.restore_list);
        // Hides the divider, empty layout and empty text until the first reply decides what to
        // show.
        setEmptyViewVisibility(View.GONE);
        notRemoveListText.setVisibility(View.VISIBLE);
        page = 1;
        this.requestListIfOnline("");
    }

    private void showRestoreConfirm(){
        try{
            // OK dismisses the dialog, clears the search field and sends the restore, while cancel
            // and the third listener only dismiss. restoreDialog is stored so these listeners can
            // reach it.
            restoreDialog = CommonDialogs.showConfirmCancelPopup(
                    context, true, true,
                    context.getString(R.string.restore_alert_title), context.getString(R.string.restore_alert_body),
                    context.getString(R.string.cancel_str), context.getString(R.string.confirm_str),
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            restoreDialog.dismiss();
                        }
                    },
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            restoreDialog.dismiss();
                            // Clearing the field fires the TextWatcher, which hides the clear
                            // button and the empty layout before the reply arrives.
                            searchEditText.getText().clear();
                            requestRestore();
                        }
                    },
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            restoreDialog.dismiss();
                        }
                    }
            );
        }
        catch (Exception e){
            AppLog.errorWithTrace("RestoreActivity", e);
        }
    }

    /**
     * Walks every adapter row and adds one object per checked position, with five fields copied
     * from that row. Example: with rows 0 and 3 checked out of 5, restorePutList holds two
     * objects, row 0 first. With nothing checked the array is empty, but the request button stops
     * that case earlier.
     */
    private JSONObject buildRestoreJson() throws JSONException {

        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();

        int count = listView.getCount();
        for(int x=0;x<count;x++){
            boolean check = listView.isItemChecked(x);
            if(check){
                JSONObject object2;
                RestoreSearchInfo restoreSearchInfo = (RestoreSearchInfo)listView.getAdapter().getItem(x);
                object2 = new JSONObject();
                object2.put("barcode" ,restoreSearchInfo.getBarcode());
                object2.put("subBarcode" ,restoreSearchInfo.getSubBarcode());
                object2.put("serviceType" ,restoreSearchInfo.getServiceType());
                object2.put("orderNo" ,restoreSearchInfo.getOrderNo());
                object2.put("orderSeq" ,restoreSearchInfo.getOrderSeq());
                array.put(object2);
            }
        }
        object.put("restorePutList", array);
        return object;
    }
    /**
     * Sends the checked rows as the body of a restore request, with progress shown. A resultCode
     * of 0000 gives the complete toast, and any other code or an unparsable body gives the failure
     * toast.
     */
    private void requestRestore() {
        try{
            JSONObject object = buildRestoreJson();
            AppLog.error2("itemsJson : "+object);
            ApiRequest request = new ApiRequest(Endpoint.LibraryEndpoints.myroomRestorePut);
            request.setBody(object.toString());
            ApiClient.send(context, request, true, new ApiCallback() {
                @Override
                public void onResponse(ApiResponse response) {

                    // Returning here also skips the finally block below, because this return sits
                    // outside the try. A null response therefore leaves the list and the search
                    // field unchanged.
                    if (response == null) {
                        return;
                    }

                    try {
                        JSONObject responseObject = new JSONObject(response.getBody());
                        if(responseObject.optString("resultCode").equals("0000")){
                            ToastHelper.showToastWithDuration(RestoreActivity.this, getString(R.string.response_restore_complete), Toast.LENGTH_SHORT);
                        }
                        else{
                            ToastHelper.showToastWithDuration(RestoreActivity.this, getString(R.string.response_restore_field), Toast.LENGTH_SHORT);
                        }

                    } catch (Exception e) {
                        AppLog.logError("restore", "requestSearchStore : "+e);
                        ToastHelper.showToastWithDuration(RestoreActivity.this, getString(R.string.response_restore_field), Toast.LENGTH_SHORT);
                    }
                    finally {
                        // 복원이 완료되면 리스트 1번부터 다시 가져옴
                        page = 1;
                        // 복원이 완료되면 검색창 클리어
                        searchEditText.setText("");
                        keyword = "";
                        // The reload goes through the network check again, so being offline after
                        // a restore shows the Wi-Fi dialog instead of a list.
                        requestListIfOnline("");
                    }
                }
            });
        }catch (Exception e){
            // Catches failures while building the JSON, in which case nothing is sent.
            AppLog.error2("requestHiddenAndBookshelfAndBooks : "+e);
        }

    }

    /**
     * Fetches one page for the given keyword and the current orderSort. A 0000 reply with rows
     * fills or extends the adapter, and any other outcome switches to an empty state: a 0000 reply
     * without rows, a different code, or an exception.
     */
    private void requestSearchList(final int itemPosition, String keyword, boolean progress) {
        ApiRequest request = new ApiRequest(Endpoint.LibraryEndpoints.myroomRestoreGet);
        request.addParam("itemPosition", String.valueOf(itemPosition));
        request.addParam("reqKeyword", keyword);
        request.addParam("orderSort", String.valueOf(orderSort));
        ApiClient.send(this, request, progress, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {

                try {
                    Gson gson = new GsonBuilder().create();
                    JSONObject responseObject = new JSONObject(response.getBody());
                    if(responseObject.optString("resultCode").equals("0000")){
                        Type type = new TypeToken<Collection<RestoreSearchInfo>>(){}.getType();
                        // Parses the body a second time to read resultData. If resultData is
                        // absent, the next line throws and the catch shows the empty layout.
                        JSONObject objectResult = (new JSONObject(response.getBody())).optJSONObject("resultData");
                        String tempCount = objectResult.optString("totalCount");
                        // optString returns the text null for a JSON null value. In that case the
                        // count label keeps its old text.
                        if(!tempCount.equals("null")){
                            totalCount = Integer.parseInt(tempCount);
                            String count = String.format(getString(R.string.response_restore_total), totalCount);
                            totalCountText.setText(count);
                        }
                        // Gson builds an ArrayList for the Collection type. A missing restoreResVO
                        // gives an empty string, which Gson turns into null, and that is handled
                        // as no rows.
                        ArrayList<RestoreSearchInfo> restoreSearchInfos = gson.fromJson(objectResult.optString("restoreResVO"), type);
                        // Shows the divider, empty layout and empty text first. The rows branch
                        // then hides only emptyLayout, so the divider stays visible.
                        setEmptyViewVisibility(View.VISIBLE);
                        if(restoreSearchInfos != null && restoreSearchInfos.size() > 0){
                            AppLog.logError("RestoreActivity","after restoreSearchInfos size : "+restoreSearchInfos.size());
                            listView.setVisibility(View.VISIBLE);
                            // The first reply creates the adapter around the reply list itself and
                            // turns on multiple choice, which row checks and buildRestoreJson
                            // depend on.
                            if (adapter == null) {
                                adapter = new RestoreAdapter(RestoreActivity.this, restoreSearchInfos);
                                listView.setAdapter(adapter);
                                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                            } else {
                                // Page 1 replaces the rows and drops all checks, so old checked
                                // positions don't carry over onto new items, and setting the
                                // adapter again rebuilds the rows. Later pages append and keep
                                // existing checks.
                                if(itemPosition == 1){
                                    listView.clearChoices();
                                    adapter.items.clear();
                                    adapter.items.addAll(restoreSearchInfos);
                                    listView.setAdapter(adapter);
                                }
                                else{
                                    adapter.items.addAll(restoreSearchInfos);
                                    adapter.notifyDataSetChanged();
                                }

                            }
                            if(emptyLayout.getVisibility() == View.VISIBLE){
                                emptyLayout.setVisibility(View.GONE);
                            }
                            return;
                        }
                        else{
                            // Checks are dropped so a restore can't include positions from the
                            // previous list.
                            listView.clearChoices();
                            // With a committed keyword the empty text is shown. Without one, only
                            // the empty layout with the not-removed text is shown.
                            if(RestoreActivity.this.keyword.length() > 0){
                                emptyLayout.setVisibility(View.VISIBLE);
                                emptyListText.setVisibility(View.VISIBLE);
                                notRemoveListText.setVisibility(View.GONE);
                                listView.setVisibility(View.GONE);
                            }
                            else{
                                setEmptyViewVisibility(View.GONE);
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                    else{
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyListText.setVisibility(View.VISIBLE);
                        notRemoveListText.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    AppLog.logError("restore", "requestSearchStore : "+e);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }





    /**
     * Commits the trimmed field text as keyword, restarts at page 1, and blanks the count label
     * until the reply sets it again.
     */
    private void performSearch(){

        keyword = searchEditText.getText().toString().trim();
        page = 1;
        totalCountText.setText("");

        this.requestListIfOnline(keyword);

    }



    /**
     * Only restyles the search box and toggles the clear button. It never starts a search, so
     * clearing the text leaves the list as it was.
     */
    private final TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if(s.toString().trim().length() == 0) {
                searchLayout.setBackgroundResource(R.drawable.bg_search_box_nor);
                searchEditText.setTypeface(null, Typeface.NORMAL);
                if(clearButton.getVisibility() == View.VISIBLE) {
                    clearButton.setVisibility(View.GONE);
                }
                if(emptyLayout.getVisibility() == View.VISIBLE){
                    emptyLayout.setVisibility(View.GONE);
                }
            }
            else {
                searchLayout.setBackgroundResource(R.drawable.bg_search_box_pre);
                searchEditText.setTypeface(null, Typeface.BOLD);
                if(clearButton.getVisibility() != View.VISIBLE) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

        }
    };

    /**
     * Shared by the initial setup and the empty-result branch. It touches neither
     * notRemoveListText nor the list.
     */
    private void setEmptyViewVisibility(int visibility) {
        dividerView.setVisibility(visibility);
        emptyLayout.setVisibility(visibility);
        emptyListText.setVisibility(visibility);
    }

    /**
     * Confirm opens the system Wi-Fi settings screen before dismissing, while the other two
     * listeners only dismiss.
     */
    private void showWifiDialog(){
        try{
            wifiDialog = CommonDialogs.showConfirmCancelPopup(
                    context, true, true,
                    context.getString(R.string.noti_str), context.getString(R.string.viewer_network_connection_error2),
                    context.getString(R.string.cancel_str), context.getString(R.string.confirm_move_wifi),
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wifiDialog.dismiss();
                        }
                    },
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            context.startActivity(intent);
                            wifiDialog.dismiss();
                        }
                    },
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wifiDialog.dismiss();
                        }
                    }
            );
        }
        catch (Exception e){
            AppLog.errorWithTrace("RestoreActivity", e);
        }
    }

    /**
     * Uses the search field's window token to close the soft keyboard opened for it.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) { // 돋보기 Button
            hideKeyboard();
            performSearch();
        }
        else if (v == clearButton) {
            if(searchEditText.getText().length() >0){
                searchEditText.setText("");
            }
        }
    }

    private final View.OnKeyListener searchKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
            // Reacting only to ACTION_UP of Enter runs one search per key press instead of two
            // (one for down, one for up). Returning true consumes the key, and every other key
            // goes on to the field.
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                hideKeyboard();
                performSearch();
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews, which looks up its views.
        setContentView(R.layout.activity_restore);
        ScreenOrientationHelper.applyOrientation(this);
        initViews();
    }

    /**
     * Row view holder stored as the view's tag and reused for recycled rows. getView rewrites
     * position before each bind, and row taps read that position.
     */
    class ItemHolder implements OnClickListener{

        View itemView;
        RelativeLayout rootLayout;
        TextView titleText;
        TextView authorText;
        TextView expiryText;
        TextView deleteDateText;
        CheckBox checkBox;
        RestoreSearchInfo info;
        Button moreButton;

        int position;

        public ItemHolder(View itemView, RestoreSearchInfo restoreSearchInfo) {

            this.itemView = itemView;
            this.itemView.setTag(this);
            info = restoreSearchInfo;

            rootLayout = itemView.findViewById(R.id.restore_item_root);
            titleText = itemView.findViewById(R.id.restore_item_txt1);
            authorText = itemView.findViewById(R.id.restore_item_txt2);
            expiryText = itemView.findViewById(R.id.restore_item_txt3);
            deleteDateText = itemView.findViewById(R.id.restore_item_txt4);
            checkBox = itemView.findViewById(R.id.restore_item_cb);
            // The checkbox ignores taps, so the row click below is the one path that toggles
            // checks and stays in step with the ListView's choice state.
            checkBox.setClickable(false);

            moreButton = itemView.findViewById(R.id.restore_more);
            // Loads the next page for the committed keyword, appending it to the list.
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    page++;
                    requestListIfOnline(keyword);
                }
            });
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Enforces at most twenty checked rows. Example: with 20 checked, tapping a checked
            // row unchecks it and leaves 19, while tapping an unchecked row keeps it unchecked and
            // shows the limit toast. With 19 checked, tapping an unchecked row checks it, giving
            // 20.
            boolean isChecked = checkBox.isChecked();
            int count = listView.getCheckedItemCount();

            if(count > 19 && listView.isItemChecked(position)){
                checkBox.setChecked(false);
                listView.setItemChecked(position, false);
            }
            else if(count > 19 && !listView.isItemChecked(position)){
                checkBox.setChecked(false);
                listView.setItemChecked(position, false);

                ToastHelper.showToastWithDuration(RestoreActivity.this , "1회에 복원 선택 가능 권수는 최대20권입 니다." , Toast.LENGTH_SHORT);
            }
            else if(count < 20) {

                checkBox.setChecked(!isChecked);
                listView.setItemChecked(position, !isChecked);
            }
        }
    }

    /**
     * Holds the loaded rows. The outer activity edits items directly and then resets or notifies
     * the adapter.
     */
    public class RestoreAdapter extends BaseAdapter {

        private final Context context;
        private final ArrayList<RestoreSearchInfo> items;
        private final LayoutInflater inflater;
        /**
         * Holder of the row being bound. getView sets it and its position before bindItem reads
         * it, so those steps must stay in that order.
         */
        private ItemHolder currentHolder;

        RestoreAdapter(Context context, ArrayList<RestoreSearchInfo> items) {
            this.context = context;
            this.items = items;
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Called only for a newly inflated row, and recycled rows reuse the tag set here.
         */
        private View attachHolder(View itemView, RestoreSearchInfo restoreSearchInfo){

            currentHolder = new ItemHolder(itemView, restoreSearchInfo);
            itemView.setTag(currentHolder);
            return itemView;
        }
        /**
         * Null fields become empty text. The checkbox mirrors the ListView's check at the holder's
         * position, because a recycled view may still show a previous row's state.
         */
        private void bindItem(RestoreSearchInfo restoreSearchInfo) {

            if(restoreSearchInfo != null){
                currentHolder.titleText.setText( (restoreSearchInfo.getTitle() == null) ? "" : restoreSearchInfo.getTitle());
                currentHolder.authorText.setText( (restoreSearchInfo.getAuthor() == null) ? "" : restoreSearchInfo.getAuthor());
                currentHolder.expiryText.setText( "만료일 : " + ((restoreSearchInfo.getExpyDttm() == null) ? "" : restoreSearchInfo.getExpyDttm()));
                currentHolder.deleteDateText.setText( "삭제일 : " + ((restoreSearchInfo.getDelDttm() != null) ? restoreSearchInfo.getDelDttm() : ""));
                currentHolder.checkBox.setChecked(listView.isItemChecked(currentHolder.position));
                // the "more" button only shows on the last loaded row while more results remain
                try{
                    // Example: with totalCount 45 and 20 rows loaded, the button shows on position
                    // 19, since 20 is below 45. Once all 45 are loaded, position 44 gives 45,
                    // which is not below 45, so the button hides.
                    if(currentHolder.position == this.getCount() - 1 && currentHolder.position+1 < totalCount){
                        currentHolder.moreButton.setVisibility(View.VISIBLE);
                    }
                    else{
                        currentHolder.moreButton.setVisibility(View.GONE);

                    }

                }catch (Exception e){}

            }

        }


        @Override
        public RestoreSearchInfo getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View itemView = null;
            // Inflates a row and attaches a holder only when no recycled view is offered.
            // Otherwise the existing holder is reused.
            if(convertView == null) {
                itemView = inflater.inflate(R.layout.activity_restore_item, parent, false);
                itemView = this.attachHolder(itemView, items.get(position));
            }
            else {
                itemView = convertView;
                currentHolder = (ItemHolder)itemView.getTag();
            }
            currentHolder.position = position;
            bindItem(items.get(position));


            return itemView;
        }

    }
}
