/*
 * Checks the OCF layout of an unpacked book under a base path through BookFiles lookups. The
 * constructor finds the meta-inf directory first, because the container.xml and encryption.xml
 * lookups read it through getMetaInfDir. The mimetype and encryption.xml lookups yield empty
 * strings when absent instead of failing.
 */
package com.norronex.epub.parser.ocf;

import com.norronex.epub.parser.common.ResourceFile;
import com.norronex.epub.viewer.BookFiles;

public class OcfContainer {

	private String basePath;
	private String rootFilePath;
	private String metaInfDir;

	public OcfContainer(String path) throws EpubFileSystemException  {
		this.basePath = path;

		metaInfDir = findMetaInfDir();

		rootFilePath = readRootFilePath();

		readMimetype();

		readEncryptionXml();
	}

	private String readRootFilePath() throws EpubFileSystemException {
		ResourceFile file = BookFiles.findFile(getMetaInfDir(), "container.xml");
		// A missing container.xml aborts with code 65537; otherwise the found file's content is
		// stored as the root file path, which ContainerXmlReader later opens as a file.
		if(file == null) {
			throw new EpubFileSystemException(65537, "ERROR_FILE_NOT_FOUND", "container");
		}

		return file.content;
	}

	private String readEncryptionXml() {

		ResourceFile file = BookFiles.findFile(getMetaInfDir(), "encryption.xml");
		if(file == null)
			return "";

		return file.content;
	}

	private String findMetaInfDir() throws EpubFileSystemException {
		ResourceFile dir = BookFiles.findDirectory(basePath, "meta-inf");
		if(dir == null) {
			throw new EpubFileSystemException(65538, "ERROR_EPUB_META_INF_DIRECTORY_NOT_FOUND");
		}

		return dir.content;
	}

	private String readMimetype() {
		ResourceFile file = BookFiles.findFile(basePath, "mimetype");
		if(file == null) {
			return "";
		}

		return file.content;
	}

	public String getRootFilePath() {
		return rootFilePath;
	}

	public String getMetaInfDir() {
		return metaInfDir;
	}

}
