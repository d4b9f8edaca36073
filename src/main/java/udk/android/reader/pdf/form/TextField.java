/*
 * Text form field chosen by the "Tx" subtype, adding multiline, password, comb and maximum-length
 * settings that callers fill in through setters after construction.
 */
package udk.android.reader.pdf.form;

import udk.android.reader.pdf.PDF;

public class TextField extends FormField {

	public static final String TYPE_NAME = "TextField";
	
	/**
	 * These booleans are set only through their setters; the constructor does not derive them from
	 * the flag bits such as fieldFlagMultiline or fieldFlagPassword.
	 */
	private boolean multiline;
	private boolean password;
	
	private boolean comb;
	
	/** maximum length */
	private int maxLength;

    public TextField(PDF pdf, int fieldIndex, String fieldTitle, int flag, String defaultValue) {
        super(pdf, fieldIndex, fieldTitle, flag, defaultValue);
    }
    
    /**
     * Only the subtype decides the match; the flag is ignored and null gives false.
     */
    public static boolean typeAccept(String pdFormSubtype , int flag){
    	return "Tx".equals(pdFormSubtype);
    }
    
	/**
	 * Returns 0 until setMaxLength is called.
	 */
	public int getMaxLength() {
		return maxLength;
	}

	@Override
	public String getTypeName() {
		return TYPE_NAME;
	}

	public boolean isComb() {
		return comb;
	}

	public boolean isMultiline() {
		return multiline;
	}

	public boolean isPassword() {
		return password;
	}

	
	public void setComb(boolean comb) {
		this.comb = comb;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setMultiline(boolean multiline) {
		this.multiline = multiline;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}


	
}
