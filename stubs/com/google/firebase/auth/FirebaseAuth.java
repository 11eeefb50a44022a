/** Stand-in for Firebase Auth's FirebaseAuth, which no registry here serves. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;
    public static FirebaseAuth getInstance() { return INSTANCE; }
    public FirebaseUser getCurrentUser() { return currentUser; }
    /**
     * Checks the code in memory and hashes the phone into the uid, unlike Firebase's server check.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] issued = PhoneAuthProvider.ISSUED.get(credential.verificationId);
        if (issued == null || !issued[1].equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseException("Invalid verification code"));
        }
        String uid = UUID.nameUUIDFromBytes(issued[0].getBytes()).toString();
        FirebaseUser user = new FirebaseUser(uid, issued[0]);
        currentUser = user;
        return Tasks.<AuthResult>forResult(() -> user);
    }
}
