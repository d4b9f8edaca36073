/*
 * Shows toasts with a custom layout holding an icon and a message. showToast always sets the icon
 * and anchors the toast at the bottom. showComicToast uses its own layout, hides the icon when
 * imageResId is -1 and lifts the toast by a tenth of ViewerUtils.getFreeHeight.
 */
package com.fenvovik.ebook.common.b2c.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovik.ebook.common.b2c.R;
import androidx.core.content.ContextCompat;
import text.ViewerUtils;

public class ToastUtils {

	public static void showToast(Context context, int imageResId,
			CharSequence msg, int duration) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.custom_toast_view, null);
		ImageView image = (ImageView) layout.findViewById(R.id.toast_image);
		image.setImageDrawable(ContextCompat.getDrawable(context,imageResId));

		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		text.setText(msg);

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}
	
	public static void showComicToast(Context context, int imageResId,
			CharSequence msg, int duration, int gravity) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.custom_comic_toast_view, null);
		// -1 marks "no icon"; any other value must be a valid drawable id for
		// ContextCompat.getDrawable.
		if(imageResId != -1) {
			ImageView image = (ImageView) layout.findViewById(R.id.toast_image);
			image.setImageDrawable(ContextCompat.getDrawable(context,imageResId));
		} else {
			ImageView image = (ImageView) layout.findViewById(R.id.toast_image);
			image.setVisibility(View.GONE);
		}

		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		text.setText(msg);

		Toast toast = new Toast(context);
		// The offset is truncated to int: a free height of 1205 gives 120.5, so 120 pixels.
		toast.setGravity(gravity, 0, (int)(ViewerUtils.getFreeHeight(context)*.10));
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}
}
