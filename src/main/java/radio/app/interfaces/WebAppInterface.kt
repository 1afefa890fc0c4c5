package radio.app.interfaces

import android.content.Context

/**
 * Exposed to the pages opened in WebViewFragment as "Android".
 */
class WebAppInterface(context: Context)
