/*
 * Presents an open ZipFile as a tree of File objects, each with the path "zipname!entryname". The
 * public constructor builds the root and enumerates every entry. initZipEntry adds each entry
 * under its parent and creates missing parent nodes recursively, so nested entries attach even
 * when no directory entry precedes them. Lookup is a depth-first search by entry name, and
 * listing, naming and directory checks read this tree and the underlying ZipFile.
 */
package udk.android.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;


public class ZipEntryFile extends File {
    private static final String ZIP_SEPARATOR = "/";
    private static final long serialVersionUID = -2832955109045587329L;
    /**
     * Direct children of this node, in the order they were added during tree building.
     */
    private List<ZipEntryFile> children;
    /**
     * This is null for the root; for other nodes it is the entry path without a trailing slash.
     */
    private String entryName;
    private ZipEntryFile parent;
    private int sortMethod;
    private ZipFile zipFile;

    /**
     * The fields must be set before initZipEntryTree runs, because tree building reads zipFile and
     * adds to children.
     */
    public ZipEntryFile(ZipFile zipFile) {
        super(zipFile.getName());
        this.zipFile = zipFile;
        this.children = new ArrayList();
        this.sortMethod = 1;
        initZipEntryTree();
    }

    /**
     * Builds a child node only; the caller links its parent.
     */
    private ZipEntryFile(ZipFile zipFile, String entryName) {
        super(zipFile.getName() + "!" + entryName);
        this.zipFile = zipFile;
        this.children = new ArrayList();
        this.entryName = entryName;
        this.sortMethod = 1;
    }

    private void initZipEntry(String entryName) {
        // Stripping one trailing slash makes the names "a/b/" and "a/b" map to the same node. A
        // name that is already present is skipped, so duplicates add nothing.
        String entryPath = entryName.replaceAll("/$", "");
        if (find(entryPath) == null) {
            String entryParentPath;
            ZipEntryFile parent;
            int indexZipSep = entryPath.lastIndexOf(ZIP_SEPARATOR);
            if (indexZipSep > -1) {
                // For "docs/img/a.png" in an empty tree, the parent "docs/img" is missing. The
                // recursive call first creates "docs" under the root, then "docs/img", and "a.png"
                // is then attached to it.
                entryParentPath = entryPath.substring(0, indexZipSep);
                parent = find(entryParentPath);
                if (parent == null) {
                    initZipEntry(entryParentPath);
                    parent = find(entryParentPath);
                }
            } else {
                // A name without a slash is top-level, and this method is only invoked on the
                // root, so the node attaches to the root.
                parent = this;
            }
            ZipEntryFile child = new ZipEntryFile(this.zipFile, entryPath);
            parent.children.add(child);
            child.parent = parent;
        }
    }

    private void initZipEntryTree() {
        Enumeration<? extends ZipEntry> entries = this.zipFile.entries();
        while (entries.hasMoreElements()) {
            initZipEntry(entries.nextElement().getName());
        }
    }

    public int compareTo(File another) {
        return FileSorter.compareTo(this.sortMethod, this, another);
    }

    /**
     * This returns the first node whose entry name matches, or null. The argument must not be
     * null, because equals is called on it.
     */
    public ZipEntryFile find(String entryName) {
        ZipEntryFile file2 = null;
        if (entryName.equals(this.entryName)) {
            return this;
        }
        for (ZipEntryFile child : this.children) {
            file2 = child.find(entryName);
            if (file2 != null) {
                break;
            }
        }
        return file2;
    }

    public String getAbsolutePath() {
        String abstractPath = this.zipFile.getName();
        // The root's path is the archive's own file name; any other node appends "!" and its entry
        // name.
        return !isRoot() ? new StringBuilder(abstractPath).append("!").append(this.entryName).toString() : abstractPath;
    }

    public List<ZipEntryFile> getChildren() {
        return this.children;
    }

    public String getName() {
        String entryName;
        String fileName = getAbsolutePath();
        if (isRoot()) {
            return new File(fileName).getName();
        }
        // A non-root node returns the segment after its last slash, so "docs/img/a.png" gives
        // "a.png".
        int indexZipSep = this.entryName.lastIndexOf(ZIP_SEPARATOR);
        if (indexZipSep > -1) {
            entryName = this.entryName.substring(indexZipSep + 1);
        } else {
            entryName = this.entryName;
        }
        return entryName;
    }

    public File getParentFile() {
        // The root's parent is the directory that holds the archive; any other node returns its
        // tree parent.
        return isRoot() ? new File(this.zipFile.getName()).getParentFile() : this.parent;
    }

    public boolean isFile() {
        return !isDirectory();
    }

    public boolean isDirectory() {
        if (AssignChecker.isEmpty(this.entryName)) {
            return true;
        }
        // Nodes made only as implied parents have no ZipEntry, so a null lookup is counted as a
        // directory.
        ZipEntry entry = this.zipFile.getEntry(this.entryName);
        return entry == null || entry.isDirectory();
    }

    public boolean isRoot() {
        // Only the public constructor leaves both entryName and parent null.
        return this.entryName == null && this.parent == null;
    }

    public File[] listFiles() {
        return listFiles(new AcceptAllFilter());
    }

    public File[] listFiles(FileFilter filter) {
        List<ZipEntryFile> childs = new ArrayList();
        for (ZipEntryFile child : this.children) {
            // A null filter accepts every child.
            if (filter == null || filter.accept(child)) {
                childs.add(child);
            }
        }
        // When AssignChecker.isAssigned rejects the collected list, this returns null instead of
        // an array.
        return !AssignChecker.isAssigned(childs) ? null : (File[]) childs.toArray(new File[0]);
    }

    public File[] listFiles(FilenameFilter filter) {
        List<ZipEntryFile> childs = new ArrayList();
        for (ZipEntryFile child : this.children) {
            if (filter == null || filter.accept(child, child.getName())) {
                childs.add(child);
            }
        }
        return !AssignChecker.isAssigned(childs) ? null : (File[]) childs.toArray(new File[0]);
    }

    public ZipEntryFile root() {
        // Walks the parent links up to the root. Every non-root node gets its parent in
        // initZipEntry.
        return isRoot() ? this : this.parent.root();
    }

    public void setSortMethod(int sortMethod) {
        // This changes the ordering used by compareTo for this node only, not for its children.
        this.sortMethod = sortMethod;
    }
}
