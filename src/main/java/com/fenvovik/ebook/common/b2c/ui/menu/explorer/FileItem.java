/*
 * One row of the explorer list: a file or directory with its name, path, child count, size and
 * check state, plus a flag for the parent-folder row. The fields are package-private, so
 * ExplorerFragment reads checked directly. Items sort by case-insensitive name.
 */
package com.fenvovik.ebook.common.b2c.ui.menu.explorer;

public class FileItem implements Comparable<FileItem> {
    String name;
    String path;
    boolean directory = false;
    boolean parentEntry = false;
    int childCount = 0;
    long size = 0;
    boolean checked = false;

    @Override
    public int compareTo(FileItem second) {
        // e.g. Zeta.pdf and alpha.epub compare as zeta.pdf and alpha.epub, so alpha.epub sorts
        // first; both names must be non-null.
        return name.toLowerCase().compareTo(second.getName().toLowerCase());
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isParentEntry() {
        return parentEntry;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setDirectory(boolean isDirectory) {
        this.directory = isDirectory;
    }

    public void setParentEntry(boolean isParentEntry) {
        this.parentEntry = isParentEntry;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

}
