package udk.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import udk.android.util.CancelableProcessCallback;
import udk.android.util.SystemUtil;
import udk.android.util.ThreadUtil;

/**
 * <PRE>
 * Alert를 띄우는 공통 유틸리티
 * </PRE>
 */
public class Alerter {
	/**
	 * <PRE>
	 * 메시지 타입 클래스.
	 * 
	 * 이 클래스는 이 유틸리티가 사용할 메시지를 설정하기 위한 클래스이다.
	 * </PRE>
	 */
	public static class Messages {
		/**
		 * These fields are public and non-final so callers can replace the labels. They are read
		 * each time a dialog is built.
		 */
		public static String OK;
		public static String PASSWORD;

		static {
			OK = "Ok";
			PASSWORD = "Password";
		}
	}

	/**
	 * 짧은 시간동안 보여지는 메시지를 띄운다.
	 * @param context
	 * @param message Toast속성의 TextView에 설정할 메시지
	 */
	public static void shortNotice(final Context context, final CharSequence message) {
		// The toast is built inside the runnable so that it is created through
		// ThreadUtil.checkAndRunOnUiThread and not directly on the caller's thread.
		ThreadUtil.checkAndRunOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
	/**
	 * 문자열 리소스 아이디를 통해 짧은 시간동안 보여지는 메시지를 띄운다.
	 * @param context
	 * @param resourceId 리소스의 아이디를 통해 해당 리소스의 문자열로 메시지를 설정한다.
	 */
	public static void shortNotice(Context context, int resourceId) {
		shortNotice(context, context.getString(resourceId));
	}
	/**
	 * 짧은 시간동안 보여지는 메시지를 띄운다.
	 * @param context
	 * @param format {@link String#format(String, Object...)}의 문자열 포맷
	 * @param args {@link String#format(String, Object...)}의 파라미터
	 */
	public static void shortNotice(final Context context, final String format, final Object... args) {
		ThreadUtil.checkAndRunOnUiThread(new Runnable() {
			public void run() {
				// The string is formatted inside the runnable, so a format that does not match
				// args throws there and not in the caller.
				Toast toast = Toast.makeText(context, String.format(format, args), Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	/**
	 * 암호를 입력받는 다이얼로그를 생성한다.
	 * @param context
	 * @param cancelable 취소 가능
	 * @param callback
	 */
	public static void uiPromptForPassword(final Context context, boolean cancelable, final CancelableProcessCallback<String,Throwable> callback) {
		final EditText input = new EditText(context);
		input.setSingleLine();
		if(SystemUtil.needWhiteBackgroundForTheme(context)) input.setBackgroundColor(Color.WHITE);
		// The password variation together with the transformation method masks the typed
		// characters on screen.
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.setTransformationMethod(new PasswordTransformationMethod());
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// 다이얼로그
		final AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(Messages.PASSWORD)
		.setView(input)
		.setCancelable(cancelable)
		.setPositiveButton(
				Messages.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The text is passed as typed. An empty field gives an empty string, not a
						// cancel.
						callback.onSuccess(input.getText().toString());
					}
				}
				)
				.setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								callback.onCancel();
							}
						}
						)
						.create();
		// The Done key does not go through the positive button. It dismisses the dialog itself and
		// reports success. dismiss() does not fire the cancel listener, so onCancel is not also
		// called. The method returns true for every action, so other IME actions are consumed and
		// do nothing.
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isDone = actionId == EditorInfo.IME_ACTION_DONE;
				if(isDone) {
					if(dialog != null && dialog.isShowing()) dialog.dismiss();
					callback.onSuccess(input.getText().toString());
				}
				return true;
			}
		});

		dialog.show();
		// The keyboard request is delayed 100 ms so it runs after dialog.show() has placed the
		// input in the dialog window.
		input.postDelayed(
				new Runnable() {
					public void run() {
						((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
					}
				}
				,100);
	}
}
