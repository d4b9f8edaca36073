package com.fenvovik.ebook.common.b2c.store;

import android.graphics.Bitmap;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.StartMain;
import com.fenvovik.ebook.common.b2c.common.BookInfo;
import com.fenvovik.ebook.common.b2c.common.CommentInfo;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.FileUtil;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.JSONFileManager;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.reader.common.CacheInstall;
import com.fenvovik.ebook.common.b2c.reader.common.Install;
import com.fenvovik.ebook.common.b2c.reader.common.ParsingEngine;
import com.fenvovik.ebook.common.b2c.reader.epub.EpubViewHelper;
import com.fenvovik.ebook.common.b2c.reader.epub.IViewHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.List;

import udk.android.util.CloseUtil;

/**
 * Holds the state of one store download: the book metadata set through the setters, the input
 * stream, and the temp file the current step writes. Each step reassigns tempFile, so instances
 * are not safe to share across threads or across concurrent downloads.
 */
public class StoreFileDownloadMgr {
	/**
	 * 파일 다운로드 시 사용하는 버퍼사이즈
	 */
	public static final int FILEDOWN_BUFFER_SIZE = 4096;

	/**
	 * 다운로드 캐시 디렉토리 안의 임시 저장 파일 및 도서 관련 파일 경로의 상수
	 */
	public static String BOOK_DATAFILE = "/book.dat";
	public static String COVER_FILE = "/cover";
	public static String METADATA_FILE = "/metadata";
	public static String TOC_FILE = "/toc";
	public static String NOMEDIA = "/.nomedia";

	private BufferedInputStream downloadInputStream; // 도서로 부터 얻어진 Stream
	private String imageUrl = ""; // 도서의 image_url
	private String barCode = ""; // 도서의 barcode
	private String publisher = ""; // 도서의 publisher
	private String classCode = ""; // 도서의 class_code
	private String className = ""; // 도서의 class_name
	private String pageCount = ""; // 도서의 총페이지
	private String cateCode = "";
	private String subBarcode = "";
	private String mTitle = "";
	private String mAuthor = "";
	private String mFileType = "";
	private Bitmap imageBitmap = null; // 도서의 표지
	private File tempFile = null; // 임시로 생성되는 도서파일
	private ParsingEngine parsEngine = null;
	
	/**
	 * Read once at construction; every cache path below is built as getCacheDir() + "/" + this
	 * name + a file constant, so the constants must keep their leading slash.
	 */
	private String currentDownloadDir = EBookCaseApplication.Instance().getResources().getString(R.string.current_download_book_directory);

	private final int MAKE_FILE_STREAM = 0; // 도서파일 생성
	private final int MAKE_IMAGE_STREAM = 1; // image file 생성
	/**
	 * Expected byte count of the download; the plain file path treats a shorter file as an error,
	 * and the sync path requires an exact match.
	 */
	private int maxCnt; // 파일의 총 사이즈

	/**
	 * 커버 생성시에 이미지 파일명에 포함되는지 찾는 스트링들의 배열
	 */
	private String[] coverConsentArray = { "cover", "standard_coverimage",
			"coverimage", "bookcover", "img0", "img1" };

	/**
	 * download stream setter
	 * 
	 * @param downloadInputStream
	 */
	public void setDownloadInputStream(BufferedInputStream downloadInputStream) {
		this.downloadInputStream = downloadInputStream;
	}

	/**
	 * image url setter
	 * 
	 * @param imageUrl
	 */
	public void setImgUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * barcode setter
	 * 
	 * @param barCode
	 */
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	/**
	 * publisher setter
	 * 
	 * @param publisher
	 */
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	/**
	 * class code setter
	 * 
	 * @param classCode
	 */
	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	/**
	 * class name setter
	 * 
	 * @param className
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * cate code setter
	 * 
	 * @param cateCode
	 */
	public void setCateCode(String cateCode) {
		this.cateCode = cateCode;
	}

	/**
	 * page count setter
	 * 
	 * @param pageCount
	 */
	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * subbarcode getter
	 * 
	 * @return
	 */
	public String getSubBarcode() {
		return this.subBarcode;
	}

	/**
	 * subbarcode setter
	 * 
	 * @param subBarcode
	 */
	public void setSubBarcode(String subBarcode) {
		this.subBarcode = subBarcode;
	}

	/**
	 * download file size getter
	 * 
	 * @return
	 */
	public int getMaxCnt() {
		return maxCnt;
	}

	/**
	 * download file size setter
	 * 
	 * @param total
	 */
	public void setMaxCnt(int total) {
		this.maxCnt = total;
	}

	/**
	 * book title setter
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * book author setter
	 * 
	 * @param author
	 */
	public void setAuthor(String author) {
		this.mAuthor = author;
	}

	/**
	 * fileType getter
	 * 
	 * @return
	 */
	public String getFileType() {
		return this.mFileType;
	}

	/**
	 * fileType setter
	 * 
	 * @param fileType
	 */
	public void setFileType(String fileType) {
		this.mFileType = fileType;
	}

	/**
	 * @return boolean 다운로드의 필요한 데이터가 정상이면 true; 아니면 false
	 */
	public boolean runChk() {
		// Checks only the fields needed to install a store book; title, author, subBarcode and
		// file type may stay empty.
		return this.downloadInputStream != null && this.imageUrl != null
				&& !"".equals(this.imageUrl) && this.barCode != null
				&& !"".equals(this.barCode) && this.publisher != null
				&& !"".equals(this.publisher) && this.classCode != null
				&& !"".equals(this.classCode) && this.className != null
				&& !"".equals(this.className) && this.pageCount != null
				&& !"".equals(this.pageCount) && this.cateCode != null
				&& !"".equals(this.cateCode);
	}

	/**
	 * image Url로 부터 얻어진 data를 bitmap으로 변환시켜 bitmap 객체에 삽입한다.
	 * 
	 * @return boolean data전환에 성공하면 true; 아니면 false
	 */
	private boolean changeBitmapFromImageUrl() {
		boolean success = false;

		try {
			imageBitmap = BitmapManager.ImgRscToBitmap(this.imageUrl);

			if (imageBitmap != null) {
				success = true;
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}

		return success;
	}

	/**
	 * 도서 파일을 생성한다.(임시 파일이 생성된다.)
	 * 
	 * @return int 성공 시 MAKE_FILE_OK, 실패 시 MAKE_FILE_ERROR를 return한다.
	 */
	public int epubFileDownload() {
		int result = CustomAlertDialog.MAKE_FILE_ERROR;
		this.tempFile = new File(EBookCaseApplication.Instance().getCacheDir(), "/" + this.currentDownloadDir);
		result = createChcheCurrentDirFile(BOOK_DATAFILE);
		// createChcheCurrentDirFile returns SD_CARD_ACCESS_OK, which this compares against 0; if
		// that code changes, the stream is never written.
		if (result == 0) {
			result = makeStream(MAKE_FILE_STREAM);
		}
		return result;
	}
	
	/**
	 * 이북케이스 다운로드 폴더 체크 
	 * 
	 */
	public void chkFenvovikEbookCaseDir(){
		
		String sdcard = HandlePreference.getInternalSDPath();
        
        File tempfile = new File(sdcard + "/" + EBookCaseApplication.Instance().getResources().getString(R.string.download_book_directory));
		
		if(!tempfile.exists()){
			//루트 경로 생성 
			FileUtil.makeSDCardBookDataDirctory();
		}
	}

	/**
	 * 도서 cover 파일을 생성한다.(임시 파일이 생성된다.)
	 * 
	 * @return int 성공 시 MAKE_IMG_FILE_OK, 실패 시 MAKE_IMG_FILE_ERROR를 return한다.
	 */
	public int imageFileDownload() {
		int result = CustomAlertDialog.MAKE_IMG_FILE_ERROR;
		chkFenvovikEbookCaseDir();
		this.tempFile = new File(EBookCaseApplication.Instance().getCacheDir(), "/" + this.currentDownloadDir);
		result = createChcheCurrentDirFile(COVER_FILE);
		// Same 0 comparison as in epubFileDownload; on failure the SD access error code is
		// returned in place of an image error.
		if (result == 0) {
			result = makeStream(MAKE_IMAGE_STREAM);
		}
		return result;
	}
	
	/**
	 * 주어진 경로에 다운로드 스트림을 파일로 저장한다.
	 */
	public int commentFileDownload(String downFilePath){
		int result;
		
		// Writes straight to the caller's path with no cache directory setup, so the parent
		// directory must already exist.
		this.tempFile = new File(downFilePath);
		result = makeSyncStream(MAKE_FILE_STREAM);
		
		return result;
	}
	
	/**
	 * 동기화 파일을 받기 위해 임시 파일에 쓰는 스트림을 생성한다.
	 * 
	 * @param workType : MAKE_FILE_STREAM
	 * @return int 성공 시 MAKE_FILE_OK, 실패 시 MAKE_FILE_ERROR 또는 MAKE_SIZE_ERROR를 return한다.
	 */
	private int makeSyncStream(int workType) {
		// Set to MAKE_FILE_ERROR if opening the output file throws.
		int result = 0;

		try {
			BufferedOutputStream fos = new BufferedOutputStream(
					new FileOutputStream(tempFile));

			switch (workType) {
			case MAKE_FILE_STREAM:
				result = makeSyncFileStream(fos);
				break;
			}
			fos.close();

		} catch (Exception e) {
			result = CustomAlertDialog.MAKE_FILE_ERROR;
			CloseUtil.close(downloadInputStream);
		}

		return result;
	}

	/**
	 * 생성된 동기화 파일 스트림을 임시 path에서 쓰도록 파일 스트림을 생성한다.
	 * 
	 * @param fos
	 * @return int 성공 시 MAKE_FILE_OK, 실패 시 MAKE_FILE_ERROR를 return한다.
	 */
	private int makeSyncFileStream(BufferedOutputStream fos) {
		try {
			// 프로세스 다이얼로그 콜백 함수를 호출하기 위한 클래스 객체 생성
			GuiControlHandler guiControl = GuiControlHandler.getInstance();
			IGuiControl outputObj = guiControl.getOutputObj();
			int i = 0;

			BufferedOutputStream out = new BufferedOutputStream(fos,
					FILEDOWN_BUFFER_SIZE);
			BufferedInputStream in = new BufferedInputStream(
					downloadInputStream, FILEDOWN_BUFFER_SIZE);
			byte[] buffer = new byte[FILEDOWN_BUFFER_SIZE];
			int amountRead;
			int totalRead = 0;

			try {
				while (true) {// data다 읽을때까지 반복문
					synchronized (buffer) {
						amountRead = in.read(buffer);
						// Progress advances once per read call, whatever the number of bytes read,
						// so the dialog step count depends on how the stream is chunked.
						outputObj.updateProcessDialog(i);
						i++;

						if (amountRead == -1) {
							break;
						} else {
							out.write(buffer, 0, amountRead);
							totalRead += amountRead;
						}
					}
				}

			} catch (Exception ex) {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}
			finally
			{
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}
			downloadInputStream.close();

			// The download counts only if exactly getMaxCnt() bytes arrived; a short or long file
			// is deleted and MAKE_SIZE_ERROR is returned.
			if (totalRead != getMaxCnt()) {
				if (tempFile.isFile()) {
					tempFile.delete();
				}
				return CustomAlertDialog.MAKE_SIZE_ERROR;
			}

			// Moves the dialog to its final step, counted in buffer-sized units; for example 10000
			// bytes / 4096 = step 2.
			int target_size = getMaxCnt() / FILEDOWN_BUFFER_SIZE;
			outputObj.updateProcessDialog(target_size);

		}

		catch (Exception ex) {

			if (tempFile.isFile()) {
				tempFile.delete();
			}

			return CustomAlertDialog.MAKE_FILE_ERROR;
		}

		return CustomAlertDialog.MAKE_FILE_OK;

	}

	/**
	 * 생성된 DownloadInputStream을 가지고 임시 path에서 쓰도록 파일 스트림을 생성한다.
	 * 
	 * @param workType : MAKE_IMAGE_STREAM, MAKE_FILE_STREAM 중 하나 (작업 타
	 *            입에 따라 각각 image file, book file 생성)
	 * @return int 성공 시 MAKE_FILE_OK, 실패 시 MAKE_FILE_ERROR를 return한다.
	 */
	private int makeStream(int workType) {
		// Stays 0 if opening the output file throws.
		int result = 0;

		try {
			BufferedOutputStream fos = new BufferedOutputStream(
					new FileOutputStream(tempFile));

			switch (workType) {
			case MAKE_IMAGE_STREAM:
				result = makeImageStream(fos);
				break;
			case MAKE_FILE_STREAM:
				result = makeFileStream(fos);
				break;
			}
			// Runs after the inner stream wrapping fos has already been closed, so this is a
			// second close.
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 생성된 도서 파일 스트림을 임시 path에서 쓰도록 파일 스트림을 생성한다.
	 * 
	 * @param fos
	 * @return int 성공 시 MAKE_FILE_OK, 실패 시 MAKE_FILE_ERROR를 return한다.
	 */
	private int makeFileStream(BufferedOutputStream fos) {
		try {
			// 프로세스 다이얼로그 콜백 함수를 호출하기 위한 클래스 객체 생성
			GuiControlHandler guiControl = GuiControlHandler.getInstance();
			IGuiControl outputObj = guiControl.getOutputObj();
			int i = 0;
			int processSize = 0;

			BufferedOutputStream out = new BufferedOutputStream(fos,
					FILEDOWN_BUFFER_SIZE);
			BufferedInputStream in = new BufferedInputStream(
					downloadInputStream, FILEDOWN_BUFFER_SIZE);
			byte[] buffer = new byte[FILEDOWN_BUFFER_SIZE];
			int amountRead;

			try {
				while (true) {// data다 읽을때까지 반복문
					synchronized (buffer) {
						amountRead = in.read(buffer);
						// When the stream ends, read returns -1 and that is added here before the
						// break; the counter is thrown away right after, so it does not matter.
						processSize += amountRead;
						// Advances progress once per 4096 bytes read; for example reads of 3000
						// and 3000 bytes give a total of 6000, one step, and 1904 carried over.
						if (processSize >= FILEDOWN_BUFFER_SIZE) {
							processSize -= FILEDOWN_BUFFER_SIZE;
							outputObj.updateProcessDialog(i);
							i++;
						}

						if (amountRead == -1) {
							break;
						} else {
							out.write(buffer, 0, amountRead);
						}
					}
				}

			} catch (Exception ex) {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}

				ex.printStackTrace();
			}
			finally
			{
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}

			downloadInputStream.close();

			int target_size = getMaxCnt() / FILEDOWN_BUFFER_SIZE;
			outputObj.updateProcessDialog(target_size);

			// Only a file shorter than the expected size fails; a longer file passes. The partial
			// file is not deleted on this path.
			if (getMaxCnt() > tempFile.length()) {
				return CustomAlertDialog.MAKE_FILE_ERROR;
			} 
		}

		catch (Exception ex) {
			return CustomAlertDialog.MAKE_FILE_ERROR;
		}

		return CustomAlertDialog.MAKE_FILE_OK;

	}

	/**
	 * 생성된 도서 image file 스트림을 임시 path에서 쓰도록 파일 스트림을 생성한다.(image compress change)
	 * 
	 * @param fos
	 * @return int 성공 시 MAKE_IMG_FILE_OK, 실패 시 MAKE_IMG_FILE_ERROR를 return한다.
	 */
	private int makeImageStream(BufferedOutputStream fos) {
		int result = CustomAlertDialog.MAKE_IMG_FILE_ERROR;

		if (!changeBitmapFromImageUrl()) {
			return CustomAlertDialog.MAKE_IMG_FILE_ERROR;
		}

		// Re-encodes the cover as JPEG at quality 70, whatever format the source image had.
		if (!imageBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
			return CustomAlertDialog.MAKE_IMG_FILE_ERROR;
		}
		result = CustomAlertDialog.MAKE_IMG_FILE_OK;
		return result;
	}

	/**
	 * 현재 다운로드 캐시 디렉토리의 도서 임시 파일들을 정리한다.
	 * 
	 * @return int CacheInstall의 처리 결과를 return한다.
	 */
	public int initCasheDir() {
		int result = com.fenvovik.ebook.common.b2c.reader.common.CacheInstall
				.cacheUnInstallCurrentDownloadDir();
		return result;
	}

	/**
	 * 도서 파일을 파싱하는 함수이다. (parsing engine을 수행한다.)
	 * 
	 * @return int 성공 시 PARSING_OK, 실패 시 PARSING_ERROR를 return한다.
	 */
	public int fileParsing() {
		try {
			File currentFile = new File(
					EBookCaseApplication.Instance().getCacheDir(), "/"
							+ currentDownloadDir + "/book");
			tempFile = new File(EBookCaseApplication.Instance().getCacheDir(), "/" + this.currentDownloadDir
					+ BOOK_DATAFILE);
			parsEngine = new ParsingEngine();
			
			parsEngine.setRootPath(currentFile.getPath());
			parsEngine.setBookBarcode(barCode);
			parsEngine.setBookFileSize(String.valueOf(maxCnt));
			parsEngine.parsingEngine();
			
			// parsEngine was just assigned, so this check is never true; parser failures surface
			// only as exceptions.
			if (parsEngine == null) {
				return CustomAlertDialog.PARSING_ERROR;
			}
		} catch (Exception ex) {
			return CustomAlertDialog.PARSING_ERROR;
		}
		return CustomAlertDialog.PARSING_OK;
	}

	/**
	 * 다운로드된 DRM 도서 파일을 Unzip한다.
	 * 
	 * @return int 성공 시 UNZIP_DRM_OK, 실패 시 UNZIP_DRM_ERROR를 return한다.
	 */
	public int unZipDRMOfDownload() {
		try {
			File currentFile;
			
			// EPUB books are unpacked straight into their final SD install folder, chosen from the
			// last book oid in the database; other types go to the cache "book" folder.
			if(this.getFileType().toLowerCase().equals("epub")){
				String download_dir_name = HandlePreference.getInternalSDPath();
				String download_book_directory = EBookCaseApplication.Instance().getResources().getString(R.string.download_book_directory);
				download_book_directory = download_book_directory + "/" + Install.getInstallPosition(SQLiteBooksDatabase.getInstance().selectLastBookOid());
				
				FileUtil.makeFilesDirectory(download_book_directory);
				currentFile = new File(download_dir_name + File.separator + download_book_directory);
			}
			else
			{
				currentFile = new File(EBookCaseApplication.Instance().getCacheDir(), "/"
						+ this.currentDownloadDir + "/book");
			}

			tempFile = new File(EBookCaseApplication.Instance().getCacheDir(), "/"
					+ this.currentDownloadDir + BOOK_DATAFILE);

			int result = com.fenvovik.ebook.common.b2c.common.FileUtil
					.unZipDRMOfDownload(tempFile, currentFile);

			// The downloaded archive is deleted only for EPUB; other types keep book.dat in the
			// cache for the install step.
			if(this.getFileType().toLowerCase().equals("epub")){
				tempFile.delete();
			}			
			
			if (result != 0) {
				return CustomAlertDialog.UNZIP_DRM_ERROR;
			}
		} catch (FileNotFoundException e) {
			return CustomAlertDialog.UNZIP_DRM_ERROR;

		} catch (IOException e) {
			return CustomAlertDialog.UNZIP_DRM_ERROR;
		} catch (Exception e) {
			return CustomAlertDialog.UNZIP_DRM_ERROR;
		}

		return CustomAlertDialog.UNZIP_DRM_OK;
	}

	/**
	 * Returns the result of extractZIP, or -1 if any exception was thrown.
	 */
	public int unZipNoneDrmOfImport(File compressFile, File extractPath) {
		try {
			int result = FileUtil.extractZIP(compressFile, extractPath);
			return result;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int nonDrmDBinsertOfImport(File compressFile, String extractPath) {
		try {
			// The last path segment becomes the book key; for example ".../abc" gives barcode
			// "mybookabc". Importing the same folder name twice gives the same barcode.
			String strFileName = extractPath.substring(
					extractPath.lastIndexOf("/") + 1, extractPath.length());
			String strBarcode = "mybook" + strFileName;
			BookInfo minfo = new BookInfo();
			// A file name with no dot makes lastIndexOf return -1, substring throws, and the
			// method returns -1 before any insert.
			minfo.title = compressFile.getName().substring(0,
					compressFile.getName().lastIndexOf("."));
			minfo.barCode = strBarcode;
			minfo.author = "";
			minfo.publisher = "";
			minfo.publishDate = "";
			minfo.genre = "mybook";
			minfo.category = "mybook";
			minfo.totalPage = 0;
			minfo.importDate = new Date(System.currentTimeMillis());
			minfo.rootPath = extractPath;

			SQLiteBooksDatabase.getInstance().insertBookInfo(minfo);

			IViewHelper epubhelper = new EpubViewHelper();
			epubhelper.addEpubBook(minfo.rootPath, strBarcode, minfo.title,
					minfo.author, minfo.publisher, "", minfo.genre, "0",
					"nonDrm", minfo.category, "", "");
			
			//임포트 등록할때 주석 등록할수 있는 파일 생성시켜준다.
			commentDataInit(minfo.barCode, minfo.subBarcode, "epub", minfo.rootPath, "");
			
			FileUtil.makeNoMediaFile(minfo.rootPath);

			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Tries the name keywords in priority order and copies the first image whose name contains one
	 * to rootPath/cover. It also returns 0 when no image matches.
	 */
	public int makeEpubCover(String rootPath) {
		try {
			String[] filterMp3 = { "jpg", "png", "gif" };
			List<File> mediaList = null;

			mediaList = FileUtil.listFiles(new File(rootPath), filterMp3);

			// The outer loop runs over keywords, so an earlier keyword wins even if a later one
			// matches a file listed earlier.
			for (int i = 0; i < coverConsentArray.length; i++) {
				for (int j = 0; j < mediaList.size(); j++) {
					if (mediaList.get(j).exists()) {
						if (mediaList.get(j).getName()
								.indexOf(coverConsentArray[i]) > -1) {
							FileUtil.fileCopy(mediaList.get(j), new File(
									rootPath, "/cover"));
							return 0;
						}
					}
				}
			}

			return 0;

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * 다운로드 된 파일을 설치해 주는 함수 이다.
	 * 
	 * @return int 성공 시 INSTALL_OK, 실패 시 INSTALL_ERROR를 return한다.
	 */
	public int fileInstallToSdcard() {
		try {
			
			// This fixed cache path sets the free-space requirement, while the files below are
			// read through getCacheDir().
			File current_tmepFile = new File("/data/data/com.fenvovik.ebook.ebookcase/cache/currentDownload");
			long target_size = FileUtil.dirLength(current_tmepFile);
			
			int result = chkSdcard(target_size);
			if (result != CustomAlertDialog.SD_CARD_CHK_OK) {
				return result;
			}
			
			File bookFile = new File(EBookCaseApplication.Instance().getCacheDir(), "/" + this.currentDownloadDir
					+ BOOK_DATAFILE);
			File coverfile = new File(EBookCaseApplication.Instance().getCacheDir(), "/" + this.currentDownloadDir
					+ COVER_FILE);

			BookInfo info = new BookInfo();
			info.barCode = barCode;
			info.title = mTitle;
			info.author = mAuthor;
			info.publisher = publisher;
			info.genre = className;
			// A non-numeric or empty pageCount throws NumberFormatException here, and the method
			// returns INSTALL_ERROR.
			info.totalPage = Long.parseLong(pageCount);
			info.category = cateCode;
			info.importDate = new Date(System.currentTimeMillis());
			info.subBarcode = subBarcode;

			Install.downloadInstall(info, bookFile, coverfile);
			// The cache is cleared only after a successful install; if install fails, the temp
			// files remain.
			initCasheDir();
		} catch (Exception ex) {
			return CustomAlertDialog.INSTALL_ERROR;
		}

		return CustomAlertDialog.INSTALL_OK;
	}

	/**
	 * Makes the cache download folder, then an empty file named by fileDir inside it; if the file
	 * already exists it is kept as is, and the stream that opens it next truncates it.
	 */
	private int createChcheCurrentDirFile(String fileDir) {
		try {
			tempFile = new File(EBookCaseApplication.Instance().getCacheDir(), "/" + this.currentDownloadDir);
			if(!tempFile.exists()){
				tempFile.mkdirs();
			}
			
			tempFile = new File(EBookCaseApplication.Instance().getCacheDir(), "/" + this.currentDownloadDir
					+ fileDir);
			if (!tempFile.isFile()) {
				tempFile.createNewFile();				
			}
		} catch (IOException e) {
			return CustomAlertDialog.SD_CARD_ACCESS_ERROR;
		}
		return CustomAlertDialog.SD_CARD_ACCESS_OK;
	}

	/**
	 * sdcard의 상태와 사용가능공간을 체크한다
	 * 
	 * @return int 성공 시 SD_CARD_CHK_OK, 실패 시 오류 코드를 return한다.
	 */
	public int chkSdcard(long dwFileSize) {
		int nResult = CustomAlertDialog.SD_CARD_CHK_OK;

		int sdcardChk = HandlePreference.checkSDCard();
		// Fixed codes: 18 when checkSDCard returns 2, 19 when it returns 1, and 20 when the
		// free-space check returns nonzero. StartMain.status records the raw check value.
		if (sdcardChk == HandlePreference.SD_CARD_NONE) {
			StartMain.status = sdcardChk;
			nResult = CustomAlertDialog.NOT_SD_CARD;
		} else if (sdcardChk == HandlePreference.SD_CARD_NO_SPACE) {
			StartMain.status = sdcardChk;
			nResult = CustomAlertDialog.SD_CARD_NO_SPACE;
		} else {
			sdcardChk = HandlePreference.checkSDCard(dwFileSize);
			if (sdcardChk != HandlePreference.SD_CARD_OK) {
				StartMain.status = sdcardChk;
				nResult = CustomAlertDialog.SD_CARD_MEMORY_SPACE_LACK;
			}
		}

		return nResult;
	}
	
	/**
	 * 코멘트 관련한 기본데이터 입력 
	 */
	public void commentDataInit(String barcode, String subBarcode, String fileType, String rootPath, String userId){
		try {
			
			CommentInfo commentInfo = new CommentInfo();
			commentInfo.setBarCode(barcode);
			commentInfo.setSubBarcode(subBarcode);
			commentInfo.setUserId(userId);
			// File type is always "epub" here; the fileType parameter is ignored.
			commentInfo.setFileType("epub");
			commentInfo.setCommentType("B");
			commentInfo.setDeviceType("2");
			
			JSONFileManager.getInstance().makeCommentInfoJSON(rootPath, commentInfo);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
