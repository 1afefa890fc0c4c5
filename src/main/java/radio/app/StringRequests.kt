/*
 * Defines the Volley requests sent to the backend. apiHeaders builds each header map, and
 * ApiJsonRequest returns it from getHeaders, so the JSON subclasses differ only in HTTP method,
 * URL, body and whether a bearer token is passed. The config and PodcastsEmisiuni GETs send no
 * token, while the podcast, season and latest-audio GETs do. The analytics and logout calls are
 * POSTs, and the update and logout bodies are built once, at construction.
 * AnalyticsNewStreamStringRequest extends StringRequest, so its answer arrives as raw text, with
 * the same headers and no token.
 */
package radio.app

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import org.json.JSONObject
import radio.app.helpers.PreferencesHelper

/**
 * Headers of every ApiRequest call: the app's User-Agent, plus the bearer token when one is given.
 */
fun apiHeaders(authToken: String?): MutableMap<String, String> {
    // A new map is built on each call, so changing one request's headers cannot leak into another
    // request.
    val headers = HashMap<String, String>()
    // With APPLICATION_NAME set to "Radio", this gives "Radio com.android.volley".
    headers["User-Agent"] = "${Keys.APPLICATION_NAME} com.android.volley"
    // A null or empty token sends no Authorization header at all, rather than a bare "Bearer ".
    if (!authToken.isNullOrEmpty()) {
        headers["Authorization"] = "Bearer $authToken"
    }
    return headers
}

open class ApiJsonRequest(
    method: Int,
    url: String,
    body: JSONObject?,
    private val authToken: String?,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener?
) : JsonObjectRequest(method, url, body, listener, errorListener) {
    /**
     * The token is the one captured when the request was constructed, not a value read again at
     * send time.
     */
    override fun getHeaders(): MutableMap<String, String> = apiHeaders(authToken)
}

class ConfigStringRequest(url: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener?) :
    ApiJsonRequest(Request.Method.GET, url, null, null, listener, errorListener)

/**
 * These authenticated GETs take a non-null token. An empty string still falls into the
 * isNullOrEmpty branch and goes out without a token.
 */
class PodcastsStringRequest(url: String, authToken: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener?) :
    ApiJsonRequest(Request.Method.GET, url, null, authToken, listener, errorListener)

class PodcastsEmisiuniStringRequest(url: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener?) :
    ApiJsonRequest(Request.Method.GET, url, null, null, listener, errorListener)

class LatestAudiosStringRequest(url: String, authToken: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener?) :
    ApiJsonRequest(Request.Method.GET, url, null, authToken, listener, errorListener)

class PodcastStringRequest(url: String, authToken: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener?) :
    ApiJsonRequest(Request.Method.GET, url, null, authToken, listener, errorListener)

class PodcastSeasonStringRequest(url: String, authToken: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener?) :
    ApiJsonRequest(Request.Method.GET, url, null, authToken, listener, errorListener)

// Opens a listening session; the answer carries data.session_id
class AnalyticsInitStringRequest(url: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener?) :
    ApiJsonRequest(Request.Method.POST, url, null, null, listener, errorListener)

/**
 * The body is fixed at construction. For example, session_id "abc" and seconds 30 send
 * {"session_id":"abc","seconds":30}.
 */
class AnalyticsUpdateStringRequest(
    url: String,
    session_id: String,
    seconds: Int,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener?
) : ApiJsonRequest(
    Request.Method.POST, url,
    JSONObject().put("session_id", session_id).put("seconds", seconds),
    null, listener, errorListener
)

/**
 * There is no body and no token, and Volley hands the listener the response body as a String.
 */
class AnalyticsNewStreamStringRequest(url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener?) :
    StringRequest(Request.Method.POST, url, listener, errorListener) {
    // A StringRequest does not inherit ApiJsonRequest's override, so the shared headers are added
    // here too.
    override fun getHeaders(): MutableMap<String, String> = apiHeaders(null)
}

// The OneSignal id saved by the app goes with the logout, so the server unlinks this device
class LogoutStringRequest(
    url: String,
    authToken: String,
    apiRequest: ApiRequest,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener?
) : ApiJsonRequest(
    Request.Method.POST, url,
    JSONObject().put("onesignal_player_id", PreferencesHelper.getOneSignalUserID(apiRequest.context)),
    authToken, listener, errorListener
)
