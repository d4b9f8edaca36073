/*
 * Loads the current book's toc file from the app cache into a static map from file name to link,
 * which isValue and isValueAndKeyParse then query. tocFileData() must run first for each book,
 * since the static methods only read the map.
 */
package com.fenvovik.ebook.common.b2c.common;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.StringTokenizer;

public class TocFileData {

	/**
	 * Static; refilled from the current book's toc on each call to tocFileData().
	 */
	private static HashMap tocMap = new HashMap();
	
	
	public void tocFileData(){
		// The map is cleared first, so a missing or unreadable file leaves it empty; the UTF-8
		// text is split on CR or LF and backslashes become slashes.
		tocMap.clear();
		try
		{
			String cache = EBookCaseApplication.Instance().getResources().getString(R.string.current_book_directory);

			
			File tocFile = new File(EBookCaseApplication.Instance().getCacheDir(), cache+"/" +"toc");
			byte[] tocByte = FileUtil.readFully(new FileInputStream(tocFile));
			String tocStr = new String(tocByte,"UTF-8");
			StringTokenizer st = new StringTokenizer(tocStr, "\r\n");
			while (st.hasMoreTokens()) {
			    String line = st.nextToken();
			    line = line.replaceAll("\\\\","/");
			    // lines without a "?" separator (such as the ops name line) hold no entry
			    if(line.indexOf("?")==-1)continue;
			 
			    String value= line.substring(0, line.indexOf("?"));
			    // key is the file name part of the link
			    String key =line.substring(line.lastIndexOf("/")+1, line.indexOf("?"));
			    // For example "Text/ch1.xhtml?Intro" stores key "ch1.xhtml" with value
			    // "Text/ch1.xhtml"; the same file name in two folders keeps the later link.
			    tocMap.put(key,value);
			   
			}
	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static boolean isValueAndKeyParse(String key){
		// Reduces a path to its file name and drops anything from "?" onward, so
		// "OEBPS\Text\ch1.xhtml?x" checks "ch1.xhtml".
		String s = key.replaceAll("\\\\","/");
		if(s.indexOf("/")!=-1)
			s=s.substring(s.lastIndexOf("/")+1,s.length());
		return isValue(s.indexOf("?")!=-1?s.substring(0,s.indexOf("?")):s);
	}
	public static boolean isValue(String key){
		String value =(String)(tocMap.get(key));
		// True only when a link is stored for the name and it is not blank.
		return (value !=null && value.trim().length()>0); 
	}

}
