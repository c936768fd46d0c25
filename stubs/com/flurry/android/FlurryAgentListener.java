// Stand-in for Flurry (com.flurry.android): a plain stand-in for an outside service that can't be
// had here. It sends nothing; it keeps what it is given.
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
