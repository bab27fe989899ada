/*
 * Handles an uncaught exception on a thread where it is installed as the handler. It turns the
 * throwable into a text stack trace and gathers the device fields and the app's version name. It
 * passes these with the screen name and a timestamp as extras to ExceptionHandlerActivity, which
 * opens in a new, cleared task. It then kills the current process, so the crashed state does not
 * continue.
 */
package com.galnofen.igps.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;

import com.galnofen.igps.activity.ExceptionHandlerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught-exception handler the screens install: it opens ExceptionHandlerActivity with a
 * report of the crash (stack trace, device, screen, version, date and time) and ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;
    private final String activityName;

    public CrashHandler(Activity activity, String activityName) {
        this.activity = activity;
        this.activityName = activityName;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));

        String deviceInfo = "Brand: " + Build.BRAND + "\nDevice: " + Build.DEVICE + "\nModel: " + Build.MODEL
                + "\nProduct: " + Build.PRODUCT + "\nSDK: " + Build.VERSION.SDK_INT
                + "\nRelease: " + Build.VERSION.RELEASE;
        String versionName = "";
        // If the package lookup fails, the report carries an empty version name instead of failing
        // inside the handler.
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception ignored) {
        }

        Intent intent = new Intent(activity, ExceptionHandlerActivity.class);
        intent.putExtra("STACKTRACE_REPORT", stackTrace.toString());
        intent.putExtra("DEVICEINFO_REPORT", deviceInfo);
        intent.putExtra("ACTIVITY_NAME", activityName);
        intent.putExtra("VERSIONNAME_REPORT", versionName);
        // Formatted as day-month-year with a 24-hour clock; Locale.US keeps the digits and
        // separators the same on every device.
        intent.putExtra("DNT_REPORT", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);

        // Runs after startActivity so the report screen has been requested before this process
        // ends.
        Process.killProcess(Process.myPid());
    }
}
