// Stand-in for the TapTap account SDK's pre-registration data (a sign-in service, not rebuilt here).
package com.taptap.compat.account.base.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PreRegisterBean(@SerializedName("ticket_token") @Expose val ticketToken: String? = null)
