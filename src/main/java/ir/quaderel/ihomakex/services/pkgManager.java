package ir.quaderel.ihomakex.services;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Tells whether an app is the one in front.
 */
public class pkgManager {

    /**
     * True when a process named pkg is running with foreground importance.
     */
    public static boolean isAppRunning(Context context, String pkg) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(pkg)) {
                return true;
            }
        }
        return false;
    }
}
