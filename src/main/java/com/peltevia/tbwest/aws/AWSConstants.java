/*
 * Holds the identifiers used to build the Cognito user pool and credentials provider, plus a base
 * shop URL.
 */
package com.peltevia.tbwest.aws;

public class AWSConstants {
    public static final String poolId = "YOUR_USER_POOL_ID";
    public static final String clientId = "YOUR_CLIENT_ID";
    public static final String clientSecret = "YOUR_CLIENT_SECRET";
    public static final String identityPoolID = "YOUR_IDENTITY_POOL_ID";
    public static final String EC_MAIN_URL = "https://shop.example";
}
