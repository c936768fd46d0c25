/*
 * Enum ordinals follow declaration order. Adding a value anywhere but after VIBER shifts every
 * later ordinal, which matters to any code that stores ordinals or compares them.
 */
package com.google.zxing.client.result;

/**
 * Project copy of zxing core's ParsedResultType. It shadows the enum of the core jar (it stands
 * ahead of the jar on the class path) because a Java enum can't take values from outside: it has
 * all of core 3.5.3's values, in core's order, plus the social types the app's own parsed results
 * (InstagramParsedResult, WhatsAppParsedResult, ViberParsedResult, YouTubeParsedResult,
 * SpotifyParsedResult, PayPalParsedResult, FacebookParsedResult, TwitterParsedResult) and its result
 * styles, generator and handlers use.
 */
public enum ParsedResultType {

  ADDRESSBOOK,
  EMAIL_ADDRESS,
  PRODUCT,
  URI,
  TEXT,
  GEO,
  TEL,
  SMS,
  CALENDAR,
  WIFI,
  ISBN,
  VIN,
  /**
   * From here on, each value is the type that one of the app's create-built results passes to its
   * super constructor.
   */
  PAYPAL,
  INSTAGRAM,
  FACEBOOK,
  WHATSAPP,
  YOUTUBE,
  TWITTER,
  SPOTIFY,
  VIBER,

}
