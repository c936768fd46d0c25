// Plain stand-in for the Presage (Ogury) ads SDK (an ad service that can't be had here), so the app's code runs.
package io.presage.common.network.models;

public class RewardItem {
    private final String name;
    private final String value;

    public RewardItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
