/*
 * Lazily caches one Firestore instance and holds the collection names used with it.
 */
package com.quanerix.common.constants

import com.google.firebase.firestore.FirebaseFirestore

object FirebaseConstants {


    private var firebaseFireStoreInstance: FirebaseFirestore? = null

    fun getFirestore(): FirebaseFirestore {

        // The first call fetches the instance; later calls return the cached one.
        if (firebaseFireStoreInstance == null) {
            firebaseFireStoreInstance = FirebaseFirestore.getInstance()
        }

        return firebaseFireStoreInstance!!
    }

    val userProfileCollectionName = "userProfile"
    val pageProfileCollectionName = "pageProfile"
    val followerCollectionName = "followers"
    val postCollectionName = "posts"


}
