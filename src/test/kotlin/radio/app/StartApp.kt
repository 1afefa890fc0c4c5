package radio.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: launches the launcher activity (MainActivity2) under Robolectric, the app's host here,
 * against the stand-ins of stubs/, lets it load, prints what the screen shows and writes a PNG of
 * the window to target/start.png. Not a test (surefire runs it only when asked: see README).
 * -Doffline=true starts it with no network.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {

    @Test
    fun start() {
        val offline = System.getProperty("offline") == "true"
        if (offline) {
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            shadowOf(connectivity).setActiveNetworkInfo(null)
        } else {
            Stubs.start()
        }
        Host.bindServices()
        val activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        val root = activity.window.decorView
        println("== first screen\n" + screen(root))
        Stubs.idleUntil { activity.supportFragmentManager.findFragmentByTag("SPLASH_SCREEN_FRAGMENT") == null && activity.binding.tabs.tabCount > 0 }
        Stubs.idleUntil(3000) { false }
        println("== after loading (${activity.binding.tabs.tabCount} tabs)\n" + screen(root))
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== window written to target/start.png")
    }

    /** Tab titles and the text of visible views, one a line. */
    private fun screen(view: View): String = when {
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> ""
        view is TabLayout -> "tabs: " + (0 until view.tabCount).joinToString(" | ") { "${view.getTabAt(it)?.text}" } + "\n"
        view is ViewGroup -> (0 until view.childCount).joinToString("") { screen(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> view.text.toString().trim() + "\n"
        else -> ""
    }
}
