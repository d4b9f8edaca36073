package com.fenvovik.ebook.common.b2c.model;

/**
 * The app's own settings row (app.db.BookDao table AppSettings): push consent and when it was last
 * sent, shelf sort order and the device-side switches. The shared instance holds the row last read
 * or saved. Notifications are on (alarmYn "Y") until switched off.
 */
public class AppSettings {
	private String userId = "";
	private String pushYn = "";
	private String pushCheckDate = "";
	private String pushUpdateDate = "";
	private String sortBy = "";
	private String alarmYn = "Y";
	private String tutorialYn = "";
	private String autoLoginYn = "";

	private static final AppSettings instance = new AppSettings();

	public static AppSettings getInstance() {
		return instance;
	}

	public void copyFrom(AppSettings other) {
		userId = other.userId;
		pushYn = other.pushYn;
		pushCheckDate = other.pushCheckDate;
		pushUpdateDate = other.pushUpdateDate;
		sortBy = other.sortBy;
		alarmYn = other.alarmYn;
		tutorialYn = other.tutorialYn;
		autoLoginYn = other.autoLoginYn;
	}

	public String getPushYn() {
		return pushYn;
	}

	public void setPushYn(String pushYn) {
		this.pushYn = pushYn;
	}

	public String getPushCheckDate() {
		return pushCheckDate;
	}

	public void setPushCheckDate(String pushCheckDate) {
		this.pushCheckDate = pushCheckDate;
	}

	public String getPushUpdateDate() {
		return pushUpdateDate;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	public String getAlarmYn() {
		return alarmYn;
	}

	public String getTutorialYn() {
		return tutorialYn;
	}

	public String getAutoLoginYn() {
		return autoLoginYn;
	}
}
