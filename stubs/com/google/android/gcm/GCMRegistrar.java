// Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm).
// The push service is a server; whether the app's server holds this device's id is kept in SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_ON_SERVER = "onServer";

    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8");
        }
    }

    /**
     * Checks that the app declares its C2D_MESSAGE permission and a receiver that only the push service may call.
     */
    public static void checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String permission = packageName + ".permission.C2D_MESSAGE";
        try {
            pm.getPermissionInfo(permission, 0);
            for (ActivityInfo receiver : pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS).receivers) {
                if ("com.google.android.c2dm.permission.SEND".equals(receiver.permission)) {
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission, e);
        }
        throw new IllegalStateException("No receiver with permission com.google.android.c2dm.permission.SEND");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }
}
