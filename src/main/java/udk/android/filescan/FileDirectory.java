package udk.android.filescan;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A directory and the sorted list of files collected in it.
 */
public class FileDirectory implements Comparable<FileDirectory>, Serializable
{

	private static final long serialVersionUID = 1L;

	private File dir;
	
	private List<File> files;

	public FileDirectory copy()
	{
		FileDirectory fd = new FileDirectory();
		fd.setDir(getDir());
		// The copy gets its own list, so adding or removing files in one does not affect the
		// other. The File objects and dir are shared.
		fd.setFiles(new ArrayList<File>(files));
		return fd;
	}

	@Override
	public int compareTo(FileDirectory another)
	{
		// Orders by File path comparison. A null dir on either side throws.
		return dir.compareTo(another.getDir());
	}

	public File getDir()
	{
		return dir;
	}

	public File getFile(int i)
	{
		return files.get(i);
	}

	public boolean isEqualDirectory(File dir)
	{
		return this.dir.equals(dir);
	}

	/**
	 * Checks whether this directory's path contains the given directory's path
	 * without being the same directory.
	 *
	 * @param dir the dir
	 * @return true, if is sub directory of
	 */
	public boolean isSubDirectoryOf(File dir)
	{
		if (isEqualDirectory(dir)) return false;

		// Prefix test up to a path separator: "/a/b/c" counts as under "/a/b", "/a/bc" does not.
		String parent = dir.getAbsolutePath();
		if (!parent.endsWith(File.separator)) parent = parent + File.separator;
		return this.dir.getAbsolutePath().startsWith(parent);
	}

	public boolean seekAndRemove(File file)
	{
		return files.remove(file);
	}

	public void setDir(File dir)
	{
		this.dir = dir;
	}

	public void setFiles(List<File> files)
	{
		// Stores the caller's list without copying, so both sides see later changes.
		this.files = files;
	}

	public int size()
	{
		return files.size();
	}

	/**
	 * Adds the file if it is not already present and keeps the list sorted.
	 *
	 * @param file the file
	 * @return true, if the file was added
	 */
	public boolean checkAndAdd(File file)
	{
		// Only this method creates the list. size, getFile, seekAndRemove and copy throw if files
		// was never set.
		if (files == null)
		{
			files = new ArrayList<File>();
		}

		if (files.contains(file)) return false;
		files.add(file);
		// Re-sorting on every add keeps getFile indexes in path order.
		Collections.sort(files);

		return true;
	}

}
