/*
 * Holds constants only: the contact bundle keys, in order, and the encode types that say what an
 * encode intent's data holds.
 */
package com.google.zxing.client.android;

import android.provider.ContactsContract;

/**
 * Bundle keys of a contact's fields, shared by the encoder's contact bundle and the result
 * handlers' add-contact intent.
 */
public final class Contents {

  /**
   * Not instantiable; every member is static.
   */
  private Contents() {
  }

  /** The keys of a contact's first, second and third phone number. */
  public static final String[] PHONE_KEYS = {
      ContactsContract.Intents.Insert.PHONE,
      ContactsContract.Intents.Insert.SECONDARY_PHONE,
      ContactsContract.Intents.Insert.TERTIARY_PHONE
  };

  /** The keys of a contact's first, second and third e-mail address. */
  public static final String[] EMAIL_KEYS = {
      ContactsContract.Intents.Insert.EMAIL,
      ContactsContract.Intents.Insert.SECONDARY_EMAIL,
      ContactsContract.Intents.Insert.TERTIARY_EMAIL
  };

  /** The ENCODE_TYPE values of an encode intent: what its ENCODE_DATA holds. */
  public static final class Type {

    /** ENCODE_DATA is the text itself. */
    public static final String TEXT = "TEXT_TYPE";

    /** ENCODE_DATA is a bundle of a contact's name and phone (PHONE_KEYS). */
    public static final String CONTACT = "CONTACT_TYPE";

    private Type() {
    }
  }
}
