/*
 * Maps a decoded zxing Result to the ResultHandler that supplies its title, text and action
 * buttons. The choice follows the type that zxing's ResultParser assigns to the result.
 */
package com.galtevik.scanner.function.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public final class ResultViewUtils {

    private ResultViewUtils() {
    }

    /**
     * Parses a scan result with zxing core and picks the handler of its type. Types without a
     * handler of their own are handled as text.
     */
    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        ParsedResult result = ResultParser.parseResult(rawResult);
        switch (result.getType()) {
            // Giving a new type its own handler means adding a case here; without one, the type is
            // shown as text.
            case ADDRESSBOOK:
                return new AddressBookResultHandler(activity, result);
            case EMAIL_ADDRESS:
                return new EmailResultHandler(activity, result);
            case PRODUCT:
                return new ProductResultHandler(activity, result, rawResult);
            case URI:
                return new URIResultHandler(activity, result);
            case WIFI:
                return new WifiResultHandler(activity, result);
            case GEO:
                return new GeoResultHandler(activity, result);
            case TEL:
                return new TelResultHandler(activity, result);
            case SMS:
                return new SmsResultHandler(activity, result);
            case INSTAGRAM:
                return new InstagramResultHandler(activity, result);
            case WHATSAPP:
                return new WhatsAppResultHandler(activity, result);
            case YOUTUBE:
                return new YouTubeResultHandler(activity, result);
            case SPOTIFY:
                return new SpotifyResultHandler(activity, result);
            case VIBER:
                return new ViberResultHandler(activity, result);
            default:
                // Like ProductResultHandler, this handler also takes the raw result alongside the
                // parsed one.
                return new TextResultHandler(activity, result, rawResult);
        }
    }
}
