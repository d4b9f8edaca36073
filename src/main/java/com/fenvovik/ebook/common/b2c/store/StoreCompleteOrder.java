/*
 * Shows the order-complete screen for a just-bought book and lets the user download it. onCreate
 * reads the parcelled order from the intent extras, and initComplateOrder fills the order number,
 * title, price, payment method and mileage views. getPaymentMethodTxt and getInsertMd build the
 * method and amount texts from the same order fields. The download button calls eBookFileDownload,
 * which checks the shared CheckDoubleClick.CLICK_STATUS and hands the order to EBookFiledownload;
 * results return through the two callback interfaces. After a successful download,
 * EBookFiledownloadComplete starts with this class again as its listener.
 */
package com.fenvovik.ebook.common.b2c.store;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.common.ConverNumberForamt;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.StringUtil;
import com.fenvovik.ebook.common.b2c.store.model.app.EBookFiledownload;
import com.fenvovik.ebook.common.b2c.store.model.app.EBookFiledownloadComplete;
import com.fenvovik.ebook.common.b2c.store.model.app.IEBookFiledownload;
import com.fenvovik.ebook.common.b2c.store.model.app.IEBookFiledownloadComplete;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequestError;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

public class StoreCompleteOrder extends Activity implements IEBookFiledownload, IEBookFiledownloadComplete {

	// 인스턴스
	public static StoreCompleteOrder instance = null;
	// 숫자 표시 변환 클래스
	ConverNumberForamt converNumberForamt;

	// 주문번호 파라미터
	private TextView mOrderNumTxtCtrl;

	// 제목 파라미터
	private TextView mTitleTxtCtrl;
	// 가격 파라미터
	private TextView mPriceTxtCtrl;
	// 결재 방법 파라미터
	private TextView mPaymentMethodTxtCtrl;

	// 결재 가격, 사용 마일리지
	private TextView mPaymentPriceAndMileage;

	// 적립된 마일리지
	private TextView mSaveMileageTxtCtrl;

	// 도서 다운로드 버튼
	private Button mBookDownBtnCtrl;

	// 전달 받은 도서 정보
	private XmlStoreParserDataSub mRcvBookCompleteOrder;

	public void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_complete_order);

		converNumberForamt = new ConverNumberForamt();

		Bundle rcvBundle = this.getIntent().getExtras();
		// 구매후 해당 도서 정보
		mRcvBookCompleteOrder = (XmlStoreParserDataSub) rcvBundle.getParcelable("keyBookCompleteOrder");

		DebugSet.Debug("KYB_EB_STORE", "=================================================");
		DebugSet.Debug("KYB_EB_STORE", "주문 완료 페이지");
		DebugSet.Debug("KYB_EB_STORE", "=================================================");

		initComplateOrder(mRcvBookCompleteOrder);

		mBookDownBtnCtrl.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				eBookFileDownload();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	// 도서 다운로드 성공
	public void requestSuccess4Filedownload(final XmlStoreParserDataSub selectedData) {
		// Releases the double-tap guard that eBookFileDownload raised, before the completion step
		// starts.
		CheckDoubleClick.CLICK_STATUS = 0;
		EBookFiledownloadComplete edc = new EBookFiledownloadComplete(this, this, selectedData);
		// 구매 도서 다운로드 성공
		edc.setDownloadCompliteType(0);
		edc.eBookFiledownloadComplete();
	}

	// 도서 다운로드 실패
	public void requestError4Filedownload(String errorCode) {
		// A server return message takes priority. Otherwise a non-empty code not starting with
		// "00" is parsed as an integer and shown through CustomAlertDialog, so "1234" shows dialog
		// 1234. Anything else, such as an empty code or "0012", goes to EbookHttpRequestError.
		final String returnMsg = EbookHttpRequest.getReturnMsg();
		if (StringUtil.getStringCheck(returnMsg)) {
			CustomAlertDialog.showAlertDialog(StoreCompleteOrder.this, "알림", returnMsg);
		} else {
			if (StringUtil.getStringCheck(errorCode) && !errorCode.startsWith("00")) {
				CustomAlertDialog.showAlertDialog(StoreCompleteOrder.this, Integer.valueOf(errorCode));
			} else {
				EbookHttpRequestError.ebookHttpRequestError(errorCode, this);
			}
		}
	}

	// 도서 다운로드 완료 알림 성공
	public void requestSuccess4FiledownloadComplete(XmlStoreParserDataSub selectedData) {

	}

	// 도서 다운로드 완료 알림 실패
	public void requestError4FiledownloadComplete(String errorCode) {
		// Same three-way choice as requestError4Filedownload, applied to the completion notice.
		final String returnMsg = EbookHttpRequest.getReturnMsg();
		if (StringUtil.getStringCheck(returnMsg)) {
			CustomAlertDialog.showAlertDialog(StoreCompleteOrder.this, "알림", returnMsg);
		} else {
			if (StringUtil.getStringCheck(errorCode) && !errorCode.startsWith("00")) {
				CustomAlertDialog.showAlertDialog(StoreCompleteOrder.this, Integer.valueOf(errorCode));
			} else {
				EbookHttpRequestError.ebookHttpRequestError(errorCode, this);
			}
		}
	}

	// 도서 다운로드
	public void eBookFileDownload() {
		// CLICK_STATUS 1 means a download is in progress, and further taps are ignored. A
		// successful or failed download resets it to 0.
		if (CheckDoubleClick.CLICK_STATUS != 1) {
			CheckDoubleClick.CLICK_STATUS = 1;
			EBookFiledownload efd = new EBookFiledownload(this, this, mRcvBookCompleteOrder, 1);
			efd.eBookFiledownload();
		}
	}

	/**
	 * Fills the order views. An empty or null used mileage or payment price becomes "0", so the
	 * later template substitution and the equality test have a value.
	 */
	private void initComplateOrder(XmlStoreParserDataSub co) {
		String tmpM = co.mXi.getUsingMileage();
		String tmpP = co.mXi.getPaymentPrice();

		String tmpAllPrice = co.mXi.getPrice();
		String tmpCash = co.mXi.getCash();

		if ("".equals(tmpM) || tmpM == null)
			tmpM = "0";
		if ("".equals(tmpP) || tmpP == null)
			tmpP = "0";

		mOrderNumTxtCtrl = (TextView) findViewById(R.id.txt_co_order_number);

		// The layout's text serves as a label prefix, and the order number is appended to it, just
		// as the payment method is appended below.
		String tempStr = mOrderNumTxtCtrl.getText().toString();

		tempStr += co.mXi.getOrderNo();

		mOrderNumTxtCtrl.setText(tempStr);

		mTitleTxtCtrl = (TextView) findViewById(R.id.txt_co_title);
		mPriceTxtCtrl = (TextView) findViewById(R.id.txt_co_price);
		mPaymentMethodTxtCtrl = (TextView) findViewById(R.id.txt_co_payment_method);

		mPaymentMethodTxtCtrl.append(getPaymentMethodTxt(co));

		mPaymentPriceAndMileage = (TextView) findViewById(R.id.txt_co_payment_price_co_mileage);
		// The layout text is a template: #1 becomes the payment price and #2 the parenthesised
		// amounts from getInsertMd, which is empty when no mileage, deposit or cash was used.
		tempStr = mPaymentPriceAndMileage.getText().toString().replaceAll("#1", tmpP);
		tempStr = tempStr.replaceAll("#2", getInsertMd(co));
		mPaymentPriceAndMileage.setText(tempStr);

		mSaveMileageTxtCtrl = (TextView) findViewById(R.id.txt_co_save_mileage);
		TextView mSaveMileageTxtCtrlbar = (TextView) findViewById(R.id.txt_co_save_mileage_bar);

		// When used mileage equals the full price as strings, for example "5000" and "5000", the
		// saved-mileage line and its divider are hidden. Otherwise the # in its template is
		// replaced by the formatted cash amount.
		if (tmpM.equals(tmpAllPrice)) {
			DebugSet.Debug("Value", "----------------------storeComplete 1");
			mSaveMileageTxtCtrl.setVisibility(View.GONE);
			mSaveMileageTxtCtrlbar.setVisibility(View.GONE);
		} else {
			DebugSet.Debug("Value", "----------------------storeComplete 2");
			mSaveMileageTxtCtrl.setVisibility(View.VISIBLE);
			mSaveMileageTxtCtrlbar.setVisibility(View.VISIBLE);

			tempStr = mSaveMileageTxtCtrl.getText().toString();
			tempStr = tempStr.replaceAll("#", converNumberForamt.convertFormat(tmpCash));
		}
		DebugSet.Debug("Value", "----------------------tmpM : " + tmpM);
		DebugSet.Debug("Value", "----------------------tmpAllPrice 1 : " + tmpAllPrice);
		
		mSaveMileageTxtCtrl.setText(tempStr);

		// The download button is looked up here, so initComplateOrder must run before onCreate
		// attaches its click listener.
		mBookDownBtnCtrl = (Button) findViewById(R.id.btn_co_book_down);
		mTitleTxtCtrl.setText("제목 : " + co.mXi.getTitle());
		mPriceTxtCtrl.setText("가격 : " + converNumberForamt.convertFormat(tmpAllPrice) + "원");

	}
	
	/**
	 * Builds a label from each payment source whose amount is neither empty nor "0", in the fixed
	 * order mileage, deposit, coupon, cash, then payment price. For example, mileage plus a
	 * nonzero payment price gives "마일리지 + 휴대폰". The coupon part uses the coupon name and is joined
	 * with "+" without spaces.
	 */
	private String getPaymentMethodTxt(XmlStoreParserDataSub co){
		
		Boolean mileage = false;
		Boolean deposit = false;
		Boolean coupon = false;
		Boolean kyobocash = false;
		Boolean price = false;
		String method_name = "";
		
		if(!co.mXi.getUsingMileage().equals("")&&!co.mXi.getUsingMileage().equals("0"))
		{
			mileage = true;
		}
		
		if(!co.mXi.getUsingDeposit().equals("")&&!co.mXi.getUsingDeposit().equals("0"))
		{
			deposit = true;
		}
		
		if(!co.mXi.getUsingCoupon().equals("")&&!co.mXi.getUsingCoupon().equals("0"))
		{
			coupon = true;
		}
		
		if(!co.mXi.getUsingFenvovikCash().equals("")&&!co.mXi.getUsingFenvovikCash().equals("0"))
		{
			kyobocash = true;
		}
		
		// The payment price, rather than a field of its own, is what produces the final "휴대폰"
		// label.
		if(!co.mXi.getPaymentPrice().equals("")&&!co.mXi.getPaymentPrice().equals("0"))
		{
			price = true;
		}
		
		if(mileage)
		{
			method_name = "마일리지";
		}
		
		if(deposit)
		{
			if(method_name.equals(""))
			{
				method_name = "예치금";
			}
			else
			{
				method_name = method_name+" + 예치금";
			}
		}
		
		if(coupon)
		{
			if(method_name.equals(""))
			{
				method_name = co.mXi.getCouponName();
			}
			else
			{
				method_name = method_name+"+"+co.mXi.getCouponName();
			}
		}
		
		if(kyobocash)
		{
			if(method_name.equals(""))
			{
				method_name = "교보캐시";
			}
			else
			{
				method_name = method_name+" + 교보캐시";
			}
		}
		
		if(price)
		{
			if(method_name.equals(""))
			{
				method_name = "휴대폰";
			}
			else
			{
				method_name = method_name+" + 휴대폰";
			}
		}
		
		return method_name;
	}
	
	/**
	 * Lists used mileage, deposit and cash with formatted amounts, comma-separated inside one pair
	 * of parentheses. For example, mileage "1000" and deposit "500" give "(사용 마일리지 : …원, 사용 예치금 :
	 * …원)". Coupon and payment price are left out, and with none used it returns an empty string.
	 */
	private String getInsertMd(XmlStoreParserDataSub co){
		
		String mileage = co.mXi.getUsingMileage();
		String deposit = co.mXi.getUsingDeposit();
		String kyobocash = co.mXi.getUsingFenvovikCash();

		String insertMd = "";
		
		if(!mileage.equals("")&&!mileage.equals("0"))
		{
			insertMd = "(사용 마일리지 : "+converNumberForamt.convertFormat(mileage)+"원";
		}
		
		if(!deposit.equals("")&&!deposit.equals("0"))
		{
			if(insertMd.equals(""))
			{
				insertMd = "(사용 예치금 : "+converNumberForamt.convertFormat(deposit)+"원";
			}
			else
			{
				insertMd = insertMd + ", 사용 예치금 : "+converNumberForamt.convertFormat(deposit)+"원";
			}
		}
		
		if(!kyobocash.equals("")&&!kyobocash.equals("0"))
		{
			if(insertMd.equals(""))
			{
				insertMd = "(사용 교보캐시 : "+converNumberForamt.convertFormat(kyobocash)+"원";
			}
			else
			{
				insertMd = insertMd + ", 사용 교보캐시 : "+converNumberForamt.convertFormat(kyobocash)+"원";
			}
		}
		
		// The closing parenthesis is added only when one of the branches above opened one.
		if(!insertMd.equals(""))
		{
			insertMd = insertMd+")";
		}
		
		return insertMd;
	}

}
