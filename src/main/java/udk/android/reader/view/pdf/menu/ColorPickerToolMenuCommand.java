/*
 * Builds a toolbar menu item whose icon shows a color swatch and whose action opens a color picker
 * dialog. When the user picks a color, the icon is redrawn in that color and the value is handed
 * to the caller's Workable. The caller's Workable decides where the chosen color is stored.
 */
package udk.android.reader.view.pdf.menu;

import android.content.Context;
import android.widget.ImageView;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.res.DrawingResourceService;
import udk.android.reader.res.Message;
import udk.android.reader.res.bitmap.BitmapService;
import udk.android.util.Workable;
import udk.android.util.vo.menu.ToolMenuCommand;
import udk.android.widget.ColorPickerDialog;
import udk.android.widget.ColorPickerView;

/**
 * Color picker menu items
 */
public class ColorPickerToolMenuCommand extends ToolMenuCommand {

	public ColorPickerToolMenuCommand(final Context context, final int hostColor, final boolean alphaChannelUse, final Workable<Integer> workable) {
        // alphaChannelUse only affects how this first icon is drawn; the dialog takes its alpha
        // behavior from LibConfiguration instead.
        super(DrawingResourceService.getInstance().makeColorPickerIconView(context, hostColor, alphaChannelUse), Message.CHOOSE_COLOR, null);

        setAction(new Runnable() { public void run() {
			// hostColor is captured once, so every reopening of the dialog starts from the
			// construction-time color, not the last one picked.
			ColorPickerDialog.buildAndShow(context, hostColor, new ColorPickerView.OnColorChangedListener() {
				@Override
				public void colorChanged(int color) {
					((ImageView) getIcon()).setImageBitmap(BitmapService.getInstance().getIconForColorPicker(color));
					// The icon is refreshed before the callback runs, so it shows the new color
					// even if work throws.
					workable.work(color);
				}
			}, Message.CHOOSE_COLOR, Message.CONFIRM, LibConfiguration.getColorPickerConfigurationFile(context), LibConfiguration.USE_ANNOTATION_ALPHA_IN_COLORPICKER);
        }});
	}
}
