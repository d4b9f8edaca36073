/*
 * Binds search results to list rows, each showing the matched sentence with line breaks removed
 * and the keyword highlighted, plus a page or percent label. getView reuses inflated rows through
 * a ResultViewHolder kept as the view tag, and stores the row's SearchResult on the page
 * TextView's tag. A touch that ends on a row returns that result to the hosting Activity and
 * closes it. The list given to the constructor backs both ArrayAdapter's count and the lookups in
 * getView.
 */
package app.viewer.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norronex.epub.viewer.SearchResult;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ReaderState;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;

import java.util.ArrayList;

import viewer.NumberUtil;

public class SearchResultAdapter extends ArrayAdapter<SearchResult> {
	private Context context = null;
	private int layoutResId = -1;
	private String keyword = null;
	/**
	 * The same list is handed to super, so the inherited count and the index lookups in getView
	 * read one list.
	 */
	public ArrayList<SearchResult> results = new ArrayList<SearchResult>();
	/**
	 * When true, the label shows result.percent as it is; otherwise the percent is converted to a
	 * page number.
	 */
	boolean showPercent = false;

	public SearchResultAdapter(Context context, int textViewResourceId, ArrayList<SearchResult> results, boolean showPercent) {
		super(context, textViewResourceId, results);
		this.context = context;
		this.layoutResId = textViewResourceId;
		this.results = results;
		this.showPercent = showPercent;
	}

	/**
	 * 검색어 쿼리 설정
	 * 
	 * @param keyword
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * 결과 아이템 개수
	 */
	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ResultViewHolder resultViewHolder = null;
		// A null view means a fresh row is inflated and its holder attached as the tag; a recycled
		// row reuses its holder, so findViewById runs once per row.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(layoutResId, null);
			resultViewHolder = new ResultViewHolder(view);
			view.setTag(resultViewHolder);
		} else {
			resultViewHolder = (ResultViewHolder) view.getTag();
		}

		SearchResult result = results.get(position);
		// The tag is refreshed on every bind, so the touch handler on a recycled row reads the
		// result shown now, not the one the row was first built for.
		resultViewHolder.getPageView().setTag(result);

		// 텍스트 삽입
		if (result != null) {
			TextView pageTextView = resultViewHolder.getPageView();
			TextView sentenceTextView = resultViewHolder.getSentenceView();
			String text = result.text;
			int keywordIndex = result.currentKeywordIndex;
			int physicalStartIndex = keywordIndex;
			int startIndex = -1;
			// Counts the line breaks before the keyword so its index matches the text once they
			// are removed. Example: "ab\ncd" with the keyword at 3 has a break at 2, so
			// physicalStartIndex becomes 2; the next search finds none, and "abcd" has the keyword
			// at 2.
			while (true) {
				startIndex++;
				startIndex = text.indexOf("\n", startIndex);// 줄바꿈 문자 index
				if (startIndex != -1 && keywordIndex >= startIndex) {
					// A line break exactly at keywordIndex is not counted.
					if (keywordIndex > startIndex) {// 줄바꿈 문자 위치, 키워드
												// 인덱스가 같으면 아닌 것으로 판단
						physicalStartIndex--;// 줄바꿈 개수만큼 인덱스 위치 보정
					}
				} else {// 줄바꿈 문자가 없거나 keywordIndex가 startIndex보다 작으면 종료
					break;
				}
			}
			text = text.replace("\n", "");// 줄바꿈 문자 제거

			if (keywordIndex != -1) {// 키워드가 포함된 결과 리스트인 경우
				int searchTextIndex = physicalStartIndex;
				Spannable wordToHighlight = new SpannableString(text);
				// The span length comes from each result's own keyword, not from the adapter's
				// keyword field.
				wordToHighlight.setSpan(new BackgroundColorSpan(0x80919191), searchTextIndex, searchTextIndex + result.keyword.length(), 0);
				wordToHighlight.setSpan(new ForegroundColorSpan(Color.BLACK), searchTextIndex, searchTextIndex + result.keyword.length(), 0);
				sentenceTextView.setText(wordToHighlight);
			} else {
				sentenceTextView.setText(text);
			}

			// 쪽번호 or %
			String pageInfo = ViewerSettings2.getInstance().getPageInfo(context);
			// Example: percent 50 and file size 200 give round(0.5 × 200) + 1 = 101.
			double pageValue = showPercent ? result.percent : NumberUtil.roundToInt(((result.percent / 100) * ReaderState.getFileSize())) + 1;
			pageTextView.setText(NumberUtil.formatPageLabel(pageValue, ReaderState.getFileSize(), pageInfo, true));
		}

		// The context must be an Activity; the result goes back through that Activity's own intent
		// with resultType "search" and focusText set to the row's result.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ResultViewHolder item = (ResultViewHolder) view.getTag();
					SearchResult tag = (SearchResult) item.getPageView().getTag();
					Intent intent = ((Activity) context).getIntent();
					intent.putExtra("resultType", "search");
					intent.putExtra("focusText", tag);
					((Activity) context).setResult(Activity.RESULT_OK, intent);
					((Activity) context).finish();
				}
				// Returning true consumes every touch event on the row, not only ACTION_UP.
				return true;
			}
		});
		return view;
	}

	/**
	 * ViewHolder
	 */
	@SuppressWarnings("all")
	private class ResultViewHolder {
		private final View itemView;
		private TextView pageView;
		private TextView sentenceView;

		/**
		 * #getView(int, View, ViewGroup)에서 사용할 클래스, ViewHolder 패턴 적용
		 * 
		 * @param itemView
		 *            생성된 뷰
		 */
		ResultViewHolder(View itemView) {
			this.itemView = itemView;
		}

		/**
		 * @return {@link TextView} instance of Page
		 */
		TextView getPageView() {
			// Each view is looked up on first access and cached in the holder.
			if (pageView == null) {
				pageView = (TextView) itemView.findViewById(R.id.viewer_searchlist_page);
			}
			return pageView;
		}

		/**
		 * @return {@link TextView} instance of Sentence
		 */
		TextView getSentenceView() {
			if (sentenceView == null) {
				sentenceView = (TextView) itemView.findViewById(R.id.viewer_searchlist_sentence);
			}
			return sentenceView;
		}
	}
}
