/*
 * Empty type passed to requestPermissions; it declares no methods.
 */
package com.galtevik.scanner.permissions;

public interface PermissionCallback {
}
