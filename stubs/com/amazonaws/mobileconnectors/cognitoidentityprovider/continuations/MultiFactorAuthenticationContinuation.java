/*
 * Stand-in for the Amazon Cognito user pool client (aws-android-sdk-cognitoidentityprovider), a
 * plain in-memory replacement written for this machine from the app's calls. It does not talk to
 * Amazon's sign-in service.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

/** A request for an MFA code. The stand-in has no MFA, so nothing creates this. */
public class MultiFactorAuthenticationContinuation {

    MultiFactorAuthenticationContinuation() {
    }
}
