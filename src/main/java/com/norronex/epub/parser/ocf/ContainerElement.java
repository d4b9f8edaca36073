/*
 * Reads the version attribute and the first rootfiles element from the container root at
 * construction. Failing to find rootfiles throws XmlContainerException 66049, while a missing
 * version becomes an empty string.
 */
package com.norronex.epub.parser.ocf;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Models the container element of a container.xml file
 */
public class ContainerElement {

    private String version;
    private RootFileList rootFiles;

    public ContainerElement(Element containerElement) throws XmlContainerException {
        this.version = parseVersion(containerElement);
        this.rootFiles = parseRootFiles(containerElement);
    }

    private RootFileList parseRootFiles(Element container) throws XmlContainerException {
        // Searches all descendants in the container's own namespace, so the parser must be
        // namespace-aware; only the first match is used.
        NodeList rootFiles = container.getElementsByTagNameNS(container.getNamespaceURI(), "rootfiles");
        if (rootFiles.getLength() > 0) {
            return new RootFileList(rootFiles.item(0));
        }
        throw new XmlContainerException(66049, "ERROR_ELEMENT_NOT_FOUND", "rootfiles");
    }

    /**
     * No attribute map or no version attribute both give an empty string.
     */
    private String parseVersion(Element container) {
        NamedNodeMap namedNodeMap = container.getAttributes();
        if (namedNodeMap == null) {
            return "";
        }
        Node versionSt = namedNodeMap.getNamedItem("version");
        if (versionSt == null) {
            return "";
        }
        return versionSt.getNodeValue();
    }

    public RootFileList getRootFiles() {
        return rootFiles;
    }
}
