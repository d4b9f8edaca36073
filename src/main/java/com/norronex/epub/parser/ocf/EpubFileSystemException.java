package com.norronex.epub.parser.ocf;

/**
 * Checked exception for missing files and folders of an unpacked book. The error code stays -1 when the message-only or cause-only
 * constructor is used.
 */
public class EpubFileSystemException extends Exception {

	private static final long serialVersionUID = 1L;

	private int mErrorCode = -1;

    public EpubFileSystemException(int errorCode, String message) {
		super( message );
		mErrorCode = errorCode;
	}

    public EpubFileSystemException(int errorCode, String message, Object... params){
        super(makeMessage(message,params));
        mErrorCode = errorCode;
    }

    public EpubFileSystemException(int errorCode, Throwable e, String message, Object... params){
        super(makeMessage(message,params),e);
        mErrorCode = errorCode;
    }

    private static String makeMessage(String message, Object... params){
        message = "Msg = "+message+", Param = ";
        for(int i=0; i<params.length; i++){
            message += "'%s' ";
        }
        return  String.format(message, params);
    }

    public int getErrorCode(){
		return mErrorCode;
	}
}
