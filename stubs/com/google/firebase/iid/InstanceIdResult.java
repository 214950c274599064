/*
 * Stand-in for Firebase Instance ID (firebase-iid), a plain replacement written for this machine
 * from the app's calls. It does not talk to Firebase or Google's push servers.
 */
package com.google.firebase.iid;

/** Result of FirebaseInstanceId.getInstanceId(). */
public interface InstanceIdResult {

    /**
     * Firebase's version also has getId.
     */
    String getToken();
}
