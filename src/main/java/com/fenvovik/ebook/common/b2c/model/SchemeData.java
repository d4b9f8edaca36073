/*
 * Holds one record of e-book store data as mutable fields with getters and setters: book details,
 * prices, order and payment amounts, coupons, download state, notices, app update flags and
 * playback times. Nearly every value is kept as a String and passed through unchanged, so any
 * parsing, formatting or comparison happens in the callers. A few accessors convert instead:
 * setTotPlayTime and setPlayTime parse text into ints with a fallback of 0, and setPlayTime also
 * scales by 1000. setSd and getSd turn null into an empty string, and getSbDay substitutes "0" for
 * null or empty. No method reads a field other than its own, so setters can be called in any order
 * and a later call simply overwrites an earlier one.
 */
package com.fenvovik.ebook.common.b2c.model;

import java.io.Serializable;

/**
 * A mutable value holder with no validation and no synchronization. It declares no equals or
 * hashCode, so two instances holding the same values compare equal only when they are the same
 * object. Every field is a String, int or boolean, so default Java serialization writes all of
 * them, including any nulls.
 */
public class SchemeData implements Serializable {
    /**
     * Fields initialised to an empty string make their getters return "" rather than null on a
     * fresh instance. A setter called with null still replaces that default with null, except
     * setSd.
     */
    private String title = ""; // 책 제목
    private String author = ""; // 저자 정보
    private String publisher = ""; // 출판사 정보
    private String reviewLimit = "";
    private String price = ""; // 정가
    private String salePrice = ""; // 판매가
    private String disPoint = "";
    private String listPrice = "";
    private String paymentPrice = ""; // 결제금액
    private String paymentMeans = ""; // 결재수단 종류
    private String cash = "";
    private String cachRate = ""; // 적립률
    private String deposit = "";
    private String usingMileage = ""; // 마일리지 사용액
    private String usableMileage = ""; // 사용 가능 마일리지
    private String usingFenvovikCash = ""; // 교보캐시 사용액
    private String usableFenvovikCash = ""; // 사용 가능 교보캐시
    private String usingDeposit = ""; // 예치금 사용액
    private String usableDeposit = ""; // 사용 가능 예치금
    private String coverUrl = ""; // 표지 이미지 URL
    private String bookInfo = ""; // 책 소개
    private String authorInfo = ""; // 저자 소개
    private String toc = ""; // 목차
    private String orderNo = ""; // 주문 번호
    private String orderSeq = ""; // 주문 번호-차수
    private String downCount = ""; // 다운로드 수
    private String maxDownCount = ""; // 최대 다운로드 수
    private String downStartDate = ""; // 다운로드 기간 시작일
    private String downEndDate = ""; // 다운로드 기간 끝 일
    private String downEndHave = ""; // 다운로드 기간 끝 있음
    private String downBookExpire = ""; // 다운로드 기간지난 뒤 유지 기간
    private String downFileType = "";
    private String downFileSize = "";
    private String regDate = ""; // 등록일
    private String saleCount = ""; // 판매 권수
    private String billKey = ""; // 빌링키
    private String limitPrice = ""; // 한도 금액
    private String paymentCode = "";
    private String paymentMessage = ""; // 처리 메시지
    private String storeUrl = ""; // 모바일 웹 URL
    /**
     * Not exposed as getLocationUrl: it is read and written only by getBannerLocationUrl and
     * setBannerLocationUrl.
     */
    private String locationUrl = ""; // 이동 URL
    /**
     * Read and written only through getBannerImgUrl and setBannerImgUrl. It is a separate field
     * from imageUrl, so setting one leaves the other unchanged.
     */
    private String imgUrl = ""; // 이미지 URL
    private String customInfo = ""; // 웹뷰 URL
    private String barCode = "";
    private String id = "";
    private String purchaseYn = ""; // 구매 여부
    private String className = ""; // 웹소설, 웹툰, 잡지,...
    private String pageCount = "";
    private String useInfomationSeq = "";
    private String useInfomationContents = "";
    private String appVersion = "";
    private String newVersionYn = "";
    private String classCode = ""; // 분류기준코드
    private String joinUrl = "";
    private String author1 = ""; // 저자 정보
    private String author2 = ""; // 저자 정보
    private String author3 = ""; // 저자 정보
    private String author4 = ""; // 저자 정보
    private String coupon = ""; // 쿠폰번호
    private String walet_id = ""; // 응답 월렛 일련번호
    private String couponId = ""; // 쿠폰 아이디
    private String couponName = ""; // 쿠폰 명
    private String coupon_gb = ""; // 쿠폰 구분
    private String couponAmt = ""; // 쿠폰금액
    private String couponStartYmd = "";
    private String couponEndYmd = "";
    private String couponType = "";
    private String rate = ""; // 할인율
    private String avaDate = ""; // 쿠폰 사용기한
    private String usingCoupon = ""; // 쿠폰사용금액
    private String kyobocashType = ""; // 적립 프로모션 ID
    private String kyobocashContent = ""; // 적립 내용
    private String newYn = "";
    private String bestYn = "";
    private String recommend = "";
    private String result = "";
    private String okCnt = ""; // 정상 콘텐츠 건
    private String ok_barcode = ""; // 정상 콘텐츠 바코드
    private String notCnt = ""; // 비정상 콘텐츠 건
    private String nok_barcode = ""; // 비정상 콘텐츠 바코드
    private String mobSeq = "";
    private String startYmd = ""; // 노출 시작일
    private String endYmd = ""; // 노출 종료일
    /**
     * Accessed through getContentType and setContentType, whose names drop the underscore. content
     * and contents are two further, separate fields.
     */
    private String content_type = ""; // 콘텐츠 구분
    private String content = ""; // 콘텐츠 내용
    private String event_img_url = ""; // 이벤트 이미지 주소
    private String contentInfo = ""; // 교직원 증빙 서류 안내
    private String keyword = "";
    private String currentDownFileSize = ""; // original 사이즈
    private String currentProgress = ""; // 다운로드 진행률
    private String user_id = ""; // 로그인 아이디
    private String current_progress_save_flag = ""; // 현재 학습이력 저장유무
    private String bookmark_file_save_flag = "";
    private String annotation_file_save_flag = "";
    private String device_type = "";
    /**
     * Separate from mobSeq, useInfomationSeq and the int bookSeq. Each has its own accessors, and
     * none is derived from another.
     */
    private String seq = ""; // 공지 일련번호
    private String notice_reg_date = "";
    private String contents = ""; // 공지 상세 내용
    private String new_flag = "";
    private String top_yn = "";
    private String cate_code = ""; // 카테고리 코드
    private String cate_name = ""; // 카테고리 명
    private String sub_barcode = "";
    private String status = "";
    private String show_end_date_yn = "";
    private String epub_file_size = "";
    private String epub_file_yn = ""; // EPub 파일 등록 여부
    private String pdf_file_yn = "";
    private String pdf_file_size = "";
    /**
     * Accessed through getType and setType rather than an intro-named pair, unlike the other intro
     * fields below it.
     */
    private String intro_type = ""; // 소개 내용 타입 (e.g. 이미지인지 여부)
    private String intro_year = "";
    private String intro_month = "";
    private String intro_width_img_url = "";
    private String intro_height_img_url = "";
    private String ssumYn = "";
    private String repTitle = "";
    private String ttsYn = "";
    /**
     * Kept as an int, so an unset value reads as 0 rather than "". setBookSeq takes an int
     * directly and does no parsing.
     */
    private int bookSeq = 0;
    private String eduPdf_file_yn = "";
    private String eduPdf_file_size = "";
    private String contentCnt = "";
    private String zipFileSize = "";
    private String zipFileYn = ""; // ZIP 파일 등록 여부
    private String pageDirection = "";
    private String pageScroll = "";
    private String device_version = ""; // 디바이스 버전
    private String force_yn = "";
    private String update_msg = ""; // 업데이트 메시지
    private String banner_yn = ""; // 배너 출력 여부
    private String hubpageYn = "";
    private String ver_date = "";
    private String exec_expr_ysno = "";
    private String dvc_dvcd = "";
    /**
     * Starts as "0" rather than "", as does sbMinute, so their getters return "0" on a fresh
     * instance. Unlike getSbDay, they apply no fallback after a setter stores null or "".
     */
    private String sbHour = "0";
    private String sbMinute = "0";
    private String dwldExcpYn = "";
    private String dwldUrl = "";
    private String samYn = "";
    private String audioYn = "";
    /**
     * Set only from text by setTotPlayTime, which stores 0 when the text is not a whole number. A
     * parsed value is stored as given, with no scaling.
     */
    private int totPlayTime = 0;
    /**
     * Holds the value from setPlayTime already multiplied by 1000, so after setPlayTime("90")
     * getPlayTime returns 90000. It starts at 0.
     */
    private int playTime = 0;
    private String voiceActorNm = "";
    private String showType = "";
    private String downloadUrl = "";
    private String day = "";
    private String hour = "";
    /**
     * Shared by two accessor pairs, getClass_code2/setClass_code2 and getClassCode2/setClassCode2,
     * so a write through either pair is seen by both getters. class_name2 is shared the same way.
     */
    private String class_code2 = ""; // 보조 분류기준코드
    private String class_name2 = ""; // 보조 분류기준명
    private String productCode = ""; // 상품코드
    private String artId = "";
    private String pub_ymd = ""; // 출판일
    private String imageYn = "";
    /**
     * Distinct from imgUrl: getImageUrl reads this field, while getBannerImgUrl reads imgUrl.
     */
    private String imageUrl = ""; // 이미지 URL
    private String purchase_type = "";
    private String stp = "";
    /**
     * Held non-null: it starts as "" and setSd maps a null argument to "", so getSd never returns
     * null.
     */
    private String sd = "";
    private String rep_barcode = ""; // 대표 EPUB 바코드
    private String authToken = ""; // 인증 토큰
    private String barcodeCnt = "";
    private String filePath = "";
    private String docID = "";
    private String epubPackYn = "";
    private String fileName = "";
    /**
     * From here to tr_link, fields have no initializer and start as null, so their getters return
     * null on a fresh instance; sbDay and einkUrl are the exceptions noted on them. result_code is
     * also separate from result, which starts as "".
     */
    private String result_code; // 결과 코드
    private String notification_code; // 메시지 코드
    private String notification_desc; // 메시지 내용
    private String list_type;
    private String univ_name; // 교대,사범대 구분명
    /**
     * Starts as null like its neighbours, but getSbDay reports "0" for null or empty, so callers
     * never see null from it.
     */
    private String sbDay;
    private String sendYn;
    private String univ_checkYn; // 교대.사범대
    private String fileType;
    private String retry_downloadYn; // 다운로드 재시도 여부
    private String corp_id; // 법인회원 종류
    private String corp_memno; // 법인회원번호
    /**
     * The only field in this group given an initial "", and the only one whose setter returns the
     * object for chaining.
     */
    private String einkUrl = "";
    private String serviceType; // 서비스타입
    private String downloadYn; // 도서 다운로드 가능 여부
    private String tr_link; // FENVOVIK Tree 이동 URL
    /**
     * Read by get2Depth and written by set2Depth. It starts false, so an instance counts as not 2
     * Depth until the setter is called with true.
     */
    private boolean is2Depth = false; // 2 Depth 형태 여부 ex) WEB소설, WEB코믹

    /**
     * Leaves every field at its declared default: "" for most Strings, "0" for sbHour and
     * sbMinute, null for the uninitialised group, 0 for the three ints and false for is2Depth.
     */
    public SchemeData() {}

    /**
     * Returns 0 on every call and reads no field, so its result does not depend on anything that
     * has been set.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Getters return the stored reference as is. Since String is immutable, a caller cannot change
     * this object through the returned value.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Setters of this plain form store the argument with no trimming, length check or null check,
     * and overwrite any earlier value.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Prices are held as text and never parsed here, so "12,000", "12000" and "" are all stored as
     * given. Any arithmetic or comparison between price, salePrice and paymentPrice must parse
     * them first.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDisPoint() {
        return disPoint;
    }

    public void setDisPoint(String disPoint) {
        this.disPoint = disPoint;
    }

    public String getListPrice() {
        return listPrice;
    }

    public void setListPrice(String listPrice) {
        this.listPrice = listPrice;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    /**
     * Accessor names follow the field's spelling cachRate, so a rename must change the field, both
     * accessors and every caller together.
     */
    public String getCachRate() {
        return cachRate;
    }

    public void setCachRate(String cachRate) {
        this.cachRate = cachRate;
    }

    public String getPaymentPrice() {
        return paymentPrice;
    }

    public void setPaymentPrice(String paymentPrice) {
        this.paymentPrice = paymentPrice;
    }

    public String getPaymentMeans() {
        return paymentMeans;
    }

    public void setPaymentMeans(String paymentMeans) {
        this.paymentMeans = paymentMeans;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getPaymentMessage() {
        return paymentMessage;
    }

    public void setPaymentMessage(String paymentMessage) {
        this.paymentMessage = paymentMessage;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    /**
     * deposit, usingDeposit and usableDeposit are three independent fields. No method here derives
     * one from the others or checks usingDeposit against usableDeposit.
     */
    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    /**
     * Mileage amounts are strings, and nothing checks that the used amount stays within the usable
     * one; that relation is left to callers.
     */
    public String getUsingMileage() {
        return usingMileage;
    }

    public void setUsingMileage(String usingMileage) {
        this.usingMileage = usingMileage;
    }

    public String getUsableMileage() {
        return usableMileage;
    }

    public void setUsableMileage(String usableMileage) {
        this.usableMileage = usableMileage;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Returns 0 until setBookSeq is called, since the field is a primitive int.
     */
    public int getBookSeq() {
        return bookSeq;
    }

    public void setBookSeq(int bookSeq) {
        this.bookSeq = bookSeq;
    }

    public String getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(String bookInfo) {
        this.bookInfo = bookInfo;
    }

    public String getToc() {
        return toc;
    }

    public void setToc(String toc) {
        this.toc = toc;
    }

    public String getUsingFenvovikCash() {
        return usingFenvovikCash;
    }

    public void setUsingFenvovikCash(String usingFenvovikCash) {
        this.usingFenvovikCash = usingFenvovikCash;
    }

    public String getUsableFenvovikCash() {
        return usableFenvovikCash;
    }

    public void setUsableFenvovikCash(String usableFenvovikCash) {
        this.usableFenvovikCash = usableFenvovikCash;
    }

    public String getUsingDeposit() {
        return usingDeposit;
    }

    public void setUsingDeposit(String usingDeposit) {
        this.usingDeposit = usingDeposit;
    }

    public String getUsableDeposit() {
        return usableDeposit;
    }

    public void setUsableDeposit(String usableDeposit) {
        this.usableDeposit = usableDeposit;
    }

    public String getAuthorInfo() {
        return authorInfo;
    }

    public void setAuthorInfo(String authorInfo) {
        this.authorInfo = authorInfo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderSeq() {
        return orderSeq;
    }

    public void setOrderSeq(String orderSeq) {
        this.orderSeq = orderSeq;
    }

    /**
     * downCount and maxDownCount are both text and never compared here, so a count above the
     * maximum is stored as given.
     */
    public String getDownCount() {
        return downCount;
    }

    public void setDownCount(String downCount) {
        this.downCount = downCount;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getMaxDownCount() {
        return maxDownCount;
    }

    public void setMaxDownCount(String maxDownCount) {
        this.maxDownCount = maxDownCount;
    }

    /**
     * Download dates are stored as given, with no format check and no rule that the start precedes
     * the end.
     */
    public String getDownStartDate() {
        return downStartDate;
    }

    public void setDownStartDate(String downStartDate) {
        this.downStartDate = downStartDate;
    }

    public String getDownEndDate() {
        return downEndDate;
    }

    public void setDownEndDate(String downEndDate) {
        this.downEndDate = downEndDate;
    }

    public String getDownEndHave() {
        return downEndHave;
    }

    public void setDownEndHave(String downEndHave) {
        this.downEndHave = downEndHave;
    }

    public String getDownBookExpire() {
        return downBookExpire;
    }

    public void setDownBookExpire(String downBookExpire) {
        this.downBookExpire = downBookExpire;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(String saleCount) {
        this.saleCount = saleCount;
    }

    public String getBillKey() {
        return billKey;
    }

    public void setBillKey(String billKey) {
        this.billKey = billKey;
    }

    public String getLimitPrice() {
        return limitPrice;
    }

    public void setLimitPrice(String limitPrice) {
        this.limitPrice = limitPrice;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    /**
     * Reads locationUrl. There is no getLocationUrl, so a search by field name must look for this
     * method.
     */
    public String getBannerLocationUrl() {
        return locationUrl;
    }

    public void setBannerLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }

    /**
     * Reads imgUrl, not imageUrl; getImageUrl returns the other field.
     */
    public String getBannerImgUrl() {
        return imgUrl;
    }

    public void setBannerImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPurchaseYn() {
        return purchaseYn;
    }

    public void setPurchaseYn(String purchaseYn) {
        this.purchaseYn = purchaseYn;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getPageCount() {
        return pageCount;
    }

    public void setPageCount(String pageCount) {
        this.pageCount = pageCount;
    }

    public String getUseInfomationSeq() {
        return useInfomationSeq;
    }

    public void setUseInfomationSeq(String useInfomationSeq) {
        this.useInfomationSeq = useInfomationSeq;
    }

    public String getUseInfomationContents() {
        return useInfomationContents;
    }

    public void setUseInfomationContents(String useInfomationContents) {
        this.useInfomationContents = useInfomationContents;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getNewVersionYn() {
        return newVersionYn;
    }

    public void setNewVersionYn(String newVersionYn) {
        this.newVersionYn = newVersionYn;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getJoinUrl() {
        return joinUrl;
    }

    public void setJoinUrl(String joinUrl) {
        this.joinUrl = joinUrl;
    }

    /**
     * author1 to author4 are independent of author. Setting author does not fill or clear them,
     * nor the reverse.
     */
    public String getAuthor1() {
        return author1;
    }

    public void setAuthor1(String author1) {
        this.author1 = author1;
    }

    public String getAuthor2() {
        return author2;
    }

    public void setAuthor2(String author2) {
        this.author2 = author2;
    }

    public String getAuthor3() {
        return author3;
    }

    public void setAuthor3(String author3) {
        this.author3 = author3;
    }

    public String getAuthor4() {
        return author4;
    }

    public void setAuthor4(String author4) {
        this.author4 = author4;
    }

    public String getReviewLimit() {
        return reviewLimit;
    }

    public void setReviewLimit(String reviewLimit) {
        this.reviewLimit = reviewLimit;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getWalet_id() {
        return walet_id;
    }

    public void setWalet_id(String walet_id) {
        this.walet_id = walet_id;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCoupon_gb() {
        return coupon_gb;
    }

    public void setCoupon_gb(String coupon_gb) {
        this.coupon_gb = coupon_gb;
    }

    public String getCouponAmt() {
        return couponAmt;
    }

    public void setCouponAmt(String couponAmt) {
        this.couponAmt = couponAmt;
    }

    /**
     * Coupon dates are kept as the given text, and nothing checks that the start is not after the
     * end.
     */
    public String getCouponStartYmd() {
        return couponStartYmd;
    }

    public void setCouponStartYmd(String couponStartYmd) {
        this.couponStartYmd = couponStartYmd;
    }

    public String getCouponEndYmd() {
        return couponEndYmd;
    }

    public void setCouponEndYmd(String couponEndYmd) {
        this.couponEndYmd = couponEndYmd;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    /**
     * The rate is text, and no percentage range is enforced on it.
     */
    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getAvaDate() {
        return avaDate;
    }

    public void setAvaDate(String avaDate) {
        this.avaDate = avaDate;
    }

    public String getUsingCoupon() {
        return usingCoupon;
    }

    public void setUsingCoupon(String usingCoupon) {
        this.usingCoupon = usingCoupon;
    }

    public String getKyobocashType() {
        return kyobocashType;
    }

    public void setKyobocashType(String kyobocashType) {
        this.kyobocashType = kyobocashType;
    }

    public String getNewYn() {
        return newYn;
    }

    public void setNewYn(String newYn) {
        this.newYn = newYn;
    }

    public String getBestYn() {
        return bestYn;
    }

    public void setBestYn(String bestYn) {
        this.bestYn = bestYn;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    /**
     * Returns result, which starts as "" and is unrelated to result_code, which starts as null.
     */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getOkCnt() {
        return okCnt;
    }

    public void setOkCnt(String okCnt) {
        this.okCnt = okCnt;
    }

    public String getOk_barcode() {
        return ok_barcode;
    }

    public void setOk_barcode(String ok_barcode) {
        this.ok_barcode = ok_barcode;
    }

    public String getNotCnt() {
        return notCnt;
    }

    public void setNotCnt(String notCnt) {
        this.notCnt = notCnt;
    }

    public String getNok_barcode() {
        return nok_barcode;
    }

    public void setNok_barcode(String nok_barcode) {
        this.nok_barcode = nok_barcode;
    }

    public String getMobSeq() {
        return mobSeq;
    }

    public void setMobSeq(String mobSeq) {
        this.mobSeq = mobSeq;
    }

    public String getStartYmd() {
        return startYmd;
    }

    public void setStartYmd(String startYmd) {
        this.startYmd = startYmd;
    }

    public String getEndYmd() {
        return endYmd;
    }

    public void setEndYmd(String endYmd) {
        this.endYmd = endYmd;
    }

    /**
     * Reads content_type. getContent and getContents read two other fields.
     */
    public String getContentType() {
        return content_type;
    }

    public void setContentType(String content_type) {
        this.content_type = content_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEventImgUrl() {
        return event_img_url;
    }

    public void setEventImgUrl(String event_img_url) {
        this.event_img_url = event_img_url;
    }

    public String getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(String contentInfo) {
        this.contentInfo = contentInfo;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getDownFileType() {
        return downFileType;
    }

    public void setDownFileType(String downFileType) {
        this.downFileType = downFileType;
    }

    public String getDownFileSize() {
        return downFileSize;
    }

    public void setDownFileSize(String downFileSize) {
        this.downFileSize = downFileSize;
    }

    /**
     * currentDownFileSize, downFileSize and currentProgress are separate strings, and no method
     * computes a progress value from the sizes.
     */
    public String getCurrentDownFileSize() {
        return currentDownFileSize;
    }

    public void setCurrentDownFileSize(String currentDownFileSize) {
        this.currentDownFileSize = currentDownFileSize;
    }

    public String getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(String currentProgress) {
        this.currentProgress = currentProgress;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCurrent_progress_save_flag() {
        return current_progress_save_flag;
    }

    public void setCurrent_progress_save_flag(String current_progress_save_flag) {
        this.current_progress_save_flag = current_progress_save_flag;
    }

    public String getBookmark_file_save_flag() {
        return bookmark_file_save_flag;
    }

    public void setBookmark_file_save_flag(String bookmark_file_save_flag) {
        this.bookmark_file_save_flag = bookmark_file_save_flag;
    }

    public String getAnnotation_file_save_flag() {
        return annotation_file_save_flag;
    }

    public void setAnnotation_file_save_flag(String annotation_file_save_flag) {
        this.annotation_file_save_flag = annotation_file_save_flag;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    /**
     * Reads notice_reg_date, which is separate from the regDate returned by getRegDate.
     */
    public String getNoticeRegDate() {
        return notice_reg_date;
    }

    public void setNoticeRegDate(String notice_reg_date) {
        this.notice_reg_date = notice_reg_date;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getNewFlag() {
        return new_flag;
    }

    public void setNewFlag(String new_flag) {
        this.new_flag = new_flag;
    }

    public String getTopYn() {
        return top_yn;
    }

    public void setTopYn(String top_yn) {
        this.top_yn = top_yn;
    }

    public String getCateCode() {
        return cate_code;
    }

    public void setCateCode(String cate_code) {
        this.cate_code = cate_code;
    }

    public String getCateName() {
        return cate_name;
    }

    public void setCateName(String cate_name) {
        this.cate_name = cate_name;
    }

    public String getSubBarcode() {
        return sub_barcode;
    }

    public void setSubBarcode(String sub_barcode) {
        this.sub_barcode = sub_barcode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShowEndDateYn() {
        return show_end_date_yn;
    }

    public void setShowEndDateYn(String show_end_date_yn) {
        this.show_end_date_yn = show_end_date_yn;
    }

    /**
     * File sizes such as epub_file_size, pdf_file_size and zipFileSize are text and are never
     * converted to numbers here.
     */
    public String getEpubFileSize() {
        return epub_file_size;
    }

    public void setEpubFileSize(String epub_file_size) {
        this.epub_file_size = epub_file_size;
    }

    public String getPdfFileYn() {
        return pdf_file_yn;
    }

    public void setPdfFileYn(String pdf_file_yn) {
        this.pdf_file_yn = pdf_file_yn;
    }

    public String getPdfFileSize() {
        return pdf_file_size;
    }

    public void setPdfFileSize(String pdf_file_size) {
        this.pdf_file_size = pdf_file_size;
    }

    /**
     * Reads intro_type despite the short name; the intro year, month and image url fields use
     * intro-prefixed accessors.
     */
    public String getType() {
        return intro_type;
    }

    public void setType(String intro_type) {
        this.intro_type = intro_type;
    }

    public String getIntroYear() {
        return intro_year;
    }

    public void setIntroYear(String intro_year) {
        this.intro_year = intro_year;
    }

    public String getIntroMonth() {
        return intro_month;
    }

    public void setIntroMonth(String intro_month) {
        this.intro_month = intro_month;
    }

    public String getIntroWidthImgUrl() {
        return intro_width_img_url;
    }

    public void setIntroWidthImgUrl(String intro_width_img_url) {
        this.intro_width_img_url = intro_width_img_url;
    }

    public String getIntroHeightImgUrl() {
        return intro_height_img_url;
    }

    public void setIntroHeightImgUrl(String intro_height_img_url) {
        this.intro_height_img_url = intro_height_img_url;
    }

    public String getSsumYn() {
        return ssumYn;
    }

    public void setSsumYn(String ssumYn) {
        this.ssumYn = ssumYn;
    }

    public String getEpubFileYn() {
        return epub_file_yn;
    }

    public void setEpubFileYn(String epub_file_yn) {
        this.epub_file_yn = epub_file_yn;
    }

    public String getRepTitle() {
        return repTitle;
    }

    public void setRepTitle(String repTitle) {
        this.repTitle = repTitle;
    }

    public String getTtsYn() {
        return ttsYn;
    }

    public void setTtsYn(String ttsYn) {
        this.ttsYn = ttsYn;
    }

    public String getEduPdfFileYn() {
        return eduPdf_file_yn;
    }

    public void setEduPdfFileYn(String eduPdf_file_yn) {
        this.eduPdf_file_yn = eduPdf_file_yn;
    }

    public String getEduPdfFileSize() {
        return eduPdf_file_size;
    }

    public void setEduPdfFileSize(String eduPdf_file_size) {
        this.eduPdf_file_size = eduPdf_file_size;
    }

    public String getContentCnt() {
        return contentCnt;
    }

    public void setContentCnt(String contentCnt) {
        this.contentCnt = contentCnt;
    }

    public String getZipFileSize() {
        return zipFileSize;
    }

    public void setZipFileSize(String zipFileSize) {
        this.zipFileSize = zipFileSize;
    }

    public String getZipFileYn() {
        return zipFileYn;
    }

    public void setZipFileYn(String zipFileYn) {
        this.zipFileYn = zipFileYn;
    }

    public String getPageDirection() {
        return pageDirection;
    }

    public void setPageDirection(String pageDirection) {
        this.pageDirection = pageDirection;
    }

    public String getPageScroll() {
        return pageScroll;
    }

    public void setPageScroll(String pageScroll) {
        this.pageScroll = pageScroll;
    }

    public String getDeviceVersion() {
        return device_version;
    }

    public void setDeviceVersion(String device_version) {
        this.device_version = device_version;
    }

    public String getForceYn() {
        return force_yn;
    }

    public void setForceYn(String force_yn) {
        this.force_yn = force_yn;
    }

    public String getUpdateMsg() {
        return update_msg;
    }

    public void setUpdateMsg(String update_msg) {
        this.update_msg = update_msg;
    }

    public String getBanner_yn() {
        return banner_yn;
    }

    public void setBanner_yn(String banner_yn) {
        this.banner_yn = banner_yn;
    }

    public String getHubpageYn() {
        return hubpageYn;
    }

    public void setHubpageYn(String hubpageYn) {
        this.hubpageYn = hubpageYn;
    }

    public String getVer_date() {
        return ver_date;
    }

    public void setVer_date(String ver_date) {
        this.ver_date = ver_date;
    }

    public String getExec_expr_ysno() {
        return exec_expr_ysno;
    }

    public void setExec_expr_ysno(String exec_expr_ysno) {
        this.exec_expr_ysno = exec_expr_ysno;
    }

    public String getDvc_dvcd() {
        return dvc_dvcd;
    }

    public void setDvc_dvcd(String dvc_dvcd) {
        this.dvc_dvcd = dvc_dvcd;
    }

    /**
     * Falls back to "0" for both null and "". A fresh instance or setSbDay("") yields "0", while
     * setSbDay("3") yields "3"; the field itself is left unchanged.
     */
    public String getSbDay() {
        // The || short-circuits, so equals runs only when sbDay is non-null and a null value takes
        // the first branch instead of throwing.
        if (this.sbDay == null || this.sbDay.equals("")) {
            return "0";
        }
        return sbDay;
    }

    public void setSbDay(String sbDay) {
        this.sbDay = sbDay;
    }

    /**
     * Returns the field with no fallback: after setSbHour(null) it returns null, and after
     * setSbHour("") it returns "".
     */
    public String getSbHour() {
        return sbHour;
    }

    public void setSbHour(String sbHour) {
        this.sbHour = sbHour;
    }

    public String getSbMinute() {
        return sbMinute;
    }

    public void setSbMinute(String sbMinute) {
        this.sbMinute = sbMinute;
    }

    public String getDwldExcpYn() {
        return dwldExcpYn;
    }

    public void setDwldExcpYn(String dwldExcpYn) {
        this.dwldExcpYn = dwldExcpYn;
    }

    public String getDwldUrl() {
        return dwldUrl;
    }

    public void setDwldUrl(String dwldUrl) {
        this.dwldUrl = dwldUrl;
    }

    public String getSamYn() {
        return samYn;
    }

    public void setSamYn(String samYn) {
        this.samYn = samYn;
    }

    public String getAudioYn() {
        return audioYn;
    }

    public void setAudioYn(String audioYn) {
        this.audioYn = audioYn;
    }

    /**
     * Returns 0 both before any call to setTotPlayTime and after a call whose text could not be
     * parsed, so 0 alone does not show which happened.
     */
    public int getTotPlayTime() {
        return totPlayTime;
    }

    /**
     * Takes text and parses it as a decimal int. "125" stores 125 and "-5" stores -5. " 125",
     * "1.5", "abc", null or a value beyond int range such as "3000000000" all throw inside
     * parseInt and store 0.
     */
    public void setTotPlayTime(String totPlayTime) {
        try {
            this.totPlayTime = Integer.parseInt(totPlayTime);
        } catch (Exception e) {
            // A failure resets the field to 0 rather than keeping the previous value, so a bad
            // update erases an earlier good one.
            this.totPlayTime = 0;
        }
    }

    /**
     * Returns milliseconds as stored by setPlayTime, not the seconds that were passed in.
     */
    public int getPlayTime() {
        return playTime;
    }

    // 초 단위 입력을 밀리초로 저장
    public void setPlayTime(String playTime) {
        // Parsing follows the same rules as setTotPlayTime. Any failure, including null or
        // non-numeric text, stores 0 in place of the earlier value.
        try {
            // The int product is not range-checked, so keep inputs at or below 2147483 seconds.
            // For example, "2147484" gives 2147484000, which wraps to -2147483296 without an
            // exception, so the catch does not run.
            this.playTime = Integer.parseInt(playTime) * 1000;
        } catch (Exception e) {
            this.playTime = 0;
        }
    }

    public String getVoiceActorNm() {
        return voiceActorNm;
    }

    public void setVoiceActorNm(String voiceActorNm) {
        this.voiceActorNm = voiceActorNm;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    /**
     * Reads the same field as getClassCode2, so the two getters always return the same value.
     */
    public String getClass_code2() {
        return class_code2;
    }

    public void setClass_code2(String class_code2) {
        this.class_code2 = class_code2;
    }

    /**
     * Reads the same field as getClassName2, and either setter pair updates it.
     */
    public String getClass_name2() {
        return class_name2;
    }

    public void setClass_name2(String class_name2) {
        this.class_name2 = class_name2;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getArtId() {
        return artId;
    }

    public void setArtId(String artId) {
        this.artId = artId;
    }

    public String getPubYmd() {
        return pub_ymd;
    }

    public void setPubYmd(String pub_ymd) {
        this.pub_ymd = pub_ymd;
    }

    /**
     * Reads imageUrl, which has no tie to the imgUrl behind getBannerImgUrl or to coverUrl.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageYn() {
        return imageYn;
    }

    public void setImageYn(String imageYn) {
        this.imageYn = imageYn;
    }

    public String getPurchaseType() {
        return purchase_type;
    }

    public void setPurchaseType(String purchase_type) {
        this.purchase_type = purchase_type;
    }

    public String getStp() {
        return stp;
    }

    public void setStp(String stp) {
        this.stp = stp;
    }

    /**
     * Returns "" for a null field, though setSd and the initializer already keep it non-null.
     */
    public String getSd() {
        return sd == null ? "" : sd;
    }

    /**
     * Maps null to "" on write, so unlike the other String setters, passing null here never makes
     * the field null.
     */
    public void setSd(String sd) {
        this.sd = sd == null ? "" : sd;
    }

    /**
     * The accessor name is Repbarcode while the field is rep_barcode; both refer to the same
     * value.
     */
    public String getRepbarcode() {
        return rep_barcode;
    }

    public void setRepbarcode(String rep_barcode) {
        this.rep_barcode = rep_barcode;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getBarcodeCnt() {
        return barcodeCnt;
    }

    public void setBarcodeCnt(String barcodeCnt) {
        this.barcodeCnt = barcodeCnt;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDocID() {
        return docID;
    }

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public String getEpubPackYn() {
        return epubPackYn;
    }

    public void setEpubPackYn(String epubPackYn) {
        this.epubPackYn = epubPackYn;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns null until setResult_code is called, since the field has no initializer; callers
     * comparing it should guard for null.
     */
    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public String getNotification_code() {
        return notification_code;
    }

    public void setNotification_code(String notification_code) {
        this.notification_code = notification_code;
    }

    public String getNotification_desc() {
        return notification_desc;
    }

    public void setNotification_desc(String notification_desc) {
        this.notification_desc = notification_desc;
    }

    public String getList_type() {
        return list_type;
    }

    public void setList_type(String list_type) {
        this.list_type = list_type;
    }

    public String getUniv_name() {
        return univ_name;
    }

    public void setUniv_name(String univ_name) {
        this.univ_name = univ_name;
    }

    public String getUniv_checkYn() {
        return univ_checkYn;
    }

    public void setUniv_checkYn(String univ_checkYn) {
        this.univ_checkYn = univ_checkYn;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * Like the other uninitialised fields, this returns null on a fresh instance rather than "".
     */
    public String getSendYn() {
        return sendYn;
    }

    public void setSendYn(String sendYn) {
        this.sendYn = sendYn;
    }

    public String getRetry_downloadYn() {
        return retry_downloadYn;
    }

    public void setRetry_downloadYn(String retry_downloadYn) {
        this.retry_downloadYn = retry_downloadYn;
    }

    public String getClassCode2() {
        return class_code2;
    }

    public void setClassCode2(String class_code2) {
        this.class_code2 = class_code2;
    }

    public String getClassName2() {
        return class_name2;
    }

    public void setClassName2(String class_name2) {
        this.class_name2 = class_name2;
    }

    public String getCorp_id() {
        return corp_id;
    }

    public void setCorp_id(String corp_id) {
        this.corp_id = corp_id;
    }

    public String getCorp_memno() {
        return corp_memno;
    }

    public void setCorp_memno(String corp_memno) {
        this.corp_memno = corp_memno;
    }

    /**
     * Unlike the other setters, returns this so calls can be chained, as in new
     * SchemeData().setEinkUrl(url). It does no checks and accepts null.
     */
    public SchemeData setEinkUrl(String einkUrl) {
        this.einkUrl = einkUrl;
        return this;
    }

    /**
     * Returns "" on a fresh instance, unlike the fields declared around it, which start as null.
     */
    public String getEinkUrl() {
        return einkUrl;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * Returns null until set, so any comparison on it must guard for null first.
     */
    public String getDownloadYn() {
        return downloadYn;
    }

    public void setDownloadYn(String downloadYn) {
        this.downloadYn = downloadYn;
    }

    public String getTr_link() {
        return tr_link;
    }

    public void setTr_link(String tr_link) {
        this.tr_link = tr_link;
    }

    /**
     * Returns false until set2Depth(true) is called.
     */
    public boolean get2Depth() {
        return is2Depth;
    }

    /**
     * Takes a primitive boolean, so this flag can never be null, unlike the String Yn flags in
     * this class.
     */
    public void set2Depth(boolean is2Depth) {
        this.is2Depth = is2Depth;
    }

    public void printXmlItem() {}
}
