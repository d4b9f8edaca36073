/*
 * Parses an XML string with MyDefaultHandler and copies out its current item and book list,
 * reporting failure as false.
 */
package com.fenvovik.ebook.common.b2c.common;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SAXHelper {
	public SAXItem _item;
	public ArrayList<SAXItem> _items = new ArrayList<SAXItem>();

	/**
	 * Returns false when parsing throws; the stack trace is printed and _item and _items keep
	 * their earlier values.
	 */
	public boolean parseContent(String parseContent) {
		boolean result = true;
		MyDefaultHandler df = new MyDefaultHandler();
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Keep external entities out of the parsed content where the parser allows it
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			xr.setContentHandler(df);
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(new String(parseContent.getBytes(), "UTF-8")));
			xr.parse(is);
			// The handler's last item, holding fields read after the final book tag or in a
			// document without one.
			this._item = df._item;
			this._items = df._items;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
}
