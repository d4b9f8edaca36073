/*
 * Parameter bag for creating an electronic document, filled through setters before use. Every
 * string field starts as an empty string rather than null, so unset values read as "". Only the
 * activity has a getter here, so the other values are read through protected access by subclasses
 * or by classes in the same package.
 */
package com.fenvovik.ebook.common.b2c.model;

import android.app.Activity;

/**
 * 전자문서 생성을 위한 파라미터 모델
 */
public class EBookDocumentParam {

    // 전자문서 생성에서 보여질 액티비티
    protected Activity activity;

    // 구매번호
    protected String orderNo = "";

    // 일련번호
    protected String orderSeq = "";

    // 바코드
    protected String barCode = "";

    // 휴대폰번호
    protected String phoneNum = "";

    // 휴대폰 통신사
    protected String telecom = "";

    // 주민등록번호
    protected String juminNo = "";

    // 사용할 포인트
    protected String usingMileage = "";

    // 사용할 Cash point
    protected String usingDeposit = "";

    // 사용할 교보 CashPoint
    protected String usingFenvovikCash = "";

    // 결재번호
    protected String apprNo = "";

    // 제휴회사
    protected String partner_cd = "";

    // 쿠폰값
    protected String couponPirce = "";

    /**
     * Returns null until setActivity has been called, because this is the only field with no
     * initial value.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Keeps a direct reference to the given activity for as long as this object lives.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setApprNo(String apprNo) {
        this.apprNo = apprNo;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    /**
     * The setter name and the field name are spelled differently, so a search for the field name
     * misses this writer.
     */
    public void setCouponPrice(String couponPirce) {
        this.couponPirce = couponPirce;
    }

    public void setJuminNo(String juminNo) {
        this.juminNo = juminNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderSeq(String orderSeq) {
        this.orderSeq = orderSeq;
    }

    /**
     * Writes the snake_case field partner_cd, while the setter uses camel case.
     */
    public void setPartnerCd(String partner_cd) {
        this.partner_cd = partner_cd;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setTelecom(String telecom) {
        this.telecom = telecom;
    }

    public void setUsingDeposit(String usingDeposit) {
        this.usingDeposit = usingDeposit;
    }

    /**
     * This value is kept apart from usingDeposit and usingMileage. Each of the three amounts is
     * set on its own, as a string.
     */
    public void setUsingFenvovikCash(String usingFenvovikCash) {
        this.usingFenvovikCash = usingFenvovikCash;
    }

    public void setUsingMileage(String usingMileage) {
        this.usingMileage = usingMileage;
    }
}
