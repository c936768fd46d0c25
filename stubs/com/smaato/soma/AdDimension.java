// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma;

public enum AdDimension {
    DEFAULT(50), MEDIUMRECTANGLE(250);

    final int height;

    AdDimension(int height) {
        this.height = height;
    }
}
