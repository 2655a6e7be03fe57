/*
 * Sends the installed build's versionCode to the server for a status, and on a redirect answer in
 * production switches HttpUtils to the development environment.
 */
package com.symenix.util;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.symenix.constant.LomEnv;

public class VersionUtils {

    /**
     * Values compared with the server's "status" field; STATUS_ERROR is also set locally when the
     * check itself fails.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_OUTDATE = 1;
    public static final int STATUS_MAINTAIN = 2;
    public static final int STATUS_REDIRECT = 3;
    public static final int STATUS_ERROR = 4;

    public static int checkVersion(Activity activity) {
        int status;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            int localVersion = packageInfo.versionCode;
            String url = "/config/check-version?version=" + localVersion;
            status = HttpUtils.getJSONFromUrl(url).getInt("status");
        } catch (Exception e) {
            e.printStackTrace();
            status = STATUS_ERROR;
        }
        return status;
    }

    public static boolean detectEnv(Activity activity) {
        int status = checkVersion(activity);
        LomEnv env = HttpUtils.getEnv();
        if (env == LomEnv.Prod && status == STATUS_REDIRECT) {
            HttpUtils.setEnv(LomEnv.Dev);
        }
        // Returns true whatever the status.
        return true;
    }

}
