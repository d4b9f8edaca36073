/*
 * Shows the bookshelf view, sort and filter options as a dialog-style activity and returns the
 * user's pick to the caller. onCreate reads the dialog_type, view_type, sort_type and filter_type
 * extras. loadOptions then builds the three option lists for that type and turns the current sort
 * and filter keys into the display strings the lists hold. Both adapters get the same data, but
 * the RecyclerView shows the mono adapter only for "type.mono" and the series adapter otherwise. A
 * selection returns RESULT_OK with dialog_type and selectedItem, a background tap or the back key
 * returns RESULT_CANCELED, and every path closes through hideMenu.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.util.ThemeUtil;

import java.util.ArrayList;

/**
 * [서재 정렬/보기/필터 다이얼로그] UI 화면을 정의한다.(mono, series)
 */
public class ActivityBookshelfMainMenuDialog extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Defaults to "type.mono" when the intent has no dialog_type extra; loadOptions treats
     * "type.series" as series and any other value as a set.
     */
    private String dialogType = "type.mono";
    /**
     * Either 0 or 1 and passed to both adapters; onCreate sets 1 only for a mono dialog whose
     * view_type is not the thumbnail value.
     */
    private int viewType = 0;

    private LinearLayout backgroundLayout;
    private LinearLayout menuLayout;

    private RecyclerView recyclerView;

    private BookshelfMenuMonoAdapter monoAdapter;
    private BookshelfMenuSeriesAdapter seriesAdapter;

    private ArrayList<String> viewItems;
    private ArrayList<String> sortItems;
    private ArrayList<String> filterItems;

    /**
     * These arrive as keys from the intent, and loadOptions overwrites them in place with display
     * strings, so the adapters receive label text rather than keys.
     */
    private String sortKey;
    private String filterKey;

    /**
     * Closes the dialog after hiding the menu. With animate, the 300 ms fade-out runs first and
     * finish is deferred to onAnimationEnd so the activity does not close mid-fade. Callers set
     * the result before calling, because finish is what delivers it.
     */
    private void hideMenu(boolean animate) {
        if (animate) {
            final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(300L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuLayout.setVisibility(View.GONE);
                    finish();
                }
            });
            menuLayout.startAnimation(animation);
        } else {
            menuLayout.setVisibility(View.GONE);
            finish();
        }
    }

    /**
     * Must run after the extras are read, because it branches on dialogType and rewrites sortKey
     * and filterKey. Mono gets two view items and five sorts, "type.series" gets one view item and
     * two episode sorts, and any other type gets one view item and three sorts. All types share
     * the same nine filter items.
     */
    private void loadOptions() {
        viewItems = new ArrayList<String>();
        sortItems = new ArrayList<>();
        filterItems = new ArrayList<>();

        if (dialogType.equals("type.mono")) {
            // 단행본
            // 보기
            viewItems.add(getString(R.string.cover_view));
            viewItems.add(getString(R.string.list_view));

            // 정렬
            sortItems.add(getString(R.string.sort_recent_act));
            sortItems.add(getString(R.string.sort_title_type_1));
            sortItems.add(getString(R.string.sort_author_type_1));
            sortItems.add(getString(R.string.sort_remain_date));
            sortItems.add(getString(R.string.sort_buy_date));
        } else {
            // 시리즈, 세트
            // 보기
            viewItems.add(getString(R.string.list_view));

            // 정렬
            if (dialogType.equals("type.series")) {
                // 시리즈
                sortItems.add(getString(R.string.sort_start_episode));
                sortItems.add(getString(R.string.sort_end_episode));
            } else {
                // 세트
                sortItems.add(getString(R.string.sort_set));
                sortItems.add(getString(R.string.sort_title_type_1));
                sortItems.add(getString(R.string.sort_author_type_1));
            }
        }

        // 필터
        filterItems.add(getString(R.string.filter_all_book));
        filterItems.add(getString(R.string.filter_sam));
        filterItems.add(getString(R.string.filter_sam_unlimited));
        filterItems.add(getString(R.string.filter_rent));
        filterItems.add(getString(R.string.filter_own));
        filterItems.add(getString(R.string.filter_audio));
        filterItems.add(getString(R.string.filter_download));
        filterItems.add(getString(R.string.filter_free));
        filterItems.add(getString(R.string.filter_my_file));

        // 선택된 정렬 키를 표시 문자열로 변환
        switch (sortKey) {
            // A key matching no case leaves sortKey unchanged, so an unrecognised key reaches the
            // adapters exactly as it came in the intent.
            case "access_date":
                sortKey = getString(R.string.sort_recent_act);
                break;
            case "title":
                sortKey = getString(R.string.sort_title_type_1);
                break;
            case "author":
                sortKey = getString(R.string.sort_author_type_1);
                break;
            case "remain_date":
                sortKey = getString(R.string.sort_remain_date);
                break;
            case "buy_date":
                sortKey = getString(R.string.sort_buy_date);
                break;
            case "first_episode":
                sortKey = getString(R.string.sort_start_episode);
                break;
            case "end_episode":
                sortKey = getString(R.string.sort_end_episode);
                break;
            case "set":
                sortKey = getString(R.string.sort_set);
                break;
            case "title_inverse":
                sortKey = getString(R.string.sort_title_type_2);
                break;
        }

        // 선택된 필터 키를 표시 문자열로 변환 (알 수 없는 키는 내문서함)
        switch (filterKey) {
            case "all_book":
                filterKey = getString(R.string.filter_all_book);
                break;
            case "filter_sam":
                filterKey = getString(R.string.filter_sam);
                break;
            case "filter_sam_unlimited":
                filterKey = getString(R.string.filter_sam_unlimited);
                break;
            case "filter_rent":
                filterKey = getString(R.string.filter_rent);
                break;
            case "own_book":
                filterKey = getString(R.string.filter_own);
                break;
            case "audio_book":
                filterKey = getString(R.string.filter_audio);
                break;
            case "download_book":
                filterKey = getString(R.string.filter_download);
                break;
            case "free_book":
                filterKey = getString(R.string.filter_free);
                break;
            default:
                filterKey = getString(R.string.filter_my_file);
                break;
        }
    }

    /**
     * onCreate calls this without animation; with animate, a 300 ms fade-in starts and the view is
     * made visible in the same step.
     */
    private void showMenu(boolean animate) {
        if (animate) {
            final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(300L);
            menuLayout.startAnimation(animation);
        }
        menuLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Only a tap delivered to the background layout cancels; item picks inside the menu come
        // through the adapter listeners instead.
        if (view == backgroundLayout) {
            setResult(Activity.RESULT_CANCELED);
            hideMenu(false);
        }
    }

    /**
     * Both selection listeners build the same result: dialog_type tells the caller which option
     * set the selectedItem display string came from.
     */
    private BookshelfMenuMonoAdapter.MonoItemSelectListener monoListener = new BookshelfMenuMonoAdapter.MonoItemSelectListener() {
        @Override
        public void onItemSelected(final String item) {
            Intent intent = new Intent();
            intent.putExtra("dialog_type", dialogType);
            intent.putExtra("selectedItem", item);
            setResult(Activity.RESULT_OK, intent);
            hideMenu(false);
        }
    };

    /**
     * Mirrors the mono listener, so the caller handles series and set picks through the same two
     * extras.
     */
    private BookshelfMenuSeriesAdapter.SeriesItemSelectListener seriesListener = new BookshelfMenuSeriesAdapter.SeriesItemSelectListener() {
        @Override
        public void onItemSelected(final String item) {
            Intent intent = new Intent();
            intent.putExtra("dialog_type", dialogType);
            intent.putExtra("selectedItem", item);
            setResult(Activity.RESULT_OK, intent);
            hideMenu(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getThemeStyle(1000));
        setContentView(R.layout.activity_bookshelf_main_menu_dialog);

        if (getIntent().hasExtra("dialog_type")) {
            dialogType = getIntent().getStringExtra("dialog_type");
        }

        // When view_type is absent, viewType keeps its default of 0; series and set dialogs always
        // get 0 here.
        if (getIntent().hasExtra("view_type")) {
            // mono 타입이고 썸네일 보기가 아니면 리스트 보기(1)로 표시한다.
            if (dialogType.equals("type.mono")
                    && !getIntent().getStringExtra("view_type").equals("aligh.view.type.thumbnail")) {
                viewType = 1;
            } else {
                viewType = 0;
            }
        }

        if (getIntent().hasExtra("sort_type")) {
            sortKey = getIntent().getStringExtra("sort_type");
        }

        if (getIntent().hasExtra("filter_type")) {
            filterKey = getIntent().getStringExtra("filter_type");
        }

        // Runs before the adapters are built so they receive the filled lists and the converted
        // sortKey and filterKey.
        loadOptions();

        backgroundLayout = (LinearLayout)findViewById(R.id.bookshelf_main_menu_bg_layout);
        menuLayout = (LinearLayout)findViewById(R.id.bookshelf_main_menu_layout);

        backgroundLayout.setOnClickListener(this);

        // Both adapters are created and given identical data, but only the one chosen by
        // dialogType is attached to the RecyclerView.
        monoAdapter = new BookshelfMenuMonoAdapter(this);
        monoAdapter.setData(viewItems, sortItems, filterItems, sortKey, filterKey, viewType);
        monoAdapter.setItemSelectListener(monoListener);

        seriesAdapter = new BookshelfMenuSeriesAdapter(this);
        seriesAdapter.setData(viewItems, sortItems, filterItems, sortKey, filterKey, viewType);
        seriesAdapter.setItemSelectListener(seriesListener);

        recyclerView = (RecyclerView) findViewById(R.id.bookshelf_main_menu_recycler_View);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(dialogType.equals("type.mono") ? monoAdapter : seriesAdapter);

        showMenu(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like a background tap: the result is cancelled and the dialog
        // closes without animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
            hideMenu(false);
        }

        return false;
    }

    @Override
    protected void onPause() {
        // Passing zero for both animation resources removes the window transition, so the dialog
        // disappears immediately.
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
