/*
 * Sends the reader's current progress for a book to the store server and reports the result
 * through an ICurrentProgressSend callback. currentProgressSend decrypts the user id, builds a
 * request that carries the progress value, and starts a background GrabURL task. Success is
 * signalled during the task through publishProgress, so the callback runs from onProgressUpdate on
 * the UI thread while onPostExecute does nothing. Each failure cancels the task through
 * asyncTaskCancel, and the result then lands in onCancelled.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import android.app.Activity;
import android.os.AsyncTask;

import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.common.CommentInfo;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.store.model.dto.EBookDocumentParam;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.ArrayList;

public class CurrentProgressSend extends EBookDocumentParam
{
	private CommentInfo commentInfo = null;
	private ICurrentProgressSend iCurrentProgressSend;

	private GrabURL grabUrl;


	public CurrentProgressSend()
	{

	}

	public CurrentProgressSend( Activity activity, ICurrentProgressSend iCurrentProgressSend, CommentInfo commentInfo)
	{
		this.activity = activity;
		this.iCurrentProgressSend = iCurrentProgressSend;
		this.commentInfo = commentInfo;
	}

	public void currentProgressSend()
	{
		
		String userId = null;
		try {
			// On a decrypt failure the method reports the error and sends no request.
			userId = Crypto.decrypt("PLACEHOLDER_KEY_ID", this.commentInfo.getUserId());
		} catch ( Exception e ) {
			iCurrentProgressSend.requestError4CurrentProgressSend( "12", commentInfo );
			return;
		}

		EbookHttpRequest httpRequest = new EbookHttpRequest();
		httpRequest.setCurrentProgressSendUrl(
				41,
				this.commentInfo.getBarCode(),
				this.commentInfo.getSubBarcode(),
				this.commentInfo.getCurrentProgress(),
				userId, 
				this.commentInfo.getFileType().equals("pdf")?"P":"E",
				this.commentInfo.getDeviceType() );

		grabUrl = new GrabURL();
		grabUrl.setHttpRequest( httpRequest );
		grabUrl.execute();
	}
	
	/**
	 * The task also calls this from inside itself, where grabUrl is the running task. Called from
	 * outside, it must come after currentProgressSend.
	 */
	public void asyncTaskCancel() 
	{
		grabUrl.cancel( false );
	}
	
	
	private class GrabURL extends AsyncTask<String, Object, Object>
	{
		private EbookHttpRequest httpRequest;
		private String resCode;


		protected void setHttpRequest( EbookHttpRequest httpRequest )
		{
			this.httpRequest = httpRequest;
		}

		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected Object doInBackground( String ... arg0 )
		{
			String tempStr = null;
			ArrayList<XmlStoreParserDataSub> dataList;
			
			httpRequest.requestHttpDocument();
			
			resCode = EbookHttpRequest.getHttpReturnCode();
			
			if ( !(resCode.equals( "00200" )) )
			{	
				// An HTTP code other than "00200" cancels here and reaches the error callback
				// unchanged.
				asyncTaskCancel();
			}
			else
			{
				XmlStoreParserDataSub sub = httpRequest.getXmlStoreParserData();
				tempStr = sub.strCode;
				// server result code is prefixed to match the HTTP return code format
				resCode = String.format( "00%s", tempStr );
				
				if ( resCode.equals( "00200" ) )
				{
						
					dataList = httpRequest.getXmlStoreParserList();
				
						
					// The list is published, but onProgressUpdate ignores it and passes on only
					// commentInfo.
					publishProgress( dataList );
				
				
				
				}
				else if ( resCode.equals( "00400" ) )
				{
					// A server "400" is reported as "9". Any other non-"200" server code, for
					// example "500", is reported as "00500".
					resCode = String.valueOf( 9 );
					
					asyncTaskCancel();
				}
				else
				{
					
					asyncTaskCancel();
				}
		
			}	
			
			
			
			// The return value goes unused, since onPostExecute is empty.
			return null;
		}

		@Override
		protected void onProgressUpdate( Object... progress )
		{
			iCurrentProgressSend.requestSuccess4CurrentProgressSend( commentInfo ); 
		
			
		}

		@Override
		protected void onPostExecute( Object result )
		{
			
		}

		@Override
		protected void onCancelled()
		{
			// The click flag is reset only on failure; success leaves it untouched.
			CheckDoubleClick.CLICK_STATUS = 0;
			iCurrentProgressSend.requestError4CurrentProgressSend( resCode ,commentInfo);
		}

		
		
	}
	

}
