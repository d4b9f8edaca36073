/*
 * Fetches the saved reading progress for a book from the store server and reports it through an
 * ICurrentProgressReceive callback. currentProgressReceive decrypts the user id and builds the
 * request, then a background GrabURL task fetches and parses the response. A non-success HTTP code
 * cancels the task, but a non-success server code does not. In that case onPostExecute checks
 * resCode itself and passes the parsed list on success or routes to onCancelled otherwise.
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

public class CurrentProgressReceive extends EBookDocumentParam
{
	private CommentInfo commentInfo = null;
	private ICurrentProgressReceive iCurrentProgressReceive;

	private GrabURL grabUrl;


	public CurrentProgressReceive()
	{

	}

	public CurrentProgressReceive( Activity activity, ICurrentProgressReceive iCurrentProgressReceive, CommentInfo commentInfo)
	{
		this.activity = activity;
		this.iCurrentProgressReceive = iCurrentProgressReceive;
		this.commentInfo = commentInfo;
	}

	public void currentProgressReceive()
	{
		String userId = null;
		try {
			// A failed decrypt is reported through the error callback.
			userId = Crypto.decrypt("PLACEHOLDER_KEY_ID", this.commentInfo.getUserId());
		} catch ( Exception e ) {
			// "12" is the code this class reports when the user id cannot be decrypted; no request
			// is sent.
			iCurrentProgressReceive.requestError4CurrentProgressReceive( "12", commentInfo );
			return;
		}
		
		EbookHttpRequest httpRequest = new EbookHttpRequest();
		httpRequest.setCurrentProgressReceiveUrl(
					42,
					this.commentInfo.getBarCode(),
					this.commentInfo.getSubBarcode(),
					userId, 
					this.commentInfo.getFileType().equals("pdf")?"P":"E",
					this.commentInfo.getDeviceType() );

		grabUrl = new GrabURL();
		grabUrl.setHttpRequest( httpRequest );
		grabUrl.execute();
	}
	
	/**
	 * Call this only after currentProgressReceive has created grabUrl. cancel(false) lets a
	 * running request finish, but the task then reports through onCancelled instead of
	 * onPostExecute.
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
			ArrayList<XmlStoreParserDataSub> dataList = null;
			
			httpRequest.requestHttpDocument();
			
			resCode = EbookHttpRequest.getHttpReturnCode();
			
			
			// For example, HTTP "00500" cancels here, and the error callback receives "00500".
			if ( !(resCode.equals( "00200" )) )
			{	
				cancel( false );
			}
			else
			{
				XmlStoreParserDataSub sub = httpRequest.getXmlStoreParserData();
				tempStr = sub.strCode;
				// server result code is prefixed to match the HTTP return code format
				resCode = String.format( "00%s", tempStr );
				// dataList stays null unless the server code is "200", so onPostExecute only casts
				// a filled list on that path.
				if ( resCode.equals( "00200" ) )
				{
					dataList = httpRequest.getXmlStoreParserList();
				}
				else if ( resCode.equals( "00400" ) )
				{	
					// A server "400" becomes "9" without cancelling, so onPostExecute sees "9" and
					// falls through to its last branch.
					resCode = String.valueOf( 9 );
				}
			}
			
			
			

			return dataList;
		}

		@Override
		protected void onProgressUpdate( Object ... values )
		{

		}

		@Override
		protected void onPostExecute( Object result )
		{
			if ( resCode.equals( "00200" ) )
			{
				// This is an unchecked cast of the list that doInBackground returned.
				ArrayList<XmlStoreParserDataSub> requestDataList = ( ArrayList<XmlStoreParserDataSub> )result;

				iCurrentProgressReceive.requestSuccess4CurrentProgressReceive( requestDataList, commentInfo );
			} else if ( resCode.equals( "00400" ) ) {
				resCode = String.valueOf( 9 );
				// The result has already been delivered, so onCancelled is called directly to
				// report the error.
				onCancelled();
			} else {
				onCancelled();
			}
			
		}

		@Override
		protected void onCancelled()
		{
			// The click flag is reset on every error path, including the ones routed here from
			// onPostExecute.
			CheckDoubleClick.CLICK_STATUS = 0;
			iCurrentProgressReceive.requestError4CurrentProgressReceive( resCode ,commentInfo);
		}

	}
	

}
