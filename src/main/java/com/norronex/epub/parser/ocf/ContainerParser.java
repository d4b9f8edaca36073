/*
 * Reads the root element of container.xml and wraps its first rootfiles element in a RootFileList,
 * from which the container reader draws the package root file.
 */
package com.norronex.epub.parser.ocf;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContainerParser
{
  private RootFileList rootFiles;

  public ContainerParser(Element element) throws XmlContainerException
  {
	  this.readVersion(element);
      this.rootFiles = this.findRootFiles(element);
  }

  private RootFileList findRootFiles(Element element) throws XmlContainerException {
	  // The search uses the root element's own namespace, so rootfiles in another namespace are
	  // not found; none gives code 66049, and of several only the first is used.
	  NodeList  nodeList = element.getElementsByTagNameNS(element.getNamespaceURI(), "rootfiles");
      if (nodeList.getLength() <= 0) {
          throw new XmlContainerException(66049, "ERROR_ELEMENT_NOT_FOUND", "rootfiles");
      }
      return new RootFileList(nodeList.item(0));
  }

  private String readVersion(Element element) {
      NamedNodeMap attributes = element.getAttributes();
      if (attributes == null) {
          return "";
      }
      
      Node versionNode = attributes.getNamedItem("version");
      if (versionNode == null) {
          return "";
      }
      return versionNode.getNodeValue();
  }
  
  public RootFileList getRootFiles() {
      return this.rootFiles;
  }
  
}
