/*
 * Turns four GET calls to a JSON API into suspend functions that return the reply's "data" object.
 * init must run before any fetch, because it stores the context and builds the single Volley queue
 * that all four fetchers share. Each fetcher builds its URL from string resources and sends a
 * JsonObjectRequest with its own User-Agent header. The coroutine then waits until a Volley
 * listener resumes it with the data or with an exception. Cancelling the calling coroutine cancels
 * the queued request.
 */
package radio.app.helpers

import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONException
import org.json.JSONObject

import radio.app.Keys
import radio.app.R

/**
 * A singleton, so every caller shares the one queue and context set by init.
 */
object ConfigurationFetcherHelper {
    private lateinit var requestQueue: RequestQueue
    lateinit var appContext: Context

    /**
     * Must be called before any fetch, or reading the lateinit fields throws. Calling it again
     * builds a fresh queue, which later fetches then use.
     */
    fun init(context: Context) {
        appContext = context
        requestQueue = Volley.newRequestQueue(appContext)
    }

    /**
     * Suspends until Volley answers. A Volley failure is rethrown here as the VolleyError, and a
     * reply without "data" as a JSONException, so callers need to catch it.
     */
    suspend fun fetchConfig(): JSONObject = withContext(Dispatchers.IO) {
        // The block adds the request and returns at once, and the coroutine stays suspended until
        // a listener calls resume or resumeWithException.
        suspendCancellableCoroutine { cancellableContinuation ->

            var data = JSONObject()

            // The two resources are joined with no separator, so any slash between base and
            // endpoint has to be inside the resource strings.
            val url =
                    appContext.getString(R.string.api_url) +
                    appContext.getString(R.string.endpoint_get_config)

            // An anonymous subclass is used so that getHeaders can be overridden. The null body
            // fits a GET request.
            val request = object : JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                Response.Listener { response ->
                    if (response != null && !response.isNull("data"))
                    {
                        // isNull in the check above is true both for a missing "data" key and for
                        // a JSON null, so either case takes the else branch and fails the call
                        // with a JSONException.
                        data = response.getJSONObject("data")
                        LogHelper.d("jordan_fetchConfig_Helper", data)
                        // Hands the object to the suspended caller. After this, Volley's error
                        // path cannot also resume the continuation for this request.
                        cancellableContinuation.resume(data)
                    }
                    else cancellableContinuation.resumeWithException(JSONException("No data in the reply"))
                },
                Response.ErrorListener { error ->
                    cancellableContinuation.resumeWithException(error!!)
                }
            ) {
                // The map returned here holds only the User-Agent, set to the application name
                // followed by " com.android.volley".
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    headers["User-Agent"] = "${Keys.APPLICATION_NAME} com.android.volley"
                    return headers
                }
            }
            // Enqueuing starts the network work on Volley's own threads, not on the IO dispatcher.
            requestQueue.add(request)

            // If the caller is cancelled while waiting, the request is cancelled too, so Volley
            // delivers no reply to a coroutine that is gone.
            cancellableContinuation.invokeOnCancellation {
                request.cancel()
            }
        }
    }

    /**
     * Follows the same request, resume and cancel flow as fetchConfig, with a URL built from both
     * ids.
     */
    suspend fun fetchPodcastDetails(podcast_id: Int, stream_id: Int): JSONObject = withContext(Dispatchers.IO) {
        suspendCancellableCoroutine { cancellableContinuation ->

            var data = JSONObject()

            // For example, podcast_id 12 and stream_id 3 give api_url + endpoint_podcast_details +
            // "12?hosted_only=1&perPage=" + episodes_per_page + "&stream_id=3". The page size
            // comes from a resource.
            val url =
                appContext.getString(R.string.api_url) +
                        appContext.getString(R.string.endpoint_podcast_details) +
                        podcast_id +
                        "?hosted_only=1&perPage=" +
                        appContext.getString(R.string.episodes_per_page) +
                        "&stream_id=" +
                        stream_id

            val request = object : JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                Response.Listener { response ->
                    if (response != null && !response.isNull("data"))
                    {
                        data = response.getJSONObject("data")
                        LogHelper.d("jordan_fetchPodcastDetails_Helper", data)
                        cancellableContinuation.resume(data)
                    }
                    else cancellableContinuation.resumeWithException(JSONException("No data in the reply"))
                },
                Response.ErrorListener { error ->
                    cancellableContinuation.resumeWithException(error!!)
                }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    headers["User-Agent"] = "${Keys.APPLICATION_NAME} com.android.volley"
                    return headers
                }
            }
            requestQueue.add(request)

            cancellableContinuation.invokeOnCancellation {
                request.cancel()
            }
        }
    }

    /**
     * Follows the same flow as fetchConfig, using the endpoint_get_podcasts path and no
     * parameters.
     */
    suspend fun fetchPodcasts(): JSONObject = withContext(Dispatchers.IO) {
        suspendCancellableCoroutine { cancellableContinuation ->

            var data = JSONObject()

            val url =
                appContext.getString(R.string.api_url) +
                        appContext.getString(R.string.endpoint_get_podcasts)

            val request = object : JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                Response.Listener { response ->
                    if (response != null && !response.isNull("data"))
                    {
                        data = response.getJSONObject("data")
                        LogHelper.d("jordan_fetchPodcastDetails_Helper", data)
                        cancellableContinuation.resume(data)
                    }
                    else cancellableContinuation.resumeWithException(JSONException("No data in the reply"))
                },
                Response.ErrorListener { error ->
                    cancellableContinuation.resumeWithException(error!!)
                }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    headers["User-Agent"] = "${Keys.APPLICATION_NAME} com.android.volley"
                    return headers
                }
            }
            requestQueue.add(request)

            cancellableContinuation.invokeOnCancellation {
                request.cancel()
            }
        }
    }

    /**
     * Shares the podcast details endpoint but adds the season as an extra path segment and sends
     * no stream id.
     */
    suspend fun fetchPodcastSeason(podcast_id: Int, season_id: Int): JSONObject = withContext(Dispatchers.IO) {
        suspendCancellableCoroutine { cancellableContinuation ->

            var data = JSONObject()

            // For example, podcast_id 12 and season_id 4 give api_url + endpoint_podcast_details +
            // "12/4?hosted_only=1&perPage=200". Here the page size is fixed at 200 rather than
            // read from a resource.
            val url =
                appContext.getString(R.string.api_url) +
                        appContext.getString(R.string.endpoint_podcast_details) +
                        podcast_id +
                        "/" +
                        season_id +
                        "?hosted_only=1&perPage=200"

            val request = object : JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                Response.Listener { response ->
                    if (response != null && !response.isNull("data"))
                    {
                        data = response.getJSONObject("data")
                        LogHelper.d("jordan_fetchPodcastDetails_Helper", data)
                        cancellableContinuation.resume(data)
                    }
                    else cancellableContinuation.resumeWithException(JSONException("No data in the reply"))
                },
                Response.ErrorListener { error ->
                    cancellableContinuation.resumeWithException(error!!)
                }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    headers["User-Agent"] = "${Keys.APPLICATION_NAME} com.android.volley"
                    return headers
                }
            }
            requestQueue.add(request)

            cancellableContinuation.invokeOnCancellation {
                request.cancel()
            }
        }
    }
}
