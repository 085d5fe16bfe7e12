// Stand-in for the TapTap account SDK's token check (a sign-in service, not rebuilt here).
package com.taptap.compat.account.base.extension

import android.content.Context
import com.taptap.compat.account.base.bean.LoginInfo

fun LoginInfo?.isValid(): Boolean = this?.isValid() == true

fun versionCode(context: Context): Long =
    context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
