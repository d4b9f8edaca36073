/*
 * Holds one coachmark step: style code, icon resource, text, target rect and anchor view, which
 * the coachmark popup reads when it renders that step. The second group of setters writes the same
 * five fields under other names.
 */
package app.ui.coachmark;

import android.graphics.Rect;
import android.view.View;

/**
 * 코치마크 스텝
 *
 */
public class CoachmarkStep {
    // 코치마크 타입 정의
    // 0 - default
    // 8 - 말풍선 화살표 안나오는거
    private int style = 0;
    /**
     * -1 means no icon; the popup then keeps the icon view's previous background.
     */
    private int iconRes = -1;
    private String text;
    /**
     * When null, the popup builds the target bounds from the anchor's on-screen position and size.
     */
    private Rect rect;
    private View anchor;

    public int getStyle() {
        return style;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }

    public Rect getRect() {
        return rect;
    }

    public View getAnchor() {
        return anchor;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    // Names the PDF viewer's guide uses for the same values
    public void setTargetView(View targetView) {
        this.anchor = targetView;
    }

    public void setTargetRect(Rect targetRect) {
        this.rect = targetRect;
    }

    public void setMessage(String message) {
        this.text = message;
    }

    public void setTailDrawable(int resId) {
        this.iconRes = resId;
    }

    public void setGravity(int gravity) {
        this.style = gravity;
    }
}
