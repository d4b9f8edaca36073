/*
 * Shows a list of CoachmarkStep entries one at a time in a PopupWindow, as a text bubble whose
 * arrow and icon point at each step's target. The constructor inflates the layout and wires the
 * close button and the bubble to showNextStep; callers add steps, then call show or showStep to
 * render the first one. Each showStep call renders steps[stepIndex], positions the popup and then
 * increments stepIndex, so showNextStep reports the step just shown before it renders the next
 * step or dismisses.
 */
package app.ui.coachmark;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;

import java.util.ArrayList;

import gb.FileUtil2;
import logging.AppLog;

public class CoachmarkView {
    protected Context context;
    /**
     * When true, the bubble is centred horizontally on the screen, while the arrow and icon still
     * line up with the anchor's centre.
     */
    private boolean centered = false;

    private ImageView arrowUp;
    private ImageView arrowDown;
    private TextView textView;
    private ImageView icon;
    private LinearLayout guideLayout;
    private Drawable background = null;
    private WindowManager windowManager;
    private StepListener listener;

    /**
     * Steps in the order they were added; showStep reads the entry at stepIndex.
     */
    ArrayList<CoachmarkStep> steps = new ArrayList<>();
    private PopupWindow popup;

    private View rootView;
    /**
     * Index of the step the next showStep call renders; the constructor sets it to 0 and each
     * showStep raises it by one after showing.
     */
    private int stepIndex = -1;
    /**
     * Selects the alternate vertical offsets in showStep; useCompactLayout only sets it, while
     * setPortrait can set or clear it.
     */
    private boolean compact = false;
    private RelativeLayout userGuide;

    public interface StepListener {
        void onStepDismissed(View anchoredView);
    }

    public CoachmarkView(Context context, int themeMode) {
        this.context = context;
        popup = new PopupWindow(context);

        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Theme mode 1 inflates the night layout and, below, turns the text white. setContentView
        // has to run before the lookups that follow, because they search rootView.
        setContentView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate((themeMode == 1) ? R.layout.coachmark_night_view
                                                    : R.layout.coachmark_view, null));


        arrowUp = (ImageView)this.rootView.findViewById(R.id.arrow_up);
        arrowDown = (ImageView)this.rootView.findViewById(R.id.arrow_down);
        icon = (ImageView)this.rootView.findViewById(R.id.coach_icon);
        guideLayout = (LinearLayout)this.rootView.findViewById(R.id.guide_layout);

        textView = (TextView)this.rootView.findViewById(R.id.inner_text);
        if(themeMode == 1) textView.setTextColor(context.getResources().getColor(R.color.color_ffffff));
        userGuide = (RelativeLayout)this.rootView.findViewById(R.id.user_guide1);
        userGuide.setVisibility(View.VISIBLE);

        Button btn_close = (Button) this.rootView.findViewById(R.id.btn_guide_close1);

        stepIndex = 0;

        btn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 버튼 눌렀을 때 이벤트 처리
                showNextStep();
            }
        });

        guideLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNextStep();
            }
        });
    }

    /**
     * Prepares the popup before each step: it throws if there is no content view, applies the
     * stored background or an empty BitmapDrawable, sizes the popup to its content and reattaches
     * rootView.
     */
    private void configurePopup() {
        if ( rootView == null )
            throw new IllegalStateException("view undefined");

        if (background == null) {
            popup.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popup.setBackgroundDrawable( background );
        }

        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        popup.setTouchable(true);
        popup.setOutsideTouchable(false);
        popup.setContentView(rootView);
    }

    public void addStep(CoachmarkStep step) {
        steps.add(step);
    }

    // View 의 onClick 에서 처리하도록 한다
    public void showNextStep() {
        // The listener gets the anchor at stepIndex - 1, which is the step showStep rendered last,
        // because that call already advanced the index.
        if (listener != null)
            listener.onStepDismissed(steps.get(stepIndex - 1).getAnchor());
        // Once stepIndex equals the list size, every step has been shown and the popup closes;
        // passing -1, -1 makes showStep place the bubble from the anchor.
        if (stepIndex < steps.size())
            showStep(-1, -1);
        else
            dismiss();
    }

    public void dismiss() {
        AppLog.logLongInfo("Coachmark", "dismiss");
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void useCompactLayout() {
        compact = true;
    }

    // The portrait screen takes the compact bubble placement.
    public void setPortrait(boolean portrait) {
        compact = portrait;
    }

    /**
     * Coordinates other than -1 make showStep place the bubble by that point; -1 in either one
     * keeps anchor-based placement.
     */
    public void show(int xCoordinator, int yCoordinator) {
        showStep(xCoordinator, yCoordinator);
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public void setStepListener(StepListener listener) {
        this.listener = listener;
    }

    public void setContentView(View customView) {
        // A later call changes what configurePopup attaches and showStep measures, but the arrow,
        // icon and text fields keep the views found in the constructor.
        this.rootView = customView;
        popup.setContentView(rootView);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popup.setOnDismissListener(onDismissListener);
    }

    /**
     * Renders the step at stepIndex: fills in the icon and HTML text, resolves the target rect and
     * measures the bubble. It then picks above or below and a left edge, matches the arrow, icon
     * and box margins to them, shows or moves the popup, and advances the index.
     */
    public void showStep(int xCoordinator, int yCoordinator) {
        // step 존재하지 않으면 popup 사라지게 하기
        if (steps.size() <= 0) {
            dismiss();
            return;
        }

        View anchor = steps.get(stepIndex).getAnchor();

        // An icon resource of -1 leaves the icon's previous background in place.
        if(steps.get(stepIndex).getIconRes() != -1) {
            icon.setBackgroundResource(steps.get(stepIndex).getIconRes());
        }

        // The step text is parsed as HTML, so any markup in it is rendered.
        textView.setText(Html.fromHtml(steps.get(stepIndex).getText()));
        configurePopup();
        Rect anchorRect = steps.get(stepIndex).getRect();

        // The fallback rect spans the anchor's bounds on screen. An anchor at (100,400) that is 80
        // wide and 40 tall gives Rect(100,400,180,440).
        if (anchorRect == null) {
            int location[] = new int[2];
            anchor.getLocationOnScreen(location);
            anchorRect = new Rect(
                    location[0],
                    location[1],
                    location[0] + anchor.getWidth(),
                    location[1] + anchor.getHeight()
            );
        }

        // Views are processed in two stages: the measuring pass and the layout pass.
        FrameLayout.LayoutParams guideLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        rootView.setLayoutParams(guideLayoutParams);
        // Unspecified measure specs give the bubble's natural size, and every offset below is
        // computed from it.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                         View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int rootHeight = rootView.getMeasuredHeight();
        int rootWidth = rootView.getMeasuredWidth();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // The bubble goes above the anchor by default and below it when the anchor's top is in the
        // upper half of the screen. With a screen height of 1920 and a top of 400, 400 < 960, so
        // yPos becomes the anchor's bottom.
        boolean onTop = true;
        int xPos = 0;
        int yPos = anchorRect.top - rootHeight;
        if (anchorRect.top < (screenHeight / 2)) {
            yPos = anchorRect.bottom;
            onTop = false;
        }

        // A bubble above the anchor uses the down arrow and one below uses the up arrow. With
        // explicit coordinates, the down arrow is chosen instead when the bubble is taller than
        // the space from that y to the screen bottom.
        int showArrow = onTop ? R.id.arrow_down : R.id.arrow_up;
        if (xCoordinator != -1 && yCoordinator != -1) {
            if (screenHeight - yCoordinator < rootView.getMeasuredHeight()) {
                showArrow = R.id.arrow_down;
            } else {
                showArrow = R.id.arrow_up;
            }
        }

        // 앵커 중앙 좌표
        int anchorCenterX = anchorRect.centerX();
        // 화살표가 들어갈 변수
        ImageView showArrowView = showArrow == R.id.arrow_up ? arrowUp : arrowDown;
        final int arrowWidth = showArrowView.getMeasuredWidth();
        ImageView hideArrowView = (showArrow == R.id.arrow_up ? arrowDown : arrowUp);

        // 화살표 스타일을 정해서 나오게 하기
        if(steps.get(stepIndex).getStyle() == 8) {
            showArrowView.setVisibility(View.GONE);
            hideArrowView.setVisibility(View.GONE);
        } else {
            showArrowView.setVisibility(View.VISIBLE);
            hideArrowView.setVisibility(View.INVISIBLE);
        }

        RelativeLayout.MarginLayoutParams arrowParams = (RelativeLayout.MarginLayoutParams) showArrowView.getLayoutParams();
        RelativeLayout.MarginLayoutParams iconParams = (RelativeLayout.MarginLayoutParams) icon.getLayoutParams();

        // A bubble measured taller than 1500 px gets new params that cap its height at 320 dp.
        if(guideLayout.getMeasuredHeight() > 1500) {
            int boxHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, context.getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , boxHeight);
            guideLayout.setLayoutParams(lp);
        }
        RelativeLayout.MarginLayoutParams boxParams = (RelativeLayout.MarginLayoutParams) guideLayout.getLayoutParams();

        // With a screen width of 1080 and a bubble width of 600: an anchor left of 700 overflows
        // the right edge, so xPos = 1080 - 600 - 6 dp. An anchor left of 200 gives 200 - 300 < 0,
        // so xPos is 200 minus half the icon width, floored at 0. An anchor left of 400 and width
        // of 80 centres the bubble at 440 - 300 = 140.
        if ((anchorRect.left + rootWidth) > screenWidth) {
            xPos = screenWidth - rootWidth - FileUtil2.dpToPx(6);
            AppLog.logLongInfo("Coachmark", "RIGHT");
        } else {
            if ((anchorRect.left - (rootWidth / 2)) < 0) {
                int iconOffset = icon.getMeasuredWidth() / 2 ;
                xPos = (anchorRect.left - iconOffset < 0) ? 0 : anchorRect.left - iconOffset;
                AppLog.logLongInfo("Coachmark", "LEFT");
            } else {
                AppLog.logLongInfo("Coachmark", "RIGHT");
                xPos = anchorRect.centerX() - (rootWidth / 2);
            }
        }

        // Centring happens before the margins are taken, so they follow the final xPos.
        if (centered) {
            xPos = (screenWidth / 2) - (rootWidth / 2);    // 중간에 나오는거
        }

        // arrowPos is the anchor's centre measured from the bubble's left edge, and the arrow and
        // icon are centred on it. A centre of 440, xPos of 140 and arrow width of 30 give 300 and
        // a left margin of 285.
        int arrowPos = anchorCenterX - xPos;
        arrowParams.leftMargin = arrowPos - (arrowWidth / 2);
        iconParams.leftMargin = arrowPos - (icon.getMeasuredWidth() / 2);
        AppLog.logLongInfo("Coachmark", "yPos : " + yPos);
        AppLog.logLongInfo("Coachmark", "top : " + anchorRect.top);
        AppLog.logLongInfo("Coachmark", "rootHeight : " + rootHeight);

        // With explicit coordinates, the bubble sits above the point, raised by one and a half
        // bubble heights, when there is too little room below; otherwise the margins reset to
        // zero. The point's x becomes the left edge.
        if (xCoordinator != -1 && yCoordinator != -1) {
            if (screenHeight - yCoordinator < rootView.getMeasuredHeight()) {
                yPos = yCoordinator - rootView.getMeasuredHeight() - (rootView.getMeasuredHeight() / 2);
                arrowParams.topMargin = guideLayout.getMeasuredHeight() - showArrowView.getMeasuredHeight();
                boxParams.topMargin = showArrowView.getMeasuredHeight() - showArrowView.getMeasuredHeight() / 4;
            } else {
                arrowParams.topMargin = 0;
                boxParams.topMargin = 0;
            }

            iconParams.topMargin = 0;
            xPos = xCoordinator;
        } else {
            // Above the anchor, the bubble's bottom stops half an arrow height above the anchor's
            // top, and the arrow is pushed to the bottom of the box; the non-compact form lifts
            // the bubble a further fifth of the icon height.
            if (onTop) {
                if (compact) {
                    // A bubble capped by the height check above uses fixed offsets here instead of
                    // its measured height.
                    if(guideLayout.getMeasuredHeight() > 1500) {
                        yPos = 320 - anchorRect.top - showArrowView.getMeasuredHeight() / 2;
                        arrowParams.topMargin = anchorRect.top - showArrowView.getMeasuredHeight() * 2;
                        boxParams.topMargin = anchorRect.top - 640 - showArrowView.getMeasuredHeight() * 7;
                        iconParams.topMargin = 0;
                    }
                    else {
                        yPos = anchorRect.top - guideLayout.getMeasuredHeight() - showArrowView.getMeasuredHeight() / 2;
                        arrowParams.topMargin = guideLayout.getMeasuredHeight() - showArrowView.getMeasuredHeight();
                        boxParams.topMargin = showArrowView.getMeasuredHeight() - showArrowView.getMeasuredHeight() / 4;
                        iconParams.topMargin = guideLayout.getMeasuredHeight() - showArrowView.getMeasuredHeight() / 2;
                    }
                }

                else {
                    yPos = anchorRect.top - guideLayout.getMeasuredHeight() - showArrowView.getMeasuredHeight() / 2
                            - icon.getMeasuredHeight() / 5;
                    arrowParams.topMargin = guideLayout.getMeasuredHeight() - showArrowView.getMeasuredHeight();
                    boxParams.topMargin = showArrowView.getMeasuredHeight() - showArrowView.getMeasuredHeight() / 4;
                    iconParams.topMargin = guideLayout.getMeasuredHeight() - showArrowView.getMeasuredHeight() / 2;
                }
            }

            else {

                // Below the anchor, the compact form starts at the anchor's bottom and drops the
                // arrow and box by one arrow height. Otherwise the bubble overlaps the anchor by a
                // quarter of the icon height, and both margins are the icon height minus the arrow
                // height.
                if (compact) {
                    yPos = anchorRect.bottom;
                    arrowParams.topMargin = showArrowView.getMeasuredHeight();
                    boxParams.topMargin = showArrowView.getMeasuredHeight();
                } else {
                    yPos = anchorRect.bottom - (icon.getMeasuredHeight() / 4);
                    arrowParams.topMargin = icon.getMeasuredHeight() - showArrowView.getMeasuredHeight();
                    boxParams.topMargin = icon.getMeasuredHeight() - showArrowView.getMeasuredHeight();
                }

                iconParams.topMargin = 0;
            }
        }

        // The first step opens the popup over the anchor's window at xPos, yPos; later steps move
        // and resize the open popup instead.
        if (!popup.isShowing()) {
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
        } else {
            popup.update(xPos, yPos, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        // Advancing after display is why showNextStep and its listener read stepIndex - 1.
        stepIndex ++;
    }

}
