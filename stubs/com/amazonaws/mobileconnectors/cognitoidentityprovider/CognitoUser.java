/*
 * Stand-in for the Amazon Cognito user pool client (aws-android-sdk-cognitoidentityprovider), a
 * plain in-memory replacement written for this machine from the app's calls. It does not talk to
 * Amazon's sign-in service: users live in stub.UserStore, confirmation codes are only logged.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.UpdateAttributesHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import stub.UserStore;

/**
 * One user of the pool, by id (the e-mail address). Every *InBackground call returns at once and
 * its handler runs later on the main thread, also when the call came from a worker thread;
 * getSession runs and answers on the calling thread.
 * Failures carry a non-null message in the service's form, "text (Service: ...; Error Code: ...)".
 */
public class CognitoUser {

    private final String userId;

    CognitoUser(String userId) {
        this.userId = userId;
    }

    /** Ends this user's session; harmless for a user that is not signed in or has no id. */
    public void signOut() {
        StubService.endSession(userId);
    }

    /** Confirms the sign-up with the code last logged for this user. */
    public void confirmSignUpInBackground(String confirmationCode, boolean forcedAliasCreation,
            final GenericHandler callback) {
        final Exception failure;
        synchronized (UserStore.class) {
            UserStore.User user = UserStore.get(userId);
            if (user == null) {
                failure = StubService.error("Username/client id combination not found.", "UserNotFoundException");
            } else if (user.confirmed) {
                failure = StubService.error("User cannot be confirmed. Current status is CONFIRMED", "NotAuthorizedException");
            } else if (user.code == null || !user.code.equals(confirmationCode)) {
                failure = StubService.error("Invalid verification code provided, please try again.", "CodeMismatchException");
            } else {
                failure = null;
                user.confirmed = true;
                user.code = null;
            }
        }
        StubService.answer(failure, callback::onFailure, callback::onSuccess);
    }

    /** Makes and logs a new confirmation code for an unconfirmed user. */
    public void resendConfirmationCodeInBackground(final VerificationHandler callback) {
        UserStore.User user = UserStore.get(userId);
        final Exception failure;
        if (user == null) {
            failure = StubService.error("Username/client id combination not found.", "UserNotFoundException");
        } else if (user.confirmed) {
            failure = StubService.error("User is already confirmed.", "InvalidParameterException");
        } else {
            failure = null;
            StubService.newCode(user);
        }
        StubService.answer(failure, callback::onFailure, () -> callback.onSuccess(StubService.emailDelivery(userId)));
    }

    /**
     * Hands over the current session if this user signed in earlier in this process and has not
     * signed out; otherwise asks the handler for the password through getAuthenticationDetails,
     * and signs in once the handler calls continueTask on the continuation.
     */
    public void getSessionInBackground(final AuthenticationHandler callback) {
        StubService.onMain(() -> getSession(callback, StubService::onMain));
    }

    /** As getSessionInBackground, but the whole sign-in runs and answers on the calling thread. */
    public void getSession(final AuthenticationHandler callback) {
        getSession(callback, Runnable::run);
    }

    private void getSession(final AuthenticationHandler callback, final Consumer<Runnable> deliver) {
        CognitoUserSession session = StubService.session(userId);
        if (session != null) {
            callback.onSuccess(session, null);
            return;
        }
        AuthenticationContinuation continuation = new AuthenticationContinuation(
                details -> authenticate(details, callback, deliver));
        callback.getAuthenticationDetails(continuation, userId);
    }

    /** Checks the password and starts a session; the handler hears the outcome through deliver. */
    private void authenticate(AuthenticationDetails details, final AuthenticationHandler callback,
            Consumer<Runnable> deliver) {
        String id = details == null || details.getUserId() == null ? userId : details.getUserId();
        String password = details == null ? null : details.getPassword();
        UserStore.User user = UserStore.get(id);
        final Exception failure;
        CognitoUserSession session = null;
        if (user == null) {
            failure = StubService.userNotFound();
        } else if (password == null || !password.equals(user.password)) {
            failure = StubService.error("Incorrect username or password.", "NotAuthorizedException");
        } else if (!user.confirmed) {
            failure = StubService.error("User is not confirmed.", "UserNotConfirmedException");
        } else {
            failure = null;
            session = StubService.newSession(user);
            StubService.startSession(id, session);
        }
        final CognitoUserSession result = session;
        StubService.answer(failure, callback::onFailure, () -> callback.onSuccess(result, null), deliver);
    }

    /**
     * Sets the given attributes; phone_number must be "+" and 8-15 digits, email an e-mail
     * address. A changed e-mail is reported in the delivery list (no code is really sent).
     */
    public void updateAttributesInBackground(CognitoUserAttributes attributes,
            final UpdateAttributesHandler callback) {
        final Map<String, String> changes = new HashMap<String, String>(attributes.getAttributes());
        final List<CognitoUserCodeDeliveryDetails> deliveries = new ArrayList<CognitoUserCodeDeliveryDetails>();
        Exception failure = StubService.checkAttributes(changes);
        if (failure == null) {
            synchronized (UserStore.class) {
                // This stub needs only that the user exists, not a session. The real client fails
                // with a not-authenticated error when no one is signed in, and the same holds for
                // getDetails, changePassword and deleteUser.
                UserStore.User user = UserStore.get(userId);
                if (user == null) {
                    failure = StubService.userNotFound();
                } else {
                    String email = changes.get("email");
                    if (email != null && !email.equals(user.attributes.get("email"))) {
                        deliveries.add(StubService.emailDelivery(email));
                    }
                    user.attributes.putAll(changes);
                }
            }
        }
        StubService.answer(failure, callback::onFailure, () -> callback.onSuccess(deliveries));
    }

    /** Hands over a copy of the user's attributes (name, nickname, email, phone_number, sub, ...). */
    public void getDetailsInBackground(final GetDetailsHandler callback) {
        final CognitoUserAttributes attributes = new CognitoUserAttributes();
        final Exception failure;
        synchronized (UserStore.class) {
            UserStore.User user = UserStore.get(userId);
            if (user == null) {
                failure = StubService.userNotFound();
            } else {
                failure = null;
                for (Map.Entry<String, String> entry : user.attributes.entrySet()) {
                    attributes.addAttribute(entry.getKey(), entry.getValue());
                }
            }
        }
        StubService.answer(failure, callback::onFailure, () -> callback.onSuccess(new CognitoUserDetails(attributes)));
    }

    /** Replaces the password; the old one must match and the new one must meet the policy. */
    public void changePasswordInBackground(String oldUserPassword, String newUserPassword,
            GenericHandler callback) {
        Exception failure;
        synchronized (UserStore.class) {
            UserStore.User user = UserStore.get(userId);
            if (user == null) {
                failure = StubService.userNotFound();
            } else if (oldUserPassword == null || !oldUserPassword.equals(user.password)) {
                failure = StubService.error("Incorrect username or password.", "NotAuthorizedException");
            } else {
                failure = StubService.checkPassword(newUserPassword);
                if (failure == null) {
                    user.password = newUserPassword;
                }
            }
        }
        StubService.answer(failure, callback::onFailure, callback::onSuccess);
    }

    /** Removes the user from the pool and ends its session. */
    public void deleteUserInBackground(GenericHandler callback) {
        Exception failure = null;
        synchronized (UserStore.class) {
            if (UserStore.get(userId) == null) {
                failure = StubService.userNotFound();
            } else {
                UserStore.remove(userId);
            }
        }
        if (failure == null) {
            StubService.endSession(userId);
        }
        StubService.answer(failure, callback::onFailure, callback::onSuccess);
    }

}
