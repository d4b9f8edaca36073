/*
 * Builds the drawer from fragment_bookshelf_menu. Each button passes its tap to a listener that
 * the host sets, while the shelf list is an inline adapter over bookshelves, which
 * refreshBookshelfData reloads from BookDao through NewBookshelfList.newItems. Adding and renaming
 * go through BookshelfNameDialog, and deleting goes straight to BookDao; each then sets
 * bookshelfChanged and reloads the list. AppPreferences.hasDeviceIdentifiers decides both the
 * login button's label and whether a tap logs in or out. The login launcher is registered in
 * onCreate, before the view exists, because the ActivityResult API needs launchers registered
 * before the fragment starts.
 */
package com.fenvovik.ebook.common.b2c.ui.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.NewBookshelfList;
import com.fenvovik.ebook.common.b2c.ui.member.LoginActivity;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.db.BookDao;
import logging.AppLog;

/**
 * The drawer menu of the main screen: login or logout, sync, 1:1 inquiry and the shelf list.
 * A tap on a shelf selects it; in edit mode a tap renames the shelf and a long tap deletes it
 * (the default shelf, oid 1, is neither renamed nor deleted). Every action is handed to the
 * host through the listeners; bookshelfChanged tells the host that the shelves changed.
 */
public class BookshelfMenuFragment extends Fragment {

    /** The shelf shown by the shelf screen and its page, set by the host. */
    public static BookshelfNewInfo selectedBookshelf;
    /**
     * Static, so it is shared by every instance and outlives the fragment; this class only
     * declares it and never writes it.
     */
    public static int selectedPosition = 0;

    /**
     * Set to true on every add, rename or delete, and never reset by this class.
     */
    public boolean bookshelfChanged = false;
    /**
     * Turns list taps from selecting into renaming and allows long-tap deletion; change it through
     * setEditMode so the button label keeps up.
     */
    public boolean editMode = false;

    public interface ActivityResultListener {
        void onResultReceived(Intent data);
    }

    public interface BookshelfSelectListener {
        void onBookshelfSelected(int position, BookshelfNewInfo bookshelf);
    }

    public interface EditModeListener {
        void onEditModeChanged(boolean isEditMode);
    }

    public interface OneToOneListener {
        void onOneToOneRequest(int tab);
    }

    public interface SyncListener {
        void onSync();
    }

    private ActivityResultListener activityResultListener;
    private BookshelfSelectListener bookshelfSelectListener;
    private EditModeListener editModeListener;
    private OneToOneListener oneToOneListener;
    private SyncListener syncListener;

    private final ArrayList<BookshelfNewInfo> bookshelves = new ArrayList<>();
    private TextView loginButton;
    private TextView editButton;
    private BaseAdapter adapter;
    private ActivityResultLauncher<Intent> loginLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login screen's result (isLoggedIn, myroomYn) goes to the host as it is.
        loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A cancelled login, or any code other than RESULT_OK, reaches no
                        // listener, so the host hears nothing.
                        if (result.getResultCode() == Activity.RESULT_OK && activityResultListener != null) {
                            activityResultListener.onResultReceived(result.getData());
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bookshelf_menu, container, false);

        loginButton = root.findViewById(R.id.menu_login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored device identifiers count as logged in, so the same button logs out then;
                // otherwise it opens LoginActivity.
                if (AppPreferences.hasDeviceIdentifiers()) {
                    // A null result is the host's logout.
                    if (activityResultListener != null) {
                        activityResultListener.onResultReceived(null);
                    }
                } else {
                    loginLauncher.launch(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        root.findViewById(R.id.menu_sync_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (syncListener != null) {
                    syncListener.onSync();
                }
            }
        });
        root.findViewById(R.id.menu_one_to_one_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings tab (index 2) opens the 1:1 inquiry.
                if (oneToOneListener != null) {
                    oneToOneListener.onOneToOneRequest(2);
                }
            }
        });
        root.findViewById(R.id.menu_bookshelf_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null shelf makes the dialog callback insert a new shelf instead of renaming
                // one.
                showNameDialog("mode.create", null);
            }
        });
        editButton = root.findViewById(R.id.menu_bookshelf_edit_btn);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notify is true here, so the host hears of every toggle made by the user.
                setEditMode(!editMode, true);
            }
        });

        // Item ids are plain positions, so they shift when a shelf is deleted and the list
        // reloads.
        adapter = new BaseAdapter() {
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
                    convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                }
                BookshelfNewInfo shelf = bookshelves.get(position);
                ((TextView) convertView).setText(shelf.getBookshelfName());
                // The highlight is matched by bookshelfSeq, not by object, so a shelf object other
                // than selectedBookshelf but with the same sequence still shows as selected; a
                // null sequence never matches.
                convertView.setSelected(selectedBookshelf != null && shelf.getBookshelfSeq() != null
                        && shelf.getBookshelfSeq().equals(selectedBookshelf.getBookshelfSeq()));
                return convertView;
            }
        };
        ListView list = root.findViewById(R.id.menu_bookshelf_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookshelfNewInfo shelf = bookshelves.get(position);
                if (editMode) {
                    // In edit mode, a tap on the default shelf does nothing at all.
                    if (shelf.oid != 1) {
                        showNameDialog("mode.modify", shelf);
                    }
                } else if (bookshelfSelectListener != null) {
                    bookshelfSelectListener.onBookshelfSelected(position, shelf);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                BookshelfNewInfo shelf = bookshelves.get(position);
                // Outside edit mode, and for the default shelf, the long press is left unconsumed.
                if (!editMode || shelf.oid == 1) {
                    return false;
                }
                // The shelf's sequence string must be numeric for Long.parseLong to give the row
                // id that is deleted.
                BookDao.getInstance().deleteBookshelfNewInfo(Long.parseLong(shelf.getBookshelfSeq()));
                bookshelfChanged = true;
                refreshBookshelfData();
                return true;
            }
        });

        // Runs after loginButton and adapter are set, because both refresh methods skip their
        // views while those fields are null.
        refreshOnResume();
        return root;
    }

    /** Create mode adds a shelf with the typed name; modify mode renames the given shelf. */
    private void showNameDialog(final String mode, final BookshelfNewInfo shelf) {
        BookshelfNameDialog dialog = new BookshelfNameDialog();
        dialog.init(getActivity(), mode, shelf, new BookshelfNameDialog.NameCallback() {
            @Override
            public void onNameEntered(String name) {
                // New and renamed shelves are stamped the same way, as a 14-digit yyyyMMddHHmmss
                // string.
                String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date());
                if (shelf == null) {
                    BookDao.getInstance().insertBookshelfNew(new BookshelfNewInfo(AppPreferences.getDecryptedDieffect(), name, "N", now));
                } else {
                    // The shelf is the same object held in bookshelves, so the name changes in the
                    // list in place before the database update and the reload.
                    shelf.setBookshelfName(name);
                    shelf.setDeviceChgeDttm(now);
                    BookDao.getInstance().updateBookshelfNewInfo(shelf);
                }
                bookshelfChanged = true;
                refreshBookshelfData();
            }
        });
        dialog.setBookshelves(bookshelves);
        dialog.show(getParentFragmentManager(), null);
    }

    public ArrayList<BookshelfNewInfo> getBookshelves() {
        return bookshelves;
    }

    public void refreshOnResume() {
        refreshSettingInfo();
        refreshBookshelfData();
    }

    public void refreshBookshelfData() {
        try {
            // The load runs before clear, so if it throws, the previous shelves stay listed and
            // the error is only logged.
            BookDao.getInstance().loadBookshelfNewList();
            bookshelves.clear();
            bookshelves.addAll(NewBookshelfList.newItems);
        } catch (Exception e) {
            AppLog.errorWithTrace("BookshelfMenuFragment", e);
        }
        // adapter is null until onCreateView, so the host can reload the data before the view
        // exists without a crash.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshSettingInfo() {
        if (loginButton != null) {
            loginButton.setText(AppPreferences.hasDeviceIdentifiers() ? R.string.menu_logout : R.string.menu_login);
        }
    }

    /** notify tells the host; the host itself passes false when it closes the drawer. */
    public void setEditMode(boolean isEditMode, boolean notify) {
        // Applied even when the value is unchanged, so passing the current mode just redraws the
        // button and the list.
        editMode = isEditMode;
        if (editButton != null) {
            editButton.setText(isEditMode ? R.string.menu_done : R.string.menu_edit);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // With notify false the listener is skipped, so a change started by the host is not echoed
        // back to it.
        if (notify && editModeListener != null) {
            editModeListener.onEditModeChanged(isEditMode);
        }
    }

    public void setActivityResultListener(ActivityResultListener listener) {
        this.activityResultListener = listener;
    }

    public void setBookshelfSelectListener(BookshelfSelectListener listener) {
        this.bookshelfSelectListener = listener;
    }

    public void setEditModeListener(EditModeListener listener) {
        this.editModeListener = listener;
    }

    public void setOneToOneListener(OneToOneListener listener) {
        this.oneToOneListener = listener;
    }

    public void setSyncListener(SyncListener listener) {
        this.syncListener = listener;
    }
}
