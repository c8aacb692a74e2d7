package net.ixletro.android.tasker;

import android.content.Context;

/**
 * Whether the app's add-on package ("<app package>.addon"), which some notification arguments
 * need, is installed. refresh reads it; isInstalled gives the last reading.
 */
public final class AddOnCheck {
    private static volatile boolean installed = false;

    private AddOnCheck() {}

    public static void refresh(Context context) {
        installed = PackageUtil.isInstalled(context.getPackageManager(), context.getPackageName() + ".addon");
    }

    public static boolean isInstalled() {
        return installed;
    }
}
