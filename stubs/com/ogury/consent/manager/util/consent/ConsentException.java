// Plain stand-in for the Ogury consent manager (part of an ad service that can't be had here), so the app's code runs.
package com.ogury.consent.manager.util.consent;

public class ConsentException extends Exception {
    private final String type;

    public ConsentException(String type, String message) {
        super(message);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
