/*
 * Gson model for one comment entry inside an annotation record's commentList, holding the
 * comment's data and type as raw strings.
 */
package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AnnotationDataListInfo implements Serializable {
    /**
     * The getters return whatever Gson stored, including null when a key is absent.
     */
    @Expose
    @SerializedName("commentData")
    private String commentData;

    @Expose
    @SerializedName("commentType")
    private String commentType;

    public String getCommentData() {
        return commentData;
    }

    public void setCommentData(String commentData) {
        this.commentData = commentData;
    }

    public String getCommentType() {
        return commentType;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }
}
