/*
 * Static helpers that check whether an app is installed and offer to install one that is missing.
 * Handlers call isAnyAppInstalled first and call showInstallDialog only when it returns false. The
 * dialog's install button hands the package name to PackageUtils.openPlayStore.
 */
package com.galtevik.scanner.function.result;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.android.absbase.AppContext;
import com.android.absbase.utils.PackageUtils;

public class AppInstallHelper {

    /**
     * Checks the packages in order against the application context and stops at the first that is
     * installed. With no package names, it returns false.
     */
    public static final boolean isAnyAppInstalled(String... packageNames) {
        Context context = AppContext.getAppContext();
        for (String packageName : packageNames) {
            boolean result = PackageUtils.isAppInstalled(context, packageName);
            if (result) return true;
        }
        return false;
    }

    public static final void showInstallDialog(Activity activity, String appName, String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The app name passed in is inserted into a fixed English message.
        builder.setMessage(String.format("The %s App is not installed and needs to be installed before it can be used. Do you need to install it?", appName));
        builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the store page for the package name passed to showInstallDialog.
                PackageUtils.openPlayStore(packageName);
            }
        });
        // The listener is empty, so this button only closes the dialog.
        builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Lets the user dismiss the dialog without choosing either button.
        builder.setCancelable(true);
        builder.show();
    }
}
