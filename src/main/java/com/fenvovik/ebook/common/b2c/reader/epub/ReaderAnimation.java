/*
 * Holds the reader's page-transition animations as public fields. The fields stay null until
 * loadAnimation inflates each one from the app's anim resources with the given Context, so callers
 * must call it first.
 */
package com.fenvovik.ebook.common.b2c.reader.epub;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenvovik.ebook.common.b2c.R;

public class ReaderAnimation {
	
	/**
	 * The fields come in in/out pairs: push and tern for both directions, fake only for left.
	 */
	public Animation push_left_in	   = null;
	public Animation push_left_out	 = null;
	public Animation push_right_in	   = null;
	public Animation push_right_out	   = null;
	public Animation tern_left_in	   = null;
	public Animation tern_left_out	   = null;
	public Animation tern_right_in	   = null;
	public Animation tern_right_out	   = null;
	public Animation fake_left_in	   = null;
	public Animation fake_left_out	   = null;
	
	/**
	 * AnimationUtils.loadAnimation builds a new Animation on each call, so calling this again
	 * replaces every field with fresh instances.
	 */
	public void loadAnimation(Context context) {
		fake_left_in = AnimationUtils.loadAnimation( context, R.anim.reader_ani_fake_left_in);
		fake_left_out = AnimationUtils.loadAnimation( context, R.anim.reader_ani_fake_left_out );
		
		push_left_in = AnimationUtils.loadAnimation( context, R.anim.reader_ani_push_left_in);
		push_left_out = AnimationUtils.loadAnimation( context, R.anim.reader_ani_push_left_out );
		
		push_right_in = AnimationUtils.loadAnimation( context, R.anim.reader_ani_push_right_in);
		push_right_out = AnimationUtils.loadAnimation( context, R.anim.reader_ani_push_right_out );
		
		
		tern_left_in = AnimationUtils.loadAnimation( context, R.anim.reader_ani_tern_left_in);
		tern_left_out = AnimationUtils.loadAnimation( context, R.anim.reader_ani_tern_left_out );
		
		tern_right_in = AnimationUtils.loadAnimation( context, R.anim.reader_ani_tern_right_in);
		tern_right_out = AnimationUtils.loadAnimation( context, R.anim.reader_ani_tern_right_out );
	}
}
