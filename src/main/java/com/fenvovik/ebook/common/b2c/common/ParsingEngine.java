/*
 * Pulls an EPUB's reading order and chapter titles out of an unpacked book directory, then writes
 * a metadata file and a toc file into that directory's parent. parsingEngine() drives three SAX
 * passes with this object as the handler: container.xml gives the OPF path, the OPF gives manifest
 * items and spine order, and the NCX gives navPoint titles keyed by content file. The flag for the
 * current pass selects the branch that startElement and characters run, and endDocument clears
 * every flag between passes. The passes share the map and list fields, so they must run in that
 * order, and the setters must be called before parsingEngine().
 */
package com.fenvovik.ebook.common.b2c.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParsingEngine extends DefaultHandler 
{
  private SAXParser parser;
  private SAXParserFactory parserFact;
  
  /**
   * Unpacked book directory that holds META-INF/container.xml; the output files go into its
   * parent.
   */
  private String rootPath = "";
  /**
   * Set in NCXParsing to "" or to "/" plus the OPF's directory, and written as the toc header
   * line.
   */
  private String opsName = "";
  /**
   * OPF location relative to rootPath, taken from the full-path attribute in container.xml.
   */
  private String opfFilePath = "";
  /**
   * NCX href from the manifest, resolved against the OPF directory; it stays empty when the
   * spine's toc id matches no accepted manifest item.
   */
  private String ncxFilePath = "";
  
  /**
   * Latest navPoint text seen in the NCX; the next content element pairs it with its src.
   */
  private String chapterText = "";
  private String titleInfo = "";
  private String creatorInfo = "";
  
  /**
   * Emptied at every start tag, so it holds only text read since the most recent one.
   */
  private StringBuffer buffer = new StringBuffer();
  
  /**
   * Each pass sets its own flag before parsing and endDocument clears it, so startElement knows
   * which file it is reading.
   */
  private boolean isCntainerParsing = false;
  private boolean isOPFParsing = false;
  private boolean isNCXParsing = false;
  
  /**
   * Position inside the OPF: metadata stays set until a manifest or spine start tag switches
   * sections.
   */
  private boolean isMetadataTag = false;
  private boolean isTitleTag = false;
  private boolean isCreatorTag = false;
  private boolean isManifestTag = false;
  private boolean isSpineTag = false;
  
  private boolean isNavMapTag = false;
  private boolean isNavPointTag = false;
  private boolean isTextTag = false;
  
  /**
   * Manifest id to ParsingInfo, filled only for items with one of the four accepted media types.
   */
  private HashMap<String,Object> manifestMap = new HashMap<String,Object>();
  /**
   * NCX content file, with any fragment removed, mapped to the first navPoint title that pointed
   * at it.
   */
  private HashMap<String,String> ncxMap = new HashMap<String,String>();
  /**
   * Reading order: keys run 0..n-1 with no gaps, so callers loop up to size() and call get(i).
   */
  private HashMap<Integer,Object> parsedData = new HashMap<Integer,Object>();
  /**
   * Holds the spine's toc id first, then each itemref idref in document order.
   */
  private ArrayList<String> chapterList = new ArrayList<String>();
  
  private String bookBarcode = "";
  private String bookFileSize = "";
  
  public String getTitleInfo()
  {
    return this.titleInfo;
  }
  
  public String getCreatorInfo()
  {
    return this.creatorInfo;
  }

  public void setBookBarcode(String bookBarcode)
  {
    this.bookBarcode = bookBarcode;
  }

  public void setBookFileSize(String bookFileSize)
  {
    this.bookFileSize = bookFileSize;
  }
  
  public void setRootPath(String rootPath)
  {
    this.rootPath = rootPath;
  }
  
  /**
   * Exceptions are printed and swallowed; the writes follow ContainerParse in the same try, so a
   * failed parse leaves both output files unwritten by this call.
   */
  public void parsingEngine()
  {
    try
    {
      parser = newParser();
      
      ContainerParse();
      
      // Output goes beside the book directory: a rootPath of "/cache/book" gives "/cache/metadata"
      // and "/cache/toc".
      File tempfile = new File(this.rootPath);
      String path = tempfile.getParent();
      
      makeMetadataFile(path);
      makeTocFile(path);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  private SAXParser newParser() throws Exception
  {
    parserFact = SAXParserFactory.newInstance();
    // Namespace awareness makes elementName the local name, so "dc:title" is matched as "title";
    // the three features stop the parser from loading external entities or an external DTD.
    parserFact.setNamespaceAware(true);
    parserFact.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parserFact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    parserFact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return parserFact.newSAXParser();
  }

  private void printParsedData()
  {
    Set<Map.Entry<Integer,Object>> myset = parsedData.entrySet();    
    Iterator<Map.Entry<Integer,Object>> map_itr = myset.iterator(); 
    while(map_itr.hasNext())       
    {          
      Map.Entry<Integer,Object> entry = map_itr.next();          
    }  
  }
  
  private void makeMetadataFile(String path) throws IOException, Exception
  {
    File metapath = new File(path+"/metadata");
    if(!metapath.exists())
    {
      metapath.createNewFile();
    }
    
    // Writes one line, barcode and file size joined by "?", with no line ending; FileWriter
    // replaces any earlier contents.
    BufferedWriter bufwriter = new BufferedWriter(new FileWriter(metapath));
    bufwriter.write(bookBarcode+"?"+bookFileSize);
    bufwriter.close();
  }
  
  private void makeTocFile(String path) throws IOException, Exception
  {
    File tocpath = new File(path+"/toc");
    if(!tocpath.exists())
    {
      tocpath.createNewFile();
    }
    
    BufferedWriter bufwriter = new BufferedWriter(new FileWriter(tocpath));
    // First line of the toc is opsName ("" or "/" plus the OPF's directory), which readers
    // treat as a header, not an entry.
    bufwriter.write(opsName+"\r\n");

    for(int i=0; i<parsedData.size(); i++)
    {
      ParsingInfo pInfo = (ParsingInfo) parsedData.get(i);
      
      String chapTitle = pInfo.getChapTitle();
      // When StringUtil.getStringCheck rejects the title, the first entry gets a fixed cover label
      // and every later entry gets "Unknown".
      if(!StringUtil.getStringCheck(chapTitle))
      {
        if(i==0)
          chapTitle = "표지";
      }

      if(!StringUtil.getStringCheck(chapTitle))
      {
        if(i!=0)
          chapTitle = "Unknown";
      }

      // Entries whose file is missing or is a directory are left out, so the toc lists only files
      // that exist.
      File chapterFile = new File(rootPath+"/"+opsName+"/"+pInfo.getFileName());
      if(!chapterFile.exists() || chapterFile.isDirectory())
      {
        continue;
      }
      
      // Entry lines end with "\n" while the header ends with "\r\n"; TocInfo and TocFileData both
      // split on either.
      bufwriter.write(pInfo.getFileName()+"?"+chapTitle+"\n");
    }
    bufwriter.close();
  }
  
  @Override
  public void startElement(String uri, String elementName, String qName, Attributes attributes) throws SAXException 
  {
    // container.xml
    if( isCntainerParsing ) 
    {
      // Any element carrying full-path sets opfFilePath, so when several rootfile entries exist
      // the last one wins.
      for(int i=0; i<attributes.getLength(); i++) 
      {
        if( ( attributes.getLocalName(i) ).equals("full-path") ) 
        {
          opfFilePath = attributes.getValue(i).toString();
          break;
        }
      }
    }
    // opf
    else if(isOPFParsing)
    {
      // Metadata stays on until a manifest or spine tag arrives, and each of those turns the other
      // two section flags off.
      if( elementName.equals("metadata") ) 
      {
        isMetadataTag = true;
      }
      else if( elementName.equals("manifest") ) 
      {
        isMetadataTag = false;
        isManifestTag = true;
        isSpineTag = false;
      }
      else if( elementName.equals("spine") ) 
      {
        
        // The spine's toc attribute is stored first; if it is absent this adds null,
        // manifestMap.get(null) finds nothing, and ncxFilePath stays empty.
        chapterList.add(attributes.getValue("toc"));
        
        isMetadataTag = false;
        isManifestTag = false;
        isSpineTag = true;
      }
      
      if(isMetadataTag)
      {
        if( elementName.equals("title") ) 
        {
          isTitleTag = true;
        }
        else if( elementName.equals("creator") ) 
        {
          isCreatorTag = true;
        }
      }
      
      if ( isManifestTag && elementName.equals("item") )
      {
        String strId = "";
        String strHref = "";
        ParsingInfo structure = null;
        // Entries are stored only once id, href and a known media type have all been seen, in any
        // attribute order.
        for(int i=0; i<attributes.getLength(); i++) 
        {
          if( attributes.getLocalName(i).equals("id") ) 
          {
            strId = attributes.getValue(i);
          } 
          else if( attributes.getLocalName(i).equals("href") ) 
          {
            strHref = attributes.getValue(i);
          } 
          else if( attributes.getLocalName(i).equals("media-type") )
          {
            // All four accepted types build the same entry; items of any other media type never
            // enter manifestMap.
            if( attributes.getValue(i).equals("application/xhtml+xml") ) 
            {
              structure = new ParsingInfo();
              structure.setFileName(strHref);
            }
            else if( attributes.getValue(i).equals("application/x-dtbncx+xml") ) 
            {
              structure = new ParsingInfo();
              structure.setFileName(strHref);
            }
            else if( attributes.getValue(i).equals("text/html") ) 
            {
              structure = new ParsingInfo();
              structure.setFileName(strHref);
            }
            else if( attributes.getValue(i).equals("text/xml") ) 
            {
              structure = new ParsingInfo();
              structure.setFileName(strHref);
            }
          }
  
          if( ( strId.length() != 0 ) && ( strHref.length() != 0) && (structure != null) ) 
          {
            // Set again here because media-type may come before href: for the order id,
            // media-type, href the entry is created with an empty name and gets its link only once
            // href is read.
            structure.setFileName(strHref);
            manifestMap.put(strId, structure);
          }
        }
      } 
      
      if( isSpineTag ) 
      {
        if( elementName.equals("itemref")  ) 
        {
          for(int i=0; i<attributes.getLength(); i++) 
          {
            if( ( attributes.getLocalName(i) ).equals("idref") ) 
            {
              // Each idref is appended in spine order after the toc id added above.
              chapterList.add(attributes.getValue(i));
            }
          }
        }
      }
    }
    else if(isNCXParsing)
    {
      if( elementName.equals("navMap") ) 
      {
        isNavMapTag = true;
      }
      else if( elementName.equals("navPoint") ) 
      {
        isNavPointTag = true;
      }
      else if( elementName.equals("text") ) 
      {
        isTextTag = true;
      }
      else if( elementName.equals("content") )
      {
        isNavPointTag = false;
        // Only the first attribute is checked, so src is read only when it is listed first on the
        // content element.
        if( attributes.getLocalName(0).equals("src") )
        {
          String srcValue = attributes.getValue(0);
          // The fragment is dropped, so "ch1.xhtml#s2" becomes "ch1.xhtml"; a src starting with
          // "#" gives index 0 and stays whole.
          if(srcValue.indexOf("#") > 0)
          {
            srcValue = srcValue.substring(0, srcValue.indexOf("#"));
          }
          
          boolean isContainKey = ncxMap.containsKey(srcValue);
          // The first title for a file wins, so later navPoints into the same file, such as its
          // sub-sections, keep the chapter's title.
          if(!isContainKey)
          {
            ncxMap.put(srcValue, chapterText);
          }
        }
      }
    }
    
    // Clearing here means characters() sees only text that follows the newest opening tag.
    buffer.setLength(0); 
  }

  public void characters(char[] ch, int start, int len) throws SAXException 
  {
    this.buffer.append(ch, start, len);
    
    if( isMetadataTag ) 
    {
      if( isTitleTag )
      {
        // The flag is cleared on the first callback, so the title is the text delivered in that
        // one callback.
        isTitleTag = false;
        titleInfo = this.buffer.substring(0);
        if(titleInfo != null)
        {
          if(titleInfo.startsWith("EPUB_"))
          {
            // replaceAll removes every "EPUB_" in the title, not only the prefix: "EPUB_A EPUB_B"
            // becomes "A B".
            titleInfo = titleInfo.replaceAll("EPUB_", "");
          }
        }
      }
      else if( isCreatorTag )
      {
        isCreatorTag = false;
        creatorInfo = this.buffer.substring(0);
      }
    }
    else if(isNCXParsing)
    {
      if(isNavMapTag)
      {
        if(isNavPointTag)
        {
          // chapterText takes the text of a text element inside a navPoint inside the navMap.
          if(isTextTag)
          {
            isTextTag = false;
            
            chapterText = this.buffer.substring(0);
          }
        }
      }
    }
  }

  public void endElement(String uri, String localName, String qName) 
  {
  }

  /**
   * Runs at the end of every pass; clearing all flags keeps the next pass out of the previous
   * pass's branches and section state.
   */
  public void endDocument()
  {
    if( isCntainerParsing )
    {
      isCntainerParsing  = false;
    }
    
    if( isOPFParsing )
    {
      isOPFParsing = false;
    }
    
    if( isNCXParsing )
    {
      isNCXParsing = false;
    }
    
    if( isMetadataTag )
    {
      isMetadataTag = false;
    }
    
    if( isManifestTag )
    {
      isManifestTag = false;
    }
    
    if( isSpineTag )
    {
      isSpineTag = false;
    }
    
    if( isTitleTag )
    {
      isTitleTag = false;
    }
    
    if( isCreatorTag )
    {
      isCreatorTag = false;
    }
    
    if( isNavPointTag )
    {
      isNavPointTag = false;
    }
    
    if( isNavMapTag )
    {
      isNavMapTag = false;
    }
    
    if( isTextTag )
    {
      isTextTag = false;
    }
  }
  
  private void ContainerParse() throws SAXException, IOException, Exception
  {
    // Pass order matters: OPFParse needs opfFilePath from container.xml, and NCXParsing needs
    // ncxFilePath and parsedData from the OPF.
    isCntainerParsing  = true;
    
    File file = new File(rootPath+"/META-INF/container.xml");       
    parser.parse(file, this);
    
    OPFParse();
    
    NCXParsing();
  }
  
  private void OPFParse() throws SAXException, IOException, Exception
  {
    isOPFParsing = true;
      
    parser = newParser();
    
    File file = new File(rootPath+"/"+opfFilePath);
    parser.parse(file, this);

    // the first entry is the spine's toc id, pointing to the ncx file
    ParsingInfo ncxInfo = (ParsingInfo)manifestMap.get(chapterList.get(0));
    if(ncxInfo != null)
      ncxFilePath = ncxInfo.getFileName();
    // Removing the toc id leaves only spine idrefs in chapterList.
    chapterList.remove(0);
    
    // index advances only for ids found in manifestMap, which keeps keys gap-free: spine a, x, b
    // with x missing gives {0:a, 1:b}.
    int index=0;
    for(String chapterId: chapterList)
    {
      ParsingInfo pInfo = (ParsingInfo)manifestMap.get(chapterId);
      if(pInfo != null)
      {
        parsedData.put(index,manifestMap.get(chapterId));
        index++;
      }
    }

    // Later steps read only parsedData and ncxFilePath, so the manifest and the id list are
    // released here.
    manifestMap.clear();
    chapterList.clear();
    chapterList = null;
    manifestMap = null;
}  
  
  private void NCXParsing() throws SAXException, IOException, Exception
  {
    isNCXParsing = true;
      
    parser = newParser();
    
    // With opfFilePath "OEBPS/content.opf" opsName becomes "/OEBPS"; with "content.opf" it stays
    // empty.
    if(opfFilePath.contains("/"))
    {
      // Everything before the OPF file name is used, so the NCX resolves from the OPF's own
      // directory.
      opsName = "/";
      opsName = opsName + opfFilePath.substring(0, opfFilePath.lastIndexOf("/"));
    }
    else
    {
      opsName = "";
    }
    
    File file = new File(rootPath+opsName+"/"+ncxFilePath);       
    // The NCX is parsed only when the OPF named one; otherwise ncxMap stays empty and every title
    // stays empty until makeTocFile's fallback.
    if(ncxFilePath.length() != 0)
      parser.parse(file, this);
    
    for(int i=0; i<parsedData.size(); i++)
    {
      ParsingInfo info = (ParsingInfo)parsedData.get(i);
      String strLink = info.getFileName();
      
      // A match needs the manifest href and the NCX src without its fragment to be the same
      // string, for example both "Text/ch1.xhtml".
      boolean isContainKey = ncxMap.containsKey(strLink);
      if(isContainKey)
      {
        String strChapterTitle = ncxMap.get(strLink);
        info.setChapTitle(strChapterTitle);
        parsedData.put(i,info);
      }
    }
  }
}
