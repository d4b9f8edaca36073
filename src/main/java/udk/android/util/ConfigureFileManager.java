/*
 * Loads key=value text lines from a stream or a file into an in-memory map, offers typed getters
 * that fall back to defaults when a key is missing or its value does not parse, and can write the
 * map back to its file. Both loading constructors parse the same way: each line is trimmed, lines
 * starting with # are skipped, and the line is split at the first = into a trimmed key and a
 * trimmed value. update changes only the map, and nothing reaches disk until commit is called.
 */
package udk.android.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ConfigureFileManager {
    
    /**
     * Set only by the autoCreate constructor; commit uses it as its target and returns early while
     * it is null.
     */
    private String filePath;
    
    /**
     * Holds every value as a String, since update stores value.toString(); the String casts in the
     * getters rely on this.
     */
    private HashMap values;
    
    /**
     * Parses from a stream and leaves filePath null, so commit on such an instance writes nothing.
     */
    public ConfigureFileManager(InputStream in, String charset) throws IOException{
        values = new HashMap();
        List<String> list = IOUtil.readListFromInputStream(in, charset);
        if(AssignChecker.isAssigned(list)) {
            for(int i=0; i < list.size(); i++) {
                String line = list.get(i).trim();
                // indexOf >= 1 requires an = that is not the first character, so a line such as =x
                // with an empty key is dropped. For a=b=c the key is a and the value is b=c. A
                // later duplicate key overwrites the earlier one.
                if(!(line.startsWith("#")) && line.indexOf("=") >= 1) {
                    String key = line.substring(0, line.indexOf("="));
                    String value = line.substring(line.indexOf("=") + 1);
                    values.put(key.trim(), value.trim());
                }
            }
        }
    }
    public ConfigureFileManager(Class<?> clz, String filePath) throws IOException{
        // Reads the class resource as a stream in the default charset; filePath stays null, so
        // commit writes nothing.
        this(clz.getResourceAsStream(filePath), null);
    }
    public ConfigureFileManager(String filePath) throws IOException{
        this(filePath, false);
    }
    /**
     * The path is stored, and the file touched beforehand, only when autoCreate is true; otherwise
     * the file is only read.
     */
    public ConfigureFileManager(String filePath, boolean autoCreate) throws IOException{
        if(autoCreate){
            this.filePath = filePath;
            FileUtil.touch(filePath);
        }
        values = new HashMap();
        List<String> list = IOUtil.readListFromTextFile(filePath);
        if(AssignChecker.isAssigned(list)) {
            for(int i=0; i < list.size(); i++) {
                String line = list.get(i).trim();
                if(!(line.startsWith("#")) && line.indexOf("=") >= 1) {
                    String key = line.substring(0, line.indexOf("="));
                    String value = line.substring(line.indexOf("=") + 1);
                    values.put(key.trim(), value.trim());
                }
            }
        }
    }
    /**
     * Rebuilds the whole file from the map as key=value lines in HashMap iteration order, so
     * comments, blank lines and the original line order are not kept. Missing parent directories
     * are created first.
     */
    public void commit(String charset) throws IOException{
        if(this.filePath == null) return;
        File file = new File(this.filePath);
        File parent = file.getParentFile();
        if(parent != null && (!parent.exists() || !parent.isDirectory())) parent.mkdirs();
        StringBuffer sb = new StringBuffer();
        for(Object key:values.keySet()) {
            Object value = values.get(key);
            sb.append(key + "=" + value + "\n");
        }
        IOUtil.writeStringToFile(this.filePath, sb.toString(), charset);
    }
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }
    /**
     * Accepts true or false in any letter case; any other text, or a missing key, gives defval.
     */
    public boolean getBoolean(String key, boolean defval) {
        String val = (String)values.get(key);
        if("true".equalsIgnoreCase(val)) {
            return true;
        }else if("false".equalsIgnoreCase(val)) {
            return false;
        }else {
            return defval;
        }
    }
    public String getConfigureInfo() {
        return VOSummaryUtil.getSummaryStr(this.values);
    }
    public float getFloat(String key) {
        return getFloat(key, 0.0f);
    }
    /**
     * A missing key passes null to the parser, which throws, and the catch turns that, like any
     * malformed number, into defval.
     */
    public float getFloat(String key, float defval) {
        try {
            String value = (String)values.get(key);
            return Float.parseFloat(value);
        }catch(Exception ex) {
            return defval;
        }
    }
    public int getInt(String key) {
        return getInt(key, 0);
    }
    /**
     * For example a value such as 12abc, or a number beyond int range, fails to parse and yields
     * defval.
     */
    public int getInt(String key, int defval) {
        try {
            String value = (String)values.get(key);
            return Integer.parseInt(value);
        }catch(Exception ex) {
            return defval;
        }
    }
    /**
     * Iterates the map's live key set, so calling update while iterating can make the iterator
     * throw ConcurrentModificationException.
     */
    public Iterator getKeys() {
        return this.values.keySet().iterator();
    }
    public long getLong(String key) {
        return getLong(key, 0);
    }
    public long getLong(String key, long defval) {
        try {
            String value = (String)values.get(key);
            return Long.parseLong(value);
        }catch(Exception ex) {
            return defval;
        }
    }
    public String getString(String key) {
        return (String)values.get(key);
    }
    /**
     * defval is returned only when the key is absent; any stored value is returned as it is.
     */
    public String getString(String key, String defval) {
        String val = (String)values.get(key);
        return val != null? val:defval;
    }
    public void update(String key, Object value) {
        // A null value throws here through toString.
        values.put(key, value.toString());
    }
}
