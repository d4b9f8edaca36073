package com.norronex.epub.viewer;

import com.norronex.epub.parser.common.ResourceFile;
import com.norronex.epub.parser.opf.ManifestItem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * File lookups inside an unpacked book. Names are matched without regard to case, because books
 * spell META-INF, folders and hrefs in any case. A found entry is returned as a ResourceFile whose
 * content is the full path and whose size is the file length; a missing one gives null.
 */
public class BookFiles {

	/** Percent-decodes an href or path; a '+' stays a '+'. */
	public static String decodeUrl(String value) throws UnsupportedEncodingException {
		return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
	}

	/** A file named name (may hold '/' separated folders) under dir. */
	public static ResourceFile findFile(String dir, String name) {
		File file = resolve(dir, name);
		if (file == null || !file.isFile()) {
			return null;
		}
		return new ResourceFile(file.getPath(), file.length());
	}

	/** A folder named name under base; an empty name is base itself. */
	public static ResourceFile findDirectory(String base, String name) {
		File dir = resolve(base, name);
		if (dir == null || !dir.isDirectory()) {
			return null;
		}
		return new ResourceFile(dir.getPath(), 0);
	}

	/** The file of a manifest item; its href is relative to the folder of the package file. */
	public static ResourceFile findOpfResource(String opfPath, ManifestItem item) {
		String href = item.getHref();
		int fragment = href.indexOf('#');
		if (fragment != -1) {
			href = href.substring(0, fragment);
		}
		return findFile(opfPath, href);
	}

	private static File resolve(String base, String relative) {
		File current = new File(base);
		if (!current.exists()) {
			return null;
		}
		for (String part : relative.split("/")) {
			if (part.length() == 0 || part.equals(".")) {
				continue;
			}
			if (part.equals("..")) {
				current = current.getParentFile();
				if (current == null) {
					return null;
				}
				continue;
			}
			File exact = new File(current, part);
			if (exact.exists()) {
				current = exact;
				continue;
			}
			File found = null;
			String[] names = current.list();
			if (names != null) {
				for (String n : names) {
					if (n.equalsIgnoreCase(part)) {
						found = new File(current, n);
						break;
					}
				}
			}
			if (found == null) {
				return null;
			}
			current = found;
		}
		return current;
	}
}
