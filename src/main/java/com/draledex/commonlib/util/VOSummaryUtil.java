/*
 * Builds plain-text dumps for logging. The object dump calls public methods by reflection and
 * lists each result's derived name, runtime type and value. The map dump lists key = value pairs,
 * and the array overloads wrap or number their entries. Each dump opens with a "## <class>
 * SUMMARY" header, followed by one "# " line per entry.
 */
package com.draledex.commonlib.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("unchecked")
public class VOSummaryUtil
{
	public static String getSummaryStr(Object obj)
	{
		HashMap hm = new HashMap();

		StringBuffer sb = new StringBuffer();
		Method[] ms = obj.getClass().getMethods();

		sb.append(new StringBuffer("## ").append(obj.getClass().getName()).append(" SUMMARY\n").toString());

		// Lines appear in the order getMethods returns, which is not a fixed order.
		for(int i=0; i<ms.length; i++)
		{
			Method m = ms[i];

			// Any name containing "get" anywhere is tried, not only as a prefix. getClass is
			// skipped so the class line isn't repeated.
			if (m.getName().indexOf("get") < 0 || m.getName().equals("getClass"))
				continue;

		    Object val = null;

			try
			{
				// Methods that need arguments fail here, as do methods that throw. Their val stays
				// null, so the null check below drops them.
				val = m.invoke(obj, null);
			}
			catch (Exception e)
			{
			}

			if (val == null)
				continue;

			String valStr = val.toString();
			String classNamd = val.getClass().getName();
			String methodName = m.getName();
			// Drops the first three chars and lowercases the next: getUserName becomes userName. A bare get keeps its name.
			String valName = methodName.length() > 3 ? methodName.substring(3, 4).toLowerCase() +  methodName.substring(4, methodName.length()) : methodName;

			sb.append(new StringBuffer("# ").append(valName).append("[").append(classNamd).append("] = ").append(valStr).append("\n").toString());
		}

		return sb.toString();
	}

	public static String getSummaryStr(Map m)
	{
		StringBuffer sb = new StringBuffer();

		sb.append(new StringBuffer("## ").append(m.getClass().getName()).append(" SUMMARY\n").toString());

		Iterator keys = m.keySet().iterator();

		while(keys.hasNext())
		{
			sb.append("# ");
			Object key = keys.next();
			sb.append(key.toString());
			sb.append(" = ");
			Object valObj = m.get(key);
			// A null value prints as empty text, while a null key throws on toString.
			sb.append(valObj==null?"":valObj.toString());
			sb.append("\n");
		}

		return sb.toString();
	}

	public static String getSummaryStr(Object[] objs)
	{
		StringBuffer sb = new StringBuffer();

		sb.append(new StringBuffer("##################################################").append("\n").toString());
		sb.append(new StringBuffer("## ").append("OBJECT ARRAY SUMMARY START ####################").append("\n").toString());
		sb.append(new StringBuffer("##################################################").append("\n").toString());
		for(int i=0; i<objs.length; i++)
		{
			// Each element has static type Object, so it goes through the reflection overload even
			// if it is a Map or String[]. A null element throws.
			sb.append(getSummaryStr(objs[i]));
		}
		sb.append(new StringBuffer("##################################################").append("\n").toString());
		sb.append(new StringBuffer("## ").append("OBJECT ARRAY SUMMARY END ######################").append("\n").toString());
		sb.append(new StringBuffer("##################################################").append("\n").toString());
		return sb.toString();
	}

	public static String getSummaryStr(String[] strs)
	{
		StringBuffer sb = new StringBuffer();

		sb.append(new StringBuffer("## ").append(strs.getClass().getName()).append(" SUMMARY\n").toString());

		for(int i=0; i<strs.length; i++)
		{
			sb.append(new StringBuffer("# ").append(i).append(" = ").append(strs[i]).append("\n").toString());
		}

		return sb.toString();
	}

}
