/*
 * Parses an XHTML navigation document into a NavDocument model and keeps the top-level items of
 * its table-of-contents list. The constructor does all the work: the DOM parse, the model build
 * and the extraction of items. As a result, itemIterator can be used as soon as construction
 * returns.
 */
package com.norronex.epub.parser.ops;

import com.norronex.epub.viewer.BookHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class NavDocumentParser {
	private NavDocument root;
	private ArrayList<NavListItem> navItems;

	public NavDocumentParser(String spinePath) throws XmlNavigationException {
		DocumentBuilderFactory factory = null;

		try {
			factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is required because the model classes match elements by local
			// name and the nav type attribute by namespace, and both are null on a parse that is
			// not namespace-aware.
			factory.setNamespaceAware(true);
			// These settings stop the parser from resolving external general and parameter
			// entities, from loading external DTDs and from processing XInclude.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document document = builder.parse(BookHelper.toInputStream(spinePath));

			root = new NavDocument(document.getDocumentElement());
			readTitle(root);
			navItems = buildItems(root);
		} catch (ParserConfigurationException e) {
			throw new XmlNavigationException(0x10203, e, "ERROR_NAV_INVALID_XML",
                    "");
		} catch (SAXException e) {
			throw new XmlNavigationException(0x10203, e, "ERROR_NAV_INVALID_XML",
                    "");
		} catch (IOException e) {
			throw new XmlNavigationException(0x10203, e, "ERROR_NAV_INVALID_XML",
                    "");		} catch (DOMException e) {
			throw new XmlNavigationException(0x10203, e, "ERROR_NAV_INVALID_XML",
                    "");		}
	}

	/**
	 * NavSections.findToc and NavSection.findList throw when the toc nav or its ol is missing, so
	 * this chain reaches a non-empty list. Nested lists stay reachable only through each item's
	 * sub-list.
	 */
	private ArrayList<NavListItem> buildItems(NavDocument root) {
		return root.getBody().getToc().getList().getItems();
	}

	private String readTitle(NavDocument root) {
		if(root.getBody().getToc().getHeading() == null) {
			return "";
		}
		return root.getBody().getToc().getHeading().getText();
	}

	/**
	 * @return the root
	 */
	public NavDocument getRoot() {
		return root;
	}

	/**
	 * @return the navItems
	 */
	public Iterator<NavListItem> itemIterator() {
		return navItems.iterator();
	}
}
