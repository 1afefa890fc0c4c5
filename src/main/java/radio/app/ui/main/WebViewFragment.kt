/*
 * Shows a web page in a WebView, configured from a WebViewData passed as JSON in the fragment
 * arguments. newInstance serializes the data with Gson, and onCreate reads it back. onCreateView
 * then sets up the WebView, a title header and a three-dot menu that opens the current address in
 * a browser or shares it. The WebView is paused, resumed and torn down along with the fragment's
 * lifecycle.
 */
package radio.app.ui.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment

import com.google.gson.Gson

import radio.app.R
import radio.app.databinding.FragmentWebViewBinding
import radio.app.helpers.LogHelper
import radio.app.interfaces.WebAppInterface
import radio.app.models.WebViewData

class WebViewFragment : Fragment() {
    /**
     * Stays null without arguments, and then onCreateView returns the bare layout without setting
     * up webView.
     */
    private var webViewData: WebViewData? = null
    private var _binding: FragmentWebViewBinding? = null
    private lateinit var root: View
    private val binding get() = _binding

    /**
     * Assigned only in onCreateView when webViewData is present. Reading it before then throws
     * UninitializedPropertyAccessException, and this includes the lifecycle overrides below.
     */
    lateinit var webView: WebView

    private var TAG = LogHelper.makeLogTag(WebViewFragment::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Reads back the JSON that newInstance stored under ARG_PARAM1.
            webViewData = Gson().fromJson(it.getString(ARG_PARAM1), WebViewData::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentWebViewBinding.inflate(inflater, container, false)
        root = binding!!.root

        if(webViewData == null) {
            return root
        }

        webView = binding?.webView!!
        webView.webChromeClient = object : WebChromeClient() {
            // Shows the page title in the header, or a fixed fallback text when the title is null.
            // Either way it reveals the menu button once a title callback arrives.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (title != null) {
                    binding?.root?.findViewById<TextView>(R.id.header_text_title)?.visibility = View.VISIBLE
                    binding?.root?.findViewById<TextView>(R.id.header_text_title)?.text = title
                } else {
                    binding?.root?.findViewById<TextView>(R.id.header_text_title)?.text = "Pagina web"
                }
                root.findViewById<View>(R.id.menu_three_dots).visibility = View.VISIBLE;
            }
        }

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Clearing the cache and setting LOAD_NO_CACHE makes every load fetch from the network.
        webView.clearCache(true)
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        if(webViewData!!.url != null) {
            // The page's scripts can reach this object as window.Android. It is added only when a
            // URL will be loaded.
            webView.addJavascriptInterface(WebAppInterface(requireContext()), "Android")
            webView.loadUrl(webViewData?.url!!)
            LogHelper.d(TAG, "url in webview is ${webViewData?.url!!}")
        }

        // Find the menu button
        val menuButton = root.findViewById<View>(R.id.menu_three_dots)
        menuButton.setOnClickListener { view ->
            showWebViewMenu(view)
        }

        return root
    }

    private fun showWebViewMenu(view: View) {
        val popupMenu = PopupMenu(requireContext(), view)
        popupMenu.inflate(R.menu.webview_menu)

        popupMenu.setOnMenuItemClickListener { item ->
            var webUrl = webView.url ?: ""
            if (!webUrl.startsWith("http://") && !webUrl.startsWith("https://")) {
                webUrl = "http://$webUrl"
            }
            // Returns true for the two handled items so the menu treats the click as consumed, and
            // false for any other item.
            when (item.itemId) {
                R.id.menu_open_in_browser -> {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(webUrl))
                    // When no app can handle the intent, startActivity throws
                    // ActivityNotFoundException, which is only logged here.
                    try {
                        startActivity(browserIntent)
                    } catch (e: ActivityNotFoundException) {
                        LogHelper.d(TAG, "WebView -> Open in browser error.")
                    }
                    true
                }
                R.id.menu_share -> {
                    // Shares the normalized URL as plain text through the system share targets.
                    val sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, webUrl)
                        type = "text/plain"
                    }
                    try {
                        startActivity(sendIntent)
                    } catch (e: ActivityNotFoundException) {
                        LogHelper.d(TAG, "WebView -> Share url error.")
                    }
                    true
                }
                else -> false
            }
        }
        popupMenu.show()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
        // pauseTimers pauses timers for every WebView in the process, so onResume must call
        // resumeTimers to restart them.
        webView.pauseTimers()
    }
    override fun onResume() {
        super.onResume()
        webView.onResume()
        webView.resumeTimers()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogHelper.d("webview", "destroed")
        // Loads a blank page, clears state and stops loading before destroy, because the WebView
        // cannot be used after destroy is called.
        webView.loadUrl("about:blank")
        webView.clearCache(true)
        webView.clearHistory()
        webView.clearFormData()
        webView.stopLoading()
        webView.destroy()
    }

    companion object {
        private const val ARG_PARAM1 = "param1"

        @JvmStatic
        fun newInstance(webViewData: WebViewData) = WebViewFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PARAM1, Gson().toJson(webViewData))
            }
        }
    }
}
