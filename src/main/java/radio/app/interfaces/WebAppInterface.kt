package radio.app.interfaces

import android.content.Context
import android.webkit.JavascriptInterface
import android.widget.Toast

/**
 * Exposed to the pages opened in WebViewFragment as "Android".
 */
class WebAppInterface(private val context: Context) {

    @JavascriptInterface
    fun showToast(toast: String) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
    }
}
