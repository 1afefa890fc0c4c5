/*
 * Shows the side menu: it reads the stored access token, shows either the login button or the
 * profile and logout buttons, and wires each button to an action. Terms, privacy and profile pages
 * open as a WebViewFragment that replaces the menu's root container under the tag
 * WEB_VIEW_FRAGMENT_MENU. onBackPressed looks up that tag, so it closes an open page before it
 * closes the menu. Every path that closes the menu uses the same stay-still and slide-out-to-left
 * animation pair.
 */
package radio.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import radio.app.helpers.LogHelper
import radio.app.helpers.PreferencesHelper
import radio.app.models.WebViewData
import radio.app.ui.main.WebViewFragment

class MenuActivity : AppCompatActivity() {

    private val TAG = LogHelper.makeLogTag(MenuActivity::class.java)
    /**
     * Read once in onCreate and not refreshed afterwards; logout finishes the activity rather than
     * updating this field.
     */
    lateinit var access_token: String

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must be set before checkIfLoggedIn or a profile click reads it, or the lateinit access
        // would throw.
        access_token = PreferencesHelper.getAccessToken(this)
        
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)

        // addListeners and checkIfLoggedIn both need setContentView first, since they look up
        // views in activity_menu.
        addListeners();

        checkIfLoggedIn()
        attachWebViews();
    }

    /**
     * Wires only the profile button: a click asks ApiRequest for a profile token, using the stored
     * access token.
     */
    fun attachWebViews() {
        val thisActivity = this
        val profileBtnContainer = findViewById<View>(R.id.to_profile_screen_button_container)
        
        if (profileBtnContainer != null) {
            profileBtnContainer.setOnClickListener {
                val api = ApiRequest(thisActivity, thisActivity)
                api.getProfileToken(thisActivity.access_token)
            }
        }

    }

    /**
     * Builds base_reset_pass_url + route_profile + tempToken + ?app=1; the token is appended
     * directly, with no separator added here.
     */
    fun openUserProfile(tempToken: String) {
        openWebView(
            this.getString(R.string.base_reset_pass_url) + this.getString(R.string.route_profile) + tempToken + "?app=1"
        )
    }

    /**
     * The fragment is not added to the back stack, so onBackPressed removes it itself by finding
     * it through the tag.
     */
    fun openWebView(url: String) {

        val webViewData = WebViewData()
        webViewData.url = url
        
        var webviewFragment = WebViewFragment.newInstance(webViewData)
    
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                R.anim.soundis_slide_in_from_left,
                R.anim.soundis_slide_out_to_left,
            )
            replace(R.id.activity_menu, webviewFragment, "WEB_VIEW_FRAGMENT_MENU")
            commit()
        }
    }

    fun checkIfLoggedIn() {
        // An empty token counts as logged out, and then only the login button container is shown.
        if (access_token != "" && access_token != null) {
            findViewById<View>(R.id.to_login_screen_button_container).visibility = View.GONE
            findViewById<View>(R.id.to_profile_screen_button_container).visibility = View.VISIBLE
            findViewById<View>(R.id.logout_button_container).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.to_login_screen_button_container).visibility = View.VISIBLE
            findViewById<View>(R.id.to_profile_screen_button_container).visibility = View.GONE
            findViewById<View>(R.id.logout_button_container).visibility = View.GONE
        }
    }

    fun addListeners() {
        val thisActivity = this

        val closeButton = findViewById<View>(R.id.menu_screen_close_button)
        val loginButton = findViewById<View>(R.id.to_login_screen_button)
        val logoutButton = findViewById<View>(R.id.logout_button)
        val termsButton = findViewById<View>(R.id.menu_termeni_si_conditii)
        val privacyPolicyButton = findViewById<View>(R.id.menu_politica_de_confidentialitate)

        // The menu finishes right after starting login, so it is not left beneath the login
        // screen.
        loginButton.setOnClickListener {
            startActivity(Intent(thisActivity, LoginActivity::class.java))
            finish();
            overridePendingTransition(R.anim.soundis_stay_still, R.anim.soundis_slide_out_to_left)
        }

        closeButton.setOnClickListener {
            finish();
            overridePendingTransition(R.anim.soundis_stay_still, R.anim.soundis_slide_out_to_left)
        }

        // After asking the API to log out, it saves empty strings for all four login fields, then
        // closes the menu.
        logoutButton.setOnClickListener {
            var api = ApiRequest(thisActivity, thisActivity)
            api.logout()
            PreferencesHelper.saveLoginData(this, "", "", "", "")
            finish();
            overridePendingTransition(R.anim.soundis_stay_still, R.anim.soundis_slide_out_to_left)
        }

        termsButton.setOnClickListener {
            openWebView(
                this.getString(R.string.base_reset_pass_url) + this.getString(R.string.route_terms) + "?app=1"
            )
        }

        privacyPolicyButton.setOnClickListener {
            openWebView(
                this.getString(R.string.base_reset_pass_url) + this.getString(R.string.route_privacy) + "?app=1"
            )
        }
    }

    /**
     * The first press closes an open web page with the slide animation and keeps the menu open;
     * only when no page is open does back close the menu.
     */
    override fun onBackPressed() {
        val webviewFragmentMenu = supportFragmentManager.findFragmentByTag("WEB_VIEW_FRAGMENT_MENU")
        if(webviewFragmentMenu != null){
            LogHelper.d(TAG, "backbutton -> webview in menu activity")
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.soundis_slide_in_from_left,
                    R.anim.soundis_slide_out_to_left,
                )
                .remove(webviewFragmentMenu)
                .commit()
        } else {
            super.onBackPressed()
            // Called after super.onBackPressed so the menu ends here either way;
            // overridePendingTransition then sets the exit animation.
            finish();
            overridePendingTransition(R.anim.soundis_stay_still, R.anim.soundis_slide_out_to_left)
        }
    }
}
