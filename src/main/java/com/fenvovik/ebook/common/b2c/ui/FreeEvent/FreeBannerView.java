/*
 * Shows one event banner image read through BookDao and decides what a tap on it does. The
 * constructor inflates the layout, then loadBanner checks the end date, loads the
 * already-downloaded image file with Picasso and picks a click target: an ACTION_VIEW intent for
 * the banner's location URL, or this view's onClick, which forwards to a BannerClickListener. Any
 * exception while loading falls back to the onClick path.
 */
package com.fenvovik.ebook.common.b2c.ui.FreeEvent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.model.EventBannerInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.db.BookDao;

public class FreeBannerView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private View rootView;
    private ImageView bannerImage;
    private BannerClickListener listener;

    public FreeBannerView(Context context) {
        super(context);
        inflateLayout(context);
        loadBanner();
    }

    private void inflateLayout(Context context) {
        this.context = context;
        // With a non-null parent, inflate attaches the layout to this view and returns that
        // parent, so rootView is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_free_banner, this);
        bannerImage = rootView.findViewById(R.id.event_banner);
    }

    private void loadBanner() {
        try {
            final EventBannerInfo banner = BookDao.getInstance().selectEventBanner();

            Calendar nowTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();
            // yyyyMMdd parses to local midnight at the start of the end date; the check below adds
            // 86,399,999 ms (24*60*60*1000 - 1, small enough for int arithmetic) to reach that
            // day's final millisecond.
            endTime.setTimeInMillis(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(banner.getEndDate()).getTime());
            // the banner stays valid until the last millisecond of its end date
            if (endTime.getTimeInMillis() + 24 * 60 * 60 * 1000 - 1 >= nowTime.getTimeInMillis()) {
                String bannerDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + AppConfig.downloadRoot + AppConfig.downloadBookDirectory + File.separator + "banner";
                // Keeps the text after the last slash, e.g. an image URL ending in "/img/a.png"
                // gives "a.png"; with no slash lastIndexOf gives -1 and the whole string is kept.
                String bannerFileName = banner.getImgUrl().substring(banner.getImgUrl().lastIndexOf("/") + 1);

                File bannerFile = new File(bannerDir, bannerFileName);
                // Only a file already present in the banner directory is shown; returning when it
                // is absent leaves the image with no click listener.
                if (bannerFile.exists()) {
                    String imgUrl = "file://" + bannerDir + File.separator + bannerFileName;
                    Picasso.get().load(imgUrl).into(bannerImage);
                    String mbgYn = banner.getMbgYn();
                    if (mbgYn != null) {
                        if (mbgYn.equals("Y")) {
                            bannerImage.setBackgroundColor(Color.parseColor(banner.getMbgColor()));
                        }
                    }
                } else {
                    return;
                }

                // mobileUrlYn is not null-checked, so a null value throws and the catch block sets
                // this view as the listener, as it does for a null banner, an unparsable date or a
                // bad colour string.
                if (banner.getMobileUrlYn().equals("Y")) {
                    bannerImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(banner.getLocationUrl()));
                            intent.setAction(Intent.ACTION_VIEW);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    bannerImage.setOnClickListener(this);
                }
            } else {
                bannerImage.setOnClickListener(this);
            }
        } catch (Exception e) {
            bannerImage.setOnClickListener(this);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == bannerImage) {
            if (listener != null) {
                EBookCaseApplication.getInstance().logFirebaseEvent("FreetapEventCount");
                listener.onBannerClick();
            }
        }
    }

    /**
     * The listener is read on each tap, so registering it after the constructor has run loadBanner
     * still takes effect.
     */
    void setOnBannerClickListener(BannerClickListener listener) {
        this.listener = listener;
    }

    interface BannerClickListener {

        void onBannerClick();
    }
}
