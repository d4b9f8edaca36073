/*
 * Runs the app-lock settings screen, with a lock on/off toggle, a change-password row and a
 * biometric on/off toggle, all backed by one SettingInfo record read from BookDao. initViews draws
 * the controls once from the stored lock_yn and bio_yn flags. It hides the biometric row when the
 * device cannot offer weak biometric authentication. toggleLock and toggleBioLock each flip a flag
 * on that shared record, save the whole record through updateUserSetting and then redraw. Each
 * toggle's selected state therefore mirrors the saved value and decides which way the next tap
 * goes.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricManager;

import app.db.BookDao;
import androidx.core.content.ContextCompat;
import orientation.ScreenOrientationHelper;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.SettingInfo;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.ui.main.lock.KActivityAppLock;

public class LockSettingActivity extends BaseAppCompatActivity {
	
	private RelativeLayout lockLayout;
	private TextView lockTitle;
	private ImageButton lockToggle;
	
	private RelativeLayout changePasswordLayout;
	private TextView changePasswordTitle;
	private View changePasswordArrow;
	
	private RelativeLayout bioLayout;
	private View bioLayoutLine;
	private TextView bioTitle;
	private ImageButton bioToggle;
	
	/**
	 * The one settings record shared by initViews and both toggles. Each toggle changes it in
	 * place and writes the whole record back, so it is read only once per onCreate.
	 */
	private SettingInfo settingInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_setting);
		
		ScreenOrientationHelper.applyOrientation(this);
		
		initViews();
	}

	private void initViews() {
		setTitle(R.string.setting_lock_title);
		// The title-bar menu button just closes this screen, setting no result.
		findViewById(R.id.sub_title_menu_btn_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lockLayout = (RelativeLayout) findViewById(R.id.layoutLock);
		lockTitle = (TextView) findViewById(R.id.lock_title);
		lockToggle = (ImageButton) findViewById(R.id.btnLock);
		
		changePasswordLayout = (RelativeLayout) findViewById(R.id.layoutChangePW);
		changePasswordTitle = (TextView) findViewById(R.id.changePW_title);
		changePasswordArrow = (View) findViewById(R.id.changePW_arrow);
		
		bioLayout = (RelativeLayout) findViewById(R.id.layoutBio);
		bioLayoutLine = findViewById(R.id.layoutBioLine);
		bioTitle = (TextView) findViewById(R.id.bio_title);
		bioToggle = (ImageButton) findViewById(R.id.btnBio);
		
		settingInfo = BookDao.getInstance().getSettingInfo();
		
		lockToggle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleLock();
			}
		});
		
		// Opens the lock screen in CHANGE mode. When the lock is off this row is disabled, and a
		// disabled view delivers no clicks, so the password can only be changed with the lock on.
		changePasswordLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, KActivityAppLock.class);
				intent.putExtra("mode", KActivityAppLock.Mode.CHANGE);
				context.startActivity(intent);
			}
		});
		
		bioToggle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleBioLock();
			}
		});
		
		// Three cases. N disables every dependent control and shows the dimmed bio icon. Y shows
		// the lock on and sets the bio toggle from bio_yn. Any other value, or no record at all,
		// shows the lock off without disabling anything; the bio toggle then follows bio_yn, and
		// is off when there is no record.
		if(settingInfo != null && settingInfo.getLock_yn().equals("N")){
			lockToggle.setSelected(false);
			lockToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_nor));
			changePasswordLayout.setEnabled(false);
			changePasswordTitle.setEnabled(false);
			changePasswordArrow.setEnabled(false);
			bioLayout.setEnabled(false);
			bioTitle.setEnabled(false);
			bioToggle.setEnabled(false);
			bioToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_nor_dim));
		}
		else if(settingInfo != null && settingInfo.getLock_yn().equals("Y")){
			lockToggle.setSelected(true);
			lockToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_pre));
	  		if(settingInfo != null && settingInfo.getBio_yn().equals("Y")){
				bioToggle.setSelected(true);
				bioToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_pre));
			}else{
				bioToggle.setSelected(false);
				bioToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_nor));
			}
		}else{
			lockToggle.setSelected(false);
			lockToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_nor));
			if(settingInfo != null && settingInfo.getBio_yn().equals("Y")){
				bioToggle.setSelected(true);
				bioToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_pre));
			}else{
				bioToggle.setSelected(false);
				bioToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_nor));
			}
		}
		
		BiometricManager biometricManager =
				BiometricManager.from(this);

		// 생체 인증 사용 가능 여부 확인
		int authResult = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
		// Only these three unavailable results hide the row. Any other result, such as
		// BIOMETRIC_SUCCESS, keeps it visible.
		if (authResult == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
				|| authResult == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
				|| authResult == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
			Toast.makeText(getApplicationContext(),"생체인증 없음", Toast.LENGTH_SHORT);
			// The row and its divider line are hidden together, so no separator is left standing
			// alone.
			bioLayout.setVisibility(View.GONE);
			bioLayoutLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The lock toggle's selected state picks the direction, so it must stay in step with lock_yn.
	 * The record is saved before the views change. Switching off dims the bio toggle but leaves
	 * the stored bio_yn as it was.
	 */
	private void toggleLock() {
		if (lockToggle.isSelected()) {
			settingInfo.setLock_yn("N");
			BookDao.getInstance().updateUserSetting(settingInfo);
			lockToggle.setSelected(false);
			lockToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_nor));
			changePasswordLayout.setEnabled(false);
			changePasswordTitle.setEnabled(false);
			changePasswordArrow.setEnabled(false);
			bioLayout.setEnabled(false);
			bioTitle.setEnabled(false);
			bioToggle.setEnabled(false);
			bioToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_nor_dim));
		} else {
			// Turning the lock on clears both the on-screen bio toggle and the stored bio_yn.
			settingInfo.setLock_yn("Y");
			settingInfo.setBio_yn("N");
			BookDao.getInstance().updateUserSetting(settingInfo);
			lockToggle.setSelected(true);
			lockToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_pre));
			changePasswordLayout.setEnabled(true);
			changePasswordTitle.setEnabled(true);
			changePasswordArrow.setEnabled(true);
			bioLayout.setEnabled(true);
			bioTitle.setEnabled(true);
			bioToggle.setEnabled(true);
			bioToggle.setSelected(false);
			bioToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_nor));
		}
	}
	
	/**
	 * Flips bio_yn according to the bio toggle's selected state, saves the record, then updates
	 * the icon. It is reachable only while bioToggle is enabled, since a disabled view delivers no
	 * clicks.
	 */
	private void toggleBioLock() {
		if (bioToggle.isSelected()) {
			settingInfo.setBio_yn("N");
			BookDao.getInstance().updateUserSetting(settingInfo);
			bioToggle.setSelected(false);
			bioToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_nor));
		} else {
			settingInfo.setBio_yn("Y");
			BookDao.getInstance().updateUserSetting(settingInfo);
			bioToggle.setSelected(true);
			bioToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_pre));
		}
	}
	
}
