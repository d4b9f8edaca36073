/*
 * Adds the shared figure-style items to a given submenu: an outline color picker first, and a
 * stroke width picker last. When interior is set, a fill color picker and a checkbox that turns
 * the fill on or off sit between them. Each choice is written to a static configuration field and
 * saved to local settings. The checkbox and the fill picker share the fill-exists flag, and the
 * checkbox listener shows or hides the fill picker's icon to match it.
 */
package udk.android.reader.view.pdf.menu;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibConstant;
import udk.android.util.DrawUtil;
import udk.android.util.Workable;
import udk.android.util.vo.menu.ToolMenuCommand;
import udk.android.util.vo.menu.ToolSubMenuSpec;

public class TMCFAnntoationCreateFigure {

	static void addFigureMenus(final Context context, ToolSubMenuSpec specToAddTo, final boolean interior) {

		// interior is passed as the alpha flag, so the outline icon is drawn with alpha only for
		// figures that have a fill.
		specToAddTo.addMenu(new ColorPickerToolMenuCommand(context, LibConfiguration.ANNOTATION_COLOR_FIGURE, interior, new Workable<Integer>() { public void work(Integer arg) {
			LibConfiguration.ANNOTATION_COLOR_FIGURE = arg;
			LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE, LibConfiguration.ANNOTATION_COLOR_FIGURE);
		}}));

		if (interior) {

            final ColorPickerToolMenuCommand[] innerColorCommand = new ColorPickerToolMenuCommand[1];
            // The fill picker starts from the stored fill color forced to full opacity by
            // applyAlpha(..., 255), and its icon is built without alpha.
            innerColorCommand[0] = new ColorPickerToolMenuCommand(context, DrawUtil.applyAlpha(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER, 255), false, new Workable<Integer>() { public void work(Integer arg) {
                LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER = arg;
                LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER, LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER);
            }});

            specToAddTo.addMenu(innerColorCommand[0]);
            // The fill picker's icon is hidden at start when no fill is configured.
            innerColorCommand[0].getIcon().setVisibility(!LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS ? View.GONE : View.VISIBLE);

            final CheckBox cb = new CheckBox(context);
            // The checkbox starts from the stored flag, so its state and the picker's visibility
            // agree on first display.
            cb.setChecked(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS = isChecked;
                    LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER_EXISTS, LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS);
                    // Visibility follows the new flag, so unchecking hides the fill picker and
                    // checking shows it again.
                    innerColorCommand[0].getIcon().setVisibility(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS ? View.VISIBLE : View.GONE);
                }
            });

			// The checkbox itself is this item's view; the empty action leaves all the work to its
			// change listener.
			specToAddTo.addMenu(new ToolMenuCommand(cb, "hasInner", new Runnable() { @Override public void run() { }}));
        }

		specToAddTo.addMenu(new StrokePickerToolMenuCommand(context, new Workable<String>() { public void work(String arg) {
			// The width arrives as a string; parseFloat throws on non-numeric input before the
			// setting changes.
			LibConfiguration.ANNOTATION_BORDERWIDTH_FIGURE = Float.parseFloat(arg);
			LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_FIGURE, LibConfiguration.ANNOTATION_BORDERWIDTH_FIGURE);
		}}));
	}
}
