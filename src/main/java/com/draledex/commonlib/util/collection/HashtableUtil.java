/*
 * Static helpers for raw Hashtables: text dumps of one table or of a list of tables, String and
 * int lookups that fall back to a default, a name/value report, and put/remove wrappers. None of
 * them keep state; each works only on the table passed in, and keys are cast to String when
 * enumerated.
 */
package com.draledex.commonlib.util.collection;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class HashtableUtil {
	
	//key 와 value를 보여준다.
	public static StringBuffer debug(Hashtable hash) {
		// Keys come in the table's enumeration order, not insertion order, and each is cast to
		// String, so another key type throws ClassCastException. "Start!!" has no line break, so
		// "Size:" follows on the same line.
		StringBuffer buffer = new StringBuffer();
		String key = null;
		
		buffer.append("\n\nStart!!");
		if (hash != null) {
			buffer.append(new StringBuffer("Size:").append(hash.size()).append("\n").toString());
			Enumeration keys = hash.keys();
	    	while (keys.hasMoreElements()) {
	    		key = (String) keys.nextElement();
	    		buffer.append(new StringBuffer("Key:").append(key).append("\n").toString());
	    		buffer.append(new StringBuffer("Val:").append(hash.get(key)).append("\n").toString());
	    	}
		} else {
			buffer.append("Null 값 \n");
		}
		
		return buffer.append("End!!\n\n");
	}
	
	public static StringBuffer debugHashList(List hashList) {
		StringBuffer buffer = new StringBuffer();
		String key = null;
		Hashtable hash = null;
		
		buffer.append("\n\nStart!!");
		if (hashList != null) {
			buffer.append(new StringBuffer("Size:").append(hashList.size()).append("\n").toString());
			
			for (int i=0; i < hashList.size(); i++) {
				// Elements must be Hashtables or this cast throws ClassCastException; a null
				// element passes the cast and is reported as "Hash is Null".
				hash = (Hashtable)hashList.get(i);
				buffer.append(new StringBuffer().append(i).append("번째 \n").toString());
				
				if (hash != null) {
					Enumeration keys = hash.keys();
			    	while (keys.hasMoreElements()) {
			    		key = (String) keys.nextElement();
			    		buffer.append(new StringBuffer("Key:").append(key).append("\n").toString());
			    		buffer.append(new StringBuffer("Val:").append(hash.get(key)).append("\n").toString());
			    	}
				} else {
					buffer.append("Hash is Null\n");
				}
			}
			
			
		} else {
			buffer.append("Null List 값\n");
		}
		
		return buffer.append("End!!\n\n");
	}
	
	//대입된 값이 없거나 공백을 제외한 길이가 1 미만이면 ""을 반환
	public static String getEmptyIfNull(Hashtable hashtable, String keyName) {
		if (hashtable == null) return "";
		// A value that is not a String throws ClassCastException. A blank value such as "  "
		// counts as missing, but a value with content is returned untrimmed.
		if (!hashtable.containsKey(keyName) || hashtable.get(keyName) == null || ((String)hashtable.get(keyName)).trim().length() < 1 ) return "";
		return (String) hashtable.get(keyName);
	}
	//대입된 값이 없거나 공백을 제외한 길이가 1 미만이면 다른값을 반환
	public static String getEmptyIfNull(Hashtable hashtable, String keyName, String otherString) {
		if (hashtable == null) return otherString;
		if (!hashtable.containsKey(keyName) || hashtable.get(keyName) == null || ((String)hashtable.get(keyName)).trim().length() < 1 ) return otherString;
		return (String) hashtable.get(keyName);
	}
	//대입된 값이 없거나 빈 문자열이면 다른값을 반환 - 정수형
	public static int getIntIfNull(Hashtable hashtable, String keyName, int otherInteger) {
		if (hashtable == null) return otherInteger;
		
		if (hashtable.containsKey(keyName)) {
			Object objVal = hashtable.get(keyName);
			// Hashtable holds no null values, so objVal is non-null here. Dispatch is by exact
			// class name: an Integer is returned as is, "" gives the default and "42" gives 42. "
			// 42" or "abc" throws NumberFormatException. Any other type, such as Long, gives the
			// default.
			String className = objVal.getClass().toString();
			if ( className.equals("class java.lang.Integer") ) {
				return ((Integer)objVal).intValue();
			} else if ( className.equals("class java.lang.String") ) {
				String strVal = (String) objVal;
				if ( strVal.equals("") ) {
					return otherInteger;
				} else {
					return Integer.parseInt(strVal);
				}
			}
		}
		return otherInteger;
	}
	
	//HASHTABLE에 적재된 이름과 값 리포트
	public static String getParamsReport(Hashtable map) {
		StringBuffer sb = new StringBuffer();
		String key = "";
		String value = "";
		
		// A null map throws NullPointerException here. Each name and value ends with "<br>\n" so
		// the text breaks lines in HTML and in plain text.
		Enumeration keys = map.keys();
    	while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			value = (String)map.get(key);
			sb.append(new StringBuffer("Name:").append(key).append("<br>\n").toString());
    		sb.append(new StringBuffer("Value:").append(value).append("<br>\n").toString());
    	}
		
		System.out.println("End Report!!");
		return sb.toString();
	}
	
	public static boolean hasRecord(Hashtable ht) {
		if (ht == null) return false;
		
		return (ht.size() > 0);
	}
	
	public static boolean putAnyway(Hashtable ht, String keystr, Object objval) {
		// Hashtable rejects a null key or value with NullPointerException; that, or a null table,
		// is printed and turned into a false return.
		try {
			if (ht.containsKey(keystr) == true) {
				ht.remove(keystr);
			}
			ht.put(keystr, objval);
			return true;
		}catch (Exception e) {
			System.out.println(new StringBuffer("HashTableUtil.Error: ").append(e.getMessage()).toString());
			return false;
		}
	}
	/**
	 * 해쉬테이블에 해당키가 존재하면 반드시 삭제한다.
	 */
	public static void removeAnyway(Hashtable ht, String keystr) {
		// A null table or key throws inside the try, and the message is only printed.
		try {
			if (ht.containsKey(keystr) == true) {
				ht.remove(keystr);
			}
		}catch (Exception e) {
			System.out.println(new StringBuffer("HashTableUtil.Error: ").append(e.getMessage()).toString());
		}
	}
}
