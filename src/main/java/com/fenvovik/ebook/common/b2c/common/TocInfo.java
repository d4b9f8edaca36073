/*
 * Reads a toc file written by ParsingEngine from the given directory, keeping its first line as
 * the ops name and each later line as a ParsingInfo in file order. Loading runs in the
 * constructor; an exception is logged and whatever was read before it is kept, so callers may get
 * an empty or partial list.
 */
package com.fenvovik.ebook.common.b2c.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class TocInfo
{
  private String tocPath = "";
  private String opsName = "";
  private ArrayList<Object> tocInfo = new ArrayList<Object>();
  
  public TocInfo(String tocPath)
  {
    this.tocPath = tocPath;
    
    try
    {
      ImportToc();
    }
    catch(Exception e)
    {
      DebugSet.Debug("KYB_EB", "TocInfo ImportToc Exception " + e.getMessage());
    }
  }
  
  public ArrayList<Object> GetTocInfo()
  {
    return tocInfo;
  }
  
  public String GetOpsName()
  {
    return opsName;
  }
  
  private void ImportToc() throws FileNotFoundException, IOException, Exception
  {
    File file = new File(tocPath+"/toc");

    BufferedReader bufReader = new BufferedReader(new FileReader(file));
    try
    {
    
    String inData = null;
    int index=0;
    while( (inData=bufReader.readLine()) != null)
    {
      // first line holds the ops name, the rest are "link?title" entries
      if(index == 0)
      {
        opsName = inData.trim();
      }
      else
      {
        // Splits at the first "?": "ch1.xhtml?A?B" gives link "ch1.xhtml" and title "A?B"; a line
        // without "?" throws and ends the import there.
        int pos = inData.indexOf("?");
        String link = inData.substring(0, pos).trim();
        String chapTitle = inData.substring(pos + 1, inData.length()).trim();

        ParsingInfo parseInfo = new ParsingInfo();
        parseInfo.setFileName(link);
        parseInfo.setChapTitle(chapTitle);
        tocInfo.add(parseInfo);
      }
      
      index++;
    }
    
    }
    finally
    {
      // The reader is closed even when a line fails to parse.
      bufReader.close();
    }

  }
}
