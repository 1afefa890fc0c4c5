/*
 * Shows the login form, sends a login request from it, and takes the form off screen once the
 * shared Communicator model reports login data. onCreateView inflates the binding, registers the
 * model observer and the click listeners, and sets the button and loader to their idle state. A
 * login tap hides the keyboard and swaps the button for a loader. A posted check then hands the
 * credentials to the apiRequest of whichever host activity is attached. The close button and the
 * setLoginData event both remove this fragment the same way, and the reset and register links open
 * a WebViewFragment in the fragment_tab4 container.
 */
package radio.app.ui.main

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider

import radio.app.LoginActivity
import radio.app.MainActivity2
import radio.app.R
import radio.app.communicator.Communicator
import radio.app.databinding.LoginFragmentBinding
import radio.app.helpers.LogHelper
import radio.app.helpers.PreferencesHelper
import radio.app.models.LoginView
import radio.app.models.WebViewData

class LoginFragment : Fragment() {

    /**
     * Holds the inflated view binding; it is set in onCreateView and read through binding or
     * _binding!! everywhere after that.
     */
    private var _binding: LoginFragmentBinding? = null
    /**
     * Read from PreferencesHelper in onCreateView; reading it before then throws, because a
     * lateinit property has no value until it is assigned.
     */
    lateinit var access_token : String
    private var root: View? = null
    private val TAG = LogHelper.makeLogTag(LoginFragmentBinding::class.java)

    // Only valid once onCreateView has run.
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to container
        // itself.
        _binding = LoginFragmentBinding.inflate(inflater, container, false)
        val root = binding.root

        access_token  = PreferencesHelper.getAccessToken(requireContext())
        // The listeners below look up views in the new binding, so they must run after the inflate
        // above.
        loginListener()
        addListeners()
        attachWebViews()
        LogHelper.d(TAG, TAG)
        // Starts idle, with the button shown and the loader hidden, which is the same state
        // hideLoading restores.
        _binding!!.root.findViewById<View>(R.id.login_button).setVisibility(View.VISIBLE)
        _binding!!.root.findViewById<ConstraintLayout>(R.id.loading_login).setVisibility(View.GONE)
        return root
    }
    /**
     * Puts the form back to idle from outside the click flow; it needs a live binding, so it
     * throws once the view is gone.
     */
    fun hideLoading(){
        _binding!!.root.findViewById<View>(R.id.login_button).setVisibility(View.VISIBLE)
        _binding!!.root.findViewById<ConstraintLayout>(R.id.loading_login).setVisibility(View.GONE)
    }

    /**
     * Builds a WebViewData carrying url and swaps it into fragment_tab4 with replace, which
     * removes any fragment already in that container; the transaction is not added to the back
     * stack.
     */
    fun openWebView(url: String) {
        val webViewData = WebViewData()
        webViewData.url = url
        val webViewFragment = WebViewFragment.newInstance(webViewData)
        val transaction: FragmentTransaction =
            requireActivity().supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.soundis_slide_in_from_left,
            R.anim.soundis_slide_out_to_left
        )
        transaction.replace(R.id.fragment_tab4, webViewFragment, "WEB_VIEW_FRAGMENT_MENU")
        transaction.commit()
    }

    fun loginListener(){
        // The model comes from the activity's ViewModelProvider, so every observer scoped to the
        // same activity shares one Communicator instance; the cast fails if the context is not an
        // AppCompatActivity.
        var model = ViewModelProvider(context as AppCompatActivity).get(
            Communicator::class.java)
        // Tied to viewLifecycleOwner, so the observer stops when this view is destroyed and is
        // registered again with each new view.
        model.data.observe(viewLifecycleOwner, androidx.lifecycle.Observer { data ->
            LogHelper.d(TAG, "LOGIN LISTENER")
            LogHelper.d(TAG, data.event + " " + data.data)
            // Every other event on the shared stream is logged and ignored.
            if(data.event == "setLoginData") {

                LogHelper.d(TAG, data.data.toString())

                // A fragment tagged WEB_VIEW_FRAGMENT is removed in its own commit, before the
                // transaction that removes this fragment.
                var menuWebViewFragment =
                    requireActivity().supportFragmentManager.findFragmentByTag("WEB_VIEW_FRAGMENT")
                if (menuWebViewFragment != null) {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .remove(menuWebViewFragment).commit()
                }
                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                LogHelper.d(TAG, "LOGIN MENU  -> Remove Login Animation")
                transaction.setCustomAnimations(
                    R.anim.soundis_slide_in_from_left,
                    R.anim.soundis_slide_out_to_left
                )

                // Removing this fragment inside a back-stack transaction means a back press
                // reverses the removal and shows the form again.
                transaction.remove(this)
                transaction.setReorderingAllowed(true)
                transaction.addToBackStack(null)
                transaction.commit()
            }
        })
    }
    fun addListeners(){
        val cancelButton : ImageView = binding.menuScreenCloseButton
        val loginButton : View = _binding!!.root.findViewById(R.id.login_button)
        val resetPassButton : View = _binding!!.root.findViewById(R.id.text_action_reset)
        val registerButton : TextView? = _binding!!.root.findViewById(R.id.to_register_screen_button)
        // Closing follows the same two steps as the setLoginData branch: drop the
        // WEB_VIEW_FRAGMENT fragment, then remove this one through a back-stack transaction with
        // the slide animation.
        cancelButton.setOnClickListener{

            LogHelper.d(TAG, "LOGIN MENU  -> Close Login in account activity")
            val menuWebViewFragment =
                requireActivity().supportFragmentManager.findFragmentByTag("WEB_VIEW_FRAGMENT")
            if (menuWebViewFragment != null) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .remove(menuWebViewFragment).commit()
            }
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            LogHelper.d(TAG, "LOGIN MENU  -> Close Login ANIMATION")
            transaction.setCustomAnimations(
                R.anim.soundis_slide_in_from_left,
                R.anim.soundis_slide_out_to_left
            )

            transaction.remove(this)
            transaction.setReorderingAllowed(true)
            transaction.addToBackStack(null)
            transaction.commit()
        }
        // Field text is read at tap time and captured by the delayed runnable, so edits made
        // during the 250 ms wait are not sent.
        loginButton.setOnClickListener{ button ->
            val loginText: EditText = binding.root.findViewById(R.id.login_email_field)
            val passwordText: EditText = binding.root.findViewById(R.id.login_password_field)
            val email: String = loginText.text.toString()
            val password: String = passwordText.text.toString()
            val methodManager: InputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides the soft keyboard using the tapped button's window token.
            methodManager.hideSoftInputFromWindow(button.getWindowToken(), 0)
            LogHelper.d(TAG, email)

            loginButton.setVisibility(View.GONE)
            _binding!!.root.findViewById<ConstraintLayout>(R.id.loading_login)
                .setVisibility(View.VISIBLE)
            // The check runs 250 ms after the tap, so the loader is already showing when either
            // branch runs.
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    // Only exact empty strings fail this test, so a password of a single space
                    // counts as filled in and is sent.
                    if (email !="" && password != ""){
                        LogHelper.d(TAG, "LOGGING IN")
                        // This throws if the fragment is detached, because activity is then null.
                        val apiRequest = (activity as? MainActivity2)?.apiRequest ?: (activity as LoginActivity).apiRequest
                        apiRequest.login(email, password)
                        LogHelper.d("teodor_login", Unit.toString())
                        // The button comes back 250 ms after login is called, whatever that call
                        // leads to; the result is not awaited here.
                        Handler(Looper.getMainLooper()).postDelayed(Runnable {

                            loginButton.setVisibility(View.VISIBLE)
                            _binding!!.root.findViewById<ConstraintLayout>(R.id.loading_login)
                                .setVisibility(View.GONE)

                        }, 250)

                    }else{
                        LogHelper.d("PASS OR EMAIL REQUIRED")
                        // With an empty email or password, a toast asks for them and the form
                        // returns to idle at once, with no request made.
                        Toast.makeText(requireContext(), getString(R.string.toastmessage_login_require_password),
                            Toast.LENGTH_SHORT
                        ).show()
                        loginButton.setVisibility(View.VISIBLE)
                        _binding!!.root.findViewById<ConstraintLayout>(R.id.loading_login)
                            .setVisibility(View.GONE)
                    }

                    }, 250)

        }
        resetPassButton.setOnClickListener{
            // Both links share the base_reset_pass_url prefix and differ only in route, each with
            // app=1 appended as a query parameter.
            openWebView(getString(R.string.base_reset_pass_url) + getString(R.string.route_reset_pass) + "?app=1")
        }
        // findViewById returns null when the id is absent from the layout, and the safe call then
        // sets no listener.
        registerButton?.setOnClickListener{
            openWebView(getString(R.string.base_reset_pass_url) + getString(R.string.route_register) + "?app=1")
        }
    }

    fun attachWebViews(){

    }
    companion object {

        @JvmStatic
        fun newInstance(loginView: LoginView): LoginFragment {
            return LoginFragment().apply {

            }
        }
    }
}
