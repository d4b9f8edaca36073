/*
 * Builds a link record from a DOM node by reading its rel, href, id, media-type and refines
 * attributes into strings during construction. Only href is required. The constructor throws
 * XmlPackageException when the node has no attribute map or when href is missing or empty, while
 * the other readers default to an empty string.
 */
package com.norronex.epub.parser.opf;

import org.w3c.dom.Node;

public class LinkElement
{
   //################### Field ###################
   private String rel;
   private String href;
   private String id;
   private String mediaType;
   private String refines;
   
   //################### Constructor ###################
   public LinkElement(Node link) throws XmlPackageException
   {
      // This check comes first because every reader below calls getAttributes() without a null
      // test, and a non-element node such as a text node would otherwise cause a
      // NullPointerException.
      if(link.getAttributes() == null)
         throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "link");
      
      this.rel = readRel(link);
      this.href = readHref(link);
      this.id = readId(link);
      this.mediaType = readMediaType(link);
      this.refines = readRefines(link);
   }

   //################### Private Method ###################
   private String readId(Node link)
   {
      Node attr = link.getAttributes().getNamedItem("id");
      if(attr == null) return "";
      return attr.getNodeValue();
   }
   
   private String readMediaType(Node link)
   {
      Node attr = link.getAttributes().getNamedItem("media-type");
      if(attr == null) return "";
      return attr.getNodeValue();
   }
   
   private String readRefines(Node link)
   {
      Node attr = link.getAttributes().getNamedItem("refines");
      if(attr == null) return "";
      return attr.getNodeValue();
   }
   
   private String readRel(Node link)
   {
      Node attr = link.getAttributes().getNamedItem("rel");
      if(attr == null) return "";
      return attr.getNodeValue();
   }

   private String readHref(Node link) throws XmlPackageException
   {
      Node attr = link.getAttributes().getNamedItem("href");     
      // An empty href is rejected the same way as a missing one: href="" throws with the detail
      // "href".
      if(attr == null || attr.getNodeValue().equals(""))
         throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "href");
      return attr.getNodeValue();
   }
   
   //################### Getter ###################
   public String getHref()
   {
      return href;
   }

   
}
