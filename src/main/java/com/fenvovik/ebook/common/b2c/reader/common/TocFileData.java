/*
 * Loads a book's toc file from the app cache into a static map from file name to path, and answers
 * whether a link's file is listed there. tocFileData and load parse the file the same way; they
 * differ only in where the book directory comes from, an app string resource or EpubConfiguration.
 * The static lookups read whatever the last load left, so a load must run before isValue or
 * isValueAndKeyParse can return true.
 */
package com.fenvovik.ebook.common.b2c.reader.common;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.StringTokenizer;

public class TocFileData
{

	/**
	 * Static, so every instance and the static lookups share one map; each load replaces the
	 * entries already there.
	 */
	private static HashMap tocMap = new HashMap<String, String>();
	
	public void tocFileData() 
	{
		// The map is cleared before reading, so a failed read leaves it empty or holding only the
		// lines parsed before the failure.
		tocMap.clear();
		try {
			String current_path = EBookCaseApplication.Instance().getResources().getString(R.string.current_book_directory);
			File fileToc = new File(EBookCaseApplication.Instance().getCacheDir(), current_path + "/" + "toc");
			
			byte[] byteTempToc = ReaderFileUtil.readFully(new FileInputStream(fileToc));
			String tempToc = new String(byteTempToc, "UTF-8");
			// StringTokenizer treats \r and \n each as a delimiter and drops empty tokens, so
			// blank lines and CRLF pairs add no entries.
			StringTokenizer stToc = new StringTokenizer(tempToc, "\r\n");
			
			while (stToc.hasMoreTokens()) 
			{
				String buf = stToc.nextToken();
				// Each backslash becomes a forward slash, since the replacement \\/ stands for a
				// literal /.
				buf = buf.replaceAll("\\\\", "\\/");
				
				// A line without "?" is skipped, since indexOf would return -1 and make
				// substring throw.
				if (buf.indexOf("?") != -1) 
				{
					String value = buf.substring(0, buf.indexOf("?"));
					// Example: OEBPS\Text\ch1.html?Intro becomes value OEBPS/Text/ch1.html and key
					// ch1.html. A later line with the same file name overwrites the earlier value.
					String key = buf.substring(buf.lastIndexOf("/") + 1, buf.indexOf("?"));
					tocMap.put(key, value);
				}
			}
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the file exactly as tocFileData does, but takes the book directory from
	 * EpubConfiguration.
	 */
	public void load()
	{
		try
		{
			tocMap.clear();
			EpubConfiguration configuration = EpubConfiguration.getInstance();
			String currentPath = configuration.getCurrentBookDirectory();
			File fileToc = new File(configuration.getApplication().getCacheDir(), currentPath + "/" + "toc");
			
			byte[] byteTempToc = ReaderFileUtil.readFully(new FileInputStream(fileToc));
			String tempToc = new String(byteTempToc, "UTF-8");
			StringTokenizer tokenizer = new StringTokenizer(tempToc, "\r\n");
			while (tokenizer.hasMoreTokens())
			{
				String buf = tokenizer.nextToken();
				buf = buf.replaceAll("\\\\", "\\/");
				
				if (buf.indexOf("?") != -1)
				{
					String value = buf.substring(0, buf.indexOf("?"));
					String key = buf.substring(buf.lastIndexOf("/") + 1, buf.indexOf("?"));
					
					tocMap.put(key, value);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static boolean isValueAndKeyParse(String key)
	{
		// Normalizes a link the same way the map keys were built: slashes are unified, and the
		// path and anything after ? are dropped. For example, Text\ch1.html?x looks up ch1.html.
		String buf = key.replaceAll("\\\\", "/");
		if (buf.indexOf("/") != -1)
			buf = buf.substring(buf.lastIndexOf("/") + 1, buf.length());
		
		if (buf.indexOf("?") != -1)
			buf = buf.substring(0, buf.indexOf("?"));
		
		return isValue(buf);
	}
	
	/**
	 * 웹링크가 toc에 존재 하면 True return, 없으면 False....
	 * @param key
	 * @return
	 */
	public static boolean isValue(String key)
	{
		String value = (String)tocMap.get(key);
		// Only a non-blank stored path counts as present; a missing key gives null and so returns
		// false.
		return value != null && value.trim().length() > 0;
	}
}
