/*
 * Stand-in for the Amazon Cognito user pool client (aws-android-sdk-cognitoidentityprovider), a
 * plain in-memory replacement written for this machine from the app's calls. It does not talk to
 * Amazon's sign-in service.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;

import stub.UserStore;

/** A signed-in user's tokens; the app only reads the ID token. */
public class CognitoUserSession {

    private final CognitoIdToken idToken;
    /** The account signed in; the session ends when that account is removed or replaced. */
    final UserStore.User owner;
    /** When the ID token expires, in epoch milliseconds. */
    final long expiresAt;

    CognitoUserSession(CognitoIdToken idToken, UserStore.User owner, long expiresAt) {
        this.idToken = idToken;
        this.owner = owner;
        this.expiresAt = expiresAt;
    }

    public CognitoIdToken getIdToken() {
        return idToken;
    }
}
