/*
 * Stand-in for the Amazon Cognito user pool client (aws-android-sdk-cognitoidentityprovider), a
 * plain in-memory replacement written for this machine from the app's calls. It does not talk to
 * Amazon's sign-in service.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

/** What getDetailsInBackground hands over: the user's attributes. */
public class CognitoUserDetails {

    private final CognitoUserAttributes attributes;

    CognitoUserDetails(CognitoUserAttributes attributes) {
        this.attributes = attributes;
    }

    public CognitoUserAttributes getAttributes() {
        return attributes;
    }
}
