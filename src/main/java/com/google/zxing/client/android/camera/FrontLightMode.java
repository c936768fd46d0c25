/*
 * Torch policies and their settings key; readPref maps the stored name back to a value.
 */
package com.google.zxing.client.android.camera;

import android.content.SharedPreferences;

/**
 * When the torch is on while scanning: always, by the ambient light (AmbientLightManager), or never.
 */
public enum FrontLightMode {

  ON,
  AUTO,
  OFF;

  public static final String KEY_FRONT_LIGHT_MODE = "preferences_front_light_mode";

  private static FrontLightMode parse(String modeString) {
    // valueOf needs the exact constant name, such as "AUTO"; a null string gives OFF.
    return modeString == null ? OFF : valueOf(modeString);
  }

  /** The mode in the settings; OFF when none is set. */
  public static FrontLightMode readPref(SharedPreferences sharedPrefs) {
    return parse(sharedPrefs.getString(KEY_FRONT_LIGHT_MODE, OFF.toString()));
  }

}
