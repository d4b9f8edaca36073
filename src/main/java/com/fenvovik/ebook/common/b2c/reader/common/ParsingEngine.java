/*
 * Reads an unpacked EPUB directory and writes a plain-text table of contents named "toc" into it.
 * One SAX handler instance parses three documents in a fixed order: META-INF/container.xml to find
 * the OPF path, then the OPF for metadata, manifest and spine, then the NCX for navPoint titles
 * and targets. The mode flags pick which branch of startElement runs, and all results are kept in
 * shared fields. setRootPath must be called before parsingEngine, and each step reads fields
 * filled by the step before it.
 */
package com.fenvovik.ebook.common.b2c.reader.common;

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

public class ParsingEngine extends DefaultHandler {
	// Path
	private String rootPath = "";

	// manifest에서의 OPS 디렉토리명
	private String opsName = "";

	// OPF File path
	private String opfFilePath = "";

	// NCX File path
	private String ncxFilePath = "";

	// NCX 파일내 chapter text
	private String chapterText = "";

	// 도서 정보
	// title
	private String titleInfo = "";

	// creator info
	private String creatorInfo = "";

	// drm info
	private String drmKey = "";

	/**
	 * Holds the character data seen since the most recent start tag, because startElement empties
	 * it on every start tag.
	 */
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Mode flags: the matching parse method sets one of these before parsing, and endDocument
	 * clears it; startElement checks them in this order.
	 */
	private boolean isCntainerParsing = false;
	private boolean isOPFParsing = false;
	private boolean isNCXParsing = false;
	/**
	 * Section flags (metadata, manifest, spine, navMap, navPoint) stay set across elements; the
	 * leaf flags (title, creator, drm, text) are cleared at every end tag.
	 */
	private boolean isMetadataTag = false;
	private boolean isTitleTag = false;
	private boolean isCreatorTag = false;
	private boolean isDrmTag = false;
	private boolean isManifestTag = false;
	private boolean isSpineTag = false;
	private boolean isNavMapTag = false;
	private boolean isNavPointTag = false;
	private boolean isTextTag = false;

	private SAXParserFactory parserFact;
	private SAXParser parser;

	// manifest item id,href
	private HashMap<String, Object> manifestMap = new HashMap<String, Object>();

	// toc.ncx navPoint text,src
	private HashMap<String, String> ncxMap = new HashMap<String, String>();

	//parsing 정렬된 최종데이터
	private HashMap<Integer, Object> parsedData = new HashMap<Integer, Object>();

	// OPF파일 spine idref정보
	private ArrayList<String> chapterList = new ArrayList<String>();

	// NCX파일 navPoint의 content>src정보
	private ArrayList<String> ncxFileNameList = new ArrayList<String>();

	// NCX파일 navPoint의 title정보
	private ArrayList<String> ncxTitleList = new ArrayList<String>();

	// NCX파일 navPoint의 content>src>id정보
	private ArrayList<String> ncxSectionList = new ArrayList<String>();

	private String[] mImgPath = null;

	/**
	 * Used only by makeMetadataFile, which joins this value and bookFileSize with '?'.
	 */
	private String bookBarcode = "";

	private String bookFileSize = "";

	public String getTitleInfo() {
		return titleInfo;
	}

	public String getCreatorInfo() {
		return creatorInfo;
	}

	public String getDrmKey() {
		return drmKey;
	}

	public void setBookBarcode(String barcode){
		this.bookBarcode = barcode;
	}
	
	public void setBookFileSize(String fileSize){
		this.bookFileSize = fileSize;
	}
	
	public void setRootPath(String path) {
		rootPath = path;
	}

	public String[] getImgPathArr() {
		return mImgPath;
	}

	/**
	 * Entry point: parses all three documents, then writes the toc file under the absolute form of
	 * rootPath. Any exception is printed and swallowed, so the toc file may be missing or
	 * incomplete. External general and parameter entities are turned off so the parser does not
	 * load them.
	 */
	public void parsingEngine() {
		try {
			parserFact = SAXParserFactory.newInstance();
			parserFact.setNamespaceAware(true);
			parserFact.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser = parserFact.newSAXParser();
			ContainerParse();

			File tempfile = new File(rootPath);
			String path = tempfile.getAbsolutePath();
		
			makeTocFile(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void printParsedData() {
		Set<Map.Entry<Integer, Object>> myset = parsedData.entrySet();
		Iterator<Map.Entry<Integer, Object>> map_itr = myset.iterator();

		while (map_itr.hasNext()) {
			Map.Entry<Integer, Object> entry = map_itr.next();
		}
	}

	/***
	 * 메타데이터 파일 제작
	 * 
	 */
	@SuppressWarnings("unused")
	private void makeMetadataFile(String path) throws IOException, Exception {

		File metapath = new File(path + "/metadata");
		if (!metapath.exists()) {
			metapath.createNewFile();
		}

		// 내용작성
		BufferedWriter bufwriter = new BufferedWriter(new FileWriter(metapath));
		bufwriter.write(bookBarcode + "?" + bookFileSize);
		bufwriter.close();
	}

	/***
	 * TOC txt파일 제작
	 * 
	 */
	private void makeTocFile(String path) throws IOException, Exception {

		// An existing file is overwritten, because FileWriter truncates it.
		File tocpath = new File(path + "/toc");
		if (!tocpath.exists()) {
			tocpath.createNewFile();
		}

		// 내용작성
		BufferedWriter bufwriter = new BufferedWriter(new FileWriter(tocpath));
		// The first line is the OPF directory, for example "/OEBPS", ended with CRLF; the entry
		// lines that follow end with LF only.
		bufwriter.write(opsName+"\r\n");

		// parsedData keys run from 0 without gaps, because OPFParse increments its index only when
		// it stores an entry, so get(i) finds an entry for each i below size().
		for (int i = 0; i < parsedData.size(); i++) {
			ParsingInfo pInfo = (ParsingInfo) parsedData.get(i);

			String chapTitle = pInfo.getChapTitle();
			String dataType = "chap";
			// When ReaderStringUtil rejects the title, index 0 gets the fixed literal above and
			// every later index gets "Unknown".
			if (!ReaderStringUtil.getStringCheck(chapTitle) && i == 0) {
				chapTitle = "표지";
			}
			if (!ReaderStringUtil.getStringCheck(chapTitle) && i != 0) {
				chapTitle = "Unknown";
			}

			// An entry is written only when its file exists under the OPF directory and is not a
			// directory. For example, file "ch1.xhtml" titled "Intro" is written as
			// "chap/#/ch1.xhtml/#/Intro".
			File chapterFile = new File(rootPath + "/" + opsName + "/" + pInfo.getFileName());
			if (chapterFile.exists()) {

				if (!chapterFile.isDirectory()) {
					bufwriter.write(dataType + "/#/" + pInfo.getFileName() + "/#/" + chapTitle + "\n");
				}
			}
		}

		///////////// NCX start///////
		for (int i = 0; i < ncxFileNameList.size(); i++) {
			// The three NCX lists are appended together at each content tag, so index i refers to
			// the same navPoint in each. For example, it writes "toc/#/ch1.xhtml/#/Intro/#/sec2".
			String dataType = "toc";
			String fileName = ncxFileNameList.get(i);
			String sectionId = ncxSectionList.get(i);
			String title = ncxTitleList.get(i);
			if (ReaderStringUtil.getStringCheck(fileName)
					&& ReaderStringUtil.getStringCheck(sectionId)
					&& ReaderStringUtil.getStringCheck(title)) {
				bufwriter.write(dataType + "/#/" + fileName + "/#/" + title + "/#/" + sectionId + "\n");
			}
		}
		
		bufwriter.close();
	}

	/**
	 * XML Start Element
	 */
	@Override
	public void startElement(String uri, String elementName, String qName, Attributes attributes) throws SAXException {

		// The break stops only the attribute scan. A later element that has its own full-path
		// attribute replaces the value, so the last one in the file is used.
		if (isCntainerParsing) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getLocalName(i).equals("full-path")) {
					opfFilePath = attributes.getValue(i).toString();
					break;
				}
			}
		} else if (isOPFParsing) {
			if (elementName.equals("metadata")) {
				isMetadataTag = true;
			} else if (elementName.equals("manifest")) {
				isMetadataTag = false;
				isManifestTag = true;
				isSpineTag = false;
			} else if (elementName.equals("spine")) {
				// The spine's toc attribute is added first, so chapterList index 0 holds the NCX
				// item id, which OPFParse reads and then removes. When the attribute is absent,
				// null is added.
				chapterList.add(attributes.getValue("toc"));
				isMetadataTag = false;
				isManifestTag = false;
				isSpineTag = true;
			}
			// elementName is the local name because the factory is namespace-aware, so dc:title
			// matches "title".
			if (isMetadataTag) {
				if (elementName.equals("title")) {
					isTitleTag = true;
				} else if (elementName.equals("creator")) {
					isCreatorTag = true;
				} else if (elementName.equals("drm")) {
					isDrmTag = true;
				}
			}
			if (isManifestTag) {
				if (elementName.equals("item")) {
					String strId = "";
					String strHref = "";
					ParsingInfo structure = null;

					Boolean isImgTag = false;
					int imgCount = 0;

					// The id and href may come in any order. The store check runs after each
					// attribute and takes the file name from href when it stores the item.
					for (int i = 0; i < attributes.getLength(); i++) {
						if (attributes.getLocalName(i).equals("id")) {
							strId = attributes.getValue(i);
						} else if (attributes.getLocalName(i).equals("href")) {
							strHref = attributes.getValue(i);
						} else if (attributes.getLocalName(i).equals("media-type")) {
							// Only these media types are stored. Items such as images or
							// stylesheets are skipped, so spine refs to them never reach
							// parsedData.
							if (attributes.getValue(i).equals("application/xhtml+xml")
									|| attributes.getValue(i).equals("application/x-dtbncx+xml")
									|| attributes.getValue(i).equals("text/html")
									|| attributes.getValue(i).equals("text/xml")) {
								structure = new ParsingInfo();
								structure.setFileName(strHref);
							}
						}
						// This check runs inside the attribute loop, so an item is stored only
						// once id, href and an accepted media-type have all been seen; the file
						// name is taken from href when the item is stored.
						if (strId.length() != 0 && strHref.length() != 0 && structure != null) {
							structure.setFileName(strHref);
							manifestMap.put(strId, structure);
						}
						if (isImgTag) {
							mImgPath[imgCount] = strHref;
							imgCount++;
						}
					}
				}
			}
			if (isSpineTag) {
				if (elementName.equals("itemref")) {
					for (int i = 0; i < attributes.getLength(); i++) {
						if (attributes.getLocalName(i).equals("idref")) {
							chapterList.add(attributes.getValue(i));
						}
					}
				}
			}
		} else if (isNCXParsing) {
			// navPoint is set when a navPoint starts and cleared at its content tag. Label text
			// read in between, under navMap, becomes chapterText.
			if (elementName.equals("navMap")) {
				isNavMapTag = true;
			} else if (elementName.equals("navPoint")) {
				isNavPointTag = true;
				} else if (elementName.equals("text")) {
				isTextTag = true;
			} else if (elementName.equals("content")) {
				isNavPointTag = false;
				// Only the first attribute of content is checked, so src must be listed first.
				if (attributes.getLocalName(0).equals("src")) {
					String srcValue = attributes.getValue(0);

					//컨텐츠 id 분리
					if (srcValue.indexOf("#") > 0) {
						String[] srcArr = srcValue.split("#");
						ncxFileNameList.add(srcArr[0]);	
						if(srcArr.length>1){
							ncxSectionList.add(srcArr[1]);	
						}else{
							ncxSectionList.add("no");	
						}							
						srcValue = srcValue.substring(0, srcValue.indexOf("#"));
					} else {
						ncxFileNameList.add(srcValue);
						ncxSectionList.add("no");
					}
					
					// The title is the most recent label text, set before this content tag.
					ncxTitleList.add(chapterText);

					// 중복 등록 방지
					boolean isContainKey = ncxMap.containsKey(srcValue);
					// When several navPoints point at one file, the first title is kept. For
					// example, two entries for ch1.xhtml titled "Intro" and "Part 2" map the file
					// to "Intro".
					if (isContainKey == false) {
						ncxMap.put(srcValue, chapterText);
					}
				}
			}
		}
		// Clearing here keeps text from earlier elements out of the next captured value.
		buffer.setLength(0);
	}

	/**
	 * XML Character Read
	 */
	@Override
	public void characters(char[] ch, int start, int len) throws SAXException {
		// SAX may split one text node across calls; the flags stay set until the end tag, so
		// every chunk is kept.
		buffer.append(ch, start, len);

		// Each call re-reads the whole buffer, so the saved value grows as later chunks arrive.
		// replaceAll removes every "EPUB_" in the title, not only the leading one.
		if (isMetadataTag) {
			if (isTitleTag) {
				titleInfo = buffer.substring(0);
				
				if(titleInfo != null && titleInfo.startsWith("EPUB_")){
					titleInfo = titleInfo.replaceAll("EPUB_","");	
				}
				
			} else if (isCreatorTag) {
				creatorInfo = buffer.substring(0);
			} else if (isDrmTag) {
				drmKey = buffer.substring(0);
			}
		} else if (isNCXParsing) {
			if (isNavMapTag) {
				if (isNavPointTag) {
					if (isTextTag) {
						chapterText = buffer.substring(0);
					}
				}
			}
		}
	}

	/**
	 * XML End Element
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		// Section flags stay set here; they change only when another section starts or at
		// endDocument.
		isTitleTag = false;
		isCreatorTag = false;
		isDrmTag = false;
		isTextTag = false;
	}

	/**
	 * XML 마지막에 
	 */
	@Override
	public void endDocument() {
		// Resets mode and section flags so the next document starts from a neutral state.
		if (isCntainerParsing) {
			isCntainerParsing = false;
		}
		if (isOPFParsing) {
			isOPFParsing = false;
		}
		if (isNCXParsing) {
			isNCXParsing = false;
		}
		if (isMetadataTag) {
			isMetadataTag = false;
		}
		if (isManifestTag) {
			isManifestTag = false;
		}
		if (isSpineTag) {
			isSpineTag = false;
		}
		if (isTitleTag) {
			isTitleTag = false;
		}
		if (isCreatorTag) {
			isCreatorTag = false;
		}
		if (isNavPointTag) {
			isNavPointTag = false;
		}
		if (isNavMapTag) {
			isNavMapTag = false;
		}
		if (isTextTag) {
			isTextTag = false;
		}
	}

	/**
	 * container.xml 파일 Parse
	 * 
	 * @throws SAXException
	 */
	private void ContainerParse() throws SAXException, IOException, Exception {
		// Drives the whole sequence: container, then OPF (needs opfFilePath), then NCX (needs
		// ncxFilePath and parsedData).
		isCntainerParsing = true;
		File file = new File(rootPath + "/META-INF/container.xml");

		parser.parse(file, this);

		OPFParse();
		NCXParsing();
	}

	/**
	 * OPF 파일 파싱
	 * 
	 * @throws SAXException
	 */
	private void OPFParse() throws SAXException, IOException, Exception {
		isOPFParsing = true;
		// A fresh factory and parser are built for this document, with the same entity settings.
		parserFact = SAXParserFactory.newInstance();
		parserFact.setNamespaceAware(true);
		parserFact.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parserFact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser = parserFact.newSAXParser();
		File file = new File(rootPath + "/" + opfFilePath);

		parser.parse(file, this);

		// OPF파일 spine항목의 첫번째 idref는 NCX파일의 정보
		ParsingInfo firstInfo = (ParsingInfo) manifestMap.get(chapterList
				.get(0));
		// If the spine has no toc attribute or it names no accepted manifest item, ncxFilePath
		// stays empty and the NCX file is not parsed.
		if (firstInfo != null) {
			ncxFilePath = firstInfo.getFileName();
		}

		// OPF파일 spine항목의 첫번째 idref정보 삭제(NCX파일의 idref)
		chapterList.remove(0);

		// Builds parsedData in spine order and skips ids that have no stored item. For example,
		// spine [c1, img, c2] with img unstored gives 0→c1 and 1→c2.
		int index = 0;
		for (String temp : chapterList) {
			ParsingInfo pInfo = (ParsingInfo) manifestMap.get(temp);
			if (pInfo != null) {
				parsedData.put(index, manifestMap.get(temp));
				index++;
			}
		}

		// Once parsedData is built, the manifest and spine data are no longer used.
		manifestMap.clear();
		chapterList.clear();

		chapterList = null;
		manifestMap = null;
	}

	/**
	 * NCX 파일 파싱
	 * 
	 * @throws SAXException
	 */
	private void NCXParsing() throws SAXException, IOException, Exception {
		isNCXParsing = true;

		parserFact = SAXParserFactory.newInstance();
		parserFact.setNamespaceAware(true);
		parserFact.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parserFact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser = parserFact.newSAXParser();

		String[] strArr = opfFilePath.split("/");

		opsName = "";
		// Each pass appends one directory, so the whole directory path of the OPF file is kept.
		// For "OEBPS/content.opf" opsName is "/OEBPS"; for "a/b/c.opf" it is "/a/b"; at
		// the root it stays empty.
		for (int i = 0; i < strArr.length - 1; i++) {
			opsName = opsName + "/" + strArr[i];
		}

		// The NCX href is relative to the OPF directory. For example, rootPath "book", opsName
		// "/OEBPS" and "toc.ncx" give "book/OEBPS/toc.ncx".
		File file = new File(rootPath + opsName + "/" + ncxFilePath);
		if (ncxFilePath.length() != 0) {
			parser.parse(file, this);
		}

		ncxMap.keySet().toArray();
		// Titles are matched by exact string: the manifest href must equal the NCX src without its
		// fragment. For example, href "Text/ch1.xhtml" matches only src "Text/ch1.xhtml".
		for (int i = 0; i < parsedData.size(); i++) {

			ParsingInfo pInfo = (ParsingInfo) parsedData.get(i);
			String strLink = pInfo.getFileName();
			boolean isContainKey = ncxMap.containsKey(strLink);
			if (isContainKey) {
				String strChapterTitle = ncxMap.get(strLink);
				pInfo.setChapTitle(strChapterTitle);
				// Puts back the same object under its index, so the keys and their order do not
				// change.
				parsedData.put(i, pInfo);
			}
		}
	}

}
