/*
 * Stand-in for Firebase Cloud Messaging's message type (firebase-messaging), a plain replacement
 * written for this machine from the app's calls. It does not talk to Google's push servers.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A push message: its data payload of string keys and values. */
public class RemoteMessage {

    private final Map<String, String> data;

    /** A message carrying a copy of the given data (null = none). */
    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
