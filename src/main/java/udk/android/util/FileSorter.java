/*
 * Orders files by lower-cased absolute path, last-modified time or length, ascending or
 * descending, chosen by one of the six int codes. The static compareTo applies the rule to two
 * given files. sort instead picks an anonymous File subclass whose compareTo applies the same
 * rule, rebuilds each input through that subclass's String constructor so a TreeSet's natural
 * ordering sorts them, and returns the set as an array. Equal keys fall back to comparing paths.
 */
package udk.android.util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.TreeSet;

/**
 * File 정렬용 클래스
 * 
 * 
 */
public class FileSorter {

	/**
	 * 이름(오름차순)
	 */
	public static final int FILESORT_METHOD_NAME_ASC = 1;
	
	/**
	 * 이름(내림차순)
	 */
	public static final int FILESORT_METHOD_NAME_DESC = 2;
	
	/**
	 * 수정날짜(오름차순)
	 */
	public static final int FILESORT_METHOD_DATE_ASC = 3;
	
	/**
	 * 수정날짜(내림차순)
	 */
	public static final int FILESORT_METHOD_DATE_DESC = 4;
	
	/**
	 * 크기(오름차순)
	 */
	public static final int FILESORT_METHOD_SIZE_ASC = 5;
	
	/**
	 * 크기(내림차순)
	 */
	public static final int FILESORT_METHOD_SIZE_DESC = 6;
	
	/**
	 * Equal keys are ordered by path, so only the same path returns 0.
	 */
	public static int compareTo(int aSortMethod, File aToCompare, File aCompareTo) {
		
		final int smaller = -1;
		final int bigger = 1;
		
		// Characters of the lower-cased absolute paths are compared one by one. For example,
		// "/a/ab" against "/a/b" differs at index 3, where 'a' < 'b', giving -1.
		if ( aSortMethod == FILESORT_METHOD_NAME_ASC ) {
			
			String src = aToCompare.getAbsolutePath().toLowerCase();
			String tgt = aCompareTo.getAbsolutePath().toLowerCase();
			int len = Math.min(src.length(), tgt.length());
			
			for ( int i = 0; i < len; i ++ ) {
				
				if ( src.charAt(i) < tgt.charAt(i) ) {
					
					return smaller;
				}
				else if ( src.charAt(i) > tgt.charAt(i) ) {
					
					return bigger;
				}
			}
			
			// A path that is a prefix of the other sorts first. Paths equal ignoring case go by path.
			return src.length() > tgt.length() ? bigger : src.length() < tgt.length() ? smaller : aToCompare.getPath().compareTo(aCompareTo.getPath());
		}
		else if ( aSortMethod == FILESORT_METHOD_NAME_DESC ) {
			
			String src = aToCompare.getAbsolutePath().toLowerCase();
			String tgt = aCompareTo.getAbsolutePath().toLowerCase();
			int len = Math.min(src.length(), tgt.length());
			
			for ( int i = 0; i < len; i ++ ) {
				
				if ( src.charAt(i) < tgt.charAt(i) ) {
					
					return bigger;
				}
				else if ( src.charAt(i) > tgt.charAt(i) ) {
					
					return smaller;
				}
			}
			
			// Descending flips the result of every branch: the shorter path sorts last, and the
			// tie-break swaps its operands.
			return src.length() > tgt.length() ? smaller : src.length() < tgt.length() ? bigger : aCompareTo.getPath().compareTo(aToCompare.getPath());
		}
		else if ( aSortMethod == FILESORT_METHOD_DATE_ASC ) {
			
			int c = Long.compare(aToCompare.lastModified(), aCompareTo.lastModified());
			return c != 0 ? c : aToCompare.getPath().compareTo(aCompareTo.getPath());
		}
		else if ( aSortMethod == FILESORT_METHOD_DATE_DESC ) {
			
			// Swapping the Long.compare arguments makes newer files come first, while equal times
			// still tie-break by ascending path.
			int c = Long.compare(aCompareTo.lastModified(), aToCompare.lastModified());
			return c != 0 ? c : aToCompare.getPath().compareTo(aCompareTo.getPath());
		}
		else if ( aSortMethod == FILESORT_METHOD_SIZE_ASC ) {
			
			int c = Long.compare(aToCompare.length(), aCompareTo.length());
			return c != 0 ? c : aToCompare.getPath().compareTo(aCompareTo.getPath());
		}
		else if ( aSortMethod == FILESORT_METHOD_SIZE_DESC ) {
			
			int c = Long.compare(aCompareTo.length(), aToCompare.length());
			return c != 0 ? c : aToCompare.getPath().compareTo(aCompareTo.getPath());
		}
		
		// Any code other than the six constants returns 1 whatever the two files are.
		return bigger;
	}
	
	/**
	 * 파일 목록 정렬
	 * @param aSortMethod 정렬방식
	 * @param aFiles 파일목록
	 * @return 정렬된 파일목록
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 */
	public static File[] sort( int aSortMethod, File[] aFiles ) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

		// cls holds whichever anonymous subclass is picked below, so newInstance returns Object
		// and the cast at add time is needed.
		@SuppressWarnings("rawtypes")		
		Class cls = null;

		// 정렬방식별 compareTo를 재정의한 File 하위 클래스를 골라 TreeSet 정렬에 사용
		if ( aSortMethod == FILESORT_METHOD_NAME_ASC ) {
			
			// The instance exists only to obtain its class. An anonymous class declared in a
			// static method has no enclosing instance, so its constructor takes just the String
			// passed to File(String), and getDeclaredConstructor(String.class) can find it.
			cls = new File("") {

				private static final long serialVersionUID = -4838685290778453582L;

				@Override
				public int compareTo( File another ) {

					String src = this.getAbsolutePath().toLowerCase();
					String tgt = another.getAbsolutePath().toLowerCase();
					int len = Math.min(src.length(), tgt.length());

					for ( int i = 0; i < len; i ++ ) {

						if ( src.charAt(i) < tgt.charAt(i) ) {

							return -1;
						}
						else if ( src.charAt(i) > tgt.charAt(i) ) {

							return 1;
						}
					}

					// Paths equal ignoring case fall through to File.compareTo, so only the same
					// path yields 0.
					return src.length() > tgt.length() ? 1 : src.length() < tgt.length() ? -1 : super.compareTo(another);
				}

			}.getClass();
		}
		else if ( aSortMethod == FILESORT_METHOD_NAME_DESC ) {

			cls = new File("") {

				private static final long serialVersionUID = -5170094974895096657L;

				@Override
				public int compareTo( File another ) {

					String src = this.getAbsolutePath().toLowerCase();
					String tgt = another.getAbsolutePath().toLowerCase();
					int len = Math.min(src.length(), tgt.length());

					for ( int i = 0; i < len; i ++ ) {

						if ( src.charAt(i) < tgt.charAt(i) ) {

							return 1;
						}
						else if ( src.charAt(i) > tgt.charAt(i) ) {

							return -1;
						}
					}

					// Negating the superclass result makes the path tie-break descending, like the
					// static NAME_DESC branch.
					return src.length() > tgt.length() ? -1 : src.length() < tgt.length() ? 1 : -super.compareTo(another);
				}

			}.getClass();
		}
		else if ( aSortMethod == FILESORT_METHOD_DATE_ASC ) {

			cls = new File("") {

				private static final long serialVersionUID = -6543950233203340595L;

				@Override
				public int compareTo( File another ) {

					int c = Long.compare(this.lastModified(), another.lastModified());
					// super.compareTo is File's path comparison, so files with equal times stay
					// distinct in the TreeSet unless their paths match.
					return c != 0 ? c : super.compareTo(another);
				}

			}.getClass();
		}
		else if ( aSortMethod == FILESORT_METHOD_DATE_DESC ) {

			cls = new File("") {

				private static final long serialVersionUID = -1670532984100445951L;

				@Override
				public int compareTo( File another ) {

					int c = Long.compare(another.lastModified(), this.lastModified());
					return c != 0 ? c : super.compareTo(another);
				}

			}.getClass();
		}
		else if ( aSortMethod == FILESORT_METHOD_SIZE_ASC ) {

			cls = new File("") {

				private static final long serialVersionUID = -3747187948721544803L;

				@Override
				public int compareTo( File another ) {

					int c = Long.compare(this.length(), another.length());
					return c != 0 ? c : super.compareTo(another);
				}

			}.getClass();
		}
		else if ( aSortMethod == FILESORT_METHOD_SIZE_DESC ) {

			cls = new File("") {

				private static final long serialVersionUID = -5889627805990582608L;

				@Override
				public int compareTo( File another ) {

					int c = Long.compare(another.length(), this.length());
					return c != 0 ? c : super.compareTo(another);
				}

			}.getClass();
		}

		// Natural ordering uses the overridden compareTo. Only the same path compares as 0, so no
		// other file is dropped as a duplicate.
		TreeSet<File> ts = new TreeSet<File>();
		
		// Each input other than a ZipEntryFile is replaced by a new instance holding only its
		// absolute path. The returned array therefore holds these rebuilt objects, not the
		// caller's.
		for ( int i = 0; i < aFiles.length; i ++ ) {
			
			if ( aFiles[i] instanceof ZipEntryFile ) {

				((ZipEntryFile)aFiles[i]).setSortMethod(aSortMethod);

				// A ZipEntryFile is added unchanged after being told the sort method, so its own
				// compareTo places it.
				ts.add(aFiles[i]);
			}
			else {

				ts.add((File)cls.getDeclaredConstructor(String.class).newInstance(aFiles[i].getAbsolutePath()));
			}
		}
		
		// The array follows the TreeSet's ascending iteration under the chosen compareTo. Inputs
		// with the same absolute path appear once.
		return ts.toArray(new File[0]);
	}
}
