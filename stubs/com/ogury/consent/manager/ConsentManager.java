// Plain stand-in for the Ogury consent manager (part of an ad service that can't be had here), so the app's code runs.
package com.ogury.consent.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.ogury.consent.manager.util.consent.ConsentException;

// There is no user to ask here: a request is answered with the answer set by setAnswer (a test's
// own call), REFUSAL until then.
public class ConsentManager {
    public enum Answer { FULL_APPROVAL, PARTIAL_APPROVAL, REFUSAL, NO_ANSWER }

    private static Answer answer = Answer.REFUSAL;

    public static void setAnswer(Answer answer) {
        ConsentManager.answer = answer;
    }

    public static void ask(Context context, String assetKey, ConsentListener listener) {
        answer(assetKey, listener);
    }

    public static void edit(Context context, String assetKey, ConsentListener listener) {
        answer(assetKey, listener);
    }

    private static void answer(String assetKey, ConsentListener listener) {
        Answer given = answer;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (assetKey == null || assetKey.isEmpty()) listener.onError(new ConsentException("ASSET_KEY_NOT_VALID", "The asset key is empty"));
            else listener.onComplete(given);
        });
    }
}
