/*
 * Binds the book-detail layout. The layout declares no variables, so the binding cycle tracks only
 * a dirty flag. The public constructor calls mapBindings to walk the root once, placing each view
 * whose id is in sViewsWithIds at its mapped slot of a 23-slot array, with the root at slot 0. The
 * private constructor casts those slots into the base-class fields. Construction then marks the
 * binding dirty and requests a rebind, and executeBindings only clears the flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvovik.ebook.common.b2c.ui.bookshelf.BookDetailButton;

public class BookDetailBindingImpl extends BookDetailBindingBase {

    /**
     * The layout has no included layouts, so mapBindings receives null here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. The ids use slots 1 to 22 and the root
     * takes slot 0, which gives the count of 23 passed to mapBindings.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_main_title_tv, 1);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_close_button, 2);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_top_line, 3);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_info_layout, 4);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_cover_layout, 5);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_cover_image, 6);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_book_title_tv, 7);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_author_tv, 8);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_time_iv, 9);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_buy_rent_sam_date, 10);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_remain_date, 11);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_format_iv, 12);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_format_1, 13);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_format_symbol, 14);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_format_2, 15);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_menu_layout, 16);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_bottom_line, 17);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_button_book_lock, 18);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_button_home_shortcut, 19);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_button_go_store, 20);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_button_file_format_change, 21);
        sViewsWithIds.put(com.fenvovik.ebook.common.b2c.R.id.book_detail_button_share, 22);
    }

    /**
     * Starts with all bits set, so the binding counts as pending until invalidateAll in the
     * constructor narrows the flag to the single bit 0x1.
     */
    private long mDirtyFlags = -1L;

    public BookDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count of 23 must be the highest mapped index, 22, plus one. A smaller count would
        // leave the highest index outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }

    private BookDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because nothing is observed. The casts pick slots in the base
        // constructor's parameter order: for example, the author view at slot 8 comes before the
        // title at slot 7.
        super(bindingComponent, root, 0
                , (TextView) bindings[8]
                , (TextView) bindings[7]
                , (View) bindings[17]
                , (BookDetailButton) bindings[18]
                , (BookDetailButton) bindings[21]
                , (BookDetailButton) bindings[20]
                , (BookDetailButton) bindings[19]
                , (BookDetailButton) bindings[22]
                , (TextView) bindings[10]
                , (ImageButton) bindings[2]
                , (ImageView) bindings[6]
                , (ConstraintLayout) bindings[5]
                , (TextView) bindings[13]
                , (TextView) bindings[15]
                , (ImageView) bindings[12]
                , (TextView) bindings[14]
                , (ConstraintLayout) bindings[4]
                , (TextView) bindings[1]
                , (ConstraintLayout) bindings[16]
                , (TextView) bindings[11]
                , (ImageView) bindings[9]
                , (View) bindings[3]
                , (ConstraintLayout) bindings[0]
        );
        // Clears the root layout's plain tag before setRootTag links the root view to this
        // binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Every read and write of mDirtyFlags in this class holds this object's lock.
        synchronized (this) {
            // With no variables, only one bit is used. Any nonzero value means a rebind is
            // pending.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending simply means the flag is nonzero. There is no child binding to consult.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so none can be set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch is empty because no observable fields are registered, so every change falls
        // through to false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There is nothing to bind, so the pass only clears the flag, and hasPendingBindings
            // reports false afterwards.
            mDirtyFlags = 0;
        }
    }
}
