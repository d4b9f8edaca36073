/*
 * Holds process-wide reader settings in a lazily created singleton. These are the Application
 * whose assets other classes use, directory names for downloaded and current books, a preference
 * name, a bookmark icon resource ID, and two slots of book paths and metadata. Callers set values
 * and read them back by slot index; nothing here persists them.
 */
package com.fenvovik.ebook.common.b2c.reader.common;

import android.app.Application;

public class EpubConfiguration {
	private String downloadBookDirectory = "Kyobo/B2BTablet";
	private String currentDownloadBookDirectory = "currentDownload";
	private String currentBookDirectory = "current";
	private Application application;
	private String preferenceName;
	private int bookmarkIconID;
	
	/**
	 * Created by the first getInstance call that finds it null.
	 */
	private static EpubConfiguration instance;
	
	/**
	 * Holds exactly two slots, so every index-based accessor accepts only 0 or 1; any other index
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private BookPath[] path;
	
	public static EpubConfiguration getInstance() {
		if( instance == null) {
			synchronized (EpubConfiguration.class) {
				instance = new EpubConfiguration();
			}
		}
		return instance;
	}
	
	private EpubConfiguration() {
		path = new BookPath[2];
		path[0] = new BookPath();
		path[1] = new BookPath();
	}
	
	/**
	 * Must be called before BundleInstall.openAsset, which reads assets through this Application.
	 */
	public void setApplicatoin(Application application) {
		this.application = application;
	}
	
	public Application getApplication() {
		return this.application;
	}
	
	public void setCurrentBookDirectory(String currentBookDirectory) {
		this.currentBookDirectory = currentBookDirectory;
	}
	
	public String getCurrentBookDirectory() {
		return this.currentBookDirectory;
	}
	
	public void setDownloadBookDirectory(String downloadBookDirectory) {
		this.downloadBookDirectory = downloadBookDirectory;
	}
	
	public String getDownloadBookDirectory() {
		return this.downloadBookDirectory;
	}
	
	public void setCurrentDownloadBookDirectory(String currentDownloadBookDirectory) {
		this.currentDownloadBookDirectory = currentDownloadBookDirectory;
	}
	
	public String getCurrentDownloadBookDirectory() {
		return this.currentDownloadBookDirectory;
	}
	
	public void setPreferenceName(String preferenceName){
		this.preferenceName = preferenceName;
	}
	
	public String getPreferenceName(){
		return this.preferenceName;
	}
	
	public void setBookmarkIconID(int bookmarkIconID){
		this.bookmarkIconID = bookmarkIconID;
	}
	
	public int getBookmarkIconID(){
		return this.bookmarkIconID;
	}
	
	/**
	 * args needs at least ten entries in the order epub, cover, meta, toc, barcode, title, author,
	 * publisher, genre, total page. A shorter array throws partway through, leaving the earlier
	 * fields already replaced.
	 */
	public void setPath(int index, String[] args) {
		path[index].set(args);
	}
	
	public String getBookEpub(int index) {
		return path[index].getEpub();
	}
	
	public String getBookCover(int index) {
		return path[index].getCover();
	}
	
	public String getBookMeta(int index) {
		return path[index].getMeta();
	}
	
	public String getBookToc(int index) {
		return path[index].getToc();
	}
	
	public String getBookBarcode(int index) {
		return path[index].getBarcode();
	}
	
	public String getBookTitle(int index) {
		return path[index].getTitle();
	}
	
	public String getBookAuthor(int index) {
		return path[index].getAuthor();
	}
	
	public String getBookPublisher(int index) {
		return path[index].getPublisher();
	}
	
	public String getBookGenre(int index) {
		return path[index].getGenre();
	}
	
	/**
	 * Returned as a String, not a number, so callers must parse it themselves.
	 */
	public String getBookTotalPage(int index) {
		return path[index].getTotalPage();
	}

	/**
	 * An inner, non-static class, so each slot is tied to the singleton that created it. Every
	 * field starts as Unknown except total page, which starts at 167 until set replaces it.
	 */
	private class BookPath {
		private String epub = "Unknown";
		private String cover = "Unknown";
		private String meta = "Unknown";
		private String toc = "Unknown";
		private String barcode = "Unknown";
		private String title = "Unknown";
		private String author = "Unknown";
		private String publisher = "Unknown";
		private String genre = "Unknown";
		private String totalpage = "167";
		
		public BookPath() {
		
		}
		
		public void set(String[] args) {
			epub = args[0];
			cover = args[1];
			meta = args[2];
			toc = args[3];
			barcode = args[4];
			title = args[5];
			author = args[6];
			publisher = args[7];
			genre = args[8];
			totalpage = args[9];
		}
		
		public String getEpub() {
			return epub;
		}
		
		public String getCover() {
			return cover;
		}
		
		public String getMeta() {
			return meta;
		}
		
		public String getToc() {
			return toc;
		}
		
		public String getBarcode() {
			return barcode;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getAuthor() {
			return author;
		}
		
		public String getPublisher() {
			return publisher;
		}
		
		public String getGenre() {
			return genre;
		}
		
		public String getTotalPage() {
			return totalpage;
		}
	}
}
