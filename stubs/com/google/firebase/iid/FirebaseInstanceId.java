// Stand-in for Firebase Instance ID (com.google.firebase.iid): a plain stand-in for an outside
// service that can't be had here. No token is ever issued.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** null: no token has been issued. */
    public String getToken() {
        return null;
    }
}
