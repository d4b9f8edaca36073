/*
 * Parses container.xml from a file path and keeps the package rootfile's data. The constructor
 * builds a namespace-aware DOM and wraps its root in ContainerElement to get the RootFileList. It
 * then picks the first package RootFile and splits its full-path into file name and directory. XML, I/O
 * and DOM failures during this all surface as XmlContainerException 66051.
 */
package com.norronex.epub.parser.ocf;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * An OCF Container Document contains information pertaining
 * to the default rendition.
 */
public class ContainerDocument {

    private RootFileList rootFiles;
    private RootFile rootFile;
    private String fileName;
    private String directory;

    public ContainerDocument(String containerXmlPath)
            throws XmlContainerException {

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Needed because ContainerElement looks up rootfiles by the root element's namespace
            // URI.
            dbf.setNamespaceAware(true);
            // Keep external entities out of the container document
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // The parser does not support these features
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new File(containerXmlPath));
            Element rootNode = doc.getDocumentElement();
            this.rootFiles = extractRootFiles(new ContainerElement(rootNode));

            // Order matters: parseFileName and parseDirectory both read the rootFile set here.
            this.rootFile = parseRootFile();
            this.fileName = parseFileName();
            this.directory = parseDirectory();
        } catch (ParserConfigurationException pce) {
            // Each failure keeps its cause and maps to the same code 66051.
            throw new XmlContainerException(66051, pce, "ERROR_CONTAINER_INVALID_XML", "");
        } catch (SAXException se) {
            throw new XmlContainerException(66051, se, "ERROR_CONTAINER_INVALID_XML", "");
        } catch (IOException ioe) {
            throw new XmlContainerException(66051, ioe, "ERROR_CONTAINER_INVALID_XML", "");
        } catch (DOMException dome) {
            throw new XmlContainerException(66051, dome, "ERROR_CONTAINER_INVALID_XML", "");
        }
    }

    private RootFileList extractRootFiles(ContainerElement containerElement) {
        return containerElement.getRootFiles();
    }

    /**
     * The first rootfile of the package document type is taken; RootFileList rejects an empty
     * list. The media type must match exactly, as equals is case-sensitive.
     */
    private RootFile parseRootFile() throws XmlContainerException{
        Iterator<RootFile> rootFileIterator = getRootFiles().iterator();

        while (rootFileIterator.hasNext()) {
            RootFile rootFileTmp = rootFileIterator.next();
            if (rootFileTmp.getMediaType().equals("application/oebps-package+xml")) {
                return rootFileTmp;
            }
        }

        throw new XmlContainerException(66049, "ERROR_ELEMENT_NOT_FOUND", "rootfile");
    }

    private String parseFileName() throws XmlContainerException {

        String fullPath = getRootFile().getFullPath();
        // An empty path also arises when RootFile could not decode the attribute, because it then
        // keeps its empty default.
        if (fullPath.isEmpty()) {
            throw new XmlContainerException(65538, "ERROR_ATTRIBUTE_NOT_FOUND", "full-path");
        }
        //possibly not necessary check for one item
        if (fullPath.indexOf("/") == -1) {
            return fullPath;
        }
        // "OEBPS/text/content.opf" splits into three parts and gives "content.opf".
        String[] fullPathParts = fullPath.split("/");

        return fullPathParts[fullPathParts.length - 1];
    }

    private String parseDirectory() throws XmlContainerException {

        String fullPath = getRootFile().getFullPath();
        if (fullPath.isEmpty()) {
            throw new XmlContainerException(65538, "ERROR_ATTRIBUTE_NOT_FOUND", "full-path");
        }

        // Keeps everything before the last '/': "OEBPS/text/content.opf" gives "OEBPS/text", and
        // "content.opf" gives an empty directory.
        int lastPathSeparator = fullPath.lastIndexOf("/");

        if (lastPathSeparator == -1) {
            return "";
        }

        return fullPath.substring(0, lastPathSeparator);
    }

    public RootFileList getRootFiles() {
        return rootFiles;
    }

    public RootFile getRootFile() {
        return rootFile;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDirectory() {
        return directory;
    }
}
