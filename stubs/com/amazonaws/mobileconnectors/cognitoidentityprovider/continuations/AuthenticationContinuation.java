/*
 * Stand-in for the Amazon Cognito user pool client (aws-android-sdk-cognitoidentityprovider), a
 * plain in-memory replacement written for this machine from the app's calls. It does not talk to
 * Amazon's sign-in service.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import java.util.function.Consumer;

/**
 * Handed to AuthenticationHandler.getAuthenticationDetails: the handler sets the details, then
 * continueTask signs in and reports to the same handler (on the main thread, or on the calling
 * thread for CognitoUser.getSession).
 */
public class AuthenticationContinuation {

    private final Consumer<AuthenticationDetails> signIn;
    private AuthenticationDetails authenticationDetails;

    /** The stand-in user passes the sign-in step that continueTask runs. */
    public AuthenticationContinuation(Consumer<AuthenticationDetails> signIn) {
        this.signIn = signIn;
    }

    public void setAuthenticationDetails(AuthenticationDetails authenticationDetails) {
        this.authenticationDetails = authenticationDetails;
    }

    public void continueTask() {
        signIn.accept(authenticationDetails);
    }
}
