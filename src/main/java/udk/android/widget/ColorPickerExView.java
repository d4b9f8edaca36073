/*
 * Builds a color picking panel: a ring picker next to a column of labelled RGBA and HSV seek bars,
 * plus an optional row of recently chosen colors kept in a file. The ring, the two bar groups and
 * the swatches keep one another in step. A ring drag runs updateSeekBars through the changing
 * runnable. Moving an RGBA bar recomputes the HSV bars and recolors the ring, and moving an HSV
 * bar does the reverse. Tapping a swatch updates both groups and the ring. Recent colors are
 * stored under the key "recent" as a comma-separated list of at most 10 ints.
 */
package udk.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.res.Message;
import udk.android.util.ConfigureFileManager;
import udk.android.util.DrawUtil;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;
import udk.android.widget.ColorPickerView.OnColorChangedListener;

public class ColorPickerExView extends LinearLayout {
	/**
	 * A null file means no recent row and no saving; loadRecentColors and registSaveRecentData
	 * then return null.
	 */
	private File recentFile;

	public ColorPickerExView(Context context, final OnColorChangedListener onColorChangedListener, int initialColor, int alphaForInitialColor, File recentFile) {
		super(context);
		this.recentFile = recentFile;
		// 5 dip in pixels, used for the outer padding and for the left inset of the seek bar
		// column.
		int _tmp_padding = SystemUtil.dipToPixel(context, 5);

		setOrientation(LinearLayout.VERTICAL);
		setPadding(_tmp_padding, _tmp_padding, _tmp_padding, _tmp_padding);
		setGravity(Gravity.LEFT);

		LinearLayout subLayout = new LinearLayout(context);
		subLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(subLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		{
			// The outer listener goes straight to the ring, so a release on its center reports the
			// color without passing through this view.
			colorPicker = new ColorPickerView(context, onColorChangedListener, initialColor, alphaForInitialColor);
			// Bars refreshed here with setProgress do not run the seek listeners' update logic,
			// because those listeners act only when fromUser is true.
			colorPicker.setOnChangingListener(new Runnable() {
				public void run() {
					updateSeekBars(colorPicker.getSelectedColor());
				}});
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Weight 0 keeps the ring at its own measured size; the seek bar column (weight 1)
				// takes the rest of the width.
				params.weight = 0;
				subLayout.addView(colorPicker, params);
			}

			SeekBar.OnSeekBarChangeListener rgbaSeekListener = new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// setProgress calls made by updateSeekBars and the update helpers also fire
					// onProgressChanged. Without this check, each programmatic update would
					// recompute the color from half-updated bars.
					if(fromUser) {
						// RGBA바 -> 선택 RGBA값 반영
						int selectedColor = DrawUtil.getColor32(alphaSeekBar.getProgress(), redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress());

						// The color is rebuilt from all four bars, so the alpha bar still counts
						// when setUseAlphaPannel(false) has hidden it.
						updateRgbText(selectedColor);

						// RGBA바 -> HSV 계산 후 HSV바 반영
						updateHsvText(selectedColor);
						// Only the HSV bars are pushed, because the RGBA bars already hold the
						// values the user set.
						updateHsvSeekBars(ColorPickerExView.this, selectedColor);

						// setSelectedColor only recolors and redraws the ring and never runs the
						// changing runnable, so nothing bounces back into updateSeekBars.
						if(colorPicker.getSelectedColor() != selectedColor) colorPicker.setSelectedColor(selectedColor);	// setColor->onChangingListener 루프 탈출 구조이다.
					}
				}
			};

			SeekBar.OnSeekBarChangeListener hsvSeekListener = new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if(fromUser) {
						// HSVA바 -> 선택 HSVA값 반영
						float[] hsvArray = new float[3];
						// The hue bar (0..360) is used directly as degrees, while saturation and
						// brightness (0..100) are scaled to 0..1; for example, saturation 50 gives
						// 0.5.
						hsvArray[0] = hueSeekBar.getProgress();
						hsvArray[1] = saturationSeekBar.getProgress() / 100f;
						hsvArray[2] = brightnessSeekBar.getProgress() / 100f;
						// HSV carries no alpha, so opacity is taken from the alpha bar.
						int selectedColor = Color.HSVToColor(alphaSeekBar.getProgress(), hsvArray);

						updateHsvText(selectedColor);

						// HSVA바 -> RGBA계산 후 RGBA바 반영
						updateRgbText(selectedColor);
						// This also sets the alpha bar, to the value it already holds.
						updateRgbSeekBars(ColorPickerExView.this, selectedColor);

						if(colorPicker.getSelectedColor() != selectedColor) colorPicker.setSelectedColor(selectedColor);	// setColor->onChangingListener 루프 탈출 구조이다.
					}
				}
			};

			LinearLayout seekBarLayout = new LinearLayout(context);
			// The left inset separates the bar column from the ring.
			seekBarLayout.setPadding(_tmp_padding, 0 , 0, 0);
			{
				seekBarLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				subLayout.addView(seekBarLayout, params);

				{	// RGBA SeekBar
					// Red
					redText = new TextView(context);
					redText.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
					seekBarLayout.addView(redText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					redSeekBar = new SeekBar(context);
					// Each RGBA bar spans 0..255, one 8-bit channel; green, blue and alpha below
					// use the same range.
					redSeekBar.setMax(255);
					redSeekBar.setOnSeekBarChangeListener(rgbaSeekListener);
					seekBarLayout.addView(redSeekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

					// Green
					greenText = new TextView(context);
					greenText.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
					seekBarLayout.addView(greenText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					greenSeekBar = new SeekBar(context);
					greenSeekBar.setMax(255);
					greenSeekBar.setOnSeekBarChangeListener(rgbaSeekListener);
					seekBarLayout.addView(greenSeekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

					// Blue
					blueText = new TextView(context);
					blueText.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
					seekBarLayout.addView(blueText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					blueSeekBar = new SeekBar(context);
					blueSeekBar.setMax(255);
					blueSeekBar.setOnSeekBarChangeListener(rgbaSeekListener);
					seekBarLayout.addView(blueSeekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

					// Alpha
					alphaText = new TextView(context);
					alphaText.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
					seekBarLayout.addView(alphaText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					alphaSeekBar = new SeekBar(context);
					alphaSeekBar.setMax(255);
					alphaSeekBar.setOnSeekBarChangeListener(rgbaSeekListener);
					seekBarLayout.addView(alphaSeekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}	// RGBA SeekBar

				// Hue
				hueText = new TextView(context);
				// The hue label and bar are hidden but still updated and read, so the HSV listener
				// always gets the current hue.
				hueText.setVisibility(GONE);
				hueText.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
				seekBarLayout.addView(hueText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				hueSeekBar = new SeekBar(context);
				hueSeekBar.setVisibility(GONE);
				// A maximum of 360 makes progress the hue in whole degrees; colorToHSV's fraction
				// is truncated by the int casts.
				hueSeekBar.setMax(360);
				hueSeekBar.setOnSeekBarChangeListener(hsvSeekListener);
				seekBarLayout.addView(hueSeekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				// Saturation
				saturationText = new TextView(context);
				saturationText.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
				seekBarLayout.addView(saturationText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				saturationSeekBar = new SeekBar(context);
				// Saturation and brightness are shown as whole percentages.
				saturationSeekBar.setMax(100);
				saturationSeekBar.setOnSeekBarChangeListener(hsvSeekListener);
				seekBarLayout.addView(saturationSeekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				// Brightness
				brightnessText = new TextView(context);
				brightnessText.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
				seekBarLayout.addView(brightnessText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				brightnessSeekBar = new SeekBar(context);
				brightnessSeekBar.setMax(100);
				brightnessSeekBar.setOnSeekBarChangeListener(hsvSeekListener);
				seekBarLayout.addView(brightnessSeekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}

		// 최근 선택 색을 저장할 파일이 지정된 경우
		if(recentFile != null) {
			// The label and row exist only when a file is given; otherwise recentLayout stays
			// null, so rebuildRecentViews must not run without a file.
			TextView recentLabel = new TextView(context);
			recentLabel.setText(Message.RECENT_CHOSEN);
			recentLabel.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
			addView(recentLabel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			recentLayout = new LinearLayout(context);
			recentLayout.setOrientation(LinearLayout.HORIZONTAL);
			addView(recentLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			rebuildRecentViews();
		}

		// This runs last because it needs every label and bar to exist. The alpha bar starts at
		// initialColor's own alpha; alphaForInitialColor only reaches the ring's gradient.
		updateSeekBars(initialColor);
	}

	/**
	 * Returns a list of Integer colors read from the file, padded to exactly 10 entries.
	 */
	private ArrayList loadRecentColors() {
		if(recentFile == null) return null;

		ArrayList recentData = new ArrayList();

		try {
			ConfigureFileManager configureFileManager = new ConfigureFileManager(recentFile.getAbsolutePath());
			// Any failure while reading or parsing is logged, and the entries parsed before it are
			// kept.
			String recentColorString = configureFileManager.getString("recent");
			String[] recentColorInfos = recentColorString.split(",");
			// At most 10 stored entries are read, even if the file holds more.
			for(int i=0 ; i<recentColorInfos.length && i<10 ; i++) {
				recentData.add(Integer.parseInt(recentColorInfos[i]));
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}

		// prepare default data
		for(int i=recentData.size() ; i<10 ; i++) {
			// Missing slots are filled with red; 3 saved colors give those 3 followed by 7 reds.
			recentData.add(Color.RED);
		}
		return recentData;
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// UI 이벤트
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	public int getSelectedColor() {
		// The ring holds the selected color; the bars and swatches only push changes into it.
		return colorPicker.getSelectedColor();
	}
	/**
	 * Works like getSelectedColor but also records the color in the recent list.
	 */
	public int registGetSelectedColor() {
		int selectedColor = colorPicker.getSelectedColor();
		registSaveRecentData(selectedColor);
		return selectedColor;
	}
	/**
	 * Moves the opaque form of the color to the front of the list, dropping earlier copies, and
	 * writes the first 10 entries. With 10 entries that lack the color, the list grows to 11 and
	 * is returned that way; only the first 10 are saved, so the oldest entry drops out of the
	 * file.
	 */
	public List<Integer> registSaveRecentData(int selectedColor) {
		if(recentFile == null) return null;

		// Opacity is stripped so one color at different alphas is stored as one entry; a swatch
		// tap reapplies the alpha bar's value.
		selectedColor = DrawUtil.applyAlpha(selectedColor, 255);	// 투명은 제외한다.
		// recentFile was checked above, so this list is never null and holds 10 entries.
		ArrayList recentData = loadRecentColors();

		// 기존 데이터 제거
		while(recentData.remove(new Integer(selectedColor)));
		// 선택된 데이터 추가
		recentData.add(0, selectedColor);

		// 쉼표로 구분된 문자열로 만들기
		String strGrabbed = "";
		// Each entry is followed by a comma, so colors a, b give "a,b," before the trailing comma
		// is removed.
		for(int i=0 ; i<recentData.size() && i<10 ; i++) {
			strGrabbed += recentData.get(i) + ",";
		}
		strGrabbed = strGrabbed.replaceAll(",$", "");

		try {
			// 파일에 기록
			ConfigureFileManager configureFileManager;
			configureFileManager = new ConfigureFileManager(recentFile.getAbsolutePath(), true);
			configureFileManager.update("recent", strGrabbed);
			configureFileManager.commit("UTF-8");
		} catch(Exception ex) {
			LogUtil.e(ex);
		}

		// The swatch row is not rebuilt here; rebuildRecentViews runs only in the constructor.
		return recentData;
	}
	public void setUseAlphaPannel(boolean use) {
		// A hidden alpha bar still feeds its progress into every color the RGBA listener composes.
		alphaSeekBar.setVisibility(use ? VISIBLE : GONE);
		alphaText.setVisibility(use ? VISIBLE : GONE);
	}
	/**
	 * Requires recentLayout, and so a recent file. Adds one equal-weight 20 dip swatch per saved
	 * color.
	 */
	private void rebuildRecentViews() {
		Context context = getContext();
		ArrayList colors = loadRecentColors();
		recentLayout.removeAllViews();

		for(int i=0 ; i<colors.size() ; i++) {
			int width = SystemUtil.dipToPixel(context, 20);
			int margin = SystemUtil.dipToPixel(context, 2);

			View colorBox = new View(context);
			// The tag carries the swatch's color to the click handler below.
			colorBox.setTag(colors.get(i));
			colorBox.setBackgroundColor((Integer)colors.get(i));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
			params.weight = 1;
			recentLayout.addView(colorBox, params);

			colorBox.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					int selectedColor = (Integer)view.getTag();
					// Saved colors are opaque, so the current opacity is put back; picking a
					// swatch does not change alpha.
					selectedColor = DrawUtil.applyAlpha(selectedColor, alphaSeekBar.getProgress());

					updateRgbText(selectedColor);
					updateRgbSeekBars(ColorPickerExView.this, selectedColor);

					updateHsvText(selectedColor);
					updateHsvSeekBars(ColorPickerExView.this, selectedColor);

					// setSelectedColor does not run the changing runnable, so this handler updates
					// both bar groups itself before recoloring the ring.
					if(colorPicker.getSelectedColor() != selectedColor) colorPicker.setSelectedColor(selectedColor);
				}
			});

			// margin
			if(i < colors.size()-1) {
				// Spacers go only between swatches, so 10 swatches get 9 spacers of 2 dip.
				View emptyView = new View(context);
				params = new LinearLayout.LayoutParams(margin, width);
				params.weight = 0;
				recentLayout.addView(emptyView, params);
			}
		}
	}



	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// 값 갱신
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	private void updateSeekBars(int color) {
		// RGBA
		updateRgbText(color);

		// Called for ring drags and for the initial color, it sets every RGBA and HSV bar from one
		// color. Because these setProgress calls are programmatic, the seek listeners skip their
		// update logic.
		int selectedAlpha = Color.alpha(color);
		int selectedRed = Color.red(color);
		int selectedGreen = Color.green(color);
		int selectedBlue = Color.blue(color);

		redSeekBar.setProgress(selectedRed);
		greenSeekBar.setProgress(selectedGreen);
		blueSeekBar.setProgress(selectedBlue);
		alphaSeekBar.setProgress(selectedAlpha);

		// HSV
		updateHsvText(color);

		float[] hsvArray = new float[3];
		// Values are truncated, not rounded; a saturation of 0.537 becomes 53.
		Color.colorToHSV(color, hsvArray);
		hueSeekBar.setProgress((int) hsvArray[0]);
		saturationSeekBar.setProgress((int) (hsvArray[1] * 100));
		brightnessSeekBar.setProgress((int) (hsvArray[2] * 100));
	}
	/**
	 * Labels use the same truncation as the bars, so text and bar positions agree.
	 */
	private void updateHsvText(int selectedColor) {
		float[] hsvArray = new float[3];
		Color.colorToHSV(selectedColor, hsvArray);
		hueText.setText("Hue " + (int) hsvArray[0]);
		saturationText.setText(Message.SATURATION + " " + (int) (hsvArray[1] * 100));
		brightnessText.setText(Message.BRIGHTNESS + " " + (int) (hsvArray[2] * 100));
	}
	/**
	 * Static, but the caller passes the instance, so the helper changes that view's bars.
	 */
	private static void updateHsvSeekBars(ColorPickerExView thisPointer, int selectedColor) {
		float[] hsvArray = new float[3];
		Color.colorToHSV(selectedColor, hsvArray);
		thisPointer.hueSeekBar.setProgress((int) hsvArray[0]);
		thisPointer.saturationSeekBar.setProgress((int) (hsvArray[1] * 100));
		thisPointer.brightnessSeekBar.setProgress((int) (hsvArray[2] * 100));
	}
	private void updateRgbText(int selectedColor) {
		int selectedAlpha = Color.alpha(selectedColor);
		int selectedRed = Color.red(selectedColor);
		int selectedGreen = Color.green(selectedColor);
		int selectedBlue = Color.blue(selectedColor);

		redText.setText(Message.RED + " " + selectedRed);
		greenText.setText(Message.GREEN + " " + selectedGreen);
		blueText.setText(Message.BLUE + " " + selectedBlue);
		alphaText.setText(Message.OPACITY + " " + selectedAlpha);
	}
	/**
	 * Sets the alpha bar as well, so a swatch or HSV change keeps the alpha bar in step.
	 */
	private static void updateRgbSeekBars(ColorPickerExView thisPointer, int selectedColor) {
		int selectedAlpha = Color.alpha(selectedColor);
		int selectedRed = Color.red(selectedColor);
		int selectedGreen = Color.green(selectedColor);
		int selectedBlue = Color.blue(selectedColor);
		thisPointer.redSeekBar.setProgress(selectedRed);
		thisPointer.greenSeekBar.setProgress(selectedGreen);
		thisPointer.blueSeekBar.setProgress(selectedBlue);
		thisPointer.alphaSeekBar.setProgress(selectedAlpha);
	}


	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// Private field
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	private LinearLayout recentLayout;

	/**
	 * The ring is the single store of the selected color that getSelectedColor reads.
	 */
	private ColorPickerView colorPicker;
	private TextView redText, greenText, blueText, alphaText;
	private SeekBar redSeekBar, greenSeekBar, blueSeekBar, alphaSeekBar;
	private TextView hueText, saturationText, brightnessText;
	private SeekBar hueSeekBar, saturationSeekBar, brightnessSeekBar;
}
