package com.fenvovik.ebook.common.b2c.reader.epub.data;

/**
 * Tracks how far a search list has been scanned in one chapter; both values start at 0.
 */
public class SearchListIndexorData 
{
	//검색리스트에서 해당 단어를 색인할때 필요한 정보 클래스 
	
	//서치리스트 검색한 단어의 챕터 고유번호;
	private int mChapterIndex;
	// 검색리스트 검색한 부분까지 위치
	private int mListPosition;
	
	public SearchListIndexorData()
	{
		mChapterIndex = 0;
		mListPosition = 0;
	}
	
	public int getChapterIndex() {
		return mChapterIndex;
	}
	public void setChapterIndex(int mChapterIndex) {
		this.mChapterIndex = mChapterIndex;
	}
	public int getListPosition() {
		return mListPosition;
	}
	public void setListPosition(int mListPosition) {
		this.mListPosition = mListPosition;
	}
	
}
