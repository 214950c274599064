/*
 * Stand-in for Firebase Instance ID (firebase-iid), a plain replacement written for this machine
 * from the app's calls. It does not talk to Firebase or Google's push servers: the push token is
 * a random value made once per process.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

/** Hands out this install's push token. */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    /**
     * Made afresh in each process, unlike the Firebase token, which persists across restarts.
     */
    private final String token = "stub-" + UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** A task already completed with the token; its listeners run on the main thread. */
    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<InstanceIdResult>();
        source.setResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
        return source.getTask();
    }

    /** The token, at once, on any thread. */
    public String getToken() {
        return token;
    }
}
