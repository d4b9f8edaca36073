/*
 * Runs a one-to-one inquiry form. onCreate reads a list of books whose downloads failed from the
 * launching intent, then initViews binds the form, prefills name and ID from AppPreferences, lists
 * those books and builds a device-info line. Popup menus fill in the phone prefix, email domain
 * and inquiry type, and the contact type stored in isMobile decides which prefix list appears.
 * Pressing OK checks the network, then submitInquiry validates the fields and builds a body from
 * the typed content, the failed books and the device info. It posts that body to the qna endpoint
 * through ApiClient, and the reply's resultCode decides between closing with a toast and showing
 * an error dialog.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.util.DeviceUtil;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;

import java.util.ArrayList;

import app.prefs.AppPreferences;
import endpoints.ApiClient;
import endpoints.ApiRequest;
import endpoints.ApiCallback;
import endpoints.ApiResponse;
import endpoints.Endpoint;
import androidx.appcompat.view.ContextThemeWrapper;
import logging.AppLog;
import orientation.ScreenOrientationHelper;

import org.json.JSONObject;

/**
 * User help(inquiry) <br></br>
 */
public class HelpActivity extends BaseAppCompatActivity {
    /**
     * Books passed in by the caller under ERROR_LIST. This is null when the intent lacks that
     * extra, so initViews and submitInquiry both test for null and emptiness before using it.
     */
    private ArrayList<BookInfo> errorBooks;
    private LinearLayout errorLayout;
    private LinearLayout errorListLayout;

    private ImageView phoneImage, telImage;
    private LinearLayout phoneLayout, telLayout;
    private TextView phoneFirst;
    private EditText phoneMiddle, phoneLast;
    /**
     * Read by the prefix popup to choose between the phone_mobile and phone_area string arrays; it
     * is set only through setContactType.
     */
    private boolean isMobile = true;    // 모바일, 유선번호 타입을 구분

    private RelativeLayout phonePrefixLayout, emailLayout, questionLayout;
    /**
     * Replaced with a new PopupMenu on every click of the prefix, email or question row, so it
     * holds whichever menu was opened last.
     */
    private PopupMenu popupMenu;
    private TextView emailDomainText, questionText, questionInfoText;
    private EditText nameInput, idInput, emailUser, emailDomainInput;
    private EditText titleInput, contentInput;
    private TextView deviceInfoText;    // 디바이스 정보

    private RelativeLayout cancelLayout, okLayout;
    /**
     * Built once in initViews. The same text is shown in deviceInfoText and is later read back
     * from that view into the inquiry body.
     */
    private String deviceInfo;

    /**
     * Kept in a field because the dialog's own click listeners must dismiss it, and the dialog
     * exists only once showConfirmPopup has returned.
     */
    private Dialog resultDialog = null;

    /**
     * Item ID of the last chosen email domain; 0 is the direct-entry item that swaps in the
     * editable domain field.
     */
    private int selectedEmailIndex = 0;
    /**
     * Same pattern as resultDialog: the listeners passed to showConfirmCancelPopup dismiss the
     * dialog through this field, which is assigned when the call returns.
     */
    private Dialog wifiDialog = null;

    // Binds the views and sets up their listeners.
    private void initViews() {
        setTitle("1:1 문의");
        // The title-bar menu button acts as back and closes the form without sending.
        findViewById(R.id.sub_title_menu_btn_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        nameInput = findViewById(R.id.edtName);
        idInput = findViewById(R.id.edtId);
        phoneLayout = findViewById(R.id.layoutPhone);
        telLayout = findViewById(R.id.layoutTel);
        phonePrefixLayout = findViewById(R.id.layoutPhonePrefix);
        emailLayout = findViewById(R.id.layoutEmail);
        questionLayout = findViewById(R.id.layoutQuestionPrefix);

        phoneImage = findViewById(R.id.imgPhone);
        telImage = findViewById(R.id.imgTel);
        phoneFirst = findViewById(R.id.txtPhone1);
        phoneMiddle = findViewById(R.id.edtPhone2);
        phoneLast = findViewById(R.id.edtPhone3);
        emailUser = findViewById(R.id.edtEmail1);
        emailDomainInput = findViewById(R.id.edtEmail2);
        emailDomainText = findViewById(R.id.txtEmail2);
        questionText = findViewById(R.id.txtQuestion);
        questionInfoText = findViewById(R.id.txtQuestionInfo);
        titleInput = findViewById(R.id.edtTitle);
        contentInput = findViewById(R.id.edtContent);

        deviceInfoText = findViewById(R.id.txtDeviceInfo);

        // Name and ID are prefilled from AppPreferences for display. They are not among the
        // parameters that submitInquiry puts into the request.
        nameInput.setText(AppPreferences.Companion.getInstance().getUserName());
        idInput.setText(AppPreferences.Companion.getInstance().getDecryptedDieffect());

        errorLayout = findViewById(R.id.layoutError);
        errorListLayout = findViewById(R.id.layoutErrorList);

        // The error section appears only when at least one failed book was passed; a null or empty
        // list hides it.
        if (errorBooks != null && errorBooks.size() > 0) {
            errorLayout.setVisibility(View.VISIBLE);
            errorListLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < errorBooks.size(); i++) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // One row is inflated per book and appended to errorListLayout in list order.
                View view = vi.inflate(R.layout.layout_help_error_item, null);

                View divider = view.findViewById(R.id.viewDivider);
                TextView txtTitle = view.findViewById(R.id.txtTitle);
                TextView txtErrorMsg = view.findViewById(R.id.txtErrorMsg);
                // The divider is hidden on the first row so lines appear only between rows; with
                // three books, rows 1 and 2 show a divider and row 0 does not.
                if (i == 0) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
                // The row heading joins title, rep_barcode and subBarcode with dashes, e.g. title
                // A, 100 and 2 give A-100-2. The body sent later uses barCode instead.
                txtTitle.setText(new StringBuffer().append(errorBooks.get(i).title).append("-")
                        .append(errorBooks.get(i).rep_barcode).append("-")
                        .append(errorBooks.get(i).subBarcode));
                txtErrorMsg.setText(errorBooks.get(i).fileDownError);
                errorListLayout.addView(view);
            }
        } else {
            errorLayout.setVisibility(View.GONE);
        }

        cancelLayout = findViewById(R.id.layoutCancel);
        okLayout = findViewById(R.id.layoutOk);

        // The version prefix depends on the project type. Any type other than the two checked
        // leaves it empty, so the version is shown without a prefix.
        String prifix = "";
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG)){
            prifix = "KEFS ";
        } else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
            prifix = "KEFO ";
        }

        // Joins the device model, the prefixed app version with a fixed bracketed suffix, the OS
        // version and the viewer WebKit version stored in AppPreferences into one slash-separated
        // line.
        deviceInfo = "단말 모델명 : " + DeviceUtil.Companion.getDeviceModel() + " / 앱버전 : " + prifix + DeviceUtil.Companion.getAppVersion() + "(3133)" +
                " / OS버전 : " + DeviceUtil.Companion.getOsVersion() + " / Webkit버전 : " + AppPreferences.Companion.getInstance().getEpubViewerWebkitVersion();
        deviceInfoText.setText(deviceInfo);

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching contact type clears all three phone parts, so a prefix picked from the
                // other list does not remain in the form.
                setContactType(true);
                phoneFirst.setText("");
                phoneMiddle.setText("");
                phoneLast.setText("");
            }
        });

        telLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setContactType(false);
                phoneFirst.setText("");
                phoneMiddle.setText("");
                phoneLast.setText("");
            }
        });

        phonePrefixLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is themed through a ContextThemeWrapper with popupMenuStyle. Each menu
                // item's ID is its index in the string array, and the click listener uses that ID
                // to read the text back.
                Context wrapper = new ContextThemeWrapper(context, R.style.popupMenuStyle);
                popupMenu = new PopupMenu(wrapper, phonePrefixLayout);
                Menu menu = popupMenu.getMenu();

                final String[] items;

                // isMobile is read at the moment of the click, so toggling the contact type
                // changes the list shown the next time this row is tapped.
                if (isMobile) {
                    items = getResources().getStringArray(R.array.phone_mobile);
                    for(int i = 0 ; i < items.length; i++) {
                        menu.add(Menu.NONE, i, Menu.NONE, items[i]);
                    }
                } else {
                    items = getResources().getStringArray(R.array.phone_area);
                    for(int i = 0 ; i < items.length; i++) {
                        menu.add(Menu.NONE, i, Menu.NONE, items[i]);
                    }
                }

                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        /*
                        i 값에 해당하는 텍스트를 맨 앞의 텍스트로 사용.
                         */
                        phoneFirst.setText(items[menuItem.getItemId()]);
                        return false;
                    }
                });
            }
        });

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context wrapper = new ContextThemeWrapper(context, R.style.popupMenuStyle);
                popupMenu = new PopupMenu(wrapper, emailLayout);
                Menu menu = popupMenu.getMenu();
                // The email domain list is the same whichever contact type is selected.
                final String[] items = getResources().getStringArray(R.array.email);

                for(int i = 0 ; i < items.length; i++) {
                    menu.add(Menu.NONE, i, Menu.NONE, items[i]);
                }
                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Hides the keyboard tied to the email row once a domain is chosen.
                        StoreLauncher.hideKeyboard(emailLayout);

                        selectedEmailIndex = menuItem.getItemId();

                        // ID 0 is direct entry: the editable domain field is cleared, shown and
                        // made focusable, and the fixed-domain text is hidden. Any other ID does
                        // the reverse and copies that item's text, e.g. ID 2 shows items[2].
                        // submitInquiry reads the domain from whichever of the two is visible.
                        if (selectedEmailIndex == 0) {
                            emailDomainInput.setText("");
                            emailDomainInput.setHint("직접입력");
                            emailDomainInput.setFocusable(true);
                            emailDomainInput.setVisibility(View.VISIBLE);
                            emailDomainText.setVisibility(View.GONE);
                        } else {
                            emailDomainInput.setVisibility(View.GONE);
                            emailDomainText.setVisibility(View.VISIBLE);
                            emailDomainText.setText(items[menuItem.getItemId()]);
                        }
                        return false;
                    }
                });
            }
        });

        questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context wrapper = new ContextThemeWrapper(context, R.style.popupMenuStyle);
                popupMenu = new PopupMenu(wrapper, questionLayout);
                Menu menu = popupMenu.getMenu();
                final String[] items = getResources().getStringArray(R.array.question);

                for(int i = 0 ; i < items.length; i++) {
                    menu.add(Menu.NONE, i, Menu.NONE, items[i]);
                }
                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The selected label is shown as it is, and the matching help text is
                        // chosen by comparing the label with fixed Korean strings. A label that
                        // matches none of them leaves the previous help text in place.
                        questionText.setText(items[menuItem.getItemId()]);

                        if (items[menuItem.getItemId()].equals("문의 유형 선택")) {
                            questionInfoText.setText(R.string.question_info);
                        } else if (items[menuItem.getItemId()].equals("다운로드 오류")) {
                            questionInfoText.setText(R.string.question_down_error);
                        } else if (items[menuItem.getItemId()].equals("네트워크 오류")) {
                            questionInfoText.setText(R.string.question_net_error);
                        } else if (items[menuItem.getItemId()].equals("파일열기 오류")) {
                            questionInfoText.setText(R.string.question_file_error);
                        } else if (items[menuItem.getItemId()].equals("DRM 오류")) {
                            questionInfoText.setText(R.string.question_drm_error);
                        } else if (items[menuItem.getItemId()].equals("도서목록 오류")) {
                            questionInfoText.setText(R.string.question_list_error);
                        } else if (items[menuItem.getItemId()].equals("기타")) {
                            questionInfoText.setText(R.string.question_etc);
                        }

                        return false;
                    }
                });
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard for whichever view currently has focus, then closes without
                // sending.
                StoreLauncher.hideKeyboard(getCurrentFocus());
                finish();
            }
        });

        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Submission is attempted only when both NetworkUtils checks pass; otherwise a
                // dialog is shown and nothing is sent.
                if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {
                    submitInquiry();
                } else {
                    // All three listeners dismiss the dialog; the middle one first opens the
                    // system Wi-Fi settings screen.
                    wifiDialog = CommonDialogs.showConfirmCancelPopup(HelpActivity.this, false, true
                            , getString(R.string.noti_str)
                            , getString(R.string.viewer_network_connection_error2)
                            , getString(R.string.cancel_str)
                            , getString(R.string.confirm_move_wifi)
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    wifiDialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS); //android.settings.WIFI_SETTINGS
                                    startActivity(intent);
                                    wifiDialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    wifiDialog.dismiss();
                                }
                            });
                }
            }
        });
    }

    // 문의 등록 기능
    private void submitInquiry() {
        // check validation
        if (titleInput.getText().toString().equals("")) {
            // Fields are checked in this order: title, content, the three phone parts, email user,
            // then domain. The first empty one shows a toast and stops the method. Only an exact
            // empty string fails, so a field holding spaces passes.
            Toast.makeText(context, "제목을 입력해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (contentInput.getText().toString().equals("")) {
            Toast.makeText(context, "내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The phone prefix is a TextView that is filled only from the popup, so it stays empty
        // until the user picks an item.
        if (phoneFirst.getText().toString().equals("")) {
            Toast.makeText(context, "전화번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (phoneMiddle.getText().toString().equals("")) {
            Toast.makeText(context, "전화번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (phoneLast.getText().toString().equals("")) {
            Toast.makeText(context, "전화번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (emailUser.getText().toString().equals("")) {
            Toast.makeText(context, "이메일을 입력해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (emailUser.getText().toString().equals("") && emailUser.getText().toString().equals("")) {
            Toast.makeText(context, "이메일을 입력해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        String userEmail = "";
        if (emailDomainInput.getVisibility() == View.VISIBLE) {
            if (emailDomainInput.getText().toString().equals("")) {
                Toast.makeText(context, "이메일을 입력해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }
            userEmail = emailUser.getText().toString() + "@" + emailDomainInput.getText().toString();
        } else {
            userEmail = emailUser.getText().toString() + "@" + emailDomainText.getText().toString();
        }

        StringBuilder sb = new StringBuilder();
        // Example: with content hello and one failed book titled A, with barCode 100 and error E,
        // the body is hello, then a dash line with [오류내용], then A(100), then E, each on its own
        // line. Without failed books it is only the content and a newline.
        if (errorBooks != null && errorBooks.size() > 0) {
            sb.append(contentInput.getText().toString()).append("\n");
            sb.append("--------").append("[오류내용]").append("\n");
            for (BookInfo info : errorBooks) {
                sb.append(info.title + "(" + info.barCode + ")").append("\n");
                sb.append(info.fileDownError).append("\n");
            }
        } else {
            sb.append(contentInput.getText().toString()).append("\n");
        }

        // In both cases the body ends with a closing dash line and the device info shown in
        // deviceInfoText.
        String body = sb.append("--------").append("\n").append(deviceInfoText.getText()).toString();

        ApiRequest request = new ApiRequest(Endpoint.EtcEndpoints.qna);
        request.put("title", titleInput.getText().toString());
        request.put("content", body);
        // The three phone parts are joined with no separator, e.g. 010, 1234 and 5678 give
        // 01012345678.
        request.put("userPhone", phoneFirst.getText().toString() + phoneMiddle.getText().toString() +
                phoneLast.getText().toString());
        request.put("userEmail", userEmail);

        ApiClient.send(context, request, true, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // A null response is ignored, so the form stays open and no message is shown.
                if( response != null ) {
                    try {
                        JSONObject resObject = new JSONObject(response.getBody());

                        String resultCode = resObject.getString("resultCode");
                        String resultMsg = resObject.getString("resultMsg");

                        // Only a reply for the qna endpoint is acted on. 0000 is treated as
                        // success, 9001 shows alert_help_error_msg2 and any other code shows
                        // alert_help_error_msg. Both listeners of each error dialog only dismiss
                        // it, and the form stays open.
                        if (response.getEndpoint() == Endpoint.EtcEndpoints.qna) {
                            if (!resultCode.equals("0000")) {
                                // result fail
                                if ( resultCode.equals("9001")) {
                                    resultDialog = CommonDialogs.showConfirmPopup(context, false, context.getString(R.string.noti_str)
                                            , context.getString(R.string.alert_help_error_msg2)
                                            , new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    resultDialog.dismiss();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    resultDialog.dismiss();
                                                }
                                            });
                                } else {
                                    resultDialog = CommonDialogs.showConfirmPopup(context, false, context.getString(R.string.noti_str)
                                            , context.getString(R.string.alert_help_error_msg)
                                            , new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    resultDialog.dismiss();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    resultDialog.dismiss();
                                                }
                                            });
                                }
                            } else {
                                // result success
                                Toast.makeText(context, "1:1 문의가 등록되었습니다.", Toast.LENGTH_SHORT).show();
                                // On success the activity closes after the toast.
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        // A body that is not JSON, or that lacks resultCode or resultMsg, makes
                        // org.json throw. The error is logged, the general error message is shown,
                        // and the form stays open.
                        AppLog.errorTagged(null, e.getMessage());
                        Toast.makeText(context, context.getString(R.string.alert_help_error_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Records the contact type and swaps the check images so that exactly one of the two shows
     * btn_check1_on.
     */
    private void setContactType(boolean isMobileType) {
        if (isMobileType) {
            isMobile = true;
            phoneImage.setBackgroundResource(R.drawable.btn_check1_on);
            telImage.setBackgroundResource(R.drawable.btn_check1_off);
        } else {
            isMobile = false;
            phoneImage.setBackgroundResource(R.drawable.btn_check1_off);
            telImage.setBackgroundResource(R.drawable.btn_check1_on);
            // Only the landline branch clears the prefix here. The row listeners in initViews
            // clear all three parts after calling this method anyway.
            phoneFirst.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Orientation is applied right after the layout is set, before the views are bound.
        ScreenOrientationHelper.applyOrientation(this);
        // The empty list is replaced by the intent extra whenever an intent exists, so errorBooks
        // can still end up null.
        errorBooks = new ArrayList<BookInfo>();

        Intent intent = getIntent();
        if(intent != null) {
            errorBooks = (ArrayList<BookInfo>) intent.getSerializableExtra("ERROR_LIST");
        }

        // initViews must run after setContentView and after errorBooks is read, because it looks
        // up views and builds the error rows from that list.
        initViews();
    }
}
