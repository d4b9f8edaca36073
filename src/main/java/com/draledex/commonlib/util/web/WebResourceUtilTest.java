/*
 * Checks extractUriFromCSS on five url() forms (bare, absolute, nested path, quoted, space-padded)
 * and expects five results. The HTML and JavaScript tests download live pages and only print or
 * require a non-empty list; they catch and print every exception, so network failures do not fail
 * them.
 */
package com.draledex.commonlib.util.web;

import com.draledex.commonlib.util.IOUtil;

import java.net.URL;
import java.util.List;

import junit.framework.TestCase;

public class WebResourceUtilTest extends TestCase {

   public void testExtractUriFromCSS() {
	   StringBuffer aCSS = new StringBuffer()
	   .append("background:url(a.gif) left top ;")
       .append("background:url(http://b.com/b.gif) left top ;")
       .append("background:url(b/c.gif) left top ;")
       .append("background:url('/a/d.gif') left top ;")
       .append("background:url(              e.gif ) left top ;");

       List aliases = WebResourceUtil.extractUriFromCSS(aCSS.toString());
       assertEquals(aliases.size(), 5);
    }
   
   public void testExtractUriFromHtml() {
	   try {
		   List uris = WebResourceUtil.extractUriFromHtml(IOUtil.readStringFromInputStream(new URL("http://daum.net").openStream(), null));
	   	   for(int i=0;i<uris.size(); i++) System.out.println(uris.get(i));
	   } catch(Exception e) {
		   e.printStackTrace();
	   }
   }
   
   public void testExtractUriFromJavaScript() {
	   try {
		   // Passes when the fetched scripts hold at least one quoted path-like string.
		   assertTrue( WebResourceUtil.extractUriFromJavaScript( WebResourceUtil.readOnlyJavaScript("http://home.example", null) ).size() > 0 );
	   } catch(Exception e) {
		   e.printStackTrace();
	   }
   }   
   
}
