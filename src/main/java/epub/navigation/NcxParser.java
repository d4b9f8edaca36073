/*
 * Parses an NCX file, given by filesystem path, into a DOM and builds an NcxDocument from its root
 * element. It keeps the document title and the top-level nav points. XML configuration, syntax,
 * I/O and DOM errors are wrapped in XmlNavigationException with the ERROR_NAV_INVALID_XML key.
 * Structural errors from NcxDocument pass through unchanged.
 */
package epub.navigation;

import com.norronex.epub.parser.ops.XmlNavigationException;

import java.io.File;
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

public class NcxParser {
	//Variables
	private String title;
	private ArrayList<NavPoint> navPoints;

	//Constructor
	public NcxParser(String path) throws XmlNavigationException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is required because every element match uses getLocalName, which
			// returns null for nodes built without it.
			factory.setNamespaceAware(true);
			// External general and parameter entities, external DTD loading and XInclude are
			// switched off, so parsing does not fetch those resources.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			DocumentBuilder builder = null;
			builder = factory.newDocumentBuilder();
			File ncxXmlFile = new File(path);
			Document document = builder.parse(ncxXmlFile);
			Element documentElement = document.getDocumentElement();
			NcxDocument ncx = new NcxDocument(documentElement);
			title = readTitle(ncx);
			navPoints = collectNavPoints(ncx);
		} catch (ParserConfigurationException e) {
			throw new XmlNavigationException(66307, "ERROR_NAV_INVALID_XML", e);
		} catch (SAXException e) {
			throw new XmlNavigationException(66307, "ERROR_NAV_INVALID_XML", e);
		} catch (IOException e) {
			throw new XmlNavigationException(66307, "ERROR_NAV_INVALID_XML", e);
		} catch (DOMException e) {
			throw new XmlNavigationException(66307, "ERROR_NAV_INVALID_XML", e);
		}
	}

	//Public Methods
	public Iterator<NavPoint> navPointIterator() {
		return navPoints.iterator();
	}

	/**
	 * @param ncx
	 * @return the nav points of the nav map
	 */
	public ArrayList<NavPoint> collectNavPoints(NcxDocument ncx) {
		return ncx.getNavMap().getNavPoints();
	}

	/**
	 * @param ncx
	 * @return the document title, or an empty string
	 */
	public String readTitle(NcxDocument ncx) {
		// Returns an empty string when the NCX has no docTitle or that title has no text content.
		return ncx.getDocTitle() == null || ncx.getDocTitle().getTextContent() == null? "" : ncx.getDocTitle().getTextContent().getText();
	}

}
