/*
 * Reports app and device details and yields stable device identifiers for the rest of the app.
 * getMacAddress and getImei first look for a value saved through PreferenceHelper. Only when none
 * is saved do they read Wi-Fi or telephony data, falling back to the id from getUniqueId, and they
 * save what they return so later calls repeat it. The Wi-Fi info is read once, when the instance
 * is built. The other methods read PackageManager or Build fields directly.
 */
package com.rennolio.weizhuan.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.UUID;

import pub.devrel.easypermissions.EasyPermissions;

public class DeviceHelper {

    /**
     * 项目唯一实例
     */
    private static volatile DeviceHelper mInstance = null;
    private static final Object LOCK_OBJECT = new Object();

    private Context mContext;
    private static final String[] REQUIRE_PERMISSION = new String[]{Manifest.permission.READ_PHONE_STATE};
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";
    
    /**
     * 单例获取唯一实例
     *
     * @param context 上下文
     * @return 唯一实例
     */
    public static DeviceHelper getInstance(Context context) {
        // Double-checked locking: the inner test stops two threads that both saw null from each
        // building an instance. Only the first caller's context is used, and only as its
        // application context.
        if (mInstance == null) {
            synchronized (LOCK_OBJECT) {
                if (mInstance == null) {
                    mInstance = new DeviceHelper(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private WifiInfo wifiInfo;

    public DeviceHelper(Context context) {
        mContext = context;
        wifiInfo = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * 根据设备信息和序列号生成uniqueId
     *
     * @return UUID格式的uniqueId, 获取不到序列号时以"serial"代替
     */
    private String getUniqueId() {
        // Each Build string adds one digit, its length mod 10, after "35", giving 15 characters;
        // e.g. BRAND "google" (6 letters) adds 6. Devices whose fields have equal lengths share a
        // base.
        String base = "35"
                + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
                + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
                + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
                + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                + (Build.USER.length() % 10);
        String serial;
        try {
            // A null SERIAL also passes isEmpty; toString on the reflected null then throws and
            // the catch substitutes the fixed text.
            serial = Build.SERIAL;
            if (TextUtils.isEmpty(serial)) {
                Field field = Build.class.getField("SERIAL");
                serial = field.get(null).toString();
            }
            // Each int hash code is sign-extended to fill one 64-bit half, so equal Build fields
            // and serial always give the same string.
            UUID uuid = new UUID(base.hashCode(), serial.hashCode());
            return uuid.toString();
        } catch (Exception e) {
            serial = "serial";
        }
        // Reached only from the catch.
        return new UUID(base.hashCode(), serial.hashCode()).toString();
    }

    /**
     * 获取当前应用的包名
     *
     * @return 应用的包名
     */
    private String getPackageName() {
        return getContext().getPackageName();
    }

    /**
     * 获取当前应用的应用名
     *
     * @return 应用的应用名
     */
    public String getAppName() {
        int labelRes;
        String appName = "";
        try {
            // labelRes is 0 when the label is plain text rather than a resource; getString then
            // throws and the name stays empty.
            labelRes = getContext().getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.labelRes;
            appName = getContext().getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 获取当前应用的大版本号
     *
     * @return 应用的大版本号
     */
    public long getAppVersionCode() {
        try {
            // versionCode is an int widened to long; 0 means the lookup threw.
            return getContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();

            return 0;
        }
    }

    /**
     * 获取当前应用的小版本号
     *
     * @return 应用的小版本号
     */
    public String getAppVersionName() {
        String appVersion;
        try {
            appVersion = getContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Used only when the lookup throws.
            appVersion = "1.0";
        }
        return appVersion;
    }

    /**
     * MAC地址，唯一标示
     */
    public String getMacAddress() {
        // Also empty when PreferenceUtil.init has not run; the save below is then dropped and the
        // value is worked out again on each call.
        String deviceMac = PreferenceHelper.getInstance().getMacAddress();
        if (TextUtils.isEmpty(deviceMac)) {
            try {
                // When Wi-Fi reports no MAC, or only the fixed value that Android 6 and later give
                // every app, the derived UUID is stored and returned in its place.
                if(TextUtils.isEmpty(wifiInfo.getMacAddress()) || DEFAULT_MAC.equals(wifiInfo.getMacAddress())){
                    deviceMac = getUniqueId();
                    PreferenceHelper.getInstance().setMacAddress(deviceMac);
                    return deviceMac;
                }
                // Once saved, this value is returned on later calls even if Wi-Fi later reports
                // something else.
                PreferenceHelper.getInstance().setMacAddress(wifiInfo.getMacAddress());
                return wifiInfo.getMacAddress();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while reading Wi-Fi ends in the derived id, saved like the other
                // results.
                deviceMac = getUniqueId();
                PreferenceHelper.getInstance().setMacAddress(deviceMac);
                return deviceMac;
            }
        }else {
            return deviceMac;
        }
    }

    /**
     * 获取手机唯一机器码IMEI
     *
     * @return IMEI, 获取不到时为uniqueId
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {

        // Same cache-then-probe pattern as getMacAddress under its own key; both may end up
        // holding the same derived UUID.
        String deviceImei = PreferenceHelper.getInstance().getImei();
        if (TextUtils.isEmpty(deviceImei)) {

            // Without the permission the derived id is saved, so granting it later does not change
            // the cached value.
            if (EasyPermissions.hasPermissions(mContext, REQUIRE_PERMISSION)) {
                TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                // getImei exists from API 26; older versions use getDeviceId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        deviceImei = telephonyManager.getImei();
                    } catch (SecurityException e) {
                        // Android 10起系统不再向普通应用提供IMEI, 以uniqueId代替
                        deviceImei = null;
                    }
                } else {
                    deviceImei = telephonyManager.getDeviceId();
                }

                // Catches a null or empty reply from either call as well as the SecurityException
                // path.
                if (TextUtils.isEmpty(deviceImei)) {
                    deviceImei = getUniqueId();
                }

                PreferenceHelper.getInstance().setImei(deviceImei);

                return deviceImei;
            } else {
                deviceImei = getUniqueId();
                PreferenceHelper.getInstance().setImei(deviceImei);
                return deviceImei;
            }

        } else {
            return deviceImei;
        }
    }

    /**
     * 获取设备名
     *
     * @return the device
     */
    public String getDevice() {
        return Build.DEVICE;
    }

    /**
     * 获取生产厂商
     *
     * @return the brand
     */
    public String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取手机型号
     *
     * @return the model
     */
    public String getModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本
     */
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 系统名称
     */
    public String getOSName() {
        // On release builds this is "REL".
        return Build.VERSION.CODENAME;
    }

    public boolean isUCBrowser() {
        try {
            // The lookup throws NameNotFoundException when the package is not installed, giving
            // false.
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo("com.UCMobile", 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    public boolean isQQBrowser() {
        try {
            // Same presence test for another package name.
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo("com.tencent.mtt", 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }
}
