/*
 * Holds request parameters for store request classes: the calling Activity, one parsed result
 * item, and order, payment and partner values kept as strings. Subclasses such as UserSaveFlagSend
 * assign the protected fields directly, as its constructor does with activity. Each string field
 * starts as an empty string, so an unset value reads as "" unless a setter stores null. The
 * setters do nothing but assign.
 */
package com.fenvovik.ebook.common.b2c.store.model.dto;

import android.app.Activity;

import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

/**
 * EBookDocumentParam.java
 * - 전자책 관련 파라미터 정보 Model 클래스
 **/
public class EBookDocumentParam {
	
	/**
	 * This is the only field with a getter; GrabURL in UserSaveFlagSend uses it to build its
	 * progress dialog.
	 */
	protected Activity activity;
	/**
	 * Starts as null, unlike the string fields.
	 */
	protected XmlStoreParserDataSub xmlStoreParserDataSub; 
	
	protected String orderNo        = ""; //주문 번호
	protected String orderSeq       = ""; //주문 순번
	protected String barCode        = ""; //도서 코드
	protected String phoneNum       = ""; //핸드폰 번호
	protected String telecom        = ""; //핸드폰 회사 
	
	protected String juminNo        = ""; //주민번호 
	protected String usingMileage   = ""; //사용할 마일리지 
	protected String usingDeposit   = ""; //사용할 예치금
	protected String usingFenvovikCash = ""; //사용할 캐쉬
	protected String apprNo         = ""; //승인 번호
	protected String partner_cd     = ""; //파트너 코드
	
	/**
	 * Written by setCouponPrice, whose name differs from the field's name.
	 */
	protected String couponPirce     = ""; //쿠폰가격
	
	public void setActivity(Activity activity){
		this.activity = activity;
	}
	
	public Activity getActivity(){
		return activity;
	}
	
	public void setOrderNo(String orderNo){ 
		this.orderNo = orderNo; 
	} 
	public void setOrderSeq(String orderSeq){ 
		this.orderSeq = orderSeq; 
	} 
	public void setBarCode(String barCode){ 
		this.barCode = barCode; 
	} 
	public void setPhoneNum(String phoneNum){
		this.phoneNum = phoneNum; 
	} 
	public void setTelecom(String telecom){ 
		this.telecom = telecom; 
	} 
	public void setJuminNo(String juminNo){
		this.juminNo = juminNo; 
	} 
	public void setApprNo(String apprNo){ 
		this.apprNo = apprNo; 
	}
	public void setUsingMileage(String usingMileage){
		this.usingMileage = usingMileage;
	}
	public void setUsingDeposit(String usingDeposit){
		this.usingDeposit = usingDeposit;
	} 
	public void setUsingFenvovikCash(String usingFenvovikCash){
		this.usingFenvovikCash = usingFenvovikCash;
	}
	/**
	 * Stores the given reference itself, so later changes to that object show through here.
	 */
	public void setXmlStoreParserDataSub(XmlStoreParserDataSub xmlStoreParserDataSub){
		this.xmlStoreParserDataSub = xmlStoreParserDataSub; 
	} 
	
	/**
	 * The parameter name differs from the field it fills, partner_cd.
	 */
	public void setPartnerCd(String partnerCd){
		this.partner_cd = partnerCd;
	}
	public void setCouponPrice(String couponPirce){
		this.couponPirce = couponPirce;
	}
	
}
