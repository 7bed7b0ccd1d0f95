// Stand-in for com.google.firebase.FirebaseTooManyRequestsException (Firebase Common), which no
// registry serves: the quota failure StoreRegistrationActivity tells apart.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
