/*
 * Null-and-blank checks, linear membership tests over arrays, a reader-encoding probe and two
 * Hebrew-character tests. Each isEmpty overload is the negation of the matching isAssigned
 * overload. Every in and Hebrew method calls an isEmpty first, so the meaning of assigned
 * (non-null; a String not blank and not the text null; an array with no empty element) decides
 * what they accept. The inSilently methods wrap the reflective String search and turn any
 * exception into false.
 */
package udk.android.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

public class AssignChecker {

    /**
     * The reader is built with no charset, so getEncoding reports the platform default charset's
     * name. The file's bytes are never read; the file only has to open, otherwise
     * FileNotFoundException reaches the caller.
     */
    public static final String guessTextFileEncoding( final String filePath ) throws FileNotFoundException {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(new FileInputStream(filePath));
            return isr.getEncoding();
        }
        finally {
            CloseUtil.close(isr);
        }
    }

    /**
     * Returns the elements of object that equal some element of series, in object's order, so {a,
     * b, a} against {a} gives [a, a]. Returns null, not an empty list, when either array is null,
     * empty or holds a null element, because isEmpty(Object[]) rejects all three. That same check
     * keeps object[i] from being a null receiver.
     */
    public static ArrayList in( final Object[] object, final Object[] series ) {
        if( AssignChecker.isEmpty(object) == true || AssignChecker.isEmpty(series) == true ) {
            return null;
        }
        final ArrayList list = new ArrayList();
        for( int i = 0; i < object.length; ++i ) {
            for( int j = 0; j < series.length; ++j ) {
                if( object[i].equals(series[j]) == true ) {
                    list.add(object[i]);
                    // Leaving at the first match keeps duplicate entries in series from adding one
                    // element twice.
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Linear scan; an empty array gives false.
     */
    public static boolean in( final int needle, final int series[] ) {
        if( series == null ) {
            return false;
        }
        for( int i = 0; i < series.length; ++i ) {
            if( needle == series[i] ) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null object or a null series makes this false. Null elements never match.
     */
    public static boolean in( final Object object, final Object[] series ) {
        // object is declared Object, so this resolves to isEmpty(Object), which is only a null
        // check; a blank String passed here is still compared.
        if( AssignChecker.isEmpty(object) == true || series == null ) {
            return false;
        }
        for( int i = 0; i < series.length; ++i ) {
            if( object.equals(series[i]) ) {
                return true;
            }
        }
        return false;
    }

    public static boolean in( final String needle, final String series[] )
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return AssignChecker.in(needle, series, true);
    }

    /**
     * A blank or "null" needle, or a null series, gives false before any comparison is made. Null
     * elements never match.
     */
    public static boolean in( final String needle, final String series[], final boolean caseSensitive )
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // needle is a String, so this uses isEmpty(String), which rejects blank text and "null" in
        // any case.
        if( AssignChecker.isEmpty(needle) || series == null ) {
            return false;
        }
        Method method = null;
        // The comparison method is looked up once and applied to every element. Its checked
        // reflection exceptions are declared, and the inSilently overloads map them to false.
        if( caseSensitive == true ) {
            method = String.class.getMethod("equals", Object.class);
        }
        else {
            method = String.class.getMethod("equalsIgnoreCase", String.class);
        }
        for( int i = 0; i < series.length; ++i ) {
            // invoke calls the chosen method on needle with the element as argument and returns a
            // boxed Boolean, unboxed here.
            if( (Boolean) method.invoke(needle, series[i]) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-sensitive search. Any exception, runtime ones included, becomes false, so false does
     * not tell absence from failure.
     */
    public static boolean inSilently( final String needle, final String series[] ) {
        try {
            return AssignChecker.in(needle, series);
        }
        catch( Exception e ) {
            return false;
        }
    }

    public static boolean inSilently( final String needle, final String series[], final boolean caseSensitive ) {
        try {
            return AssignChecker.in(needle, series, caseSensitive);
        }
        catch( Exception e ) {
            return false;
        }
    }

    public static boolean includeHebrew( final String str ) {
        if( AssignChecker.isEmpty(str) ) {
            return false;
        }
        // includeHebrew and isHebrew pass the same character class, this one to
        // RegexUtil.testInclude and the other to testEquals; keep both in step.
        return RegexUtil.testInclude(str, "[\\u05D0-\\u05EA\\u05F0-\\u05F2\\u05BE\\u05C0\\u05C3\\u05F3\\u05F4\\u05B0-\\u05C4\\u0591-\\u05AF\\u200D]+");
    }

    public static boolean isAssigned( final Object obj ) {
        return (obj != null);
    }

    public static boolean isAssigned( final String str ) {
        // The "null" test runs on the untrimmed text, so " null " counts as assigned while "NULL"
        // and "   " do not.
        return (str != null && str.trim().length() > 0 && !str.equalsIgnoreCase("null"));
    }

    public static boolean isAssigned( final Collection col ) {
        return (col != null && col.size() > 0);
    }

    /**
     * Elements are checked with isEmpty(Object), so only null elements fail; a blank String
     * element still passes.
     */
    public static boolean isAssigned( final Object[] objs ) {
        if( objs == null || objs.length == 0 ) {
            return false;
        }
        for( int i = 0; i < objs.length; ++i ) {
            if( AssignChecker.isEmpty(objs[i]) == true ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Elements go through isEmpty(String), so {"a", ""} and {"a", "null"} are both not assigned.
     */
    public static boolean isAssigned( final String[] strs ) {
        if( strs == null || strs.length == 0 ) {
            return false;
        }
        for( int i = 0; i < strs.length; ++i ) {
            if( AssignChecker.isEmpty(strs[i]) == true ) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty( final Object obj ) {
        return (AssignChecker.isAssigned(obj) == false);
    }

    public static boolean isEmpty( final String str ) {
        return (AssignChecker.isAssigned(str) == false);
    }

    public static boolean isEmpty( final Collection col ) {
        return (AssignChecker.isAssigned(col) == false);
    }

    public static boolean isEmpty( final Object[] objs ) {
        return (AssignChecker.isAssigned(objs) == false);
    }

    public static boolean isEmpty( final String[] strs ) {
        return (AssignChecker.isAssigned(strs) == false);
    }

    public static boolean isHebrew( final String str ) {
        if( AssignChecker.isEmpty(str) ) {
            return false;
        }
        return RegexUtil.testEquals(str, "[\\u05D0-\\u05EA\\u05F0-\\u05F2\\u05BE\\u05C0\\u05C3\\u05F3\\u05F4\\u05B0-\\u05C4\\u0591-\\u05AF\\u200D]+");
    }

}
