/*
 * Loads the lines of the file "metadata" in metaPath into a Vector at construction, trimmed and in
 * file order. If reading fails, the error is logged and the vector keeps whatever lines were
 * already read, possibly none.
 */
package com.fenvovik.ebook.common.b2c.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class MetadataInfo {

	private String metaPath = "";
	private Vector<String> metaInfo = new Vector<String>();
	
	public MetadataInfo(String metaPath){
		this.metaPath = metaPath;
		try{
			ImportMetadata();
		}catch(Exception e){
			DebugSet.Debug("KYB_EB","MetadataInfo ImportMetadata Exception "+e.getMessage());
		}
	}
	
	/**
	 * Returns the live vector, not a copy, so a caller's changes are seen by every later caller.
	 */
	public Vector<String> GetMetaInfo(){
		return metaInfo;
	}
	
	private void ImportMetadata() throws FileNotFoundException, IOException, Exception{
		File file = new File(metaPath+"/"+"metadata");
		BufferedReader bufReader = new BufferedReader(new FileReader(file));
		String str;
		while ((str = bufReader.readLine()) != null) {
			metaInfo.add(str.trim());
		}
		bufReader.close();
	}
}
