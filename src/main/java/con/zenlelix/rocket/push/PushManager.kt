/*
 * Sets up LeanCloud push at app start: it saves the current installation, sends tapped
 * notifications to PushInvokeAct and sets a default notification channel. When that first save
 * succeeds, a login listener is registered and, if a user is already logged in, their tapUid and
 * tapId are written to the installation. Later login updates write them again. A failed first save
 * is only logged, and the results of the later saves are ignored.
 */
package con.zenlelix.rocket.push

import android.app.Activity
import android.app.Application
import android.util.Log
import cn.leancloud.AVInstallation
import cn.leancloud.AVObject
import cn.leancloud.push.PushService
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.commonlibrary.login.listener.LoginListener
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import io.reactivex.functions.Consumer

object PushManager {
    fun init(context: Application) {
        // The save is asynchronous, so its consumers can run after the lines below have finished.
        AVInstallation.getCurrentInstallation().saveInBackground().subscribe(InitSuccessConsumer, PushInitFailureConsumer)
        PushService.setDefaultPushCallback(context, PushInvokeAct::class.java)
        PushService.setDefaultChannelId(context, "BriroRexPushChannel")
        PushHelper.onAppAttached(context)
    }

    fun attachActivity(activity: Activity) {
        PushHelper.onActivityAttached(activity)
    }

    fun getInstallationId(): String = AVInstallation.getCurrentInstallation().installationId

    /**
     * Runs only after the first installation save succeeds.
     */
    private object InitSuccessConsumer: Consumer<AVObject> {

        override fun accept(t: AVObject?) {

            Log.i("PushManager", "push init success: ${AVInstallation.getCurrentInstallation().installationId}")

            val provider = UserRouter.getUserDataInterface()
            // The listener is registered only on success, so login updates before that point are
            // not copied to the installation, and each successful init adds one more listener.
            provider?.addLoginListener(LoginStateListener())

            val provider2 = UserRouter.getUserDataInterface()
            if (provider2?.isLoggedIn() == true) {
                AVInstallation.getCurrentInstallation().apply {
                    // Missing login info stores empty strings instead of leaving the fields unset.
                    put("tapUid", UserRouter.getUserDataInterface()?.getLoginInfo()?.newUID ?: "")
                    put("tapId", UserRouter.getUserDataInterface()?.getLoginInfo()?.userInfo?.tapId?.toString() ?: "")
                }.saveInBackground().subscribe(SaveSuccessConsumer, SaveFailureConsumer)

            }
        }

        private object SaveSuccessConsumer: Consumer<AVObject> {

            override fun accept(t: AVObject?) {
            }
        }

        private object SaveFailureConsumer: Consumer<Throwable> {

            override fun accept(t: Throwable?) {
            }
        }

        /**
         * Only onLoginUpdate does work; the other overrides just call the interface defaults.
         */
        private class LoginStateListener : LoginListener {

            override fun onLoginSuccess(dto: LoginInfoDto?) {
                super.onLoginSuccess(dto)
            }

            override fun onStart2() {
                super.onStart2()
            }

            override fun onLoginError(error: Throwable?) {
                super.onLoginError(error)
            }

            override fun onLoginUpdate(dto: LoginInfoDto?) {
                // A null dto writes empty strings, which clears identifiers saved earlier.
                AVInstallation.getCurrentInstallation().apply {
                    put("tapUid", dto?.newUID ?: "")
                    put("tapId", dto?.userInfo?.tapId?.toString() ?: "")
                }.saveInBackground().subscribe(NoOpObjectConsumer, NoOpThrowableConsumer)
            }

            override fun onLogoutComplete() {
                super.onLogoutComplete()
            }

            private object NoOpObjectConsumer: Consumer<AVObject> {

                override fun accept(t: AVObject?) { }
            }

            private object NoOpThrowableConsumer: Consumer<Throwable> {

                override fun accept(t: Throwable?) { }
            }
        }
    }

    /**
     * After a failure there is no retry, so the login listener is never registered.
     */
    private object PushInitFailureConsumer: Consumer<Throwable> {

        override fun accept(t: Throwable?) {
            Log.i("PushManager", "push init failed: ${t}")
        }

    }
}
