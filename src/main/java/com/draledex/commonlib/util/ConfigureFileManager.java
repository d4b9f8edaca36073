/*
 * Loads key=value lines from a text file, a classpath resource or a stream into an in-memory map,
 * then serves them as strings, booleans and numbers with fallback defaults. Each constructor
 * parses lines the same way: trim, skip lines starting with '#', and split at the first '='.
 * update changes only the map. commit rewrites the whole file from the map, but only when the
 * object was built with createNew set, since that is the only place the file path is stored.
 */
package com.draledex.commonlib.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 설정파일을 읽어 처리하는 클래스.<br>
 * [사용예]<br>
 * <div style='padding: 5pt; margin: 5pt; border: 1px dashed gray'>
 * 			<span 
 * style='color:#FF9900'><b>public</b></span>&nbsp;<span 
 * style='color:#FF9900'><b>static</b></span>&nbsp;<span 
 * style='color:#FF9900'><b>void</b></span>&nbsp;main(String[] args) <span 
 * style='color:#FF9900'><b>throws</b></span>&nbsp;IOException {<br>
 * 				ConfigureFileManager manager = new ConfigureFileManager("d:/testconfig.txt");<br>
 * 				System.out.println(manager.getString("key3"));<br>
 * }<br>
 * 			</div>
 */
public class ConfigureFileManager {

	/**
	 * Maps each trimmed key to its trimmed value as strings; a later line with the same key
	 * replaces the earlier one.
	 */
	private HashMap entries;
	/**
	 * Set only by the createNew constructor when the flag is true; while it is null, commit writes
	 * nothing.
	 */
	private String filePath;

	public ConfigureFileManager(InputStream stream, String charset)
			throws IOException {
		this.entries = new HashMap();
		List list = IOUtil.readListFromInputStream(stream, charset);
		if (AssignChecker.isAssigned(list)) {
			String line;
			for (int i = 0; i < list.size(); i++) {
				line = ((String) list.get(i)).trim();
				if (line.startsWith("#"))
					continue;
				// Skips lines with no '=' (index -1) and lines with an empty key (index 0). For "
				// a = b=c " the split at the first '=' gives key "a" and value "b=c".
				if (line.indexOf("=") < 1)
					continue;
				String key = line.substring(0, line.indexOf("="));
				String value = line.substring(line.indexOf("=") + 1);
				this.entries.put(key.trim(), value.trim());
			}
		}
	}

	public ConfigureFileManager(Class cls, String filePath) throws IOException {
		// Class.getResourceAsStream resolves the path relative to cls's package unless it starts
		// with '/'; the charset passed on is null.
		this(cls.getResourceAsStream(filePath), null);
	}

	/**
	 * 생성자.
	 * 
	 * @param filePath
	 *            설정 파일의 경로
	 * @throws IOException
	 *             입출처리데 실패한 경우
	 */
	public ConfigureFileManager(String filePath) throws IOException {
		this(filePath, false);
	}

	/**
	 * 생성자.
	 * 
	 * @param filePath
	 *            설정 파일의 경로
	 * @param createNew
	 *            파일이 없는경우 새로 생성할 것인지의 여부
	 * @throws IOException
	 */
	public ConfigureFileManager(String filePath, boolean createNew)
			throws IOException {
		if (createNew) {
			this.filePath = filePath;
			FileUtil.touch(filePath);
		}
		this.entries = new HashMap();
		List list = IOUtil.readListFromTextFile(filePath);
		if (AssignChecker.isAssigned(list)) {
			String line;
			for (int i = 0; i < list.size(); i++) {
				line = ((String) list.get(i)).trim();
				if (line.startsWith("#"))
					continue;
				if (line.indexOf("=") < 1)
					continue;
				String key = line.substring(0, line.indexOf("="));
				String value = line.substring(line.indexOf("=") + 1);
				this.entries.put(key.trim(), value.trim());
			}
		}
	}

	public static void main(String[] args) throws IOException {
		ConfigureFileManager manager = new ConfigureFileManager("d:/testconfig.txt", true);
		manager.update("key1", "3");
		manager.commit("UTF-8");
	}

	/**
	 * 변경사항을 디스크에 저장한다.
	 * 
	 * @param charset
	 *            캐릭터셋
	 * @throws IOException
	 *             입출력처리중 오류가 발생한 경우
	 */
	public void commit(String charset) throws IOException {
		if (this.filePath == null)
			return;
		File file = new File(this.filePath);
		File parent = file.getParentFile();
		if (parent != null && (!parent.exists() || !parent.isDirectory())) {
			parent.mkdirs();
		}
		StringBuffer buffer = new StringBuffer();
		Object key;
		Object value;

		// Writes one key=value line per entry in HashMap iteration order, so comment lines, blank
		// lines and the original line order are lost; values containing '=' read back the same
		// because parsing splits at the first '='.
		for (Iterator iter = this.entries.keySet().iterator(); iter.hasNext();) {
			key = iter.next();
			value = this.entries.get(key);
			buffer.append(key + "=" + value + "\n");
		}
		IOUtil.writeStringToFile(this.filePath, buffer.toString(), charset);
	}

	public boolean getBoolean(String key) {
		return this.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = (String) this.entries.get(key);
		// Matches ignoring case, so "TRUE" gives true; "yes", an empty value or a missing key
		// (null) fall back to defaultValue.
		if ("true".equalsIgnoreCase(value)) {
			return true;
		} else if ("false".equalsIgnoreCase(value)) {
			return false;
		} else {
			return defaultValue;
		}

	}

	/**
	 * 설정 파일의 정보를 출력합니다.
	 * 
	 * @return
	 */
	public String getConfigureInfo() {
		return VOSummaryUtil.getSummaryStr(this.entries);
	}

	public float getFloat(String key) {
		return this.getFloat(key, 0f);
	}

	public float getFloat(String key, float defaultValue) {
		try {
			// A missing key passes null, and parseFloat throws for it just as for text like "abc";
			// the catch turns both cases into defaultValue.
			return Float.parseFloat((String) this.entries.get(key));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public int getInt(String key) {
		try {
			// Returns 0 for a missing or non-integer value; "12" gives 12, but "12.0" gives 0.
			return Integer.parseInt((String) this.entries.get(key));
		} catch (Exception e) {
			return 0;
		}
	}

	public int getInt(String key, int defaultValue) {
		try {
			return Integer.parseInt((String) this.entries.get(key));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public Iterator getKeys() {
		return this.entries.keySet().iterator();
	}

	public long getLong(String key) {
		try {
			return Long.parseLong((String) this.entries.get(key));
		} catch (Exception e) {
			return 0;
		}
	}

	public long getLong(String key, long defaultValue) {
		try {
			return Long.parseLong((String) this.entries.get(key));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 
	 * 설명 : 설정이름에 대한 데이터를 돌려줍니다.
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		return (String) this.entries.get(key);
	}

	public String getString(String key, String defaultValue) {
		// Only a missing key falls back; an empty value that is present is returned as is.
		String value = (String) this.entries.get(key);
		if (value != null)
			return value;
		return defaultValue;
	}

	public void update(String key, Object value) {
		// Stores value.toString() in memory only, so commit is needed to reach disk; a null value
		// throws NullPointerException.
		this.entries.put(key, value.toString());
	}
}
