/*
 * Binds the book detail layout to fixed view references. A static table maps 22 view ids to slots
 * 1 through 22, mapBindings fills a 23-slot array from the root, and the private constructor casts
 * each slot and passes it to the base class. The layout has no variables or observed fields, so
 * pendingFlags only records whether a rebind is still due. invalidateAll, called from the
 * constructor, raises the flag and requests a rebind. executeBindings lowers the flag without
 * touching any view.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.BookDetailButton;

public class BookDetailBinding extends BookDetailBindingBase {

    /**
     * There are no included layouts, so mapBindings receives null for the include table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @NonNull
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * A nonzero value means a rebind is outstanding, and starting at -1 keeps hasPendingBindings
     * true even before the constructor's invalidateAll runs.
     */
    private long pendingFlags = -1;

    static {
        // Each slot number must equal the bindings index cast in the private constructor. For
        // example, book_detail_close_button lands in slot 2 and is passed as the tenth view, cast
        // to ImageButton. Slot 0 is reserved for the root.
        sViewsWithIds.put(R.id.book_detail_main_title_tv, 1);
        sViewsWithIds.put(R.id.book_detail_close_button, 2);
        sViewsWithIds.put(R.id.book_detail_top_line, 3);
        sViewsWithIds.put(R.id.book_detail_info_layout, 4);
        sViewsWithIds.put(R.id.book_detail_cover_layout, 5);
        sViewsWithIds.put(R.id.book_detail_cover_image, 6);
        sViewsWithIds.put(R.id.book_detail_book_title_tv, 7);
        sViewsWithIds.put(R.id.book_detail_author_tv, 8);
        sViewsWithIds.put(R.id.book_detail_time_iv, 9);
        sViewsWithIds.put(R.id.book_detail_buy_rent_sam_date, 10);
        sViewsWithIds.put(R.id.book_detail_remain_date, 11);
        sViewsWithIds.put(R.id.book_detail_format_iv, 12);
        sViewsWithIds.put(R.id.book_detail_format_1, 13);
        sViewsWithIds.put(R.id.book_detail_format_symbol, 14);
        sViewsWithIds.put(R.id.book_detail_format_2, 15);
        sViewsWithIds.put(R.id.book_detail_menu_layout, 16);
        sViewsWithIds.put(R.id.book_detail_bottom_line, 17);
        sViewsWithIds.put(R.id.book_detail_button_book_lock, 18);
        sViewsWithIds.put(R.id.book_detail_button_home_shortcut, 19);
        sViewsWithIds.put(R.id.book_detail_button_go_store, 20);
        sViewsWithIds.put(R.id.book_detail_button_file_format_change, 21);
        sViewsWithIds.put(R.id.book_detail_button_share, 22);
    }

    public BookDetailBinding(@NonNull DataBindingComponent bindingComponent,
            @NonNull View root) {
        // The 23 sizes the array: slot 0 for the root plus the 22 table entries, so adding an id
        // to the table means raising this count as well.
        this(bindingComponent, root, ViewDataBinding
                .mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }

    private BookDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root,
            @NonNull Object[] bindings) {
        // The 0 declares no observable fields, which is why onFieldChange returns false
        // unconditionally.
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
        // Clears the tag on the root view, which is slot 0 and passed last above. setRootTag then
        // stores this binding on root so it can be retrieved from the view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            pendingFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only the flag is cleared, since with no variables there is nothing to write into the
        // views.
        synchronized (this) {
            pendingFlags = 0;
        }
    }
}
