package udk.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 파일 직접 접근 유틸
 * 
 * 
 */
public class FileAccessUtil {
	
	/**
	 * 지정위치(시작) 이후부터 바이트단위로 2진맵핑 찾음. 지정위치 이전부터 별도로 순차 탐색하지 않고 직접접근하여 매핑을 시도한다.
	 * @param aSrc 파일
	 * @param aToFind 찾을 바이트값
	 * @param aStartPosition 시작할 위치
	 * @return 첫번째발견 위치값 오프셋. 발견되지않으면 -1 리턴.
	 * @throws IOException
	 */	
	public static long getOffset( final RandomAccessFile aSrc, byte[] aToFind, long aStartPosition ) throws IOException {
	    
		// -1 remains the result when no position from the start position to the end of the file
		// begins with the pattern.
		long lPos = -1;
		// The caller's file pointer is saved here and restored after the loop, so a search never
		// moves it.
		long currPos = aSrc.getFilePointer();
		long startPos = aStartPosition;
		long endPos = aSrc.length();
		
		// Every position is tried by seeking to it directly. A match counts only when the whole
		// pattern fits before the end of the file.
		for ( long i = startPos; i < endPos; i ++ ) {
			
			aSrc.seek(i);
			
			if ( offsetStartWith(aSrc, aToFind) ) {
				
				// offsetStartWith seeks back to i before returning, so the pointer here is the
				// first byte of the match, not the byte after it.
				lPos = aSrc.getFilePointer();
				break;
			}
		}

		aSrc.seek(currPos);

		return lPos;
	}
	
	/**
	 * 2진맵핑 찾음
	 * @param aSrc 파일
	 * @param aToFind 찾을 바이트값
	 * @return 첫번째 발견 위치 오프셋. 발견되지않으면 -1 리턴.
	 * @throws IOException
	 */
	public static long getOffset( final RandomAccessFile aSrc, byte[] aToFind ) throws IOException {
		
		return getOffset(aSrc, aToFind, 0);
	}
	
	/**
	 * 지정위치(시작) 이전부터 역순으로 바이트단위로 2진맵핑 찾음. 지정위치 이후부터 별도로 역순 탐색하지 않고 직접접근하여 매핑을 시도한다.
	 * @param aSrc 파일
	 * @param aToFind 찾을 바이트값
	 * @param aStartPosition 시작할 위치
	 * @return 첫번째발견 위치값 오프셋. 발견되지않으면 -1 리턴.
	 * @throws IOException
	 */	
	public static long getOffsetReverse( final RandomAccessFile aSrc, byte[] aToFind, long aStartPosition ) throws IOException {
		
		long lPos = -1;
		long currPos = aSrc.getFilePointer();
		long startPos = aStartPosition;
		
		// The scan runs from the start position down to 0, so the hit is the match that begins
		// nearest at or before it. The match may run past the start position.
		for ( long i = startPos; i > -1; i -- ) {
			
			aSrc.seek(i);
			
			if ( offsetStartWith(aSrc, aToFind) ) {
				
				lPos = aSrc.getFilePointer();
				break;
			}
		}

		aSrc.seek(currPos);

		return lPos;
	}
	
	/**
	 * 2진맵핑 찾음(역순)
	 * @param aSrc 파일
	 * @param aToFind 찾을 바이트값
	 * @return 첫번째 발견 위치 오프셋. 발견되지않으면 -1 리턴.
	 * @throws IOException
	 */
	public static long getOffsetReverse( final RandomAccessFile aSrc, byte[] aToFind ) throws IOException {
		
		// Starting at the last byte finds the last occurrence in the file. For an empty file the
		// start is -1, so the loop never runs and -1 is returned.
		return getOffsetReverse(aSrc, aToFind, aSrc.length() - 1);
	}	
	
	public static void main(String[] args) throws IOException {
		
		replaceFirst(new File("d:/abc.txt"), new File("d:/abc.out.txt"), "45".getBytes(), "xz".getBytes());
	}
	
	/**
	 * 현재위치로부터 주어진 값의 바이트로 시작해있는지 확인. 성능을 위해 첫 바이트가 일치하는지
	 * 먼저 검사함.
	 * @param aSrc 탐색 파일
	 * @param aCompare 비교할 값
	 * @return 시작확인 여부
	 * @throws IOException
	 */
	public static boolean offsetStartWith( final RandomAccessFile aSrc, byte[] aCompare ) throws IOException {

		boolean rtn = false;
		long currPos = aSrc.getFilePointer();
		
		// A null or empty pattern never matches, so the searches return -1 for it.
		if ( aCompare != null && aCompare.length > 0 ) {
			
			// The first byte is checked alone so positions that differ there skip the buffer
			// allocation.
			if ( aSrc.readByte() == aCompare[0] ) {
				
				// Rewind so the full comparison starts again at the first byte.
				aSrc.seek(currPos);
				byte[] lBuf = new byte[aCompare.length];
				
				// A short read near the end of the file means the pattern cannot fit there, so
				// there is no match.
				if ( aSrc.read(lBuf) == aCompare.length ) {
					
					for ( int i = 0; i < aCompare.length; i ++ ) {
						
						if ( aCompare[i] != lBuf[i] ) {
							
							break;
						}
						
						// Set only after every byte, including the last, has matched.
						if ( i == aCompare.length-1 ) {
							
							rtn = true;
						}
					}
				}	
			}
		}
		
		// The pointer is always put back, whether or not there was a match.
		aSrc.seek(currPos);
		
		return rtn;
	}
	
	/**
	 * 파일의 끝이 주어진 패턴으로 종료되는지 확인(공백문자는 고려하지 않음)
	 * @param aFile 파일
	 * @param aPattern 패턴
	 * @return 점검결과
	 * @throws IOException
	 */
	public static boolean fileEndsWith( File aFile, byte[] aPattern ) throws IOException {
		
		return fileEndsWith(aFile, aPattern, false);
	}
	
	/**
	 * 파일의 끝이 주어진 패턴으로 종료되는지 확인
	 * @param aFile 파일
	 * @param aPattern 패턴
	 * @param aCheckLastSpaceIgnore 공백문자 무시 여부
	 * @return 점검결과
	 * @throws IOException
	 */
	public static boolean fileEndsWith( File aFile, byte[] aPattern, boolean aCheckLastSpaceIgnore ) throws IOException {
		
		try (RandomAccessFile lRaf = new RandomAccessFile(aFile, "r")) {
		long len = lRaf.length();
		int counter = 0;
		
		if ( aCheckLastSpaceIgnore ) {

			while ( true ) {
				
				// Walks backwards from the last byte. readByte is signed, so bytes 0x80 to 0xFF
				// read as negative and are skipped like spaces.
				lRaf.seek(len - counter - 1);
				
				if ( lRaf.readByte() > 32 ) {
					
					break;
				}
				
				counter ++;
			}
		}
		
		// Skips the counted trailing bytes. For example, length 10, a 3-byte pattern and 2
		// trailing spaces seeks to 5 and compares bytes 5 to 7.
		lRaf.seek( lRaf.length() - aPattern.length - counter ); 
		
		boolean b = offsetStartWith(lRaf, aPattern);
		
		return b;
		}
	}
	
	/**
	 * 파일이 주어진 패턴으로 시작되는지 확인
	 * @param aFile 파일
	 * @param aPattern 패턴
	 * @return 점검결과
	 * @throws IOException
	 */
	public static boolean fileStartsWith( File aFile, byte[] aPattern ) throws IOException {
		
		return fileStartsWith(aFile, aPattern, false);
	}
	
	/**
	 * 파일이 주어진 패턴으로 시작되는지 확인
	 * @param aFile 파일
	 * @param aPattern 패턴
	 * @param aCheckBeginSpaceIgnore 공백문자 무시 여부
	 * @return 점검결과
	 * @throws IOException
	 */
	public static boolean fileStartsWith( File aFile, byte[] aPattern, boolean aCheckBeginSpaceIgnore ) throws IOException {
		
		try (RandomAccessFile lRaf = new RandomAccessFile(aFile, "r")) {
		
		if ( aCheckBeginSpaceIgnore ) {

			// Starts at -1 so that after the loop it equals the index of the first byte above 32.
			// For example, "  ab" gives 2.
			int counter = -1;
			
			while ( true ) {
				
				counter ++;
				
				if ( lRaf.readByte() > 32 ) {
					
					break;
				}
			}

			// readByte has moved one past that byte, so seek back onto it.
			lRaf.seek(counter);
		}
		
		return offsetStartWith(lRaf, aPattern);		
		}
	}
	
	/**
	 * 지정된 위치부터 지정된 바이트길이만큼 바이트배열 추출. 다른 메소드에서 사용할 수 있도록 파라미터 입력형태를 다양화하기 위함.
	 * @param aSrc 파일
	 * @param aStartPosition 시작위치
	 * @param aLen 가져올 길이
	 * @return 지정된 위치부터 지정된 바이트길이만큼 추출된 바이트 배열
	 * @throws IOException
	 */
	public static byte[] readAt( final RandomAccessFile aSrc, long aStartPosition, int aLen ) throws IOException {
		
		byte[] lRtn = null;
		
		// A negative start or a length under 1 gives null rather than an empty array.
		if ( aStartPosition < 0 || aLen < 1 ) {
			
			return lRtn;
		}
		
		lRtn = new byte[aLen];
		
		aSrc.seek(aStartPosition);
		// readFully throws EOFException if fewer than aLen bytes remain.
		aSrc.readFully(lRtn);
		
		return lRtn;
	}
	
	public static byte[] readAt( final RandomAccessFile aSrc, long aStartPosition, byte[] aTo ) throws IOException {
		
		byte[] lRtn = null;
		// The result runs from aStartPosition up to aTo, without including it.
		long startPos = getOffset(aSrc, aTo, aStartPosition); // 어디부터 찾고 싶어
		
		if ( aStartPosition < 0 || startPos < 0 ) {
			
			return lRtn;
		}
		
		// For example, a start of 4 with aTo found at 10 gives 6 bytes. If aTo sits at the start,
		// the length is 0 and the result is null.
		int len = (int)(startPos - aStartPosition);
		lRtn = readAt( aSrc, aStartPosition, len );
		
		return lRtn;
	}
	
	public static byte[] readAt( final RandomAccessFile aSrc, long aStartPosition, byte[] aFrom, byte[] aTo ) throws IOException {
		
		byte[] lRtn = null;
		long startPos = getOffset(aSrc, aFrom, aStartPosition); // 어디부터 찾고 싶어
		// The aTo search begins right after the aFrom match, so the first aTo that follows aFrom
		// ends the range.
		long endPos = getOffset(aSrc, aTo, startPos < 0 ? aStartPosition : startPos + aFrom.length); // 어디까지 찾고 싶어

		if ( startPos < 0 || endPos < 0 || endPos < startPos ) {
			
			return lRtn;
		}
		
		// For example, a 3-byte aFrom at 5 and aTo at 12 give start 8 and length 4. If aTo
		// directly follows aFrom, the length is 0 and the result is null.
		long start = startPos + aFrom.length; // 시작 + from바이트 길이만큼 시작을 뒤로 밀어줌
		int len = (int)(endPos - start);
		
		lRtn = readAt(aSrc, start, len);
		
		return lRtn;
	}
	
	public static byte[] readAt( final RandomAccessFile aSrc, byte[] aFrom, byte[] aTo ) throws IOException {
		
		return readAt(aSrc, 0, aFrom, aTo);
	}
	
	public static byte[] readAtReverse( final RandomAccessFile aSrc, byte[] aFrom, byte[] aTo ) throws IOException {
		
		byte[] lRtn = null;
		
		// Both are last occurrences in the file. If aTo's last occurrence comes before aFrom's
		// end, the length is under 1 and readAt returns null.
		long startPos = getOffsetReverse(aSrc, aFrom); // 어디부터 찾고 싶어
		long endPos = getOffsetReverse(aSrc, aTo); // 어디까지 찾고 싶어
		
		if ( startPos < 0 || endPos < 0 ) {
			
			return lRtn;
		}
		
		long start = startPos + aFrom.length; // 시작 + from바이트 길이만큼 시작을 뒤로 밀어줌
		int len = (int)(endPos - start);
		lRtn = readAt(aSrc, start, len);
		
		return lRtn;
	}
	
	/**
	 * 파일 안의 지정된 값을 다른 값으로 대체. 입력 인수 파일이 존재하지 않으면 대체 작업을 수행할 수 없다.
	 * @param aTgtFile 대상 파일
	 * @param aOutFile 새롭게 작성될 파일
	 * @param aToFind 대상값
	 * @param aReplacement 대체값
	 * @throws IOException
	 */	
	public static void replaceFirst( File aTgtFile, File aOutFile, byte[] aToFind, byte[] aReplacement ) throws IOException {
		
		FileInputStream is = null;
		OutputStream os = null;
		
		try {
			
			final RandomAccessFile src = new RandomAccessFile(aTgtFile, "r");
			// Offset of the first occurrence. Copying below counts bytes on a separate stream up
			// to this offset.
			long startPos;
			try {
				startPos = getOffset(src, aToFind); // 대상값이 처음 나오는 위치
			}
			finally {
				src.close();
			}
			if ( startPos < 0 ) {
				throw new IOException("find bytes not found");
			}
			is = new FileInputStream(aTgtFile);
			os = new FileOutputStream(aOutFile, false);
			byte[] buf = new byte[1024 * 1024];
			long currPos = 0;
			
			// 대상값 위치 이전까지 그대로 복사
			do {
				
				// Caps each read so copying stops exactly at startPos. For example, 1.5 MB before
				// the match is read as 1 MB and then 0.5 MB.
				int countToRead = currPos + buf.length > startPos ? (int)(startPos - currPos) : buf.length;
				int len = is.read(buf, 0, countToRead);
				currPos += len;
				os.write(buf, 0, len);
				os.flush();
			}
			while ( currPos < startPos );
			
			// The output is a new file, so the replacement may differ in length from the found
			// value.
			os.write(aReplacement);
			
			long endPos = startPos + aToFind.length;
			
			// 대상값 부분은 읽고 버림
			do {
				
				// Reads and drops exactly aToFind.length bytes of input.
				int countToRead = currPos + buf.length > endPos ? (int)(endPos - currPos) : buf.length;
				currPos += is.read(buf, 0, countToRead);
			}
			while ( currPos < endPos );
			
			// 나머지 복사
			while ( true ) {
				
				int len = is.read(buf);
				if ( len > -1 ) {

					os.write(buf, 0, len);
					os.flush();
				}
				else {
					
					break;
				}			
			}
		}
		finally {
			
			CloseUtil.close(is, os);
		}
	}
	
	/**
	 * 파일 안의 지정된 값을 다른 값으로 대체. 첫 번째 값만 변경.
	 * @param aSrc 대상파일
	 * @param aToFind 대상값
	 * @param aReplacement 대체값
	 * @throws IOException
	 */
	public static void replaceFirst( final RandomAccessFile aSrc, byte[] aToFind, byte[] aReplacement ) throws IOException {
		
		// Writing in place cannot shift the rest of the file, so both arrays must have the same
		// length.
		if ( aToFind.length != aReplacement.length ) {
			
			throw new IOException("find and replace bytes length is not equal");
		}
		
		long startPos = getOffset(aSrc, aToFind);		
		if ( startPos < 0 ) {
			
			return;
		}
		aSrc.seek(startPos);
		aSrc.write(aReplacement);
	}

	/**
	 * 파일 안의 지정된 값을 다른 값으로 대체. 첫 번째 값만 변경.
	 * @param aSrc 대상파일 경로명
	 * @param aToFind 대상값
	 * @param aReplacement 대체값
	 * @throws IOException
	 */
	public static void replaceFirst( String aSrc, byte[] aToFind, byte[] aReplacement ) throws IOException {
		
		RandomAccessFile raf = new RandomAccessFile(aSrc, "rw");
		try {
			replaceFirst(raf, aToFind, aReplacement);
		}
		finally {
			raf.close();
		}
	}
	
	/**
	 * 파일 안의 지정된 값을 다른 값으로 대체. 마지막 값만 변경.
	 * @param aSrc 대상파일
	 * @param aToFind 대상값
	 * @param aReplacement 대체값
	 * @throws IOException
	 */
	public static void replaceLast( final RandomAccessFile aSrc, byte[] aToFind, byte[] aReplacement ) throws IOException {
		
		if ( aToFind.length != aReplacement.length ) {
			
			throw new IOException("find and replace bytes length is not equal");
		}
		
		long startPos = getOffsetReverse(aSrc, aToFind);		
		if ( startPos < 0 ) {
			
			return;
		}
		aSrc.seek(startPos);
		aSrc.write(aReplacement);
	}
	
	/**
	 * 파일 안의 지정된 값을 다른 값으로 대체. 마지막 값만 변경.
	 * @param aSrc 대상파일 경로명
	 * @param aToFind 대상값
	 * @param aReplacement 대체값
	 * @throws IOException
	 */
	public static void replaceLast( String aSrc, byte[] aToFind, byte[] aReplacement ) throws IOException {
		
		RandomAccessFile raf = new RandomAccessFile(aSrc, "rw");
		try {
			replaceLast(raf, aToFind, aReplacement);
		}
		finally {
			raf.close();
		}
	}
	
	/**
	 * 지정된 경로 하위 파일 전부 조합하여 인수 파일명으로 저장
	 * @param aCombineDirPath 파일분할 저장된 경로
	 * @param aFileNamePrefix 파일 분할시 접두 부분 문자열
	 * @param aCombineTo 조합 파일명
	 * @param aByteBufferSize 조합시 사용할 처리 버퍼 사이즈
	 * @throws IOException
	 */
	public static void combineSplited( String aCombineDirPath, String aFileNamePrefix, String aCombineTo, int aByteBufferSize ) throws IOException {
		
		FileOutputStream fos = null;
		FileInputStream fis = null;
		
		try {
			
			// 미리 조합 파일부터 생성
			fos = new FileOutputStream(aCombineTo);
			
			File fd = new File(aCombineDirPath); // 디렉토리 경로지정
			byte[] arr = new byte[aByteBufferSize];
			int inc = -1;
			
			while ( true ) {
				
				try {
					
					inc ++;
					// Parts are opened as prefix0, prefix1 and so on until the first missing
					// number. Any parts after a gap are not combined.
					fis = new FileInputStream(fd.getAbsolutePath() + File.separator + aFileNamePrefix + inc);
					
					while ( true ) {
						
						int len = fis.read(arr);
						
						if ( len > -1 ) {
		
							fos.write(arr, 0, len);
							fos.flush();
						}
						else {
							
							break;
						}			
					}
					
					// Each part is closed before the next one is opened.
					fis.close();
				}
				catch (FileNotFoundException e) {
					
					// 다음 번호의 분할 파일이 없으면 조합 종료
					fos.flush();
					// The only FileNotFoundException here comes from opening a part, and it marks
					// the end of the sequence.
					break;
				}
			}
		}
		finally {
			
			CloseUtil.close(fis, fos);
		}
	}
	
	/**
	 * 파일을 지정된 크기만큼 분할 저장
	 * @param aSrc 분할 리소스 대상 파일
	 * @param aDirPath 분할 저장될 디렉토리 경로
	 * @param aFileNamePrefix 분할 파일명 접두 부분 문자열
	 * @param aSplitSize 분할 크기(바이트)
	 * @throws IOException
	 */
	public static void split( RandomAccessFile aSrc, String aDirPath, String aFileNamePrefix, int aSplitSize ) throws IOException {
		
		File fd = new File(aDirPath); // 디렉토리 경로지정
		
		if ( !fd.exists() || !fd.isDirectory() ) {
			
			fd.mkdirs();
		}
		
		long startPosition = 0;
		long endPosition = aSrc.length();
		int inc = 0;
		
		while ( startPosition < endPosition ) {
			
			// The last part gets the remaining bytes. For example, 2500 bytes with size 1000 give
			// parts 0, 1 and 2 of 1000, 1000 and 500 bytes. An empty file writes no parts.
			int sz = aSplitSize > (endPosition - startPosition) ? (int)(endPosition - startPosition) : aSplitSize;
			byte[] arr = readAt(aSrc, startPosition, sz);
			IOUtil.writeBytesToFile(fd.getAbsolutePath() + File.separator + aFileNamePrefix + inc, arr);
			
			startPosition += sz;
			inc ++;
		}
	}
	
	/**
	 * 파일을 지정된 크기만큼 분할 저장
	 * @param aSrcPath 분할 리소스 대상 파일 경로명
	 * @param aDirPath 분할 저장될 디렉토리 경로
	 * @param aFileNamePrefix 분할 파일명 접두 부분 문자열
	 * @param aSplitSize 분할 크기(바이트)
	 * @throws IOException
	 */
	public static void split( String aSrcPath, String aDirPath, String aFileNamePrefix, int aSplitSize ) throws IOException {
		
		RandomAccessFile raf = new RandomAccessFile(aSrcPath, "r");
		try {
			split(raf, aDirPath, aFileNamePrefix, aSplitSize);
		}
		finally {
			raf.close();
		}
	}

}
