/*
 * Parses an XHTML navigation document into a NavHtml tree. From that tree it keeps the toc
 * section's heading text as the title and its top-level NavItems as the items. The input string is
 * turned into a stream by BookHelper.toInputStream and parsed with the same namespace-aware,
 * entity-disabled factory settings as NcxParser. Configuration, syntax, I/O and DOM errors become
 * XmlNavigationException with the ERROR_NAV_INVALID_XML key.
 */
package epub.navigation;

import com.norronex.epub.parser.ops.XmlNavigationException;
import com.norronex.epub.viewer.BookHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XhtmlNavParser {
	//Variables
	private NavHtml root;
	private String title;
	private ArrayList<NavItem> items;

	//Constructor
	public XhtmlNavParser(String path) throws XmlNavigationException   {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			DocumentBuilder builder = null;
			builder = factory.newDocumentBuilder();
			Document document = builder.parse(BookHelper.toInputStream(path));
			Element documentElement = document.getDocumentElement();
			root = new NavHtml(documentElement);
			title = readTitle(root);
			items = collectItems(root);
		} catch (ParserConfigurationException e) {
			throw new XmlNavigationException(66307, e, "ERROR_NAV_INVALID_XML", "");
		} catch (SAXException e) {
			throw new XmlNavigationException(66307, e, "ERROR_NAV_INVALID_XML", "");
		} catch (IOException e) {
			throw new XmlNavigationException(66307, e, "ERROR_NAV_INVALID_XML", "");
		} catch (DOMException e) {
			throw new XmlNavigationException(66307, e, "ERROR_NAV_INVALID_XML", "");
		}
	}

	//Private Methods
	private ArrayList<NavItem> collectItems(NavHtml root) {
		// Only the top-level toc items are kept; nested lists stay reachable through each
		// NavItem's getList.
		return root.getBody().getToc().getList().getItems();
	}

	private String readTitle(NavHtml root) {
		// A toc section without a heading gives an empty title rather than null.
		return root.getBody().getToc().getHeading() == null? "" : root.getBody().getToc().getHeading().getText();
	}

	//Public Methods
	public NavHtml getRoot() {
		return root;
	}

	/**
	 * Each call returns a fresh iterator over the same list, starting at the first item.
	 */
	public Iterator<NavItem> getItems() {
		return items.iterator();
	}
}
