// Stand-in for Firebase (com.google.firebase:firebase-common), which no registry here serves: the
// app object that initializeApp registers from the application's context, once.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        private var instance: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? = synchronized(this) {
            instance ?: FirebaseApp(context.applicationContext ?: context).also { instance = it }
        }
    }
}
