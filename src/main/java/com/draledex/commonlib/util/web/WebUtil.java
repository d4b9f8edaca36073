/*
 * Static helpers for servlet pages: pager HTML builders, text escaping and cropping, request
 * parameter reading, and writers that send a JSON string or a file as the response body. The three
 * pager builders share one arithmetic: a ceiling division for the last page, and a block of
 * blockSize page links around the current page. createPaging emits href links. The form variants
 * emit calls to a generated pagelink script function, and the reverse one counts blocks down from
 * the last page. The pagers and getLastPage divide by pageSize and blockSize, so both must be
 * positive.
 */
package com.draledex.commonlib.util.web;

import com.draledex.commonlib.util.CloseUtil;
import com.draledex.commonlib.util.json.JSONResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;

public class WebUtil {
	/**
	 * Mode values for encodeContent: TEXT_VIEW escapes markup and converts newlines, while
	 * HTML_BR_VIEW only converts newlines.
	 */
	public static final int HTML_BR_VIEW = 1;
	public static final int TEXT_VIEW = 0;

	/**
	 * @param totalCount 전체 데이터 수
	 * @param currentPage 현재 페이지
	 * @param pageSize 페이지 당 데이터 수
	 * @param blockSize 페이지 표시 개수
	 * @param url 현재 URL
	 * @param pageParam 페이지 파라미터 이름
	 */
	public static String createPaging( int totalCount, int currentPage, int pageSize, int blockSize, String url, String pageParam ) {
		String html = "";
		if ( totalCount < 1 ) return "";

		// Uses & when url already carries a query string, so the page parameter is appended rather
		// than starting a second query.
		String param = "?";
		if ( url.indexOf( '?' ) > -1 ) param = "&";
		// The link is escaped once for the single-quoted href; page numbers appended after it are
		// digits and need no escaping.
		String link = escapeAttribute( url + param + pageParam );
		
		// Ceiling division: 95 items at 10 per page give 9 full pages plus a remainder, so
		// lastPage is 10.
		int lastPage = totalCount / pageSize;
		if ( totalCount % pageSize != 0 ) lastPage++;		
		
		// Zero-based block of the current page, decremented when currentPage is an exact multiple
		// of blockSize. With blockSize 5, page 7 gives block 1 and firstPage 6. Page 5 gives 5/5 =
		// 1, decremented to 0, so firstPage is 1.
		int blockNo = ((int)currentPage/blockSize);
		if ( currentPage % blockSize == 0 ) blockNo--;
		int firstPage = (blockNo)*blockSize+1;
		
		// The first-page and PREV links appear only past the first block; PREV targets the last
		// page of the previous block.
		if ( firstPage != 1 ) {
			html += "<a href='"+ link +"=1' target=_self>[1]</a>..";
			html += "<a href='" + link +"=" + (firstPage-1) + "' target=_self>PREV</a> ";
		}
		
		//현재 페이지 번호
		for ( int j=0; j<blockSize; j++ ) {
			int pageNo = firstPage+j;
			// Slots past lastPage in the final block are skipped, so with lastPage 10 and
			// firstPage 6 the links stop at 10.
			if ( pageNo > lastPage )
				continue;
			if ( pageNo == currentPage ) 
				html += "<b>[" + pageNo +"]</b>";
			else 
				html += "<a href='"+ link +"=" + pageNo + "' target=_self>[" + pageNo + "]</a>";			
		}
		
		// NEXT and the last-page link appear only while the block ends before lastPage; with
		// firstPage 6, blockSize 5 and lastPage 10 the block ends at 10, so neither is shown.
		if ( (firstPage + blockSize) - 1 < lastPage ) {
			int pageNo = firstPage + blockSize;
			html += " <a href='"+ link +"=" + pageNo + "' target=_self>NEXT</a>";
			html += "..<a href='"+ link +"=" + lastPage +"' target=_self>[" + lastPage + "]</a>";
		}
		
		return html; 
	}
	
	/**
	 * Same page arithmetic as createPaging, but each link calls pagelink instead of following an
	 * href.
	 */
	public static String createPagingByForm(int totalCount, int currentPage,int pageSize, int blockSize, String formId, String pageField ) {
		if ( totalCount < 1 ) return "";
		int lastPage = (int)totalCount / pageSize;

		if ( totalCount % pageSize != 0) lastPage++;
		
		int blockNo = ((int)currentPage / blockSize);
		if ( currentPage % blockSize == 0) blockNo--;

		int firstPage = blockNo * blockSize + 1;
		
		StringBuffer html = new StringBuffer();
		// The script defines a global pagelink that writes the page into f.pageField and submits,
		// so the element with id formId must be a form holding a field of that name.
		html.append("<script language='javascript'>");
		html.append("var pagelink = function( page ){");
		html.append("\tvar f = document.getElementById( '" + formId + "' );");
		html.append("\tf." + pageField + ".value = page;");
		html.append("\tf.submit();");
		html.append("};");
		html.append("</script>"); 
		
		if ( firstPage != 1 ) {
			html.append("<span style='cursor:pointer;' onclick='pagelink( 1 );'>[1]</span>..");
			html.append("<span style='cursor:pointer;' onclick='pagelink( " + (firstPage-1) + " );'>PREV</span> ");
		}
		//현재 페이지 번호
		for ( int j=0; j<blockSize; j++ ) {
			int pageNo = firstPage+j;
			if ( pageNo > lastPage ) continue;
			if ( pageNo == currentPage ) html.append("<b>[" + pageNo +"]</b>");
			else html.append("<span style='cursor:pointer;' onclick='pagelink( " + pageNo + " );'>[" + pageNo + "]</span>");
		}

		if ( (firstPage + blockSize) - 1 < lastPage ) {
			int pageNo = firstPage + blockSize ;
			html.append(" <span style='cursor:pointer;' onclick='pagelink( " + pageNo + " );'>NEXT</span>");
			html.append("..<span style='cursor:pointer;' onclick='pagelink( " + lastPage + " );'>[" + lastPage + "]</span>");
		}
		return html.toString(); 
	}

	/**
	 * 역순 페이징 
	 */
	public static String createReversePagingByForm(int totalCount, int currentPage,int pageSize, int blockSize, String formId, String pageField ) {
		if ( totalCount < 1 ) return "";
		int lastPage = (int)totalCount / pageSize;

		if ( totalCount % pageSize != 0) lastPage++;
		
		// Position counted from the end, with 1 meaning the last page. Blocks are numbered
		// downward, so with lastPage 13 and blockSize 5, block 1 is 13..9, block 2 is 8..4 and
		// block 3 is 3..-1.
		int offset = lastPage - currentPage + 1;
		int blockNo = (int)offset / blockSize;
		// Ceiling division giving the one-based block from the end: offset 13 gives 13/5 = 2,
		// rounded up to 3.
		if ( offset % blockSize != 0) blockNo++;
		int offset2 = currentPage % blockSize;
		// Lowest page of that block, which can fall below 1 in the earliest block: 13 - (15 - 1) =
		// -1.
		int startPage = lastPage - ((blockNo * blockSize) - 1);

		StringBuffer html = new StringBuffer();
		html.append("<script language='javascript'>");
		html.append("var pagelink = function( page ){");
		html.append("\tvar f = document.getElementById( '" + formId + "' );");
		html.append("\tf." + pageField + ".value = page;");
		html.append("\tf.submit();");
		html.append("};");
		html.append("</script>"); 
		
		// This PREV leads to higher page numbers, namely the lowest page of the next-later block,
		// and is shown unless the block already contains lastPage.
		if ( ( startPage + blockSize ) - 1 < lastPage ) {
			html.append("<span style='cursor:pointer;' onclick='pagelink( " + lastPage + " );'>[" + lastPage + "]</span>.. ");
			html.append("<span style='cursor:pointer;' onclick='pagelink( " + (startPage + blockSize) + " );'>PREV</span>");
		}
		System.out.println("START PAGE : " + startPage);
		System.out.println(blockSize);
		// Pages are written from highest to lowest, skipping slots above lastPage or below 1, so
		// the block 3..-1 shows only 3, 2 and 1.
		for ( int j = (blockSize - 1); j >= 0; j-- ) {
			int pageNo = startPage + j;
			if ( pageNo > lastPage ) continue;
			if ( pageNo < 1 ) continue;
			if ( pageNo == currentPage ) html.append("<b>[" + pageNo +"]</b>");
			else html.append("<span style='cursor:pointer;' onclick='pagelink( " + pageNo + " );'>[" + pageNo + "]</span>");
		}

		// NEXT goes to the highest page of the next-earlier block and appears only while pages
		// below startPage exist.
		if ( startPage > 1 )
		{
			html.append("<span style='cursor:pointer;' onclick='pagelink( " + (startPage-1) + " );'>NEXT</span>.. ");
			html.append("<span style='cursor:pointer;' onclick='pagelink( " + 1 + " );'>[1]</span>");
		}
		return html.toString(); 
	}	

	/**
	 * 문자열을 자릅니다
	 */
	public static String crop(String cutString,  int cutLength ){
		// Null gives an empty string. Longer text keeps its first cutLength characters plus three
		// dots, so crop of abcdef at 3 gives abc... and the result can be cutLength + 3 long.
		String retString = "";
		if(cutString == null)return "";
		if(cutString.length() > cutLength){
			retString = cutString.substring(0,cutLength) + "...";
		}else{
			retString = cutString;
		}
		return retString;
	}
	
	public static String encodeContent( String text, int mode ) {
		// TEXT_VIEW has no break, so it falls through and escaped text also gets newlines turned
		// into <br>. Any other mode returns text unchanged. text must not be null.
		switch ( mode ) {
			case TEXT_VIEW :
				// The ampersand is replaced first so the entities added afterwards are not escaped
				// a second time.
				text = text.replaceAll("&", "&amp;")
									.replaceAll("<", "&lt;")
									.replaceAll(">", "&gt;")
									.replaceAll("'", "&apos;")
									.replaceAll("\"", "&quot;");
			case HTML_BR_VIEW :
				text = text.replaceAll("\n", "<br>");
		}
		return text;
	}
	
	public static void finalizeJsonResponse( HttpServletResponse response, JSONResponse result ) 
		throws UnsupportedEncodingException, IllegalAccessException, InvocationTargetException {
		String json = result.toJSON();
		// Content type and charset are set before getWriter, since the servlet container fixes the
		// writer's encoding when the writer is obtained.
		response.setHeader( "Content-Type", "text/html;charset=UTF-8" );
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.print( json );
			out.flush();
		} finally {
			// Runs even when printing fails; out is still null if getWriter itself threw.
			CloseUtil.close( out );
		}
	}

	public static void finalizeStreamResponse( HttpServletResponse response, File file, String contentType ) 
		throws IOException {

		FileInputStream fis = null;
		OutputStream out = null;

		try {
			// Headers are set before the file is opened, so a missing file raises
			// FileNotFoundException with Content-Type and Content-Length already set.
			response.setHeader( "Content-Type", contentType );
			response.setHeader( "Content-Length", ""+file.length() );
			
			fis = new FileInputStream( file );
			out = response.getOutputStream();
			
			int n = -1;
			// Copies through a 1 MiB buffer, writing only the n bytes each read returned, so a
			// short final read sends no leftover bytes.
			byte[] b = new byte[1024*1024];
			while ( (n = fis.read( b )) != -1 ) {
				out.write( b, 0, n );
			}
			out.flush();
		} finally {
			CloseUtil.close( fis, out );
		}
	}
	/**
	 * 총 페이지 카운트
	 * @param totalCount
	 * @param pageSize
	 * @return
	 */
	public static int getLastPage(int totalCount, int pageSize) {
		// The same ceiling division as the pagers: 95 items at 10 per page give 10, and 0 items
		// give 0.
		int lastPage = (int)totalCount / pageSize;
		if ( totalCount % pageSize != 0) lastPage++;
		return lastPage;
	}
	public static String getParam( HttpServletRequest request, String name ) {
		String param = request.getParameter( name );
		// Null, empty and the text null in any letter case all count as absent; a value of only
		// spaces is returned as is.
		if ( param == null || param.length() < 1 || param.toUpperCase().equals( "NULL" )) {
			return null;
		} else {
			return param;
		}
	}
	public static String getParam( HttpServletRequest request, String name, String defaultValue ) {
		String param = request.getParameter( name );
		if ( param == null || param.length() < 1 || param.toUpperCase().equals( "NULL" ) ) {
			return defaultValue;
		} else {
			return param;
		}
	}
	public static Object getRequestParameter( HttpServletRequest request, Class c ) {
		try {
			// The class needs an accessible no-argument constructor. BeanUtils then copies request
			// parameters into bean properties with matching names.
			Object obj = c.newInstance();
			BeanUtils.populate( obj, request.getParameterMap() );
			return obj;
		} catch ( Throwable e ) {
			// Any failure, checked or not, is rethrown unchanged; the throw keyword tells the
			// compiler this path ends.
			throw sneakyThrow( e );
		}
	}	
	public static String getRequestURLString( HttpServletRequest request ) {
		String url = request.getRequestURL().toString();		
		String queryString = request.getQueryString();
		// A non-null but empty query string still adds a bare question mark. Query string page=2
		// yields the request URL followed by ?page=2.
		if ( queryString != null ) {
			url = url + "?" + queryString;
		}
		return url;
	}
	
	public static void main(String[] args) {
		// Sample of 13 pages, current page 1, blocks of 5. The output is [13], PREV to page 4,
		// then 3, 2 and a bold 1, with no NEXT since startPage is -1.
		String result = WebUtil.createReversePagingByForm( 13, 1, 1, 5, "aa", "page" );
		
		System.out.println( result );
	}
	
	public static String removeTag( String input ) {
		// Removes each '<'...'>' span in one pass from the start. A '<' with no later '>' is left
		// in place, along with the text after it.
		StringBuffer out = new StringBuffer( input.length() );
		// For a<b>c the bracketed span is dropped, giving ac. A > before any < stays as text. For
		// <a<b>c> the first < pairs with the first >, leaving c>.
		int pos = 0;
		int first = input.indexOf( "<" );
		int last = first == -1 ? -1 : input.indexOf( ">", first );
		
		while ( first != -1 && last != -1 ) {
			out.append( input.substring( pos, first ) );
			pos = last + 1;
			first = input.indexOf( "<", pos );
			last = first == -1 ? -1 : input.indexOf( ">", first );
		}
		return out.append( input.substring( pos ) ).toString();
	}
	public static String toHttpResponse( String content, String serverName, String encoding ) throws UnsupportedEncodingException {
		StringBuffer response = new StringBuffer();
		// Header lines end in CRLF, and an empty CRLF line separates them from the body.
		response.append( "HTTP/1.1 200 OK" + "\r\n" );
		response.append( "Server: " + serverName + "\r\n" );
		response.append( "Content-Type: text/html;charset=" + encoding + "\r\n" );
		// Counts bytes in the given encoding, not characters, so three Hangul syllables in UTF-8
		// count as 9. An unknown encoding name throws here.
		response.append( "Content-Length: " + content.getBytes( encoding ).length + "\r\n" );
		response.append( "\r\n" );
		response.append( content ); 
		return response.toString();
	}	

	// encodes text for use inside an HTML attribute value
	private static String escapeAttribute( String text ) {
		// The single quote must be escaped because createPaging places the result inside
		// single-quoted href attributes; the browser decodes the entities back to the original
		// characters.
		StringBuilder sb = new StringBuilder( text.length() );
		for ( int i = 0; i < text.length(); i++ ) {
			char c = text.charAt( i );
			switch ( c ) {
				case '&' : sb.append( "&amp;" ); break;
				case '<' : sb.append( "&lt;" ); break;
				case '>' : sb.append( "&gt;" ); break;
				case '\'' : sb.append( "&#39;" ); break;
				case '"' : sb.append( "&quot;" ); break;
				default : sb.append( c );
			}
		}
		return sb.toString();
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
		// The cast to T is unchecked and erased, so nothing is checked at run time. At the call
		// site T is inferred as RuntimeException, so no checked exception needs declaring. The
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
