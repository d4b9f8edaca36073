package app.drm;

public class TmpP78App extends com.fenvovik.ebook.common.b2c.EBookCaseApplication {
	@Override
	public void onCreate() {
	}
}
