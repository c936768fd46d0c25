// Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging): a plain
// stand-in for an outside service that can't be had here. No message ever arrives from it.
package com.google.firebase.messaging;

/**
 * This class is empty and has none of the real message's accessors, such as getData.
 */
public class RemoteMessage {
}
