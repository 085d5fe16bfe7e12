/*
 * Thin wrapper that starts the default Firebase app from the given Application.
 */
package com.zenlelix.rocket.application

import android.app.Application
import com.google.firebase.FirebaseApp

object FirebaseInitializer {

    fun initFirebase(context: Application) {
        FirebaseApp.initializeApp(context)
    }

    fun setUserId(userId: String) {
    }

}
