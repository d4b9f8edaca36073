package bookshelf.menu;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of one bookshelf in the bookshelf list (BookshelfNewInfo.viewHolder keeps the row that shows
 * the shelf).
 */
public class BookshelfViewHolder extends RecyclerView.ViewHolder {
    public BookshelfViewHolder(View itemView) {
        super(itemView);
    }
}
