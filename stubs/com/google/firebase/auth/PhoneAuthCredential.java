/** Stand-in for Firebase Auth's PhoneAuthCredential, which no registry here serves. */
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String verificationId, smsCode;
    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
