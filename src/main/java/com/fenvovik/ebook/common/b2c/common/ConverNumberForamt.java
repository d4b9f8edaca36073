/*
 * Formats whole numbers with comma grouping every three digits, e.g. 1234567 becomes "1,234,567".
 */
package com.fenvovik.ebook.common.b2c.common;

import java.text.DecimalFormat;

/**
 * 
 * 천단위 콤마 표시 
 *
 */
public class ConverNumberForamt {

	/**
	 * int형
	 */
	public String convertFormat(int oNumber){
		DecimalFormat myFormatter = new DecimalFormat("###,###,###");
		return myFormatter.format(oNumber);
	}
	
	public String convertFormat(String oNumber){
		// An empty string is returned unchanged; otherwise the text must parse as an int or
		// Integer.parseInt throws.
		if(!"".equals(oNumber)){
			DecimalFormat myFormatter = new DecimalFormat("###,###,###");
			oNumber = myFormatter.format(Integer.parseInt(oNumber));
		}
		return oNumber;
	}
}
