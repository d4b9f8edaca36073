/*
 * Shows a sequence of guide steps in one PopupWindow, each a message box with an arrow and an icon
 * lined up under or over a target view or rectangle. Callers add CoachmarkStep objects with
 * addStep and then call showStepAt to show the first one. The close button and the guide body both
 * call showNextStep, which reports the step just shown to the listener and then shows the next
 * step or dismisses the popup. The steps list, currentStep and the one inflated coachmarkView are
 * shared by all calls, and currentStep rises by one after each shown step.
 */
package com.fenvovik.ebook.common.b2c.viewer.common;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import gb.FileUtil2;
import com.fenvovik.ebook.module.util.AppLog;

import java.util.ArrayList;

public class CoachmarkPopup {

    /**
     * Steps are shown in the order they were added; showStepAt reads the entry at currentStep.
     */
    ArrayList<CoachmarkStep> steps = new ArrayList<CoachmarkStep>();
    private CoachmarkListener listener;
    private View coachmarkView;
    private PopupWindow popup;
    /**
     * Index of the step the next showStepAt call will show; after a step is shown, currentStep - 1
     * is the step on screen, which showNextStep passes to the listener.
     */
    private int currentStep = -1;
    /**
     * When true, the horizontal position is replaced by one that centres the popup on the screen.
     */
    private boolean centered = false;
    /**
     * When null, configurePopup gives the popup an empty BitmapDrawable instead.
     */
    private Drawable background = null;
    private WindowManager windowManager;
    protected Context context;
    private LinearLayout guideLayout;
    private ImageView arrowUp, arrowDown, coachIcon;
    private TextView innerText;
    private RelativeLayout userGuide;

    /**
     * Constructor
     *
     * @param context The context.
     */
    public CoachmarkPopup(Context context) {
        this.context = context;
        popup = new PopupWindow(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // This must come before the lookups below, because they search the view that this call
        // stores.
        setCoachmarkView(inflater.inflate(R.layout.coachmark_view, null));
        arrowUp = (ImageView) coachmarkView.findViewById(R.id.arrow_up);
        arrowDown = (ImageView) coachmarkView.findViewById(R.id.arrow_down);
        coachIcon = (ImageView) coachmarkView.findViewById(R.id.coach_icon);
        guideLayout = (LinearLayout) coachmarkView.findViewById(R.id.guide_layout);
        innerText = (TextView) coachmarkView.findViewById(R.id.inner_text);

        userGuide = (RelativeLayout) coachmarkView.findViewById(R.id.user_guide1);
        userGuide.setVisibility(View.VISIBLE);
        Button btn1 = (Button) coachmarkView.findViewById(R.id.btn_guide_close1);
        // Starting at 0 makes the first showStepAt call show the first added step.
        currentStep = 0;
        // The close button and a tap on the guide body both move to the next step.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNextStep();
            }
        });
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNextStep();
            }
        });

    }

    /**
     * Popup configuration.
     */
    private void configurePopup() {

        if (null == coachmarkView)
            throw new IllegalStateException("view undefined");

        if (background == null) {
            popup.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popup.setBackgroundDrawable(background);
        }

        popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setOutsideTouchable(false);
        popup.setContentView(coachmarkView);
    }

    public void showNextStep() {
        // The listener is given the target view of the step currently on screen, before the next
        // one replaces it.
        if (listener != null)
            listener.onStepCompleted(steps.get(currentStep - 1).getTargetView());
        // Once every step has been shown, currentStep equals steps.size() and the popup closes.
        if (currentStep < steps.size()) {
            showStepAt(-1, -1);
        } else {
            dismiss();
        }
    }


    /**
     * Passing -1 for both x and y positions the popup from the target's bounds; any other pair
     * places it at that point, and the target then only decides the arrow's horizontal position.
     */
    public void showStepAt(int x, int y) {
        // With no steps there is nothing to show, so the popup closes without changing
        // currentStep.
        if (steps.size() <= 0) {
            dismiss();
            return;
        }
        View targetView = steps.get(currentStep).getTargetView();
        // An icon id of -1 leaves whatever icon the view already has.
        if (steps.get(currentStep).getIconResId() != -1)
            coachIcon.setBackgroundResource(steps.get(currentStep).getIconResId());
        // The message is parsed as HTML, so tags in it format the text.
        innerText.setText(Html.fromHtml(steps.get(currentStep).getMessage()));
        configurePopup();

        // A rectangle set on the step takes precedence over the target view's on-screen position.
        Rect bound = steps.get(currentStep).getTargetRect();
        if (bound == null) {
            int[] loc = new int[2];
            targetView.getLocationOnScreen(loc);
            // A rect built from the view spans its bounds on screen. Example: a view at
            // (100, 400) that is 200 wide and 50 tall gives Rect(100, 400, 300, 450).
            bound = new Rect(loc[0], loc[1], loc[0] + targetView.getWidth(), loc[1] + targetView.getHeight());
        }
        int xPos, yPos;
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        coachmarkView.setLayoutParams(contentLayoutParams);

        // Unspecified specs give the content's natural size, which the placement below needs
        // before the popup is shown.
        coachmarkView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int rootHeight = coachmarkView.getMeasuredHeight();
        int rootWidth = coachmarkView.getMeasuredWidth();

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // Example: with a screen 2000 tall, a target whose top is 1500 is in the lower half, so
        // the popup goes above it and points down.
        boolean onTop = bound.top < screenHeight / 2 ? false : true;
        yPos = onTop ? bound.top - rootHeight : bound.bottom;


        int arrow = onTop ? R.id.arrow_down : R.id.arrow_up;
        // For an explicit point the arrow depends on the space below y: with 200 left and a popup
        // 300 tall, the arrow points down.
        if (x != -1 && y != -1) {

            if ((screenHeight - y) < coachmarkView.getMeasuredHeight()) {
                arrow = R.id.arrow_down;
            } else {
                arrow = R.id.arrow_up;
            }
        }
        int arrowPos = bound.centerX();

        ImageView arrowView = (ImageView) coachmarkView.findViewById(arrow);
        ImageView hideArrow = (ImageView) coachmarkView.findViewById(arrow == R.id.arrow_up ? R.id.arrow_down
                : R.id.arrow_up);
        // GONE hides both arrows; otherwise the unused arrow is INVISIBLE, so it still takes space
        // in the layout.
        if (steps.get(currentStep).getArrowVisibility() == View.GONE) {
            arrowView.setVisibility(View.GONE);
            hideArrow.setVisibility(View.GONE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
            hideArrow.setVisibility(View.INVISIBLE);
        }


        final int arrowWidth = arrowView.getMeasuredWidth();
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
        ViewGroup.MarginLayoutParams iconParam = (ViewGroup.MarginLayoutParams) coachIcon.getLayoutParams();
        ViewGroup.MarginLayoutParams guideParam = (ViewGroup.MarginLayoutParams) guideLayout.getLayoutParams();
        // Example: screen 1080 wide, popup 600 wide, target left 700: 1300 does not fit, so the
        // popup is pinned to the right edge, less a margin from FileUtil2.dpToPx(6).
        if (bound.left + rootWidth > screenWidth) {
            xPos = screenWidth - rootWidth - FileUtil2.dpToPx(6);
            AppLog.debug("Coachmark", "RIGHT");
        } else if (bound.left - rootWidth / 2 < 0) {
            xPos = bound.left - (coachIcon.getMeasuredWidth() / 2);
            if (xPos < 0)
                xPos = 0;
            AppLog.debug("Coachmark", "LEFT");
        } else {
            xPos = bound.centerX() - rootWidth / 2;
            AppLog.debug("Coachmark", "RIGHT");
        }
        xPos = centered ? (screenWidth / 2 - rootWidth / 2) : xPos;
        // This puts the arrow's centre at the target's centerX. Example: centerX 500, xPos 300,
        // arrowWidth 40 gives 180. The margins use xPos from before the explicit-x override.
        param.leftMargin = arrowPos - xPos - arrowWidth / 2;
        iconParam.leftMargin = arrowPos - xPos - (coachIcon.getMeasuredWidth() / 2);

        AppLog.debug("Coachmark", "yPos : " + yPos);
        AppLog.debug("Coachmark", "top : " + bound.top);
        AppLog.debug("Coachmark", "rootHeight : " + rootHeight);

        // For an explicit point: with y 1800, popup height 300 and screen height 2000, only 200 is
        // left below, so yPos becomes 1800 - 300 - 150 = 1350 and the box sits above the point.
        if (x != -1 && y != -1) {
            xPos = x;

            if ((screenHeight - y) < coachmarkView.getMeasuredHeight()) {
                yPos = y - coachmarkView.getMeasuredHeight() - (coachmarkView.getMeasuredHeight() / 2);
                param.topMargin = guideLayout.getMeasuredHeight() - arrowView.getMeasuredHeight();
                guideParam.topMargin = arrowView.getMeasuredHeight() - (arrowView.getMeasuredHeight() / 4);
            } else {
                yPos = y;
                param.topMargin = 0;
                guideParam.topMargin = 0;
            }
            iconParam.topMargin = 0;
        } else {
            // Above the target, the arrow and icon are moved below the guide box; below it, the
            // box is shifted down by the icon's height less the arrow's height.
            if (onTop) {
                yPos = bound.top - guideLayout.getMeasuredHeight() - (arrowView.getMeasuredHeight() / 2) - (coachIcon.getMeasuredHeight() / 5);
                param.topMargin = guideLayout.getMeasuredHeight() - arrowView.getMeasuredHeight();
                guideParam.topMargin = arrowView.getMeasuredHeight() - (arrowView.getMeasuredHeight() / 4);
                iconParam.topMargin = guideLayout.getMeasuredHeight() - (arrowView.getMeasuredHeight() / 2);
            } else {
                yPos = bound.bottom - (coachIcon.getMeasuredHeight() / 4);
                param.topMargin = coachIcon.getMeasuredHeight() - arrowView.getMeasuredHeight();
                guideParam.topMargin = coachIcon.getMeasuredHeight() - arrowView.getMeasuredHeight();
                iconParam.topMargin = 0;
            }
        }

        // The first step shows the popup anchored to the target's window; later steps move the
        // popup that is already on screen.
        if (!popup.isShowing()) {
            popup.showAtLocation(targetView, Gravity.NO_GRAVITY, xPos, yPos);
        } else {
            // -1 keeps the current popup size
            popup.update(xPos, yPos, -1, -1);
        }
        // The index advances only after the step is on screen, so showNextStep knows which step
        // was just completed.
        currentStep++;
    }


    /**
     * Stores the view and also sets it as the popup content; configurePopup sets it again on each
     * step.
     */
    public void setCoachmarkView(View coachmarkView) {
        this.coachmarkView = coachmarkView;
        this.popup.setContentView(coachmarkView);
    }


    /**
     * Sets the listener called when the popup is dismissed.
     *
     * @param listener
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);

    }

    public void addStep(CoachmarkStep step) {
        steps.add(step);
    }

    public void setListener(CoachmarkListener listener) {
        this.listener = listener;
    }

    public void setCentered(boolean value) {
        centered = value;
    }

    public void dismiss() {
        AppLog.debug("Coachmark", "dismiss");
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }


    /**
     * Called once for each step the user moves past, with that step's target view.
     */
    public interface CoachmarkListener {
        void onStepCompleted(View targetView);
    }

}
