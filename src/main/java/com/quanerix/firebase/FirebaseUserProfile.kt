/*
 * Reads, creates and updates user profile documents in a Firestore collection, with one document
 * per uid. Each public suspend method first builds the document reference. It then starts the
 * Firestore task inside a new coroutine on the IO dispatcher. The task's success or failure
 * listener completes a CompletableDeferred, which the caller awaits, so callback-style results
 * come back as an ordinary suspend return value. Errors are reported as null or false instead of
 * being thrown.
 */
package com.quanerix.firebase

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.quanerix.common.constants.BaseConstants
import com.quanerix.common.constants.FirebaseConstants
import com.quanerix.model.UserProfileEntity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FirebaseUserProfile {

    private fun getUserProfileCollectionReference(): CollectionReference?{
        return FirebaseConstants.getFirestore().collection(FirebaseConstants.userProfileCollectionName)
    }


    /**
     * The uid is the document id, so each user maps to at most one profile document.
     */
    private fun getUserProfileDocumentReference(uid: String): DocumentReference?{
        return getUserProfileCollectionReference()?.document(uid)
    }

    /**
     * Returns null when the document is missing, cannot be mapped to UserProfileEntity, the
     * read fails, or no document reference can be built.
     */
    suspend fun getFirebaseUserProfileByUid(uid:String):  UserProfileEntity?{
        val deferred = CompletableDeferred<UserProfileEntity?>()
        val userProfileDocumentReference = getUserProfileDocumentReference(uid)
        CoroutineScope(Dispatchers.IO).launch {
            // When the reference is null, the safe-call chain yields null and the elvis branch
            // completes with null, so the await below cannot hang on that path.
            userProfileDocumentReference?.get()?.addOnSuccessListener {
                if (it.exists()) {

                    try{
                        // toObject can throw when stored fields do not map onto UserProfileEntity;
                        // catching here still completes the deferred.
                        val userProfileEntity = it.toObject(UserProfileEntity::class.java)
                        deferred.complete(userProfileEntity)
                    }catch (e : Exception){
                        BaseConstants.print("user details exception ..."+e)
                        deferred.complete(null)
                    }
                }else{
                    deferred.complete(null)
                }
            }?.addOnFailureListener{
                deferred.complete(null)
            } ?: deferred.complete(null)
        }

        // Suspends until one of the listeners, or the elvis fallback, completes the deferred.
        return deferred.await()
    }


    /**
     * set writes the whole entity to the document keyed by its uid and replaces any existing
     * fields. Returns true only on success, and false when no document reference can be built.
     */
    suspend fun createUserProfile(userProfile: UserProfileEntity): Boolean {
        val deferred = CompletableDeferred<Boolean>()
        val userProfileDocumentReference = getUserProfileDocumentReference(userProfile.uid)

        CoroutineScope(Dispatchers.IO).launch {

            userProfileDocumentReference?.set(userProfile)?.addOnSuccessListener{
                BaseConstants.print("created....")
                deferred.complete(true)
            }?.addOnFailureListener{
                BaseConstants.print("failed...."+it.toString())
                deferred.complete(false)
            } ?: deferred.complete(false)

        }
        return deferred.await()
    }

    /**
     * Changes only the keys present in map on the existing document, leaving other fields as they
     * are. The cast is there because update takes Map<String, Any>. Returns true on success, and
     * false on failure or when no reference can be built.
     */
    suspend fun updateUserProfile(map: MutableMap<String, String>, uid: String):Boolean{

        val deferred = CompletableDeferred<Boolean>()
        val userProfileDocumentReference = getUserProfileDocumentReference(uid)
        if(userProfileDocumentReference!=null){
            CoroutineScope(Dispatchers.IO).launch {
                userProfileDocumentReference.update(map as Map<String, Any>).addOnSuccessListener{
                    BaseConstants.print("created....")
                    deferred.complete(true)
                }.addOnFailureListener{
                    BaseConstants.print("failed....")
                    deferred.complete(false)
                }
            }
        }else{
            // Completing before await keeps a missing reference from suspending the caller
            // forever.
            deferred.complete(false)
        }

        return deferred.await()

    }


}
