/*
 * Parses a SAMI-style subtitle file into timed cue lists, one list per subtitle class, and answers
 * which cue to show at a playback position. parseSmi must run first: it builds subdata and
 * infoList, ends each list with a sentinel cue, and selects track 0. The current track is held in
 * supertag and subIndex, and lastPlayIndex caches the last cue found. Lookups try that cached cue
 * and the one after it before falling back to a binary search. setEncoding only affects later
 * parseSmi calls.
 */
package com.dalrinex.m.movie;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 
 * @see 자막을 파싱하고 관리하는 클래스
 */
public class FMSubtitleManager {
	
	/**
	 * Encoding choices; setEncoding maps each one to the charset name that parseSmi's reader uses.
	 */
	public enum FMSubtitleEncoding {
		MS949,
		UTF8,
		UTF16BE,
		UTF16LE,
		UTF16,
		ECUKR,
		ASCII
	};
	
	/**
	 * Maps a class tag to its cues in file order; supertag must be a key here whenever a lookup
	 * runs.
	 */
	private Hashtable<String, ArrayList<FMSubtitleData>> subdata = null;
	private ArrayList<FMSubtitleInfo> infoList;
	private String supertag = "KRCC";
	private int subIndex = 0;
	/**
	 * Index into the current track's list; changing track resets it because the old value belongs
	 * to another list.
	 */
	private int lastPlayIndex = 0;
	/**
	 * True only after a parseSmi call that finished with at least one track.
	 */
	private boolean isEnable = false;

	private String encoding = "MS949";
	

	
	/**
	 * Returns i such that cue i starts at or before position and cue i+1 starts after it; the
	 * sentinel makes i+1 exist for the last real cue. Example with starts 1000, 5000 and the
	 * sentinel: position 3000 gives 0 and 6000 gives 1; position 500 matches nothing and falls
	 * through to 0.
	 */
	private int getSyncIndex(String syncTag, long position) {

		int start = 0;
		int end = subdata.get(supertag).size() - 1;

		// A track with no SYNC lines holds only the sentinel, so there is no next cue to check.
		if (end < 1) {
			return 0;
		}

		// Forward playback usually stays in the cached cue or moves to the next one, so these
		// checks avoid a search.
		if (subdata.get(syncTag).get(lastPlayIndex).getTime() <= position
				&& position < subdata.get(syncTag).get(lastPlayIndex + 1).getTime()) {
			return lastPlayIndex;
		} else if (subdata.get(syncTag).get(lastPlayIndex + 1).getTime() <= position
				&& position < subdata.get(syncTag).get(lastPlayIndex + 2).getTime()) {
			++lastPlayIndex;
			return lastPlayIndex;
		} else {

			// Moves right when position is at or after the next cue's start, and left otherwise.
			while (start <= end) {
				int mid = (start + end) / 2;
				if (subdata.get(syncTag).get(mid).getTime() <= position
						&& position < subdata.get(syncTag).get(mid + 1).getTime()) {
					lastPlayIndex = mid;
					return mid;
				} else if (position >= subdata.get(syncTag).get(mid + 1).getTime()) {
					start = mid + 1;
				} else {
					end = mid - 1;
				}
				
			}
			
		}

		return 0;
	}

	/**
	 * Cycles to the next track and wraps around; with 3 tracks, index 2 goes to 0. Does nothing
	 * until a parse has succeeded.
	 */
	public boolean changeSub() {
		boolean result = false;
		if (isEnable) {
			result = changeSub((subIndex + 1) % infoList.size());
		}
		return result;
	}
	
	/**
	 * Out-of-range indexes leave the selection unchanged and return false.
	 */
	public boolean changeSub(int index) {
		if ((index >= 0) && (index < infoList.size())) {
			subIndex = index;
			supertag = infoList.get(index).getTag();
			lastPlayIndex = 0;
			return true;
		}

		return false;
	}

	/**
	 * The first tag that matches ignoring case wins; supertag takes the stored spelling so that
	 * map lookups match the key exactly.
	 */
	public boolean changeSub(String tag) {

		for (int index = 0; index < infoList.size(); ++index) {
			if (tag.equalsIgnoreCase(infoList.get(index).getTag())) {
				subIndex = index;
				supertag = infoList.get(index).getTag();
				lastPlayIndex = 0;
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Counts the keys of the map, which is 0 before any parse.
	 */
	public int getSubtitleCount() {
		int count = 0;
		if(subdata != null) {
			count = subdata.size();
		}
		return count;
	}
	
	public ArrayList<FMSubtitleInfo> getSubtitleInfo() {
		return infoList;
	}

	/**
	 * The returned time is when the display next changes, and the text is what to show now. With
	 * cues 1000 "Hi" and 5000 "Bye", position 3000 gives (5000, "Hi"), while 500 gives (1000, "")
	 * because no cue has started yet.
	 */
	public FMSubtitleData getSyncIndex(long position) {

		int index = getSyncIndex(supertag, position);
		
		if(position < subdata.get(supertag).get(index).getTime()) {
			return new FMSubtitleData(subdata.get(supertag).get(index).getTime(), "");
		} else {
			return new FMSubtitleData(subdata.get(supertag).get(index + 1).getTime(), subdata.get(supertag).get(index).getText());
		}
	}
	/**
	 * Style lines starting with "." declare tracks, and each SYNC line opens a pending cue that is
	 * stored once the next SYNC or a </body> line is seen. Returns false for an unreadable file, a
	 * style line without name or lang, an I/O error, a non-numeric time, or no declared tracks.
	 */
	public boolean parseSmi(String smiPath) {
		File smiFile = new File(smiPath);

		// Check file exist
		if (!smiFile.isFile() || !smiFile.canRead()) {
			isEnable = false;
			return false;
		}

		// Each call replaces the results of any earlier parse.
		subdata = new Hashtable<String, ArrayList<FMSubtitleData>>();
		infoList = new ArrayList<FMSubtitleInfo>();

		FileInputStream fs = null;
		InputStreamReader ins = null;
		BufferedReader br = null;

		try {
			fs = new FileInputStream(new File(smiFile.toString()));
			ins = new InputStreamReader(fs, encoding);
			br = new BufferedReader(ins);
			String line = null;

			/*
			 * Parsing state of the pending sync line:
			 * oldClassName => subtitle class, oldPos => sync time,
			 * oldSub => subtitle text
			 */

			String oldClassName = null;
			// -1 means no cue is pending yet.
			long oldPos = -1;
			String oldSub = null;
			// 1 while the pending cue's text may continue on the following lines.
			int checkClose = 0;

			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.contains("<SYNC")) {		// parsing Subtitle line

					// Stores the previous cue; its class must already be declared by a style line
					// so that its list exists.
					if (oldPos != -1) {
						subdata.get(oldClassName).add(new FMSubtitleData(oldPos, oldSub));
					}

					// "<SYNC Start=1000><P Class=KRCC>Hi" gives time 1000, class "KRCC" and text
					// "Hi". A time that is not a plain int fails the parse like the other
					// malformed lines.
					oldPos = Integer.parseInt(line.substring(line.indexOf("=") + 1, line.indexOf(">")));
					int classIndex = line.toLowerCase().indexOf("class=") + 6;						 // start of class name
					int classEnd = line.indexOf(">", classIndex);										 // end of class name
					oldClassName = line.substring(classIndex, classEnd);								 // subTitle class
					// The text follows the second '>': the first closes the SYNC tag and the
					// second closes the P tag.
					int subIndex = line.indexOf(">") + 1;
					int subEnd = line.length();
					String subTitle = line.substring(subIndex, subEnd);
					subIndex = subTitle.indexOf(">") + 1;
					subEnd = subTitle.length();
					oldSub = subTitle.substring(subIndex, subEnd);
					
					checkClose = 1;

				} else if (checkClose == 1) {		// parsing following subTitle lines

					if (line.toLowerCase().contains("</body>")) {
						subdata.get(oldClassName).add(new FMSubtitleData(oldPos, oldSub));

					}
					// Continuation lines are appended without a separator; a line with no '>' is
					// the last one appended.
					oldSub += line;
					if (!line.contains(">")) {
						checkClose = 0;
					}
				} else if (line.toLowerCase().contains("</body>") && oldPos != -1) {
					subdata.get(oldClassName).add(new FMSubtitleData(oldPos, oldSub));
				} else if (line.startsWith(".")) { 		// parsing Language line

					// 1-1. Parsing Tag
					String tag = line.substring(line.indexOf(".") + 1, line.indexOf("{"));
					tag = tag.trim();
					
					// 1-2. Parsing Language Name
					int nameIndex = line.toLowerCase().indexOf("name");
					// A style line without a name, or later without a lang, rejects the whole
					// file.
					if (nameIndex == -1) {
						isEnable = false;
						br.close();
						return false;
					}
					int semiLoc = line.indexOf(';');
					// The name runs up to the first ';' in the line, and the text after ':' is
					// kept; ".KRCC { Name:Korean; lang:ko-KR; }" gives tag KRCC and name Korean.
					String languageName = line.substring(nameIndex + 4, semiLoc);
					int langIndex = languageName.indexOf(":");
					if (langIndex != -1) {
						languageName = languageName.substring(langIndex + 1);
					}
					
					// 1-3. Parsing Language Norm
					String language;
					langIndex = line.toLowerCase().indexOf("lang");
					if (langIndex != -1) {
						langIndex += 4;																 // start of lang value
						semiLoc = line.indexOf(';',langIndex);										 // end of lang value
						language = line.substring(langIndex, semiLoc);
					} else {
						isEnable = false;
						br.close();
						return false;
					}
					
					// infoList keeps declaration order, so track 0 is the first class declared.
					subdata.put(tag, new ArrayList<FMSubtitleData>());
					infoList.add(new FMSubtitleInfo(tag, languageName, language));
					
					
				} 
			}

			changeSub(0);

			// The Long.MAX_VALUE sentinel bounds the next-cue lookup, so the last real cue stays
			// selected until the end.
			for(int index = 0; index < infoList.size(); ++index) {
				subdata.get(infoList.get(index).getTag()).add(new FMSubtitleData(Long.MAX_VALUE, "&nbsp;"));
			}

		} catch (IOException ex) {
			isEnable = false;
			return false;
		} catch (NumberFormatException ex) {
			isEnable = false;
			return false;
		} finally {
			// Closes from the outermost reader inward; failures here are only logged.
			try {
				
				if (br != null)
					br.close();
				if (ins != null)
					ins.close();
				if (fs != null)
					fs.close();
			} catch (IOException ex) {
				FMLog.e("FM subtitle", "Stream close fail");
			}
		}

		// Reading to the end without declaring any track still counts as failure.
		if ((subdata.size() == 0) || (infoList.size() == 0)) {
			isEnable = false;
			return false;
		}
		
		isEnable = true;
		return true;
	}
	


	/**
	 * ECUKR maps to "euc-kr" and ASCII to "US-ASCII".
	 */
	public void setEncoding(FMSubtitleEncoding type) {
		
		switch(type) {
		case MS949:
			encoding = "MS949";
			break;
		case UTF8:
			encoding = "UTF-8";
			break;
		case UTF16:
			encoding = "UTF-16";
			break;
		case UTF16BE:
			encoding = "UTF-16BE";
			break;
		case UTF16LE:
			encoding = "UTF-16LE";
			break;
		case ASCII:
			encoding = "US-ASCII";
			break;
		case ECUKR:
			encoding = "euc-kr";
			break;
		}
	}

	
	/**
	 * One declared track: tag is the key into subdata, and name and language come from the style
	 * line. It is an inner class, so each instance refers to its manager.
	 */
	public class FMSubtitleInfo {

		private String tag;
		private String name;
		private String language;

		public FMSubtitleInfo(String tag, String name, String language) {
			this.tag = tag;
			this.name = name;
			this.language = language;
		}
		
		public String getLanguage() {
			return language;
		}
		
		public String getName() {
			return name;
		}
		
		public String getTag() {
			return tag;
		}
		
		public void setName(String name) {
			this.name = name;
		}

	}

}
