/*
 * Turns a query-style string such as "order_no=1&barcode=X" into an HttpGetItem. parseContent
 * takes the raw string or a URI, and parseExecute builds an HttpGetParams, which replaces a static
 * key-value map. contentHandler then copies each recognised key from that map into a new item
 * stored in _item. Because the map is static and shared by every helper, one parse must finish
 * before another starts, or the item will reflect the other input.
 */
package com.fenvovik.ebook.common.b2c.common;

import java.net.URI;
import java.util.HashMap;

public class HttpGetHelper {

	/**
	 * Holds the item from the latest successful parse; a failed parse leaves the previous value,
	 * which is null before the first success.
	 */
	public HttpGetItem _item;

	public boolean parseContent(String UriPath){

		return parseExecute(UriPath);
	}

	public boolean parseContent(URI uri){

		String uriPath = uri.getPath();
		// Only the URI path is used, so a query after "?" is ignored. getPath returns the decoded
		// path, so an encoded "&" or "=" inside a value splits it like a real separator.
		if(uriPath.startsWith("/")){
			uriPath = uriPath.replaceFirst("/", "");
		}

		return parseExecute(uriPath);
	}

	private boolean parseExecute(String uriPath){

		boolean succ = false;
		try{
			HttpGetParams getParam = new HttpGetParams(uriPath);
			// The constructor must run first: contentHandler reads through the static
			// HttpGetParams methods, not through getParam, so it sees the map the constructor just
			// built.
			this._item = this.contentHandler(getParam);

			succ = true;
		} catch(Exception e){
			// Any exception, from parsing or from a setter, is only logged and turned into a false
			// return.
			DebugSet.Error("ERROR : "+this.getClass().getSimpleName(), ""+e);
			succ = false;
		}

		return succ;
	}

	/**
	 * Get Parameter를 데이터 객체로 변환
	 */
	private HttpGetItem contentHandler(HttpGetParams params){

	    // Fields whose key is absent keep the item's default empty string; a key sent without "="
	    // sets its field to "".
	    HttpGetItem parseItem = new HttpGetItem();
	    if(HttpGetParams.isParameterTrue("order_no")){
	    	parseItem.setOrderNo(HttpGetParams.getParameter("order_no").toString());
	    }
	    if(HttpGetParams.isParameterTrue("order_seq")){
	      parseItem.setOrderSeq(HttpGetParams.getParameter("order_seq").toString());
	    }
	    if(HttpGetParams.isParameterTrue("barcode")){
	      parseItem.setBarCode(HttpGetParams.getParameter("barcode").toString());
	    }

	    if(HttpGetParams.isParameterTrue("class_code")){
	      parseItem.setClassCode(HttpGetParams.getParameter("class_code").toString());
	    }

	    if(HttpGetParams.isParameterTrue("class_name")){
	      parseItem.setClassName(HttpGetParams.getParameter("class_name").toString());
	    }

	    if(HttpGetParams.isParameterTrue("title")){
	      parseItem.setTitle(HttpGetParams.getParameter("title").toString());
	    }

	    if(HttpGetParams.isParameterTrue("author")){
	      parseItem.setAuthor(HttpGetParams.getParameter("author").toString());
	    }

	    if(HttpGetParams.isParameterTrue("publisher")){
	      parseItem.setPublisher(HttpGetParams.getParameter("publisher").toString());
	    }

	    if(HttpGetParams.isParameterTrue("page")){
	      parseItem.setPage(HttpGetParams.getParameter("page").toString());
	    }

	    if(HttpGetParams.isParameterTrue("cover_url")){
	      parseItem.setCoverUrl(HttpGetParams.getParameter("cover_url").toString());
	    }
	    
	    // Both "userId" and "user_id" fill the same user_id field. "user_id" is checked later and
	    // wins, so "userId=a&user_id=b" yields "b".
	    if(HttpGetParams.isParameterTrue("userId")){
		  parseItem.setUser_Id(HttpGetParams.getParameter("userId").toString());
		}

	    if(HttpGetParams.isParameterTrue("saveId")){
	    	parseItem.setSaveId(HttpGetParams.getParameter("saveId").toString());
	    }

	    if(HttpGetParams.isParameterTrue("savePassword")){
	    	parseItem.setSavePw(HttpGetParams.getParameter("savePassword").toString());
	    }

	    if(HttpGetParams.isParameterTrue("userPassword")){
	    	parseItem.setLoginPw(HttpGetParams.getParameter("userPassword").toString());
	    }

	    if(HttpGetParams.isParameterTrue("user_id")){
	    	parseItem.setUser_Id(HttpGetParams.getParameter("user_id").toString());
	    }

	    if(HttpGetParams.isParameterTrue("passwd")){
	    	parseItem.setPasswd(HttpGetParams.getParameter("passwd").toString());
	    }
	    
	    if(HttpGetParams.isParameterTrue("logout")){
	    	parseItem.setLogout(HttpGetParams.getParameter("logout").toString());
	    }

	    if(HttpGetParams.isParameterTrue("epubFileSize")){
	    	parseItem.setFileSize(HttpGetParams.getParameter("epubFileSize").toString());
	    }

	    if(HttpGetParams.isParameterTrue("url")){
	    	parseItem.setUrl(HttpGetParams.getParameter("url").toString());
	    }
	    if(HttpGetParams.isParameterTrue("param")){
	    	parseItem.setParam(HttpGetParams.getParameter("param").toString());
	    }
	    if(HttpGetParams.isParameterTrue("cate_code")){
	    	parseItem.setCateCode(HttpGetParams.getParameter("cate_code").toString());
	    }
	    if(HttpGetParams.isParameterTrue("sub_barcode")){
	    	parseItem.setSubBarcode(HttpGetParams.getParameter("sub_barcode").toString());
	    }
	    		

		return parseItem;
	}

	/**
	 * Get Parameter를 HashMap 객체로 변환
	 */
	static class HttpGetParams{

		/**
		 * One map is shared by all instances and the static getters. It is null until the first
		 * HttpGetParams is constructed, and before then isParameterTrue throws
		 * NullPointerException.
		 */
		private static HashMap<String, String> map;

		public HttpGetParams(String uriPath){

			// Clearing empties the old map for any caller still holding it from getParams, before
			// the new map replaces it.
			if(map != null){
				map.clear();
			}

			map = this.parsing(uriPath);
		}

		/**
		 * The argument is ignored; the whole shared map is returned, not a copy.
		 */
		public static HashMap getParams(String param){
			return map;
		}

		public static String getParameter(String param){

			// A null or empty key returns null without touching the map, even though parsing can
			// store the key "".
			if(param == null || "".equals(param)){
				return null;
			}

			return map.get(param);
		}

		public static boolean isParameterTrue(String param){

			String value = map.get(param);

			// True whenever the key is present, even with an empty value, so a bare "logout"
			// counts.
			return value != null;
		}

		private HashMap<String, String> parsing(String uriPath){

			HashMap<String, String> map = new HashMap<String, String>();

			// String.split drops trailing empty pieces, so "a=1&" gives one pair. An empty uriPath
			// still gives one empty segment and stores key "" with value "".
			String[] params = uriPath.split("&");

			for(String param : params){

				String key = "";
				String value = "";

				// Only the first '=' separates key and value: "url=a=b" yields key "url" and value "a=b".
				// An empty segment from "a=1&&b=2" stores key "" with value "".
				String[] keyValue = param.split("=", 2);

				// A segment with no "=" becomes a key with value "", as "logout" maps to "".
				if(keyValue.length >= 2){

					key = keyValue[0];
					value = keyValue[1];
				}else{

					key = keyValue[0];
				}

				// A repeated key keeps its last value: "page=1&page=2" stores "2".
				map.put(key, value);
			}

			return map;
		}
	}
}
