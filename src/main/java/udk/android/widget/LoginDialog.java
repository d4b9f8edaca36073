/*
 * A dialog with two captioned single-line fields, one for an id and one for a masked password,
 * built entirely in the constructor. Both captions share one column width so the two fields line
 * up. Callers add the buttons and read the entered text through getId and getPassword.
 */
package udk.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import udk.android.util.AssignChecker;
import udk.android.util.SystemUtil;

/**
 * 로그인 다이얼로그 Simple user interface that accept id and password
 */
public class LoginDialog extends android.app.AlertDialog {

    /**
     * Created once in the constructor; the getters read whatever text the fields hold when they
     * are called.
     */
    private EditText usernameField;
    private EditText passwordField;

    /**
     * Creates login dialog instance.
     *
     * @param context         안드로이드 컨텍스트
     * @param usernameCaption id 입력 필드에 붙일 캡션
     * @param passwordCaption 비밀번호 입력 필드에 붙일 캡션
     * @param defaultId       기본 아이디
     */
    public LoginDialog(final Context context, final String usernameCaption, final String passwordCaption, final String defaultId) {
        super(context);

        // Five density-independent pixels converted to pixels, used for the outer padding and the
        // caption spacing.
        final int padding = SystemUtil.dipToPixel(context, 5);

        final LinearLayout loginLayout = new LinearLayout(context);
        loginLayout.setPadding(padding, padding, padding, padding);
        loginLayout.setOrientation(LinearLayout.VERTICAL);

        final TextView usernameCaptionView = new TextView(context);
        final TextView passwordCaptionView = new TextView(context);

        // One paint measures both captions, so their widths are comparable. The column width is
        // the widest caption truncated to int, plus padding on both sides. Captions of 61.4 and
        // 88.7 px with padding 10 give 88 + 20 = 108.
        Paint paint = usernameCaptionView.getPaint();

        String[] l = new String[]{usernameCaption, passwordCaption};
        // Starts below any measurement, so the first caption always sets it.
        int maxCaptionLength = Integer.MIN_VALUE;
        for (String s : l) {
            float textLength = paint.measureText(s);
            if (textLength > maxCaptionLength) {
                maxCaptionLength = (int) textLength;
            }
        }
        maxCaptionLength += padding * 2;

        final LinearLayout usernameLayout = new LinearLayout(context);
        usernameLayout.setOrientation(LinearLayout.HORIZONTAL);
        usernameLayout.setGravity(Gravity.CENTER_VERTICAL);
        usernameCaptionView.setText(usernameCaption);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxCaptionLength, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The caption keeps its fixed width, while the field, with weight 1, takes the rest of the
        // row.
        params.weight = 0f;
        usernameLayout.addView(usernameCaptionView, params);

        this.usernameField = new EditText(context);
        this.usernameField.setSingleLine(true);
        // The default id is filled in only when it is assigned; otherwise the field starts empty.
        if (AssignChecker.isAssigned(defaultId)) {
            this.usernameField.setText(defaultId);
        }

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1f;
        usernameLayout.addView(this.usernameField, params);
        loginLayout.addView(usernameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final LinearLayout passwordLayout = new LinearLayout(context);
        passwordLayout.setOrientation(LinearLayout.HORIZONTAL);
        passwordLayout.setGravity(Gravity.CENTER_VERTICAL);
        passwordCaptionView.setText(passwordCaption);
        params = new LinearLayout.LayoutParams(maxCaptionLength, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 0f;
        passwordLayout.addView(passwordCaptionView, params);

        this.passwordField = new EditText(context);
        this.passwordField.setSingleLine(true);
        // The password is shown masked, while getPassword still returns the plain text.
        this.passwordField.setTransformationMethod(new PasswordTransformationMethod());

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1f;
        passwordLayout.addView(this.passwordField, params);
        loginLayout.addView(passwordLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Same background rule as FileDialog3 applies to its layout.
        if (SystemUtil.needWhiteBackgroundForTheme(context)) {
            loginLayout.setBackgroundColor(Color.WHITE);
        }
        this.setView(loginLayout);
    }

    /**
     * 기능 수정시 여기랑 getPassword 함께 수정
     */
    public String getId() {
        return this.usernameField.getText().toString();
    }

    /**
     * 기능 수정시 여기랑 getId 함께 수정
     */
    public String getPassword() {
        return this.passwordField.getText().toString();
    }
}
