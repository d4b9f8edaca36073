/*
 * Seek-bar listener that previews an annotation's opacity in the properties view. On each
 * user-driven progress change it reapplies the alpha seek bar's value to the outline and fill
 * colour paints and redraws their swatch views. Changes not made by the user are ignored. A swatch
 * is only touched when the annotation supports that colour and its view exists.
 */
package udk.android.reader.view.pdf;

import android.widget.SeekBar;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.util.DrawUtil;

final class AnnotationColorAlphaListener implements SeekBar.OnSeekBarChangeListener
{
	final AnnotationPropertiesView propertiesView;
	final Annotation annotation;

	AnnotationColorAlphaListener(AnnotationPropertiesView propertiesView, Annotation annotation)
	{
		super();
		this.propertiesView = propertiesView;
		this.annotation = annotation;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// 유저 변화 없으면 그냥 종료
		if (!fromUser) return;

		// 컬러 바꿔주고
		if (this.annotation.isColorUsable() && this.propertiesView.colorView != null)
		{
			// Reads the level from propertiesView.alphaSeekBar instead of the progress argument.
			this.propertiesView.colorPaint.setColor(DrawUtil.applyAlpha(this.propertiesView.colorPaint.getColor(), this.propertiesView.alphaSeekBar.getProgress()));
			this.propertiesView.colorView.invalidate();
		}
		if (this.annotation.isInnerColorUsable() && this.propertiesView.innerColorView != null)
		{
			this.propertiesView.innerColorPaint.setColor(DrawUtil.applyAlpha(this.propertiesView.innerColorPaint.getColor(), this.propertiesView.alphaSeekBar.getProgress()));
			this.propertiesView.innerColorView.invalidate();
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		;
	}

	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		;
	}
}
