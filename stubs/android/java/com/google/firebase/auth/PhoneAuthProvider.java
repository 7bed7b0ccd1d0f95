// Stand-in for com.google.firebase.auth.PhoneAuthProvider (Firebase Auth), which no registry
// serves. No SMS is sent: verifyPhoneNumber checks the number ("+91" and 10 digits, the form
// StoreRegistrationActivity sends), makes a random 6-digit code for a new verification id, logs
// it (tag "PhoneAuthProvider", message "code for <number>: <code>") and calls onCodeSent on the
// main thread; a malformed number gets onVerificationFailed(FirebaseAuthInvalidCredentialsException).
// A resend (with the token) does the same and logs a new code. FirebaseAuth.signInWithCredential
// accepts a credential only when its code is the one made for its verification id.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthProvider";
    private static final Pattern PHONE_NUMBER = Pattern.compile("\\+91[0-9]{10}");

    private static PhoneAuthProvider instance;

    /** Verification id -> the code made for it. */
    private static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new Random();

    private PhoneAuthProvider() {
    }

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken forceResendingToken) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !PHONE_NUMBER.matcher(phoneNumber).matches()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "The format of the phone number provided is incorrect: " + phoneNumber));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (codes) {
            codes.put(verificationId, code);
        }
        Log.i(TAG, "code for " + phoneNumber + ": " + code);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    /** True when code is the one made for verificationId. */
    static boolean codeMatches(String verificationId, String code) {
        synchronized (codes) {
            String expected = codes.get(verificationId);
            return expected != null && expected.equals(code);
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
