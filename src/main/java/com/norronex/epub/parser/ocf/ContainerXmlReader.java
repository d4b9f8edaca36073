/*
 * Parses container.xml from a file path with a namespace-aware DOM parser, passes the root element
 * to ContainerParser, selects the package root file and splits its full-path into the package file
 * name and directory. Parser configuration, SAX, I/O and DOM failures are all rethrown as
 * XmlContainerException code 66051; container exceptions raised by the parsing helpers pass
 * through unchanged.
 */
package com.norronex.epub.parser.ocf;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ContainerXmlReader {

	private RootFileList rootFiles;
	private String packageDirectory;

	private String packageFileName;
	private RootFile rootFile;

	public ContainerXmlReader(String containerPath) throws XmlContainerException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Refuse external entities where the parser supports it
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				// If the parser rejects these features, the exception is swallowed and parsing
				// goes ahead with its default entity handling.
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// parser does not support these features
			}
			Document dom = factory.newDocumentBuilder().parse(new File(containerPath));
			Element rootElement = dom.getDocumentElement();

			ContainerParser parser = new ContainerParser(rootElement);
			this.rootFiles = this.getRootFileList(parser);

			// rootFile must be set before the two extract calls, which read it through
			// getRootFile.
			this.rootFile = this.selectRootFile();
			this.packageFileName = this.extractFileName();
			this.packageDirectory = this.extractDirectory();
		} catch (ParserConfigurationException e) {
			throw new XmlContainerException(66051, e, "ERROR_CONTAINER_INVALID_XML", "");
		} catch (SAXException e) {
			throw new XmlContainerException(66051, e, "ERROR_CONTAINER_INVALID_XML", "");
		} catch (IOException e) {
			throw new XmlContainerException(66051, e, "ERROR_CONTAINER_INVALID_XML", "");
		} catch (DOMException e) {
			throw new XmlContainerException(66051, e, "ERROR_CONTAINER_INVALID_XML", "");
		}
	}

	private String extractFileName() throws XmlContainerException {
		String fullPath = this.getRootFile().getFullPath();
		if (fullPath.isEmpty()) {
			throw new XmlContainerException(65538, "ERROR_ATTRIBUTE_NOT_FOUND", "full-path");
		}
		// Example: "OEBPS/content.opf" gives "content.opf"; a path with no "/" is already the file
		// name.
		if (fullPath.indexOf("/") == -1) {
			return fullPath;
		}

		String []tokens = fullPath.split("/");

		return tokens[tokens.length - 1];
	}

	private String extractDirectory() throws XmlContainerException {
		String fullPath = this.getRootFile().getFullPath();
		if (fullPath.isEmpty()) {
			throw new XmlContainerException(65538, "ERROR_ATTRIBUTE_NOT_FOUND", "full-path");
		}
		int index = fullPath.lastIndexOf("/");
		// Example: "OEBPS/content.opf" gives "OEBPS", and a bare "content.opf" gives an empty
		// directory.
		if (index == -1) {
			return "";
		}
		return fullPath.substring(0, index);
	}

	private RootFile selectRootFile() throws XmlContainerException {
		// Select the first rootfile whose media type is the package document type
		Iterator<? extends RootFile> iterator = this.getRootFiles().iterator();
		while (iterator.hasNext()) {
			RootFile rootFile = iterator.next();
			if (rootFile.getMediaType().equals("application/oebps-package+xml")) {
				return rootFile;
			}
		}

		throw new XmlContainerException(66049, "ERROR_ELEMENT_NOT_FOUND", "rootfile");
	}

	private RootFileList getRootFileList(ContainerParser parser) {
		return parser.getRootFiles();
	}

	public RootFile getRootFile()
	{
		return rootFile;
	}

	public String getPackageFileName()
	{
		return packageFileName;
	}

	public String getPackageDirectory()
	{
		return packageDirectory;
	}

	public RootFileList getRootFiles() {
		return this.rootFiles;
	}

}
