/*
 * A folder-browsing AlertDialog: it lists the subfolders of a current directory and, unless
 * folders-only mode is on, its files filtered by extension. These sit below a row of path segments
 * and a field holding the chosen file name. navigateTo moves currentDir, reloads entries through
 * loadEntries and rebuilds pathDirs and the field text; getList then redraws the segment row from
 * pathDirs. show() builds the layout ll, the adapter over entries and the click handlers, and must
 * run before any folder action. A long press on a folder opens a menu that creates, renames or
 * deletes through selectedFile.
 */
package udk.android.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

import udk.android.util.AssignChecker;
import udk.android.util.FileUtil;
import udk.android.util.LayoutUtil;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;

/**
 * Android 选择路径对话框
 *
 */
public class FileDialog2 extends AlertDialog {

    /**
     * Padding size: converted from dp for corner radii in getSizePxDefaultPadding, and passed
     * straight to setPadding and setMargins elsewhere. It is static, so a change applies to every
     * instance.
     */
    public static int SIZE_DIP_PADDING = 5;

    /**
     * Rows shown by the list adapter, in order: the parent folder when offered, then sorted
     * subfolders, then sorted files. loadEntries replaces the whole list rather than editing it.
     */
    private ArrayList<File> entries;
    /**
     * Path segments from the file system root down to the last navigated path, rebuilt by
     * navigateTo and possibly shortened from the front by getList when the segment row is too
     * wide.
     */
    private ArrayList<File> pathDirs;
    /**
     * Null until show() creates it; navigateTo checks this before asking it to refresh.
     */
    BaseAdapter adapter;

    private File currentDir;
    /**
     * Upper bound for the parent row: when currentDir equals it, loadEntries omits the parent
     * entry.
     */
    private File rootDir;
    /**
     * Folder the long-press menu acts on; set by the long-click handlers of both the list and the
     * segment row.
     */
    private File selectedFile;
    private LinearLayout pathLayout;

    /**
     * One-shot flag set when segments are dropped; the next getList labels its first segment with
     * PREVPATH and clears it.
     */
    private boolean showPrevPath = false;
    /**
     * Cleared by a long press and restored by the click handler, so the click that Android still
     * delivers after an unconsumed long press does not also navigate.
     */
    private boolean itemClickEnabled = true;

    private int totalTextWidth;
    /**
     * Maximum total text width, in pixels, of the segment row before getList drops leading
     * segments; set in show().
     */
    private int screenWidth;

    private String[] extensions;
    private boolean foldersOnly;
    private boolean hideHidden;

    private EditText pathEditText;

    private AlertDialog.Builder folderMenuBuilder = null;
    public LinearLayout ll = null;

    /**
     * Field initialisers run after super(ctx), so getContext() already returns the dialog's
     * context here.
     */
    final Context context = getContext();

    public FileDialog2(final Context ctx, File startDir, File rootDir, String[] extensions, boolean foldersOnly, boolean editEnabled, boolean hideHidden) {
        super(ctx);

        // 路径编辑文本初始化
        pathEditText = new EditText(ctx);
        pathEditText.setSingleLine(true);
        pathEditText.setEnabled(editEnabled);
        pathEditText.setFocusable(editEnabled);
        if (editEnabled) {
            pathEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            pathEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            pathEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // A hardware key produces down and up events; only the up event, or an IME
                    // action, which comes with a null event, gets past here, and every event is
                    // consumed.
                    if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
                        return true;
                    }

                    InputMethodManager manager = (InputMethodManager) ctx
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    // Done only closes the keyboard; the typed text stays and is read later
                    // through getPath.
                    manager.hideSoftInputFromWindow(pathEditText.getWindowToken(), 0);
                    return true;
                }

            });
        }

        // 导航到指定路径
        navigateTo(startDir);

        this.foldersOnly = foldersOnly;
        this.hideHidden = hideHidden;//是否隐藏以点开头的文件
        this.extensions = extensions;//设置后缀名
        this.rootDir = rootDir;//设置根目录

    }

    /**
     * 加载文件列表条目
     */
    private void loadEntries() {
        // 创建列表保存条目 [..][File1][File2][File3]...
        ArrayList<File> dirsList = new ArrayList<File>();
        // Null for the file system root, in which case no parent row is added.
        File parentPath = currentDir.getParentFile();

        // 进行过文件过滤的列表
        File[] childCurrentFiles = currentDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Folders only; with hideHidden set, names starting with a dot are skipped.
                return file.isDirectory()
                        && (hideHidden == false || !file.getName().startsWith("."));
            }
        });
        File[] childFiles = null;

        // In folders-only mode files are not listed at all and the name field is hidden.
        if (!this.foldersOnly) {
            childFiles = currentDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // With an extension list set, a file whose extension AssignChecker does not
                    // find in it is rejected before the directory and hidden-name checks.
                    if (AssignChecker.isAssigned(extensions)){
                        if (!AssignChecker.inSilently(FileUtil.getExtension(file.getName()), extensions, false)) return false;
                    }

                    return !file.isDirectory()
                            && (hideHidden == false || !file.getName().startsWith("."));
                }
            });
        } else {
            pathEditText.setVisibility(View.GONE);
        }

        // The parent row goes first, and is left out at the file system root and at rootDir, so
        // the list itself offers no row above rootDir.
        if (parentPath != null && !currentDir.equals(rootDir)) {
            dirsList.add(parentPath);
        }

        // One scratch list, cleared before each use, so folders and files are sorted separately
        // and folders always come before files.
        ArrayList<File> tempList = new ArrayList<File>();

        if (AssignChecker.isAssigned(childCurrentFiles)) {
            tempList.clear();

            for (File file : childCurrentFiles) {
                tempList.add(file);
            }

            // File.compareTo orders by path string; on Unix-like systems upper case sorts before
            // lower case, e.g. Zeta before alpha.
            Collections.sort(tempList);
            dirsList.addAll(tempList);
        }

        if (AssignChecker.isAssigned(childFiles)) {
            tempList.clear();

            for (File file : childFiles) {
                tempList.add(file);
            }

            Collections.sort(tempList);
            dirsList.addAll(tempList);
        }

        // The adapter reads this field on each call, so the new list shows after
        // notifyDataSetChanged.
        entries = dirsList;


        // 创建文件夹的功能菜单操作
        folderMenuBuilder = new AlertDialog.Builder(context);
        // The folder menu builder is rebuilt on every load; both long-click handlers create their
        // dialog from it.
        folderMenuBuilder.setTitle(FileDialogMessage.FOLDER_MANAGER);

        final String[] items = new String[]{FileDialogMessage.NEW_FOLDER, FileDialogMessage.RENAME, FileDialogMessage.DELETE};
        folderMenuBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dispatch compares the chosen label text, so the three message constants must
                // differ from one another.
                String sel = items[which];
                if (FileDialogMessage.NEW_FOLDER.equals(sel)) {
                    createFolder();
                } else if (FileDialogMessage.RENAME.equals(sel)) {
                    renameFile();
                } else if (FileDialogMessage.DELETE.equals(sel)) {
                    deleteFile();
                }
            }
        });
    }

    private void navigateTo(File newDir) {
        // Kept so an exception during loading puts currentDir back to where it was.
        File dir = currentDir;

        try {
            if (newDir.isDirectory()) {
                currentDir = newDir;
                loadEntries();

                // Before show() there is no adapter yet; show() loads entries itself.
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            } else {
                // For a file, currentDir becomes its folder but entries are not reloaded.
                currentDir = newDir.getParentFile();
            }

        } catch (Exception e) {
            currentDir = dir;
            LogUtil.e(e);
        }

        // Rebuild the segment list from the requested path, e.g. /sdcard/Download splits into "",
        // sdcard and Download and yields the folders /, /sdcard and /sdcard/Download.
        String[] arr = newDir.toString().split(File.separator);

        String txt = "";
        pathDirs = new ArrayList();

        for (int i = 0; i < arr.length; i++) {
            txt += arr[i] + File.separator;

            // Each growing prefix that is a folder becomes a segment. The last pass decides the
            // field text: empty when the path is a folder, the file name otherwise, so
            // /sdcard/a.txt leaves a.txt.
            if (new File(txt).isDirectory()) {

                pathDirs.add(new File(txt));

                pathEditText.setText("");
            } else {
                pathEditText.setText(newDir.getName());
            }

            // Keeps the cursor after the text.
            pathEditText.setSelection(pathEditText.getText().toString().length());
        }
    }

    /**
     * 创建新文件夹
     */
    public void createFolder() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(FileDialogMessage.INPUT_NEW_NAME);

        final EditText input = new EditText(context);
        dialog.setView(input);

        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                // With empty input this path is selectedFile plus a trailing separator, which File
                // normalises to selectedFile itself; since that exists, nothing is created and no
                // message is shown.
                String newFolderName = selectedFile + File.separator + input.getText().toString();

                File file = new File(newFolderName);
                if (!file.exists()) {
                    if (file.mkdir()) {
                        Toast.makeText(context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, FileDialogMessage.PROCESS_FAILURE, Toast.LENGTH_SHORT).show();
                    }
                }

                // Enter the folder the new one was made in, then rebuild the segment row for it.
                navigateTo(selectedFile);
                getList();
                d.dismiss();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DismissOnClickListener());

        // ll is created in show(); calling this before show() throws a NullPointerException here.
        ll.postInvalidate();
        dialog.show();
    }

    public ShapeDrawable createGetDrawableForDefaultBorderedRoundRectangle(Context ctx, int borderColor) {
        // Same rounded rectangle, but the STROKE style draws only its outline in borderColor; a
        // colour of 0x0 makes the outline fully transparent.
        ShapeDrawable r = createGetDrawableForDefaultRoundRectangle(ctx);

        r.getPaint().setStyle(Paint.Style.STROKE);
        r.getPaint().setColor(borderColor);

        return r;
    }

    public ShapeDrawable createGetDrawableForDefaultRoundRectangle(Context ctx) {
        int px = getSizePxDefaultPadding(ctx);

        // Eight values, an x and y radius for each of the four corners, all equal to the default
        // padding in pixels. Passing no inset makes a plain rounded rectangle.
        float[] outerRad = new float[]{
                px, px,
                px, px,
                px, px,
                px, px,};

        RoundRectShape rr = new RoundRectShape(outerRad, null, null);
        ShapeDrawable r = new ShapeDrawable(rr);
        return r;
    }

    /**
     * 删除文件
     */
    public void deleteFile() {
        // Not cancelable, so the back key cannot close it; only CONFIRM or CANCEL does, and CANCEL
        // relies on the dialog dismissing itself after the button press.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(FileDialogMessage.WOULD_YOU_DELETE_THIS).setCancelable(false)
                .setPositiveButton(FileDialogMessage.CONFIRM,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                File[] children = selectedFile.listFiles();
                                // Only an empty folder is deleted: listFiles gives null for a
                                // non-folder or unreadable path and a non-empty array when there
                                // are children, and both cases report failure and open
                                // selectedFile.
                                if (children == null || children.length > 0) {//如果文件夹不为空
                                    Toast.makeText(context, FileDialogMessage.PROCESS_FAILURE, Toast.LENGTH_SHORT).show();
                                    navigateTo(selectedFile);
                                } else if (selectedFile.exists()) {

                                    if (selectedFile.delete()) {
                                        Toast.makeText(context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, FileDialogMessage.PROCESS_FAILURE, Toast.LENGTH_SHORT).show();
                                    }
                                    // After a deletion attempt the view moves to the parent, since
                                    // selectedFile may no longer exist.
                                    navigateTo(selectedFile.getParentFile());
                                }

                                // Runs on every branch, after navigateTo has refreshed pathDirs.
                                getList();
                            }

                        }).setNegativeButton(FileDialogMessage.CANCEL, new NoOpClickListener());

        Dialog al = dialog.create();

        ll.postInvalidate();
        al.show();
    }

    /**
     * 刷新路径导航栏
     */
    public void getList() {
        // Every segment view shares these params; the right and bottom margins space them apart.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, SIZE_DIP_PADDING, SIZE_DIP_PADDING);
        params.weight = 0;

        // Width is summed from zero on each call, including the restart below.
        totalTextWidth = 0;
        pathLayout.removeAllViewsInLayout();

        ArrayList<File> updatedPathDirs = new ArrayList<File>();

        // An empty segment list falls back to the root folder.
        if (pathDirs.size() == 0) {
            pathDirs.add(new File(File.separator));
        }

        int i = 0;
        for (File dir : pathDirs) {
            TextView dirView = new TextView(context);
            // The tag records the segment's index in the row.
            dirView.setTag(Integer.valueOf(i++));

            String t = dir.getName();

            // After segments were dropped, the first remaining one is labelled PREVPATH instead of
            // its name, once.
            if (showPrevPath) {
                t = FileDialogMessage.PREVPATH;
                showPrevPath = false;
            } else if (t.equals("")) {
                t = "root";
            }

            dirView.setText(t);
            dirView.setSingleLine(true);
            dirView.setEllipsize(TextUtils.TruncateAt.END);

            dirView.setSelected(true);
            dirView.setPadding(SIZE_DIP_PADDING, 0, SIZE_DIP_PADDING, 0);
            dirView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (itemClickEnabled) {

                        // With a single segment there is nowhere else to go, so the click does
                        // nothing.
                        if (pathDirs.size() > 1) {
                            navigateTo(dir);
                            getList();
                        }
                    }

                    // Reset after every click, so only the one click following a long press is
                    // skipped.
                    itemClickEnabled = true;
                }
            });


            dirView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // Marks the next click to be ignored and opens the folder menu only for a
                    // folder; a file segment gets no menu.
                    itemClickEnabled = false;
                    selectedFile = dir;
                    if (selectedFile.isDirectory()) {

                        Dialog dialog = folderMenuBuilder.create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }

                    // Not consuming the long press lets the click still arrive; itemClickEnabled
                    // absorbs it.
                    return false;
                }
            });

            // Opaque grey outline, 0xff808080 in ARGB.
            dirView.setBackgroundDrawable(createGetDrawableForDefaultBorderedRoundRectangle(context, 0xff808080));

            Paint mtx = dirView.getPaint();
            Rect bounds = new Rect();
            mtx.getTextBounds(dirView.getText().toString(), 0, dirView.getText().length(), bounds);
            // Adds this segment's measured text width; padding and margins are not counted.
            totalTextWidth += bounds.width();

            updatedPathDirs.add(dir);

            // Too wide with three or more segments: e.g. with screenWidth 378 and texts of 150,
            // 150 and 120 px, the third pushes the sum to 420, so the first segment is dropped,
            // the two kept so far become pathDirs, showPrevPath is set and the row is rebuilt from
            // scratch.
            if (screenWidth < totalTextWidth && pathDirs.size() > 2) {
                showPrevPath = true;
                updatedPathDirs.remove(0);

                pathDirs = new ArrayList();
                pathDirs = updatedPathDirs;

                getList();

            } else {
                pathLayout.addView(dirView, params);
            }
        }
    }

    public String getPath() {
        // Returns the name field: empty while a folder is open, or the file name after navigating
        // to a file, unless the user has edited it.
        return pathEditText.getText().toString();
    }

    /*****
     * 根据屏幕密度调整适当的填充。<br />
     *
     * @param ctx 上下文
     * @return 默认适当的填充像素值（SIZE_DIP_PADDING dp）
     */
    public int getSizePxDefaultPadding(Context ctx) {
        int dp = SIZE_DIP_PADDING;
        int px = LayoutUtil.convertDpToPixel(ctx, dp);
        return px;
    }

    /**
     * 重命名文件
     */
    public void renameFile() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(FileDialogMessage.INPUT_NEW_NAME);

        final EditText input = new EditText(context);
        dialog.setView(input);

        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                String newName = input.getText().toString();
                if (AssignChecker.isAssigned(newName)) {
                    // The new name is joined to the parent path with "/"; the result of renameTo
                    // decides the message.
                    boolean b = selectedFile.renameTo(new File(selectedFile.getParent()
                            + "/" + newName));
                    if (b) {
                        Toast.makeText(context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, FileDialogMessage.PROCESS_FAILURE, Toast.LENGTH_SHORT).show();
                    }
                    // selectedFile still holds the old path, but its parent is the same folder, so
                    // the view returns there.
                    navigateTo(selectedFile.getParentFile());
                    d.dismiss();
                }

                // Runs even when AssignChecker rejected the name, which leaves the file untouched.
                getList();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new RenameCancelListener());
        ll.postInvalidate();
        dialog.show();
    }

    /**
     * 设置消极的按钮
     *
     * @param textLabel 标签
     * @param listener  监听器
     */
    public void setNegativeButton(CharSequence textLabel, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, textLabel, listener);

    }

    /**
     * 设置中性按钮
     *
     * @param textLabel 标签
     * @param listener  监听器
     */
    public void setNeutralButton(CharSequence textLabel, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEUTRAL, textLabel, listener);
    }

    /**
     * 设置正按钮
     *
     * @param textLabel 标签
     * @param listener  监听器
     */
    public void setPositiveButton(CharSequence textLabel, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, textLabel, listener);
    }

    public void setScreenSize(double size) {
        // Truncates toward zero, e.g. 378.7 becomes 378.
        screenWidth = (int) size;
    }

    /**
     * 显示选择路径
     */
    @Override
    public void show() {
        DisplayMetrics metrics = new DisplayMetrics();

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        // The segment row may use 35% of the display width, e.g. 1080 px gives 378.
        setScreenSize((metrics.widthPixels) * 0.35);

        // Reloads entries now that the constructor has set the filters and rootDir.
        loadEntries();

        ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(SIZE_DIP_PADDING, SIZE_DIP_PADDING, SIZE_DIP_PADDING, SIZE_DIP_PADDING);


        pathLayout = new LinearLayout(context);

        // Fills the segment row before it is added to ll below.
        getList();

        pathLayout.setOrientation(LinearLayout.HORIZONTAL);

        android.widget.LinearLayout.LayoutParams pathLayParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        pathLayParams.weight = 0;

        ll.addView(pathLayout, pathLayParams);


        // 添加编辑框
        android.widget.LinearLayout.LayoutParams pathEditParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        pathEditParams.weight = 0;
        // A view can have only one parent, so a second show() would otherwise throw when the field
        // is added again.
        if (pathEditText.getParent() != null) {
            ((ViewGroup) pathEditText.getParent()).removeView(pathEditText);
        }
        ll.addView(pathEditText, pathEditParams);

        // 添加分界线
        TextView line = new TextView(context);
        line.setBackgroundColor(Color.BLACK);
        // A 1 px black divider between the name field and the list.
        line.setHeight(1);
        pathEditParams.weight = 0;

        android.widget.LinearLayout.LayoutParams lineParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.FILL_PARENT);
        ll.addView(line, lineParams);

        ListView listView = new ListView(context);

        android.widget.LinearLayout.LayoutParams listParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        listParams.weight = 0;
        ll.addView(listView, listParams);

        View v = new View(context);
        android.widget.LinearLayout.LayoutParams lastParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.FILL_PARENT);

        // This empty view takes the remaining height, keeping the list and the rows above it at
        // the top.
        lastParams.weight = 1;
        ll.addView(v, lastParams);

        if (SystemUtil.needWhiteBackgroundForTheme(context)) {
            ll.setBackgroundColor(Color.WHITE);
        }

        setView(ll);

        // Rows are read from the entries field on each call, so replacing entries and calling
        // notifyDataSetChanged is enough to refresh.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return entries.size();
            }

            @Override
            public Object getItem(int position) {
                return entries.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @SuppressWarnings("deprecation")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout ll;
                TextView tv;
                // New rows get a padded vertical container holding one TextView; recycled rows
                // reuse theirs.
                if (convertView == null) {
                    ll = new LinearLayout(context);

                    ll.setGravity(Gravity.CENTER_VERTICAL);
                    int px = SystemUtil.dipToPixel(context, 10);
                    ll.setPadding(px, px, px, px);
                    ll.setOrientation(LinearLayout.VERTICAL);

                    tv = new TextView(context);
                    // The same id is looked up on recycled rows, so both places must use one
                    // value.
                    tv.setId(0x00001A80);
                    tv.setGravity(Gravity.CENTER_VERTICAL);

                    ll.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    ll = (LinearLayout) convertView;
                    tv = (TextView) ll.findViewById(0x00001A80);
                }

                File item = entries.get(position);
                String fileName = item.getName();

                // The first row is shown as .. when it is the parent folder; loadEntries only ever
                // puts the parent there.
                if (position == 0 && item.equals(currentDir.getParentFile())) {
                    fileName = "..";
                }

                ShapeDrawable r;
                // Folders get side padding and a light grey outline; files get no padding and a
                // transparent outline.
                if (item.isDirectory()) {
                    tv.setPadding(SIZE_DIP_PADDING, 0, SIZE_DIP_PADDING, 0);
                    r = createGetDrawableForDefaultBorderedRoundRectangle(context, 0xffc0c0c0);
                } else {
                    tv.setPadding(0, 0, 0, 0);
                    r = createGetDrawableForDefaultBorderedRoundRectangle(context, 0x0);
                }

                tv.setBackgroundDrawable(r);
                tv.setText(fileName);

                return ll;
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // A tap navigates: into a folder, or for a file sets the name field and moves
                // currentDir to its folder.
                if (itemClickEnabled) {
                    File pathFile = (File) l.getItemAtPosition(position);
                    navigateTo(pathFile);
                    getList();
                }

                itemClickEnabled = true;
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the row and shows the folder menu for a folder; returning false lets the
                // click follow, which itemClickEnabled then ignores.
                itemClickEnabled = false;
                selectedFile = (File) adapterView.getItemAtPosition(i);

                if (selectedFile.isDirectory()) {

                    Dialog dialog = folderMenuBuilder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }

                return false;
            }
        });

        // On Android versions after Gingerbread, with an editable field, the soft keyboard is
        // hidden 10 ms after posting to ll, once the dialog is showing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD
                && pathEditText.isEnabled()) ll.postDelayed(new Runnable() {
            public void run() {

                SystemUtil.hideSoftInput(pathEditText, null);
            }
        }, 10);


        // The content view is set above, before the dialog is shown.
        super.show();
    }

}
