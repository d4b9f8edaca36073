/*
 * Builds a shareable quote card: a preview layout holding a background (a built-in drawable or a
 * gallery image), the selected book text or a memo, the title, the author and a logo, styled by
 * ratio, font size, alignment, text color, font and line-break options. onCreate reads the intent
 * extras and then calls bindViews, bindImageViews and restoreSettings in that order, because
 * restoring needs the views, bgResIds and defaultImageViews those methods set up. Each option
 * handler changes the preview views and writes its choice to AppPreferences, and restoreSettings
 * reads those values back the next time the screen opens. Share and save both call captureBitmap
 * to copy previewLayout into shareBitmap. Share then inserts the bitmap into the media store and
 * opens a send chooser, while save writes a JPEG under the public Pictures directory.
 */
package com.fenvovik.ebook.common.b2c.viewer.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.TimeUtil;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.FontDownloader;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerPopupManager;

import app.prefs.AppPreferences;
import logging.AppLog;
import orientation.ScreenOrientationHelper;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import viewer.ToastHelper;
import viewer.WindowHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Screen that composes and exports the card. Storage permission is checked again on every
 * onResume, and a denial closes the screen through onRequestPermissionsResult.
 */
public class ImageShareActivity extends BaseAppCompatActivity {
    private BookInfo2 viewerBookInfo;
    private RelativeLayout previewLayout;
    private ImageView previewImage;

    private TextView shareButton;
    private TextView saveButton;

    private ToggleButton ratioSquareToggle;
    private ToggleButton ratioVerticalToggle;
    //text
    private TextView contentsText;
    private TextView titleText;
    private TextView authorText;
    private ImageView logoImage;
    //textSize
    private ToggleButton fontSizeLevel1Toggle;
    private ToggleButton fontSizeLevel2Toggle;
    private ToggleButton fontSizeLevel3Toggle;
    //textAlign
    private ToggleButton alignLeftToggle;
    private ToggleButton alignCenterToggle;
    private ToggleButton alignRightToggle;
    private ToggleButton alignJustifyToggle;
    //lineCheck
    private ToggleButton lineCheckOnToggle;
    private ToggleButton lineCheckOffToggle;
    private RelativeLayout outMemoLayout;
    private ToggleButton outMemoCheckOnToggle;
    private ToggleButton outMemoCheckOffToggle;
    private TextView fontValueText;
    /**
     * Request code for the gallery picker, matched in onActivityResult. Both intents started by
     * GalleryPickListener use it.
     */
    final int pickRequestCode = 100;
    final int permissionRequestCode = 200;
    /**
     * Selection markers in background-index order: slot 0 marks the user's gallery image and slots
     * 1 to 10 mark the built-in backgrounds, so the same index works here and in bgResIds.
     */
    private ImageView[] defaultImageViews;
    private ImageButton blackTextButton;
    private ImageButton whiteTextButton;
    /**
     * Last gallery image URI given to loadGalleryImage. selectImageIndex(0) stores its string, so
     * it must be set before index 0 is selected.
     */
    private Uri imgUri;
    private RelativeLayout userSelectImageLayout;
    private ImageView userSelectImage;
    private String bookTitle = "";
    private String bookAuthor = "";
    private String barcode = "";
    private String selectedText = "";
    private String memoText = "";
    /**
     * Built-in background drawables by index. Slot 0 holds 0 because index 0 stands for the
     * gallery image, which keeps indices 1 to 10 aligned with defaultImageViews and with the
     * stored preview index.
     */
    private int[] bgResIds;
    /**
     * Drawable currently loaded into previewImage for a built-in background. The thumbnail click
     * handler and showDefaultImage set it before loading.
     */
    private int selectedBgResId = R.drawable.image_share_bg_1;
    /**
     * Index of the chosen background: -1 until the first selection, 0 for the gallery image, 1 to
     * 10 for the built-in ones. applyRatio reads it to put the gallery drawable back.
     */
    private int selectedImageIndex = -1;
    /**
     * true selects the 300x360 dp portrait card and false the 360x360 dp square card. It also
     * picks the text size set in applyFontSize.
     */
    private boolean isVertical = false;
    private int colorWhite;
    private int colorBlack;
    /**
     * Bitmap copy of the preview for share and save. captureBitmap recycles and replaces it on
     * each call.
     */
    private Bitmap shareBitmap;
    private int orientation;
    /**
     * Decoded gallery image kept so applyRatio can put it back on previewImage after the preview
     * is resized.
     */
    private Drawable userDrawable;
    /**
     * Font popup created on each font click. onBackPressed closes it before letting back close the
     * screen.
     */
    private ViewerPopupManager popupManager;
    /**
     * Text area height limit in pixels (180 dp). updateLineLimit divides it by the line height to
     * get the line count.
     */
    private int maxTextHeight;

    /**
     * Single click handler for the ratio, font size, font, alignment, line-break and memo toggles.
     * It dispatches on the view id, so every toggle can use its own instance of this class.
     */
    private class OptionClickListener implements View.OnClickListener {
        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.viewing_align_left:
                case R.id.viewing_align_center:
                case R.id.viewing_align_right:
                case R.id.viewing_align_justify:
                    applyAlignment(view);
                    break;

                case R.id.viewing_font_size_value_level1:
                case R.id.viewing_font_size_value_level2:
                case R.id.viewing_font_size_value_level3:
                    // Passes the field isVertical, so the sizes applied match the ratio currently
                    // shown.
                    applyFontSize(view, isVertical);
                    break;

                case R.id.viewing_font_value:
                    // A new popup manager is made on every click. The font choice comes back
                    // through the FontSelectListener callback, not through a return value.
                    popupManager = new ViewerPopupManager(context, viewerBookInfo, false);
                    popupManager.showSharePopup(ViewerPopupManager.POPUP_TYPE.FONT_POPUP_SHARE, new FontSelectListener() {
                        @Override
                        public void onFontSelected(String fontName, String fontPath) {
                            // Stores the name and path first, so setFontFromPath reads the new
                            // name from preferences when it labels the font button.
                            AppPreferences.Companion.getInstance().setSelectFont(fontName);
                            AppPreferences.Companion.getInstance().setSelectFontPath(fontPath);
                            setFontFromPath(fontPath);
                        }
                    });
                    // Runs after showSharePopup so the popup can mark the font that is in use.
                    popupManager.updateSelectedFont();

                    break;
                // Line break on: shows the selected text with its line breaks kept and persists
                // that choice.
                case R.id.viewing_line_check_on:
                    lineCheckOffToggle.setChecked(false);
                    lineCheckOnToggle.setChecked(true);
                    contentsText.setText(selectedText);

                    AppPreferences.Companion.getInstance().setImageShareLine(true);
                    break;
                case R.id.viewing_line_check_off:
                    lineCheckOnToggle.setChecked(false);
                    lineCheckOffToggle.setChecked(true);
                    // Line break off: removes every platform line separator ("\n" on Android), so
                    // "a\nb" becomes "ab". onCreate has already collapsed runs of blank lines to a
                    // single "\n".
                    String temp = selectedText.replace(System.getProperty("line.separator"), "");
                    contentsText.setText(temp);
                    AppPreferences.Companion.getInstance().setImageShareLine(false);
                    break;
                // Memo mode: the memo goes into the body, the title line becomes "Title  |
                // Author" and the author line shows the my_memo label. The line-break toggles are
                // disabled while this mode is on.
                case R.id.viewing_out_memo_check_on:
                    outMemoCheckOffToggle.setChecked(false);
                    outMemoCheckOnToggle.setChecked(true);
                    lineCheckOnToggle.setEnabled(false);
                    lineCheckOffToggle.setEnabled(false);
                    contentsText.setText(memoText);
                    titleText.setText(bookTitle + "  |  " + bookAuthor);
                    authorText.setText(getString(R.string.my_memo));
                    break;
                // Leaves memo mode: re-enables the line-break toggles and shows the selected text
                // again, without line breaks if the off toggle is checked.
                case R.id.viewing_out_memo_check_off:
                    outMemoCheckOnToggle.setChecked(false);
                    outMemoCheckOffToggle.setChecked(true);
                    lineCheckOnToggle.setEnabled(true);
                    lineCheckOffToggle.setEnabled(true);
                    String content = selectedText;
                    if (lineCheckOffToggle.isChecked()) {
                        content = selectedText.replace(System.getProperty("line.separator"), "");
                    }
                    contentsText.setText(content);
                    titleText.setText(bookTitle);
                    authorText.setText(bookAuthor);
                    break;
                // Sizes differ by ratio, so after resizing the card the current size level is
                // applied again. The null view makes applyFontSize read the checked size toggle.
                case R.id.viewing_ratio_square:
                    isVertical = false;
                    applyRatio();
                    applyFontSize(null, isVertical);
                    break;
                case R.id.viewing_ratio_vertical:
                    isVertical = true;
                    applyRatio();
                    applyFontSize(null, isVertical);
                    break;


            }
        }
    }


    /**
     * The flag true gives black text with the black logo, and false gives white text with the
     * white logo. The matching color button is marked selected and the flag is persisted, so
     * restoreSettings can apply the same color next time.
     */
    private void applyTextColor(boolean isWhite) {

        contentsText.setTextColor(isWhite ? colorBlack : colorWhite);
        titleText.setTextColor(isWhite ? colorBlack : colorWhite);
        authorText.setTextColor(isWhite ? colorBlack : colorWhite);
        int logoBgId = isWhite ? R.drawable.img_logo_black : R.drawable.img_logo_white;
        logoImage.setBackgroundResource(logoBgId);
        whiteTextButton.setSelected(!isWhite);
        blackTextButton.setSelected(isWhite);
        //store
        AppPreferences.Companion.getInstance().setImageShareFontColor(isWhite);
    }

    /**
     * Binds the background picker: the preview image, the gallery button, the user-image
     * thumbnail, the selection markers and the ten built-in thumbnails. restoreSettings depends on
     * bgResIds and defaultImageViews set here.
     */
    private void bindImageViews() {
        previewImage = (ImageView) findViewById(R.id.img_preview);

        // Index 0 is a placeholder for the gallery image. Indices 1 to 10 match the def_img1 to
        // def_img10 thumbnails.
        bgResIds = new int[]{0, R.drawable.image_share_bg_1, R.drawable.image_share_bg_2, R.drawable.image_share_bg_3, R.drawable.image_share_bg_4, R.drawable.image_share_bg_5, R.drawable.image_share_bg_6, R.drawable.image_share_bg_7,
                R.drawable.image_share_bg_8, R.drawable.image_share_bg_9, R.drawable.image_share_bg_10};

        ImageButton galleryButton = (ImageButton) findViewById(R.id.btn_gallery_open);
        galleryButton.setOnClickListener(new GalleryPickListener());
        userSelectImage = (ImageView) findViewById(R.id.user_select_image);
        // Tapping the user thumbnail loads the last gallery URI again and so reselects it as the
        // background.
        userSelectImage.setOnClickListener(this::onUserImageClick);
        //bg image selected icon
        ImageView userImageView = (ImageView) findViewById(R.id.user_image_select);
        ImageView def1ImageView = (ImageView) findViewById(R.id.def_img1_select);
        ImageView def2ImageView = (ImageView) findViewById(R.id.def_img2_select);
        ImageView def3ImageView = (ImageView) findViewById(R.id.def_img3_select);
        ImageView def4ImageView = (ImageView) findViewById(R.id.def_img4_select);
        ImageView def5ImageView = (ImageView) findViewById(R.id.def_img5_select);
        ImageView def6ImageView = (ImageView) findViewById(R.id.def_img6_select);
        ImageView def7ImageView = (ImageView) findViewById(R.id.def_img7_select);
        ImageView def8ImageView = (ImageView) findViewById(R.id.def_img8_select);
        ImageView def9ImageView = (ImageView) findViewById(R.id.def_img9_select);
        ImageView def10ImageView = (ImageView) findViewById(R.id.def_img10_select);
        //bg images
        ImageView imgDef1 = (ImageView) findViewById(R.id.def_img1);
        ImageView imgDef2 = (ImageView) findViewById(R.id.def_img2);
        ImageView imgDef3 = (ImageView) findViewById(R.id.def_img3);
        ImageView imgDef4 = (ImageView) findViewById(R.id.def_img4);
        ImageView imgDef5 = (ImageView) findViewById(R.id.def_img5);
        ImageView imgDef6 = (ImageView) findViewById(R.id.def_img6);
        ImageView imgDef7 = (ImageView) findViewById(R.id.def_img7);
        ImageView imgDef8 = (ImageView) findViewById(R.id.def_img8);
        ImageView imgDef9 = (ImageView) findViewById(R.id.def_img9);
        ImageView imgDef10 = (ImageView) findViewById(R.id.def_img10);
        // Array position equals the background index, with the user marker first. selectImageIndex
        // shows only the marker at the given index.
        defaultImageViews = new ImageView[]{userImageView, def1ImageView, def2ImageView, def3ImageView, def4ImageView, def5ImageView, def6ImageView, def7ImageView, def8ImageView, def9ImageView, def10ImageView};
        // Each built-in thumbnail drawable is loaded through Glide into its small view.
        Glide.with(this)
                .load(R.drawable.image_share_default_thumb_1)
                .into(imgDef1);
        Glide.with(this)
                .load(R.drawable.image_share_default_thumb_2)
                .into(imgDef2);
        Glide.with(this)
                .load(R.drawable.image_share_default_thumb_3)
                .into(imgDef3);
        Glide.with(this)
                .load(R.drawable.image_share_default_thumb_4)
                .into(imgDef4);
        Glide.with(this)
                .load(R.drawable.image_share_default_thumb_5)
                .into(imgDef5);
        Glide.with(this)
                .load(R.drawable.image_share_default_thumb_6)
                .into(imgDef6);
        Glide.with(this)
                .load(R.drawable.image_share_default_thumb_7)
                .into(imgDef7);
        Glide.with(this)
                .load(R.drawable.image_share_default_thumb_8)
                .into(imgDef8);
        Glide.with(this)
                .load(R.drawable.image_share_default_thumb_9)
                .into(imgDef9);
        Glide.with(this)
                .load(R.drawable.image_share_default_thumb_10)
                .into(imgDef10);
        // All ten thumbnails share one listener class, which maps the clicked view id to a
        // background index.
        imgDef1.setOnClickListener(new DefaultImageClickListener());
        imgDef2.setOnClickListener(new DefaultImageClickListener());
        imgDef3.setOnClickListener(new DefaultImageClickListener());
        imgDef4.setOnClickListener(new DefaultImageClickListener());
        imgDef5.setOnClickListener(new DefaultImageClickListener());
        imgDef6.setOnClickListener(new DefaultImageClickListener());
        imgDef7.setOnClickListener(new DefaultImageClickListener());
        imgDef8.setOnClickListener(new DefaultImageClickListener());
        imgDef9.setOnClickListener(new DefaultImageClickListener());
        imgDef10.setOnClickListener(new DefaultImageClickListener());

    }

    /**
     * Reuses the stored URI, so this only makes sense after a gallery image has been loaded once.
     */
    private void onUserImageClick(View v) {
        loadGalleryImage(imgUri);
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void onWhiteTextClick(View view) {
        applyTextColor(false);
    }

    private void onBlackTextClick(View view) {
        applyTextColor(true);
    }

    /**
     * Binds the share, save and close buttons and the option toggles, then fills the card text. It
     * must run after onCreate has read the title, author, selected text and memo extras.
     */
    private void bindViews() {
        shareButton = (TextView) findViewById(R.id.btn_image_share);
        saveButton = (TextView) findViewById(R.id.btn_image_save);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImageToGallery();
            }
        });
        ImageButton closeButton = (ImageButton) findViewById(R.id.optionBtnSubTopView);
        closeButton.setOnClickListener(this::onCloseClick);
        previewLayout = (RelativeLayout) findViewById(R.id.preview_layout);
        ratioSquareToggle = (ToggleButton) findViewById(R.id.viewing_ratio_square);
        ratioVerticalToggle = (ToggleButton) findViewById(R.id.viewing_ratio_vertical);
        fontValueText = (TextView) findViewById(R.id.viewing_font_value);
        userSelectImageLayout = (RelativeLayout) findViewById(R.id.user_select_image_layout);
        ratioSquareToggle.setOnClickListener(new OptionClickListener());
        ratioVerticalToggle.setOnClickListener(new OptionClickListener());
        fontValueText.setOnClickListener(new OptionClickListener());
        userSelectImageLayout.setVisibility(View.GONE);
        //text
        contentsText = (TextView) findViewById(R.id.share_contents_txt);
        titleText = (TextView) findViewById(R.id.book_title_txt);
        authorText = (TextView) findViewById(R.id.book_author_txt);
        logoImage = (ImageView) findViewById(R.id.img_logo);
        fontSizeLevel1Toggle = (ToggleButton) findViewById(R.id.viewing_font_size_value_level1);
        fontSizeLevel2Toggle = (ToggleButton) findViewById(R.id.viewing_font_size_value_level2);
        fontSizeLevel3Toggle = (ToggleButton) findViewById(R.id.viewing_font_size_value_level3);
        fontSizeLevel1Toggle.setOnClickListener(new OptionClickListener());
        fontSizeLevel2Toggle.setOnClickListener(new OptionClickListener());
        fontSizeLevel3Toggle.setOnClickListener(new OptionClickListener());
        //textAlign
        alignLeftToggle = (ToggleButton) findViewById(R.id.viewing_align_left);
        alignCenterToggle = (ToggleButton) findViewById(R.id.viewing_align_center);
        alignRightToggle = (ToggleButton) findViewById(R.id.viewing_align_right);
        alignJustifyToggle = (ToggleButton) findViewById(R.id.viewing_align_justify);
        alignLeftToggle.setOnClickListener(new OptionClickListener());
        alignCenterToggle.setOnClickListener(new OptionClickListener());
        alignRightToggle.setOnClickListener(new OptionClickListener());
        alignJustifyToggle.setOnClickListener(new OptionClickListener());
        // Text justification needs setJustificationMode, which exists from API 26. Below that
        // level the justify button is hidden, and the right-align button takes the end-segment
        // background because it is now the last button.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            alignJustifyToggle.setVisibility(View.GONE);
            //right align becomes the last button:
            alignRightToggle.setBackgroundResource(R.drawable.btn_align_right__end_selector);
        }

        //linecheck
        lineCheckOnToggle = (ToggleButton) findViewById(R.id.viewing_line_check_on);
        lineCheckOffToggle = (ToggleButton) findViewById(R.id.viewing_line_check_off);
        lineCheckOnToggle.setOnClickListener(new OptionClickListener());
        lineCheckOffToggle.setOnClickListener(new OptionClickListener());

        //outmemo
        outMemoLayout = (RelativeLayout) findViewById(R.id.viewing_out_memo_rl);
        outMemoCheckOnToggle = (ToggleButton) findViewById(R.id.viewing_out_memo_check_on);
        outMemoCheckOffToggle = (ToggleButton) findViewById(R.id.viewing_out_memo_check_off);
        outMemoCheckOnToggle.setOnClickListener(new OptionClickListener());
        outMemoCheckOffToggle.setOnClickListener(new OptionClickListener());

        // Hides the memo row when there is no memo text to switch to.
        if (memoText == null || memoText.length() < 1) {
            outMemoLayout.setVisibility(View.GONE);
        }
        titleText.setText(bookTitle);
        authorText.setText(bookAuthor);
        contentsText.setText(selectedText);

        // Only registers a one-shot layout listener. maxTextHeight is assigned on the next line
        // and is in place by the time the listener runs on a later layout pass.
        updateLineLimit();
        // 180 dp converted to pixels by WindowUtil.dpToPx, so the limit is the same physical size
        // on every screen.
        maxTextHeight = WindowUtil.dpToPx(context, 180);
        blackTextButton = (ImageButton) findViewById(R.id.btn_txt_black);
        whiteTextButton = (ImageButton) findViewById(R.id.btn_txt_white);
        whiteTextButton.setOnClickListener(this::onWhiteTextClick);
        blackTextButton.setOnClickListener(this::onBlackTextClick);
    }

    /**
     * Reapplies the stored choices in a fixed order: background, ratio, text color, size level,
     * font, alignment and line break. The size level comes after the ratio because its sizes
     * depend on isVertical.
     */
    private void restoreSettings() {
        //bg
        restoreBackground(AppPreferences.Companion.getInstance().getImageSharePreviewImage());
        //square or rect
        isVertical = AppPreferences.Companion.getInstance().isImageShareRatio();
        applyRatio();
        applyTextColor(AppPreferences.Companion.getInstance().isImageShareFontColor());
        int fontSize = AppPreferences.Companion.getInstance().getImageShareFontSize();
        // Checks only the toggle whose level 1, 2 or 3 matches the stored value, so
        // applyFontSize(null, ...) can read the level back from the toggles.
        fontSizeLevel1Toggle.setChecked(fontSize == 1);
        fontSizeLevel2Toggle.setChecked(fontSize == 2);
        fontSizeLevel3Toggle.setChecked(fontSize == 3);
        applyFontSize(null, isVertical);
        // Typeface.createFromFile throws if the stored font file can't be loaded. In that case the
        // stored font is reset to the system font with an empty path, and the default typeface is
        // applied.
        try {
            setFontFromPath(AppPreferences.Companion.getInstance().getSelectFontPath());
        } catch (Exception e) {
            e.printStackTrace();
            AppPreferences.Companion.getInstance().setSelectFont(getString(R.string.viewer_setting_fontype_system));
            AppPreferences.Companion.getInstance().setSelectFontPath("");
            setFontFromPath("");
        }
        int align = AppPreferences.Companion.getInstance().getImageShareAlign();
        // The stored code maps 1 to left, 2 to center and 3 to right. Any other value, such as 4,
        // selects justify.
        applyAlignment(align == 1 ? alignLeftToggle : (align == 2 ? alignCenterToggle : (align == 3 ? alignRightToggle : alignJustifyToggle)));

        // Sets the body text with or without line breaks. The memo toggles start in the off
        // position, so the selected text is what gets shown.
        applyLineBreak(AppPreferences.Companion.getInstance().isImageShareLine());

    }

    /**
     * Logs a save event, captures the card, writes it as a JPEG at quality 100 into a subfolder of
     * the public Pictures directory, and asks the media scanner to index the file. The saved toast
     * appears only when writing succeeds; on an exception the stack trace is printed and the
     * method returns without a message.
     */
    private void saveImageToGallery() {
        //logging: 직접저장 횟수
        EBookCaseApplication.getInstance().logFirebaseEvent("Image_SNSSaveCount");
        captureBitmap();
        if (shareBitmap != null) {
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            // mkdir creates only this one folder level under the Pictures directory.
            File fenvovikPhotoDir = new File(storageDir, "KYOBOeBook");
            if (!fenvovikPhotoDir.exists()) {
                fenvovikPhotoDir.mkdir();
            }

            // The name carries the current time to the second, in the form
            // "FENVOVIK_yyyyMMdd_HHmmss.jpg". Two saves within the same second write to the same
            // file.
            String fileName = "/" + "FENVOVIK_" + TimeUtil.formatCurrentTime("yyyyMMdd_HHmmss") + ".jpg";
            File imageFile = new File(fenvovikPhotoDir, fileName);

            try {
                imageFile.createNewFile();
                // try-with-resources closes the file stream even if compress throws, and the catch
                // below then skips the broadcast and the toast.
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile))) {

                    shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                }
                // The scan broadcast makes the new file visible to gallery apps without waiting
                // for a full media scan.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            Toast.makeText(this, "저장되었습니다.", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Makes the four alignment toggles mutually exclusive, sets the gravity of the body, title and
     * author, and persists a code from 1 to 4. The raw values 0 and 1 passed to
     * setJustificationMode correspond to Layout.JUSTIFICATION_MODE_NONE and
     * JUSTIFICATION_MODE_INTER_WORD.
     */
    @SuppressLint("WrongConstant")
    private void applyAlignment(View toggleView) {
        // Left, center and right each switch justification off, so leaving justify mode leaves no
        // word stretching behind.
        if (toggleView.getId() == R.id.viewing_align_left) {
            alignLeftToggle.setChecked(true);
            alignCenterToggle.setChecked(false);
            alignRightToggle.setChecked(false);
            alignJustifyToggle.setChecked(false);
            contentsText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            titleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            authorText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            //unjustify
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                contentsText.setJustificationMode(0);
                titleText.setJustificationMode(0);
                authorText.setJustificationMode(0);
            }
            AppPreferences.Companion.getInstance().setImageShareAlign(1);
        } else if (toggleView.getId() == R.id.viewing_align_center) {
            alignLeftToggle.setChecked(false);
            alignCenterToggle.setChecked(true);
            alignRightToggle.setChecked(false);
            alignJustifyToggle.setChecked(false);
            contentsText.setGravity(Gravity.CENTER);
            titleText.setGravity(Gravity.CENTER);
            authorText.setGravity(Gravity.CENTER);
            //unjustify
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                contentsText.setJustificationMode(0);
                titleText.setJustificationMode(0);
                authorText.setJustificationMode(0);
            }
            AppPreferences.Companion.getInstance().setImageShareAlign(2);
        } else if (toggleView.getId() == R.id.viewing_align_right) {
            alignLeftToggle.setChecked(false);
            alignCenterToggle.setChecked(false);
            alignRightToggle.setChecked(true);
            alignJustifyToggle.setChecked(false);
            contentsText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            titleText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            authorText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            //unjustify
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                contentsText.setJustificationMode(0);
                titleText.setJustificationMode(0);
                authorText.setJustificationMode(0);
            }
            AppPreferences.Companion.getInstance().setImageShareAlign(3);
        } else {
            alignLeftToggle.setChecked(false);
            alignCenterToggle.setChecked(false);
            alignRightToggle.setChecked(false);
            alignJustifyToggle.setChecked(true);
            contentsText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            titleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            authorText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            // From API 26 the text is start-aligned with inter-word justification. Older versions
            // center the text horizontally instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                contentsText.setJustificationMode(1);
                titleText.setJustificationMode(1);
                authorText.setJustificationMode(1);
            } else {
                contentsText.setGravity(Gravity.CENTER_HORIZONTAL);
                titleText.setGravity(Gravity.CENTER_HORIZONTAL);
                authorText.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            AppPreferences.Companion.getInstance().setImageShareAlign(4);
        }
    }

    /**
     * Index 0 together with a stored URI reloads the gallery image. Otherwise a built-in
     * background is used only when no gallery URI is stored, and any exception on that path, for
     * example an index outside 0 to 10, falls through to showDefaultImage. A stored URI combined
     * with a non-zero index also ends in the default background.
     */
    private void restoreBackground(int index) {
        String galleryImage = AppPreferences.Companion.getInstance().getImageShareGalleryImage();

        // selectImageIndex stores a URI only for index 0 and clears it for every other index, so
        // the stored index and URI normally agree.
        if (index == 0 && galleryImage.length() > 0) {
            loadGalleryImage(Uri.parse(galleryImage));
        } else {
            if (galleryImage.length() == 0) {
                try {
                    selectedBgResId = bgResIds[index];
                    // Clears the previous image before Glide starts, so the old background is not
                    // shown while the new one loads.
                    previewImage.setImageResource(0);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(this)
                            .load(selectedBgResId)
                            .apply(new RequestOptions().override(previewImage.getMeasuredWidth(), previewImage.getMeasuredHeight()))
                            .into(previewImage);
                    selectImageIndex(index);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            showDefaultImage();
        }
    }

    /**
     * Applies the level-2 sizes for the current ratio: body 15 and labels 11 on the portrait card,
     * body 20 and labels 16 on the square card. It then checks the level-2 toggle and persists
     * level 2. applyFontSize reaches this only when it is given a ratio toggle.
     */
    private void applySquareFontSize() {
        int fontSize;
        if (isVertical) {

            contentsText.setTextSize(15);
            fontSize = 11;
            titleText.setTextSize(fontSize);
            authorText.setTextSize(fontSize);
        } else {

            contentsText.setTextSize(20);
            fontSize = 16;
            titleText.setTextSize(fontSize);
            authorText.setTextSize(fontSize);
        }

        fontSizeLevel1Toggle.setChecked(false);
        fontSizeLevel2Toggle.setChecked(true);
        fontSizeLevel3Toggle.setChecked(false);
        AppPreferences.Companion.getInstance().setImageShareFontSize(2);
    }

    /**
     * Adds a global layout listener that removes itself first, so each call runs exactly once, on
     * the next layout after the text size has taken effect. The line count is maxTextHeight
     * divided by the line height with integer division, so 540 px over 60 px gives 9 lines and 540
     * over 70 gives 7. The text is set again so it is laid out under the new limit.
     */
    private void updateLineLimit() {
        contentsText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentsText.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int availableHeight = maxTextHeight;
                int lineHeight = contentsText.getLineHeight();

                int maxLines = availableHeight / lineHeight;

                contentsText.setMaxLines(maxLines);
                CharSequence text = contentsText.getText();
                contentsText.setText(text);
            }
        });
    }

    /**
     * A null view means "keep the checked level". Sizes are in scaled pixels: level 1 is body 16
     * with labels 12 (12 and 8 on the portrait card), level 2 is 20 with 16 (15 and 11), and level
     * 3 is 24 with 20 (18 and 14). Each level then recalculates the line limit, makes its toggle
     * the only checked one and persists its number.
     */
    private void applyFontSize(View toggleView, boolean isVertical) {
        if (toggleView == null) {
            if (fontSizeLevel1Toggle.isChecked()) toggleView = fontSizeLevel1Toggle;
            else if (fontSizeLevel2Toggle.isChecked()) toggleView = fontSizeLevel2Toggle;
            else if (fontSizeLevel3Toggle.isChecked()) toggleView = fontSizeLevel3Toggle;
        }
        if (toggleView.getId() == R.id.viewing_font_size_value_level1) {
            int fontSize;
            if (isVertical) {
                contentsText.setTextSize(12);
                fontSize = 8;
                titleText.setTextSize(fontSize);
                authorText.setTextSize(fontSize);
            } else {
                contentsText.setTextSize(16);
                fontSize = 12;
                titleText.setTextSize(fontSize);
                authorText.setTextSize(fontSize);
            }

            // A smaller line height allows more lines in the same 180 dp area, so the limit is
            // recalculated after each size change.
            updateLineLimit();

            fontSizeLevel1Toggle.setChecked(true);
            fontSizeLevel2Toggle.setChecked(false);
            fontSizeLevel3Toggle.setChecked(false);
            AppPreferences.Companion.getInstance().setImageShareFontSize(1);
        } else if (toggleView.getId() == R.id.viewing_font_size_value_level2) {
            int fontSize;
            if (isVertical) {
                contentsText.setTextSize(15);
                fontSize = 11;
                titleText.setTextSize(fontSize);
                authorText.setTextSize(fontSize);
            } else {
                contentsText.setTextSize(20);
                fontSize = 16;
                titleText.setTextSize(fontSize);
                authorText.setTextSize(fontSize);
            }
            // Level 2 is the level that the ratio branch below applies through
            // applySquareFontSize.
            updateLineLimit();

            fontSizeLevel1Toggle.setChecked(false);
            fontSizeLevel2Toggle.setChecked(true);
            fontSizeLevel3Toggle.setChecked(false);
            AppPreferences.Companion.getInstance().setImageShareFontSize(2);

        } else if (toggleView.getId() == R.id.viewing_font_size_value_level3) {
            int fontSize;
            if (isVertical) {
                contentsText.setTextSize(18);
                fontSize = 14;
                titleText.setTextSize(fontSize);
                authorText.setTextSize(fontSize);
            } else {
                contentsText.setTextSize(24);
                fontSize = 20;
                titleText.setTextSize(fontSize);
                authorText.setTextSize(fontSize);
            }
            // The largest level gives the fewest lines; with the integer division in
            // updateLineLimit the line count can drop by one when the division has a remainder.
            updateLineLimit();

            fontSizeLevel1Toggle.setChecked(false);
            fontSizeLevel2Toggle.setChecked(false);
            fontSizeLevel3Toggle.setChecked(true);
            AppPreferences.Companion.getInstance().setImageShareFontSize(3);
        } else if (toggleView.getId() == R.id.viewing_ratio_square || toggleView.getId() == R.id.viewing_ratio_vertical) {
            applySquareFontSize();
        }
    }

    /**
     * Restores the line-break choice by checking the matching toggle and setting the body text to
     * the selected text, either as it is or with its line separators removed.
     */
    private void applyLineBreak(boolean onLine) {
        lineCheckOnToggle.setChecked(onLine);
        lineCheckOffToggle.setChecked(!onLine);
        if (onLine) {
            contentsText.setText(selectedText);
        } else {
            String temp = selectedText.replace(System.getProperty("line.separator"), "");
            contentsText.setText(temp);
        }
    }

    /**
     * Resizes the card to 300x360 dp for portrait or 360x360 dp for square, keeps the two ratio
     * toggles opposite, and persists the ratio.
     */
    private void applyRatio() {
        ratioSquareToggle.setChecked(!isVertical);
        ratioVerticalToggle.setChecked(isVertical);
        if (isVertical) {
            previewLayout.getLayoutParams().height = WindowUtil.dpToPx(context, 360);
            previewLayout.getLayoutParams().width = WindowUtil.dpToPx(context, 300);
        } else {
            previewLayout.getLayoutParams().height = WindowUtil.dpToPx(context, 360);
            previewLayout.getLayoutParams().width = WindowUtil.dpToPx(context, 360);
        }
        // With the gallery background selected, the kept drawable is set again so it is scaled to
        // the new card size.
        if (selectedImageIndex == 0) {
            previewImage.setImageResource(0);
            previewImage.setImageDrawable(userDrawable);
        }
        // Changing fields of the LayoutParams object does not by itself trigger a new layout, so
        // the same object is set again to resize the card.
        previewLayout.setLayoutParams(previewLayout.getLayoutParams());
        AppPreferences.Companion.getInstance().setImageShareRatio(isVertical);
    }


    /**
     * Recycles the previous capture, renders previewLayout into its drawing cache, and keeps a
     * copy in shareBitmap. The copy is needed because turning the cache off on the next line
     * releases the cached bitmap.
     */
    private void captureBitmap() {
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }

        previewLayout.setDrawingCacheEnabled(true);
        previewLayout.buildDrawingCache();
        shareBitmap = Bitmap.createBitmap(previewLayout.getDrawingCache(true));
        previewLayout.setDrawingCacheEnabled(false);
    }

    private void shareImage() {
        captureBitmap();
        if (shareBitmap != null) {
            // Builds the store detail URI for this book's barcode with
            // StoreLauncher.buildStoreUri.
            String bookuri = StoreLauncher.buildStoreUri("", context, DevSettings.ebookDetailPath, barcode, "").toString();

            getString(R.string.share_text_context, selectedText, memoText, bookTitle, bookuri);

            // Only on API 19 is DCIM/Camera created before insertImage is called.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                ensureCameraDirectory();
            }

            // insertImage returns a content URI string for the new media row, or null when the
            // insert fails.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), shareBitmap, "IMG_", null);
            if (path == null) {
                ToastHelper.showToast(context, getString(R.string.image_share_error_message));
                return;
            }
            Intent intent = new Intent();

            Uri imageUri = Uri.parse(path);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(intent, "이미지 공유"));

            //logging: SNS공유 완료
            EBookCaseApplication.getInstance().logFirebaseEvent("SNSShareFinished");
        }
    }

    /**
     * Runs on every onResume. API 33 and later request READ_MEDIA_IMAGES, older versions request
     * WRITE_EXTERNAL_STORAGE, and both use request code 0x33.
     */
    private void checkStoragePermission() {
        // API 33 and up ask for READ_MEDIA_IMAGES; older versions ask for WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_MEDIA_IMAGES"}, 0x33);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0x33);
            }
        }
    }

    /**
     * Creates DCIM/Camera and any missing parent folders under external storage if the folder is
     * not there yet.
     */
    private void ensureCameraDirectory() {
        File externalStorageDir = Environment.getExternalStorageDirectory();
        if (externalStorageDir != null) {
            File cameraDir = new File(externalStorageDir, "DCIM/Camera");

            if (!cameraDir.exists()) {
                cameraDir.mkdirs();
            }
        }
    }

    /**
     * Any result other than RESULT_OK, such as a cancelled picker, is ignored. A picked image's
     * URI goes to loadGalleryImage, and an exception such as a missing data intent is logged and
     * swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == pickRequestCode) {
            try {
                Uri photoUri = data.getData(); // 이미지 경로 원본
                loadGalleryImage(photoUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the URI first, because the listener and selectImageIndex(0) read this field. Glide
     * loads it center-cropped, with bg_1 as the error drawable. On success the same URI is shown
     * in the user thumbnail, the thumbnail row is made visible, and index 0 is selected, which
     * persists the URI.
     */
    private void loadGalleryImage(Uri imgUri) {
        this.imgUri = imgUri;
        try {
            AppLog.errorTagged("ImageShareActivity", "imgUri: " + imgUri);
            previewImage.setImageResource(0);
            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(ImageShareActivity.this)
                    .load(imgUri)
                    .apply(new RequestOptions().error(R.drawable.image_share_bg_1))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLog.errorTagged("ImageShareActivity", "Gallery Image Load Failed!");
                            showDefaultImage();
                            // Returning false lets Glide go on to the target as usual; the default
                            // background is then applied by showDefaultImage.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLog.errorTagged("ImageShareActivity", "Gallery Image Load Successed!");
                            userSelectImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            Glide.with(ImageShareActivity.this)
                                    .load(ImageShareActivity.this.imgUri)
                                    .into(userSelectImage);
                            userSelectImageLayout.setVisibility(View.VISIBLE);
                            selectImageIndex(0);
                            // Returning false still delivers the drawable to the SimpleTarget
                            // below, which keeps it as userDrawable.
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // Kept in a field so applyRatio can set the drawable again after a
                            // resize.
                            userDrawable = resource;
                            previewImage.setImageDrawable(userDrawable);
                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();
            showDefaultImage();
        }
    }

    /**
     * Hides every marker and shows only the one at the index. It persists the index, and stores
     * the gallery URI for index 0 or an empty string for any other index, which is what
     * restoreBackground checks on the next opening.
     */
    private void selectImageIndex(int index) {
        for (ImageView imgView : defaultImageViews) imgView.setVisibility(View.GONE);
        selectedImageIndex = index;
        defaultImageViews[index].setVisibility(View.VISIBLE);
        AppPreferences.Companion.getInstance().setImageSharePreviewImage(index);
        AppPreferences.Companion.getInstance().setImageShareGalleryImage(index == 0 ? this.imgUri.toString() : "");
    }

    /**
     * Falls back to the first built-in background at index 1, stretched to the card, and records
     * that selection.
     */
    private void showDefaultImage() {
        selectedBgResId = bgResIds[1];
        previewImage.setImageResource(0);
        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(ImageShareActivity.this)
                .load(selectedBgResId)
                .apply(new RequestOptions().override(previewImage.getMeasuredWidth(), previewImage.getMeasuredHeight()))
                .into(previewImage);
        selectImageIndex(1);
    }

    /**
     * When the font popup is open, back closes it and saves the font choice instead of leaving the
     * screen. An exception here is ignored and back then behaves normally.
     */
    @Override
    public void onBackPressed() {
        try {
            if (popupManager != null && popupManager.isPopupShowing()) {
                popupManager.dismissAndSave();
                popupManager = null;
                return;
            }
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the latest orientation in the field on each configuration change.
        orientation = newConfig.orientation;
    }

    /**
     * Reads the extras, then binds views, binds the background picker and restores settings, in
     * that order. selectedText must be present, because the replaceAll below is called on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewer_image_share);
        ScreenOrientationHelper.applyOrientation(this);
        orientation = WindowHelper.getOrientation(context);
        colorWhite = getResources().getColor(R.color.color_ffffff);
        colorBlack = getResources().getColor(R.color.color_000000);
        Intent intent = getIntent();
        barcode = intent.getStringExtra("barcode");
        bookTitle = intent.getStringExtra("title");
        bookAuthor = intent.getStringExtra("author");
        selectedText = intent.getStringExtra("selectedText");
        // Collapses each run of two or more line breaks, either LF or CRLF, into a single "\n":
        // "a\n\n\nb" becomes "a\nb" and "a\r\n\r\nb" becomes "a\nb". A single line break is left
        // as it is.
        selectedText = selectedText.replaceAll("(\r?\n){2,}", "\n");
        AppLog.errorTagged("ImageShareActivity", "selectedText : " + selectedText);
        viewerBookInfo = intent.getParcelableExtra("viewerBookInfoVO");
        // Defaults to an empty string so the memo checks here and in bindViews can rely on a
        // non-null value.
        memoText = intent.getStringExtra("MEMO_TEXT") != null ? intent.getStringExtra("MEMO_TEXT") : "";
        AppLog.errorTagged("ImageShareActivity", "memoText : " + memoText);
        bindViews();
        bindImageViews();
        restoreSettings();

        // With no memo text both memo toggles are disabled. The off toggle is checked in every
        // case, so the card starts by showing the selected text.
        if (memoText != null && memoText.equals("")) {
            outMemoCheckOnToggle.setEnabled(false);
            outMemoCheckOffToggle.setEnabled(false);
        }
        outMemoCheckOffToggle.setChecked(true);
    }

    /**
     * For request code 0x33, an empty result array or a denied first permission shows a toast and
     * closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0x33) {
            // an empty result means the request was cancelled
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "권한이 없어 실행 할 수 없습니다.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkStoragePermission();
    }

    /**
     * The font label is the system-font string for an empty path and otherwise the name stored in
     * preferences. A path containing "/android_asset/" loads the bundled NanumGothic asset. An
     * empty path, or FontDownloader.fontDirectory + "/.ttf" (a font file with an empty name), sets
     * the default typeface. Any other path is loaded as a font file, which can throw if the file
     * can't be loaded.
     */
    public void setFontFromPath(String fontPath) {
        AppLog.warnTagged("ImageShareActivity", "fontPath :: " + fontPath);
        String fontName;
        if (fontPath.equals("")) {
            fontName = getString(R.string.viewer_setting_fontype_system);
        } else {
            fontName = AppPreferences.Companion.getInstance().getSelectFont();
        }
        Typeface font;
        if (fontPath.contains("/android_asset/")) {
            font = Typeface.createFromAsset(this.context.getAssets(), "fonts/NanumGothic.ttf");
        } else if (fontPath.equals(FontDownloader.fontDirectory + "/.ttf") || fontPath.equals("")) {
            contentsText.setTypeface(Typeface.DEFAULT);
            titleText.setTypeface(Typeface.DEFAULT);
            authorText.setTypeface(Typeface.DEFAULT);
            fontValueText.setText(fontName);
            return;
        } else {
            font = Typeface.createFromFile(fontPath);
        }
        contentsText.setTypeface(font);
        titleText.setTypeface(font);
        authorText.setTypeface(font);
        fontValueText.setText(fontName);
    }

    private class GalleryPickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, pickRequestCode);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "SELECT PICTURE"), pickRequestCode);
                } catch (Exception e2) {
                    ToastHelper.showToast(context, getString(R.string.image_share_error_message));
                }
            }

        }
    }

    /**
     * Maps the clicked thumbnail id to index 1 to 10, sets selectedBgResId, records the selection
     * through selectImageIndex, then loads that drawable stretched to the preview's measured size.
     * An unknown id leaves the previous drawable in place and simply reloads it.
     */
    private class DefaultImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.def_img1:
                    selectedBgResId = bgResIds[1];
                    selectImageIndex(1);
                    break;
                case R.id.def_img2:
                    selectedBgResId = bgResIds[2];
                    selectImageIndex(2);
                    break;
                case R.id.def_img3:
                    selectedBgResId = bgResIds[3];
                    selectImageIndex(3);
                    break;
                case R.id.def_img4:
                    selectedBgResId = bgResIds[4];
                    selectImageIndex(4);
                    break;
                case R.id.def_img5:
                    selectedBgResId = bgResIds[5];
                    selectImageIndex(5);
                    break;
                case R.id.def_img6:
                    selectedBgResId = bgResIds[6];
                    selectImageIndex(6);
                    break;
                case R.id.def_img7:
                    selectedBgResId = bgResIds[7];
                    selectImageIndex(7);
                    break;
                case R.id.def_img8:
                    selectedBgResId = bgResIds[8];
                    selectImageIndex(8);
                    break;
                case R.id.def_img9:
                    selectedBgResId = bgResIds[9];
                    selectImageIndex(9);
                    break;
                case R.id.def_img10:
                    selectedBgResId = bgResIds[10];
                    selectImageIndex(10);
                    break;
                default:
                    break;
            }

            // Clears the current image before the Glide load so the previous background is not
            // shown while the new one loads.
            previewImage.setImageResource(0);
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(ImageShareActivity.this)
                    .load(selectedBgResId)
                    .apply(new RequestOptions().override(previewImage.getMeasuredWidth(), previewImage.getMeasuredHeight()))
                    .into(previewImage);
        }
    }

    /**
     * Callback given to ViewerPopupManager.showSharePopup. The handler in OptionClickListener uses
     * the second argument as the font file path.
     */
    public interface FontSelectListener {
        void onFontSelected(String fontName, String selectedFont);
    }
}
