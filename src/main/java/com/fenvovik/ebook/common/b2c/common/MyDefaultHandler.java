/*
 * Builds SAXItem objects from SAX events: text is gathered between tags, and each matching end tag
 * copies it into a setter of the current item. A closing book tag appends the current item to the
 * list and starts a new one, so the list holds one item per book element in document order. Fields
 * read after the last book tag, or in a document with no book tag, stay on the current item.
 */
package com.fenvovik.ebook.common.b2c.common;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyDefaultHandler extends DefaultHandler{
	
	/**
	 * Text since the most recent element start, so a parent's end tag sees its last child's text
	 * plus whatever follows it.
	 */
	String _tmpValue = "";
	String _tmpKey = "";
	
	/**
	 * Item being filled; values read before a book opens still land in that book's item, since
	 * nothing resets it at a start tag.
	 */
	public SAXItem _item = new SAXItem();
	public ArrayList<SAXItem> _items = new ArrayList<SAXItem>();
	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		_tmpValue = "";
	}
	 
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Appends every chunk SAX delivers, so text split across several characters() calls
		// is kept whole; the value is cleared when each element starts.
		_tmpValue += new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Ten tag names match ignoring case (USERID reaches setLoginId) while the rest must match
		// exactly; the first matching branch wins and unknown tags are ignored.
		if(localName.equalsIgnoreCase("saveId")){
			_item.setSaveId(_tmpValue);
		}else if(localName.equalsIgnoreCase("userId")){
			_item.setLoginId(_tmpValue);
		}else if(localName.equalsIgnoreCase("savePassword")){
			_item.setSavePw(_tmpValue);
		}else if(localName.equalsIgnoreCase("userPassword")){
			_item.setLoginPw(_tmpValue);
		}else if(localName.equals("url")){
			_item.setUrl(_tmpValue);
		}else if(localName.equals("order_no")){
			_item.setOrderNo(_tmpValue);
		}else if(localName.equals("order_seq")){
			_item.setOrderSeq(_tmpValue);
		}else if(localName.equals("barcode")){
			_item.setBarCode(_tmpValue);
		}else if(localName.equals("class_code")){
			_item.setClassCode(_tmpValue);
		}else if(localName.equals("title")){
			_item.setTitle(_tmpValue);
		}else if(localName.equals("author")){
			_item.setAuthor(_tmpValue);
		}else if(localName.equals("publisher")){
			_item.setPublisher(_tmpValue);
		}else if(localName.equals("page")){
			_item.setPage(_tmpValue);
		}else if(localName.equals("cover_url")){
			_item.setCoverUrl(_tmpValue);
		}else if(localName.equals("user_id")){
			_item.setUser_Id(_tmpValue);
		}else if(localName.equals("passwd")){
			_item.setPasswd(_tmpValue);
		}else if(localName.equals("class_name")){
			_item.setClassName(_tmpValue);
		}else if(localName.equals("logout")){
			_item.setLogout(_tmpValue);
		}else if(localName.equals("book")){
			_items.add(_item);
			_item = new SAXItem();
		} else if(localName.equalsIgnoreCase("viewType")){
			_item.setViewType(_tmpValue);		
		} else if(localName.equalsIgnoreCase("msg_S")){
			_item.setMsgS(_tmpValue);
		} else if(localName.equalsIgnoreCase("msg_A")){
			_item.setMsgA(_tmpValue);
		}else if(localName.equalsIgnoreCase("urlType")){
			_item.setUrlType(_tmpValue);
		}else if(localName.equalsIgnoreCase("seq")){
			_item.setSeq(_tmpValue);
		}else if(localName.equalsIgnoreCase("param")){
			_item.setParam(_tmpValue);
		}
	}
}
