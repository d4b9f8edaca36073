/*
 * Lists one folder's entries for the explorer, filtered by the PATH and DIVISION_KEY arguments,
 * and lets the user tick files to import. loadFileList reads the arguments, builds FileItems
 * through loadFiles, sorts them and puts a parent-folder row first before binding a
 * FileListAdapter. Tapping a directory or that row goes to the FileSelectListener given to
 * setImporter. Tapping a file toggles its check mark, and in USER_FONT mode a new check imports at
 * once. importSelected and the select methods report to the host, which they cast to
 * ExplorerActivity.
 */
package com.fenvovik.ebook.common.b2c.ui.menu.explorer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import adapter.FileListAdapter;
import app.prefs.AppPreferences;

import com.fenvovik.ebook.common.b2c.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExplorerFragment extends Fragment implements AdapterView.OnItemClickListener {
    private Context context;
    private ListView listView;
    private FileListAdapter adapter;
    private List<FileItem> items;
    private String path;
    private String divisionKey;
    private FileSelectListener importer;

    /**
     * USER_FONT keeps directories plus .ttf and .otf files. MYBOOK keeps directories, .epub and
     * .pdf, and also .zip when getUsePdf() is non-zero. Any other key, or no arguments, keeps
     * nothing, leaving only the parent row.
     */
    private List<FileItem> loadFiles() {
        List<FileItem> fileList = new ArrayList<FileItem>();
        // listFiles returns null for a missing or unreadable path, which leaves the list empty.
        File[] files = new File(path).listFiles();

        if (files != null) {
            for (File file : files) {

                String fileName = getFileName(file.getAbsolutePath());
                // 파일명 . 으로 시작하면 리스트에 제외
                if (fileName.startsWith(".")) {
                    continue;
                }

                boolean isDirectory = file.isDirectory();
                String name = file.getName();
                String filePath = file.getAbsolutePath();
                int childCount = 0;

                childCount = countChildren(file);

                FileItem fileItem;
                if (getArguments() != null && divisionKey != null && divisionKey.equals("USER_FONT")) {
                    if (!isDirectory && !isTtfFile(name) && !isOtfFile(name)) {
                        continue;
                    }
                    fileItem = new FileItem();
                } else if (getArguments() != null && divisionKey != null && divisionKey.equals("MYBOOK")) {
                    if (AppPreferences.companion.getInstance().getUsePdf() == 0) {
                        if (!isDirectory && !isEpubFile(name) && !isPdfFile(name)) {
                            continue;
                        }
                        fileItem = new FileItem();
                    } else {
                        if (!isDirectory && !isEpubFile(name) && !isPdfFile(name) && !isZipFile(name)) {
                            continue;
                        }
                        fileItem = new FileItem();
                    }
                } else {
                    continue;
                }

                // 각각 파라메터에 데이터세팅
                fileItem.setDirectory(isDirectory);
                fileItem.setPath(filePath);
                fileItem.setName(name);
                fileItem.setChildCount(childCount);
                fileItem.setSize(file.length());
                fileList.add(fileItem);
            }
        }
        return fileList;
    }

    /**
     * 디렉토리의 하위 항목 수를 구한다.
     */
    private int countChildren(File file) {
        // Counts the direct entries of a directory, e.g. two PDFs and one subfolder give 3; plain
        // files and directories whose listing fails count 0.
        int directoryCount = 0;
        if (file.listFiles() == null) {
            directoryCount = 0;
        } else if (file.isDirectory()) {
            int count = file.listFiles().length;
            directoryCount = count;

        } else {
            directoryCount = 0;
        }
        return directoryCount;
    }

    private void bindViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.listView);
    }

    private void loadFileList() {
        // getArguments() must be non-null here, unlike in loadFiles, which checks it.
        path = getArguments().getString("PATH");
        divisionKey = getArguments().getString("DIVISION_KEY");

        List<FileItem> fileList = loadFiles();
        Collections.sort(fileList);

        if (items.size() > 0) {
            items.clear();
        }
        items = fileList;

        // Added after sorting so it stays at index 0. It is marked as a directory, so onItemClick
        // hands it to the listener and selectAll never checks it.
        FileItem fileItem = new FileItem();
        fileItem.setParentEntry(true);
        fileItem.setDirectory(true);
        fileItem.setPath("");
        fileItem.setName("상위 폴더 이동");
        fileItem.setChildCount(0);
        items.add(0, fileItem);

        if (items != null && items.size() > 0) {
            adapter = new FileListAdapter(context, items);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    public boolean isEpubFile(String fileName) {
        return fileName.toLowerCase().endsWith(".epub");
    }

    public boolean isOtfFile(String fileName) {
        return fileName.toLowerCase().endsWith(".otf");
    }

    public boolean isPdfFile(String fileName) {
        return fileName.toLowerCase().endsWith(".pdf");
    }

    public boolean isTtfFile(String fileName) {
        return fileName.toLowerCase().endsWith(".ttf");
    }

    public boolean isZipFile(String fileName) {
        return fileName.toLowerCase().endsWith(".zip");
    }

    public void setImporter(FileSelectListener importer) {
        this.importer = importer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // container supplies the context, so it must not be null.
        context = container.getContext();
        View rootView = inflater.inflate(R.layout.fragment_explorer, container,
                false);

        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes items directly because the adapter was built from this same list.
        FileItem fi = items.get(position);
        if (fi.isDirectory()) {
            if (importer != null) {
                importer.onFileSelected(fi);
            }
        } else {

            // 해당 파일 없으면 실패 안내
            String filePath = fi.getPath();

            File file = new File(filePath);
            // A file removed since the list was built gets a failure toast and keeps its check
            // state.
            if (!file.exists()) {
                Toast.makeText(context, "파일을 불러오는데 실패하였습니다.", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!fi.isDirectory()) {
                if (fi.isChecked()) {
                    fi.setChecked(false);
                } else {
                    fi.setChecked(true);
                    // Only a fresh check triggers the immediate import; unchecking does not.
                    if (divisionKey.equals("USER_FONT")) {
                        importSelected();
                    }
                }
                items.set(position, fi);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // items must exist before loadFileList, which reads its size.
        items = new ArrayList<FileItem>();
        loadFileList();
    }

    public void selectAll() {
        // Ends true only if at least one file row was checked; the result is passed to
        // updateSelectButtons.
        boolean select = false;
        for (int i = 0; i < items.size(); i++) {
            FileItem fi = items.get(i);
            if (!fi.isDirectory()) {
                fi.setChecked(true);
                items.set(i, fi);
                select = true;
            }
        }
        adapter.notifyDataSetChanged();
        ((ExplorerActivity) getActivity()).updateSelectButtons(select);
    }

    public void deselectAll() {
        for (int i = 0; i < items.size(); i++) {
            FileItem fi = items.get(i);
            if (!fi.isDirectory()) {
                fi.setChecked(false);
                items.set(i, fi);
            }
        }
        adapter.notifyDataSetChanged();
        ((ExplorerActivity) getActivity()).updateSelectButtons(false);
    }

    public void importSelected() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < items.size(); i++) {
            FileItem fi = items.get(i);
            if (fi.checked) {
                // Uri.encode escapes the slashes too, so the URI has no scheme and getPath decodes
                // back to the original path, e.g. /sdcard/a.pdf, which BookImporter then reads as
                // a file path.
                Uri uri = Uri.parse(Uri.encode(fi.getPath()));
                uris.add(uri);
            }
        }
        ((ExplorerActivity) getActivity()).onUrisSelected(uris);
    }

    public String getFileName(String filePath) {
        // Returns the text after the last slash, or the whole string when there is none; e.g.
        // /sdcard/.fonts gives .fonts, which loadFiles hides.
        int slashIndex = filePath.lastIndexOf("/");
        filePath = filePath.substring(slashIndex + 1);
        return filePath;
    }

    public static interface FileSelectListener {
        public void onFileSelected(FileItem fileItem);
    }
}
