/*
 * Stand-in for the Amazon Cognito user pool client (aws-android-sdk-cognitoidentityprovider), a
 * plain in-memory replacement written for this machine from the app's calls. It does not talk to
 * Amazon's sign-in service.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;

/** Sign-in callbacks of getSessionInBackground. Runs on the main thread. */
public interface AuthenticationHandler {

    void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice);

    /** Asked for the password: answer with setAuthenticationDetails, then continueTask. */
    void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId);

    /** Never called: the stand-in has no MFA. */
    void getMFACode(MultiFactorAuthenticationContinuation continuation);

    /** Never called: the stand-in sets no challenges. */
    void authenticationChallenge(ChallengeContinuation continuation);

    void onFailure(Exception exception);
}
