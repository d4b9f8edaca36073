/*
 * Parses an NCX file from a filesystem path and keeps the top-level navPoints of its navMap for
 * pointIterator. The whole parse happens in the constructor, with the same factory settings as the
 * XHTML nav parser. Any model error raised by NcxDocument propagates unchanged.
 */
package com.norronex.epub.parser.ops;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class NcxParser {
	private ArrayList<NavPoint> navPoints;

	public NcxParser(String ncxPath) throws XmlNavigationException {
		DocumentBuilderFactory factory = null;

		try {
			factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness gives every element the local name that the model classes
			// compare against.
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document document = builder.parse(new File(ncxPath));

			NcxDocument root = new NcxDocument(document.getDocumentElement());
			getDocTitleText(root);
			navPoints = getNavPoints(root);
		} catch (ParserConfigurationException e) {
			throw new XmlNavigationException(0x10203, "ERROR_NAV_INVALID_XML",
                    e);
		} catch (SAXException e) {
			throw new XmlNavigationException(0x10203, "ERROR_NAV_INVALID_XML",
                    e);
		} catch (IOException e) {
			throw new XmlNavigationException(0x10203, "ERROR_NAV_INVALID_XML",
                    e);
		} catch (DOMException e) {
			throw new XmlNavigationException(0x10203, "ERROR_NAV_INVALID_XML",
                    e);
		}
	}


	public Iterator<NavPoint> pointIterator() {
		return navPoints.iterator();
	}

    /**
     * Returns NavMap's own list, which holds at least one point because NavMap throws on an empty
     * map.
     */
    public ArrayList<NavPoint> getNavPoints(NcxDocument root) {
        return root.getNavMap().getNavPoints();
    }

    public String getDocTitleText(NcxDocument root) {
        if(root.getDocTitle() == null || root.getDocTitle().getTitleText() == null) {
            return "";
        } else {
            return root.getDocTitle().getTitleText().getText();
        }
    }
}
