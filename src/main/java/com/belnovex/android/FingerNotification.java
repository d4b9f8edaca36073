/*
 * Turns a push message Bundle into a posted Android notification, drawn either with the system
 * BigText or BigPicture styles or with custom RemoteViews layouts. Setters store icon, color, LED,
 * sound, vibration, badge, timeout and channel settings on the instance. showNotification then
 * stores the Bundle, reads font and background colors from it, and branches on whether custom
 * colors were given and whether the image URL carries a title query parameter. Images are fetched
 * asynchronously through BelnoVexManager; each success callback posts the image variant and each
 * error callback posts a text-only variant. Below API 26, sound, vibration and lights go on the
 * builder; from API 26 they go into a NotificationChannel, which is created when the app has none.
 * The Context is a static field, so the most recent constructor call sets the Context that every
 * instance and the static deleteChannel use.
 */
package com.belnovex.android;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FingerPush에서 수신된 Message Data로 Notification을 생성하고 보여줍니다.
 */
@SuppressWarnings("ResourceType")
public class FingerNotification {

    /**
     * Fallback returned by getVibratePattern when the system pattern resource cannot be read. In
     * Android's pattern format the first entry is the initial delay, and the later entries
     * alternate vibrate and pause durations in milliseconds.
     */
    private static final long[] defaultVibratePattern = {0, 250, 250, 250};

    /**
     * Shared by all instances and read by the static deleteChannel, so it holds whichever Context
     * was passed to the last constructor call, and it stays null until one is constructed.
     */
    private static Context context = null;

    /** Small Icon */
    protected int iconResId = 0;
    /** 설정된 Color */
    protected int color = 0;
    /** Notification LED Color */
    private int ledColor = -1;
    /** Notification LED On Duration */
    private int ledOnTime = -1;
    /** Notification LED Off Duration */
    private int ledOffTime = -1;

    /**
     * Passed to every notify call. Posting again with the same id replaces the notification
     * already on screen, so with the default 1 each message replaces the last one unless distinct
     * ids are set.
     */
    private int notificationId = 1;
    /**
     * 0 or less leaves the number label alone; 1 to 999 is shown as digits and anything larger as
     * "999+" in the custom layouts.
     */
    private int number = 0;
    /**
     * Null means getSoundUri falls back to the default notification ringtone.
     */
    private Uri soundUri = null;
    /**
     * The builders pass this to setTimeoutAfter on API 26+ whenever it is not -1, so the initial 0
     * is passed too unless setTimeout changes it.
     */
    private long timeout;
    /**
     * Null means "use the system default". getVibratePattern fills this with the system pattern on
     * first use, so later calls reuse the cached copy.
     */
    private long[] vibratePattern = null;
    /**
     * Message of the current showNotification call. Every getter that reads title, message, time
     * or image keys depends on it being set first.
     */
    private Bundle data;

    /** Large Icon */
    private Bitmap largeIcon;
    /** Channel ID */
    private String channelId;
    /** Channel 이름 */
    private String channelName;
    /** Channel 설명 */
    private String channelDescription;
    /**
     * Read only when a channel is created on API 26+.
     */
    private boolean showBadge= true;
    /**
     * Passed to NotificationCompat.Builder.setColorized on API 26+ only.
     */
    private boolean colorized= true;
    /**
     * Starts true. parseStyleFromData sets it false when a message has neither data.fontcolor nor
     * data.bgcolor, and nothing here sets it back, so once false it stays false for later messages
     * on the same instance.
     */
    private boolean hasCustomStyle = true;
    /**
     * Holds a validated "#RRGGBB" string from the message. parseStyleFromData assigns it only on a
     * valid value, so a later message without one keeps the earlier color.
     */
    private String fontColor;
    /**
     * parseStyleFromData resets this on every message to the app's notification_bg_color resource
     * as "#aarrggbb", then replaces it with data.bgcolor when that is a valid "#RRGGBB".
     */
    private String backgroundColor;

    /**
     * Overwrites the shared static Context, so it affects every other instance as well.
     */
    public FingerNotification(Context context) {
        FingerNotification.context = context;
    }

    /**
     * 사용할 Channel을 생성 합니다.
     * API 26(Android Oreo) 미만의 버전에서는 호출 해도 아무런 효과 없습니다.
     *
     * @param id Notification Channel ID
     * @param name Notification Channel 이름
     */
    public void createChannel(String id, String name) {
        // The fields are stored before the channel is created because createNotificationChannel
        // reads them through the getters; the getters return null below API 26, so the stored
        // values have no effect there.
        this.channelId = id;
        this.channelName = name;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    /**
     * 사용할 Channel을 생성 합니다.
     * API 26(Android Oreo) 미만의 버전에서는 호출 해도 아무런 효과 없습니다.
     *
     * @param id Notification Channel ID
     * @param name Notification Channel 이름
     * @param description Notification Channel 설명
     */
    public void createChannel(String id, String name, String description) {
        // An empty or null description makes getChannelDescription return null, so the channel is
        // created without a description.
        this.channelId = id;
        this.channelName = name;
        this.channelDescription = description;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    /**
     * API 26(Oreo) 이상의 버전에서 Notification Channel을 삭제 합니다.
     * API 26(Oreo) 미만의 버전에서는 호출 되어도 아무런 효과 없습니다.
     *
     * @param id 삭제할 Channel ID
     */
    public static void deleteChannel(String id) {
        // Uses the static Context, so a FingerNotification must have been constructed earlier in
        // the process for this call to reach the system service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(NotificationManager.class);
            notificationManager.deleteNotificationChannel(id);
        }
    }

    /**
     * Notification 아이콘의 색상값을 설정합니다.
     * fontColor가 설정되지 않은 경우 제목 색상으로도 사용됩니다.
     *
     * @param color Color값
     */
    public void setColor(int color) {
        // 0 counts as unset: getIconColor then parses a framework resource instead, and
        // resolveFontColorOrDefault does the same lookup.
        this.color = color;
    }

    /**
     * Notification 뷰의 색상이 적용 할지 여부를 설정 합니다.
     *
     * @param colorized colorized(true), monochromatic(false)
     */
    public void setColorized(boolean colorized) {
        this.colorized = colorized;
    }

    /**
     * Notification 뷰에 표시될 작은 아이콘을 설정 합니다.
     *
     * @param resId 설정할 Small Icon의 Resource ID
     */
    public void setIcon(int resId) {
        // 0 counts as unset, in which case getSmallIconResId uses the application's launcher icon.
        this.iconResId = resId;
    }

    /**
     * Notification에 첨부될 Large Icon을 개발자가 직접 설정합니다.
     *
     * @param largeIcon 적용할 Large Icon의 Bitmap 오브젝트
     */
    public void setLargeIcon(Bitmap largeIcon) {
        // Used by both the custom layouts and buildNotificationBuilder; if never set, a null
        // bitmap is passed and no large icon is shown.
        this.largeIcon = largeIcon;
    }

    /**
     * Notification을 보여줄때 LED를 켤수 있는 설정을 지원 합니다. API 26(Oreo) 이상에서는 Channel 생성 시
     * LED 색상이 적용 됩니다.
     *
     * @param color 색상
     * @param flashTimeMillis 켜진 시간 (ms)
     * @param cloedTimeMillis 꺼진 시간 (ms)
     */
    public void setLights(int color, int flashTimeMillis, int cloedTimeMillis) {
        // Each of the three values keeps -1 until set, and each is resolved from framework
        // resources separately when it is still -1. Below API 26 all three go to the builder; on
        // API 26+ only the color reaches the channel, and a channel keeps the settings it was
        // created with.
        this.ledColor = color;
        this.ledOnTime = flashTimeMillis;
        this.ledOffTime = cloedTimeMillis;
    }

    /**
     * Notification Identifier
     *
     * @param id Notification Identification
     */
    public void setNotificationIdentifier(int id) {
        // Later posts with the same id replace the notification shown under it.
        this.notificationId = id;
    }

    /**
     * Notification에 표시할 숫자를 설정 합니다. <br>
     * 0 이면 표시 하지 않습니다. 999보다 크면 999+로 표시 합니다.
     *
     * @param number 숫자
     */
    public void setNumber(int number) {
        // Only stored here; createSmallContentView, applyLegacyContent and applyCircleBackground
        // turn it into the label text, and buildNotificationBuilder passes it to setNumber.
        this.number = number;
    }

    /**
     * API 26(Android Oreo) 이상에서 Channel 생성 시 적용 됩니다.
     *
     * @param showBadge 배지 아이콘 표시 유무 (true:표시, false:표시 안함)
     */
    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    /**
     * Notification을 보여줄때 사운드를 설정합니다. API 26(Oreo) 이상에서는 Channel 생성 시 적용 됩니다.
     *
     * @param soundUri 사운드 리소스
     */
    public void setSound(Uri soundUri) {
        this.soundUri = soundUri;
    }

    /**
     * Notification을 자동 제거 하는 시간을 설정 합니다. API 26(Oreo) 이상의 버전에서만 적용 됩니다.
     *
     * @param timeoutMillis Timeout을 설정할 시간(Millisecond)
     */
    public void setTimeout(long timeoutMillis) {
        // Used only on API 26+, where any value other than -1 is handed to setTimeoutAfter.
        this.timeout = timeoutMillis;
    }

    /**
     * Notification을 보여줄때 진동을 설정합니다. API 26(Oreo) 이상에서는 Channel 생성 시 적용 됩니다.
     *
     * @param pattern 진동 패턴
     */
    public void setVibrate(long[] pattern) {
        // A non-null array is used as is on the builder or the channel; null restores the
        // system-default lookup in getVibratePattern.
        this.vibratePattern = pattern;
    }

    /**
     * FingerPush에서 수신된 Message Data 번들로 Notification을 보여줍니다.
     * 번들의 각 아이템은 "data." + 아이템명으로 접근합니다. <br/>
     * 색상관련 정보의 값은 "#FFFFFF" 형태의 칼라값을 사용 합니다.
     *
     * @param data Data 번들
     * @param pi 수신된 Intent 오브젝트
     */
    public void showNotification(Bundle data, PendingIntent pi) {
        // A null Bundle only logs an error, and nothing is posted.
        if (data == null) {
            Log.e("FingerNotification", "Bundle Data가 null 입니다.");
            return;
        }
        // Stored before anything else because parseStyleFromData and every later getter read the
        // message from this field.
        this.data = data;
        // Must run before hasCustomStyle is checked, since this call is what can turn the flag off
        // for the message.
        parseStyleFromData();
        // Four paths follow: with custom colors or without, each split on whether data.imgUrl has
        // a non-empty title query parameter. Only the title case downloads from the URL rewritten
        // by buildImageUrl before anything is shown.
        if (hasCustomStyle()) {
            // The image fetched from the rewritten URL fills the dedicated image layout in
            // showImageNotification.
            if (hasTitleInImageUrl()) {
                BelnoVexManager.getInstance(context).getAttachedImageURL(buildImageUrl(), new NetworkUtility.NetworkBitmapListener() {
                            @Override
                            public void onComplete(String code, String message, Bitmap image) {
                                showImageNotification(pi, image);
                            }

                            @Override
                            public void onError(String code, String message) {
                                // If the title image fails, the message still shows with the
                                // custom colored layout, without that image.
                                showNotificationWithImage(pi);
                            }
                        });
            } else {
                showNotificationWithImage(pi);
            }
        } else {
            // Without custom colors the same title-image check runs, but the fallback is the
            // system-styled notification.
            if (hasTitleInImageUrl()) {
                BelnoVexManager.getInstance(context).getAttachedImageURL(buildImageUrl(), new NetworkUtility.NetworkBitmapListener() {
                            @Override
                            public void onComplete(String code, String message, Bitmap image) {
                                showImageNotification(pi, image);
                            }

                            @Override
                            public void onError(String code, String message) {
                                // The download error falls back to the system BigText or
                                // BigPicture path.
                                showPlainNotification(pi);
                            }
                        });
            } else {
                showPlainNotification(pi);
            }
        }
    }

    /** 사용자 지정 뷰로 Notification을 보여준다. 첨부 이미지가 있으면 내려받아 함께 보여준다. */
    private void showNotificationWithImage(PendingIntent pi) {
        // This builder sets no title or text because the custom RemoteViews built next carry them.
        final NotificationCompat.Builder builder = buildBasicBuilder(pi);

        // Built before any download so both callbacks can reuse the same header view.
        final RemoteViews contentView = createSmallContentView();
        // Only data.img equal to "1" triggers a download of data.imgUrl; on failure the
        // notification is still posted, without the picture.
        if (hasImage()) {
            BelnoVexManager.getInstance(context).getAttachedImageURL(data.getString("data.imgUrl"), new NetworkUtility.NetworkBitmapListener() {
                        @Override
                        public void onComplete(String code, String message, Bitmap downloadedImage) {
                            showCustomNotificationWithImage(builder, contentView, downloadedImage);
                        }

                        @Override
                        public void onError(String code, String message) {
                            showCustomNotification(builder, contentView);
                        }
                    });
        } else {
            showCustomNotification(builder, contentView);
        }
    }

    /**
     * Returns the parsed fontColor when it is non-blank. Otherwise it returns color, or, when
     * color is 0, the framework notification_template_icon_bg value read as a string and parsed.
     * That framework lookup runs whenever color is 0, even when fontColor wins.
     */
    private int resolveFontColorOrDefault() {
        int defaultColor = color;
        if (color == 0) {
            int resId = Resources.getSystem().getIdentifier("notification_template_icon_bg","drawable","android");
            String colorText = context.getString(resId);
            defaultColor = Color.parseColor(colorText);
        }
        if(this.fontColor != null && this.fontColor.trim().length() != 0) {
            return Color.parseColor(this.fontColor);
        }
        return defaultColor;
    }

    /**
     * Below API 26 this always returns null, which the builders never pass on there. Above it an
     * empty id falls back to "channel_01", so two apps calls that never set a channel share that
     * id within the app.
     */
    private String getChannelId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return null;

        if (TextUtils.isEmpty(channelId) == true) {
            return "channel_01";
        }
        return channelId;

    }

    /**
     * Below API 26 null; otherwise the stored name, or a built-in default when none was set.
     */
    private String getChannelName() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return null;

        if (TextUtils.isEmpty(channelName) == true) {
            return "알림";
        }
        return channelName;
    }

    /**
     * Empty or missing descriptions become null both below and above API 26.
     */
    private String getChannelDescription() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return null;

        if (TextUtils.isEmpty(channelDescription) == true) {
            return null;
        }
        return channelDescription;
    }

    /**
     * When no color was set, reads the framework resource notification_template_icon_bg as text
     * and parses it; otherwise returns color unchanged.
     */
    private int getIconColor() {
        String text = null;
        if (color == 0) {
            int resId = Resources.getSystem().getIdentifier("notification_template_icon_bg", "drawable", "android");
            text = context.getString(resId);
            return Color.parseColor(text);
        }
        return color;
    }

    /**
     * -1 means unset; the framework color config_defaultNotificationColor is then read as text and
     * parsed.
     */
    private int getLedColor() {
        if (ledColor == -1) {
            Resources resource = Resources.getSystem();
            int resourceID = resource.getIdentifier("config_defaultNotificationColor",
                    "color", "android");
            String colorStr = context.getString(resourceID);
            return Color.parseColor(colorStr);
        }
        return ledColor;
    }

    /**
     * -1 means unset; the framework integer config_defaultNotificationLedOn is used instead.
     */
    private int getLedOnTime() {
        if (ledOnTime == -1) {
            Resources resource = Resources.getSystem();
            int resourceID = resource.getIdentifier("config_defaultNotificationLedOn",
                    "integer", "android");
            return context.getResources().getInteger(resourceID);
        }
        return ledOnTime;
    }

    /**
     * -1 means unset; the framework integer config_defaultNotificationLedOff is used instead.
     */
    private int getLedOffTime() {
        if (ledOffTime == -1) {
            Resources resource = Resources.getSystem();
            int resourceID = resource.getIdentifier("config_defaultNotificationLedOff",
                    "integer", "android");
            return context.getResources().getInteger(resourceID);
        }
        return ledOffTime;
    }

    /**
     * Without a font color from the message, the app's notification_title_color resource is
     * formatted as eight hex digits and parsed back. For example 0xFF333333 becomes "#ff333333",
     * which Color.parseColor reads as ARGB and returns as the same int.
     */
    private int getTitleColor() {
        String text = null;
        if(this.fontColor != null && this.fontColor.trim().length() != 0) {
            text = this.fontColor;
        } else {
            text = String.format("#%08x", new Object[]{Integer.valueOf(context.getResources().getColor(R.color.notification_title_color))});
        }
        return Color.parseColor(text);
    }

    /**
     * Same round trip as getTitleColor, but with notification_content_color; it colors body text,
     * date and number label.
     */
    private int getContentTextColor() {
        String text = null;
        if(this.fontColor != null && this.fontColor.trim().length() != 0) {
            text = this.fontColor;
        } else {
            text = String.format("#%08x", new Object[]{Integer.valueOf(context.getResources().getColor(R.color.notification_content_color))});
        }
        return Color.parseColor(text);
    }

    /**
     * Depends on parseStyleFromData having filled backgroundColor for this message.
     */
    private int getBackgroundColor() {
        return Color.parseColor(this.backgroundColor);
    }

    /**
     * Falls back to the application icon when setIcon was never called or was called with 0.
     */
    private int getSmallIconResId() {
        if (iconResId == 0) {
            return context.getApplicationInfo().icon;
        }
        return iconResId;
    }

    private Uri getSoundUri() {
        // soundUri가 없을 경우 기본 알림 사운드 사용
        if (soundUri == null) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return soundUri;
    }

    private int getNumber() {
        return number;
    }

    private long getTimeout() {
        return timeout;
    }

    @SuppressWarnings("deprecation")
    private RemoteViews createSmallContentView() {
        RemoteViews view = null;
        boolean samsung = isSamsungDevice();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(samsung == true) {
                // Samsung 기기용 Notification 뷰
                view = new RemoteViews(context.getPackageName(), R.layout.finger_notification_material_base_samsung);
            } else {
                // Android 7 이상 기본 Notification 뷰
                view = new RemoteViews(context.getPackageName(), R.layout.finger_notification_material_base);
            }
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop, Marshmallow 기기의 Notification 뷰
            view = new RemoteViews(context.getPackageName(), R.layout.finger_notification_material_base);
        } else {
            // 이전버전의 기기 Notification 뷰
            view = new RemoteViews(context.getPackageName(), R.layout.finger_notification_base);
        }

        // Fills the collapsed view: small icon, optional large icon bitmap, title, decoded message
        // and the time from data.time.
        view.setImageViewResource(R.id.img_small_icon, getSmallIconResId());
        view.setImageViewBitmap(R.id.img_large_icon, getLargeIcon());
        view.setTextViewText(R.id.txtTitle, getTitle());
        view.setTextViewText(R.id.txtContents, getMessage());
        view.setTextViewText(R.id.txtDate, getFormattedDate());

        // Example: number 5 shows "5", number 1200 shows "999+"; 0 or a negative value leaves
        // txtNumber with the visibility given in the layout.
        if(getNumber() > 0) {
            view.setViewVisibility(R.id.txtNumber, View.VISIBLE);
            String labelText = "";
            if(getNumber() > 999) {
                labelText = "999+";
            } else {
                labelText = "" + getNumber();
            }
            view.setTextViewText(R.id.txtNumber, labelText);
        }

        // Title uses getTitleColor, while contents, date and number share getContentTextColor, so
        // one data.fontcolor recolors all four.
        view.setTextColor(R.id.txtTitle, getTitleColor());
        view.setTextColor(R.id.txtContents, getContentTextColor());
        view.setTextColor(R.id.txtDate, getContentTextColor());
        view.setTextColor(R.id.txtNumber, getContentTextColor());

        // The API 24+ layouts put the background on content_container and the older ones on
        // container, so the id follows the same version split as the layout choice.
        int resId = -1;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resId = R.id.content_container;     // For Nougat Remote view
        } else {
            resId = R.id.container;
        }

        view.setInt(resId, "setBackgroundColor", getBackgroundColor());

        // API 21 to 23 only: the small icon sits on a circle drawable that is tinted with the icon
        // color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            int circleResId = R.id.layout_circle;
            view.setInt(circleResId, "setBackgroundResource", R.drawable.notification_icon_view);

            // setDrawableParameters is found by name and signature at run time, with true
            // selecting the view's background and getIconColor applied in OVERLAY mode. Any lookup
            // or call failure is only printed, and the circle keeps its untinted drawable.
            try {
                Class<?> remoteView = Class.forName("android.widget.RemoteViews");

                Method method = remoteView.getMethod("setDrawableParameters", new Class[] {
                        Integer.TYPE, Boolean.TYPE, Integer.TYPE, Integer.TYPE, PorterDuff.Mode.class, Integer.TYPE });
                method.invoke(view, new Object[] { Integer.valueOf(circleResId), Boolean.valueOf(true), Integer.valueOf(-1), Integer.valueOf(getIconColor()), PorterDuff.Mode.OVERLAY, Integer.valueOf(-1) });
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // On API 24+ the icon itself is tinted instead of a circle behind it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setInt(R.id.img_small_icon, "setColorFilter", getIconColor());
        }
        return view;
    }

    @SuppressWarnings("deprecation")
    private RemoteViews applyCommonContent(RemoteViews view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view = applyCompactTitle(view);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view = applyCircleBackground(view);
        } else {
            view = applyLegacyContent(view);
        }
        view.setTextViewText(R.id.txtTitle, getTitle());
        view.setTextViewText(R.id.txtDate, getFormattedDate());

        view.setTextColor(R.id.txtTitle, getTitleColor());
        view.setTextColor(R.id.txtDate, getContentTextColor());
        view.setImageViewBitmap(R.id.img_large_icon, getLargeIcon());
        // The legacy path sets the small icon inside applyLegacyContent, so only API 21+ sets it
        // here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setImageViewResource(R.id.img_small_icon, getSmallIconResId());
        }
        // Same container split as in createSmallContentView, so the expanded and collapsed views
        // get the same background.
        int resId = -1;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resId = R.id.content_container;     // For Nougat Remote view
        } else {
            resId = R.id.container;
        }
        view.setInt(resId, "setBackgroundColor", getBackgroundColor());
        return view;
    }
    /**
     * Pre-Lollipop expanded layouts: small icon plus the same 999+ capped number label as the
     * collapsed view.
     */
    private RemoteViews applyLegacyContent(RemoteViews view) {
        view.setImageViewResource(R.id.img_small_icon, getSmallIconResId());
        if(getNumber() > 0) {
            view.setViewVisibility(R.id.txtNumber, View.VISIBLE);
            String labelText = "";
            if(getNumber() > 999) {
                labelText = "999+";
            } else {
                labelText = "" + getNumber();
            }
            view.setTextViewText(R.id.txtNumber, labelText);
        }
        return view;
    }
    /**
     * API 21 to 23 expanded layouts get the same reflective circle tint as the collapsed view;
     * failures are only printed.
     */
    private RemoteViews applyCircleBackground(RemoteViews view) {
        @SuppressWarnings("ResourceType") int circleResId = R.id.layout_circle;
        view.setInt(circleResId, "setBackgroundResource", R.drawable.notification_icon_view);
        try {
            Class<?> remoteView = Class.forName("android.widget.RemoteViews");
            Method method = remoteView.getMethod("setDrawableParameters", new Class[] {
                    Integer.TYPE, Boolean.TYPE, Integer.TYPE, Integer.TYPE, PorterDuff.Mode.class, Integer.TYPE });
            method.invoke(view, new Object[] { Integer.valueOf(circleResId), Boolean.valueOf(true), Integer.valueOf(-1), Integer.valueOf(getIconColor()), PorterDuff.Mode.OVERLAY, Integer.valueOf(-1) });
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Unlike the collapsed view, the number label here appears only when the message has an
        // image.
        if(hasImage() && getNumber() > 0) {
            view.setViewVisibility(R.id.txtNumber, View.VISIBLE);
            String labelText = "";
            if(getNumber() > 999) {
                labelText = "999+";
            } else {
                labelText = "" + getNumber();
            }
            view.setTextViewText(R.id.txtNumber, labelText);
        }
        return view;
    }

    /**
     * API 24+ variant: only sets the title and its color from resolveFontColorOrDefault before
     * applyCommonContent applies the shared fields.
     */
    private RemoteViews applyCompactTitle(RemoteViews view) {
        view.setTextViewText(R.id.txtTitle, getTitle());
        view.setTextColor(R.id.txtTitle, resolveFontColorOrDefault());
        return view;
    }

    /**
     * Picks the big text layout with the same version and manufacturer split as the collapsed
     * view; the full message goes into txtBigContents before the shared fields are applied.
     */
    private RemoteViews createBigTextView() {
        RemoteViews view = null;
        boolean samsung = isSamsungDevice();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(samsung == true) {
                // Samsung 기기용 Notification 뷰
                view = new RemoteViews(context.getPackageName(), R.layout.finger_notification_material_big_text_samsung);
            } else {
                // Android 7 이상 기본 Notification 뷰
                view = new RemoteViews(context.getPackageName(), R.layout.finger_notification_material_big_text);
            }
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop, Marshmallow 기기의 Notification 뷰
            view = new RemoteViews(context.getPackageName(), R.layout.finger_notification_material_big_text);
        } else {
            // 이전버전의 기기 Notification 뷰
            view = new RemoteViews(context.getPackageName(), R.layout.finger_notification_big_text);
        }
        view.setTextViewText(R.id.txtBigContents, getMessage());
        view.setTextColor(R.id.txtBigContents, getContentTextColor());

        return applyCommonContent(view);
    }

    /**
     * Same layout split for the big picture view; the downloaded bitmap goes into imgPicture and
     * the message into txtContents.
     */
    private RemoteViews createBigPictureView(Bitmap img) {
        RemoteViews view = null;
        boolean samsung = isSamsungDevice();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(samsung == true) {
                // Samsung 기기용 Notification 뷰
                view = new RemoteViews(context.getPackageName(), R.layout.finger_notification_material_big_picture_samsung);
            } else {
                // Android 7 이상 기본 Notification 뷰
                view = new RemoteViews(context.getPackageName(), R.layout.finger_notification_material_big_picture);
            }
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop, Marshmallow 기기의 Notification 뷰
            view = new RemoteViews(context.getPackageName(), R.layout.finger_notification_material_big_picture);
        } else {
            // 이전버전의 기기 Notification 뷰
            view = new RemoteViews(context.getPackageName(), R.layout.finger_notification_big_picture);
        }
        view.setTextViewText(R.id.txtContents, getMessage());
        view.setTextColor(R.id.txtContents, getContentTextColor());
        view.setImageViewBitmap(R.id.imgPicture, img);
        return applyCommonContent(view);
    }

    /**
     * Builder used with custom RemoteViews. It carries delivery settings but no title or text.
     */
    private NotificationCompat.Builder buildBasicBuilder(PendingIntent pi) {
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
            List<NotificationChannel> list = notificationManager.getNotificationChannels();
            // A channel is created only when the app has no channels at all; otherwise the id from
            // getChannelId is used without checking that it exists.
            if (list.size() == 0) {
                createNotificationChannel();
            }
            builder = new NotificationCompat.Builder(context, getChannelId());
            // The -1 comparison means the default 0 is also passed to setTimeoutAfter.
            if (getTimeout() != -1L) {
                builder.setTimeoutAfter(getTimeout());
            }
            builder.setColorized(isColorized());
        } else {
            // Without channels, priority, vibration, lights and sound have to be set on each
            // notification, and PRIORITY_MAX is what allows heads-up display on these versions.
            builder = new NotificationCompat.Builder(context, (String) null);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setVibrate(getVibratePattern());
            builder.setLights(getLedColor(), getLedOnTime(),
                    getLedOffTime());
            builder.setSound(getSoundUri());
        }

        builder.setContentIntent(pi);
        builder.setSmallIcon(getSmallIconResId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // getIconColor replaces an unset color with the framework value, so the accent color
            // is set in nearly every case.
            if (getIconColor() != 0) {
                builder.setColor(getIconColor());
            }
        }
        // On API 24+ the decorated style makes the system draw its own header around the custom
        // views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }

        // The notification is removed when the user taps it.
        builder.setAutoCancel(true);
        return builder;
    }

    @SuppressWarnings("deprecation")
    private void showPlainNotification(final PendingIntent pi) {

        final NotificationCompat.Builder builder = buildNotificationBuilder(pi);
        if(hasImage()) {
            NetworkUtility.NetworkBitmapListener l = new NetworkUtility.NetworkBitmapListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onComplete(String code, String message, Bitmap downloadedImage) {
                    showPictureStyleNotification(builder, downloadedImage);
                }
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onError(String code, String message) {
                    showTextStyleNotification(builder);
                }
            };
            BelnoVexManager.getInstance(context).getAttachedImageURL(data.getString("data.imgUrl"), l);
        } else {
            showTextStyleNotification(builder);
        }
    }

    /**
     * Shows the title image from buildImageUrl in a layout of its own. When data.img is "1" it
     * downloads data.imgUrl as well, for the expanded view.
     */
    private void showImageNotification(PendingIntent pi, Bitmap image) {
        final RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.finger_notification_image);
        contentView.setImageViewBitmap(R.id.imgPicture, image);

        final NotificationCompat.Builder builder = buildBasicBuilder(pi);
        if(hasImage()) {
            NetworkUtility.NetworkBitmapListener l = new NetworkUtility.NetworkBitmapListener() {
                @Override
                public void onComplete(String code, String message, Bitmap downloadedImage) {
                    // With custom colors the second image feeds the themed big picture view;
                    // without them the title image stays as the collapsed content, and the system
                    // BigPictureStyle shows the second image.
                    if(hasCustomStyle()) {
                        showCustomNotificationWithImage(builder, contentView, downloadedImage);
                    } else {
                        // Both the legacy setContent and setCustomContentView are set, so the
                        // title image shows as collapsed content on every API level.
                        builder.setContent(contentView);
                        builder.setCustomContentView(contentView);
                        showPictureStyleNotification(builder, downloadedImage);
                    }
                }
                @Override
                public void onError(String code, String message) {
                    // If the second download fails, the title image view is still used as the
                    // collapsed content.
                    showCustomNotification(builder, contentView);
                }
            };
            BelnoVexManager.getInstance(context).getAttachedImageURL(data.getString("data.imgUrl"), l);
        } else {
            showCustomNotification(builder, contentView);
        }
    }

    @SuppressWarnings("deprecation")
    private void showTextStyleNotification(NotificationCompat.Builder builder) {
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(getTitle());
        style.bigText(getMessage());

        builder.setContentText(getMessage());
        builder.setStyle(style);
        Notification notification = builder.build();

        NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notiManager.notify(notificationId, notification);
    }

    /**
     * The downloaded image becomes both the collapsed large icon and the expanded picture.
     */
    private void showPictureStyleNotification(NotificationCompat.Builder builder, Bitmap downloadedImage) {
        builder.setLargeIcon(downloadedImage);
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        // Passing null hides the large icon while the picture is expanded, so the image is not
        // shown twice.
        style.bigLargeIcon((Bitmap) null);
        style.setBigContentTitle(getTitle());
        style.bigPicture(downloadedImage);
        style.setSummaryText(getMessage());
        builder.setStyle(style);
        Notification notification = builder.build();

        NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notiManager.notify(notificationId, notification);
    }

    /** 사용자 지정 뷰와 Big Text 뷰로 Notification을 보여준다. 뷰가 없으면 BigTextStyle을 사용한다. */
    private void showCustomNotification(NotificationCompat.Builder builder, RemoteViews headUpContentView) {
        RemoteViews bigTextView = createBigTextView();
        Notification notification = null;
        // The callers here always pass a view, so this BigTextStyle branch runs only when a null
        // view is passed in.
        if(headUpContentView == null) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.setBigContentTitle(getTitle());
            style.bigText(getMessage());

            builder.setContentText(getMessage());
            builder.setStyle(style);
            notification = builder.build();
        } else {
            // Below API 24 the RemoteViews are assigned to the built Notification's public fields
            // instead of going through the builder setters.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                notification = builder.build();
                // headsUpContentView only exists from API 21, so older versions get the collapsed
                // and expanded views only.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notification.headsUpContentView = headUpContentView;
                }
                notification.contentView = headUpContentView;
                notification.bigContentView = bigTextView;
            } else {
                builder.setCustomContentView(headUpContentView);
                builder.setCustomHeadsUpContentView(headUpContentView);
                builder.setCustomBigContentView(bigTextView);
                notification = builder.build();
            }
        }
        NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notiManager.notify(notificationId, notification);
    }

    /** 사용자 지정 뷰와 Big Picture 뷰로 Notification을 보여준다. 뷰가 없으면 BigPictureStyle을 사용한다. */
    private void showCustomNotificationWithImage(NotificationCompat.Builder builder, RemoteViews headUpContentView, Bitmap image) {
        Notification notification = null;
        if(headUpContentView == null) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.setBigContentTitle(getTitle());
            style.bigPicture(image);
            style.setSummaryText(getMessage());
            builder.setStyle(style);
            notification = builder.build();
        } else {
            // In the title-image case the header is the image layout and has no large icon to
            // fill, so the image goes into the icon slot only for the standard header.
            if(!hasTitleInImageUrl()) {
                headUpContentView.setImageViewBitmap(R.id.img_large_icon, image);
            }
            RemoteViews bigPictureView = createBigPictureView(image);
            // Same version split as showCustomNotification, but the expanded view is the big
            // picture layout.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                notification = builder.build();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notification.headsUpContentView = headUpContentView;
                }
                notification.contentView = headUpContentView;
                notification.bigContentView = bigPictureView;
            } else {
                builder.setCustomContentView(headUpContentView);
                builder.setCustomHeadsUpContentView(headUpContentView);
                builder.setCustomBigContentView(bigPictureView);
                notification = builder.build();
            }
        }
        NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notiManager.notify(notificationId, notification);
    }

    /**
     * Builder for the system-styled path. Unlike buildBasicBuilder it sets title, text, large
     * icon, number and timestamp, and applies the decorated custom view style only when the
     * message has custom colors.
     */
    private NotificationCompat.Builder buildNotificationBuilder(PendingIntent pi) {
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
            List<NotificationChannel> list = notificationManager.getNotificationChannels();
            if (list.size() == 0) {
                createNotificationChannel();
            }
            builder = new NotificationCompat.Builder(context, getChannelId());
            if (getTimeout() != -1L) {
                builder.setTimeoutAfter(getTimeout());
            }
            builder.setColorized(isColorized());
        } else {
            builder = new NotificationCompat.Builder(context, (String) null);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setVibrate(getVibratePattern());
            builder.setLights(getLedColor(), getLedOnTime(), getLedOffTime());
            builder.setSound(getSoundUri());
        }
        builder.setContentIntent(pi);
        builder.setSmallIcon(getSmallIconResId());
        builder.setLargeIcon(getLargeIcon());
        builder.setContentTitle(getTitle());
        builder.setContentText(getMessage());
        // On API 26+ this number can appear in launcher badges; a value of 0 means no count is
        // shown.
        builder.setNumber(getNumber());
        builder.setShowWhen(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getIconColor() != 0) {
                builder.setColor(getIconColor());
            }
        }
        // Without custom colors, no decorated style is set here, so showPlainNotification's
        // BigText or BigPicture style decides how the notification looks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (hasCustomStyle()) {
                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            }
        }
        builder.setAutoCancel(true);
        return builder;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(getChannelId(),
                getChannelName(), NotificationManager.IMPORTANCE_HIGH);

        channel.setDescription(getChannelDescription());
        channel.setShowBadge(shouldShowBadge());

        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setLightColor(getLedColor());
        channel.setVibrationPattern(getVibratePattern());
        channel.setSound(getSoundUri(), null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Passes the message's data.time through SPUtility, from the pattern "yyyy-MM-dd HH:mm:ss" to
     * the pattern "a h:mm".
     */
    private String getFormattedDate() {
        SPUtility.setAppContext(context);
        return SPUtility.reformatTime("yyyy-MM-dd HH:mm:ss","a h:mm",data.getString("data.time"));
    }

    private boolean hasImage() {
        // A missing "data.img" counts as no image. Only "1" after
        // trimming counts, so " 1 " matches and "true" does not.
        String hasImage = data.getString("data.img", "").trim();
        return hasImage.equals("1");
    }

    /**
     * True only when data.imgUrl is non-empty and has a non-empty "title" query parameter; this
     * decides whether the first download uses buildImageUrl.
     */
    private boolean hasTitleInImageUrl() {
        String url = data.getString("data.imgUrl");
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String title = uri.getQueryParameter("title");
            if (!TextUtils.isEmpty(title)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasCustomStyle() {
        return hasCustomStyle;
    }

    /**
     * The match ignores case, so "Samsung" and "SAMSUNG" also select the Samsung layouts.
     */
    private boolean isSamsungDevice() {
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(manufacturer) && "samsung".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        return false;
    }

    /** 이미지 URL의 쿼리를 제거하고, 파일명을 title 파라미터의 마지막 경로로 바꾼 URL을 만든다. */
    private String buildImageUrl() {
        String url = data.getString("data.imgUrl");
        String resultUrl = null;
        try {
            if (TextUtils.isEmpty(url) == false) {
                Uri uri = Uri.parse(url);
                String title = uri.getQueryParameter("title");
                // Only the last path segment of the title value is kept, so a title holding a path
                // or URL contributes just its final file name.
                Uri textUri = Uri.parse(title);
                title = textUri.getLastPathSegment();
                // Only the part before the first "?" is used: its last path segment becomes the
                // name to replace, and the query is dropped.
                String splitStrings[] = url.split("\\?");
                String from = null;
                for (int i = 0; i < splitStrings.length; i++) {
                    String string = splitStrings[i];
                    if (i == 0) {
                        url = splitStrings[i];
                        uri = Uri.parse(string);
                        from = uri.getLastPathSegment();
                    }
                }
                // Example: a base ending in photo.jpg and a title whose last segment is banner.png
                // give the base with photo.jpg replaced by banner.png. String.replace changes
                // every occurrence of that text in the base.
                resultUrl = url.replace(from, title);
            }
        } catch (Exception ex) {
            // Any parse or replace failure is only printed, and null is returned as the download
            // URL.
            ex.printStackTrace();
        }
        return resultUrl;
    }

    /**
     * Runs once per message and must precede every color getter, because it resets backgroundColor
     * and can turn off hasCustomStyle.
     */
    private void parseStyleFromData() {
        String fontColor = data.getString("data.fontcolor");
        String bgColor = data.getString("data.bgcolor");
        // The default background is written first, so an invalid data.bgcolor such as "#FFF"
        // leaves this resource color in place.
        this.backgroundColor = String.format("#%08x", new Object[]{Integer.valueOf(context.getResources().getColor(R.color.notification_bg_color))});
        // The flag is turned off only when both keys are missing; a present but invalid value
        // still keeps the custom layout, which then uses the default colors.
        if (fontColor == null && bgColor == null) {
            this.hasCustomStyle = false;
        }
        if (fontColor != null && fontColor.trim().length() > 0
                && isValidHexColor(fontColor)) {
            this.fontColor = fontColor;
        }
        if (bgColor != null && bgColor.trim().length() > 0
                && isValidHexColor(bgColor)) {
            this.backgroundColor = bgColor;
        }
    }

    private boolean shouldShowBadge() {
        return showBadge;
    }

    private boolean isColorized() {
        return colorized;
    }

    private boolean isValidHexColor(String src) {
        // Only "#RRGGBB" passes. Short forms such as "#RGB", alpha forms such as "#FF1A2B3C" and
        // names like "red" are rejected.
        Pattern pattern = Pattern.compile("^#([A-Fa-f0-9]{6})$");
        Matcher matcher = pattern.matcher(src);
        return matcher.matches();
    }

    /**
     * Returns the cached or explicitly set pattern. Otherwise it reads the framework's int array,
     * converts it to long and caches it, so the lookup happens once per instance.
     */
    private long[] getVibratePattern() {
        if (vibratePattern == null) {
            Resources resource = Resources.getSystem();
            int resourceID = 0;
            int pattern[] = null;
            try {
                // If the name is not found, getIdentifier returns 0 and getIntArray throws
                // NotFoundException, which returns the built-in fallback.
                resourceID = resource.getIdentifier("config_defaultNotificationVibePattern", "array", "android");
                pattern = context.getResources().getIntArray(resourceID);
            } catch (Resources.NotFoundException e) {
                return defaultVibratePattern;
            }
            if (pattern == null) {
                return defaultVibratePattern;
            }
            // 시스템 기본 패턴은 최대 17개까지만 사용
            int patternLength = 17;
            // Example: a 20-entry system pattern is cut to its first 17 entries, while a 4-entry
            // pattern is copied whole.
            if (pattern.length <= patternLength) {
                patternLength = pattern.length;
            }
            long[] patternLong = new long[patternLength];
            for (int i = 0; i < patternLength; i++) {
                patternLong[i] = pattern[i];
            }
            // Cached in the same field setVibrate writes, so the system pattern then counts as an
            // explicit setting for later channel creation.
            vibratePattern = patternLong;
        }
        return vibratePattern;
    }

    private Bitmap getLargeIcon() {
        return largeIcon;
    }

    /**
     * The title is trimmed, and a missing or blank title shows the application's label instead.
     */
    private String getTitle() {
        String title = data.getString("data.title","").trim();
        if(title.equals("")) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        return title;
    }

    /**
     * The message is URL-decoded as UTF-8 and its escaped line breaks are converted by SPUtility.
     * The decoded text is used only if it fits the byte limit; otherwise, or if decoding throws,
     * the raw Bundle string is returned.
     */
    private String getMessage() {
        String message = data.getString("data.message","");
        try {
            SPUtility.setAppContext(context);
            // UTF-8 decode
            String decodedMessage = URLDecoder.decode(message,"UTF-8");
            // 메시지의 사이즈가 유효성 (300 Size) 체크 후 적용 하거나, 기본 메시지를 적용 함
            decodedMessage = SPUtility.unescapeLineBreaks(decodedMessage);
            // Counts bytes in the platform default charset, not characters. Example: 120 Korean
            // syllables take 360 UTF-8 bytes, so the undecoded original is returned instead.
            if(decodedMessage.getBytes().length <= 300) {
                message = decodedMessage;
            }
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException 미지원 문자에 대한 예외처리
        } catch(IllegalArgumentException e) {
            // 디코딩할 수 없는 메시지는 원본을 사용
        }
        return message;
    }
}
