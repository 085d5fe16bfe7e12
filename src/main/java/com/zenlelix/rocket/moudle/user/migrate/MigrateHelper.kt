/*
 * Asks a user flagged for migration to migrate, showing at most one dialog at a time. showDialog
 * waits briefly on a background coroutine, then shows a message dialog over the current top
 * activity on the main thread. Confirming opens the migration web page, and cancelling logs the
 * user out. The showing flag blocks another dialog until a button is pressed.
 */
package com.zenlelix.rocket.moudle.user.migrate

import com.blankj.utilcode.util.ActivityUtils
import com.zenlelix.rocket.commonlibrary.bean.user.UserInfoDto
import com.zenlelix.rocket.commonlibrary.config.UrlConfig
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.link.openUrl
import com.zenlelix.rocket.moudle.user.R
import com.zenlelix.rocket.moudle.user.features.loginwindow.LoginWindowActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object MigrateHelper {
    private var showing = false

    fun showDialog(dto: UserInfoDto?) {
        if (!showing && dto != null && dto.migrate) {
            val activity = ActivityUtils.getTopActivity()
            GlobalScope.launch {
                // The wait is 350 ms if the login window was on top and 50 ms otherwise. The top
                // activity is read again afterwards, so the dialog appears on whatever is on top
                // then.
                delay(if (activity is LoginWindowActivity) 350L else 50L)
                launch(Dispatchers.Main) {
                    val topActivity = ActivityUtils.getTopActivity()
                    if (topActivity != null) {
                        // This is checked again because another call may have shown the dialog
                        // during the delay.
                        if (!showing && dto.migrate) {
                            showing = true
                            DialogHelper.showMessageDialog(topActivity, topActivity.getString(R.string.dialog_migrate_title), topActivity.getString(R.string.dialog_migrate_content), topActivity.getString(R.string.dialog_migrate_submit), topActivity.getString(R.string.dialog_migrate_cancel), confirmUnit = {
                                showing = false

                                //open web page
                                openUrl(topActivity, UrlConfig.getMigrateUrl())
                            }, cancelUnit = {
                                UserRouter.getUserDataInterface().logout()
                                showing = false
                            })
                        }
                    }
                }
            }
        }
    }
}
