/*
 * Lets a result handler resume scanning after a delay, in milliseconds, through the capture
 * screen's host activity.
 */
package com.google.zxing.client.android;

/**
 * What a result handler needs of the capture screen (ui.CaptureFragment, whose host activity
 * implements this and forwards): after the Wi-Fi handler starts joining a network, scanning goes on.
 */
public interface CaptureActivity {

  void restartPreviewAfterDelay(long delayMs);
}
