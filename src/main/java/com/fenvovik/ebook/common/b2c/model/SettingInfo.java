/*
 * Holds app settings as strings and offers one shared static instance, which starts from the
 * constructor defaults. Two settings, lte_yn and popup_banner, are backed by AppPreferences: their
 * getters reload from it and their setters write to it, while every other field lives only in
 * memory. setInfo copies another object into this one, and clone makes a field-by-field copy.
 */
package com.fenvovik.ebook.common.b2c.model;

import app.prefs.AppPreferences;

public class SettingInfo implements Cloneable {
	private String user_id;
	private String push_yn;
	private String push_dt;
	private String popup_banner;
	private String save_path;
	private String lte_yn;
	private String all_lte_yn;

    private String delete_yn;
	private String ink_mem_no;
	private String lock_yn;
	private String bio_yn;
	private String lock_pw;
	private String recent_book_oid;

	/**
	 * Created when the class loads; the constructor is still public, so separate instances can
	 * exist alongside this one.
	 */
	private static final SettingInfo instance = new SettingInfo();

	public static SettingInfo getInstance() {
		return instance;
	}

	/**
	 * Sets empty strings for identifiers, paths, dates and lock_pw, "Y" for popup_banner, lte_yn,
	 * all_lte_yn and delete_yn, and "N" for lock_yn and bio_yn. The first getter call replaces the
	 * lte_yn and popup_banner defaults with the stored preference.
	 */
	public SettingInfo() {
		user_id = "";
		push_yn = "";
		push_dt = "";
		popup_banner = "Y";
		save_path = "";
		lte_yn = "Y";
		all_lte_yn = "Y";
		delete_yn = "Y";
		ink_mem_no = "";
		lock_yn = "N";
		bio_yn = "N";
		lock_pw = "";
		recent_book_oid = "";
	}

	@Override
	public SettingInfo clone() throws CloneNotSupportedException {
		return (SettingInfo) super.clone();
	}

	public String getAll_lte_yn() {
		return all_lte_yn;
	}
	public String getBio_yn() {
		return bio_yn;
	}
    public String getDelete_yn() {
        return delete_yn;
    }
	public String getInkMemNo() {
		return ink_mem_no;
	}
	public String getLock_pw() {
		return lock_pw;
	}
	public String getLock_yn() {
		return lock_yn;
	}
	public String getLte_yn() {
		// Reads AppPreferences on every call and caches the result in the field, so callers see
		// the stored preference rather than the constructor default. A change made to the
		// preference elsewhere shows up here at once.
		lte_yn = AppPreferences.Companion.getInstance().getLteYn();
		return lte_yn;
	}
	public String getPopup_banner() {
		// Same pattern as getLte_yn: the stored preference wins over the field's current value.
		popup_banner = AppPreferences.Companion.getInstance().getPopupBanner();
		return popup_banner;
	}

	public String getPush_dt() {
		return push_dt;
	}
	public String getPush_yn() {
		return push_yn;
	}
	public String getRecentBookOid() {
		return recent_book_oid;
	}
	public String getSave_path() {
		return save_path;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setAll_lte_yn(String all_lte_yn) {
		this.all_lte_yn = all_lte_yn;
	}

	public void setBio_yn(String bio_yn) {
		this.bio_yn = bio_yn;
	}
    public void setDelete_yn(String delete_yn){this.delete_yn = delete_yn;}

	/**
	 * Copies all thirteen fields from settingInfo. Its getLte_yn and getPopup_banner are called,
	 * so those two values come from AppPreferences rather than from the source object's fields.
	 * They are assigned directly here, without writing back to preferences. A null argument throws
	 * NullPointerException.
	 */
	public void setInfo(SettingInfo settingInfo) {
		this.user_id = settingInfo.getUser_id();
		this.push_yn = settingInfo.getPush_yn();
		this.push_dt = settingInfo.getPush_dt();
		this.popup_banner = settingInfo.getPopup_banner();
		this.save_path = settingInfo.getSave_path();
		this.lte_yn = settingInfo.getLte_yn();
		this.all_lte_yn = settingInfo.getAll_lte_yn();
		this.delete_yn = settingInfo.getDelete_yn();
		this.ink_mem_no = settingInfo.getInkMemNo();
		this.lock_yn = settingInfo.getLock_yn();
		this.bio_yn = settingInfo.getBio_yn();
		this.lock_pw = settingInfo.getLock_pw();
		this.recent_book_oid = settingInfo.getRecentBookOid();
	}
	
	/**
	 * Returns this so calls can be chained, unlike the other setters.
	 */
	public SettingInfo setInkMemNo(String id) {
		this.ink_mem_no = id;
		return this;
	}
	public void setLock_pw(String lock_pw) {
		this.lock_pw = lock_pw;
	}
	public void setLock_yn(String lock_yn) {
		this.lock_yn = lock_yn;
	}
	public void setLte_yn(String lte_yn) {
		// Writes the value to both the field and AppPreferences, so the next getLte_yn, which
		// reloads from preferences, returns it.
		this.lte_yn = lte_yn;
		AppPreferences.Companion.getInstance().setLteYn(this.lte_yn);
	}
	public void setPopup_banner(String popup_banner) {
		this.popup_banner = popup_banner;
		AppPreferences.Companion.getInstance().setPopupBanner(this.popup_banner);
	}

	public void setPush_dt(String push_dt) {
		this.push_dt = push_dt;
	}
	public void setPush_yn(String push_yn) {
		this.push_yn = push_yn;
	}
	
	public void setRecentBookOid(String recent_book_oid) {
		this.recent_book_oid = recent_book_oid;
	}

	public void setSave_path(String save_path) {
		this.save_path = save_path;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
