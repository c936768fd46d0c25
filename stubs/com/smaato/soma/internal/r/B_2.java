// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma.internal.r;

// A native ad's content: B title, e body, E call to action, p rating, Q click url (none here).
public class B_2 {
    public String B() {
        return "Smaato Ad";
    }

    public String e() {
        return "A placeholder ad";
    }

    public String E() {
        return "Open";
    }

    public float p() {
        return 0;
    }

    public String Q() {
        return null;
    }
}
