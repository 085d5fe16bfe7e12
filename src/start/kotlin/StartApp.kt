import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenlelix.rocket.testing.AppStart
import localserver.LocalServer
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File

/**
 * The start command (`mvn -B -Pstart test`): runs the app in Robolectric from its launcher
 * activity with the local stand-in server, agrees to the privacy dialog as a user does, and for
 * each screen it reaches prints the visible texts and saves a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class StartApp {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            LocalServer.start()
        }
    }

    private var shots = 0

    @Test
    fun start() {
        // A phone's connected Wi-Fi (Robolectric's device has mobile data and no SIM, which the app counts as offline).
        shadowOf(AppStart.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // A phone's Android ID (Robolectric's device has none, and the start's basic analytics report sends it).
        Settings.Secure.putString(AppStart.app.contentResolver, Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4068")
        val launch = AppStart.launch()
        show(launch)
        if (AppStart.privacyDialog() != null) {
            AppStart.answerPrivacy(true)
        }
        var screen = AppStart.next(launch)
        while (screen != null) {
            show(screen)
            screen = AppStart.next(screen)
        }
    }

    /** The activity's window and each dialog shown over it: texts printed, a PNG each. */
    private fun show(activity: Activity) {
        save(activity.javaClass.simpleName, activity.window.decorView)
        ShadowDialog.getShownDialogs().filter { it.isShowing && it.ownerActivity.let { o -> o == null || o == activity } }
            .forEach { save(activity.javaClass.simpleName + "-dialog", it.window!!.decorView) }
    }

    private fun save(name: String, root: View) {
        shots++
        println("== Screen $shots: $name")
        texts(root).forEach { println("  $it") }
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/%02d-%s.png".format(shots, name))
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  [screenshot ${file.path}]")
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
