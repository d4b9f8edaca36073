/*
 * Stores and loads two small JSON records in a book directory: comment details in commentinfo.ebf
 * and last-bookmark details in lastBookmarkInfo.json, each under one top-level key. The make
 * methods build the object from a CommentInfo and replace the file, and do nothing if the
 * directory is absent. The get methods read the file back through readFileJSON and fill a new
 * CommentInfo. They return null when the file is missing, unreadable or lacks a field. I/O and
 * JSON errors are printed or logged rather than thrown.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import udk.android.util.CloseUtil;

public class JSONFileManager {
	/**
	 * Shared instance for getInstance. The constructor is public and the get methods create their
	 * own managers, so this is not the only instance.
	 */
	static JSONFileManager instance = null;
	
	private final String BOOKMARK_EPUB_FILE = "bookmark.ebf";
	private final String READPOSITION_EPUB_FILE = "readposition.ebf";
	private final String HISTORY_EPUB_FILE = "bookmarkhistory.ebf";
	private final String TEMP_EPUB_FILE = "temp.ebf";
	
	public JSONFileManager(){
	}
	
	public static JSONFileManager getInstance(){
		if( instance == null ){
			synchronized ( JSONFileManager.class) {
				instance = new JSONFileManager();
			}
		}
		
		return instance;
	}
	
	 /** json파일 읽는 메소드 */
	 public JSONObject readFileJSON(File file) {
	  // Returns null on any read or parse error, an empty JSONObject for an empty file, and the
	  // parsed object otherwise.
	  JSONObject resultJobj = null;
	  BufferedReader br = null;
	  try {
	   // The reader decodes with the platform default charset.
	   br = new BufferedReader(new InputStreamReader(
	     new FileInputStream(file)));
	   StringBuilder sb = new StringBuilder();
	   int bufferSize = 1048576;/* 1MB */
	   char readBuf[] = new char[bufferSize];
	   int resultSize = 0;

	   while ((resultSize = br.read(readBuf)) != -1) {
	    // A full buffer is appended whole and a partial read only up to resultSize chars. A
	    // 1,500,000-char file can arrive as 1,048,576 chars, then 451,424.
	    if (resultSize == bufferSize) {
	     sb.append(readBuf);
	    } else {
	     for (int i = 0; i < resultSize; i++) {
	      sb.append(readBuf[i]);
	     }
	    }
	   }
	   // 기존 파일 읽음.
	   String jString = sb.toString();
	   resultJobj = new JSONObject();
	   // An empty file yields an empty object rather than null, so callers then fail on the
	   // missing key instead of on null.
	   if ((jString != null) && !(jString.equals(""))) {
	    resultJobj = new JSONObject(jString);
	   }

	  } catch (JSONException je) {
		  Log.e( "jsonErr", "JSONException ", je );
	   return null;
	  } catch (Exception e) {
		  Log.e( "execption", "Exception", e );
	   return null;
	  } finally {
	   // Closing in finally releases the file on every path, including the returns inside the
	   // catch blocks.
	   CloseUtil.close(br);
	  }

	  return resultJobj;
	 }
	 
	 /**
	  * Writes {"CommentInfo":{...}} to commentinfo.ebf only when phyDRMPath exists; otherwise
	  * nothing is written and nothing is reported.
	  */
	 public void makeCommentInfoJSON(String phyDRMPath,CommentInfo commentInfo) {
			File commentDir = new File(phyDRMPath);
			if (commentDir.exists()) {
				try {
					JSONObject obj = new JSONObject();
					JSONObject annotation = new JSONObject();
					annotation.put("barcode", commentInfo.getBarCode());
					// A null or blank sub-barcode is stored as "" so the key is always present.
					// org.json drops a key whose value is null, and a dropped key later makes
					// getCommentInfoJSON return null.
					if(commentInfo.getSubBarcode() == null || "".equals(commentInfo.getSubBarcode().trim())){
						annotation.put("sub_barcode", "");
					}else{
						annotation.put("sub_barcode", commentInfo.getSubBarcode());
					}
					annotation.put("comment_type", commentInfo.getCommentType());
					annotation.put("device_type", commentInfo.getDeviceType());
					annotation.put("filetype", commentInfo.getFileType());
					annotation.put("userid", commentInfo.getUserId());
					obj.put("CommentInfo", annotation);
					
					// Indents each nesting level by one space.
					String jsonText = obj.toString(1);
					char[] input = new char[jsonText.length()];
					jsonText.getChars(0, jsonText.length(), input, 0);
					
					
					File file = new File(phyDRMPath, "commentinfo.ebf");
			        if( file.isFile() == false )
			            file.createNewFile();
					
					// FileWriter without append creates or truncates the file, so an existing
					// record is replaced, not extended.
					BufferedWriter bufwriter = new BufferedWriter(new FileWriter(file));
					try {
						bufwriter.write(jsonText.toString());
					} finally {
						bufwriter.close();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	 
	 public CommentInfo  getCommentInfoJSON(String phyDRMPath){
		 // Same file that makeCommentInfoJSON writes, with the path joined by "/".
		 File commentFile = new File(phyDRMPath+"/"+"commentinfo.ebf");
		 
		 CommentInfo commentInfo = null;
		 if( !commentFile.exists() ) {
			 return null;
		 }
		 else {
			 commentInfo = new CommentInfo();
		 }
		 try {
			// A null from readFileJSON means the file could not be read or parsed.
			JSONObject jsonObj = (new JSONFileManager()).readFileJSON(commentFile);
			if (jsonObj == null) {
				return null;
			}
			// getString returns the nested object as JSON text, which is parsed again. A missing
			// "CommentInfo" key throws, and the method returns null.
			JSONObject infoObj =  new JSONObject(jsonObj.getString("CommentInfo"));
			
			commentInfo.setBarCode(infoObj.getString("barcode"));
			
			// isNull is true for an absent key or a JSON null, and both become "".
			if(!infoObj.isNull("sub_barcode")){
				commentInfo.setSubBarcode(infoObj.getString("sub_barcode"));
			}else{
				commentInfo.setSubBarcode("");
			}
			
			commentInfo.setCommentType(infoObj.getString("comment_type"));
			commentInfo.setDeviceType(infoObj.getString("device_type"));
			// filetype is always set to "epub", whatever value the file holds.
			commentInfo.setFileType("epub");
			commentInfo.setUserId(infoObj.getString("userid"));
		} catch (JSONException e) {
			commentInfo = null;
			e.printStackTrace();
		}
		 
		 return commentInfo;
	 }
	 
	 /**
	  * Same pattern as makeCommentInfoJSON, storing userid, date and device_type under
	  * "LastBookmarkInfo" in lastBookmarkInfo.json.
	  */
	 public void makeLastBookmarkInfoJSON(String phyDRMPath,CommentInfo commentInfo) {
			File commentDir = new File(phyDRMPath);
			if (commentDir.exists()) {
				try {
					JSONObject obj = new JSONObject();
					JSONObject annotation = new JSONObject();
					annotation.put("userid", commentInfo.getUserId());
					annotation.put("date", commentInfo.getDate());
					annotation.put("device_type", commentInfo.getDeviceType());
					obj.put("LastBookmarkInfo", annotation);
					
					String jsonText = obj.toString(1);
					char[] input = new char[jsonText.length()];
					jsonText.getChars(0, jsonText.length(), input, 0);
					
					
					File file = new File(phyDRMPath, "lastBookmarkInfo.json");
			        if( file.isFile() == false )
			            file.createNewFile();
					
					BufferedWriter bufwriter = new BufferedWriter(new FileWriter(file));
					try {
						bufwriter.write(jsonText.toString());
					} finally {
						bufwriter.close();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	 
	 public CommentInfo  getLastBookmarkInfoJSON(String phyDRMPath){
		 File commentFile = new File(phyDRMPath+"/"+"lastBookmarkInfo.json");
		 
		 CommentInfo commentInfo = null;
		 if( !commentFile.exists() ) {
			 return null;
		 }
		 else {
			 commentInfo = new CommentInfo();
		 }
		 try {
			JSONObject jsonObj = (new JSONFileManager()).readFileJSON(commentFile);
			if (jsonObj == null) {
				return null;
			}
			// If any of the three keys is missing, JSONException is thrown and the method returns
			// null rather than a partly filled object.
			JSONObject infoObj =  new JSONObject(jsonObj.getString("LastBookmarkInfo"));

			commentInfo.setUserId(infoObj.getString("userid"));
			commentInfo.setDate(infoObj.getString("date"));
			commentInfo.setDeviceType(infoObj.getString("device_type"));
		} catch (JSONException e) {
			commentInfo = null;
			e.printStackTrace();
		}
		 
		 return commentInfo;
	 }
}
