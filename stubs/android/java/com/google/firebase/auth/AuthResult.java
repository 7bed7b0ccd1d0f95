// Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth), which no registry serves: the
// result of a successful FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
