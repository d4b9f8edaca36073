/*
 * Link target, either a page number or a URI, chosen by an int type.
 */
package udk.android.reader.pdf;

public class Link {

	private int destPage;
	private String destURI;
	private int type;

	public int getDestPage() {
		return destPage;
	}

	public String getDestURI() {
		return destURI;
	}

	public int getType() {
		return type;
	}

	/**
	 * Type 1 marks a page link and type 4 a URI link; any other type is neither.
	 */
	public boolean isForPage() {
		return type == 1;
	}

	public boolean isForURI() {
		return type == 4;
	}

	public void setDestPage(int pageNumber) {
		destPage = pageNumber;
	}

	public void setDestURI(String destUri) {
		destURI = destUri;
	}

	public void setType(int input) {
		type = input;
	}
}
