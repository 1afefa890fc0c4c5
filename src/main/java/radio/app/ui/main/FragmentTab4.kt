/*
 * Shows the account tab, switching between logged-in and logged-out controls based on a saved
 * access token. The token is read from preferences in onCreate, onCreateView and onResume, and is
 * also replaced by "setLoginData" or cleared by "setLogoutData" events on the activity-scoped
 * Communicator LiveData. Each change ends in checkIfLoggedIn, which sets the four button
 * containers' visibility. Click handlers open a shared LoginFragment, web pages in a
 * WebViewFragment, or start profile and logout requests. All view access goes through the binding,
 * which exists only between onCreateView and onDestroyView.
 */
package radio.app.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebStorage
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import radio.app.ApiRequest
import radio.app.MainActivity2
import radio.app.R
import radio.app.communicator.Communicator
import radio.app.databinding.FragmentTab4Binding
import radio.app.helpers.LogHelper
import radio.app.helpers.PreferencesHelper
import radio.app.models.FragmentTab4View
import radio.app.models.LoginView
import radio.app.models.WebViewData

class FragmentTab4 : Fragment(R.layout.fragment_tab4) {

    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null then.
     */
    private val binding get() = _binding!!

    private var _binding: FragmentTab4Binding? = null
    private val TAG = LogHelper.makeLogTag(FragmentTab4::class.java)

    private var root: View? = null

    /**
     * Assigned in onCreate before any read; an empty string means logged out.
     */
    private lateinit var access_token: String
    /**
     * A single LoginFragment is created with this fragment. The login button shows this same
     * instance, and the logout event removes it.
     */
    private val newFragment = LoginFragment.newInstance(LoginView())

    companion object {
        @JvmStatic
        fun newFragmentTab4Instance(fragmentTab4View: FragmentTab4View): FragmentTab4 = FragmentTab4()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        access_token = PreferencesHelper.getAccessToken(requireContext())

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentTab4Binding.inflate(inflater, container, false)
        val root: View = binding.root

        // Scoping the ViewModel to the activity lets every fragment of that activity share the
        // same Communicator data.
        ViewModelProvider(context as AppCompatActivity)[Communicator::class.java].data
                .observe(viewLifecycleOwner) {

                }


        access_token = PreferencesHelper.getAccessToken(requireContext())
        // Runs after inflation so the visibility changes reach the new view.
        checkIfLoggedIn()
        attachWebViews()
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three calls need viewLifecycleOwner, which is only available once the view exists.
        loginListener()
        logoutListener()
        addListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // A login on the login screen (LoginActivity) is seen here when the tab comes back.
        access_token = PreferencesHelper.getAccessToken(requireContext())
        checkIfLoggedIn()
    }

    fun attachWebViews() {
        val menuTermeniSiConditii = binding.root.findViewById<View>(R.id.to_profile_screen_button_container)
    }

    fun loginListener() {
        ViewModelProvider(context as AppCompatActivity)[Communicator::class.java].data
                .observe(viewLifecycleOwner) {
                    if (it?.event == "setLoginData") {
                        // The value must be a String; a missing or non-String value makes this
                        // cast throw.
                        access_token = it.data["access_token"] as String

                        checkIfLoggedIn()
                    }

                }
    }

    fun logoutListener() {
        ViewModelProvider(context as AppCompatActivity)[Communicator::class.java].data
                .observe(viewLifecycleOwner) {
                    if (it?.event == "setLogoutData") {
                        access_token = ""

                        // The removal goes on the back stack, so Back can undo it.
                        val fragmentManager =  requireActivity().supportFragmentManager
                        val fragmentReplaceTransaction: FragmentTransaction = fragmentManager.beginTransaction()
                        fragmentReplaceTransaction.setCustomAnimations(R.anim.soundis_slide_in_from_left, R.anim.soundis_slide_out_to_left)

                        fragmentReplaceTransaction
                            .remove(newFragment)
                            .setReorderingAllowed(true)
                            .addToBackStack(null)
                            .commit()

                        checkIfLoggedIn()
                    }

                }
    }

    /**
     * For example, a token of "" shows login and register and hides profile and logout; any other
     * value does the reverse.
     */
    fun checkIfLoggedIn() {

        if (access_token != "") {

            (binding.root.findViewById<View>(R.id.to_login_screen_button_container))?.visibility = View.GONE
            (binding.root.findViewById<View>(R.id.to_register_screen_button_container))?.visibility = View.GONE
            (binding.root.findViewById<View>(R.id.to_profile_screen_button_container))?.visibility = View.VISIBLE
            (binding.root.findViewById<View>(R.id.logout_button_container))?.visibility = View.VISIBLE
        } else {

            (binding.root.findViewById<View>(R.id.to_login_screen_button_container))?.visibility = View.VISIBLE
            (binding.root.findViewById<View>(R.id.to_register_screen_button_container))?.visibility = View.VISIBLE
            (binding.root.findViewById<View>(R.id.to_profile_screen_button_container))?.visibility = View.GONE
            (binding.root.findViewById<View>(R.id.logout_button_container))?.visibility = View.GONE
        }

    }

    /**
     * Replaces the tab container without adding to the back stack, so Back does not return to the
     * previous content through this transaction.
     */
    fun openWebView(url: String) {
        val data: WebViewData = WebViewData()
        data.url = url

        val newFragment = WebViewFragment.newInstance(data)
        val fragmentReplaceTransaction: FragmentTransaction =
                requireActivity().supportFragmentManager.beginTransaction()

        fragmentReplaceTransaction.setCustomAnimations(R.anim.soundis_slide_in_from_left, R.anim.soundis_slide_out_to_left)
        fragmentReplaceTransaction
            .replace(R.id.fragment_tab4, newFragment, "WEB_VIEW_FRAGMENT_MENU")
            .commit()
    }

    private fun addListeners() {
        val menuLogout = binding.root.findViewById<View>(R.id.logout_button)
        val menuTermeniSiConditii = binding.menuTermeniSiConditii
        val menuPoliticaDeConfidentialitate = binding.menuPoliticaDeConfidentialitate
        val toLoginScreenButton = binding.toLoginScreenButton
        val toProfileScreenButton = binding.toProfileScreenButton
        val toRegisterScreenButton = binding.toRegisterScreenButton

        LogHelper.d("victor_fr4_life", this.viewLifecycleOwner.lifecycle.currentState)
        // Listeners are attached only while the view lifecycle is still INITIALIZED, as it is when
        // this runs from onViewCreated; a later call attaches nothing.
        if (this.viewLifecycleOwner.lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            toLoginScreenButton?.setOnClickListener {
                val fragmentReplaceTransaction: FragmentTransaction =
                        (context as MainActivity2).supportFragmentManager.beginTransaction()
                fragmentReplaceTransaction.setCustomAnimations(R.anim.soundis_slide_in_from_left, R.anim.soundis_slide_out_to_left)
                // When not added, an empty transaction is still committed.
                if (isAdded) {
                    fragmentReplaceTransaction
                        .replace(R.id.fragment_tab4, newFragment, "LOGIN_FRAGMENT")
                }
                fragmentReplaceTransaction.commit()
                (activity as MainActivity2).notificationData = null
            }
            // Clears stored login data, web storage and cookies. The visibility is not changed
            // here; it updates on the next checkIfLoggedIn run.
            menuLogout?.setOnClickListener {
                LogHelper.d("logout", "fragment4")
                (activity as MainActivity2).apiRequest.logout()
                PreferencesHelper.saveLoginData(requireActivity().baseContext, "", "", "", "")
                (activity as MainActivity2).notificationData = null
                WebStorage.getInstance().deleteAllData()
                CookieManager.getInstance().removeAllCookies(null)
                CookieManager.getInstance().flush()

            }
            menuTermeniSiConditii.setOnClickListener {
                // The link is built from the base string, the route string and the query "?app=1".
                openWebView(getString(R.string.base_reset_pass_url) + getString(R.string.route_terms) + "?app=1")
            }
            menuPoliticaDeConfidentialitate.setOnClickListener {
                openWebView(getString(R.string.base_reset_pass_url) + getString(R.string.route_privacy) + "?app=1")
            }
            toRegisterScreenButton?.setOnClickListener {
                openWebView(getString(R.string.base_reset_pass_url) + getString(R.string.route_register) + "?app=1")
            }
            // Each click creates a new ApiRequest and sends the current token.
            toProfileScreenButton.setOnClickListener{
                (ApiRequest(requireContext(), requireActivity())).getProfileToken(access_token)

            }
        }

    }
}
