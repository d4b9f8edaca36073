package com.fenvovik.ebook.common.b2c.model;

import java.util.Date;

/**
 * 생성 시각을 함께 갖는 라벨 메시지
 */
public class TimedLabel{
	
	public String label = "";
	public int rank, kind, weight, capacity;
	public Date createdAt;
	
	/**
	 * 생성자
	 * @param label 메시지 (null이면 빈 문자열)
	 * @param kind 라벨 유형
	 * @param weight 가중치
	 */
	public TimedLabel(String label, int kind, int weight){
		
		this.label = label == null? "" : label;
		this.kind = kind;
		// createdAt is fixed when the label is built. rank and capacity are not set here and stay
		// 0.
		this.createdAt = new Date(System.currentTimeMillis());
		this.weight = weight;
	}
}
