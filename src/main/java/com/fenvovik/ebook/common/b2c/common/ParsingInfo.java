/*
 * Pairs a content file link with its chapter title, both empty by default; ParsingEngine fills it
 * and TocInfo rebuilds it from the toc file.
 */
package com.fenvovik.ebook.common.b2c.common;

public class ParsingInfo
{
  private String fileName = "";
  private String chapTitle = "";
  
  public String getFileName()
  {
    return this.fileName;
  }
  
  public void setFileName(String link)
  {
    this.fileName = link;
  }
  
  public String getChapTitle()
  {
    return this.chapTitle;
  }
  
  public void setChapTitle(String chapTitle)
  {
    this.chapTitle = chapTitle;
  }
}
