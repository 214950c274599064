/*
 * Stand-in for the Amazon Cognito user pool client (aws-android-sdk-cognitoidentityprovider), a
 * plain in-memory replacement written for this machine from the app's calls. It does not talk to
 * Amazon's sign-in service.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

/** Where a code was "sent" (the stand-in only logs codes): masked address and medium. */
public class CognitoUserCodeDeliveryDetails {

    private final String destination;
    private final String deliveryMedium;

    CognitoUserCodeDeliveryDetails(String destination, String deliveryMedium) {
        this.destination = destination;
        this.deliveryMedium = deliveryMedium;
    }

    /** The masked address, e.g. "a***@example.com". */
    public String getDestination() {
        return destination;
    }

    /** "EMAIL" or "SMS". */
    public String getDeliveryMedium() {
        return deliveryMedium;
    }
}
