/*
 * Holds the settings for one coachmark step: the target, the message, an optional icon and whether
 * the arrow is shown. CoachmarkPopup.showStepAt reads these when it shows the step.
 */
package com.fenvovik.ebook.common.b2c.viewer.common;

import android.graphics.Rect;
import android.view.View;

public class CoachmarkStep {
    /**
     * When null, the popup computes the target's bounds from targetView's on-screen location.
     */
    private Rect targetRect;
    /**
     * -1 means no icon is set, and the popup keeps its current icon.
     */
    private int iconResId = -1;
    private String message;
    private View targetView;
    /**
     * Only View.GONE hides the arrows; any other value shows the arrow that points at the target.
     */
    private int arrowVisibility = View.VISIBLE; // 화살표가 있는 경우

    public Rect getTargetRect() {
        return targetRect;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setTargetRect(Rect targetRect) {
        this.targetRect = targetRect;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getMessage() {
        return message;
    }

    public View getTargetView() {
        return targetView;
    }

    public int getArrowVisibility() {
        return arrowVisibility;
    }

    public void setArrowVisibility(int arrowVisibility) {
        this.arrowVisibility = arrowVisibility;
    }

}
