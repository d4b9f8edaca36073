package com.fenvovik.ebook.common.b2c.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;

/**
 * 확인창 다이얼로그
 */
public class CustomAlertDialog {
	/**
	 * The *_OK values are 0 and the *_ERROR values are in the 99001..99008 range, so they do not
	 * collide with the UI message types 1..45. 0 is shared with LOGIN_INFO_NULL.
	 */
	public static int MAKE_FILE_OK = 0;
	public static int MAKE_FILE_ERROR = 99001;
	public static int MAKE_IMG_FILE_OK = 0;
	public static int MAKE_IMG_FILE_ERROR = 99002;
	public static int PARSING_OK = 0;
	public static int PARSING_ERROR = 99003;
	public static int INIT_UNZIP_DRM_OK = 0;
	public static int INIT_UNZIP_DRM_ERROR = 99004;
	public static int UNZIP_DRM_OK = 0;
	public static int UNZIP_DRM_ERROR = 99005;
	public static int INSTALL_OK = 0;
	public static int INSTALL_ERROR = 99006;
	public static int SD_CARD_ACCESS_OK = 0;
	public static int SD_CARD_ACCESS_ERROR = 99007;
	public static int SD_CARD_CHK_OK = 0;
	/**
	 * Shared by every dialog in the process. checkLoginDialog sets it and showAlertDialog(Context,
	 * int) reads and clears it when the dialog is shown.
	 */
	public static boolean IS_LOGIN_DIALOG = false;
	public static int MAKE_SIZE_ERROR = 99008;

	/**
	 * Message type codes passed to getAlertMessage and showAlertDialog(Context, int). 32 is not
	 * used, and the values are not in declaration order.
	 */
	public static final int LOGIN_INFO_NULL = 0; // 계정 정보가 없을경우
	public static final int LOGIN_INFO_MATCHE = 1; // ID PWD 가 맞지 않을경우
	public static final int NETWORK_PROBLEM = 2; // 네트워크에 문제가 있을 경우
	public static final int DOWNLOAD_PROBLEM = 3; // 재다운 횟수 초과
	public static final int RE_BUY_PROBLEM = 4; // 재구매 할 수 없는 상품입니다.
	public static final int RE_DOWNLOAD_PROBLEM = 5; // 이미 보관함에 상품이 있는
	// 경우
	public static final int IS_NOT_TEXT_FILD = 6; // 입력하지 않은 항목이 있을경우
	public static final int CHK_USE_TERMS = 7; // 이용약관 동의 체크를 하지 않을경우
	public static final int MIS_MILEAGE_TEXT_FILD = 8; // 마일리지 정보를 잘못 입력한
	// 경우
	public static final int IS_CORRECT_TEXT_FILD = 9; // 입력 값이 올바르지 않을경우
	public static final int REQUEST_ERROR = 10; // Server 요청시 잘못된 요청인 경우
	public static final int NOT_EXIST_DOCUMENT = 11; // 조회할 대상이 존재하지 않는경우
	public static final int SERVER_ERROR = 12; // 서버에서 오류가 발생한 경우
	public static final int SYSTEM_ACCOUNT_ERROR = 13; // 계정설정 오류
	public static final int SDCARD_CHK_FROM_DB = 14; // 해당 북이 sqlite 에 등록 되어
	// 있으나 sdcard에는
	// 존재하지 않을경우
	public static final int INPUT_APPROVE_NUMBER = 15; // 승인번호를
	// 입력하지 않을경우
	public static final int WRONG_APPROVE_NUMBER = 16; // 승인번호를
	// 잘못 입력한경우
	public static final int NOT_CONNECT_WIFI_AND_MOBILE = 17; // 네트워크 오류
	public static final int NOT_SD_CARD = 18; // 메모리 카드가 없다
	public static final int SD_CARD_NO_SPACE = 19; // 메모리 카드의 공간이 부족하다
	public static final int SD_CARD_MEMORY_SPACE_LACK = 20; // 메모리 카드의 공간이
	// 부족한 경우
	public static final int SD_CARD_ERROR = 21; // SD카드 오류
	public static final int LIMIT_PRICE_ZERO = 22; // 휴대폰 잔여 한도가 0원
	public static final int LIMIT_PRICE_LACK = 23; // 휴대폰 잔여 한도 부족
	public static final int BILLS_MINIMUM_PAYMENT = 24; // 소액결제 최소 금액
	public static final int PAYMENT_AMOUNT_MAY_NOT_EXCEEDLACK = 25; // 결제 금액을
	// 초과
	// 할수
	// 없습니다.
	public static final int BOOK_STORE_INFOMATION = 26; // 책이 없습니다. Book Store
	// 에 가서 다운로드 받으세요.
	public static final int LOGIN_INFO_NOT_ASCII = 27; // 정확한 영문 ID 와 PW 를
	// 입력 하십시오.
	public static final int PAYMENT_AUTH_OK = 28; // 인증 성공
	public static final int PAYMENT_AUTH_PLESE = 29; // 인증 필요
	public static final int MEMBER_URL_ERROR = 30; // 멤버 URL 불러오기 에러
	public static final int GIFTISHOW_URL_ERROR = 35; // 기프티쇼 URL 불러오기 에러
	public static final int MIS_DEPOSIT_TEXT_FILD = 31; // 예치금 정보를 잘못 입력한 경우
	public static final int MIS_KYOBOCASH_TEXT_FILD = 39; // 교보캐시 정보를 잘못 입력한 경우
	public static final int PLEASE_WAIT = 33;
	public static final int BOOKMARK_DUPLICATE = 34; // 북마크 중복 체크
	public static final int MILEAGE_AMOUNT_MAY_NOT_EXCEEDLACK = 36; // 마일리지 금액이 초과
	public static final int DEPOSIT_AMOUNT_MAY_NOT_EXCEEDLACK = 37; // 예치금액이 초과
	public static final int KYOBOCASH_AMOUNT_MAY_NOT_EXCEEDLACK = 38; // 교보캐시 초과
	public static final int ADULT_CONFIRM_ERROR = 40; // 성인인증 오류
	public static final int PAYMENT_CONFIRM = 41; // 휴대폰 결제 정보가 저장 되었습니다.
	public static final int BUYLIST_SEARCH_VALUE_NOTFOUND = 42; // 검색어입력하세요.
	public static final int CATEGORY_MAKE_BOOKSHELF_DUE = 44; // 이미 존재하는 책장명입니다.
	public static final int CATEGORY_MAKE_BOOKSHELF_NONAME = 43; // 책장명을 한글자 이상 입력해주세요.
	public static final int CATEGORY_MAKE_BOOKSHELF_FAIL = 45; // 책장 생성을 실패하였습니다.

	/**
	 * Written by the static show methods only to run the constructor's side effects on dialog and
	 * mInflater. It is never read here.
	 */
	private static CustomAlertDialog caDialog;

	/**
	 * The single builder is shared by all static methods, so showing dialogs from more than one
	 * thread at once can mix their settings.
	 */
	private static AlertDialog.Builder dialog;

	private static View insertView;

	private static LayoutInflater mInflater = null;

	private Context context;

	/**
	 * Builds the shared static builder, titled with R.string.alert_txt_alert, and the static
	 * inflater for this context. Any failure is only logged, so the statics may keep values from
	 * an earlier context.
	 */
	public CustomAlertDialog(Context context) {
		try {
			dialog = new AlertDialog.Builder(context);

			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog.setTitle(context.getString(R.string.alert_txt_alert));

		} catch (Exception e) {
			DebugSet.Error("KYB_EB", "CustomAlertDialog.CustomAlertDialog() "
					+ e.getMessage());
		}
	}

	/**
	 * 제목과 메시지를 지정하여 확인창을 띄운다
	 * 
	 * @param context
	 */
	public static void showAlertDialog(final Context context, String title,
			String message) {
		try {
			// Each call replaces the shared static builder. A dialog already shown keeps its own
			// state, because create() has already run.
			dialog = new AlertDialog.Builder(context);
			// 팝업 메시지가 50 이하 일경우 크게 출력
			if (message.length() <= 50) {
				mInflater = (LayoutInflater) context
						.getSystemService(context.LAYOUT_INFLATER_SERVICE);
				insertView = mInflater.inflate(
						R.layout.alert_dialog_layout, null);
				// 폰트 설정
				TextView alertText = (TextView) insertView
						.findViewById(R.id.alertText);
				alertText.setText(message);

				dialog.setView(insertView);

				dialog.setTitle(title);
				dialog.setPositiveButton(
						context.getString(R.string.alert_txt_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create().show();

			}
			// 아닐경우 기본 메시지로 출력
			else {
				dialog.setTitle(title);
				dialog.setMessage(message)
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								}).create().show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 제목과 메시지를 지정하여 확인창을 띄우고, setLogin 이면 확인 시 클릭 상태를 초기화한다
	 * 
	 * @param context
	 */
	public static void checkLoginDialog(final Context context, String title,
			String message, boolean setLogin) {
		try {
			dialog = new AlertDialog.Builder(context);
			mInflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			insertView = mInflater
					.inflate(R.layout.alert_dialog_layout, null);
			// 폰트 설정
			TextView alertText = (TextView) insertView
					.findViewById(R.id.alertText);
			alertText.setText(message);

			dialog.setView(insertView);

			dialog.setTitle(title);
			dialog.setPositiveButton(context.getString(R.string.alert_txt_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// 클릭 상태 초기화
							if (setLogin)
								CheckDoubleClick.CLICK_STATUS = 0;

							dialog.cancel();

						}
					}).create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the shared login flag, then shows the alert for the given message type.
	 */
	public static void checkLoginDialog(Context context,
			int customAlertDialog_type, boolean setLogin) {
		// Must be set before showAlertDialog, whose OK handler reads the flag.
		IS_LOGIN_DIALOG = setLogin;
		showAlertDialog(context, customAlertDialog_type);
	}

	/**
	 * Maps a message type to its text. Branches are tested in order and the first match wins. A
	 * type with no branch, any *_OK value other than 0 for example, returns an
	 * empty string and gives an empty dialog.
	 */
	public static String getAlertMessage(int customAlertDialog_type) {
		EBookCaseApplication app = EBookCaseApplication.Instance();
		// Only NOT_CONNECT_WIFI_AND_MOBILE, NOT_SD_CARD, SD_CARD_NO_SPACE and PLEASE_WAIT have an
		// English text. For those, any language other than "ko" gets English, and every other type
		// is always Korean.
		String lan = app.getResources().getConfiguration().locale.getLanguage();
		String dlgMessage = "";

		if (customAlertDialog_type == LOGIN_INFO_NULL) {
			dlgMessage = "계정 정보를 입력하지 않았습니다.";
		} else if (customAlertDialog_type == LOGIN_INFO_MATCHE) {
			dlgMessage = "ID와 비밀번호가 일치하지 않습니다.\n다시 입력해주세요";
		} else if (customAlertDialog_type == NETWORK_PROBLEM) {
			dlgMessage = "네트워크 연결을 확인 하세요.";
		} else if (customAlertDialog_type == DOWNLOAD_PROBLEM) {
			dlgMessage = "재 다운로드 횟수를 초과 하였거나 다운로드 기간이 만료 되었습니다.";
		} else if (customAlertDialog_type == RE_BUY_PROBLEM) {
			dlgMessage = "재구매 할 수 없는 상품입니다.";
		} else if (customAlertDialog_type == RE_DOWNLOAD_PROBLEM) {
			dlgMessage = "이미 보관함에 책이 있습니다.";
		} else if (customAlertDialog_type == IS_NOT_TEXT_FILD) {
			dlgMessage = "입력하지 않은 항목이 있습니다.";
		} else if (customAlertDialog_type == CHK_USE_TERMS) {
			dlgMessage = "이용약관 동의에 체크해 주세요.";
		} else if (customAlertDialog_type == MIS_MILEAGE_TEXT_FILD) {
			dlgMessage = "마일리지 정보를 잘못 입력 하였습니다.";
		} else if (customAlertDialog_type == IS_CORRECT_TEXT_FILD) {
			dlgMessage = "입력 값이 올바르지 않습니다.";
		} else if (customAlertDialog_type == REQUEST_ERROR) {
			dlgMessage = "Server 요청 오류 입니다.";
		} else if (customAlertDialog_type == NOT_EXIST_DOCUMENT) {
			dlgMessage = "조회할 상품정보가 존재하지 않습니다.";
		} else if (customAlertDialog_type == SERVER_ERROR) {
			dlgMessage = "서버 오류 입니다.";
		} else if (customAlertDialog_type == SYSTEM_ACCOUNT_ERROR) {
			dlgMessage = "계정설정 확인 바랍니다.";
		} else if (customAlertDialog_type == SDCARD_CHK_FROM_DB) {
			dlgMessage = "SD Card 데이터가 올바르지 않습니다.\n삭제 후, 재 다운로드 받으세요.";
		} else if (customAlertDialog_type == INPUT_APPROVE_NUMBER) {
			dlgMessage = "승인번호를 입력 하세요.";
		} else if (customAlertDialog_type == WRONG_APPROVE_NUMBER) {
			dlgMessage = "승인번호를 잘 못 입력 하였습니다.";
		} else if (customAlertDialog_type == NOT_CONNECT_WIFI_AND_MOBILE) {
			if (lan.equals("ko")) {
				dlgMessage = "현재 네트워크에 연결되어 있지 않습니다. 잠시 후에 다시 시도해 주세요.";
			} else {
				dlgMessage = "There is no network connection right now. please try again later.";
			}
		} else if (customAlertDialog_type == NOT_SD_CARD) {
			if (lan.equals("ko")) {
				dlgMessage = "SD 카드가 존재 하지 않습니다.\n확인요청 바랍니다.";
			} else {
				dlgMessage = "No SD Card. Insert SD Card!";
			}
		} else if (customAlertDialog_type == SD_CARD_NO_SPACE) {
			if (lan.equals("ko")) {
				dlgMessage = "SD 카드 사용 공간이 부족 합니다.\n사용 공간 크기를 확인 하십시요.";
			} else {
				dlgMessage = "Not Space SD Card. Remove Extra Data";
			}
		} else if (customAlertDialog_type == SD_CARD_MEMORY_SPACE_LACK) {
			dlgMessage = "SD 카드 메모리 공간이 부족합니다.\n사용 공간 크기를 확인 하십시요.";
		} else if (customAlertDialog_type == SD_CARD_ERROR) {
			dlgMessage = "SD 카드 오류가 발생 하였습니다.\nSD 카드 확인 & SD 카드 사용공간을 확인하여 주십시요.";
		} else if (customAlertDialog_type == LIMIT_PRICE_ZERO) {
			dlgMessage = "귀하의 휴대폰 잔여 한도가 0 원입니다.\n휴대폰 결제를 할 수 없습니다.";
		} else if (customAlertDialog_type == LIMIT_PRICE_LACK) {
			dlgMessage = "귀하의 휴대폰 잔여 한도가 결제 금액을 초과 하였습니다.\n휴대폰 결제를 할 수 없습니다.";
		} else if (customAlertDialog_type == BILLS_MINIMUM_PAYMENT) {
			dlgMessage = "소액 결제 최소 금액은 310 원 입니다.";
		} else if (customAlertDialog_type == PAYMENT_AMOUNT_MAY_NOT_EXCEEDLACK) {
			dlgMessage = "결제 금액을 초과 할 수 없습니다.";
		} else if (customAlertDialog_type == MAKE_FILE_ERROR) {
			dlgMessage = "다운로드 오류 입니다.";
		} else if (customAlertDialog_type == MAKE_SIZE_ERROR) {
			dlgMessage = "다운로드 사이즈 오류 입니다..";
		} else if (customAlertDialog_type == MAKE_IMG_FILE_ERROR) {
			dlgMessage = "이미지를 다운받지 못하 였습니다.";
		} else if (customAlertDialog_type == PARSING_ERROR) {
			dlgMessage = "파싱 오류 입니다.";
		} else if (customAlertDialog_type == INIT_UNZIP_DRM_ERROR) {
			dlgMessage = "파일변환 초기화 오류 입니다.";
		} else if (customAlertDialog_type == UNZIP_DRM_ERROR) {
			dlgMessage = "파일변환 중 오류가 발생 되었습니다.";
		} else if (customAlertDialog_type == INSTALL_ERROR) {
			dlgMessage = "SD 카드에 복사하지 못하 였습니다.";
		} else if (customAlertDialog_type == SD_CARD_ACCESS_ERROR) {
			dlgMessage = "SD 카드 접근 오류 입니다.";
		} else if (customAlertDialog_type == BOOK_STORE_INFOMATION) {
			dlgMessage = "책이 없습니다. Book Store 에 가서 다운로드 받으세요.";
		} else if (customAlertDialog_type == LOGIN_INFO_NOT_ASCII) {
			dlgMessage = "정확한 영문 ID와 PW를 입력 하십시오.";
		} else if (customAlertDialog_type == PAYMENT_AUTH_OK) {
			dlgMessage = "인증이 성공였습니다.";
		} else if (customAlertDialog_type == PAYMENT_AUTH_PLESE) {
			dlgMessage = "인증이 필요 합니다.";
		} else if (customAlertDialog_type == MEMBER_URL_ERROR) {
			dlgMessage = "회원가입 URL을 가져오지 못하였습니다.";
		} else if (customAlertDialog_type == GIFTISHOW_URL_ERROR) {
			dlgMessage = "기프티쇼 URL을 가져오지 못하였습니다.";
		} else if (customAlertDialog_type == MIS_DEPOSIT_TEXT_FILD) {
			dlgMessage = "예치금 정보를 잘못 입력 하였습니다.";
		} else if (customAlertDialog_type == MIS_KYOBOCASH_TEXT_FILD) {
			dlgMessage = "교보캐시 정보를 잘못 입력 하였습니다.";
		} else if (customAlertDialog_type == PLEASE_WAIT) {
			if (lan.equals("ko")) {
				dlgMessage = "잠시만 기다려 주세요.";
			} else {
				dlgMessage = "Loading ... ";
			}
		} else if (customAlertDialog_type == BOOKMARK_DUPLICATE) {
			dlgMessage = "이미 북마크에 등록된 페이지 입니다.";
		} else if (customAlertDialog_type == MILEAGE_AMOUNT_MAY_NOT_EXCEEDLACK) {
			dlgMessage = "보유 마일리지를 초과 할 수 없습니다.";
		} else if (customAlertDialog_type == DEPOSIT_AMOUNT_MAY_NOT_EXCEEDLACK) {
			dlgMessage = "보유예치금를 초과 할 수 없습니다.";
		} else if (customAlertDialog_type == KYOBOCASH_AMOUNT_MAY_NOT_EXCEEDLACK) {
			dlgMessage = "보유 교보캐시를 초과 할 수 없습니다.";
		} else if (customAlertDialog_type == ADULT_CONFIRM_ERROR) {
			dlgMessage = "선택하신 서비스는 19세(만19세) \n이상 이용하실 수 있습니다.";
		} else if (customAlertDialog_type == PAYMENT_CONFIRM) {
			dlgMessage = "휴대폰 결제 정보가 저장되었습니다.";
		} else if (customAlertDialog_type == BUYLIST_SEARCH_VALUE_NOTFOUND) {
			dlgMessage = "검색어를 입력해주세요.";
		} else if (customAlertDialog_type == CATEGORY_MAKE_BOOKSHELF_NONAME) {
			dlgMessage = "책장명을 한글자 이상 입력해주세요.";
		} else if (customAlertDialog_type == CATEGORY_MAKE_BOOKSHELF_DUE) {
			dlgMessage = "이미 존재하는 책장명입니다.";
		} else if (customAlertDialog_type == CATEGORY_MAKE_BOOKSHELF_FAIL) {
			dlgMessage = "책장 생성을 실패하였습니다.";
		}

		return dlgMessage;
	}

	/**
	 * 메시지 유형에 해당하는 확인창을 띄운다
	 * 
	 * @param context
	 */
	public static void showAlertDialog(Context context,
			int customAlertDialog_type) {
		final boolean resetClick = IS_LOGIN_DIALOG;
		IS_LOGIN_DIALOG = false;
		try {
			// The constructor runs first because it assigns the static mInflater used at 356;
			// without it the first call in the process would hit a null inflater. The Builder it
			// also creates is replaced on the next line.
			caDialog = new CustomAlertDialog(context);
			String dlgMessage = getAlertMessage(customAlertDialog_type);
			dialog = new AlertDialog.Builder(context);
			insertView = mInflater
					.inflate(R.layout.alert_dialog_layout, null);

			TextView alertText = (TextView) insertView
					.findViewById(R.id.alertText);
			alertText.setText(dlgMessage);

			dialog.setView(insertView);
			dialog.setTitle(context.getString(R.string.alert_txt_alert));
			dialog.setPositiveButton(context.getString(R.string.alert_txt_ok),
					new DialogInterface.OnClickListener() {
						// The flag is read and cleared when this dialog is shown, so only a
						// checkLoginDialog call for this dialog resets CLICK_STATUS here.
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// 클릭 상태 초기화
							if (resetClick)
								CheckDoubleClick.CLICK_STATUS = 0;

							dialog.cancel();

						}
					}).create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the message for the given type in a plain message dialog and finishes parent when the
	 * dialog is confirmed or cancelled.
	 */
	public static void showAndFinishDialog(Context context,
			int customAlertDialog_type, final Activity parent) {

		try {
			// The constructor is what gives the static builder a fresh instance for this context,
			// already titled. No new Builder is made here, so this call must stay before the
			// setters that follow.
			caDialog = new CustomAlertDialog(context);
			String dlgMessage = getAlertMessage(customAlertDialog_type);
			dialog.setTitle(context.getString(R.string.alert_txt_alert));
			dialog.setMessage(dlgMessage);
			dialog.setPositiveButton(context.getString(R.string.alert_txt_ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {

							// The positive button dismisses rather than cancels, so onCancel does
							// not also run and parent.finish() is called once per dialog.
							parent.finish();
						}
					});
			// Covers the back key and any other cancel, so the activity is finished however the
			// dialog is closed.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					parent.finish();

				}
			});
			dialog.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the given message and finishes parent on confirm or cancel. The title always comes
	 * from R.string.alert_txt_alert.
	 */
	public static void showAndFinishDialog(Context context, String title,
			String message, final Activity parent) {

		try {
			dialog = new AlertDialog.Builder(context);
			dialog.setTitle(context.getString(R.string.alert_txt_alert));
			dialog.setMessage(message);
			dialog.setPositiveButton(context.getString(R.string.alert_txt_ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {

							parent.finish();
						}
					});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					parent.finish();

				}
			});
			dialog.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
