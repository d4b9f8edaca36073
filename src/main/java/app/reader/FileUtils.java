/*
 * Resolves directory names, manifest hrefs and table-of-contents hrefs to files on disk. Each
 * lookup returns a FileContent with the joined path and the file length, or null when nothing
 * matches. findFile, findFileByName and findFileByHref accept a file only if isInside finds its
 * canonical path under a base directory. ZipUtils extraction state picks that base for manifest
 * items, and resolveDirectoryPath writes BookHelper.basePath as a side effect.
 */
package app.reader;

import com.norronex.epub.viewer.BookHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

import book.BookSource;
import com.norronex.epub.parser.common.FileContent;
import epub.navigation.TocEntry;
import com.norronex.epub.parser.opf.ManifestItem;

public class FileUtils {
    public static FileContent findDirectory(String parentPath, String dirName) {
        File f = new File(parentPath + "/" + dirName);
        FileContent entry = null;
 
        // Fallback to the upper-cased name, so "meta-inf" also finds "META-INF"; the name as given
        // wins when both exist.
        File uf = new File(parentPath + "/" + dirName.toUpperCase());
 
        if (f.exists()&& f.isDirectory()) {
            entry = new FileContent(parentPath + "/" + dirName, f.length());
        }else if (uf.exists()&& uf.isDirectory()){
        	entry = new FileContent(parentPath + "/" + dirName.toUpperCase(), uf.length());
        }
        return entry;
    }
    
    public static FileContent findFile(String parentPath,String fileName){
    	FileContent entry = null;
    	
    	// Names starting with "/" or "../" resolve against the parent of parentPath: under
    	// "/b/OEBPS", "../img/a.png" becomes "img/a.png" and is checked as "/b/img/a.png",
    	// contained in "/b".
    	if(fileName.startsWith("/")||fileName.startsWith("../")){
    		fileName = fileName.replace("../", "/");
    		
    		fileName = fileName.substring(1,fileName.length());
    		
    		String revParenPath = new File(parentPath).getParent();
    		
    		File file = new File(revParenPath+"/"+fileName);
    		
    		if(file.exists() && file.isFile() && isInside(file, revParenPath)){
    			entry = new FileContent(revParenPath+"/"+fileName,file.length());
    		}
    	}else{
    		File file = new File(parentPath+"/"+fileName);
    		if(file.exists() && file.isFile() && isInside(file, parentPath)){
    			entry = new FileContent(parentPath+"/"+fileName,file.length());
    		}
    	}
    	return entry;
    }
    
    public static FileContent findFileByName(String directoryPath, ManifestItem mi) {
        File f = null;
 
        String fileHref = mi.getHref();
 
        FileContent fi = null;
 
        if (fileHref.trim().length() <= 0) return null;
 
        // After unzipping, containment is checked against the extraction root, so hrefs may reach
        // sibling folders of directoryPath but not leave the book.
        String rootPath = ZipUtils.extracted ? ZipUtils.extractedPath : directoryPath;
 
        if (directoryPath.endsWith("/")) {
            f = new File(directoryPath + fileHref);
            if (f.exists() && f.isFile() && isInside(f, rootPath)) {
                fi = new FileContent(directoryPath + fileHref, f.length());
            }
        } else {
            f = new File(directoryPath + "/" + fileHref);
            if (f.exists() && f.isFile() && isInside(f, rootPath)) {
                fi = new FileContent(directoryPath + "/" + fileHref, f.length());
            }
        }
        return fi;
    }
    
    public static FileContent findFileByHref(String dir, TocEntry tocEntry) {
		 
        File f = null;
        FileContent fi = null;
        int idx = 0;
 
        String dirPath = dir;
 
        String href = tocEntry.getHref();
 
        if (dirPath.endsWith("/")) {
            dirPath = dirPath.substring(0, dirPath.length() - 1);
        }
 
        String fileName = href;
 
        // A reference going up a level is resolved against the parent directory.
        if (href.indexOf("../") != -1) {
            dirPath = dirPath.substring(0, dirPath.lastIndexOf("/"));
            fileName = href.replace("../", "").replace("./", "");
        }
 
        String hash = "";
 
        // The fragment is dropped for the lookup and re-added to the returned path: href
        // "../text/ch1.html#p3" under "/b/OEBPS/" gives dirPath "/b", subDir "text", fileName
        // "/ch1.html" and hash "#p3", so "/b/text/ch1.html" is checked and "/b/text/ch1.html#p3"
        // returned.
        idx = fileName.lastIndexOf("#");
 
        if (idx != -1) {
            fileName = fileName.substring(0, idx);
            hash = href.substring(href.lastIndexOf("#"));
        }
 
        String subDir = "";
 
        idx = fileName.lastIndexOf("/");
 
        if (idx != -1) {
            subDir = fileName.substring(0, idx);
            fileName = fileName.substring(idx);
        }
 
        if (fileName.trim().length() <= 0) {
            return null;
        }
 
        f = new File(dirPath + "/" + subDir + fileName);
 
        if (f.exists() && f.isFile() && isInside(f, dirPath)) {
            fi = new FileContent(dirPath + "/" + subDir + fileName + hash, f.length());
        }
 
        return fi;
    }

	/**
	 * Canonical paths resolve ".." segments and symbolic links before comparing; the base itself
	 * counts as inside, and the appended separator stops "/b2" matching base "/b". A null or empty
	 * base accepts any file, and an IOException rejects it.
	 */
	private static boolean isInside(File file, String baseDir) {
		if (baseDir == null || baseDir.length() == 0) {
			return true;
		}
		try {
			String base = new File(baseDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public static String urlDecode(String href) throws UnsupportedEncodingException {
		
		// HACK: If there is a '%' in the name, it fails to escape it first 
		// making it IllegalArgument Exception 
		String temp = href.replaceAll("%", "%25"); 
		// Every '%' is escaped first, so "a%20b" decodes to the literal "a%20b" rather than "a b".
		return URLDecoder.decode(temp, "utf-8");
	}
	
	public static String urlEncode(String text) {
		
		// Spaces and slashes are restored after encoding, so "a b/c?" becomes "a b/c%3F"; other
		// reserved characters stay percent-encoded.
		return URLEncoder.encode(text)
				 .replaceAll("\\+", " ")
	       		 .replaceAll("%2F", "/");
	}
    
    public static String resolveDirectoryPath(String href,BookSource book){
    	
    	// Sets BookHelper.basePath as well as returning it joined with href. When extracted, it is
    	// the book's base dir, with a slash added if ZipUtils.extractedPath lacks one; otherwise
    	// it is empty, so href comes back unchanged.
    	String revisedPath = BookHelper.basePath = book.getBaseDir();
    	
    	if(ZipUtils.extracted){
    		
    		if(!ZipUtils.extractedPath.endsWith("/")){		
    			revisedPath = revisedPath+"/";
    			BookHelper.basePath = revisedPath;
    		}	
    	}else{
    		// Not extracted: the href is used as it is.
    		BookHelper.basePath = "";
    	}    	    	
    	return (BookHelper.basePath+href);
    }
    
    public static JSONObject readJsonFile(String path){
    	
    	JSONObject json=null;
    	
    	try{
    		 
    		File file = new File(path);
    		
    		// A missing file returns null; read or parse failures are printed and also leave null.
    		if(file.exists()){
    			FileInputStream istream=new FileInputStream(file);
    			String jsonEntry=BookHelper.readStream(istream);
    			istream.close();
    			json = new JSONObject(jsonEntry);
    		}else{
    			return json;
    		}
    		
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return json;
    }
}
