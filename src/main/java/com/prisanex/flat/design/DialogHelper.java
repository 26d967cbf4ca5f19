/*
 * Both questions reduce to one check of SET_WALLPAPER against the application Context. When the
 * permission is not granted, prefersChooser and shouldShowDialog are both true.
 */
package com.prisanex.flat.design;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * Decides between setting the wallpaper directly and handing the picture to another app.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    /**
     * True when the app may not set the wallpaper itself, so another app has to.
     */
    public static boolean prefersChooser() {
        return ContextCompat.checkSelfPermission(AndromoApplication.getInstance(), Manifest.permission.SET_WALLPAPER) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowDialog() {
        return prefersChooser();
    }

    /**
     * Tells the user that no app can set the picture.
     */
    public static void showDialog(Activity activity) {
        // The OK button has a null listener, so it only dismisses the dialog; nothing runs after
        // it closes.
        new AlertDialog.Builder(activity).setMessage(R.string.no_app_to_set_picture).setPositiveButton(android.R.string.ok, null).create().show();
    }
}
