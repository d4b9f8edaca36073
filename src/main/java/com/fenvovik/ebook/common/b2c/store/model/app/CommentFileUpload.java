/*
 * Uploads a comment file for an e-book to the store server and reports the outcome through an
 * ICommentFileUpload callback. commentFileUpload decrypts the user id, builds the upload request
 * from the CommentInfo, and hands the request and the file to a background GrabURL task. That task
 * posts the file as multipart and checks the HTTP return code, then the server's own result code.
 * It cancels itself on any non-success code, so the UI thread gets either the success callback
 * from onPostExecute or the error callback from onCancelled.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.common.CommentInfo;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.store.model.dto.EBookDocumentParam;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.io.File;
import java.util.ArrayList;

public class CommentFileUpload extends EBookDocumentParam
{
	private Activity activity = null;
	private String postURL = null;
	private CommentInfo commentInfo = null;
	private ICommentFileUpload iCommentFileUpload;
	private File commentFile = null;
	
	private GrabURL grabUrl;

	public CommentFileUpload()
	{

	}

	/**
	 * commentFileUpload needs the callback, the comment info and the file, and only this
	 * constructor sets them; the no-argument constructor leaves them null.
	 */
	public CommentFileUpload( Activity activity, ICommentFileUpload iCommentFileUpload, CommentInfo commnetInfo, File commentFile)
	{
		this.activity = activity;
		this.iCommentFileUpload = iCommentFileUpload;
		this.commentInfo = commnetInfo;
		this.commentFile = commentFile;
	}
	

	public void commentFileUpload(  )
	{
		String userId = null;
		// If decryption throws, the method returns without sending a request or calling either
		// callback.
		try {
			userId = Crypto.decrypt("PLACEHOLDER_KEY_ID", this.commentInfo.getUserId());
		} catch ( Exception e ) {
			return;
		}
		
		EbookHttpRequest httpRequest = new EbookHttpRequest();
		// The file type maps case-sensitively to one letter: "pdf" gives "P", and any other value,
		// including "PDF", gives "E".
		httpRequest.setCommentUploadUrl( 40,
				this.commentInfo.getBarCode(),
				this.commentInfo.getSubBarcode(),
				this.commentInfo.getFileType().equals("pdf")?"P":"E", 
				userId,
				this.commentInfo.getSaveFileType(),
				this.commentInfo.getSaveFileSize(),
				this.commentInfo.getDeviceType(),
				this.commentInfo.getCommentType() );
		
		this.postURL = httpRequest.getUrl();
		
		
		grabUrl = new GrabURL();
		grabUrl.setHttpRequest( httpRequest );
		// The file is passed as the task argument and read as params[0] in doInBackground.
		grabUrl.execute( this.commentFile );
		
	
		
	}

	
	
	/**
	 * The upload runs on a background thread. resCode carries the final code from doInBackground
	 * to onCancelled.
	 */
	private class GrabURL extends AsyncTask<Object, Object, Object>
	{
		private EbookHttpRequest httpRequest;
		private String resCode;


		protected void setHttpRequest( EbookHttpRequest httpRequest )
		{
			this.httpRequest = httpRequest;
		}

		@Override
		protected void onPreExecute() {
			Log.d("test", "CommentFileUpload Dialog Open");
		}
		
		@Override
		protected Object doInBackground( Object ... params )
		{
			String tempStr = null;
			ArrayList<XmlStoreParserDataSub> dataList = null;
			File uploadFile = (File)params[0];
			
			httpRequest.requestMultipartHttpDocument( uploadFile);
			
			resCode = EbookHttpRequest.getHttpReturnCode();
			
			// A transport code other than "00200", such as "00404", cancels the task and reaches
			// the error callback unchanged.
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
				if ( resCode.equals( "00200" ) )
				{
					dataList = httpRequest.getXmlStoreParserList();
				}
				else if ( resCode.equals( "00400" ) )
				{	
					// A server "400" ends up as "9", so the error callback sees "9" rather than
					// "00400".
					resCode = String.valueOf( 9 );
				}
				if ( !resCode.equals( "00200" ) )
				{
					cancel( false );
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
			// Reached only when the server result code was "00200"; the parsed list is not
			// passed on.
			iCommentFileUpload.requestSuccess4CommentFileUpload( commentInfo );
			Log.d("test", "CommentFileUpload Dialog Close");
		}

		@Override
		protected void onCancelled()
		{
			// The shared click flag is reset only on this error path; the success path leaves it
			// as it is.
			CheckDoubleClick.CLICK_STATUS = 0;
			iCommentFileUpload.requestError4CommentFileUpload( resCode ,commentInfo);
			Log.d("test", "CommentFileUpload Dialog Close");
		}

	}
}
