/*
 * Gives open, copy and share buttons for a scanned Spotify link, with open as the default. The
 * open action checks whether the Spotify package is installed and may show the install dialog from
 * AppInstallHelper in place of opening the link. Copy and share always use the link from
 * getLink().
 */
package com.galtevik.scanner.function.result;

import android.app.Activity;

import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SpotifyParsedResult;
import com.galtevik.scanner.R;

public final class SpotifyResultHandler extends ResultHandler {

    /**
     * Position 0 is the open action, and also the default button, followed by copy and share in
     * the order of the switch cases.
     */
    private static final int[] actionLabels = {
            R.string.button_search_from_spotify,
            R.string.button_copy_link,
            R.string.button_share,
    };

    public SpotifyResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

    @Override
    public int getButtonCount() {
        return actionLabels.length;
    }

    @Override
    public int getButtonText(int index) {
        return actionLabels[index];
    }

    @Override
    public boolean areContentsSecure() {
        return false;
    }

    @Override
    public Integer getDefaultButtonID() {
        return 0;
    }

    @Override
    public void handleButtonPress(int index) {
        SpotifyParsedResult spotifyResult = (SpotifyParsedResult) getResult();
        // Copy and share pass this link on unchanged. In case 0 it is opened only when the install
        // check passes or is skipped.
        String url = spotifyResult.getLink();
        switch (index) {
            case 0:
                String name = spotifyResult.getName();
                String locate = spotifyResult.getLocate();
                // The install prompt appears only when name or locate is non-null and the package
                // is absent. The return then skips openURL, so the url is not opened. In every
                // other case the url goes to openURL unchanged.
                if (name != null || locate != null) {
                    // Only the single Spotify package is checked.
                    if (!AppInstallHelper.isAnyAppInstalled("com.spotify.music")) {
                        AppInstallHelper.showInstallDialog(getActivity(), "Spotify", "com.spotify.music");
                        return;
                    }
                }
                openURL(url);
                break;
            case 1:
                copyToClipboard(url);
                break;
            case 2:
                shareText(url);
                break;
        }
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_uri;
    }

}
