/*
 * Gson-mapped, Serializable pair of strings, expiration and antnSyncYn, read and written through
 * plain accessors with no checks; either one is null when its JSON key is missing.
 */
package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SyncSettingInfo implements Serializable {

    @SerializedName("expiration")
    @Expose
    private String expiration;

    @SerializedName("antnSyncYn")
    @Expose
    private String antnSyncYn;

    public String getAntnSyncYn() {
        return antnSyncYn;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setAntnSyncYn(String antnSyncYn) {
        this.antnSyncYn = antnSyncYn;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }
}
