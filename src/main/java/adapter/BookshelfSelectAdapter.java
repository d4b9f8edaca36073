package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;

import java.util.ArrayList;

/**
 * Shelf rows of the move-to-shelf screen: one single-choice row a shelf, checked from the
 * shelf's isChecked flag. The list is the screen's own, so its changes show on the next
 * notifyDataSetChanged.
 */
public class BookshelfSelectAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<BookshelfNewInfo> bookshelves;

    public BookshelfSelectAdapter(Context context, ArrayList<BookshelfNewInfo> bookshelves) {
        this.context = context;
        this.bookshelves = bookshelves;
    }

    @Override
    public int getCount() {
        return bookshelves.size();
    }

    @Override
    public Object getItem(int position) {
        return bookshelves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        BookshelfNewInfo shelf = bookshelves.get(position);
        CheckedTextView row = (CheckedTextView) convertView;
        row.setText(shelf.getBookshelfName());
        row.setChecked(shelf.isChecked);
        return convertView;
    }
}
