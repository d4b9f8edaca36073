/*
 * Handles broadcasts of two kinds: three app-defined actions that open store screens, and C2DM
 * registration and message intents. A registration id is kept in a static field, written to a file
 * on external storage and to preferences, and sent to the server when the push option is on. A
 * received message is parsed by SAXHelper into the static fields. View types T and S then post a
 * notification whose target intent depends on urlType and url. getType and getNotice read those
 * static fields rather than parameters, so they rely on onReceive having filled them for the
 * current message.
 */
package com.fenvovik.ebook.common.b2c.store;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.StartMain;
import com.fenvovik.ebook.common.b2c.common.BookAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.SAXHelper;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.io.File;
import java.io.FileOutputStream;

public class BookInfoReceiver  extends BroadcastReceiver {
	/**
	 * Overwritten by every REGISTRATION broadcast, and becomes null when that intent carries no
	 * "registration_id" extra.
	 */
	public static String registration_id = null;
	private BookAlertDialog alertDialog;
	private NotificationManager fenvovikNoti;

	/**
	 * The fields from here down hold only the most recently parsed push message; each RECEIVE
	 * broadcast replaces all of them.
	 */
	public static String c2dm_msg2 = "";	
	public static String viewType = "";
	public static String msg_S = "";
	public static String msg_A = "";
	public static String urlType = "";
	public static String url = "";
	public static String seq = "";

	@Override
	public void onReceive(Context context, Intent intent) 
	{		
		String action = intent.getAction();

		// Actions are matched by exact string; an intent whose action matches none of these
		// branches does nothing.
		if (action.equals("com.fenvovik.ebook.ACTION.BOOK_DETAIL"))
		{
			String barcode = intent.getStringExtra("BARCODE");

			XmlStoreParserDataSub book = new XmlStoreParserDataSub();
			book.mXi.setBarCode(barcode);
			Bundle bundle = new Bundle();
			bundle.putParcelable("bookInfo", book);            
			Store.mCallFromPartner = true;			
		}
		else if (action.equals("com.fenvovik.ebook.ACTION.BOOK_SEARCH"))
		{
			String keyword = intent.getStringExtra("KEYWORD");
			
			Bundle bundle = new Bundle();
			bundle.putString("searchkey", keyword);
			Store.mCallFromPartner = true;
			
			Intent newInt = new Intent(context, WebBrowser.class);	
			// NEW_TASK is needed because the activity is started from a receiver context rather
			// than an activity; CLEAR_TOP reuses an existing instance and removes the activities
			// above it.
			newInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);					                                      
			newInt.putExtras(bundle);	                                          
			context.startActivity(newInt);
		}
		else if (action.equals("com.fenvovik.ebook.ACTION.FROM.PARTNER"))
		{
			String partner_cd = intent.getStringExtra("PARTNER_CD");

			Bundle bundle = new Bundle();
			bundle.putString("partner_cd", partner_cd);
			// A partner launch sets this flag to false, whereas the detail and search branches set
			// it to true.
			Store.mCallFromPartner = false;
			
			Intent newInt = new Intent(context, StartMain.class);	
			newInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newInt.putExtras(bundle);	                                          
			context.startActivity(newInt);
		}		
		else if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) 
		{
			DebugSet.Debug("test", "===== com.google.android.c2dm.intent.REGISTRATION =====");
			handleRegistration(context, intent);
		} 
		else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) 
		{
			// The "msg" extra carries the pipe-separated key:value text described below; SAXHelper
			// turns it into _item, whose getters feed the static fields.
			String c2dm_msg = intent.getExtras().getString("msg");
			DebugSet.Debug("test", "===== c2dm registration_id ===== " +intent.getExtras().getString("registration_id"));
			DebugSet.Debug("test", "===== c2dm_msg ===== " + c2dm_msg);

			// >>> t:T|s:제목입니다.|a:내용입니다.|u:11|l:http://marketurl|q:질문시퀀스
			// --타입--t --제목--s --내용--a --URL타입--u(
			// 도서상품 :11
			// 이벤트 :12
			// 이외 :13 카톡, 소셜링크등)
			// --URL--l --질문시퀀스--q(질문관련에서만 사용)
			
			SAXHelper sh = new SAXHelper();  
			sh.parseContent(c2dm_msg);			
			
			viewType 	= sh._item.getViewType();
			msg_S 			= sh._item.getMsgS();
			msg_A 		= sh._item.getMsgA();
			urlType 		= sh._item.getUrlType();
			url 				= sh._item.getUrl();			
			seq 				= sh._item.getSeq();
			
			DebugSet.Debug("test", "===== viewType ===== " + viewType);
			DebugSet.Debug("test", "===== msg_S ===== " + msg_S);
			DebugSet.Debug("test", "===== msg_A ===== " + msg_A);
			DebugSet.Debug("test", "===== urlType ===== " + urlType);
			DebugSet.Debug("test", "===== url ===== " + url);
			DebugSet.Debug("test", "===== seq ===== " + seq);
			
			// T and S are handled identically, with msg_S as the notification text; A and any
			// other view type post nothing.
			if(viewType.equals("T"))
			{
				notiSend(context, msg_S, urlType, seq, url);
			}
			else if(viewType.equals("S"))
			{
				notiSend(context, msg_S, urlType, seq, url);
			}
			else if(viewType.equals("A"))
			{
			}
		} 
	}
	
	private void handleRegistration(Context context, Intent intent) 
	{		
		registration_id = intent.getStringExtra("registration_id");
		DebugSet.Debug("test", "===== registration_id (handleRegistration) ===== " +registration_id);
		DebugSet.Debug("test", "===== unregistered (handleRegistration) ===== " + intent.getStringExtra("unregistered"));

		// These checks run in order: error, then unregistered, then save. The server request below
		// sits outside this chain, so it runs whenever an id is present and the push option is on.
		if (intent.getStringExtra("error") != null) 
		{
			DebugSet.Debug("C2DM_REGISTRATION", ">>>>>Registration failed, should try again later.<<<<<");
		} 
		else if (intent.getStringExtra("unregistered") != null) 
		{
			DebugSet.Debug("C2DM_REGISTRATION", ">>>>>unregistration done, new messages from the authorized sender will be rejected<<<<<");
		} 
		else if (registration_id != null) 
		{
			saveRegistration(registration_id);
			HandlePreference.setRegistrationID(registration_id);
		}
		
		if(registration_id != null && HandlePreference.getPushOption())
		{
			DebugSet.Debug("test", "===== receive registration_id ===== " +registration_id);
			EbookHttpRequest httpRequest = new EbookHttpRequest();
			httpRequest.setPushAddUserInfoUrl(36, "", registration_id, "2");
			httpRequest.requestHttpDocument();								
		}
	}
	
	private void saveRegistration(String registration_id) 
	{		
		// The directory and any missing parents are created on first use. FileOutputStream opened
		// without append truncates the file, so it always holds only the latest id. Any exception
		// is swallowed, which leaves the previous file, or none, in place.
		String sdPath = Environment.getExternalStorageDirectory()+"/android/data/androidreg/";
		
		File fDir = new File(sdPath);				
		
		if(!fDir.exists()) // 디렉토리생성
		{
			fDir.mkdirs();
		}
		
		String fName = "/androidregdata.txt"; 

		File tempFile = new File(sdPath + fName);
		try
		{
			FileOutputStream out = new FileOutputStream(tempFile);			
			out.write(registration_id.getBytes());
			out.close();
		}catch(Exception e)
		{
		}
	}
	
	private void notiSend(Context context, String _msg_S, String _urlType, String _seq, String _url)
	{
		NotificationManager fenvovikNoti = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)); 
		
		DebugSet.Debug("test", "===== getType() ===== " + getType());
		DebugSet.Debug("test", "===== getNotice() ===== " + getNotice());
		
		// getType checks the static urlType, which equals _urlType here because onReceive passes
		// that field. Any type other than 11, 12 or 13 posts no notification.
		if(getType())
		{				
			Intent nIntent = new Intent();
			nIntent.setAction(Intent.ACTION_VIEW);	
			
			// Type 11 opens the store listing, type 12 an event page with _url as its seq, and
			// type 13 picks its target from the keyword or shape of _url.
			if(_urlType.equals("11"))
			{
				nIntent.setData(Uri.parse("market://details?id=com.fenvovik.ebook.common.b2c"));
				nIntent.putExtra("pushReceive", "marketPush");				
			}		
			else if(_urlType.equals("12"))
			{
				nIntent.setData(Uri.parse("http://m.bookstore.example/digital/ebook/eventDetailList.ink?class_code=&barcode=&seq="+_url+"&cate_code=&orderClick=I5&content_type=theme&searchValue="));
				nIntent.putExtra("pushReceive", "eventPush");								
			}
			else if(_urlType.equals("13"))
			{
				DebugSet.Debug("test", "===== url index ===== " + _url);
				
				if(_url.trim().equalsIgnoreCase("FREEEVENT"))
				{
					nIntent.setData(Uri.parse("kyoboebook://"));
					nIntent.putExtra("pushReceive", "freePush");							
				}
				else if(_url.trim().equalsIgnoreCase("NOTICE"))
				{
					nIntent.setData(Uri.parse("http://m.bookstore.example/digital/info/infoList.ink"));
					nIntent.putExtra("pushReceive", "noticePush");											
				}
				else if(_url.trim().lastIndexOf("/") > 0) // URL에 /가 들어있음
				{
					nIntent.setData(Uri.parse(_url));
					nIntent.putExtra("pushReceive", "urlPush");											
				}
				else
				{					
					nIntent.setData(Uri.parse("http://m.bookstore.example/digital/ebook/ebookContents.ink?class_code=04&barcode="+_url+"&seq=&cate_code=1&orderClick=I1&content_type=&searchValue="+_url));
					nIntent.putExtra("pushReceive", "bookPush");								
				}
			}					
			
			// Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent and
			// replaces its extras, and the fixed id 1234 passed to notify makes each new push
			// replace the previous notification.
			PendingIntent pIntent = PendingIntent.getActivity(context, 0,nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification(R.drawable.icon,_msg_S, System.currentTimeMillis());
			// FLAG_AUTO_CANCEL dismisses the notification when the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context, "하늘서점 도서 이벤트", _msg_S, pIntent);
			fenvovikNoti.notify(1234, notification);
		}
	}
	
	private boolean getType()
	{
		boolean result = false;		
		DebugSet.Debug("test", "===== urlType getType() ===== " + urlType);
		
		if(urlType.equals("11") || urlType.equals("12") || urlType.equals("13"))
		{
			result = true;
		}
		return result;
	}
	
	private boolean getNotice()
	{
		boolean result = false;		
		DebugSet.Debug("test", "===== url getType() ===== " + url);
		
		// Returns true only when url is "NOTICE", ignoring case and surrounding whitespace. An
		// empty url, "FREEEVENT" and any other value all give false.
		if(url.trim() != null && !url.trim().equals(""))
		{
			if(url.trim().equalsIgnoreCase("NOTICE"))
			{
				result = true;
			}
			else if(url.trim().equalsIgnoreCase("FREEEVENT"))
			{
			}
		}		
		return result;
	}
}
