package userinfo;

/**
 * Owner of a book's synced bookmarks: the user and the book's barcodes as stored in the local
 * database.
 */
public class BookmarkUserInfo {
	private String userId;
	private String barcode;
	private String subBarcode;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getSubBarcode() {
		return subBarcode;
	}

	public void setSubBarcode(String subBarcode) {
		this.subBarcode = subBarcode;
	}
}
