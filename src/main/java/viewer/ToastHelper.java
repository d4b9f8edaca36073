/*
 * Shows short toasts: a plain message centred on screen, a centred custom two-line layout, and a
 * plain message with a caller-chosen duration at the default position.
 */
package viewer;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovik.ebook.common.b2c.R;

public class ToastHelper {
    public static void showToast(Context context, String msg) {
        Toast temp = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        int centerx = 0;
        int centery = 0;
        // Gravity.CENTER with zero offsets puts the toast in the middle of the screen rather than
        // at the default position.
        temp.setGravity(Gravity.CENTER, centerx, centery);
        temp.setText(msg);
        temp.show();
    }

    // 제목과 부제목을 표시하는 토스트, 부제목이 비어 있으면 숨김
    public static void showTwoLineToast(Context context, String text, String text2) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.toast_text_view, null);
        TextView title = (TextView) layout.findViewById(R.id.toast_text_title);
        title.setText(text);

        TextView text_sub = (TextView) layout.findViewById(R.id.toast_text_sub);
        // Only the exact empty string hides the subtitle; a null text2 throws NullPointerException
        // here.
        if (text2.equals("")) {
            text_sub.setVisibility(View.GONE);
        } else {
            text_sub.setVisibility(View.VISIBLE);
        }
        text_sub.setText(text2);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public static void showToastWithDuration(Context context, String msg, int duration) {
        // duration goes straight to makeText, so it takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG
        // rather than milliseconds.
        Toast temp = Toast.makeText(context, msg, duration);
        temp.setText(msg);
        temp.show();
    }
}
