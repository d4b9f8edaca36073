/*
 * Turns an OverlayDocument's pars into OverlayEntry records grouped by text file, with each group
 * keyed by file#fragment in document order. setBasePath must come before setDocument, because
 * buildIndex resolves file names against basePath at the moment it runs. Passing null to
 * setDocument keeps the previous index.
 */
package epub.overlay;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import com.norronex.epub.viewer.BookFiles;

public class OverlayIndex
{
	private OverlayDocument document;
	private LinkedHashMap<String, LinkedHashMap<String, OverlayEntry>> entries;
	private String basePath;
	
	public OverlayIndex()
	{
		basePath = "";
	}
	
	
	private void buildIndex()
	{
		entries = new LinkedHashMap<String, LinkedHashMap<String, OverlayEntry>>();
		ArrayList<Par> pars = document.getAllPars();
		
		for (int i = 0; i < pars.size(); i++)
		{
		    OverlayEntry entry = new OverlayEntry();
		    
		    entry.textFile = BookFiles.findFile(basePath, pars.get(i).getText().getFile()).content;
		    entry.fragment = pars.get(i).getText().getFragment();
		    
		    entry.audioFile = BookFiles.findFile(basePath, pars.get(i).getAudio().getSrc()).content;
		    entry.clipEnd = pars.get(i).getAudio().getClipEnd();
		    entry.clipBegin = pars.get(i).getAudio().getClipBegin();
		    // For clipBegin 1500 and clipEnd 4000 this gives 2500. A missing clipEnd reads as 0.
		    entry.duration = entry.clipEnd - entry.clipBegin;
		    
		    // entries are grouped per text file and keyed by "file#fragment"
		    if (entries.get(entry.textFile) == null)
		    {
		    	LinkedHashMap<String, OverlayEntry> list = new LinkedHashMap<String, OverlayEntry>();
		    	list.put(entry.textFile + "#" + entry.fragment, entry);
		    	entries.put(entry.textFile, list);
		    }
		    else
		    	entries.get(entry.textFile).put(entry.textFile + "#" + entry.fragment, entry);
		}
	}
	
	public LinkedHashMap<String, OverlayEntry> getEntries(String file)
	{
		return entries.get(file);
	}

	public void setDocument(OverlayDocument document)
	{
		if (document != null)
		{
			this.document = document;
			buildIndex();
		}
	}

	public void setBasePath(String path)
	{
		// For "OEBPS/content.opf" this keeps "OEBPS". A path with no slash throws
		// StringIndexOutOfBoundsException.
		basePath = path.substring(0, path.lastIndexOf("/"));
	}

}
