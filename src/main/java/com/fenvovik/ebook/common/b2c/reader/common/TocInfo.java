/*
 * Reads a toc file in a given directory when constructed, keeping the first line as the ops name
 * and turning every later line into a ParsingInfo entry. Lines marked with /#/ are split into a
 * data type, file name, title and, for types other than chap, a section id. Other lines are split
 * at the first ? into file name and title. The constructor logs and swallows any exception from
 * the import, so the getters may return an empty or partial list and an empty ops name.
 */
package com.fenvovik.ebook.common.b2c.reader.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class TocInfo {
	
	
	
	private String tocPath = "";
	private String opsName = "";
	/**
	 * Holds ParsingInfo objects. GetTocList returns this list itself, so callers see, and can
	 * change, the same instance.
	 */
	private ArrayList<Object> tocList = new ArrayList<Object>();
	
	public TocInfo(String path)
	{
		this.tocPath = path;
		try
		{
			ImportToc();
		}

		catch (Exception ex)
		{
			ReaderDebug.debug("READER_DEBUG", "TocInfo ImportToc Exception " + ex.getMessage());
		}
		
	}

	public ArrayList<Object> GetTocList()
	{
		return tocList;
	}
	
	public String GetOpsName()
	{
		return opsName;
	}
	
	private void ImportToc() throws FileNotFoundException, IOException, Exception
	{
		File file = new File(this.tocPath + "/toc");
       
        BufferedReader bufReader = new BufferedReader(new FileReader(file)); 
        try {
        String str = "";
        int nIndex = 0;
        while (true)
        {
        	str = bufReader.readLine();
        	if (str == null)
        		break;
        	if (nIndex == 0)
        	{
        		opsName = str.trim();
        	}
        	else
        	{

        		String dataType = "";
        		String fileName = "";
        		String chapTitle = "";
        		String sectionID = "";

        		int idx = str.indexOf("/#/");
        		// A plain line must contain ?. Without it, idx is -1 and substring throws, which
        		// ends the import at that line.
        		if (idx == -1)
        		{
        			idx = str.indexOf("?");
        			fileName = str.substring(0, idx).trim();
					 
        			chapTitle = str.substring(idx + 1, str.length()).trim();
        		}
        		else
        		{
        			// Example: chap/#/ch1.html/#/Intro gives type chap, file ch1.html, title Intro
        			// and an empty section id. A line of any other type needs a fourth field, or
        			// reading the array index throws.
        			String[] parseTokens = str.split("/#/");

        			dataType = parseTokens[0];

        			if (dataType.equals("chap"))
        			{
        				fileName = parseTokens[1];
        				chapTitle = parseTokens[2];
        			}
        			else
        			{
        				fileName = parseTokens[1];
        				chapTitle = parseTokens[2];
        				sectionID = parseTokens[3];
        			}
        		}

        		ParsingInfo parseInfo = new ParsingInfo();

        		parseInfo.setDataType(dataType);
        		parseInfo.setFileName(fileName);
        		parseInfo.setChapTitle(chapTitle);
        		parseInfo.setSectionId(sectionID);

        		tocList.add(parseInfo);
        	}
        	nIndex++;
        }
        } finally {
        // Runs even when an exception is thrown, so the reader is always closed.
        bufReader.close();
        }

	}

	
}
