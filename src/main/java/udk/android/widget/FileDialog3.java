/*
 * A modal file browser built on AlertDialog. It lists one folder's folders and files in a
 * three-column grid below a tappable breadcrumb bar, and records the tapped item as the chosen
 * path. setCurrentPath is the single navigation step: for a folder it reloads items through
 * loadFileList and notifies the adapter, and its callers then run getList to rebuild the
 * breadcrumb from pathFolders. The constructor only sets state, while show() builds the views, the
 * grid adapter and the listeners, so ll, pathLayout and adapter exist only after it runs. A long
 * press on a folder opens a menu whose entries run createFolder, renameFile or deleteFile on
 * selectedFile, and each of these navigates and rebuilds the breadcrumb afterwards.
 */
package udk.android.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

import udk.android.util.AssignChecker;
import udk.android.util.FileUtil;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;

/**
 * Show dialog for select a local file.
 */
public class FileDialog3 extends android.app.AlertDialog {

    /**
     * Horizontal breadcrumb bar, created in show() and refilled by getList on every navigation.
     */
    private LinearLayout pathLayout;

    /**
     * Folder at which the grid stops offering a parent entry. If it is null, the parent entry
     * appears in every folder up to the file system root.
     */
    private File rootFolder;
    /**
     * Directories on the way to the current path, outermost first, one per breadcrumb.
     * setCurrentPath rebuilds this list, and getList trims it from the front when the labels are
     * too wide.
     */
    private ArrayList<File> pathFolders;

    /**
     * Pixel budget for breadcrumb labels, set by show() to 35% of the screen width; pathWidth is
     * the running sum that getList compares against it.
     */
    private int maxPathWidth;
    private int pathWidth;

    /** current folder which is displayed */
    private File currentFolder;
    /** current file which can be folder or file */
    private File currentFile;

    /**
     * When true, only folders are listed. hideHidden drops names starting with a dot, and
     * extensions, when assigned, limits listed files to those extensions.
     */
    private boolean hideFiles;
    private boolean hideHidden;
    private String[] extensions;

    /**
     * Grid contents in display order: an optional parent entry, then sorted folders, then sorted
     * files. The adapter reads this list live, so replacing it needs notifyDataSetChanged.
     */
    private ArrayList<File> items;

    /**
     * Screen density of the most recently constructed dialog; it is static because Dimens reads
     * it.
     */
    private static float density;

    /**
     * Converts dp sizes to pixels, rounding to nearest by adding 0.5 before truncating. With
     * density 2.0, itemWidth is (int) 80.5 = 80 and itemPadding is (int) 5.5 = 5. The values are
     * computed once, when Dimens is first touched, so density must be set before then; the
     * constructor sets it before show() reads them.
     */
    static final class Dimens {
        public static final int itemWidth = (int) (40 * density + 0.5f);
        public static final int itemHeight = (int) (40 * density + 0.5f);
        public static final int itemMargin = (int) (10 * density + 0.5f);
        public static final int itemTextSize = (int) (15 * density + 0.5f);
        public static final int itemPadding = (int) (2.5 * density + 0.5);

        public static final int gridSpacing = (int) (10 * density + 0.5F);

        public static final int pathTextSize = (int) (5 * density + 0.5F);
        public static final int pathBottomMargin = (int) (15 * density + 0.5F);
        public static final int pathMargin = (int) (2.5 * density + 0.5);
    }

    /**
     * showPrevPath makes the next first breadcrumb label read PREVPATH after trimming.
     * itemClickEnabled is cleared by a long press so that the click following it is ignored, and
     * that click sets it back.
     */
    private boolean showPrevPath = false;
    private boolean itemClickEnabled = true;

    private GridView fileGrid;
    /**
     * Folder action menu, rebuilt on each loadFileList and shown from a long press on a folder in
     * the grid or the breadcrumb.
     */
    private AlertDialog.Builder folderMenu = null;
    /**
     * Grid position drawn highlighted; a negative value matches no position, so nothing is
     * highlighted.
     */
    private int selectedIndex = -111;

    /**
     * Target of the folder menu actions, set by the last long press.
     */
    private File selectedFile;

    /**
     * Create a file dialog with information as parameters
     *
     * @param context Context
     * @param path    Path of selectable folder.
     * @param root    Root path.
     * @param exts    Filtering extensions. The {@code null} or length to '0' if the extensions will be not filtered.
     * @param files   Set to true to list folders only.
     * @param only    Not used.
     * @param hidden  The true if wanted application to is not able to see hidden folder or file.
     */
    public FileDialog3(final Context context, final File path, final File root, final String[] exts, final boolean files, final boolean only, final boolean hidden) {
        super(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        // The context field is already assigned from getContext() at this point, because field
        // initializers run right after super(); loadFileList, reached through setCurrentPath, uses
        // it.
        this.setCurrentPath(path);
        this.hideFiles = files;
        this.hideHidden = hidden;
        this.extensions = exts;
        this.rootFolder = root;

        // Set after setCurrentPath, which does not touch Dimens, and before show() reads Dimens.
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Makes path the current selection. A folder becomes both currentFolder and currentFile and
     * its contents are reloaded; a file leaves the grid as it is and sets currentFolder to the
     * file's parent. Any exception restores both previous values. The method then sets path and
     * rebuilds pathFolders but not the breadcrumb views, so callers follow it with getList.
     */
    private void setCurrentPath(final File path) {
        final File prevCurrentFolder = this.currentFolder;
        final File prevCurrentFile = this.currentFile;

        try {
            if (path.isDirectory()) {
                this.currentFolder = path;
                this.currentFile = path;

                this.loadFileList();
                // adapter is null until show(), which includes the whole of construction.
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
            } else {
                this.currentFolder = path.getParentFile();
                this.currentFile = path;
            }
        } catch (Exception e) {
            this.currentFolder = prevCurrentFolder;
            this.currentFile = prevCurrentFile;

            LogUtil.e(e);
        }
        // Cumulative prefixes of the argument that are directories become breadcrumbs.
        // "/sdcard/Download" splits into "", "sdcard" and "Download", giving "/", "/sdcard/" and
        // "/sdcard/Download/". For "/sdcard/a.txt", the last prefix is not a directory and is
        // skipped.
        final String[] slices = path.toString().split(File.separator);
        this.pathFolders = new ArrayList<File>();
        // Folders get a trailing separator so getPath can tell them from files, e.g.
        // /sdcard/Download/. A path that already ends in a separator, such as /, is left
        // unchanged.
        this.path = this.currentFile.isDirectory() && !this.currentFile.getAbsolutePath().endsWith(File.separator) ?
                this.currentFile.getAbsolutePath() + File.separator : this.currentFile.getAbsolutePath();

        String p = "";
        for (int i = 0; i < slices.length; i++) {
            p += slices[i] + File.separator;
            if ((new File(p)).isDirectory()) {
                this.pathFolders.add(new File(p));
            }
        }
    }

    /**
     * Builds items for currentFolder and recreates folderMenu. Both listings apply hideHidden, but
     * only files are checked against extensions.
     */
    private void loadFileList() {

        final ArrayList<File> finalItems = new ArrayList<File>();

        final File parent = this.currentFolder.getParentFile();

        File[] folders = this.currentFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() && (!FileDialog3.this.hideHidden || !file.getName().startsWith("."));
            }
        });

        File[] files = null;
        if (!this.hideFiles) {
            files = this.currentFolder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {

                    //For filter specific extension.
                    if (AssignChecker.isAssigned(FileDialog3.this.extensions) && !AssignChecker.inSilently(FileUtil.getExtension(file.getName()), FileDialog3.this.extensions, false))
                        return false;

                    // Directories are rejected here because the first listing already collected
                    // them.
                    return !file.isDirectory() && (!FileDialog3.this.hideHidden || !file.getName().startsWith("."));
                }
            });
        }

        // The parent entry goes first so the adapter can recognise position 0 as Back. It is left
        // out at the file system root and at rootFolder.
        if (parent != null && !this.currentFolder.equals(this.rootFolder)) {
            finalItems.add(parent);
        }

        ArrayList<File> temp = new ArrayList<File>();

        if (AssignChecker.isAssigned(folders)) {
            temp.clear();

            for (File file : folders) {
                temp.add(file);
            }

            // File.compareTo orders by full pathname, so within one folder this gives name order,
            // which is case-sensitive on Android.
            Collections.sort(temp);
            finalItems.addAll(temp);
        }
        if (AssignChecker.isAssigned(files)) {
            temp.clear();

            for (File file : files) {
                temp.add(file);
            }

            Collections.sort(temp);
            finalItems.addAll(temp);
        }

        this.items = finalItems;

        // Recreated on every reload with the current labels. The click handler maps the chosen row
        // back through those labels, so the three labels must differ.
        this.folderMenu = new AlertDialog.Builder(this.context);
        this.folderMenu.setTitle(FileDialogMessage.FOLDER_MANAGER);

        final String[] menuItems = {FileDialogMessage.NEW_FOLDER, FileDialogMessage.RENAME, FileDialogMessage.DELETE};

        this.folderMenu.setItems(menuItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                final String menu = menuItems[id];
                if (FileDialogMessage.NEW_FOLDER.equals(menu)) {
                    FileDialog3.this.createFolder();
                } else if (FileDialogMessage.RENAME.equals(menu)) {
                    FileDialog3.this.renameFile();
                } else if (FileDialogMessage.DELETE.equals(menu)) {
                    FileDialog3.this.deleteFile();
                }
            }
        });
    }

    //Folder creation  
    public void createFolder() {
        // Asks for a name and creates that folder inside selectedFile, the folder that was
        // long-pressed. If the name already exists, nothing is created and no message is shown;
        // either way the view then moves into selectedFile.
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setMessage(FileDialogMessage.INPUT_NEW_NAME);
        final EditText input = new EditText(this.context);
        alert.setView(input);
        alert.setPositiveButton(android.R.string.ok, new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                final File f = new File((selectedFile + File.separator + input.getText().toString()));
                if (!f.exists()) {
                    if (f.mkdir()) {
                        Toast.makeText(FileDialog3.this.context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FileDialog3.this.context, FileDialogMessage.PROCESS_FAILURE, Toast.LENGTH_SHORT).show();
                    }
                }
                FileDialog3.this.setCurrentPath(selectedFile);
                FileDialog3.this.getList();
                dialog.dismiss();
            }
        });
        alert.setNegativeButton(android.R.string.cancel, new DismissOnClickListener());
        // ll is set only in show(), and the menu that calls this method is reachable only from
        // views that show() built.
        this.ll.postInvalidate();

        alert.show();
    }

    //Delete file  
    public void deleteFile() {

        // Deletes selectedFile only if it is a file or an empty folder. A folder with children is
        // refused with a failure message and opened instead. After a delete attempt, the view
        // moves to the parent. setCancelable(false) leaves the two buttons as the only way out.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setMessage(FileDialogMessage.WOULD_YOU_DELETE_THIS)
                .setCancelable(false)
                .setPositiveButton(FileDialogMessage.CONFIRM, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // listFiles returns null for a plain file, so files reach the delete
                        // branch.
                        final File[] children = selectedFile.listFiles();
                        if (children != null && children.length > 0) {
                            Toast.makeText(FileDialog3.this.context, FileDialogMessage.PROCESS_FAILURE, Toast.LENGTH_SHORT).show();
                            FileDialog3.this.setCurrentPath(selectedFile);
                        } else if (selectedFile.exists()) {
                            if (selectedFile.delete()) {
                                Toast.makeText(FileDialog3.this.context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(FileDialog3.this.context, FileDialogMessage.PROCESS_FAILURE, Toast.LENGTH_SHORT).show();
                            }
                            FileDialog3.this.setCurrentPath(selectedFile.getParentFile());
                        }
                        FileDialog3.this.getList();
                    }
                })
                .setNegativeButton(FileDialogMessage.CANCEL, new NoOpClickListener());
        final android.app.AlertDialog alertDialog = builder.create();
        this.ll.postInvalidate();
        alertDialog.show();
    }

    /**
     * Rebuilds the breadcrumb from pathFolders, giving each folder an arrow and a label tagged
     * with its position. Label widths are summed, and once they exceed maxPathWidth with more than
     * two crumbs, the folders collected so far minus the first become pathFolders. showPrevPath is
     * set so the next first label reads PREVPATH, and getList runs again on the shorter list. With
     * maxPathWidth 378 (35% of 1080 px), labels of 150, 120 and 140 px overflow at the third, so
     * the first is dropped.
     */
    public void getList() {
        //linearlayout setting
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, Dimens.pathMargin, Dimens.pathMargin);

        this.pathWidth = 0;

        this.pathLayout.removeAllViewsInLayout();
        final ArrayList<File> newpath = new ArrayList<File>();

        // The list is empty when no prefix of the path was a directory; the file system root is
        // shown instead so the bar always has a crumb.
        if (this.pathFolders.size() == 0) {
            this.pathFolders.add(new File(File.separator));
        }

        int index = 0;
        for (final File folder : this.pathFolders) {
            //set current path icon
            TextView arrow = new TextView(this.context);
            arrow.setText(" \u25B6 ");//▶
            arrow.setTextColor(Color.BLACK);
            arrow.setGravity(Gravity.CENTER);
            arrow.setTextSize(Dimens.pathTextSize);

            //set tappable path  tag = position
            final TextView pathOnLayout = new TextView(this.context);
            pathOnLayout.setTag(index++);
            String pathName = folder.getName();
            // Applies to the first label only, since the flag is cleared once it is used.
            if (this.showPrevPath) {
                pathName = FileDialogMessage.PREVPATH;
                this.showPrevPath = !this.showPrevPath;
            } else if (pathName.equals("")) {
                pathName = "root";
            }
            pathOnLayout.setText(pathName);
            pathOnLayout.setTextColor(Color.BLACK);
            pathOnLayout.setSingleLine(true);
            pathOnLayout.setEllipsize(TextUtils.TruncateAt.END);
            pathOnLayout.setSelected(true);
            pathOnLayout.setPadding(Dimens.pathMargin, 0, Dimens.pathMargin, 0);

            pathOnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a single crumb, that crumb is the current folder, so there is nowhere
                    // to go. The flag reset below drops the click that follows a long press.
                    if (FileDialog3.this.itemClickEnabled && FileDialog3.this.pathFolders.size() > 1) {
                        FileDialog3.this.setCurrentPath(folder);
                        FileDialog3.this.getList();
                    }
                    FileDialog3.this.itemClickEnabled = true;
                }
            });

            pathOnLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    FileDialog3.this.itemClickEnabled = false;
                    FileDialog3.this.selectedFile = folder;
                    if (FileDialog3.this.selectedFile.isDirectory()) {
                        final Dialog alert = FileDialog3.this.folderMenu.create();
                        alert.setCanceledOnTouchOutside(true);
                        alert.show();
                    }
                    // Returning false leaves the press unconsumed, so a click follows on release;
                    // itemClickEnabled was cleared above so that this click does nothing.
                    return false;
                }
            });

            // Only the label text is measured; arrows and padding are not counted toward
            // pathWidth.
            Paint paint = pathOnLayout.getPaint();
            Rect bounds = new Rect();
            paint.getTextBounds(pathOnLayout.getText().toString(), 0, pathOnLayout.getText().length(), bounds);
            this.pathWidth += bounds.width();

            newpath.add(folder);

            if (this.maxPathWidth < this.pathWidth && this.pathFolders.size() > 2) {
                this.showPrevPath = true;
                newpath.remove(0);
                this.pathFolders = new ArrayList<File>();
                this.pathFolders = newpath;
                this.getList();
            } else {
                this.pathLayout.addView(arrow);
                this.pathLayout.addView(pathOnLayout, param);
            }
        }
    }

    /**
     * Get a selected file or folder.
     */
    public String getPath() {
        // Absolute path of the last setCurrentPath target; folders end with a separator.
        return this.path;
    }

    /**
     * Written only by setCurrentPath.
     */
    private String path;

    public void renameFile() {
        // Renames selectedFile within its parent folder, and does nothing unless the entered name
        // is assigned. After a rename attempt, the view moves to the parent so the new name is
        // listed; the breadcrumb is rebuilt in every case.
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setMessage(FileDialogMessage.INPUT_NEW_NAME);
        final EditText input = new EditText(this.context);
        alert.setView(input);
        alert.setPositiveButton(android.R.string.ok, new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String newFileName = input.getText().toString();

                if (AssignChecker.isAssigned(newFileName)) {
                    if (selectedFile.renameTo(new File(selectedFile.getParent() + "/" + newFileName))) {
                        Toast.makeText(FileDialog3.this.context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FileDialog3.this.context, FileDialogMessage.PROCESS_FAILURE, Toast.LENGTH_SHORT).show();
                    }
                    FileDialog3.this.setCurrentPath(selectedFile.getParentFile());
                    dialog.dismiss();
                }
                FileDialog3.this.getList();
            }
        });
        alert.setNegativeButton(android.R.string.cancel, new RenameCancelListener());
        this.ll.postInvalidate();

        alert.show();
    }

    /**
     * These setters wrap AlertDialog.setButton for the three button slots; a listener can read the
     * choice through getPath.
     */
    public void setNegativeButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
        this.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    public void setNeutralButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
        this.setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
    }

    public void setPositiveButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
        this.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    /**
     * Takes pixels and truncates, so 1080 × 0.35 = 378.0 gives 378.
     */
    public void setScreenSize(final double size) {
        this.maxPathWidth = (int) size;
    }

    /**
     * Outer layout holding the breadcrumb and the grid; it is null until show().
     */
    public LinearLayout ll = null;

    /**
     * Assigned during construction right after super(), before the constructor body runs, so
     * setCurrentPath can use it from there.
     */
    final Context context = this.getContext();

    /**
     * Builds the whole view on every call. It reloads the list, sizes the breadcrumb budget and
     * the grid from the display, installs the adapter and listeners, then shows the dialog.
     */
    @Override
    public void show() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.setScreenSize((double) displayMetrics.widthPixels * 0.35);
        this.loadFileList();
        this.ll = new LinearLayout(this.context);
        this.ll.setOrientation(LinearLayout.VERTICAL);
        this.ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        //Linear layout for the path
        this.pathLayout = new LinearLayout(this.context);
        // getList fills pathLayout here; the orientation and background set just after still take
        // effect before the dialog is displayed.
        this.getList();
        this.pathLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.pathLayout.setBackgroundColor(Color.WHITE);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.bottomMargin = Dimens.pathBottomMargin;
        this.ll.addView(this.pathLayout, param);

        // ============GridView ===============//
        this.fileGrid = new GridView(this.context);
        this.fileGrid.setBackgroundColor(Color.WHITE);
        // The three-column grid gets half the screen height, and its cells come from items through
        // the adapter below.
        this.fileGrid.setNumColumns(3);
        this.fileGrid.setVerticalSpacing(Dimens.gridSpacing);
        this.fileGrid.setHorizontalSpacing(Dimens.gridSpacing);
        this.fileGrid.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ((double) displayMetrics.heightPixels * 0.5));
        this.ll.addView(this.fileGrid, param2);

        if (SystemUtil.needWhiteBackgroundForTheme(this.context)) {
            this.ll.setBackgroundColor(Color.WHITE);
        }
        this.setView(this.ll);

        // Reads items on every call, so a reloaded list appears after notifyDataSetChanged.
        this.adapter = new BaseAdapter() {
            public int getCount() {
                return FileDialog3.this.items.size();
            }

            public Object getItem(int i) {
                return FileDialog3.this.items.get(i);
            }

            public long getItemId(int i) {
                return i;
            }

            public View getView(final int position, View convertView, ViewGroup parent) {
                LinearLayout layout;

                final Context context = parent.getContext();
                TextView txt;
                TextView name;

                Boolean isBack = Boolean.FALSE;

                // New cells get an icon box and a two-line name, and recycled cells find both
                // again through the ids set here.
                if (convertView == null) {
                    layout = new LinearLayout(context);
                    layout.setGravity(Gravity.CENTER);
                    final int padding = Dimens.itemPadding;
                    layout.setPadding(padding, padding, padding, padding);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    if (FileDialog3.this.selectedIndex == position) {
                        layout.setBackgroundColor(Color.WHITE);
                    }

                    txt = new TextView(context);
                    txt.setId(6785);
                    txt.setGravity(Gravity.CENTER);
                    txt.setBackgroundColor(Color.BLACK);
                    txt.setTextColor(Color.WHITE);
                    txt.setTextSize(Dimens.itemTextSize);

                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Dimens.itemWidth, Dimens.itemHeight);
                    param.gravity = Gravity.CENTER;
                    param.setMargins(0, Dimens.itemMargin, 0, Dimens.itemMargin);
                    layout.addView(txt, param);

                    name = new TextView(context);
                    name.setId(6784);
                    name.setLines(2);
                    name.setEllipsize(TextUtils.TruncateAt.END);
                    name.setGravity(Gravity.CENTER);

                    param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    param.gravity = Gravity.CENTER;
                    layout.addView(name, param);
                } else {
                    layout = (LinearLayout) convertView;
                    txt = (TextView) layout.findViewById(6785);
                    name = (TextView) layout.findViewById(6784);
                }

                // Applied on every bind because a recycled cell keeps its previous background.
                if (position == FileDialog3.this.selectedIndex) {
                    layout.setBackgroundColor(Color.rgb(162, 255, 255));
                } else {
                    layout.setBackgroundColor(Color.WHITE);
                }

                final File item = FileDialog3.this.items.get(position);
                String text = item.getName();

                // Position 0 holds the parent entry whenever loadFileList added it, and shows an
                // arrow and Back instead of the folder name.
                if (position == 0 && item.equals(FileDialog3.this.currentFolder.getParentFile())) {
                    isBack = Boolean.TRUE;
                    txt.setText("\u2190");
                    text = "Back";
                }

                //setting different color to folder and file. File have black bg.
                if (item.isDirectory()) {
                    name.setTextColor(Color.rgb(0x03, 0x00, 0x66));
                    txt.setTextColor(Color.WHITE);
                    txt.setBackgroundColor(Color.rgb(0x03, 0x00, 0x66));
                    if (!isBack)
                        txt.setText("D");
                } else {
                    name.setTextColor(Color.BLACK);
                    txt.setTextColor(Color.WHITE);
                    txt.setBackgroundColor(Color.BLACK);
                    txt.setText("F");
                }

                name.setPadding(0, 0, 0, 0);
                name.setText(text);
                return layout;
            }
        };

        this.fileGrid.setAdapter(this.adapter);

        this.fileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                // This is false right after a long press on the grid, so the click that follows
                // only resets the flag.
                if (FileDialog3.this.itemClickEnabled) {
                    final File item = (File) av.getItemAtPosition(position);
                    // Tapping a folder opens it; tapping a file makes it the selection without
                    // changing the list.
                    FileDialog3.this.setCurrentPath(item);
                    FileDialog3.this.getList();

                    //File will not go to loop when it tapped
                    if (item != null) {
                        int i = 0;
                        View v = null;
                        // getChildAt returns null past the last visible cell, which ends the loop.
                        // Only visible cells are cleared here; getView repaints the others as they
                        // scroll in.
                        while ((v = av.getChildAt(i)) != null) {
                            v.setBackgroundColor(Color.WHITE);
                            i++;
                        }
                        // Only files stay highlighted; opening a folder sets an index that matches
                        // no cell.
                        if (!item.isDirectory()) {
                            view.setBackgroundColor(Color.rgb(162, 255, 255));
                            FileDialog3.this.selectedIndex = position;
                        } else
                            FileDialog3.this.selectedIndex = -111111;
                    }
                }
                FileDialog3.this.itemClickEnabled = true;
            }
        });

        this.fileGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> av, final View view, final int position, final long id) {
                FileDialog3.this.itemClickEnabled = false;
                // selectedFile is set for files too, but the menu opens only for folders.
                FileDialog3.this.selectedFile = (File) av.getItemAtPosition(position);
                if (FileDialog3.this.selectedFile.isDirectory()) {
                    final Dialog alert = FileDialog3.this.folderMenu.create();
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();
                }

                return false;
            }
        });

        super.show();
    }

    /**
     * Null until show(); setCurrentPath checks it before notifying.
     */
    BaseAdapter adapter;
}
