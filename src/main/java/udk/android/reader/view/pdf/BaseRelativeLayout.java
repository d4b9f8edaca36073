/*
 * Abstract RelativeLayout base that only forwards the Context to the platform constructor and adds
 * no behaviour.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.widget.RelativeLayout;

/* package */  abstract class BaseRelativeLayout extends RelativeLayout{

	public BaseRelativeLayout(Context context) {
		super(context);
	}
}
