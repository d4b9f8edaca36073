/*
 * Classifies bytes as printable ASCII or not. checkAscii(byte[]) returns 1 when none are non-ASCII
 * (including empty input), 3 when non-ASCII bytes are at least as many as ASCII ones, and 2
 * otherwise.
 */
package com.fenvovik.ebook.common.b2c.common;

public class CheckLoginInfoIsAscii {
    
    public static boolean checkAscii(String inData){
        byte[] dataB = inData.getBytes();
        if(checkAscii(dataB) == 1)
            return true;
        
        return false;
    }
    
    public static int checkAscii( byte[] b ) {
            int ua = 0, na = 0;
		for( int i = 0; i < b.length; i++ ) {
			if( nonascii( b[i] & 0xFF ) )
				na++;
			else
				ua++;
		}

		if(na == 0) return 1;
		else if (ua <= na) return 3;
		else return 2;
	}

	/**
	 * Bytes 0x7F and above, and control bytes other than CR, LF and tab, count as non-ASCII.
	 */
	public final static boolean nonascii( int b ) {
		return b >=0x7F || (b < 0x20 && b != '\r' && b != '\n' && b != '\t');
	}
}
