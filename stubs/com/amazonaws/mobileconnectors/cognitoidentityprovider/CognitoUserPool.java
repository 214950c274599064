/*
 * Stand-in for the Amazon Cognito user pool client (aws-android-sdk-cognitoidentityprovider), a
 * plain in-memory replacement written for this machine from the app's calls. It does not talk to
 * Amazon's sign-in service: users live in stub.UserStore, confirmation codes are only logged.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentityprovider.model.SignUpResult;

import java.util.HashMap;
import java.util.Map;

import stub.UserStore;

/** The user pool: signs users up and hands out CognitoUser objects. */
public class CognitoUserPool {

    /** The pool ids, client and region are accepted and ignored: there is one local pool. */
    public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret,
            ClientConfiguration clientConfiguration, Regions region) {
    }

    /**
     * The last user who signed in and has not signed out; otherwise a user with a null id, whose
     * signOut does nothing.
     */
    public CognitoUser getCurrentUser() {
        return new CognitoUser(StubService.lastUserId());
    }

    public CognitoUser getUser(String userId) {
        return new CognitoUser(userId);
    }

    /**
     * Registers an unconfirmed user and logs its confirmation code. Returns at once; the handler
     * runs later on the main thread. The id must be an e-mail address and the password must meet
     * the default policy; an existing id fails with UsernameExistsException.
     */
    public void signUpInBackground(final String userId, final String password,
            final CognitoUserAttributes userAttributes, final Map<String, String> validationData,
            final SignUpHandler callback) {
        // validationData is ignored here, while the real client sends it to the service with the
        // sign-up request.
        Map<String, String> attributes = new HashMap<String, String>();
        if (userAttributes != null) {
            attributes.putAll(userAttributes.getAttributes());
        }
        Exception problem;
        UserStore.User user = null;
        if (!StubService.isEmail(userId)) {
            problem = StubService.error("Invalid email address format.", "InvalidParameterException");
        } else {
            problem = StubService.checkPassword(password);
            if (problem == null) {
                problem = StubService.checkAttributes(attributes);
            }
        }
        if (problem == null) {
            synchronized (UserStore.class) {
                if (UserStore.get(userId) != null) {
                    problem = StubService.error("User already exists", "UsernameExistsException");
                } else {
                    user = UserStore.add(userId, password, attributes, false);
                }
            }
        }
        final SignUpResult result = new SignUpResult();
        if (problem == null) {
            StubService.newCode(user);
            result.setUserConfirmed(Boolean.FALSE);
        }
        StubService.answer(problem, callback::onFailure, () -> callback.onSuccess(new CognitoUser(userId), result));
    }
}
