/*
 * Turns the direct children of a rootfiles node named exactly "rootfile" into RootFile objects, in
 * document order, and iterates over them.
 */
package com.norronex.epub.parser.ocf;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RootFileList {
    private ArrayList<RootFile> rootFiles;
    
    public RootFileList(Node nodes) throws XmlContainerException {
    	this.rootFiles = this.parseRootFiles(nodes);
    }

	private ArrayList<RootFile> parseRootFiles(Node node) throws XmlContainerException {
		NodeList nodeList = node.getChildNodes();
		ArrayList<RootFile> files = new ArrayList();
		int idx = 0;
		while (idx < nodeList.getLength()) {
			Node child = nodeList.item(idx);
			// Whitespace text and other child nodes fail the name check and are skipped.
			if (child.getNodeName().equals("rootfile")) {
				files.add(new RootFile(child));
			}
			++idx;
		}
		// An empty result throws code 65538, so iterator() always yields at least one element.
		if (files.size() <= 0) {
			throw new XmlContainerException(65538, "ERROR_ELEMENT_NOT_FOUND", "rootfile");
		}
		return files;
	}

    public Iterator<RootFile> iterator() {
    	return this.rootFiles.iterator();
    }
}
