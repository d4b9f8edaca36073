/*
 * Formats objects, arrays and maps as multi-line text for logs: each section starts with a '##
 * <class name> SUMMARY' line followed by '# name = value' lines. The Object version reads values
 * reflectively through public getter-like methods, and the Object[] version concatenates those
 * summaries between fixed banner lines.
 */
package udk.android.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;


public class VOSummaryUtil {

    public static String getSummaryStr(Object obj) {

        Map summaryMap = new HashMap();
        StringBuffer strSb = new StringBuffer();
        // get all the methods
        Method[] methodArray = obj.getClass().getMethods();

        // get all the class property
        strSb.append(new StringBuilder("## ").append(obj.getClass().getName()).append(" SUMMARY\n").toString());
        // getMethods includes inherited public methods in no fixed order, so line order can vary;
        // names containing get anywhere are taken, not only as a prefix.
        for (int i = 0; i < methodArray.length; i++) {
            // if the method name does not contain "get" or is "getClass"
            // skip the process
            if (methodArray[i].getName().indexOf("get")>=0 && !methodArray[i].getName().equals("getClass")) {

                // try to get the value of the property
                Object v = null;
                try {
                    // A null argument array calls the method with no arguments; methods that need
                    // arguments or throw are skipped silently, as are null results.
                    v = methodArray[i].invoke(obj, null);
                } catch (Exception e) {
                }
                if (v!=null) {
                    String value = v.toString();
                    String dataType = v.getClass().getName();

                    // get the property name
                    String key = methodArray[i].getName();
                    // Drops the first three characters and lowercases the fourth, so getUserName
                    // becomes userName. A bare get keeps its name.
                    if (key.length() > 3)
                        key = key.substring(3,4).toLowerCase()+ key.substring(4,key.length());

                    // Example: getUserName returning Ann gives '# userName[java.lang.String] =
                    // Ann'.
                    strSb.append("# " + key + "[" + dataType + "] = " + value + "\n");
                }
            }
        }
        return strSb.toString();
    }

    public static String getSummaryStr(Object[] objArray) {
        StringBuffer strSb = new StringBuffer();
        strSb.append("##################################################\n");
        strSb.append("## OBJECT ARRAY SUMMARY START ####################\n");
        strSb.append("##################################################\n");
        for (int i = 0; i < objArray.length; i++) {
            strSb.append(getSummaryStr(objArray[i]));
        }
        strSb.append("##################################################\n");
        strSb.append("## OBJECT ARRAY SUMMARY END ######################\n");
        strSb.append("##################################################\n");
        return strSb.toString();
    }

    public static String getSummaryStr(String[] strArray) {
        StringBuffer strSb = new StringBuffer();
        // The header uses the array class name, which for String[] is [Ljava.lang.String;,
        // followed by one '# index = value' line per element; null elements print as null.
        strSb.append(new StringBuilder("## ").append(strArray.getClass().getName()).append(" SUMMARY\n").toString());
        for (int i=0;i<strArray.length;i++) {
            strSb.append("# " + i + " = " + strArray[i] + "\n");
        }
        return strSb.toString();
    }

    public static String getSummaryStr(Map map) {
        StringBuffer s = new StringBuffer();
        s.append(new StringBuilder("## ").append(map.getClass().getName()).append(" SUMMARY\n").toString());

        for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
            Object key = iterator.next();

            s.append("# ");
            Object value = map.get(key);
            // A null value prints as empty text; keys need to be non-null since toString is called
            // on each.
            s.append(key.toString()).append(" = ").append(value!=null ? value.toString() : "");
            s.append("\n");
        }

        return s.toString();
    }

}
