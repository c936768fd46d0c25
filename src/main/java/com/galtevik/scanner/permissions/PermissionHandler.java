/*
 * Abstracts runtime permission checks, requests, permanent-denial checks, a go-to-settings dialog
 * and result forwarding. Hosts are typed as Object, so one contract covers different host kinds. A
 * caller requests permissions, forwards the platform result through onRequestPermissionsResult,
 * and on permanent denial can show the settings dialog.
 */
package com.galtevik.scanner.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

public interface PermissionHandler {
    /**
     * 检查权限
     */
    boolean hasPermissions(Context context, String... permissions);

    /**
     * 请求权限
     */
    void requestPermissions(Object host, PermissionCallback callback, String requestRationale, int requestCode, String... permissions);

    /**
     * 检查权限是否永久拒绝
     */
    boolean isAnyPermissionPermanentlyDenied(Object host, List<String> permissions);

    /**
     * Single-permission form of isAnyPermissionPermanentlyDenied.
     */
    boolean isPermissionPermanentlyDenied(Object host, String permission);

    /**
     * 显示权限设置对话框
     */
    void showPermissionSettingsDialog(Activity activity, int requestCode, String title, String message, String cancelBtn, String okBtn, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener);

    /**
     * 权限回传
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers);
}
