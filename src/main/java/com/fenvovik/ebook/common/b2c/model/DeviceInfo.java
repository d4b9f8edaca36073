package com.fenvovik.ebook.common.b2c.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;

import java.util.UUID;

/**
 * Gson mapping of a registered device, plus a static helper that derives this device's id string.
 */
public class DeviceInfo {

    @Expose
    @SerializedName("deviceId")
    private String deviceId;                // 단말ID

    @Expose
    @SerializedName("deviceModel")
    private String deviceModel;             // 단말 명칭

    @Expose
    @SerializedName("deviceTypeName")
    private String deviceTypeName;          // 단말 유형명

    @Expose
    @SerializedName("rgstDttm")
    private String rgstDttm;                // 단말정보 등록일시

    public DeviceInfo() { }

    /*****
     * 디바이스(단말)의 고유값을 가져오는 메서드
     *
     * Android 8.0(API 26) 이상에서는 Widevine DRM을 지원하는 단말이면 MediaDrm 클래스의
     * getPropertyByteArray()로 얻은 고유 식별자를, 지원하지 않는 단말이면 AndroidID를
     * Base64 인코딩하여 사용한다.
     * 그 외의 OS 버전에서는 TelephonyManager의 getDeviceId()와
     * getSimSerialNumber(), AndroidID로 UUID를 만든다.
     * Widevine을 사용하지 않는 경우 READ_PHONE_STATE 권한이 없으면 null을 반환한다.
     *
     * @param context - 현재액티비티 context
     * @return UUID
     */
    public static String getDevicesUUID(Context context){
        // Returns null when READ_PHONE_STATE is not granted or when MediaDrm throws
        // UnsupportedSchemeException. Otherwise the result depends on the OS level and on Widevine
        // support.
        String deviceID = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            try {
                if(isWidevineDrmAvailable()){
                    // Widevine DRM의 단말 고유값을 Base64 인코딩하여 사용
                    MediaDrm widevine = new MediaDrm(WIDEVINE_UUID);
                    byte[] widevineId;
                    try {
                        widevineId = widevine.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                    } finally {
                        widevine.release();
                    }
                    // Base64.DEFAULT ends the output with a line break, which trim removes. Each
                    // '/' is then swapped for '-' so the id has no slashes, while '+' and '='
                    // stay.
                    String widevineIdStr = Base64.encodeToString(widevineId, Base64.DEFAULT);
                    deviceID = widevineIdStr.trim();
                    deviceID = deviceID.replaceAll("/", "-");
                }
                else{
                    // Widevine DRM을 지원하지 않는 단말인 경우,
                    // AndroidID(Settings.Secure.getString 에서 얻어오는 값)를 Base64 인코딩 하여
                    // 해당 값을 사용한다.

                    // READ_PHONE_STATE 권한이 없으면 null 반환
                    if (ContextCompat.checkSelfPermission(EBookCaseApplication.getInstance().getApplicationContext(),
                            Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // deviceID is still null at this point, so callers receive null.
                        return deviceID;
                    }

                    String android_id = Settings.Secure.getString(EBookCaseApplication.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    // The ""+ turns a null ANDROID_ID into the text "null", so encode never
                    // receives null. Flag 0 is the same as Base64.DEFAULT.
                    byte[] cipher_byte = Base64.encode((""+android_id).getBytes(), 0);
                    deviceID = new String(cipher_byte);
                    // Same trim and '/' to '-' cleanup as the MediaDrm branch, so both branches
                    // yield the same character set.
                    deviceID = deviceID.trim();
                    deviceID = deviceID.replaceAll("/", "-");
                }

            } catch (UnsupportedSchemeException e) {
                // The exception is only printed. deviceID is still null and is returned as is.
                e.printStackTrace();
            }
        } else {
            // Android OS 버전이 8.0 미만인 경우는 TelephonyManager의 getDeviceId()와 getSimSerialNumber()를 사용
            if (ContextCompat.checkSelfPermission(EBookCaseApplication.getInstance().getApplicationContext(),
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                final TelephonyManager tm = (TelephonyManager) EBookCaseApplication.getInstance().getApplicationContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);

                // The ""+ makes null values the text "null", so hashCode() cannot throw and every
                // missing value maps to one fixed hash.
                final String tmDevice = "" + tm.getDeviceId();
                final String tmSerial = "" + tm.getSimSerialNumber();
                final String androidId = "" + android.provider.Settings.Secure.getString(EBookCaseApplication.getInstance()
                        .getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

                // The ANDROID_ID hash fills the most significant 64 bits. The least significant 64
                // bits are the device id hash shifted left by 32, ORed with the serial hash. For
                // example, hashes 97 and 98 give 0x0000006100000062.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
                deviceID = deviceUuid.toString();
            }
        }

        return deviceID;
    }

    /**
     * Used both to test scheme support and to open the MediaDrm, so the check and the use always
     * refer to the same scheme.
     */
    public static final UUID WIDEVINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);

    /**
     * Widevine DRM을 지원하는 단말인지 확인하는 메소드
     * @return isWidevineDrmAvailable
     */
    private static boolean isWidevineDrmAvailable() {
        // True only when the platform reports support for WIDEVINE_UUID.
        return MediaDrm.isCryptoSchemeSupported(WIDEVINE_UUID);
    }


    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public String getRgstDttm() {
        return rgstDttm;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public void setRgstDttm(String rgstDttm) {
        this.rgstDttm = rgstDttm;
    }
}
