/*
 * Form field for signatures: typeAccept matches the "Sig" subtype string, and getTypeName reports
 * the fixed TYPE_NAME.
 */
package udk.android.reader.pdf.form;

import udk.android.reader.pdf.PDF;

public class SignField extends FormField {

	public static final String TYPE_NAME = "SignField";
	
    public SignField(PDF pdf, int fieldIndex, String fieldTitle, int flag, String defaultValue) {
        super(pdf, fieldIndex, fieldTitle, flag, defaultValue);
    }
    
    /**
     * The flag is ignored, the match is case-sensitive, and a null subtype gives false.
     */
    public static boolean typeAccept(String pdFormSubtype , int flag){
    	return "Sig".equals(pdFormSubtype);
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }
}
