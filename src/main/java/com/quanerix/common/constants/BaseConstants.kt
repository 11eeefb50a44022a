/*
 * Two static helpers: a debug logger with a fixed tag, and an analytics event logger that tags
 * each event with the signed-in user's phone number.
 */
package com.quanerix.common.constants

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth

class BaseConstants {

    companion object {

        fun print(msg: String) {
            Log.d("easyMeds", msg)
        }

        fun logEvent(eventName: String, context: Context) {
            val mFirebaseAnalytics: FirebaseAnalytics
            val bundle = Bundle()
            val mAuth: FirebaseAuth = FirebaseAuth.getInstance()
            val user = mAuth.currentUser
            // With no signed-in user, the phone number stored here is null.
            bundle.putString("mobile", user?.phoneNumber)
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
            mFirebaseAnalytics.logEvent(eventName, bundle)

        }

    }

}
