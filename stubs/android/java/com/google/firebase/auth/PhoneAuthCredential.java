// Stand-in for com.google.firebase.auth.PhoneAuthCredential (Firebase Auth), which no registry
// serves: a verification id with the code typed for it (PhoneAuthProvider.getCredential).
package com.google.firebase.auth;

public class PhoneAuthCredential {

    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    String getVerificationId() {
        return verificationId;
    }

    String getSmsCode() {
        return smsCode;
    }

    @Override
    public String toString() {
        return "PhoneAuthCredential{verificationId=" + verificationId + "}";
    }
}
