// Stand-in for Google Play services (com.google.android.gms.common): a plain stand-in for an
// outside service that can't be had here. Play services count as present and up to date.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.DialogInterface;
import androidx.fragment.app.Fragment;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /** There is no Play services error to resolve here: no dialog is shown, false. */
    public static boolean showErrorDialogFragment(int errorCode, Activity activity, Fragment fragment, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        return false;
    }
}
