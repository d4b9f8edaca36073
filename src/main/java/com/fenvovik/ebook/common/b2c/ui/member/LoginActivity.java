/*
 * Runs the account login screen: it checks the typed ID and password, sends both encrypted to the
 * membership login endpoint, then verifies the returned access token and completes a second,
 * member-number login. On success, login() → verifyAuthKey() → loginByMemberNo() → saveLoginInfo()
 * store the user in AppPreferences and the local setting row, then return an "isLoggedIn" result
 * and finish. A device-limit answer detours through DeviceListActivity (request 62), and
 * onActivityResult resumes or abandons the chain. For the SAMSUNG project type, extra account
 * buttons are shown; updateSamsungButtons refreshes them after login, after returning from the
 * external account screen (request 63) and on a pending onResume check. The shared dialog field
 * holds the one popup currently tracked.
 */
package com.fenvovik.ebook.common.b2c.ui.member;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.model.SettingInfo;
import com.fenvovik.ebook.common.b2c.model.UserInfo;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.DeviceListActivity;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.StringUtil2;
import com.fenvovik.ebook.common.b2c.util.TimeUtil;

import app.db.BookDao;
import app.prefs.AppPreferences;
import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import endpoints.Endpoint;
import androidx.core.content.ContextCompat;
import logging.AppLog;
import orientation.ScreenOrientationHelper;
import com.fenvovik.ebook.common.b2c.samsung.HubActivity;
import samsung.SamsungAccountUtils;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends BaseAppCompatActivity {
    WebView webView;
    LinearLayout beforeLoginLayout, afterLoginLayout, samsungLoginLayout;
    RelativeLayout loginFaultLayout, idInputLayout, pwInputLayout;
    Button keyboardButton, loginButton, logoutButton, findIdButton, findPwButton, joinButton;
    ImageView samsungLoginButton, samsungBenefitButton, keyboardImage;
    View idDeleteButton, pwDeleteButton;
    EditText idEditText, pwEditText;
    TextView loginFaultText, userIdText;
    /**
     * The one popup this screen tracks. Every path that opens a popup dismisses the old one first
     * and then replaces this field, and the popup's listeners dismiss whatever this field holds
     * when they are clicked.
     */
    private Dialog dialog = null;
    /**
     * Background drawable of samsungLoginButton, kept so its alpha can be set directly: 255 when
     * the button is usable, 60 when it is dimmed by hideSamsungButtons.
     */
    private Drawable samsungLoginBackground;
    /**
     * Set in onCreate before initViews, because initViews reads it to decide whether the account
     * buttons are bound. When it is false, samsungLoginButton, samsungBenefitButton and
     * samsungLoginBackground stay null.
     */
    private boolean isSamsungProject;
    /**
     * Set 1000 ms after the external account screen is launched, and read once by onResume. That
     * onResume refreshes the account buttons when the user comes back.
     */
    private boolean samsungCheckPending;
    /**
     * The stored setting row loaded in onCreate. resetLockSettings changes it and writes it back
     * on logout.
     */
    private SettingInfo settingInfo;

    /**
     * Swaps the ID box background between the focused (input_box_p) and normal (input_box_n)
     * drawables.
     */
    private final View.OnFocusChangeListener idFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            idInputLayout.setBackgroundResource(b ? R.drawable.input_box_p : R.drawable.input_box_n);
        }
    };

    private final View.OnFocusChangeListener pwFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            pwInputLayout.setBackgroundResource(b ? R.drawable.input_box_p : R.drawable.input_box_n);
        }
    };

    /**
     * Rejects the whole inserted chunk (returns "") when any of its characters fails the pattern,
     * and accepts it unchanged (returns null) otherwise. A pasted "ab c" is dropped entirely
     * because of the space. For a deletion the source is empty and fails the "+" pattern, but
     * returning "" still lets the deletion happen, because nothing was going to be inserted.
     */
    protected InputFilter idInputFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[~!@#$%^&*-_a-zA-Z0-9]+$");
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };
    /**
     * Shows the ID clear button only while the field holds non-blank text.
     */
    private final TextWatcher idTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The check uses trim(), so a field with only spaces counts as empty and hides the
            // clear button.
            if (editable.toString().trim().length() == 0) {
                idDeleteButton.setVisibility(View.GONE);
            } else {
                idDeleteButton.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Mirrors idTextWatcher for the password field and its clear button.
     */
    private final TextWatcher pwTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().trim().length() == 0) {
                pwDeleteButton.setVisibility(View.GONE);
            } else {
                pwDeleteButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 삼성 계정 연동 처리
     **/
    private void initSamsungButtons() {
        // Only called for the SAMSUNG project type. It binds both account buttons and then sets
        // their first visibility through updateSamsungButtons.
        samsungLoginLayout.setVisibility(View.VISIBLE);
        samsungLoginButton = (ImageView) findViewById(R.id.btn_login_samsung);
        samsungLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSamsungLogin();
            }
        });

        samsungBenefitButton = (ImageView) findViewById(R.id.btn_benefit_samsung);
        samsungBenefitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same account-state check as updateSamsungButtons. On a device where
                // SamsungAccountUtils.isSamsungDevice is true and the API level is above R (31 and
                // up), a getAccountState of 0 counts as signed in; otherwise isSignedIn decides.
                boolean isSamsungDevice = SamsungAccountUtils.isSamsungDevice(context);

                boolean isSamsungLogin;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && isSamsungDevice) {
                    isSamsungLogin = SamsungAccountUtils.getAccountState(context) == 0;
                } else {
                    isSamsungLogin = SamsungAccountUtils.isSignedIn(context);
                }

                // The store page is opened only when the account is signed in and the network is
                // both available and connected. Any other case goes back to startSamsungLogin.
                if (isSamsungLogin && NetworkUtils.isNetworkAvailable() && NetworkUtils.isNetworkConnected()) {
                    // An empty user ticket means the local login is incomplete, so the user is
                    // logged out (which also finishes this screen) instead of being sent to the
                    // hub.
                    if (AppPreferences.companion.getInstance().getUserTicket().equals("")) {
                        logout();
                    } else {
                        Intent intent = new Intent(context, HubActivity.class);
                        // The hub URL is built from the configured store server plus a fixed path.
                        intent.putExtra("URL", DevSettings.storeServer + "/dig/etc/bookDream");
                        context.startActivity(intent);
                    }
                } else {
                    startSamsungLogin();
                }
            }
        });

        // Captured after the button is bound. updateSamsungButtons and hideSamsungButtons change
        // this drawable's alpha, so it must be set before either of them runs.
        samsungLoginBackground = samsungLoginButton.getBackground();

        updateSamsungButtons();
    }

    // 화면 구성 요소 초기화
    private void initViews() {
        // A WebView is configured with JavaScript and LoginWebViewClient. This code gives it no
        // URL, so only LoginWebViewClient controls when it is shown or hidden.
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new LoginWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        beforeLoginLayout = (LinearLayout) findViewById(R.id.layout_before_login);
        loginFaultLayout = (RelativeLayout) findViewById(R.id.layout_login_fault);
        afterLoginLayout = (LinearLayout) findViewById(R.id.layout_after_login);

        samsungLoginLayout = (LinearLayout) findViewById(R.id.btn_login_samsung_layout);
        idInputLayout = (RelativeLayout) findViewById(R.id.edittext_id_layout);
        pwInputLayout = (RelativeLayout) findViewById(R.id.edittext_pw_layout);

        keyboardButton = (Button) findViewById(R.id.btnKeyboard);
        loginButton = (Button) findViewById(R.id.btnLogin);
        logoutButton = (Button) findViewById(R.id.btnLogout);

        idDeleteButton = findViewById(R.id.id_text_delete_btn);
        pwDeleteButton = findViewById(R.id.pw_text_delete_btn);

        // The clear buttons empty their fields, and the text watchers then hide them again.
        idDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idEditText.setText("");
            }
        });
        pwDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pwEditText.setText("");
            }
        });

        findIdButton = (Button) findViewById(R.id.btnFindId);
        findPwButton = (Button) findViewById(R.id.btnFindPw);
        joinButton = (Button) findViewById(R.id.btnMemReg);

        keyboardImage = (ImageView) findViewById(R.id.imgKeyboard);

        idEditText = (EditText) findViewById(R.id.edtId);
        pwEditText = (EditText) findViewById(R.id.edtPw);

        idEditText.addTextChangedListener(idTextWatcher);
        pwEditText.addTextChangedListener(pwTextWatcher);

        idEditText.setOnFocusChangeListener(idFocusListener);
        pwEditText.setOnFocusChangeListener(pwFocusListener);

        // Only the ID field is filtered, so the password accepts any characters.
        idEditText.setFilters(new InputFilter[]{idInputFilter});

        loginFaultText = (TextView) findViewById(R.id.txtLoginFault);
        userIdText = (TextView) findViewById(R.id.txtUserId);

        // The title-bar button leaves with RESULT_CANCELED. The back key leaves with RESULT_OK
        // instead (see onBackPressed).
        findViewById(R.id.sub_title_menu_btn_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Only the SAMSUNG project binds the account buttons. All other types just hide their
        // layout.
        if (isSamsungProject) {
            // 삼성 계정 연동 처리
            initSamsungButtons();
        } else {
            // E-ink builds also hide the on-screen keyboard-image toggle.
            if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                samsungLoginLayout.setVisibility(View.GONE);
                keyboardButton.setVisibility(View.GONE);

            } else {
                samsungLoginLayout.setVisibility(View.GONE);
            }
        }

        // Toggles the keyboard image and switches the arrow icon to match. The analytics event is
        // logged only when the image is shown, not when it is hidden.
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyboardImage.getVisibility() == View.VISIBLE) {
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_input_arrow_nor_black);
                    keyboardButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

                    keyboardImage.setVisibility(View.GONE);

                } else {
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_input_arrow_pre_black);
                    keyboardButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

                    EBookCaseApplication.getInstance().logFirebaseEvent("PCKeyboardViewButtonCount");

                    keyboardImage.setVisibility(View.VISIBLE);
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login needs the network to be both available and connected. Otherwise a popup
                // offers to open the Wi-Fi settings.
                if (NetworkUtils.isNetworkAvailable() && NetworkUtils.isNetworkConnected()) {
                    EBookCaseApplication.getInstance().logFirebaseEvent("LoginButtonCount");
                    login();

                } else {
                    // Dismisses any earlier popup so that the field below tracks only the new one.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    View.OnClickListener leftListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    };
                    View.OnClickListener rightListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the system Wi-Fi settings screen through its well-known action
                            // string, then closes the popup.
                            Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                            startActivity(wifiSettingsIntent);
                            dialog.dismiss();
                        }
                    };
                    View.OnClickListener ignoringListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    };
                    // The three listeners close the popup. Only the right-hand button also leaves
                    // for Wi-Fi settings.
                    dialog = CommonDialogs.showConfirmCancelPopup(context, false, true, context.getString(R.string.noti_str), context.getString(R.string.viewer_network_connection_error2), context.getString(R.string.cancel_str), context.getString(R.string.confirm_move_wifi), leftListener, rightListener, ignoringListener);
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                View.OnClickListener leftListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                };
                View.OnClickListener rightListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming runs logout(), which dismisses the popup and finishes this
                        // screen.
                        logout();
                    }
                };
                View.OnClickListener ignoringListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                };
                // Same popup pattern as the network error, asking the user to confirm logout.
                dialog = CommonDialogs.showConfirmCancelPopup(context, false, true, context.getString(R.string.noti_str), "로그아웃 하시겠습니까?", context.getString(R.string.cancel_str), context.getString(R.string.confirm_str), leftListener, rightListener, ignoringListener);
            }
        });


        // Help links open in an external browser through ACTION_VIEW, after their analytics event
        // is logged.
        findIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EBookCaseApplication.getInstance().logFirebaseEvent("IDSearchLinkButtonCount");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.bookstore.example/member/findId"));
                startActivity(intent);
            }
        });
        findPwButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EBookCaseApplication.getInstance().logFirebaseEvent("PWSearchLinkButtonCount");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.bookstore.example/member/findPw"));
                startActivity(intent);
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EBookCaseApplication.getInstance().logFirebaseEvent("JoinLinkButtonCount");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.bookstore.example/static/j_spring_security_checkout?turl=/member/join&partnerCode=EBA"));
                startActivity(intent);
            }
        });

        // A second watcher on each field hides the login error as soon as the user edits either
        // field again.
        idEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginFaultLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        pwEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginFaultLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 삼성전자용 계정 활성화, 삼성 계정 앱 설치 여부 확인 후 삼성 계정 앱 실행
     **/
    private void startSamsungLogin() {
        // The account link needs an existing bookstore login, the account app and a working
        // network. Each missing requirement shows a toast and stops.
        if (!AppPreferences.companion.getInstance().hasUserCredentials()) {
            Toast.makeText(context, "인터넷서점 아이디로 먼저 \n로그인해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isSamsungAccountInstalled = SamsungAccountUtils.isAccountAppInstalled(context);
        if (!isSamsungAccountInstalled) {
            Toast.makeText(context, "삼성 계정 연동 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        // network is true when the network is not available, so the toast appears when the network
        // is either unavailable or not connected.
        boolean network = !NetworkUtils.isNetworkAvailable();
        if (network || !NetworkUtils.isNetworkConnected()) {
            Toast.makeText(context, "네트워크 연결을 확인해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isSamsungDevice = SamsungAccountUtils.isSamsungDevice(context);
        // On devices where SamsungAccountUtils.isSamsungDevice is true and the API level is 31 or
        // higher, no external screen is launched. The buttons are only refreshed from the current
        // account state.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && isSamsungDevice) {
            updateSamsungButtons();
            return;
        }

        // Opens the account app's screen by explicit component in a new task. Request code 63 is
        // handled in onActivityResult whatever the result code is.
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.setComponent(new ComponentName("com.osp.app.signin", "com.osp.app.signin.AccountView"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 63);

        // The pending flag is set only after 1000 ms, so an onResume in that first second does not
        // use it up. The first onResume after that refreshes the buttons once and clears the flag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                samsungCheckPending = true;
            }
        }, 1000);
    }

    /**
     * Clears the stored user data, empties and hides both login layouts, resets the app lock, dims
     * the account buttons, and returns RESULT_OK with isLoggedIn=false before finishing.
     */
    private void logout() {
        AppPreferences prefs = AppPreferences.companion.getInstance();
        prefs.clearUserData();
        userIdText.setText("");
        afterLoginLayout.setVisibility(View.GONE);
        beforeLoginLayout.setVisibility(View.GONE);
        if (dialog != null) {
            dialog.dismiss();
        }
        // Needs settingInfo, which onCreate loads.
        resetLockSettings();
        hideSamsungButtons();

        // The caller reads "isLoggedIn" to tell a logout from a login result.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("isLoggedIn", false);
        setResult(RESULT_OK, resultIntent);

        finish();
    }


    /**
     * First step of the login chain. It checks the fields, then calls the e-ink login endpoint; on
     * "0000" it stores the tokens and hands off to verifyAuthKey.
     */
    private void login() {

        // Trimmed values are checked in order, so a blank ID is reported before a blank password,
        // and only the first problem is shown.
        if (idEditText.getText().toString().trim().equals("")) {
            loginFaultLayout.setVisibility(View.VISIBLE);
            loginFaultText.setText("아이디를 입력해주세요.");
            return;
        } else if (pwEditText.getText().toString().trim().equals("")) {
            loginFaultLayout.setVisibility(View.VISIBLE);
            loginFaultText.setText("비밀번호를 입력해주세요.");
            return;
        }

        ApiRequest request = new ApiRequest(Endpoint.MembershipEndpoints.einkLogin);
        // Both values are trimmed before encryption, so leading or trailing spaces never reach the
        // server.
        request.addParam("userId", EBookCaseApplication.getEncryptor().encrypt(idEditText.getText().toString().trim()));
        request.addParam("password", EBookCaseApplication.getEncryptor().encrypt(pwEditText.getText().toString().trim()));

        // A null response does nothing. JSON parse errors are only printed, so the screen stays as
        // it was with no message.
        ApiClient.request(context, request, true, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                if (apiResponse != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(apiResponse.getBody());
                        String resultCode = jsonObject.getString("resultCode");
                        String resultMsg = jsonObject.getString("resultMsg");

                        switch (resultCode) {
                            // "0000" is the only success code. Any other code shows the server's
                            // resultMsg as the login error.
                            case "0000":
                                // resultData holds a JSON string that is parsed again to read the
                                // two tokens. optString gives "" when a token is missing.
                                JSONObject jsonObject2 = new JSONObject(new JSONObject(apiResponse.getBody()).optString("resultData"));
                                String accessToken = jsonObject2.optString("accessToken");
                                String refreshToken = jsonObject2.optString("refreshToken");
                                AppPreferences.Companion companion = AppPreferences.companion;
                                companion.getInstance().setAccessToken(accessToken);
                                companion.getInstance().setRefreshToken(refreshToken);

                                // The access token must already be in AppPreferences, because
                                // verifyAuthKey reads it from there rather than taking it as a
                                // parameter.
                                verifyAuthKey();

                                break;

                            default:
                                loginFaultLayout.setVisibility(View.VISIBLE);
                                loginFaultText.setText(resultMsg);
                                break;

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fetches the server's RSA public key, checks the signature of the stored access token with
     * it, and passes the token's username and sub claims, each encrypted, to loginByMemberNo. It
     * is also re-run after the device list returns OK.
     */
    private void verifyAuthKey() {
        AppPreferences companion = AppPreferences.companion.getInstance();
        // The token is read before the key request is sent, so this is the value stored at the
        // time of the call.
        String accessToken = companion.getAccessToken();

        ApiRequest request = new ApiRequest(Endpoint.TokenEndpoints.tokenGet);
        // serviceType "foAuthKey" selects the key to return. resultData is expected to be a Base64
        // X.509 RSA public key.
        request.addParam("serviceType", "foAuthKey");

        ApiClient.requestAuth(context, request, false, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                // Other endpoints that reach this callback are ignored.
                if (apiResponse == null) return;
                if (apiResponse.getEndpoint() == Endpoint.TokenEndpoints.tokenGet) {
                    try {
                        // Line breaks are removed first because java.util.Base64's basic decoder
                        // rejects any character outside the Base64 alphabet.
                        // android.util.Base64.DEFAULT skips them on its own.
                        String response = new JSONObject(apiResponse.getBody()).getString((String) "resultData").replace("\n", "");
                        byte[] publicKeyBytes;
                        // java.util.Base64 exists only from API 26 (O), so older devices use the
                        // Android decoder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            publicKeyBytes = Base64.getDecoder().decode(response);
                        } else {
                            publicKeyBytes = android.util.Base64.decode(response, android.util.Base64.DEFAULT);
                        }

                        // Builds the RSA public key from the decoded bytes. A malformed key throws
                        // here and ends in the failure message below.
                        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
                        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

                        PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

// 서명된 JsonWebToken 파싱 및 클레임 정보 가져오기
                        JwtParser jwtParser = Jwts.parser().setSigningKey(publicKey);

// 클레임 정보 가져오기
                        Claims claims = jwtParser.parseClaimsJws(accessToken).getBody();

                        // A bad signature or a malformed token throws in parseClaimsJws above.
                        // Only a token that parses reaches these claim reads; each read value is
                        // encrypted before it is sent on.
                        String username = EBookCaseApplication.getEncryptor().encrypt(claims.get("username", String.class));
                        String sub = EBookCaseApplication.getEncryptor().encrypt(claims.get("sub", String.class));

                        loginByMemberNo(username, sub);

                    } catch (Exception e) {
                        // Any failure in decoding, key building, token parsing or claim reading
                        // shows the same generic login failure.
                        AppLog.error2("getMessage = " + e.getMessage());
                        loginFaultLayout.setVisibility(View.VISIBLE);
                        loginFaultText.setText("로그인에 실패했습니다.");
                    }
                }
            }
        }, true);
    }

    /**
     * Second login step, keyed by the token's username and member number. Its result code chooses
     * between success, a plain message, the device-limit screen and a failure.
     */
    private void loginByMemberNo(String userName, String inkMemNo) {
        final ApiRequest request = new ApiRequest(Endpoint.MembershipEndpoints.nextLogin);
        request.addParam("userId", userName);
        request.addParam("inkMembNo", inkMemNo);

        ApiClient.request(context, request, true, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                if (apiResponse != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(apiResponse.getBody());
                        String resultCode = jsonObject.getString("resultCode");
                        String resultMsg = jsonObject.getString("resultMsg");
                        // The endpoint check makes sure only this request's answer is handled.
                        if (apiResponse.getEndpoint() == Endpoint.MembershipEndpoints.nextLogin) {
                            switch (resultCode) {
                                // On "0000", resultData is turned into UserInfo with Gson and
                                // saved. The still-encrypted userName is decrypted here so the
                                // stored name is plain text.
                                case "0000":
                                    Gson gson = new GsonBuilder().create();
                                    JSONObject jsonObject1 = new JSONObject(apiResponse.getBody());
                                    UserInfo user = gson.fromJson(jsonObject1.optString("resultData"), UserInfo.class);
                                    user.setUserName(EBookCaseApplication.getEncryptor().decrypt(userName));
                                    saveLoginInfo(user);
                                    break;
                                // "1000" empties both fields and shows the server message in a
                                // single-button popup whose two listeners both just close it.
                                case "1000":
                                    idEditText.setText("");
                                    pwEditText.setText("");

                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    View.OnClickListener btn1Listener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    };
                                    View.OnClickListener btn2Listener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    };
                                    dialog = CommonDialogs.showConfirmPopup(context, false, null, resultMsg, btn1Listener, btn2Listener);
                                    break;
                                // "1004" is the device-limit case. The ticket is stored so
                                // DeviceListActivity can use it, and that screen opens with
                                // DEVICE_OVER=true under request 62.
                                case "1004":
                                    Gson gson2 = new GsonBuilder().create();
                                    JSONObject jsonObject2 = new JSONObject(apiResponse.getBody());
                                    UserInfo user2 = gson2.fromJson(jsonObject2.optString("resultData"), UserInfo.class);
                                    AppPreferences.companion.getInstance().setUserTicket(user2.getTicket());
                                    Intent intent;
                                    intent = new Intent(context, DeviceListActivity.class);
                                    intent.putExtra("DEVICE_OVER", true);
                                    // On RESULT_OK, onActivityResult runs verifyAuthKey again to
                                    // retry this login. Any other result calls clearUserData.
                                    startActivityForResult(intent, 62);
                                    break;
                                // Any other code empties the fields, shows resultMsg and dims the
                                // account buttons.
                                default:
                                    idEditText.setText("");
                                    pwEditText.setText("");
                                    loginFaultLayout.setVisibility(View.VISIBLE);
                                    loginFaultText.setText(resultMsg);
                                    hideSamsungButtons();
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged, so nothing on screen changes.
                        AppLog.errorWithTrace(null, e);
                    }
                }
            }
        });

    }

    /**
     * Turns the app lock and biometric flags to "N", clears the lock password, and writes the row
     * back through BookDao.
     */
    private void resetLockSettings() {
        settingInfo.setLock_yn("N");
        settingInfo.setBio_yn("N");
        settingInfo.setLock_pw("");
        BookDao.getInstance().updateUserSetting(settingInfo);
    }

    /**
     * Sets the two account buttons from the stored login and the account state. Without a stored
     * login, both are dimmed and hidden.
     */
    private void updateSamsungButtons() {
        AppPreferences prefs = AppPreferences.companion.getInstance();
        if (prefs.hasUserCredentials()) {
            samsungBenefitButton.setVisibility(View.GONE);
            samsungLoginButton.setVisibility(View.GONE);
            // On API 31 and up, the login button is shown right away but not clickable, while the
            // background thread below works out the account state.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                samsungLoginButton.setClickable(false);
                samsungLoginButton.setVisibility(View.VISIBLE);
                samsungLoginBackground.mutate().setAlpha(255);
            }


            // SamsungAccountUtils.isSamsungDevice and getAccountState run off the main thread.
            // Their results are applied to the views through a main-looper Handler, because views
            // must only be changed on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean isSamsungDevice = SamsungAccountUtils.isSamsungDevice(context);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && isSamsungDevice) {
                        // getAccountState is read on the background thread and copied into a final
                        // local so the posted Runnable can use it.
                        final int samsungState = SamsungAccountUtils.getAccountState(context);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // State 0 is treated as signed in: the benefit button shows and
                                // the login button hides. Any other value makes the login button
                                // clickable and fully opaque.
                                if (samsungState == 0) {
                                    samsungBenefitButton.setVisibility(View.VISIBLE);
                                    samsungLoginButton.setVisibility(View.GONE);
                                } else {
                                    samsungBenefitButton.setVisibility(View.GONE);
                                    samsungLoginButton.setClickable(true);
                                    samsungLoginButton.setVisibility(View.VISIBLE);
                                    samsungLoginBackground.mutate().setAlpha(255);
                                }
                            }
                        });
                    } else {
                        // On other devices, or below API 31, isSignedIn runs inside the posted
                        // Runnable, so it runs on the main thread. When signed in, the login
                        // button stays hidden as set above.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (SamsungAccountUtils.isSignedIn(context)) {
                                    samsungBenefitButton.setVisibility(View.VISIBLE);
                                } else {
                                    samsungLoginButton.setClickable(true);
                                    samsungLoginButton.setVisibility(View.VISIBLE);
                                    samsungLoginBackground.mutate().setAlpha(255);
                                }
                            }
                        });
                    }
                }
            }).start();
        } else {
            // No stored user credentials, so there is nothing to link.
            hideSamsungButtons();
        }
    }

    /**
     * Only the SAMSUNG project binds these views. The guard keeps other project types from
     * touching the null fields.
     */
    private void hideSamsungButtons() {
        if (isSamsungProject) {
            samsungBenefitButton.setVisibility(View.GONE);
            samsungLoginButton.setVisibility(View.GONE);
            // mutate() gives this button its own drawable state before the alpha change, so other
            // users of the same drawable resource keep their look. An alpha of 60 out of 255 dims
            // it.
            samsungLoginBackground.mutate().setAlpha(60);
        }
    }

    /**
     * Last step of a successful login. It stores the user in AppPreferences, makes sure a local
     * setting row exists, marks books for a download-status update, and returns isLoggedIn=true
     * with myroomYn before finishing.
     */
    private void saveLoginInfo(UserInfo user) {
        AppPreferences.Companion companion = AppPreferences.companion;
        companion.getInstance().setUserId(user.getUserId());
        companion.getInstance().setUserName(user.getUserName());
        companion.getInstance().setUserTicket(user.getTicket());
        // The member number is stored through setEncryptedDieffect2 and read back below through
        // getDecryptedDieffect2.
        companion.getInstance().setEncryptedDieffect2(user.getInkMemNo());

        SettingInfo setting = new SettingInfo();
        // The setting object is filled with the decrypted ID and member number that were just
        // stored.
        setting.setUser_id(companion.getInstance().getDecryptedDieffect());
        setting.setInkMemNo(companion.getInstance().getDecryptedDieffect2());
        // A row is inserted, with an empty push flag and the current time, only when none exists
        // yet. An existing row is not overwritten; the new object only becomes the in-memory
        // setting.
        if (BookDao.getInstance().getSettingInfo() == null) {
            setting.setPush_yn("");
            setting.setPush_dt(String.valueOf(TimeUtil.now()));
            BookDao.getInstance().insertUserSetting(setting);
        }

        // The in-memory setting is replaced whether or not a row was inserted.
        SettingInfo.getInstance().setInfo(setting);
        // Reads the password still in the field. This path never clears the field, including the
        // retry after the device list.
        companion.getInstance().setEncryptedPassword(pwEditText.getText().toString().trim());

        // Refreshes the account buttons now that credentials are stored.
        if (isSamsungProject) {
            updateSamsungButtons();
        }

        // A failure in the download-status update is logged and does not stop the login from
        // completing.
        try {
            BookDao.getInstance().updateBooksDownloadStatus();
        } catch (Exception e) {
            AppLog.errorWithTrace(null, e);
        }

        Toast.makeText(context, "로그인 되었습니다.", Toast.LENGTH_SHORT).show();
        // myroomYn comes from the server's UserInfo and is passed back to the caller.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("isLoggedIn", true);
        resultIntent.putExtra("myroomYn", user.getMyroomYn());
        setResult(RESULT_OK, resultIntent);

        finish();
    }


    /**
     * Handles the two request codes this screen uses: 63 (external account screen) and 62 (device
     * list).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 63 refreshes the buttons whatever the result code, because the account state is
        // read fresh rather than taken from the result.
        if (requestCode == 63) {
            updateSamsungButtons();
        } else if (resultCode == RESULT_OK) {
            // The device list returned OK, so the login chain restarts from verifyAuthKey with the
            // access token already stored.
            if (requestCode == 62) {

                verifyAuthKey();
            }

        } else {
            // A cancelled or failed device list drops the partly stored login, including the
            // ticket saved in the "1004" branch.
            if (requestCode == 62) {
                AppPreferences.companion.getInstance().clearUserData();
            }
        }
    }

    /**
     * Back sets RESULT_OK without an "isLoggedIn" extra, unlike the title-bar button, which
     * cancels.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Reads the project type before initViews (which branches on it), builds the views, loads the
     * setting row, and shows either the login form or the logged-in ID.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        isSamsungProject = EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG);
        ScreenOrientationHelper.applyOrientation(this);

        setTitle("로그인 정보");

        // initViews must run before the layouts below are used, because it binds them.
        initViews();


        // Loaded after the views are built. logout() needs it in resetLockSettings.
        settingInfo = BookDao.getInstance().getSettingInfo();

        AppPreferences.Companion companion = AppPreferences.companion;
        // With stored credentials, the form is hidden and the decrypted user ID is shown in the
        // logged-in layout.
        if (companion.getInstance().hasUserCredentials()) {
            beforeLoginLayout.setVisibility(View.GONE);
            afterLoginLayout.setVisibility(View.VISIBLE);

            userIdText.setText(companion.getInstance().getDecryptedDieffect());
        } else {
            beforeLoginLayout.setVisibility(View.VISIBLE);
            afterLoginLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Consumes the pending flag set after launching the external account screen, so the refresh
     * happens once per launch.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (samsungCheckPending) {
            samsungCheckPending = false;
            updateSamsungButtons();
        }
    }

    /**
     * Shows the WebView except on the app's login scheme URL, and logs navigation events. Every
     * override calls super first, so the default WebView behaviour is kept.
     */
    private class LoginWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (url.equals("ebookapp://login")) {
                webView.setVisibility(View.GONE);
            } else {
                webView.setVisibility(View.VISIBLE);
            }

            AppLog.logDebug("###", "onPageFinished = " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            AppLog.logDebug("###", "onReceivedError = " + failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // super's handling of the SSL error runs unchanged; this override only adds a log
            // line.
            super.onReceivedSslError(view, handler, error);

            AppLog.logDebug("###", "onReceivedSslError = " + error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            AppLog.logDebug("###", "onReceivedHttpAuthRequest = " + host);
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
            AppLog.logDebug("###", "onTooManyRedirects = " + cancelMsg.toString());
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            AppLog.logDebug("###", "doUpdateVisitedHistory = " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Logs each URL, then returns super's decision for every URL, including the two
            // app-scheme URLs compared below.
            AppLog.logDebug("###", "shouldOverrideUrlLoading = " + url);

            if (url.equals("ebookapp://login")) {

            } else if (url.equals("ebookapp://sblibrary")) {
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }


}
