package com.fenvovik.ebook.common.b2c.store;

public class CustomInfoType {
	//특가이유목록변수	
	public static final int CUSTOMER_INFO_18 = 18;
	
	//출처페이지변수
	public static final int CUSTOMER_INFO_19 = 19;
	
	//상품코드,검색어코드,상품이름,금액등(특정문자로 분리필요)
	public static final int CUSTOMER_INFO_20 = 20;
	
	//장바구니키
	public static final int CUSTOMER_INFO_21 = 21;
	
	//장바구니 이벤트 성격코드(ex.추천,등)
	public static final int CUSTOMER_INFO_22 = 22;
	
	//장바구니 이벤트 사이트코드
	public static final int CUSTOMER_INFO_23 = 23;
	
	//주문완료후 장바구니,주문번호 및 추가 상품 추천시도
	public static final int CUSTOMER_INFO_24 = 24;
	
	//특가배너클릭시 유입된 상품정보,배너정보등
	public static final int CUSTOMER_INFO_25 = 25;
	
	//지점코드
	public static final int CUSTOMER_INFO_26 = 26;
	
	//온라인매장클릭시 유입된 지점,책제목,ISBN등
	public static final int CUSTOMER_INFO_27 = 27;
	
	//쿠폰,대기번호
	public static final int CUSTOMER_INFO_28 = 28;
	
	//소지금액,결제수단등(특정문자로 분리필요)
	public static final int CUSTOMER_INFO_29 = 29;
	
	//주문번호 상품,금액등(특정문자로 분리필요)
	public static final int CUSTOMER_INFO_30 = 30;
}
