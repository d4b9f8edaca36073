/*
 * Shows the bookshelf genre list as a dialog-styled activity and returns the user's choice to the
 * caller. onCreate loads every category from BookDao, passes it with the "selectedCategory" extra
 * to GenreListAdapter, and shows the list. Picking a genre returns RESULT_OK with the category
 * under "selectedItem"; tapping the background or pressing back returns RESULT_CANCELED. Each path
 * ends in closeDialog, which hides the panel and finishes the activity.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.BookDao;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.CategoryVO;
import com.fenvovik.ebook.common.b2c.ui.MaxHeightFrameLayout;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.util.ThemeUtil;

import logging.AppLog;

import java.util.ArrayList;

public class ActivityBookshelfMainGenreSortDialog extends BaseAppCompatActivity implements View.OnClickListener {
    private RecyclerView genreRecyclerView;
    private GenreListAdapter genreAdapter;
    private LinearLayout backgroundLayout;
    private MaxHeightFrameLayout dialogLayout;
    private ArrayList<CategoryVO> categories;
    private CategoryVO selectedCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(ThemeUtil.getThemeStyle(1000));
        setContentView(R.layout.activity_bookshelf_main_genre_sort_dialog);

        // On a new activity categories is null, so an empty list is made first; if
        // selectCategories throws, the error is logged and that empty list reaches the adapter
        // instead of null.
        try {
            if (categories != null && categories.size() > 0) {
                categories.clear();
            } else {
                categories = new ArrayList<CategoryVO>();
            }

            categories = BookDao.getInstance().selectCategories();
        } catch (Exception e) {
            AppLog.error2("getCategoryItems" + e);
        }

        // Without the extra, selectedCategory stays null and is passed to the adapter as is.
        if (getIntent().hasExtra("selectedCategory")) {
            selectedCategory = (CategoryVO) getIntent().getSerializableExtra("selectedCategory");
        }

        backgroundLayout = findViewById(R.id.bookshelf_main_genre_bg_layout);
        dialogLayout = findViewById(R.id.bookshelf_main_genre_list_layout);
        backgroundLayout.setOnClickListener(this);

        genreAdapter = new GenreListAdapter(this);
        genreAdapter.setData(categories, selectedCategory);
        genreAdapter.setOnGenreSelectListener(genreSelectListener);

        genreRecyclerView = (RecyclerView) findViewById(R.id.bookshelf_main_genre_recycler_View);
        genreRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        genreRecyclerView.setAdapter(genreAdapter);
        genreRecyclerView.setFocusable(false);

        showDialog(false);
    }

    @Override
    protected void onPause() {
        // Passing 0, 0 asks for no transition animation when this activity is left.
        overridePendingTransition(0, 0);

        super.onPause();
    }

    /**
     * With isAnim the panel fades from opaque to clear over 300 ms, and it hides and finishes only
     * in onAnimationEnd; without it, both happen at once. Every call in this class passes false.
     */
    private void closeDialog(boolean isAnim) {
        if (isAnim) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dialogLayout.setVisibility(View.GONE);
                    finish();
                }
            });

            dialogLayout.startAnimation(animation);

        } else {
            dialogLayout.setVisibility(View.GONE);
            finish();
        }
    }

    /**
     * onCreate passes false, so the panel simply becomes visible with no fade.
     */
    private void showDialog(boolean isAnim) {
        if (isAnim) {
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(300);

            dialogLayout.startAnimation(animation);
        }

        dialogLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view == backgroundLayout) {
            // Tapping the background outside the panel counts as cancelling the choice.
            setResult(RESULT_CANCELED);
            closeDialog(false);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports RESULT_CANCELED; returning false leaves the key unconsumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            setResult(RESULT_CANCELED);
            closeDialog(false);
        }

        return false;
    }

    /**
     * Adapter callback: the chosen CategoryVO goes back under "selectedItem", a different key from
     * the "selectedCategory" extra read in onCreate.
     */
    GenreListAdapter.OnGenreSelectListener genreSelectListener = new GenreListAdapter.OnGenreSelectListener() {

        @Override
        public void onGenreSelected(CategoryVO selectItem) {
            Intent intent = new Intent();
            intent.putExtra("selectedItem", selectItem);
            setResult(RESULT_OK, intent);
            closeDialog(false);
        }
    };


}
