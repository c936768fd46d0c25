// Plain stand-in for the Facebook Audience Network SDK (an ad service that can't be had here), so the app's code runs.
package com.facebook.ads;

public interface MediaViewListener {
    void onVolumeChange(MediaView view, float volume);
    void onPause(MediaView view);
    void onPlay(MediaView view);
    void onFullscreenForeground(MediaView view);
    void onFullscreenBackground(MediaView view);
    void onExitFullscreen(MediaView view);
    void onEnterFullscreen(MediaView view);
    void onComplete(MediaView view);
}
