package udk.android.reader.pdf;

public interface TextSearchListener {

	void onTextSearchStarted(TextSearchEvent event);

	/**
	 * A page that holds the keyword has been searched.
	 */
	void onTextSearchedInPage(TextSearchEvent event);

	void onTextSearchProcess(int page, int maximum);

	void onTextSearchFinished(TextSearchEvent event);

	void onTextSearchDisposed(TextSearchEvent event);
}
