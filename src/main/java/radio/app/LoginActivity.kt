package radio.app

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import radio.app.models.LoginView
import radio.app.ui.main.LoginFragment

/**
 * Login screen of MenuActivity, the podcast screens and the 401 path of ApiRequest. It hosts the
 * app's LoginFragment and closes when the fragment removes itself (logged in or closed).
 */
class LoginActivity : AppCompatActivity() {

    lateinit var apiRequest: ApiRequest

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        apiRequest = ApiRequest(this, this)
        // LoginFragment opens its web pages in R.id.fragment_tab4, so the container has that id.
        setContentView(FrameLayout(this).apply { id = R.id.fragment_tab4 })
        supportFragmentManager.addOnBackStackChangedListener {
            // A fragment removed onto the back stack is still found by tag, so the added ones are checked.
            if (supportFragmentManager.fragments.none { it is LoginFragment }) {
                finish()
                overridePendingTransition(R.anim.soundis_stay_still, R.anim.soundis_slide_out_to_left)
            }
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_tab4, LoginFragment.newInstance(LoginView()), "LOGIN_FRAGMENT")
                .commit()
        }
    }
}
