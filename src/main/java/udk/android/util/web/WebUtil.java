package udk.android.util.web;

import java.io.UnsupportedEncodingException;

/**
 * Builders for HTML fragments and raw response text. All paging methods share the same page-count
 * arithmetic.
 */
public class WebUtil {

	/**
	 * 텍스트로 표시
	 */
	public static final int TEXT_VIEW = 0;

	/**
	 * HTML 의 BR 태그로 표시
	 */
	public static final int HTML_BR_VIEW = 1;

	/**
	 * 주어진 {@code totalCount} 를 각 페이지 별로 {@code perPage} 개씩 균등하게 나눠서 표시할 때,<br>
	 * 이 때 생성되는 페이지들을 특정한 블럭 단위로 나눠서 처리하기 위한 페이징 HTML 문자열을 생성한다.<br>
	 * <br>
	 * 예를 들어 전체 아티클의 수가 {@code totalCount = 100} 이고,<br>
	 * 각 페이지 별로 보여주는 아티클의 수가 {@code perPage = 10} 개이면<br>
	 * 전체 페이지의 수는 <code>totalCount / perPage {@literal + ((totalCount % perPage == 0) ? 0 : 1)}</code> 이 된다.<br>
	 * 
	 * <br>
	 * 
	 * 여기서 페이지를 {@code blockSize 의 배수} 단위로 블럭으로 나누어 처리하는 예제를 만들어보자.<br>
	 * {@code blockSize = 5} 라고 하고<br>
	 * 현재 보려는 페이지가 {@code currentPage = 8} 이라고 가정했을 때<br>
	 * <code>(currentPage / blockSize) + ((currentPage % blockSize == 0) ? -1 : 0)</code>
	 * 이것이 바로 여러 블럭이 있을 때 현재 포함된 블럭의 순서번호 {@code blockNumber} 가 된다
	 * 
	 * 
	 * @param totalCount
	 * @param currentPage
	 * @param perpage
	 * @param blockSize
	 * @param url
	 * @param param
	 * @return
	 */
	public static String createPaging(int totalCount,
																		int currentPage,
																		int perpage,
																		int blockSize,
																		String url,
																		String param) {

		//----------------------------------
		// IF NO DATA. DO NOTHING AND RETURN.
		//----------------------------------

		if (totalCount < 1)
			return "";

		//----------------------------------
		// ATTACH REQUEST PARAM IF REQUIRED
		//----------------------------------

		String reqParamAttacher = "?";
		// If the url already has a query string, the page parameter is joined with & instead of ?.
		if (url.indexOf('?') > -1) {
			reqParamAttacher = "&";
		}

		//----------------------------------
		// CREATING PAGE NUMBERS
		//----------------------------------

		int maxPageNumber = totalCount / perpage;
		// Ceiling division: 101 items at 10 per page give 11 pages. A perpage of 0 throws
		// ArithmeticException.
		if (totalCount % perpage != 0)
			maxPageNumber++;

		// Blocks of blockSize pages are numbered from 0, and a page that is an exact multiple
		// belongs to the block before it. With blockSize 5, pages 8 and 10 are both in block 1,
		// which starts at page 6.
		int blockNumber = currentPage / blockSize;
		if (currentPage % blockSize == 0)
			blockNumber--;
		int startBlockPageLink = blockNumber * blockSize + 1;

		//----------------------------------
		// BUFFER DECLARE
		//----------------------------------

		String buf = "";

		//----------------------------------
		// PREVIOUS BLOCK LINKER
		//----------------------------------

		if (startBlockPageLink != 1) {
			// Shown only from the second block on: a link to page 1, and PREV to the last page of
			// the previous block (page 5 when the block starts at 6).
			buf += "<a href='" + url + reqParamAttacher + param + "=1' target=_self>[1]</a>..";
			buf += "<a href='" + url + reqParamAttacher + param + "=" + (startBlockPageLink - 1) + "' target=_self>PREV</a> ";
		}

		//----------------------------------
		// BLOCK PAGE LINKER
		//----------------------------------

		for (int i = 0; i < blockSize; i++) {

			int pageLink = startBlockPageLink + i;

			// The last block may be short, and numbers beyond maxPageNumber are not printed.
			if (pageLink <= maxPageNumber) {

				// The current page is shown bold and without a link.
				if (pageLink == currentPage) {

					buf += "<b>[" + pageLink + "]</b>";
				}

				else {

					buf += "<a href='" + url + reqParamAttacher + param + "=" + pageLink + "' target=_self>[" + pageLink + "]</a>";
				}
			}
		}

		//----------------------------------
		// NEXT BLOCK LINKER
		//----------------------------------

		startBlockPageLink += blockSize;

		// NEXT appears only while pages remain after this block. With 11 pages and block 6-10,
		// NEXT goes to 11 and the last link is [11].
		if (startBlockPageLink - 1 < maxPageNumber) {

			buf += " <a href='" + url + reqParamAttacher + param + "=" + (startBlockPageLink) + "' target=_self>NEXT</a>";
			buf += "..<a href='" + url + reqParamAttacher + param + "=" + maxPageNumber + "' target=_self>[" + maxPageNumber + "]</a>";
		}

		return buf;
	}

	/**
	 * Form 을 사용하여 {@code fieldName} 을 submit할 수 있도록 HTML 문자열을 생성한다. 
	 *  
	 * @param totalCount
	 * @param currentPage
	 * @param perpage
	 * @param blockSize
	 * @param formId
	 * @param fieldName
	 * @return
	 */
    public static String createPagingByForm(
                                    int totalCount, 
                                    int currentPage, 
                                    int perpage,
                                    int blockSize, 
                                    String formId, 
                                    String fieldName) {
        
        //----------------------------------
        // IF NO DATA. DO NOTHING AND RETURN.
        //----------------------------------
        
        if(totalCount < 1)
            return "";
                
        //----------------------------------
        // CREATING PAGE NUMBERS
        //----------------------------------
        
        int maxPageNumber = totalCount / perpage;
        if(totalCount % perpage != 0)
            maxPageNumber++;
        
        // Same block arithmetic as createPaging, with the same NEXT rule below.
        int blockNumber = (currentPage / blockSize);
        if(currentPage % blockSize == 0) blockNumber --;
        int startBlockPageLink  = (blockNumber) * blockSize + 1; 
        
        //----------------------------------
        // BUFFER DECLARE
        //----------------------------------
        
        StringBuffer buf = new StringBuffer();
        
        ////////////////////////////////////////////////////////////////////////////
        // 스크립트 생성
        ////////////////////////////////////////////////////////////////////////////
        
        buf.append("<script language='javascript'>");
        // Defines a global pagelink(page) that writes the page into the form field and submits the
        // form. Every link below calls it. formId and fieldName are inserted into the script as
        // given.
        buf.append("var pagelink = function( page ){");
        buf.append("\tvar f = document.getElementById( '" + formId + "' );");
        buf.append("\tf." + fieldName + ".value = page;");        
        buf.append("\tf.submit();");
        buf.append("};");
        buf.append("</script>");
        
        //----------------------------------
        // PREVIOUS BLOCK LINKER
        //----------------------------------
        
        if(startBlockPageLink != 1) {
        	
        	buf.append("<span style='cursor:pointer;' onclick='pagelink( 1 );'>[1]</span>..");
        	buf.append("<span style='cursor:pointer;' onclick='pagelink( " + (startBlockPageLink - 1) + " );'>PREV</span> ");
        	
        } 
        
        //----------------------------------
        // BLOCK PAGE LINKER
        //----------------------------------
 
        for(int i = 0; i < blockSize; i ++) {
            
            int pageLink = startBlockPageLink + i;   
            
            if(pageLink <= maxPageNumber) {
                
                if(pageLink == currentPage) { 
                	
                   	buf.append("<b>[" + pageLink + "]</b>");
                }
                
                else {
                    
                	buf.append("<span style='cursor:pointer;' onclick='pagelink( " + pageLink + " );'>[" + pageLink + "]</span>");
                }
            } 
        }        
        
        //----------------------------------
        // NEXT BLOCK LINKER
        //----------------------------------
        
        startBlockPageLink += blockSize;
        
        if(startBlockPageLink - 1 < maxPageNumber){

        	buf.append(" <span style='cursor:pointer;' onclick='pagelink( " + (startBlockPageLink) + " );'>NEXT</span>");
            buf.append("..<span style='cursor:pointer;' onclick='pagelink( "+maxPageNumber+" );'>[" + maxPageNumber + "]</span>");
        }
        
        return buf.toString();
    }
    
    /**
     * 
     * @param totalCount
     * @param currentPage
     * @param perpage
     * @param blockSize
     * @param formId
     * @param fieldName
     * @return
     */
    public static String createReversePagingByForm(int totalCount, 
                                                   int currentPage, 
                                                   int perpage,
                                                   int blockSize, 
                                                   String formId, 
                                                   String fieldName) {
        
        //----------------------------------
        // IF NO DATA. DO NOTHING AND RETURN.
        //----------------------------------
        
        if(totalCount < 1)
            return "";
                
        //----------------------------------
        // CREATING PAGE NUMBERS
        //----------------------------------
        
        int maxPageNumber = totalCount / perpage;
        if(totalCount % perpage != 0)
            maxPageNumber++;
        
        // Blocks are aligned to the last page and counted downward. With 13 pages and blockSize 5,
        // current page 13 gives block 13..9, page 4 gives 8..4, and page 1 gives a start of -1, so
        // only 3..1 show.
        int restPage = maxPageNumber - currentPage + 1;
        
        int blockNumber = (restPage / blockSize);
        if(restPage % blockSize != 0) blockNumber ++;
        
        int blockPage = currentPage % blockSize;
        
        int startBlockPageLink  = maxPageNumber - ((blockNumber * blockSize) - 1); 
        
        //----------------------------------
        // BUFFER DECLARE
        //----------------------------------
        
        StringBuffer buf = new StringBuffer();
        
        ////////////////////////////////////////////////////////////////////////////
        // 스크립트 생성
        ////////////////////////////////////////////////////////////////////////////
        
        buf.append("<script language='javascript'>");
        buf.append("var pagelink = function( page ){");
        buf.append("\tvar f = document.getElementById( '" + formId + "' );");
        buf.append("\tf." + fieldName + ".value = page;");        
        buf.append("\tf.submit();");
        buf.append("};");
        buf.append("</script>");
        
        //----------------------------------
        // NEXT LINKER
        //----------------------------------
        
        if(startBlockPageLink + blockSize - 1 < maxPageNumber){
        	
        	buf.append("<span style='cursor:pointer;' onclick='pagelink( " + (maxPageNumber) + " );'>[" + maxPageNumber + "]</span>.. "); 
        	buf.append("<span style='cursor:pointer;' onclick='pagelink( " + (startBlockPageLink + blockSize) + " );'>PREV</span>");
        }        
        
        //----------------------------------
        // BLOCK PAGE LINKER
        //----------------------------------
 
        System.out.println("START PAGE : " + startBlockPageLink);
        System.out.println(blockSize);
        // Pages are listed from high to low, and numbers below 1 in the lowest block are skipped.
        for(int i = blockSize - 1; i >= 0; i --) {
            
            int pageLink = startBlockPageLink + i;   
            
            if(pageLink <= maxPageNumber && pageLink >= 1) {
                
                if(pageLink == currentPage) { 
                   buf.append("<b>[" + pageLink + "]</b>");
                }
                
                else {
                    
                	buf.append("<span style='cursor:pointer;' onclick='pagelink( " + pageLink + " );'>[" + pageLink + "]</span>");
                }
            } 
        }         
        
        //----------------------------------
        // PREVIOUS BLOCK LINKER
        //----------------------------------
        
        if(startBlockPageLink > 1) {
        	
        	// Lower pages remain while the block starts above 1. This link goes to the page just
        	// below the block.
        	buf.append("<span style='cursor:pointer;' onclick='pagelink( " + (startBlockPageLink - 1) + " );'>NEXT</span>.. ");
        	buf.append("<span style='cursor:pointer;' onclick='pagelink( 1 );'>[1]</span>");
        	
        } 
              
        return buf.toString();
    }

	/**
	 * 
	 * @param str
	 * @param len
	 * @return
	 */
	public static String crop(String str, int len) {

		if (str == null) return "";

		// A null string becomes "". Longer strings are cut to len characters plus "...", so the
		// result can be len + 3 long. A negative len throws.
		if (str.length() > len) {

			str = str.substring(0, len);
			str += "...";
		}

		return str;
	}

	/**
	 * @param content
	 * @param option
	 *            VIEWING OPTION
	 * @return
	 */
	public static String encodeContent(String content, int option) {

		// Option 1 only converts line breaks. Any option other than 0 or 1 returns content
		// unchanged. A null content throws for options 0 and 1.
		switch (option) {

			// TEXT: escape, then also convert line breaks
			case 0: {

				// & must be replaced first, or the & in each entity added here would be escaped a
				// second time.
				content = content.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
			}
			// HTML
			case 1: {
				// Only \n is converted, so a \r before it stays in the output.
				content = content.replaceAll("\n", "<br>");
				break;
			}
			default:
				break;
		}

		return content;
	}

	/**
	 * 
	 * @param totalItemCount
	 * @param itemsPerPage
	 * @return
	 */
	public static int getLastPage(int totalItemCount, int itemsPerPage) {

		// Ceiling division: 25 items at 10 per page give 3, and 0 items give 0. An itemsPerPage of
		// 0 throws.
		int maxPageNumber = totalItemCount / itemsPerPage;
		if (totalItemCount % itemsPerPage != 0)
			maxPageNumber++;
		return maxPageNumber;
	}

	public static void main(String[] args) {

		System.out.println(createReversePagingByForm(13, 1, 1, 5, "aa", "page"));
	}

	/**
	 * 
	 * @param html
	 * @return
	 */
	public static String removeTag(String html) {

		// Removes one "<...>" pair per pass of the loop, working from the start: "a<b>c</b>" becomes
		// "ac". A "<" with no ">" after it stops removal, and that text is kept.
		StringBuilder out = new StringBuilder(html.length());
		int pos = 0;
		int start = html.indexOf("<", pos), end = start == -1 ? -1 : html.indexOf(">", start);
		while (start != -1 && end != -1) {

			out.append(html, pos, start);
			pos = end + 1;
			start = html.indexOf("<", pos);
			end = start == -1 ? -1 : html.indexOf(">", start);
		}
		out.append(html, pos, html.length());

		return out.toString();
	}

	/**
	 * 
	 * @param body
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public static String toHttpResponse(String body, final String serviceTitle, final String charset) throws UnsupportedEncodingException {

		// Content-Length counts the body's bytes in charset, not its characters, because
		// multi-byte characters make the two differ. An unknown charset throws
		// UnsupportedEncodingException. Lines end in CRLF, and a blank line separates the headers
		// from the body as HTTP/1.1 requires.
		return new StringBuffer()
								.append("HTTP/1.1 200 OK" + "\r\n")
								.append("Server: "+serviceTitle+"\r\n")
								.append("Content-Type: text/html;charset="+charset+"\r\n")
								.append("Content-Length: "+body.getBytes(charset).length+"\r\n")
								.append("\r\n")
								.append(body)
								.toString();
	}
}
