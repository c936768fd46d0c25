/*
 * Implements PermissionHandler by delegating to the EasyPermissions library. Each host is typed as
 * Object and is dispatched on whether it is an Activity, a framework Fragment or an AndroidX
 * Fragment. Framework fragments go through their hosting activity, because getActivity() is passed
 * instead of the fragment. Null or unrecognised hosts make a request do nothing and make the
 * denial checks return false. The settings dialog is built directly with AlertDialog.
 */
package com.galtevik.scanner.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.galtevik.scanner.R;

import java.util.List;

public class EasyPermissionsHandler implements PermissionHandler {
    @Override
    public boolean hasPermissions(Context context, String... permissions) {
        // Returns false on a null context or a null varargs array before the library is consulted.
        return context != null && permissions != null && pub.devrel.easypermissions.EasyPermissions.hasPermissions(context, permissions);
    }

    @Override
    public void requestPermissions(Object host, PermissionCallback callback, String requestRationale, int requestCode, String... permissions) {
        // A null host makes the request silently do nothing, so no rationale or system prompt
        // appears.
        if (host == null) {
            return;
        }
        // Each branch picks the library overload that matches the host type; a host of any other
        // type falls through and no request is made.
        if (host instanceof Activity) {
            pub.devrel.easypermissions.EasyPermissions.requestPermissions((Activity) host, requestRationale, requestCode, permissions);
        } else if (host instanceof Fragment) {
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(((Fragment) host).getActivity(), requestRationale, requestCode, permissions);
        } else if (host instanceof androidx.fragment.app.Fragment) {
            pub.devrel.easypermissions.EasyPermissions.requestPermissions((androidx.fragment.app.Fragment) host, requestRationale, requestCode, permissions);
        }
    }

    @Override
    public boolean isAnyPermissionPermanentlyDenied(Object host, List<String> permissions) {
        // A null host or a null list answers false, meaning not permanently denied.
        if (host == null || permissions == null) {
            return false;
        }
        if (host instanceof Activity) {
            return pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied((Activity) host, permissions);
        } else if (host instanceof Fragment) {
            return pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(((Fragment) host).getActivity(), permissions);
        } else if (host instanceof androidx.fragment.app.Fragment) {
            return pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied((androidx.fragment.app.Fragment) host, permissions);
        }
        return false;
    }

    @Override
    public boolean isPermissionPermanentlyDenied(Object host, String permission) {
        if (host == null) {
            return false;
        }
        if (host instanceof Activity) {
            return pub.devrel.easypermissions.EasyPermissions.permissionPermanentlyDenied((Activity) host, permission);
        } else if (host instanceof Fragment) {
            return pub.devrel.easypermissions.EasyPermissions.permissionPermanentlyDenied(((Fragment) host).getActivity(), permission);
        } else if (host instanceof androidx.fragment.app.Fragment) {
            return pub.devrel.easypermissions.EasyPermissions.permissionPermanentlyDenied((androidx.fragment.app.Fragment) host, permission);
        }
        return false;
    }

    @Override
    public void showPermissionSettingsDialog(final Activity activity, final int requestCode, String title, String message, String cancelBtn, String okBtn, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Each text falls back to a string resource when it is null or empty. For example, a null
        // title with a given message shows the default title and the caller's message.
        builder.setTitle(TextUtils.isEmpty(title) ? activity.getResources().getString(R.string.jump_setting_dialog_default_title) : title);
        builder.setMessage(TextUtils.isEmpty(message) ? activity.getResources().getString(R.string.jump_setting_dialog_default_content) : message);
        builder.setNegativeButton(TextUtils.isEmpty(cancelBtn) ? activity.getResources().getString(R.string.jump_setting_dialog_default_cancel_text) : cancelBtn, cancelListener);
        // A caller-supplied okListener replaces the default go-to-settings action entirely; the
        // button label falls back the same way in both branches.
        if (okListener != null) {
            builder.setPositiveButton(TextUtils.isEmpty(okBtn) ? activity.getResources().getString(R.string.jump_setting_dialog_default_ok_text) : okBtn, okListener);
        } else {
            builder.setPositiveButton(TextUtils.isEmpty(okBtn) ? activity.getResources().getString(R.string.jump_setting_dialog_default_ok_text) : okBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Opens this app's details screen in system settings, addressed by a package:
                    // URI built from the activity's package name. It is started for result, so the
                    // outcome returns to the activity under requestCode.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + activity.getPackageName());
                    intent.setData(uri);
                    activity.startActivityForResult(intent, requestCode);
                }
            });
        }
        // Back presses and outside taps cannot dismiss the dialog, so it closes only through one
        // of its two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        // Forwards the platform result so EasyPermissions can dispatch grants and denials to the
        // given receivers.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, receivers);
    }
}
