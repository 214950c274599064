/*
 * Stand-in for the Amazon Cognito user pool client (aws-android-sdk-cognitoidentityprovider), a
 * plain in-memory replacement written for this machine from the app's calls. It does not talk to
 * Amazon's sign-in service.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers;

/** Outcome of a call that returns nothing. Runs on the main thread. */
public interface GenericHandler {

    void onSuccess();

    void onFailure(Exception exception);
}
