/*
 * Holds the ten page-turn animations of the reader in in/out pairs: one pair for fake and two each
 * for push and tern, left and right. Every field is null until loadAnimation runs with a Context,
 * so it must be called before any field is read.
 */
package com.fenvovik.ebook.common.b2c.reader;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenvovik.ebook.common.b2c.R;

// Reader activity에서 사용되는 Animation을 관리하기 위한 클래스.
public class ReaderAnimation {

	public Animation fake_left_in;		// Animation 효과(삽입)
	public Animation fake_left_out;		// Animation 효과(삭제)
	public Animation push_left_in;		// Animation 효과(삽입)
	public Animation push_left_out;		// Animation 효과(삭제)
	public Animation push_right_in;		// Animation 효과(삽입)
	public Animation push_right_out;	// Animation 효과(삭제)
	public Animation tern_left_in;		// Animation 효과(삽입)
	public Animation tern_left_out;		// Animation 효과(삭제)
	public Animation tern_right_in;		// Animation 효과(삽입)
	public Animation tern_right_out;	// Animation 효과(삭제)

	// 모든 Animation 리소스를 로드한다.
	public void loadAnimation(Context context){

		// Each call inflates new Animation objects from the anim resources, so calling it again
		// replaces all ten fields.
		fake_left_in = AnimationUtils.loadAnimation(context, R.anim.reader_ani_fake_left_in);
		fake_left_out = AnimationUtils.loadAnimation(context, R.anim.reader_ani_fake_left_out);
		
		push_left_in = AnimationUtils.loadAnimation(context, R.anim.reader_ani_push_left_in);
		push_left_out = AnimationUtils.loadAnimation(context, R.anim.reader_ani_push_left_out);
		push_right_in = AnimationUtils.loadAnimation(context, R.anim.reader_ani_push_right_in);
		push_right_out = AnimationUtils.loadAnimation(context, R.anim.reader_ani_push_right_out);
		
		tern_left_in = AnimationUtils.loadAnimation(context, R.anim.reader_ani_tern_left_in);
		tern_left_out = AnimationUtils.loadAnimation(context, R.anim.reader_ani_tern_left_out);
		tern_right_in = AnimationUtils.loadAnimation(context, R.anim.reader_ani_tern_right_in);
		tern_right_out = AnimationUtils.loadAnimation(context, R.anim.reader_ani_tern_right_out);
	}
}
