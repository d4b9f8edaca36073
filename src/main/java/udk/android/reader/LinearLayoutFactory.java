/*
 * Creates a LinearLayout on the given context and sets its orientation before returning it, adding
 * no children or layout parameters.
 */
package udk.android.reader;

import android.content.Context;
import android.widget.LinearLayout;

public final class LinearLayoutFactory {

    public static LinearLayout newLinearLayout(Context context, int orientation) {

        LinearLayout vl = new LinearLayout(context);
        vl.setOrientation(orientation);

        return vl;

    }

}
