/*
 * A checked exception for navigation parsing. It carries a numeric error code beside a message
 * built from a key and optional parameters.
 */
package com.norronex.epub.parser.ops;

public class XmlNavigationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 for the two constructors that take no code.
	 */
	private int mErrorCode = -1;

    public XmlNavigationException(int errorCode, String message) {
		super( message );
		mErrorCode = errorCode;
	}

    public XmlNavigationException(int errorCode, String message, Object... params){
        super(makeMessage(message,params));
        mErrorCode = errorCode;
    }

    public XmlNavigationException(int errorCode, Throwable e, String message, Object... params){
        super(makeMessage(message,params),e);
        mErrorCode = errorCode;
    }

    public XmlNavigationException(String detailMessage) {
		super(detailMessage);
	}

	public XmlNavigationException(Throwable throwable) {
		super(throwable);
	}

    /**
     * Appends one '%s' per parameter before formatting. For example, ("ERROR_ATTRIBUTE_NOT_FOUND",
     * "src") gives "Msg = ERROR_ATTRIBUTE_NOT_FOUND, Param = 'src' ", and a key with no parameters
     * gives "Msg = key, Param = ".
     */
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
