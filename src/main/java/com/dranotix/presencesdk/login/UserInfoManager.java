/*
 * Keeps the signed-in member's id in the presence_sdk_member preferences, through one instance per
 * application context, and defines the member details callers receive. MemberInfo copies the id,
 * email and names out of either parsed member object from the account service.
 */
package com.dranotix.presencesdk.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The signed-in member's id, and the member details fetched from the account service.
 */
public class UserInfoManager {
    private static UserInfoManager instance;
    private final Context context;
    private final SharedPreferences preferences;

    private UserInfoManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = context.getApplicationContext().getSharedPreferences("presence_sdk_member", Context.MODE_PRIVATE);
    }

    public static synchronized UserInfoManager getInstance(Context context) {
        // one per application (a new application, as under test, starts afresh)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UserInfoManager(context);
        }
        return instance;
    }

    public String getMemberId() {
        // Null until setMemberId has stored an id, and again after clear.
        return preferences.getString("member_id", null);
    }

    void setMemberId(String memberId) {
        // apply makes the new id visible to getMemberId at once and writes it to disk later.
        preferences.edit().putString("member_id", memberId).apply();
    }

    void clear() {
        preferences.edit().clear().apply();
    }

    /**
     * Archtics member ids are the account id, a dot and the member's number on that account.
     */
    public static String getArchticsAccountId(String memberId) {
        // A null or empty id gives an empty string, not null.
        if (TextUtils.isEmpty(memberId)) {
            return "";
        }
        // Only the first dot counts: "12345.2" gives "12345", "12345.2.7" also gives "12345", and
        // an id without a dot is returned whole.
        int dot = memberId.indexOf('.');
        return dot < 0 ? memberId : memberId.substring(0, dot);
    }

    public interface UserInfoCompletionCallback {
        void onCompletion(boolean success, String failureDetails, MemberInfo memberInfo);
    }

    public static class MemberInfo {
        public final String memberId;
        public final String email;
        public final String firstName;
        public final String lastName;

        /**
         * Each constructor reads the id field of its own member type, so callers get the same
         * MemberInfo shape from either backend's details.
         */
        MemberInfo(TmxAccountDetailsResponseBody.TmxArchticsMemberInfo info) {
            this(info.mArchticsMemberId, info.mEmail, info.mFirstName, info.mLastName);
        }

        MemberInfo(TmxAccountDetailsResponseBody.TmxHostMemberInfo info) {
            this(info.mHostMemberId, info.mEmail, info.mFirstName, info.mLastName);
        }

        private MemberInfo(String memberId, String email, String firstName, String lastName) {
            this.memberId = memberId;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }
}
