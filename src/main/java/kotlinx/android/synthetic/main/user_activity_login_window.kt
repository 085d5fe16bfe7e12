// The views of user_activity_login_window that LoginWindowActivity reaches by their ids (what the
// Kotlin Android Extensions generated).
package kotlinx.android.synthetic.main.user_activity_login_window

import android.app.Activity
import android.view.View
import com.zenlelix.rocket.moudle.user.R

val Activity.act_login_list_container: View get() = findViewById(R.id.act_login_list_container)
val Activity.share_list_bg_view: View get() = findViewById(R.id.share_list_bg_view)
val Activity.login_window_login_btn: View get() = findViewById(R.id.login_window_login_btn)
val Activity.login_window_cancel_btn: View get() = findViewById(R.id.login_window_cancel_btn)
