/*
 * Callback that receives the list of search hits, one per hit.
 */
package db;

import java.util.List;

import eb.ContentsItem2;

public interface SearchResultListener {
	void onSearchResult(List<ContentsItem2> results);
}
