/*
 * Wraps one DOM metadata element as plain strings. The constructor reads the lang, id and dir
 * attributes and the text content once, and the getters return those stored values. When the node
 * has no attribute map or lacks an attribute, each reader returns an empty string instead of null,
 * so callers can compare results without null checks.
 */
package com.norronex.epub.parser.opf;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DublinCoreElement
{
   //################### Field ###################
   private String lang;
   private String id;
   private String dir;
   private String text;
   
   //################### Constructor ###################
   public DublinCoreElement(Node element)
   {
      // Every value is copied into an immutable String at construction, so later edits to the DOM
      // node do not show up here.
      this.lang = readLang(element);
      this.id   = readId(element);
      this.dir  = readDir(element);
      this.text = readText(element);
   }
   
   //################### Private Method ###################
   private String readLang(Node element)
   {
      NamedNodeMap attributes = element.getAttributes();
      if(attributes == null) return "";
      
      Node attr = attributes.getNamedItem("lang");
      return (attr == null) ? "" : attr.getNodeValue();
   }

   private String readId(Node element)
   {
      NamedNodeMap attributes = element.getAttributes();
      if(attributes == null) return "";
      
      Node attr = attributes.getNamedItem("id");
      return (attr == null) ? "" : attr.getNodeValue();
   }

   private String readDir(Node element)
   {
      NamedNodeMap attributes = element.getAttributes();
      if(attributes == null) return "";
      
      Node attr = attributes.getNamedItem("dir");
      return (attr == null) ? "" : attr.getNodeValue();
   }

   private String readText(Node element)
   {
         // getTextContent joins the text of all descendant nodes. A null result, which DOM gives
         // for node types such as documents, becomes the empty string.
         boolean isTextEmpty = element.getTextContent() == null || element.getTextContent().equals("");
         return (isTextEmpty) ? "" : element.getTextContent();
   }

   //################### Getter ###################
   public String getId()
   {
      return id;
   }

   public String getText()
   {
      return text;
   }
   
}
