// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth), which no registry serves:
// phone sign-in only. signInWithCredential gives a completed Task that succeeds when the
// credential's code is the one PhoneAuthProvider made for its verification id, and otherwise
// fails with FirebaseAuthInvalidCredentialsException.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (!PhoneAuthProvider.codeMatches(credential.getVerificationId(), credential.getSmsCode())) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        final FirebaseUser user = new FirebaseUser();
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
