/*
 * Turns Java objects into JSON text by dispatching on each value's runtime type. The Object
 * overload is the hub: null prints as null, Boolean and number values print as-is, collections,
 * maps and arrays go to their own methods, IJSONotatable objects use their own toJSON, and
 * anything else becomes an escaped quoted string. The IJSONotatable overload reads public getters
 * by reflection and feeds each value back into the Object overload. This makes nested beans,
 * lists, maps and arrays serialize recursively, to whatever depth the data has.
 */
package com.draledex.commonlib.util.json;

import com.draledex.commonlib.util.ReflectionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON객체를 생성하기 위한 유틸리티 클래스이다.
 * 
 *
 */
public class JSONUtil {

	/**
	 * IJSONotatable객체를 JSON형식으로 변환하여 돌려준다.
	 * 
	 * @return
	 * @param obj IJSONotatable 객체
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static String TO_JAVASCRIPT_OBJECT_NOTATION(IJSONotatable obj)
			throws IllegalAccessException, InvocationTargetException {

		if (obj == null) {
			return "null";
		}

		StringBuffer sb = new StringBuffer();
		sb.append("{");

		// getMethods returns public methods, inherited ones included, in no guaranteed order, so
		// the key order in the output follows that order.
		Method[] methods = obj.getClass().getMethods();
		ArrayList<Method> getterList = new ArrayList<Method>();

		for (int i = 0; i < methods.length; ++i) {
			if (ReflectionUtil.isGetterMethod(methods[i]) == true) {
				getterList.add(methods[i]);
			}
		}

		int count = getterList.size();
		Method getter = null;
		String property = null;
		Object value = null;

		for (int i = 0; i < count; ++i) {
			getter = getterList.get(i);
			property = ReflectionUtil.getSetterGetterMethodPropertyName(getter);
			// An empty argument array makes invoke call the getter with no arguments.
			value = getter.invoke(obj, new Class[0]);
			sb.append("\"" + property + "\":");
			sb.append(JSONUtil.TO_JAVASCRIPT_OBJECT_NOTATION(value));

			// A comma goes only between entries, so an object with no getters gives {}.
			if (i < count - 1) {
				sb.append(",");
			}
		}

		return sb.append("}").toString();
	}

	/**
	 * Cache for Boolean.class, filled the first time the type check at the dispatch below reaches
	 * it.
	 */
	static Class booleanClass;

	/**
	 * 객체를 JSON형식으로 변환하여 돌려준다.
	 * 
	 * @return
	 * @param obj
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static String TO_JAVASCRIPT_OBJECT_NOTATION(Object obj)
			throws IllegalAccessException, InvocationTargetException {

		if (obj == null) {
			return "null";
		}

		Class objClass = obj.getClass();

		// The order of these tests sets precedence: a Boolean or Number prints its toString, e.g.
		// Integer 42 gives 42 and Boolean.TRUE gives true. Collection and Map are tested before
		// IJSONotatable, so a class that is both is written as an array or object, not through its
		// toJSON.
		if (objClass.isPrimitive() == true
				|| objClass == boolean.class
				|| objClass == (booleanClass != null ? booleanClass
						: ((booleanClass = Boolean.class)))
				|| ReflectionUtil.isNumberClass(objClass) == true) {
			return (new StringBuffer()).append(obj).toString();
		}
		else if (obj instanceof java.util.Collection == true) {
			// The cast picks the Collection overload at compile time. Without it, the call would
			// resolve back to this Object overload.
			return TO_JAVASCRIPT_OBJECT_NOTATION((Collection) obj);
		}
		else if (obj instanceof java.util.Map == true) {
			return TO_JAVASCRIPT_OBJECT_NOTATION((Map) obj);
		}
		else if (objClass.isArray() == true) {
			return TO_JAVASCRIPT_OBJECT_NOTATION_FROM_ARRAY(obj, objClass
					.getComponentType());
		}
		else if (obj instanceof IJSONotatable == true) {
			return ((IJSONotatable) obj).toJSON();
		}
		else {
			// Quotes, CR and LF are backslash-escaped, and angle brackets become HTML entities,
			// e.g. a"b<c gives "a\"b&lt;c".
			return (new StringBuffer()).append("\"").append(obj.toString()
			.replaceAll("\\\"","\\\\\\\"")
			.replaceAll("\\r","\\\\r")
			.replaceAll("\\n","\\\\n")
			.replaceAll("<", "&lt;")
			.replaceAll(">", "&gt;")
			).append("\"").toString();

		}
	}

	/**
	 * java.util.Collection객체를 JSON형식으로 변환하여 돌려준다.
	 * 
	 * @param col
	 *            java.util.Collection객체
	 * @return (조건에 따라..)
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static String TO_JAVASCRIPT_OBJECT_NOTATION(Collection col)
			throws IllegalAccessException, InvocationTargetException {

		if (col == null) {
			return "null";
		}

		// The loop below calls next() before hasNext(), so an empty collection must return here or
		// next() would throw NoSuchElementException.
		if (col.size() < 1) {
			return "[]";
		}

		Iterator i = col.iterator();
		StringBuffer sb = new StringBuffer();
		sb.append("[");

		// Each element is written first, then a comma only if more follow, e.g. a list of 1 and
		// "a" gives [1,"a"].
		for (;;) {
			sb.append(JSONUtil.TO_JAVASCRIPT_OBJECT_NOTATION(i.next()));

			if (i.hasNext() == true) {
				sb.append(",");
			}
			else {
				break;
			}
		}

		return sb.append("]").toString();
	}

	/**
	 * java.util.Map객체를 JSON형식으로 변환하여 돌려준다.
	 * 
	 * @param map
	 *            java.util.Map객체
	 * @return (조건에 따라..)
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static String TO_JAVASCRIPT_OBJECT_NOTATION(Map map)
			throws IllegalAccessException, InvocationTargetException {

		if (map == null) {
			return "null";
		}

		// Same reason as for collections: the loop reads a key before checking hasNext().
		if (map.size() < 1) {
			return "{}";
		}

		Object key;
		Object value;
		Iterator i = map.keySet().iterator();
		StringBuffer sb = new StringBuffer();
		sb.append("{");

		for (;;) {
			key = i.next();
			value = map.get(key);
			// The key is written through string concatenation, so a non-string key uses its
			// toString, e.g. Integer 7 gives "7":.
			sb.append("\"" + key + "\":");
			sb.append(JSONUtil.TO_JAVASCRIPT_OBJECT_NOTATION(value));

			if (i.hasNext() == true) {
				sb.append(",");
			}
			else {
				break;
			}
		}

		return sb.append("}").toString();
	}

	/**
	 * java Array객체를 JSON형식으로 변환하여 돌려준다.
	 * 
	 * @param obj
	 *            array객체
	 * @param componentType
	 *            array의 요소 형식
	 * @return
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static String TO_JAVASCRIPT_OBJECT_NOTATION_FROM_ARRAY(Object obj,
			Class componentType) throws IllegalAccessException,
			InvocationTargetException {

		if (obj == null) {
			return "null";
		}

		StringBuffer sb = new StringBuffer();
		sb.append("[");

		// Arrays of object type can be cast to Object[]. For int[][] the component type int[] is
		// not primitive, so each inner array is passed back through the Object overload to this
		// method.
		if (componentType.isPrimitive() == false) {
			Object[] list = (Object[]) obj;

			for (int i = 0; i < list.length; ++i) {
				sb.append(JSONUtil.TO_JAVASCRIPT_OBJECT_NOTATION(list[i]));

				if (i < list.length - 1) {
					sb.append(",");
				}
			}
		}
		else {
			// Primitive arrays cannot be cast to Object[], so the component type name selects a
			// typed cast, and elements are appended directly without recursion.
			String type = componentType.getName();

			if (type.equals("int") == true) {
				int[] list = (int[]) obj;

				for (int i = 0; i < list.length; ++i) {
					sb.append(list[i]);

					if (i < list.length - 1) {
						sb.append(",");
					}
				}
			}
			else if (type.equals("boolean") == true) {
				boolean[] list = (boolean[]) obj;

				for (int i = 0; i < list.length; ++i) {
					sb.append(list[i]);

					if (i < list.length - 1) {
						sb.append(",");
					}
				}
			}
			else if (type.equals("long") == true) {
				long[] list = (long[]) obj;

				for (int i = 0; i < list.length; ++i) {
					sb.append(list[i]);

					if (i < list.length - 1) {
						sb.append(",");
					}
				}
			}
			else if (type.equals("short") == true) {
				short[] list = (short[]) obj;

				for (int i = 0; i < list.length; ++i) {
					sb.append(list[i]);

					if (i < list.length - 1) {
						sb.append(",");
					}
				}
			}
			else if (type.equals("double") == true) {
				double[] list = (double[]) obj;

				for (int i = 0; i < list.length; ++i) {
					sb.append(list[i]);

					if (i < list.length - 1) {
						sb.append(",");
					}
				}
			}
			else if (type.equals("float") == true) {
				float[] list = (float[]) obj;

				for (int i = 0; i < list.length; ++i) {
					sb.append(list[i]);

					if (i < list.length - 1) {
						sb.append(",");
					}
				}
			}
			else if (type.equals("char") == true) {
				char[] list = (char[]) obj;

				for (int i = 0; i < list.length; ++i) {
					sb.append(list[i]);

					if (i < list.length - 1) {
						sb.append(",");
					}
				}
			}
			else if (type.equals("byte") == true) {
				byte[] list = (byte[]) obj;

				for (int i = 0; i < list.length; ++i) {
					sb.append(list[i]);

					if (i < list.length - 1) {
						sb.append(",");
					}
				}
			}
		}

		return sb.append("]").toString();
	}

	/**
	 * Prints the newline-escaping demo: "aa\nbb" comes out on one line as aa\nbb.
	 */
	public static void main(String[] args) {

        System.out.println("aa\nbb".replaceAll("\\n","\\\\n"));
	}

}
