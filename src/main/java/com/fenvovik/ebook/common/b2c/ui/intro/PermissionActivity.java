/*
 * Shows a permission notice that can only be left by tapping its image or its confirm button. Both
 * taps store false for the preference that controls whether this screen is shown, return RESULT_OK
 * with an empty intent and finish. The back key is overridden with an empty body, so it does
 * nothing here. The screen orientation is applied through ScreenOrientationHelper after the layout
 * is set.
 */
package com.fenvovik.ebook.common.b2c.ui.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;

import orientation.ScreenOrientationHelper;
import app.prefs.AppPreferences;

/*
 * 권한 안내 화면
 */
public class PermissionActivity extends BaseAppCompatActivity {
	
	private Button confirmButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission);
		
		ScreenOrientationHelper.applyOrientation( this );
		
		ImageView permissionImageView = 	(ImageView)findViewById(R.id.permission_image);
		permissionImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//권한 화면 설정유무 false
				AppPreferences.Companion.getInstance().setPermissionShowYn(false);
				// The result carries no extras; the caller only learns that the notice was
				// acknowledged.
				final Intent intent = new Intent();
		        setResult(RESULT_OK, intent);
		        finish();
				
			}
		});
		
		this.confirmButton = (Button)findViewById(R.id.btnConfirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View view) {
				//권한 화면 설정유무 false
				AppPreferences.Companion.getInstance().setPermissionShowYn(false);
				
				// This does the same as the image tap, so both ways out leave the preference and
				// result in the same state.
				final Intent intent = new Intent();
		        setResult(RESULT_OK, intent);
		        finish();
				
			}
		});
	}
	
	/*
	 * 권한 안내 닫기 전까지 무효화 처리
	 */
	@Override
	public void onBackPressed() {
	}
}
