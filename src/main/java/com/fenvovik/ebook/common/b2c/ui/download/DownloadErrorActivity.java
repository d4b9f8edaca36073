/*
 * Shows the books whose transfer failed, one row each with the book's title and its download error
 * message. onCreate builds the list from the launching intent. It takes either a whole list stored
 * under "ERROR_LIST" or a single book stored under "ERROR_INFO", and leaves the list empty if
 * neither is present. The close area simply finishes the screen. The inquiry button passes the
 * same list on to HelpActivity under "ERROR_LIST" and then finishes.
 */
package com.fenvovik.ebook.common.b2c.ui.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.HelpActivity;

import java.util.ArrayList;

/*
 * 전송 에러내역 처리 
 */
public class DownloadErrorActivity extends BaseAppCompatActivity {

	private ListView listView;
	private RelativeLayout closeLayout;
	private Button inquiryButton;
	private ErrorListAdapter adapter;
	private ArrayList<BookInfo> errorList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_error);

		// initViews must run first because it assigns listView, which receives the adapter at the
		// end of onCreate.
		this.initViews();
		
		this.errorList = new ArrayList<BookInfo>();
		
		Intent intent = getIntent();
		if (intent != null) {
			if(intent.hasExtra("ERROR_LIST")) {
				// The extra replaces the empty list created above; if it holds null, errorList
				// becomes null and getCount reports zero rows.
				this.errorList = (ArrayList<BookInfo>)intent.getSerializableExtra("ERROR_LIST");			
			} else if(intent.hasExtra("ERROR_INFO")) {
				BookInfo errorBook = (BookInfo)intent.getSerializableExtra("ERROR_INFO");
				// A single error book still goes through the list, so the adapter and the inquiry
				// screen handle both cases the same way.
				this.errorList.add(errorBook);
			}
		} 
		
		adapter = new ErrorListAdapter();
		listView.setAdapter(adapter);
	}

	//화면 세팅 
	private void initViews(){
		closeLayout = (RelativeLayout) findViewById(R.id.layoutClose);
		inquiryButton = (Button) findViewById(R.id.btnInquiry);
		listView = (ListView) findViewById(R.id.listView);

		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		inquiryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, HelpActivity.class);
				intent.putExtra("ERROR_LIST", errorList);
				startActivity(intent);
				finish();

			}
		});
		
		
	}

	/*
	 * 전송에러 리스트 어댑터
	 */
	public class ErrorListAdapter extends BaseAdapter{

		/**
		 * One holder field is shared by all getView calls and is reassigned on every call, so it
		 * only refers to the row currently being bound.
		 */
		private ErrorViewHolder holder;
		public class ErrorViewHolder{
			TextView titleText;
			TextView errorText;
			
			public ErrorViewHolder( View v ){
				v.setTag( this );
				titleText = (TextView)v.findViewById(R.id.txtTitle );
				errorText = (TextView)v.findViewById(R.id.txtErrorMsg );
			}
		}
		@Override
		public int getCount() {
			// This guards against a null list coming from the intent; getItem and getView have no
			// such check, but they are only called for positions below this count.
			if(errorList != null){
				return errorList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return errorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {

			if( convertView == null ){					
				convertView = View.inflate(context, R.layout.layout_download_error_item, null);
				holder = new ErrorViewHolder( convertView );
				// The tag lets a recycled row fetch its holder in the else branch instead of
				// calling findViewById again.
				convertView.setTag( holder );

			}else{
				holder = (ErrorViewHolder)convertView.getTag();
			}

			BookInfo book = errorList.get(position);
			
			holder.titleText.setText(book.title);
			holder.errorText.setText(book.fileDownError);
			return convertView;
		}

	}
}
