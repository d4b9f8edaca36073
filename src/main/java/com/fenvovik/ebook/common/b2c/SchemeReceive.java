/*
 * An activity that turns an external VIEW link into in-app navigation. It reads the link's
 * authority and path, then routes on the authority. With no path, "mylibrary" and "download" start
 * the startup activity. With a path, "pagecall" passes the path to SAXHelper and opens the url and
 * parameter it yields, while "download" starts the app. Unknown authorities, and any exception
 * while routing, just close the activity, and after launching a screen each route finishes itself.
 */
package com.fenvovik.ebook.common.b2c;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.SAXHelper;
import com.fenvovik.ebook.common.b2c.store.WebBrowser;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

/**
 * 외부 Scheme 호출 처리.
 */
public class SchemeReceive extends Activity {
		
	@Override
	/* EBook Scheme intent Dispatcher */
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // A missing or empty action skips parsing entirely, and in that case nothing here calls
	    // finish().
	    if(getIntent().getAction() != null && !"".equals(getIntent().getAction())){
	        
	    	actionSchemeParse(getIntent());
	    }
	}
	
	private void actionSchemeParse(Intent intent) {
		
		/* Scheme Text Parse */
		if (intent.getAction().equals(Intent.ACTION_VIEW)) {
			
			try {
				// An intent without data, or a URI without an authority, throws here or at the
				// auth comparisons below, and the catch then closes the activity.
				Uri uri = Uri.parse(intent.getData().toString());
				String auth = uri.getAuthority();
				String path = uri.getPath();
				String retUrl = "";
				String retParam = "";
				
				DebugSet.Debug("test", "@ auth : " + auth);
				DebugSet.Debug("test", "@ uri : " + uri);
				
				// With no path, only the authority decides the route.
				if(path == null || "".equals(path)){
			    		if (auth.equals("mylibrary")) { // MyLibrary
			    			goMyLibrary();
			    		}else if(auth.equals("download")){
			    			goAppStart();
			    		} else {
			    			finish();
			    		}
				}else{
		    			// Trims one leading slash and one trailing semicolon, so a path of "/abc;"
		    			// reaches the parser as "abc".
		    			if (path.startsWith("/")){
		    				path = path.replaceFirst("/", "");
		    			}
		    			if (path.endsWith(";")){
		    				path = path.substring(0, path.length() - 1);
		    			}
		    			
		    			DebugSet.Debug("TAG", "auth: " + auth);
		    			DebugSet.Debug("TAG", "path: " + path);
		    			
		    			if (auth.equals("pagecall")) { // URL Call
		    				
		    				// After parseContent, the parsed fields are read through _item.
		    				SAXHelper _shSax = new SAXHelper();
		    				_shSax.parseContent(path);
		    				
		    				String url		= _shSax._item.getUrl();
		    				String barcode	= _shSax._item.getBarCode();
		    				String orderNo	= _shSax._item.getOrderNo();
		    				String param	= _shSax._item.getParam();
		    				
		    				if(url != null && !"".equals(url)){
		    					url = _shSax._item.getUrl();
		    				}
		    				
		    				if(barcode != null && !"".equals(barcode)){
		    					barcode = _shSax._item.getBarCode();
		    				}
		    				
		    				if(orderNo != null && !"".equals(orderNo)){
		    					orderNo = _shSax._item.getOrderNo();
		    				}
		    				
		    				if(param != null && !"".equals(param)){
		    					param = _shSax._item.getParam();
		    				}
		    				
		    				// A missing url or param leaves an empty string rather than null, so
		    				// goPageCall can call trim() safely.
		    				if(url != null && !"".equals(url)){
		    					retUrl = url;
		    				}
		    				
		    				if(param != null && !"".equals(param)){
		    					retParam = param;
		    				}
		    				
		    	           	goPageCall(retUrl, retParam);
							
		    			}else if(auth.equals("download")){
		    				goAppStart();
		    			} else{
		    				finish();
		    			}
			}
				
			} catch (Exception e) {
				DebugSet.Error("KYB_EB", "schemeDataParse Exception " + e.getMessage());
				finish();
			}
	
		}

	}

	/* App Start */
	private void goAppStart(){
		Intent _intRun = new Intent(SchemeReceive.this, StartMainNetrowkChk.class);
		// Tags the launch with the GIFTICONDOWN receive type under the "auth" key.
		_intRun.putExtra("auth", StartMainNetrowkChk.ReceiveType.GIFTICONDOWN);
		startActivity(_intRun);
		finish();
	}
	
	/* PageCall */
	private void goPageCall(String url, String param) {
		
			try {
				
				String tempUrl; 
				if(param.trim().length() == 0){
					tempUrl = url;
				}else{
					tempUrl = url+"?"+param;
				}
				DebugSet.Debug("test", "@ OUTISDE LOAD : " + tempUrl);	
				
	            	// When the tab screen exists, the link is loaded only if tab 1 is showing and
	            	// the URL passes isStorePage; otherwise the link is dropped.
	            	if(TabMenu.instance != null ){
	            		
	            		// 1: 웹뷰 탭
	            		if(1 != TabMenu.instance.getTabHost().getCurrentTab() || !WebBrowser.isStorePage(tempUrl)){
	            			finish();
	            		}else{
	            			// Loads the link into the existing browser first, then brings TabMenu
	            			// to the front.
	            			WebBrowser.getInstance().mWeb.loadUrl(tempUrl);
	            	    	Intent _intRun = new Intent(SchemeReceive.this, TabMenu.class);
	            			startActivity(_intRun);
	            	    	finish();
	            		}
	                	
	            	}else{
            	    	// With no tab screen yet, the startup activity is started with
            	    	// ACTION_VIEW, and the link itself is not passed on.
            	    	Intent _intRun = new Intent(SchemeReceive.this, StartMainNetrowkChk.class);
            	    	_intRun.setAction(Intent.ACTION_VIEW);
            	    	startActivity(_intRun);
            	    	finish();
	            	}
			} catch (Exception e) {
				finish();
			}
		
	}
	
	/* MyLibrary */
	private void goMyLibrary(){
    	// Starts the startup activity with ACTION_VIEW, the same launch goPageCall uses when no
    	// tab screen exists.
    	Intent _intRun = new Intent(SchemeReceive.this, StartMainNetrowkChk.class);
    	_intRun.setAction(Intent.ACTION_VIEW);
    	startActivity(_intRun);
    	finish();
	
	}	
	
}
