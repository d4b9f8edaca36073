/*
 * A file-picker dialog that shows a path field above a list of the current directory's
 * subdirectories and matching files. navigateTo is the central step: it updates the shared
 * currentDir and selectedFile, rebuilds entries through loadEntries when a directory is chosen,
 * and writes the selection into pathEditor. show builds the layout and an adapter that reads the
 * entries field, and wires list clicks back into navigateTo. Callers read the result through
 * getPath, which returns the path field's text.
 */
package udk.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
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

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;


import udk.android.reader.LinearLayoutFactory;
import udk.android.util.AssignChecker;
import udk.android.util.FileUtil;
import udk.android.util.LayoutUtil;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;

public class FileDialog extends AlertDialog {
    
    private ArrayList entries;
    private File currentDir;
    private File selectedFile;
    private EditText pathEditor;
    private File rootDir;
    private boolean directoriesOnly;
    private String[] filterExtensions;
    private boolean hideHidden;

    public FileDialog(final Context context, File initDir, File rootDir, String[] filterExtensions,
            final boolean directoriesOnly, boolean editable, final boolean hideHidden) {
        super(context);
        
        pathEditor = new EditText(context);
        pathEditor.setSingleLine(true);
        pathEditor.setEnabled(editable);
        pathEditor.setFocusable(editable);
        if(editable) {
            pathEditor.setInputType(InputType.TYPE_CLASS_TEXT);
            pathEditor.setImeOptions(EditorInfo.IME_ACTION_DONE);
            pathEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // A null event comes from the soft keyboard's Done action, and ACTION_UP comes
                    // from a hardware key. Returning true consumes the action in both cases, so
                    // the dialog is not closed.
                    if(event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(pathEditor.getWindowToken(), 0);
                    }
                    return true;
                }
            });
        }
        
        // This runs before the filter fields below are assigned, so the first loadEntries sees
        // their defaults; show calls loadEntries again with the real settings.
        navigateTo(initDir, null);
        this.directoriesOnly = directoriesOnly;
        this.hideHidden = hideHidden;
        this.filterExtensions = filterExtensions;
        this.rootDir = rootDir;
    }
    
    private void loadEntries() {
        ArrayList newEntries = new ArrayList();
        // The parent is kept so it can be put first in the list as the way up.
        File parent  = currentDir.getParentFile();
        File[] files = currentDir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                // Only directories are kept here, and names starting with a dot are dropped only
                // when hideHidden is set.
                return file.isDirectory() && !(hideHidden && file.getName().startsWith("."));
            }
        });
        
        File[] allFiles = null;
        if(!directoriesOnly) {
            allFiles = currentDir.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    // Only non-directories are kept. With no filterExtensions assigned, every such
                    // file passes; otherwise its extension is checked against filterExtensions.
                    return (!AssignChecker.isAssigned(filterExtensions) || AssignChecker.inSilently(FileUtil.getExtension(file.getName()), filterExtensions, false))
                                && !file.isDirectory() && !(hideHidden && file.getName().startsWith("."));
                }
            });
        }
        
        // No way up is offered at the filesystem root or at rootDir. For example, with rootDir
        // /sdcard, the list for /sdcard/Download starts with /sdcard, but the list for /sdcard
        // itself has no parent entry.
        if(parent != null && !currentDir.equals(rootDir)) {
            newEntries.add(parent);
        }
        
        ArrayList mediumList = new ArrayList();
        // listFiles can return null when a directory can't be listed, so each group is added only
        // after the assigned check.
        if(AssignChecker.isAssigned(files)) {
            mediumList.clear();
            for (Object file : files) {
                mediumList.add(file);
            }
            // Each group is sorted on its own by File's path ordering, so every directory comes
            // before every file.
            Collections.sort(mediumList);
            newEntries.addAll(mediumList);
        }
        if(AssignChecker.isAssigned(allFiles)) {
            mediumList.clear();
            for (Object file : allFiles) {
                mediumList.add(file);
            }
            Collections.sort(mediumList);
            newEntries.addAll(mediumList);
        }
        
        // The field is replaced by a new list. The adapter reads it on each call, so it sees the
        // change after notifyDataSetChanged.
        entries = newEntries;
    }
    
    private void navigateTo(final File file, final BaseAdapter adpter) {
        // The old state is kept so that a failed navigation can be rolled back.
        File tempCurrentDir = currentDir;
        File tempSelectedPath = selectedFile;
        try {
            if(file.isDirectory()) {
                currentDir = file;
                selectedFile = file;
                loadEntries();
                // The adapter is null when this is called from the constructor, before any list
                // exists.
                if(adpter != null) {
                    adpter.notifyDataSetChanged();
                }
            }
            else {
                // For a file, currentDir becomes its parent and entries are not reloaded, so the
                // visible list stays as it is.
                currentDir = file.getParentFile();
                selectedFile = file;
            }
        } catch(Exception e) {
            // restore the previous location when navigation fails
            currentDir = tempCurrentDir;
            selectedFile = tempSelectedPath;
            LogUtil.e(e);
        }
        
        // Directories get a trailing separator, so /sdcard is shown as /sdcard/. A path that
        // already ends in the separator, such as /, is not doubled.
        pathEditor.setText(selectedFile.isDirectory() ? (selectedFile.getAbsolutePath().endsWith(File.separator) ? selectedFile.getAbsolutePath() : (selectedFile.getAbsolutePath() + File.separator)) : selectedFile.getAbsolutePath());
        // This puts the cursor at the end of the path.
        pathEditor.setSelection(pathEditor.getText().toString().length());
    }
    
    /**
     * The text can differ from selectedFile when the field is editable and the user has typed into
     * it.
     */
    public String getPath() {
        return pathEditor.getText().toString();
    }
    
    /**
     * These wrappers set the dialog's buttons through setButton.
     */
    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }
    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEUTRAL, text, listener);
    }
    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }
    
    public void show() {
        // The list is rebuilt here so it uses directoriesOnly, hideHidden, filterExtensions and
        // rootDir, which were set after the constructor's first load.
        loadEntries();

        Context context = getContext();
        
        final LinearLayout layout0 = LinearLayoutFactory.newLinearLayout(context, LinearLayout.VERTICAL);
        layout0.setPadding(0, LayoutUtil.convertDpToPixel(context, 15.0F), 0, 0);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 0;
        // The same EditText is reused on every show call, so it is detached from the previous
        // layout first. addView would throw if the view still had a parent.
        if(pathEditor.getParent() != null) {
            ((ViewGroup) pathEditor.getParent()).removeView(pathEditor);
        }
        layout0.addView(pathEditor, params);
        
        ListView listview = new ListView(context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 0;
        layout0.addView(listview, params);
        
        // This filler view has weight 1 and takes the leftover height, keeping the path field and
        // list at the top.
        View last = new View(context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        layout0.addView(last, params);
        
        if(SystemUtil.needWhiteBackgroundForTheme(context)) {
            layout0.setBackgroundColor(Color.WHITE);
        }
        
        setView(layout0);

        listview.setAdapter(new BaseAdapter() {
            public int getCount() {
                return entries.size();
            }

            public Object getItem(int index) {
                return entries.get(index);
            }

            public long getItemId(int index) {
                return index;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                Context context = parent.getContext();
                LinearLayout layout;
                TextView view;

                if (convertView == null) {
                    layout = new LinearLayout(context);
                    layout.setGravity(Gravity.CENTER_VERTICAL);
                    int padding = SystemUtil.dipToPixel(context, 10);
                    layout.setPadding(padding, padding, padding, padding);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    
                    view = new TextView(context);
                    // The fixed id lets a recycled row find its TextView again.
                    view.setId(0x1A80);
                    view.setGravity(Gravity.CENTER_VERTICAL);
                    layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    layout = (LinearLayout) convertView;
                    view = (TextView) layout.findViewById(0x1A80);
                }
                
                File file = (File) entries.get(position);
                String fileName = file.getName();
                // The entry at position 0 is labelled as the way up only when it really is the
                // parent of currentDir.
                if(position == 0 && file.equals(currentDir.getParentFile())) {
                    fileName = "..";
                }
                // Directories are shown in brackets, so a folder Music appears as [ Music ].
                view.setText(file.isDirectory() ? "[ " + fileName + " ]" : fileName);
                
                return layout;
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The adapter is passed so that moving into a directory refreshes the list in
                // place.
                navigateTo((File) parent.getItemAtPosition(position), (BaseAdapter) parent.getAdapter());
            }
        });
        
        // On API levels above Gingerbread, when the field is editable, the soft keyboard is hidden
        // shortly after the layout is posted, so it does not open on its own when the dialog
        // appears.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD && pathEditor.isEnabled()) {
            layout0.postDelayed(new Runnable() {
                public void run() {
                    SystemUtil.hideSoftInput(pathEditor, null);
                }
            }, 10);
        }
        
        super.show();
    }

}
