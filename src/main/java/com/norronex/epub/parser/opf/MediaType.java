/*
 * Reads a media-type declaration node into its handler and media-type attribute values, and both
 * are required. The constructor throws XmlPackageException if the node has no attribute map, and
 * each reader throws if its attribute is absent or empty, so a constructed instance holds two
 * non-empty strings.
 */
package com.norronex.epub.parser.opf;

import org.w3c.dom.Node;

public class MediaType
{
   //################### Field ###################
   private String handler;
   private String mediaType;
   
   //################### Constructor ###################
   public MediaType(Node mediaType) throws XmlPackageException
   {
      if(mediaType.getAttributes() == null)
         throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "mediaType");
         
      // The handler is read first, so a node missing both attributes reports "handler" rather than
      // "media-type".
      this.handler = readHandler(mediaType);
      this.mediaType = readMediaType(mediaType);
   }
   //################### Private Method ###################
   private String readHandler(Node mediaType) throws XmlPackageException
   {
      Node attr = mediaType.getAttributes().getNamedItem("handler");     
      if(attr == null || attr.getNodeValue().equals(""))
         throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "handler");
      return attr.getNodeValue();
   }
   
   private String readMediaType(Node mediaType) throws XmlPackageException
   {
      Node attr = mediaType.getAttributes().getNamedItem("media-type");     
      if(attr == null || attr.getNodeValue().equals(""))
         throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "media-type");
      return attr.getNodeValue();
   }

   
}
