/** Stand-in for Firebase Auth's PhoneAuthProvider, which no registry here serves: "SMS" codes go to the log under SMS_LOG_TAG. */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.*;
import android.util.Log;
import com.google.firebase.FirebaseException;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    public static final String SMS_LOG_TAG = "PhoneAuthSms";
    static final Map<String, String[]> ISSUED = Collections.synchronizedMap(new HashMap<>()); // id -> {phone, code}
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    public static PhoneAuthProvider getInstance() { return INSTANCE; }
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }
    /**
     * Ignores timeout, unit and activity and logs the code instead of sending an SMS;
     * onVerificationCompleted is never called, unlike Firebase, which can verify without a code.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]+")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseException("Invalid phone number")));
            return;
        }
        String id = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        ISSUED.put(id, new String[] {phoneNumber, code});
        Log.i(SMS_LOG_TAG, "SMS to " + phoneNumber + ": your code is " + code);
        main.post(() -> callbacks.onCodeSent(id, new ForceResendingToken()));
    }
    public static abstract class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);
        public abstract void onVerificationFailed(FirebaseException e);
        public void onCodeSent(String verificationId, ForceResendingToken token) {}
    }
    public static class ForceResendingToken {}
}
