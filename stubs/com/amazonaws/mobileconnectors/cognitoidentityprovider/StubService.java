/*
 * Stand-in for the Amazon Cognito user pool client (aws-android-sdk-cognitoidentityprovider):
 * shared helpers of the plain in-memory replacement written for this machine. It does not talk
 * to Amazon's sign-in service; users live in stub.UserStore.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import stub.UserStore;

/** Rules, failures, sessions and the main-thread hand-off shared by the stand-in classes. */
final class StubService {

    static final String TAG = "CognitoStub";

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern PHONE = Pattern.compile("\\+\\d{8,15}");
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Lifetime of an ID token, as the service's default (one hour). */
    private static final long TOKEN_SECONDS = 3600L;

    /** Signed-in sessions by user id, shared by every pool object as the SDK's token cache is. */
    private static final Map<String, CognitoUserSession> SESSIONS = new HashMap<String, CognitoUserSession>();
    /**
     * Sessions and the last user live only in memory and are lost when the process ends; the SDK
     * keeps its tokens in SharedPreferences.
     */
    private static String lastUserId;

    private StubService() {
    }

    /** Runs the callback later on the main thread, whatever thread the call came from. */
    static void onMain(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Later on the main thread: the failure to onFailure, or else the success callback. */
    static void answer(final Exception failure, final Consumer<Exception> onFailure, final Runnable onSuccess) {
        answer(failure, onFailure, onSuccess, StubService::onMain);
    }

    /** As above, handed to deliver (onMain, or run on the calling thread). */
    static void answer(final Exception failure, final Consumer<Exception> onFailure, final Runnable onSuccess,
            Consumer<Runnable> deliver) {
        deliver.accept(() -> {
            if (failure != null) {
                onFailure.accept(failure);
            } else {
                onSuccess.run();
            }
        });
    }

    /** A failure shaped like the service's: the message ends in "(Service: ...; Error Code: ...)". */
    static Exception error(String message, String errorCode) {
        AmazonServiceException e = new AmazonServiceException(message);
        e.setServiceName("AmazonCognitoIdentityProvider");
        e.setStatusCode(400);
        e.setErrorCode(errorCode);
        e.setRequestId(UUID.randomUUID().toString());
        return e;
    }

    static Exception userNotFound() {
        return error("User does not exist.", "UserNotFoundException");
    }

    static boolean isEmail(String value) {
        return value != null && EMAIL.matcher(value).matches();
    }

    /**
     * Checks the attributes the service validates: phone_number (E.164) and email. Returns the
     * failure, or null when they are acceptable.
     */
    static Exception checkAttributes(Map<String, String> attributes) {
        if (attributes.containsKey("phone_number")) {
            String phone = attributes.get("phone_number");
            if (phone == null || !PHONE.matcher(phone).matches()) {
                return error("Invalid phone number format.", "InvalidParameterException");
            }
        }
        if (attributes.containsKey("email") && !isEmail(attributes.get("email"))) {
            return error("Invalid email address format.", "InvalidParameterException");
        }
        return null;
    }

    /**
     * The service's default password policy: at least 8 characters with upper and lower case
     * letters, a digit and a symbol. Returns the failure, or null when the password passes.
     */
    static Exception checkPassword(String password) {
        String problem = null;
        if (password == null || password.length() < 8) {
            problem = "Password not long enough";
        } else if (!password.matches(".*[A-Z].*")) {
            problem = "Password must have uppercase characters";
        } else if (!password.matches(".*[a-z].*")) {
            problem = "Password must have lowercase characters";
        } else if (!password.matches(".*[0-9].*")) {
            problem = "Password must have numeric characters";
        } else if (!password.matches(".*[^A-Za-z0-9\\s].*")) {
            problem = "Password must have symbol characters";
        }
        return problem == null ? null
                : error("Password did not conform with policy: " + problem, "InvalidPasswordException");
    }

    /** Gives the user a new random 6-digit confirmation code and logs it (no mail is sent). */
    static String newCode(UserStore.User user) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (UserStore.class) {
            user.code = code;
        }
        String line = "Confirmation code for " + user.id + ": " + code;
        Log.i(TAG, line);
        System.out.println("[" + TAG + "] " + line);
        return code;
    }

    /** Where a code "was sent": the e-mail address, masked as the service shows it. */
    static CognitoUserCodeDeliveryDetails emailDelivery(String email) {
        String masked = email;
        int at = email == null ? -1 : email.indexOf('@');
        if (at > 0) {
            masked = email.charAt(0) + "***" + email.substring(at);
        }
        return new CognitoUserCodeDeliveryDetails(masked, "EMAIL");
    }

    /** A session for the user whose ID token is an unsigned JWT naming the user. */
    static CognitoUserSession newSession(UserStore.User user) {
        long now = System.currentTimeMillis() / 1000L;
        JSONObject claims = new JSONObject();
        synchronized (UserStore.class) {
            try {
                claims.put("sub", user.attributes.get("sub"));
                claims.put("email", user.attributes.get("email"));
                claims.put("cognito:username", user.id);
                claims.put("token_use", "id");
                claims.put("iat", now);
                claims.put("exp", now + TOKEN_SECONDS);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        // Real Cognito ID tokens are RS256-signed by the service; this one has alg none and a
        // fixed fake signature, so checks against the pool's keys fail.
        String header = "{\"alg\":\"none\",\"typ\":\"JWT\",\"kid\":\"stub\"}";
        String jwt = encoder.encodeToString(header.getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString("stub-signature".getBytes(StandardCharsets.UTF_8));
        return new CognitoUserSession(new CognitoIdToken(jwt), user, (now + TOKEN_SECONDS) * 1000L);
    }

    /**
     * The session of a signed-in user that still exists, else null. An expired session is
     * renewed without asking for the password, as the SDK does with its refresh token.
     */
    static synchronized CognitoUserSession session(String userId) {
        CognitoUserSession session = userId == null ? null : SESSIONS.get(userId);
        if (session == null) {
            return null;
        }
        UserStore.User user = UserStore.get(userId);
        if (session.owner != user) {
            SESSIONS.remove(userId);
            return null;
        }
        // Renewal here never runs out, unlike the SDK, whose refresh token itself expires (after
        // 30 days by default).
        if (System.currentTimeMillis() >= session.expiresAt) {
            session = newSession(user);
            SESSIONS.put(userId, session);
        }
        return session;
    }

    static synchronized void startSession(String userId, CognitoUserSession session) {
        SESSIONS.put(userId, session);
        lastUserId = userId;
    }

    static synchronized void endSession(String userId) {
        if (userId == null) {
            return;
        }
        SESSIONS.remove(userId);
        if (userId.equals(lastUserId)) {
            lastUserId = null;
        }
    }

    /** The id of the last user who signed in and has not signed out, or null. */
    static synchronized String lastUserId() {
        return lastUserId;
    }
}
