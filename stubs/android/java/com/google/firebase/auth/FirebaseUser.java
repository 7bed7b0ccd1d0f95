// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth), which no registry serves:
// the user an AuthResult carries; the app reads none of its members.
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }
}
