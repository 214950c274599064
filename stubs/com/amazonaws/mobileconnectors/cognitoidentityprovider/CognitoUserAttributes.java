/*
 * Stand-in for the Amazon Cognito user pool client (aws-android-sdk-cognitoidentityprovider), a
 * plain in-memory replacement written for this machine from the app's calls. It does not talk to
 * Amazon's sign-in service.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import java.util.HashMap;
import java.util.Map;

/** User attributes by name (name, nickname, email, phone_number, zoneinfo, address, sub, ...). */
public class CognitoUserAttributes {

    private final Map<String, String> attributes = new HashMap<String, String>();

    public CognitoUserAttributes() {
    }

    public void addAttribute(String attributeName, String attributeValue) {
        attributes.put(attributeName, attributeValue);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
