/*
 * Carries one optional URL, which is null by default, as its only data.
 */
package radio.app.models

class WebViewData {
    var url: String? = null
}
