/*
 * Reads a spine element's id, toc and page-progression-direction attributes and its itemref
 * children when constructed. Each attribute reader returns "" when the node has no attributes or
 * lacks that attribute, and getters expose the results.
 */
package app.epub.opf;

import com.norronex.epub.parser.opf.SpineItemRef;
import com.norronex.epub.parser.opf.XmlPackageException;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Spine {

	private String spineId;
	private String tocId;
	private String pageProgressionDirection;
	private ArrayList<SpineItemRef> itemRefs;

	public Spine(Node node) throws XmlPackageException {
		spineId = readId(node);
		tocId = readTocId(node);
		pageProgressionDirection = readPageProgressionDirection(node);
		itemRefs = readItemRefs(node);
	}

	private String readId(Node node) {
		// All three attribute readers share this pattern, so a missing toc gives "" rather than
		// null.
		NamedNodeMap attrs = node.getAttributes();
		if (attrs == null) {
			return "";
		}
		String id = "";
		Node idAttr = node.getAttributes().getNamedItem("id");
		if (idAttr != null) {
			id = idAttr.getNodeValue();
		}
		return id;
	}

	private ArrayList<SpineItemRef> readItemRefs(Node node) throws XmlPackageException {

		NodeList childNodes = node.getChildNodes();

		// The check counts any child node, so a spine holding only whitespace text passes and
		// yields an empty list. Only a spine with no children at all, such as <spine toc="ncx"/>,
		// throws.
		if (childNodes.getLength() > 0) {
			ArrayList<SpineItemRef> list = new ArrayList<SpineItemRef>();
			for (int i = 0; i < childNodes.getLength(); ++i) {
				Node childNode = childNodes.item(i);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					// Matching on the local name lets a prefixed element such as opf:itemref count
					// too; other element children are skipped.
					if (childNode.getLocalName().equals("itemref"))
						list.add(new SpineItemRef(childNode));
				}
			}
			return list;
		} else {
			throw new XmlPackageException(65793, "ERROR_ELEMENT_NOT_FOUND", "itemref");
		}
	}

	private String readPageProgressionDirection(Node node) {
		NamedNodeMap attrs = node.getAttributes();
		if (attrs == null) {
			return "";
		}
		String pageProgressionDirection = "";
		Node pageProgressionDirectionAttr = node.getAttributes().getNamedItem("page-progression-direction");
		if (pageProgressionDirectionAttr != null) {
			pageProgressionDirection = pageProgressionDirectionAttr.getNodeValue();
		}
		return pageProgressionDirection;
	}

	private String readTocId(Node node) {
		NamedNodeMap attrs = node.getAttributes();
		if (attrs == null) {
			return "";
		}
		String tocId = "";
		Node tocAttr = node.getAttributes().getNamedItem("toc");
		if (tocAttr != null) {
			tocId = tocAttr.getNodeValue();
		}
		return tocId;
	}

	public ArrayList<SpineItemRef> getItemRefs() {
		return itemRefs;
	}

	public String getPageProgressionDirection() {
		return pageProgressionDirection;
	}

	public String getTocId() {
		return tocId;
	}

}
