// Stand-in for Firebase instance id (com.google.firebase.iid), which no registry serves at a version with these calls: the token service the app asks for its push token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();
    String getToken();
}
