package udk.android.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	/**
	 * 단순히 파일 복사. 경로 없으면 생성하고 파일 없으면 생성해서 복사한다.
	 * @param aSrcFile 대상
	 * @param aTgtFile 복사될 위치
	 * @return 복사결과
	 */
	public static boolean copyFileSimply( File aSrcFile, File aTgtFile ) {

		boolean rtn = false;
		
		FileInputStream in = null;
		FileOutputStream out = null;
		
		try {
			
			File parentDir = aTgtFile.getParentFile();
			
			// Missing parent directories are created before the target is opened.
			if ( parentDir != null && !parentDir.exists() ) {
				
				parentDir.mkdirs();
			}
			
			in = new FileInputStream(aSrcFile);
			out = new FileOutputStream(aTgtFile);
			
			IOUtil.streamBytes(in, out);
			
			rtn = true;
		}
		catch ( Exception e ) {
			
			System.out.println("FILE COPY FAILURE : " + e.getMessage());
		}
		finally {
			
			try {

				if ( null != in ) {
					
					in.close();
				}
				if ( null != out ) {
					
					out.close();
				}
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		
		return rtn;
	}
	
	public static boolean copyFileSimply( String aSrcFileAbsPath, String aTgtFileAbsPath ) {

		return copyFileSimply(new File(aSrcFileAbsPath), new File(aTgtFileAbsPath));
	}
	
	/**
	 * 파일 지우기(하위포함)
	 * @param aFile 제거할 파일(java.io.File)
	 * @return 제거 여부
	 */
	public static boolean deleteFileWithSub(File aFile) {

		boolean lReturn = false;

		if (aFile.exists()) {
			
			// 가장 깊은 첫 번째 하위 항목부터 하나씩 지우고, 대상 자신이 지워질 때까지 반복
			while (true) {
				
				File[] files = aFile.listFiles();
				File file = aFile;
				
				while (null != files && files.length != 0) {
					
					file = files[0];
					files = file.listFiles();
				}

				// An entry that cannot be deleted ends the loop with false, as it would be reached
				// again on every pass.
				if (!file.delete()) {
					
					break;
				}

				// The loop ends once aFile itself is deleted. A path that does not exist gives true.
				if (file.equals(aFile)) {
					
					lReturn = true;
					break;
				}
			}
		}
		else {
			
			lReturn = true;
		}

		return lReturn;
	}

	/**
	 * 구성된 파일 리스트중 첫번째로 발견되는 주어진 파일명을 찾아 반환
	 * @param aFileList 검색대상파일(디렉토리)
	 * @param aFileNm 검색대상 파일명(확장자포함)
	 * @param aRecursive 하위 디렉토리도 검색할 건지 여부
	 * @return 검색된 (java.io.File)
	 */
	public static File find(File aFileList, final String aFileNm, boolean aRecursive) {

		// Files at this level are checked before any subdirectory, so a shallow match wins.
		// Subdirectories are searched depth-first in listFiles order.
		File[] files = aFileList.listFiles(new FileFilter() {

			@Override
			public final boolean accept(File pathname) {

				return !pathname.isDirectory();
			}

		});

		if ( AssignChecker.isAssigned(files) ) {

			for (File file : files) {

				if (file.getName().equals(aFileNm)) {

					return file;
				}
			}
		}

		if ( !aRecursive ) {

			return null;
		}

		files = aFileList.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {

				return pathname.isDirectory();
			}

		});

		if ( AssignChecker.isAssigned(files) ) {

			for (File file : files) {

				file = find(file, aFileNm, aRecursive);

				if (null != file) {

					return file;
				}
			}
		}

		return null;
	}

	/**
	 * 주어진 파일명을 가진 모든 파일을 찾기
	 * @param aFileList 검색대상파일(디렉토리)
	 * @param aFileNm 검색대상 파일명(확장자포함)
	 * @param aRecursive 하위 디렉토리도 검색할 건지 여부
	 * @return 검색된 파일(java.io.File) list
	 */
	public static List<File> findAll(File aFileList, final String aFileNm, boolean aRecursive) {

		List<File> rtnFiles = new ArrayList<File>();

		File[] files = aFileList.listFiles(new FileFilter() {

			@Override
			public final boolean accept(File pathname) {

				return !pathname.isDirectory();
			}

		});

		if ( AssignChecker.isAssigned(files) ) {

			for (File file : files) {

				if (file.getName().equals(aFileNm)) {

					rtnFiles.add(file);
				}
			}
		}

		if ( aRecursive == false ) {
			
			return rtnFiles;
		}

		files = aFileList.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {

				return pathname.isDirectory();
			}

		});

		if ( AssignChecker.isAssigned(files) ) {

			for (File file : files) {

				// Results are gathered depth-first, so files from this level come before those in
				// subdirectories.
				List<File> ls = findAll(file, aFileNm, aRecursive);

				if (ls != null) {

					rtnFiles.addAll(ls);
				}
			}
		}

		return rtnFiles;
	}

	/**
	 * 파일명으로 부터 확장자 별도 추출
	 *
	 * @param aUrl 파일명
	 * @return 확장자. 없으면 null
	 */
	public static String getExtension(String aUrl) {

		int lIndex = aUrl.lastIndexOf('.');

		// For example, "a.txt" gives "txt", ".bashrc" gives "bashrc", and "a." or "abc" give null.
		if (0 <= lIndex && lIndex != aUrl.length() - 1) {
			
			return aUrl.substring(lIndex + 1);
		}

		return null;
	}

	/**
	 * 지정된 경로(파일) 생성. 수정 시간을 현재 시간으로 바꾼다.
	 * @param aFilePath 경로명
	 * @throws FileNotFoundException
	 */
	public static void touch(String aFilePath) throws FileNotFoundException {
		
		File file = new File(aFilePath);
		
		// An existing file is never opened, so its content is kept and only its time changes.
		if ( !file.exists() || file.isDirectory() ) {
			
			FileOutputStream fos = null;
			
			try {
				
				if ( !file.exists() || file.isDirectory() ) {
					
					File parent = file.getParentFile();
					
					if ( parent != null && !parent.exists() ) {
						
						parent.mkdirs();
					}
				}
				
				fos = new FileOutputStream(file);
			}
			finally {
				
				CloseUtil.close(fos);
			}			
		}
		
		// Applies to both new and existing paths.
		file.setLastModified(System.currentTimeMillis());
	}

}
