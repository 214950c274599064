/*
 * Stand-in: the user accounts of this machine's replacement for the Amazon Cognito user pool,
 * held in memory for the life of the process. Not part of the app; the Cognito stand-in classes
 * and the stub Lambda functions share it.
 */
package stub;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class UserStore {

    /** One account. Change its fields while holding the UserStore class lock. */
    public static final class User {
        public String id;
        public String password;
        public boolean confirmed;
        /** The last confirmation code sent, or null. */
        public String code;
        public final Map<String, String> attributes = new LinkedHashMap<String, String>();

        private User(String id) {
            this.id = id;
        }
    }

    private static final Map<String, User> USERS = new HashMap<String, User>();

    private UserStore() {
    }

    /** The user with this id, or null if there is none. */
    public static synchronized User get(String id) {
        return id == null ? null : USERS.get(id);
    }

    /**
     * Adds a user, replacing any user with the same id. The attributes are copied; {@code email}
     * is set to the id and {@code sub} to a new random UUID.
     */
    public static synchronized User add(String id, String password, Map<String, String> attributes,
            boolean confirmed) {
        User user = new User(id);
        user.password = password;
        user.confirmed = confirmed;
        if (attributes != null) {
            user.attributes.putAll(attributes);
        }
        user.attributes.put("email", id);
        user.attributes.put("sub", UUID.randomUUID().toString());
        // Cognito refuses to create a user whose username is taken; here the old account is
        // replaced.
        USERS.put(id, user);
        return user;
    }

    /** Removes the user with this id, if any (account deletion). */
    public static synchronized void remove(String id) {
        USERS.remove(id);
    }

    /** Removes every user. */
    public static synchronized void clear() {
        USERS.clear();
    }
}
