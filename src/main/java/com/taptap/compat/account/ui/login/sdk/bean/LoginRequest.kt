/*
 * Parcelable holder for an SDK login request: app id, scopes, login type, session id and caller
 * package. All fields are nullable and can be set only through a constructor or by reading a
 * parcel. writeToParcel and the protected Parcel constructor, reached through CREATOR, keep the
 * same field order so a request survives being passed between components. joinScopes flattens the
 * scope array into one string.
 */
package com.taptap.compat.account.ui.login.sdk.bean

import android.os.Parcel
import android.os.Parcelable

class LoginRequest : Parcelable {
    var appId: String? = null
        private set
    /**
     * Has no public getter and is read only through joinScopes.
     */
    private var scopes: Array<String>? = null
    var loginType: String? = null
        private set
    var sessionId: String? = null
        private set
    var callerPackage: String? = null
        private set

    constructor(
        appId: String?,
        scopes: Array<String>?,
        loginType: String?,
        sessionId: String?,
        callerPackage: String?
    ) {
        this.appId = appId
        this.scopes = scopes
        this.loginType = loginType
        this.sessionId = sessionId
        this.callerPackage = callerPackage
    }

    constructor()

    /**
     * Returns "" for a null array. Otherwise it joins the items with commas and adds no trailing
     * comma, so ["a","b","c"] gives "a,b,c" and an empty array gives "".
     */
    fun joinScopes():String{
        if(scopes==null){
            return ""
        }
        val str = StringBuilder()

        for (i in scopes!!.indices){
            if(i!=scopes!!.size-1){
                str.append("${scopes!![i]},")
            }else{
                str.append(scopes!![i])
            }
        }
        return str.toString()
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them: appId, scopes, loginType,
     * sessionId, callerPackage.
     */
    protected constructor(`in`: Parcel) {
        appId = `in`.readString()
        scopes = `in`.createStringArray()
        loginType = `in`.readString()
        sessionId = `in`.readString()
        callerPackage = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(appId)
        // A null scopes array is written as null, and createStringArray reads it back as null.
        dest.writeStringArray(scopes)
        dest.writeString(loginType)
        dest.writeString(sessionId)
        dest.writeString(callerPackage)
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginRequest> =
            object : Parcelable.Creator<LoginRequest> {
                override fun createFromParcel(source: Parcel): LoginRequest {
                    return LoginRequest(source)
                }

                override fun newArray(size: Int): Array<LoginRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
