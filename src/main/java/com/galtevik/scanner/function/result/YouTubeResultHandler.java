/*
 * Gives open, copy and share buttons for a scanned YouTube link, with open as the default. When
 * the YouTube package is not installed and a video id is present, the open action swaps in a web
 * search for that id. Copy and share always use the link from getLink().
 */
package com.galtevik.scanner.function.result;

import android.app.Activity;

import com.android.absbase.AppContext;
import com.android.absbase.utils.PackageUtils;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.YouTubeParsedResult;
import com.galtevik.scanner.R;

public final class YouTubeResultHandler extends ResultHandler {

    /**
     * Position 0 opens, position 1 copies and position 2 shares, matching the switch cases.
     */
    private static final int[] actionLabels = {
            R.string.button_search_from_youtube,
            R.string.button_copy_link,
            R.string.button_share,
    };

    public YouTubeResultHandler(Activity activity, ParsedResult result) {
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
        YouTubeParsedResult youtubeResult = (YouTubeParsedResult) getResult();
        // Only case 0 may replace this link. Copy and share use it as it is.
        String url = youtubeResult.getLink();
        switch (index) {
            case 0:
                String videoID = youtubeResult.getVideoId();
                // For example, the id "abc" with the app missing opens a YouTube web search whose
                // query is "abc". The id is inserted as it stands, with no encoding.
                if (videoID != null && !PackageUtils.isAppInstalled(AppContext.getAppContext(), "com.google.android.youtube")) {
                    url = String.format("https://www.youtube.com/results?search_query=%s", videoID);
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
