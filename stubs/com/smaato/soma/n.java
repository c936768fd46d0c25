// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma;

import android.content.Context;

public class n {
    // Opens an ad's click url; the placeholders have none.
    public static void B(String clickUrl, Context context) {
    }
}
