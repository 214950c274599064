/*
 * Stand-in for the Amazon Cognito user pool client (aws-android-sdk-cognitoidentityprovider), a
 * plain in-memory replacement written for this machine from the app's calls. It does not talk to
 * Amazon's sign-in service.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;

import java.util.function.BiConsumer;

/**
 * A password reset waiting for the mailed code and the new password. The app keeps one and
 * answers it, but never starts a reset, so the stand-in creates none.
 */
public class ForgotPasswordContinuation {

    private final CognitoUserCodeDeliveryDetails parameters;
    private final BiConsumer<String, String> submit;
    private String password;
    private String verificationCode;

    /** submit receives the verification code and the new password when continueTask runs. */
    public ForgotPasswordContinuation(CognitoUserCodeDeliveryDetails parameters,
            BiConsumer<String, String> submit) {
        this.parameters = parameters;
        this.submit = submit;
    }

    /** Where the code was sent. */
    public CognitoUserCodeDeliveryDetails getParameters() {
        return parameters;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void continueTask() {
        submit.accept(verificationCode, password);
    }
}
