/*
 * Gson-mapped account record holding identity and contact strings, a ticket, an expiration,
 * inkMemNo and the flag strings myroomYn, appleIdLoginYn, crttYn and antnSyncYn. Gson fills the
 * private fields through their serialized names. Callers read and replace the fields through
 * accessors that copy values unchanged, so each field is null when its key is missing from the
 * JSON. Only setInkMemNo returns the object, which allows chaining.
 */
package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo {

	@SerializedName("userId")
	@Expose
	private String userId;

	@SerializedName("userName")
	@Expose
	private String userName;

	/**
	 * birthDay is kept as text in whatever format the JSON supplies, and nothing here parses it.
	 */
	@SerializedName("birthDay")
	@Expose
	private String birthDay;

	@SerializedName("userTel")
	@Expose
	private String userTel;

	@SerializedName("userPhone")
	@Expose
	private String userPhone;

	@SerializedName("userEmail")
	@Expose
	private String userEmail;

	/**
	 * ticket and expiration are stored as opaque strings that nothing here checks or parses, so
	 * any expiry comparison is left to the caller.
	 */
	@SerializedName("ticket")
	@Expose
	private String ticket;

	@SerializedName("expiration")
	@Expose
	private String expiration;

    /**
     * SettingInfo also holds a member number, in ink_mem_no, but the two objects are not linked,
     * so changing one leaves the other as it was.
     */
    @SerializedName("inkMemNo")
    @Expose
    private String inkMemNo;

    @SerializedName("myroomYn")
    @Expose
    private String myroomYn;

    @SerializedName("appleIdLoginYn")
    @Expose
    private String appleIdLoginYn;

    @SerializedName("crttYn")
    @Expose
    private String crttYn;

    /**
     * SyncSettingInfo maps the same JSON name, and each object keeps its own copy of the value.
     */
    @SerializedName("antnSyncYn")
    @Expose
    private String antnSyncYn;

    public String getAntnSyncYn() {
        return antnSyncYn;
    }

    public String getAppleIdLoginYn() {
        return appleIdLoginYn;
    }

    public String getBirthDay() {
		return birthDay;
	}

	public String getCrttYn() {
        return crttYn;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getInkMemNo() {
        return inkMemNo;
    }

    public String getMyroomYn() {
        return myroomYn;
    }

    public String getTicket() {
		return ticket;
	}

    public String getUserEmail() {
		return userEmail;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public String getUserTel() {
		return userTel;
	}

	public void setAntnSyncYn(String antnSyncYn) {
        this.antnSyncYn = antnSyncYn;
    }

    public void setAppleIdLoginYn(String appleIdLoginYn) {
        this.appleIdLoginYn = appleIdLoginYn;
    }

    public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public void setCrttYn(String crttYn) {
        this.crttYn = crttYn;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public UserInfo setInkMemNo(String inkMemNo) {
        this.inkMemNo = inkMemNo;
        return this;
    }

    public void setMyroomYn(String myroomYn) {
        this.myroomYn = myroomYn;
    }

    public void setTicket(String ticket) {
		this.ticket = ticket;
	}

    public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}

    public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}

}
