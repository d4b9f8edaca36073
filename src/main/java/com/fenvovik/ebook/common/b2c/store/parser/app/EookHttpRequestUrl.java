/*
 * Builds the URL string for each store request and keeps it in one field. Each public setter picks
 * a base address constant from EbookHttpUrl and passes flattened name/value pairs to build. build
 * appends those pairs as a URL-encoded query and stores the result in mHttpString, which getUrl
 * and getmHttpString return. Each call replaces the stored URL, so a caller has to read it after
 * one setter and before calling the next. Many setters share STOREMAIN_XML and tell their requests
 * apart by a leading "req" parameter, while the others each use their own base constant.
 */
package com.fenvovik.ebook.common.b2c.store.parser.app;

import com.fenvovik.ebook.common.b2c.store.parser.dto.EbookHttpUrl;

import java.net.URLEncoder;

/**
 * EookHttpRequestUrl.java
 * - EbookHttpRequest 가 요청할 URL 을 만든다: EbookHttpUrl 의 주소 (changeServer 로 정해진 서버) 뒤에
 *   각 요청의 값을 쿼리로 붙인다. EbookHttpUrl 에 주소가 없는 스토어 화면 요청은 스토어 메인 주소에
 *   요청 이름(req)과 값을 붙인다.
 **/
public class EookHttpRequestUrl {
	/**
	 * Stays empty until a setter runs. Each setter replaces the whole string, so the instance
	 * holds only the most recently built URL.
	 */
	private String mHttpString = "";

	public String getmHttpString() {
		return mHttpString;
	}

	/**
	 * Returns the same field as getmHttpString. The result is an empty string if no setter has
	 * been called yet.
	 */
	public String getUrl() {
		return mHttpString;
	}

	/**
	 * nameValues is a flat list of pairs, with a name at each even index and its value at the next
	 * odd index. With an odd count, the trailing name is dropped because the loop needs i + 1 <
	 * length. Names are appended as given and only values are encoded.
	 */
	private void build(String base, Object... nameValues) {
		StringBuilder sb = new StringBuilder(base);
		// A base that already has a query gets its first pair joined with '&'. For example, base
		// "x?a=1" with ("b", 2) gives "x?a=1&b=2", and base "x" gives "x?b=2".
		char sep = base.indexOf('?') < 0 ? '?' : '&';
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			// A null value becomes an empty string, so a null keyword yields "keyword=". Numbers
			// and other objects go through String.valueOf, so an imgSize of 200 becomes "200".
			String value = nameValues[i + 1] == null ? "" : String.valueOf(nameValues[i + 1]);
			try {
				// URLEncoder applies form encoding, so "a b" becomes "a+b" and non-ASCII text is
				// percent-encoded as UTF-8 bytes. If encode throws, the catch below keeps the
				// unencoded value.
				value = URLEncoder.encode(value, "UTF-8");
			} catch (Exception e) {
			}
			sb.append(sep).append(nameValues[i]).append('=').append(value);
			// After the first pair, every later pair is joined with '&'.
			sep = '&';
		}
		// This overwrites any URL built by an earlier call.
		mHttpString = sb.toString();
	}

	public void setMainBookUrl(int type, int imgSize) {
		// For example, a base B with no '?' and an imgSize of 200 gives
		// "B?req=mainBookUrl&img_size=200". The four setters that follow differ from this one only
		// in the req value.
		build(EbookHttpUrl.STOREMAIN_XML, "req", "mainBookUrl", "img_size", imgSize);
	}

	public void setNewBookUrl(int type, int imgSize) {
		build(EbookHttpUrl.STOREMAIN_XML, "req", "newBookUrl", "img_size", imgSize);
	}

	public void setBestBookUrl(int type, int imgSize) {
		build(EbookHttpUrl.STOREMAIN_XML, "req", "bestBookUrl", "img_size", imgSize);
	}

	public void setFreeBookUrl(int type, int imgSize) {
		build(EbookHttpUrl.STOREMAIN_XML, "req", "freeBookUrl", "img_size", imgSize);
	}

	public void setCategoryUrl(int type, int imgSize) {
		build(EbookHttpUrl.STOREMAIN_XML, "req", "categoryUrl", "img_size", imgSize);
	}

	public void setCategoryBookUrl(int type, String classCode, int itemPosition, int imgSize) {
		// Pairs appear in the query in argument order: req, class_code, item_position, then
		// img_size.
		build(EbookHttpUrl.STOREMAIN_XML, "req", "categoryBookUrl", "class_code", classCode, "item_position", itemPosition, "img_size", imgSize);
	}

	public void setSearchBookUrl(int type, String keyword, int pageIndex, int sortOrder, int itemPosition, int imgSize) {
		// The search request uses its own base and has no req parameter. The keyword is
		// percent-encoded, so spaces and Korean text keep their meaning inside the query.
		build(EbookHttpUrl.STORE_SEARCH_XML, "keyword", keyword, "page_index", pageIndex, "sort_order", sortOrder, "item_position", itemPosition, "img_size", imgSize);
	}

	public void setBookInfoUrl(int type, String barcode, int imgSize) {
		build(EbookHttpUrl.STORE_DETAIL_XML, "barcode", barcode, "img_size", imgSize);
	}

	public void setMyLibraryUrl(int type, String userId, String userKey, String itemPosition, String sortType, String sortOrder, String keyword, int imgSize) {
		// In this request, item_position, sort_type and sort_order arrive as strings, so a null
		// one is sent as an empty value, not omitted.
		build(EbookHttpUrl.MYLIBRARY_XML, "user_id", userId, "user_pw", userKey, "item_position", itemPosition, "sort_type", sortType, "sort_order", sortOrder, "keyword", keyword, "img_size", imgSize);
	}

	public void setFileDownUrl(int type, String userId, String userKey, String orderNo, String orderSeq, String barcode, String fileType, String subBarcode, String checkBarcount) {
		// setFileDownCompleteUrl sends exactly the same eight pairs in the same order. Only the
		// base constant differs.
		build(EbookHttpUrl.FILEDOWNLOAD_XML, "user_id", userId, "user_pw", userKey, "order_no", orderNo, "order_seq", orderSeq, "barcode", barcode, "file_type", fileType, "sub_barcode", subBarcode, "check_barcount", checkBarcount);
	}

	public void setFileDownCompleteUrl(int type, String userId, String userKey, String orderNo, String orderSeq, String barcode, String fileType, String subBarcode, String checkBarcount) {
		build(EbookHttpUrl.FILEDOWNLOAD_COMPLETE_XML, "user_id", userId, "user_pw", userKey, "order_no", orderNo, "order_seq", orderSeq, "barcode", barcode, "file_type", fileType, "sub_barcode", subBarcode, "check_barcount", checkBarcount);
	}

	public void setDeleteMyLibraryUrl(int type, String userId, String userKey, String deviceId, String ebookId) {
		// The ebookId argument is sent under the name "barcode".
		build(EbookHttpUrl.STOREMAIN_XML, "req", "deleteMyLibraryUrl", "user_id", userId, "user_pw", userKey, "device_id", deviceId, "barcode", ebookId);
	}

	public void setMyRoomUrl(int type, String userId, String userKey, String itemPosition) {
		build(EbookHttpUrl.STOREMAIN_XML, "req", "myRoomUrl", "user_id", userId, "user_pw", userKey, "item_position", itemPosition);
	}

	public void setDetailMyRoomUrl(int type, String userId, String userKey, String orderNo) {
		build(EbookHttpUrl.STOREMAIN_XML, "req", "detailMyRoomUrl", "user_id", userId, "user_pw", userKey, "order_no", orderNo);
	}

	public void setPaymentOrderUrl(int type, String userId, String pwd, String barcode) {
		build(EbookHttpUrl.STOREMAIN_XML, "req", "paymentOrderUrl", "user_id", userId, "user_pw", pwd, "barcode", barcode);
	}

	public void setAuthoNumberUrl(int type, String userId, String pwd, String telco, String mobile, String jumin, String barcode, String netCost, String milPrice, String depPrice, String couponId, String couponPrice, String walet_id, String fenvovikCashPrice) {
		// Fourteen pairs follow req. Every value is a string, so each null argument still produces
		// its name with an empty value.
		build(EbookHttpUrl.STOREMAIN_XML, "req", "authoNumberUrl", "user_id", userId, "user_pw", pwd, "telco", telco, "mobile", mobile, "jumin", jumin, "barcode", barcode, "net_cost", netCost, "mil_price", milPrice, "dep_price", depPrice, "coupon_id", couponId, "coupon_price", couponPrice, "walet_id", walet_id, "fenvovik_cash_price", fenvovikCashPrice);
	}

	public void setCompleteOrderUrl(int type, String userId, String pwd, String confirmId, String confirmNo, String ordNo, String telCorp, String phoneTel, String paygroundCost, String alsobayMilPrice, String alsobayDepPrice, String coupId, String coupPrice, String coupType, String walet_id, String fenvovikCashPrice) {
		// The query keeps the parameter order of the method signature, and the walet_id name is
		// spelled as in the argument.
		build(EbookHttpUrl.STOREMAIN_XML, "req", "completeOrderUrl", "user_id", userId, "user_pw", pwd, "confirm_id", confirmId, "confirm_no", confirmNo, "ord_no", ordNo, "tel_corp", telCorp, "phone_tel", phoneTel, "payground_cost", paygroundCost, "alsobay_mil_price", alsobayMilPrice, "alsobay_dep_price", alsobayDepPrice, "coup_id", coupId, "coup_price", coupPrice, "coup_type", coupType, "walet_id", walet_id, "fenvovik_cash_price", fenvovikCashPrice);
	}

	public void setCustomInfoUrl(int type) {
		// Only req is sent, so the URL is the base plus "?req=customInfoUrl" when the base has no
		// query.
		build(EbookHttpUrl.STOREMAIN_XML, "req", "customInfoUrl");
	}

	public void setMemberJoinUrl(int type) {
		// No pairs are passed, so the stored URL is the base constant unchanged.
		build(EbookHttpUrl.MEMBER_URL_XML);
	}

	public void setDetailCustomInfoUrl(int type, int kind) {
		// kind is an int and goes through String.valueOf, so 3 becomes "kind=3".
		build(EbookHttpUrl.STOREMAIN_XML, "req", "detailCustomInfoUrl", "kind", kind);
	}

	public void setCheckAccountUrl(int type, String id, String pw) {
		build(EbookHttpUrl.CHECKACCOUNT_XML, "user_id", id, "user_pw", pw);
	}

	public void setAppVersionUrl(int type, String deviceType) {
		build(EbookHttpUrl.APP_VERSION_XML, "device_type", deviceType);
	}

	public void setCouponIssue(int type, String userId, String userKey, String coupon_id, String deviceType) {
		build(EbookHttpUrl.STOREMAIN_XML, "req", "couponIssue", "user_id", userId, "user_pw", userKey, "coupon_id", coupon_id, "device_type", deviceType);
	}

	public void setCouponList(int type, String userId, String userKey, String deviceType) {
		build(EbookHttpUrl.STOREMAIN_XML, "req", "couponList", "user_id", userId, "user_pw", userKey, "device_type", deviceType);
	}

	public void setMyRoomMileage(int type, String userId, String userKey, String deviceType) {
		build(EbookHttpUrl.STOREMAIN_XML, "req", "myRoomMileage", "user_id", userId, "user_pw", userKey, "device_type", deviceType);
	}

	public void setMyRoomDeposit(int type, String userId, String userKey, String deviceType) {
		build(EbookHttpUrl.STOREMAIN_XML, "req", "myRoomDeposit", "user_id", userId, "user_pw", userKey, "device_type", deviceType);
	}

	public void setMyRoomCoupon(int type, String userId, String userKey, String sortOrder, String deviceType) {
		build(EbookHttpUrl.STOREMAIN_XML, "req", "myRoomCoupon", "user_id", userId, "user_pw", userKey, "sort_order", sortOrder, "device_type", deviceType);
	}

	public void setFreeEventBookUrl(int type, String deviceType) {
		build(EbookHttpUrl.FREEEVENT_BOOK_XML, "device_type", deviceType);
	}

	public void setFreeFileDownUrl(int type, String userId, String userKey, String barCode, String fileType, String orderNum, String orderSeq, String serviceType) {
		// This request names the order number "order_num", while setFileDownUrl uses "order_no".
		// It also adds service_type, which the complete request below does not send.
		build(EbookHttpUrl.FREE_FILEDOWNLOAD_XML, "user_id", userId, "user_pw", userKey, "barcode", barCode, "file_type", fileType, "order_num", orderNum, "order_seq", orderSeq, "service_type", serviceType);
	}

	public void setFreeFileDownCompleteUrl(int type, String userId, String userKey, String barCode, String fileType, String orderNum, String orderSeq) {
		build(EbookHttpUrl.FREE_FILEDOWNLOAD_COMPLETE_XML, "user_id", userId, "user_pw", userKey, "barcode", barCode, "file_type", fileType, "order_num", orderNum, "order_seq", orderSeq);
	}

	public void setFreeDownloadCompletedUrl(int type, String userId, String userKey, String barcodes, int barcodeCount, String deviceType) {
		// barcodes is encoded as one value, so any separator characters inside it are
		// percent-encoded. barcode_count is sent as a separate pair and is not compared with
		// barcodes.
		build(EbookHttpUrl.FREEDOWNLOAD_COMPLETED_XML, "user_id", userId, "user_pw", userKey, "barcodes", barcodes, "barcode_count", barcodeCount, "device_type", deviceType);
	}

	public void setEventUrl(int type, int itemPosition) {
		build(EbookHttpUrl.STOREMAIN_XML, "req", "eventUrl", "item_position", itemPosition);
	}

	public void setEventBookUrl(int type, int eventId, String isBanner, int itemPosition, int imgSize) {
		// event_id, item_position and img_size are ints, while is_banner is passed through as a
		// string.
		build(EbookHttpUrl.STOREMAIN_XML, "req", "eventBookUrl", "event_id", eventId, "is_banner", isBanner, "item_position", itemPosition, "img_size", imgSize);
	}

	public void setMyRoomFenvovikCash(int type, String userId, String userKey, String deviceType) {
		build(EbookHttpUrl.STOREMAIN_XML, "req", "myRoomFenvovikCash", "user_id", userId, "user_pw", userKey, "device_type", deviceType);
	}

	public void setPushAddUserInfoUrl(int type, String userId, String deviceToken, String deviceType) {
		build(EbookHttpUrl.PUSH_ADD_USER_INFO_XML, "user_id", userId, "device_token", deviceToken, "device_type", deviceType);
	}

	public void setPushDelUserInfoUrl(int type, String deviceToken, String deviceType) {
		build(EbookHttpUrl.PUSH_DEL_USER_INFO_XML, "device_token", deviceToken, "device_type", deviceType);
	}

	public void setPushUpdateCountUrl(int type, String deviceToken, String pushCode) {
		// Only device_token and push_code are sent, with no user_id.
		build(EbookHttpUrl.PUSH_UPDATE_COUNT_XML, "device_token", deviceToken, "push_code", pushCode);
	}

	public void setCommentDownloadUrl(int type, String barcode, String sub_barcode, String file_type, String user_id, String comment_type, String device_type) {
		build(EbookHttpUrl.COMMENT_DOWNLOAD_XML, "barcode", barcode, "sub_barcode", sub_barcode, "file_type", file_type, "user_id", user_id, "comment_type", comment_type, "device_type", device_type);
	}

	public void setCommentUploadUrl(int type, String barcode, String sub_barcode, String file_type, String user_id, String save_file_type, String save_file_size, String device_type, String comment_type) {
		build(EbookHttpUrl.COMMENT_UPLOAD_XML, "barcode", barcode, "sub_barcode", sub_barcode, "file_type", file_type, "user_id", user_id, "save_file_type", save_file_type, "save_file_size", save_file_size, "device_type", device_type, "comment_type", comment_type);
	}

	public void setCurrentProgressSendUrl(int type, String barcode, String sub_barcode, String current_progress, String user_id, String file_type, String device_type) {
		build(EbookHttpUrl.CURRENT_PROGRESS_SEND_XML, "barcode", barcode, "sub_barcode", sub_barcode, "current_progress", current_progress, "user_id", user_id, "file_type", file_type, "device_type", device_type);
	}

	public void setCurrentProgressReceiveUrl(int type, String barcode, String sub_barcode, String user_id, String file_type, String device_type) {
		build(EbookHttpUrl.CURRENT_PROGRESS_RECEIVE_XML, "barcode", barcode, "sub_barcode", sub_barcode, "user_id", user_id, "file_type", file_type, "device_type", device_type);
	}

	public void setUserSaveFlagSendUrl(int type, String user_id, String read_flag, String bookmark_flag, String device_type) {
		build(EbookHttpUrl.USER_SAVE_FLAG_SEND_XML, "user_id", user_id, "read_flag", read_flag, "bookmark_flag", bookmark_flag, "device_type", device_type);
	}

	public void setUserSaveFlagReceiveUrl(int type, String user_id, String device_type) {
		build(EbookHttpUrl.USER_SAVE_FLAG_RECEIVE_XML, "user_id", user_id, "device_type", device_type);
	}

	public void setLastBookMarkInfoUrl(int type, String userId, String deviceType, String barcode, String subBarcode, String commentType, String fileType) {
		build(EbookHttpUrl.LAST_BOOK_MARK_INFO_XML, "user_id", userId, "device_type", deviceType, "barcode", barcode, "sub_barcode", subBarcode, "comment_type", commentType, "file_type", fileType);
	}

	public void setCategoryListUrl(int type) {
		// Like setCustomInfoUrl, this sends only the req name.
		build(EbookHttpUrl.STOREMAIN_XML, "req", "categoryListUrl");
	}

	public void setOptionNoticeURL(int type, String deviceType) {
		// The notice request sends device_type alone on its own base.
		build(EbookHttpUrl.OPTION_NOTICE_XML, "device_type", deviceType);
	}

}
