// Stand-in for Firebase instance id (com.google.firebase.iid), which no registry serves at a version with these calls: the token service the app asks for its push token.
// Hands out one instance id and token per process until deleteInstanceId drops them; the next request makes new ones.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String id;
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            token = id + ":" + UUID.randomUUID().toString().replace("-", "");
        }
        final String i = id, t = token;
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override public String getId() { return i; }
            @Override public String getToken() { return t; }
        });
    }

    /**
     * Null until getInstanceId; Firebase's getId creates one itself.
     */
    public synchronized String getId() {
        return id;
    }

    public synchronized void deleteInstanceId() throws IOException {
        id = null;
        token = null;
    }
}
