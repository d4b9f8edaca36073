package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.fenvovik.ebook.common.b2c.ui.menu.explorer.FileItem;

import java.util.List;

/**
 * Rows of the file explorer: a folder shows its name with a trailing "/", a file its name with a
 * check mark that follows the item's checked flag. The list is the fragment's own.
 */
public class FileListAdapter extends BaseAdapter {

    private final Context context;
    private final List<FileItem> items;

    public FileListAdapter(Context context, List<FileItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        FileItem item = items.get(position);
        CheckedTextView row = (CheckedTextView) convertView;
        row.setText(item.isDirectory() && !item.isParentEntry() ? item.getName() + "/" : item.getName());
        row.setChecked(!item.isDirectory() && item.isChecked());
        return convertView;
    }
}
