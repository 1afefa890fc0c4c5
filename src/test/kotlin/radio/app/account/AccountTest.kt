/*
 * Drives the account flows end to end against the local API on port 8080: it types into the forms,
 * clicks buttons, and then checks toasts, visible containers, saved tokens, the web view's last
 * URL, and the server's own state read back through _stub/state. Most tests begin from
 * Stubs.start, so server state starts fresh. The test that needs a refusing server stops the
 * script and answers on the same port itself.
 */
package radio.app.account

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.onesignal.OneSignal
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import radio.app.Host
import radio.app.LoginActivity
import radio.app.MainActivity
import radio.app.MainActivity2
import radio.app.MenuActivity
import radio.app.R
import radio.app.Stubs
import radio.app.helpers.PreferencesHelper
import radio.app.ui.components.BigWebView
import java.time.Duration
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/** The account jobs as a user meets them: the account tab, the login screen, MenuActivity, MainActivity, web pages. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Base URL of the web pages, on the same host and port as Stubs.API.
     */
    private val web = "http://localhost:8080/web/"
    /**
     * Kept as a controller so aRefusedRefreshOpensTheLoginScreen can pause and resume the
     * activity.
     */
    private lateinit var main: ActivityController<MainActivity2>

    /** Runs the main looper with its clock (the login form acts after delays) until the condition holds. */
    private fun idle(ms: Long = 8000, condition: () -> Boolean = { false }) =
        Stubs.idleUntil(ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); condition() }

    /**
     * Null while the tagged fragment, its view or its WebView does not exist yet, which is what
     * the idle { url(a) != null } waits rely on.
     */
    private fun url(a: AppCompatActivity, tag: String = "WEB_VIEW_FRAGMENT_MENU") =
        a.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById<WebView>(R.id.web_view)?.let { shadowOf(it).lastLoadedUrl }

    private fun click(a: AppCompatActivity, id: Int) = a.findViewById<View>(id).performClick()

    private fun shown(a: AppCompatActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Waits for all five tabs, then selects index 4, the Account tab in the order
     * MainActivity2StartTest expects.
     */
    private fun accountTab(): MainActivity2 {
        Stubs.start()
        Host.bindServices()
        main = Robolectric.buildActivity(MainActivity2::class.java).setup()
        val a = main.get()
        assertTrue(idle { a.binding.tabs.tabCount == 5 })
        a.binding.tabs.getTabAt(4)!!.select()
        idle(300)
        return a
    }

    /**
     * Fills both fields before the click; the 600 ms idle gives the form's delayed steps time to
     * run.
     */
    private fun typeAndLogIn(a: AppCompatActivity, email: String, password: String) {
        a.findViewById<EditText>(R.id.login_email_field).setText(email)
        a.findViewById<EditText>(R.id.login_password_field).setText(password)
        click(a, R.id.login_button)
        idle(600)
    }

    /**
     * Obtains real tokens from the API with a password grant and saves them as the app would after
     * a login, so a screen can start already logged in.
     */
    private fun savedLogin(a: Context) {
        val tokens = JSONObject(Stubs.post("api/login", """{"client_id":"radio-app-android","client_secret":"loopback-secret",
            "grant_type":"password","username":"listener@example.com","password":"loopback123"}"""))
        PreferencesHelper.saveLoginData(a, tokens.getString("access_token"), tokens.getString("refresh_token"), "", "7")
    }

    @Test
    fun accountTabChecksTheFieldsShowsTheServersMessageLogsInAndOut() {
        val a = accountTab()
        // OneSignal is initialised by the app's start, before any login.
        assertTrue(OneSignal.isInitialized)
        // This device id is expected to reach the server at login; the check against _stub/state
        // comes below.
        PreferencesHelper.saveOneSignalUserID(a, "device-7")
        click(a, R.id.to_login_screen_button)
        idle(300)
        // The missing field is refused in the app: the toast is read right away, without waiting
        // for the server.
        typeAndLogIn(a, "", "loopback123")
        assertEquals(a.getString(R.string.toastmessage_login_require_password), ShadowToast.getTextOfLatestToast())
        typeAndLogIn(a, "listener@example.com", "wrong")
        // The server's error message is shown in the toast word for word.
        assertTrue(idle { ShadowToast.getTextOfLatestToast() == "The e-mail address or the password is wrong." })
        typeAndLogIn(a, "listener@example.com", "loopback123")
        assertTrue(idle { shown(a, R.id.to_profile_screen_button_container) && shown(a, R.id.logout_button_container) })
        assertNotEquals("", PreferencesHelper.getAccessToken(a))
        // _stub/state is matched as text, so the spacing in the expected fragment must match the
        // server's JSON output.
        assertTrue(Stubs.post("_stub/state").contains("\"onesignal_player_id\": \"device-7\""))
        click(a, R.id.logout_button)
        assertTrue(idle { shown(a, R.id.to_login_screen_button_container) })
        assertEquals("", PreferencesHelper.getAccessToken(a))
        // Logging out must revoke the tokens on the server as well as clear them on the device.
        assertTrue(Stubs.post("_stub/state").contains("\"active_tokens\": 0"))
    }

    @Test
    fun profileOpensWithATemporaryTokenAfterAnExpiredTokenIsRefreshedAndPagesOpenTheirUrl() {
        val a = accountTab()
        savedLogin(a)
        val expired = PreferencesHelper.getAccessToken(a)
        // The saved tokens are marked expired on the server, so opening the profile must go
        // through a refresh first.
        Stubs.post("_stub/expire")
        click(a, R.id.to_profile_screen_button)
        assertTrue(idle { url(a) != null })
        // The profile path carries one run of word characters before ?app=1; the URL is passed as
        // the message, so a failure prints it.
        assertTrue(url(a)!!, url(a)!!.matches(Regex("${web}profile/\\w+\\?app=1")))
        // A different saved token shows that the refresh took place and its result was stored.
        assertNotEquals(expired, PreferencesHelper.getAccessToken(a))
        a.onBackPressed()
        idle(300)
        click(a, R.id.menu_termeni_si_conditii)
        idle(300)
        assertEquals("${web}terms?app=1", url(a))
        a.onBackPressed()
        // After going back from the terms page, the Account tab is selected again to reach the
        // login button.
        a.binding.tabs.getTabAt(4)!!.select()
        idle(300)
        click(a, R.id.to_login_screen_button)
        idle(300)
        click(a, R.id.text_action_reset)
        idle(300)
        assertEquals("${web}reset-password?app=1", url(a))
    }

    @Test
    fun aRefusedRefreshOpensTheLoginScreen() {
        val a = accountTab()
        // Tokens the server refuses, so both the profile request and its refresh fail.
        PreferencesHelper.saveLoginData(a, "stale", "stale", "", "7")
        click(a, R.id.to_profile_screen_button)
        // generateSequence drains the queue of started activities until it returns null; any
        // LoginActivity among them passes.
        assertTrue(idle { generateSequence { shadowOf(a).nextStartedActivity }.any { it.component?.className == LoginActivity::class.java.name } })
        // Closed without a login, the account tab shows the login button when the app comes back
        main.pause().resume()
        assertTrue(shown(a, R.id.to_login_screen_button_container))
        // The refused refresh also clears the saved access token.
        assertEquals("", PreferencesHelper.getAccessToken(a))
        // Logged in there, the account tab shows the profile when the app comes back
        savedLogin(a)
        main.pause().resume()
        assertTrue(shown(a, R.id.to_profile_screen_button_container))
    }

    /**
     * LoginActivity started on its own; no services are bound, since this test touches only the
     * form.
     */
    @Test
    fun loginScreenLogsInAndCloses() {
        Stubs.start()
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        typeAndLogIn(a, "listener@example.com", "loopback123")
        // A successful login finishes the screen.
        assertTrue(idle { a.isFinishing })
        assertNotEquals("", PreferencesHelper.getAccessToken(a))
    }

    @Test
    fun menuScreenOpensLoginProfileAndPagesAndLogsOut() {
        Stubs.start()
        // var, because the menu is rebuilt below once a login has been saved.
        var m = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        click(m, R.id.to_login_screen_button)
        assertEquals(LoginActivity::class.java.name, shadowOf(m).nextStartedActivity.component?.className)
        savedLogin(m)
        // A fresh instance, so its setup runs with the saved login and shows the profile entry.
        m = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        assertTrue(shown(m, R.id.to_profile_screen_button_container) && !shown(m, R.id.to_login_screen_button_container))
        // The click goes to the container, which opens the profile just as the button does on the
        // Account tab.
        click(m, R.id.to_profile_screen_button_container)
        assertTrue(idle { url(m) != null })
        assertTrue(url(m)!!, url(m)!!.matches(Regex("${web}profile/\\w+\\?app=1")))
        m.onBackPressed()
        click(m, R.id.menu_politica_de_confidentialitate)
        idle(300)
        assertEquals("${web}privacy?app=1", url(m))
        click(m, R.id.logout_button)
        // Waits for the server to count no active tokens before checking the device side.
        assertTrue(idle { Stubs.post("_stub/state").contains("\"active_tokens\": 0") })
        assertEquals("", PreferencesHelper.getAccessToken(m))
    }

    @Test
    fun mainScreenBroadcastsNowPlayingShowsTheShoutAndFollowsTheThemePreference() {
        Stubs.start()
        // One entry per broadcast, in the form show|track|picture.
        val got = mutableListOf<String>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { got += "${i.getStringExtra("EMISIUNE")}|${i.getStringExtra("MELODIE")}|${i.getStringExtra("POZA")}" }
        }
        // Only created here; start and resume come later, once the theme has been checked.
        val c = Robolectric.buildActivity(MainActivity::class.java).create()
        val a = c.get()
        // Registered before any looper time passes, so the first now-playing broadcast is not
        // missed.
        LocalBroadcastManager.getInstance(a).registerReceiver(receiver, IntentFilter("com.android.volley.transistor.action.GET_TRACKLIST"))
        assertTrue(idle { got.isNotEmpty() && shown(a, R.id.shout_fragment_container) })
        // single() also requires exactly one broadcast to have arrived.
        assertTrue(got.toString(), got.single().contains("|The Quiet Keys - Blue Hour|${Stubs.API}files/show-"))
        // Light mode keeps the configuration here, so no activity is recreated
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("THEME_SELECTION", "stateLightMode").commit()
        // Saving the preference must change the global night mode straight away.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // The default night mode is static in AppCompatDelegate, so it is reset here to keep it
        // from carrying over into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // back hides the shout panel and keeps the screen; the toolbar's Up does nothing here
        c.start().resume()
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(!shown(a, R.id.shout_fragment_container) && !a.isFinishing)
        // Up reports that it did not navigate.
        assertFalse(a.onSupportNavigateUp())
    }

    @Test
    fun mainScreensRefusedConfigRequestIsAskedOnceAndReachesItsErrorListener() {
        // Frees port 8080 so this test's own server can listen there.
        ProcessBuilder("sh", "stubs/start.sh", "stop").start().waitFor()
        var asked = 0
        // Answers every path with 401 and the 2-byte body {}, counting requests.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8080), 0)
        server.createContext("/") { it.sendResponseHeaders(401, 2); it.responseBody.use { b -> b.write("{}".toByteArray()) }; asked++ }
        server.start()
        try {
            // Cleared so that only this activity's log lines are counted.
            ShadowLog.clear()
            Robolectric.buildActivity(MainActivity::class.java).create()
            // logged once by the retry policy and once by the error listener
            assertTrue(idle(3000) { ShadowLog.getLogs().count { it.msg.startsWith("Error: com.android.volley.AuthFailureError") } == 2 })
            // Exactly one request: the retry policy sent no second attempt.
            assertEquals(1, asked)
        } finally {
            // Stopped even when an assertion fails, so the port is free for the next test.
            server.stop(0)
        }
    }

    @Test
    fun liveBoxOpensItsPage() {
        Stubs.start()
        Host.bindServices()
        val a = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        // Collects every BigWebView in the window by walking the view tree depth first.
        fun boxes(v: View): List<View> = if (v is BigWebView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { boxes(v.getChildAt(it)) } else listOf()
        assertTrue(idle(15000) { boxes(a.window.decorView).isNotEmpty() })
        // Clicks the first live box found, in tree order.
        boxes(a.window.decorView).first().performClick()
        assertTrue(idle { url(a, "WEB_VIEW_FRAGMENT") != null })
        assertEquals("${web}club", url(a, "WEB_VIEW_FRAGMENT"))
    }
}
