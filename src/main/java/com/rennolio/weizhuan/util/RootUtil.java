/*
 * Reports a rooted device when the build tags contain test-keys or when any of a fixed list of su
 * binaries or the Superuser package exists on disk; the first match returns true, and if none
 * matches it returns false.
 */
package com.rennolio.weizhuan.util;

import android.os.Build;

import java.io.File;

/**
 * 判断设备是否已root
 */
public class RootUtil {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};

    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
