// Plain stand-in for the Ogury consent manager (part of an ad service that can't be had here), so the app's code runs.
package com.ogury.consent.manager;

import com.ogury.consent.manager.util.consent.ConsentException;

public interface ConsentListener {
    void onComplete(ConsentManager.Answer answer);
    void onError(ConsentException exception);
}
