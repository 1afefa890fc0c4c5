/*
 * Sends the app's backend calls and shapes their JSON into model objects for the screens. The
 * calls cover login and token refresh, the startup config, podcast and season listings, follow
 * state, analytics pings and logout, and the class also queues DownloadManager jobs for episode
 * audio and cover images. Each response is parsed with Gson, and numeric media ids for covers,
 * audio and prerolls are resolved against the response's `media` array before results go to a
 * fragment, the hosting activity or the Communicator view model. Calls made through addJsonRequest
 * pass through makeRequest, which handles HTTP 401 by calling refreshToken and replaying the
 * request, or by sending the user to LoginActivity. The streams, media and recommended fields are
 * filled by getConfig and read later by getMedia and getRecommendedPodcasts, so those two give
 * useful results only after a config response has arrived.
 */
package radio.app

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.onesignal.OneSignal
import org.json.JSONException
import org.json.JSONObject
import radio.app.communicator.Communicator
import radio.app.helpers.DateTimeHelper
import radio.app.helpers.LogHelper
import radio.app.helpers.PreferencesHelper
import radio.app.models.Author
import radio.app.models.Media
import radio.app.models.PlayerMetaData
import radio.app.models.Playlist
import radio.app.models.Podcast
import radio.app.models.PodcastDetails
import radio.app.models.PodcastSeason
import radio.app.models.PusherConfig
import radio.app.models.ShoutModel
import radio.app.models.Stream
import radio.app.ui.components.BoxTop
import radio.app.ui.components.CardRadioPlayFlat
import radio.app.ui.components.RecommendedPodcasts
import radio.app.ui.main.CatchUpRadioListFragment
import radio.app.ui.main.FragmentTab2
import radio.app.ui.main.PodcastDetailFragment
import radio.app.ui.main.PodcastLatestAudiosFragment
import java.io.File

/**
 * Each instance owns its own Volley queue. Several paths cast context to AppCompatActivity to
 * reach the Communicator view model. getConfig, the download methods and part of getProfileToken
 * cast activity to MainActivity2, so those calls need an instance built with that activity.
 */
class ApiRequest {
    /**
     * Set in both constructors. Every request from this instance, including token refreshes and
     * replays, goes through this one queue.
     */
    private lateinit var requestQueue: RequestQueue
    /**
     * Log tag for most messages in this class. refreshToken logs under the literal "REQUEST CLASS"
     * instead of reading this field.
     */
    var TAG: String = "REQUEST CLASS"
    lateinit var context: Context

    /**
     * Used for UI work that needs an Activity rather than a plain Context: starting LoginActivity,
     * posting to the window, finding views, registering download receivers and calling
     * MainActivity2 methods.
     */
    lateinit var activity: Activity

    /**
     * Shared error listener for the calls built on dedicated request classes (config, podcast
     * lists, seasons, analytics, logout). It only logs the status code and body. The caller's
     * fragment or callback is never told of the failure, so a screen waiting on one of these calls
     * stays as it was.
     */
    private val errorListener = Response.ErrorListener { error ->
        println("Error code ${error?.networkResponse?.statusCode}")
        // A timeout or a failed connection gives no networkResponse, so only the status line is
        // printed. The body is logged only when the server actually answered.
        if (error != null) {
            if (error.networkResponse != null){
                // The body bytes are turned into text with the platform default charset, not with
                // the response's declared encoding.
                LogHelper.w(TAG, "Error: " + String(error.networkResponse.data))

            }
        }
    }

    /**
     * Last stream list parsed by getConfig. getMedia looks up streams here by id. The list is
     * empty until a config response with stream_list has been handled.
     */
    private var streams: List<Stream> = listOf<Stream>()
    /**
     * getConfig reassigns this for every stream in its loop, so afterwards it holds the media of
     * the last stream in the list. getMedia replaces it with the media of the stream it finds and
     * otherwise falls back to whatever this held.
     */
    private var media: List<Media> = listOf<Media>()
    /**
     * Recommended podcasts from the last config response. It keeps its previous value when a
     * response lacks recommended_podcasts.items, and getRecommendedPodcasts hands it out as is.
     */
    private var recommended: ArrayList<Podcast> = arrayListOf<Podcast>()


    /**
     * Use this form when activity-based features are needed: login redirects, config handling,
     * downloads and the profile opener.
     */
    constructor(ctxt: Context, actvty: Activity) {
        requestQueue = Volley.newRequestQueue(ctxt)
        context = ctxt
        activity = actvty
    }

    constructor(ctxt: Context) {
        // Volley.newRequestQueue creates and starts a new queue with its own worker threads, so
        // each ApiRequest instance carries its own set.
        requestQueue = Volley.newRequestQueue(ctxt)
        context = ctxt
        activity = Activity()
    }

    /**
     * Core of the authenticated JSON path. It copies the headers, adds the bearer token, sends one
     * JsonObjectRequest and answers HTTP 401 with a refresh-and-replay. attempt counts the replays
     * so far. For example, with maxRetries = 1, a first 401 at attempt 0 refreshes the token and
     * calls this method again with attempt 1. A second 401 finds 1 < 1 false and goes to
     * requireLogin.
     */
    private fun makeRequest(
        map: MutableMap<String, String>,
        onSuccess: (JSONObject) -> Unit,
        maxRetries: Int,
        onAuthFailed: (() -> Unit)?,
        onError: ((VolleyError) -> Unit)?,
        method: Int,
        url: String,
        jsonBody: JSONObject?,
        token: String?,
        attempt: Int
    ) {
        // Payload for the logout signal sent by requireLogin. org.json drops a key that is put
        // with a null value, so the object published is empty.
        val jsonObject = JSONObject()
        // Taken from the activity scope so that observers elsewhere see the logout signal. If
        // context is not an AppCompatActivity, this cast throws a ClassCastException before any
        // request is sent.
        val communicator = ViewModelProvider(context as AppCompatActivity).get(Communicator::class.java)

        // Handles every failure of this one attempt. statusCode is null when there was no HTTP
        // answer at all, such as a timeout, and such errors always go to onError.
        val errorHandler = Response.ErrorListener { error ->
            val statusCode = error.networkResponse?.statusCode
            // The token is refused and no new one was had: the login screen opens
            fun requireLogin() {
                // Login is forced in this order: clear the stored tokens, publish logout, leave
                // the current screen, open LoginActivity, and only then run the caller's
                // onAuthFailed.
                LogHelper.d(TAG, "requires login 401")
                jsonObject.put("data", null)
                communicator.setLogoutData(jsonObject)
                // Four empty strings wipe the access token, refresh token, first name and user id,
                // so later addJsonRequest calls send no Authorization header.
                PreferencesHelper.saveLoginData(context, "", "", "", "")
                //login
                val intent = Intent(context, LoginActivity::class.java)
                // onBackPressed pops the screen that made the failing call before LoginActivity is
                // started on top.
                activity.onBackPressed()
                activity.startActivity(intent)
                activity.overridePendingTransition(
                    R.anim.soundis_slide_in_from_left,
                    R.anim.soundis_stay_still
                )
                // Runs only when login is forced. Plain network errors use onError instead.
                onAuthFailed?.invoke()
            }

            // A refresh is tried only for 401 and only while replays remain. addJsonRequest
            // defaults maxRetries to 1, which allows one refresh per call.
            if (statusCode == 401 && attempt < maxRetries) {
                // refreshToken sends its own request through addJsonRequest with maxRetries 0, so
                // the token request itself never starts a further refresh.
                refreshToken { success, newToken ->
                    if (success && !newToken.isNullOrEmpty()) {
                        // The replay reuses the caller's original header map and callbacks, with
                        // the fresh token and attempt + 1. A second failure is therefore judged
                        // against the same maxRetries.
                        makeRequest(
                            map,
                            onSuccess,
                            maxRetries,
                            onAuthFailed,
                            onError,
                            method,
                            url,
                            jsonBody ,
                            newToken,
                            attempt + 1
                        )
                    } else {
                        // Reached when the refresh failed or came back without an access token.
                        LogHelper.d(TAG, "requires login FAILED")
                        requireLogin()
                    }
                }
            } else if (statusCode == 401) {
                // 401 with no replays left: the refresh was already tried, or maxRetries is 0.
                requireLogin()
            } else {
                LogHelper.d(TAG, "requires login")
                // Every non-401 failure, including timeouts with no response, is passed to the
                // caller unchanged. Nothing happens when onError is null.
                onError?.invoke(error)
            }
        }

        // Copying keeps the caller's map untouched, so each replay starts from the same headers
        // and only swaps in its own token.
        val finalHeaders = map.toMutableMap()
        if (!token.isNullOrBlank()) {
            // Written after the copy, so it replaces any Authorization header the caller put in
            // the map. When the stored token is blank, a caller-supplied Authorization header is
            // sent as given.
            finalHeaders["Authorization"] = "Bearer $token"
        }

        // An anonymous subclass, because JsonObjectRequest takes its headers through getHeaders
        // rather than through the constructor.
        val request = object : JsonObjectRequest(
            method,
            url,
            jsonBody,
            Response.Listener { onSuccess(it) },
            errorHandler
        ) {
            // The same prepared map is returned on every call.
            override fun getHeaders(): MutableMap<String, String> = finalHeaders
        }

        // Volley hands the result to the listeners on the main thread, so onSuccess and onError
        // can touch views.
        requestQueue.add(request)
    }


    /**
     * Public entry to the authenticated JSON path. It reads the stored access token at call time
     * and starts at attempt 0. Callers choose how many refresh-and-replay rounds a 401 may trigger
     * through maxRetries.
     */
    fun addJsonRequest(
        method: Int,
        url: String,
        jsonBody: JSONObject?,
        headers: Map<String, String> = emptyMap(),
        maxRetries: Int = 1,
        onSuccess: (JSONObject) -> Unit,
        onError: ((VolleyError) -> Unit)? = null,
        onAuthFailed: (() -> Unit)? = null
    ) {
        // Read fresh on every call, so a token saved by refreshToken or login is used by the next
        // request without rebuilding this object.
        val accessToken = PreferencesHelper.getAccessToken(context)

        makeRequest(
            headers.toMutableMap(),
            onSuccess,
            maxRetries,
            onAuthFailed,
            onError,
            method,
            url,
            jsonBody,
            accessToken,
            0
        )
    }

    fun login(email: String, password: String) {
        // The URL is the api_url resource followed by the login path resource. Both come from
        // string resources, so the host and path are set per build.
        val endpoint = context.getString(R.string.api_url) + context.getString(R.string.endpoint_login)

        // The password grant body. client credentials and grant_type come from resources, and the
        // push player id is sent along so the server can tie this device to the account.
        val jsonBody = JSONObject().apply {
            put("client_id", context.getString(R.string.client_id))
            put("client_secret", context.getString(R.string.client_secret))
            put("grant_type", context.getString(R.string.grant_type))
            put("username", email)
            put("password", password)
            // Whatever PreferencesHelper has stored is sent, which may be empty if push
            // registration has not finished.
            put("onesignal_player_id", PreferencesHelper.getOneSignalUserID(context))
        }

        // Like every addJsonRequest call, this also attaches any access token that is still
        // stored.
        addJsonRequest(
            method = Request.Method.POST,
            url = endpoint,
            jsonBody = jsonBody,
            headers = mapOf("User-Agent" to "${Keys.APPLICATION_NAME} com.android.volley"),
            onSuccess = { jsonObject ->
                val accessToken = if (!jsonObject.isNull("access_token")) jsonObject.getString("access_token") else ""
                val refreshToken = if (!jsonObject.isNull("refresh_token")) jsonObject.getString("refresh_token") else ""
                val firstName = if (!jsonObject.isNull("first_name")) jsonObject.getString("first_name") else ""
                var userID = ""
                if (!jsonObject.isNull("user_id")) {
                    // The analytics "login" event is logged only when the response carries a
                    // user_id.
                    userID = jsonObject.getString("user_id")
                    val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
                    val params = Bundle()
                    mFirebaseAnalytics?.logEvent("login", params)
                }
                if (OneSignal.User.pushSubscription.optedIn) {
                    // OneSignal is linked to the account only when the device is opted in to push.
                    // userID may be empty here if the response had no user_id.
                    OneSignal.login(userID)
                    OneSignal.User.addTag("first_name", firstName)
                }


                val communicator = ViewModelProvider(context as AppCompatActivity).get(Communicator::class.java)
                val loginData = JSONObject().apply {
                    // Only the two tokens are published to observers. The first name and user id
                    // are stored below instead.
                    put("access_token", accessToken)
                    put("refresh_token", refreshToken)
                }
                communicator.setLoginData(loginData)

                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
                mFirebaseAnalytics?.logEvent("subscribe_podcast", Bundle())

                PreferencesHelper.saveLoginData(context, accessToken, refreshToken, firstName, userID)
            },
            onError = {
                try {
                    // A timeout leaves networkResponse null, and a non-JSON body fails to parse.
                    // Both throw here and are swallowed by the empty catch, so neither shows a
                    // message.
                    val error = JSONObject(String(it.networkResponse.data, Charsets.UTF_8))
                    LogHelper.d(TAG, error)

                    // A server error with a data object wipes the stored login and shows
                    // data.message as a toast. Other error shapes change nothing.
                    if (!error.isNull("data")) {
                        PreferencesHelper.saveLoginData(context, "", "", "", "")
                        Toast.makeText(context, error.getJSONObject("data").getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (_: Exception) {}
            }
        )
    }

    /**
     * Trades the given access token for a short-lived profile token from endpoint_get_token and
     * opens the profile screen with it. MenuActivity is tried first, then MainActivity2. The
     * second cast throws if activity is neither.
     */
    fun getProfileToken(token: String) {
        val endpoint = context.getString(R.string.api_url) + context.getString(R.string.endpoint_get_token)

        // The Authorization header built here uses the token argument. makeRequest then overwrites
        // it with the stored access token whenever one exists.
        addJsonRequest(
            method = Request.Method.POST,
            url = endpoint,
            jsonBody = null,
            headers = mapOf(
                "User-Agent" to "${Keys.APPLICATION_NAME} com.android.volley",
                "Authorization" to "Bearer $token"
            ),
            onSuccess = { response ->
                LogHelper.d(TAG, "request success")

                val profileToken = response.getJSONObject("message")
                if (!profileToken.isNull("token")) {
                    // Nothing opens when message.token is null. getString returns a non-null
                    // String, so the fallback to an empty string does not apply.
                    val profileTokenResult = profileToken.getString("token") ?: ""
                    (activity as? MenuActivity)?.openUserProfile(profileTokenResult)
                        ?: (activity as MainActivity2).openUserProfile(profileTokenResult)
                }

                LogHelper.d(TAG, "response from profile")
            },
            onError = {
                try {
                    // Failures are only logged. A missing networkResponse or a non-JSON body is
                    // swallowed by the catch.
                    val error = JSONObject(String(it.networkResponse.data, Charsets.UTF_8))
                    LogHelper.d(TAG, error)
                } catch (_: Exception) {}
            }
        )
    }


    /**
     * Same endpoint as getProfileToken, but the token goes to callback instead of opening a
     * screen. callback gets null when message.token is null. On a request error it is never
     * called, so callers must not wait on it forever.
     */
    fun getWebViewAuthToken( token: String, callback: (String?) -> Unit) {
        LogHelper.w(TAG, "radu login")
        // Same URL as getProfileToken: api_url plus endpoint_get_token.
        val endpoint = context.getString(R.string.api_url) + context.getString(R.string.endpoint_get_token)

        addJsonRequest(
            method = Request.Method.POST,
            url = endpoint,
            jsonBody = null,
            headers = mapOf(
                "User-Agent" to "${Keys.APPLICATION_NAME} com.android.volley",
                "Authorization" to "Bearer $token"
            ),
            onSuccess = { response ->
                val profileToken = response.getJSONObject("message")
                if (!profileToken.isNull("token")) {
                    // This local shadows the token parameter. It is the value from the response,
                    // not the one that was sent.
                    val token = profileToken.getString("token") ?: ""
                    callback(token)
                } else {
                    callback(null)
                }

                LogHelper.d(TAG, "response from profile")
            },
            onError = {
                try {
                    val error = JSONObject(String(it.networkResponse.data, Charsets.UTF_8))
                    LogHelper.d(TAG, error)
                } catch (_: Exception) {}
            }
        )
    }


    /**
     * Loads the startup config and spreads it across the app. It fills the streams, media and
     * recommended fields, publishes the stream list, fills MyStation.playlists, shows the active
     * shout, configures Pusher and finally builds the tabs. No auth token is sent. A failed
     * request is only logged, so the tabs are not built.
     */
    fun getConfig() {
        LogHelper.w(TAG, "radu getConfig")
        // The config URL is api_url plus endpoint_get_config.
        val endpoint = context.getString(R.string.api_url) + context.getString(R.string.endpoint_get_config)

        // Runs on the main thread after a successful response. Every step below assumes activity
        // is MainActivity2.
        val listener: Response.Listener<JSONObject> = Response.Listener { response ->
            val communicator = ViewModelProvider(context as AppCompatActivity).get(Communicator::class.java)
            // The top-level media array. It is used only to find playlist profile photos, and
            // stays empty if the response has no media.
            var media_check: List<Media> = listOf<Media>()


            // A response with no data object skips all parsing but still reaches
            // generateTabsWithInternet at the end.
            if (response != null) {
                if (!response.isNull("data")) {
                    val data = response.getJSONObject("data")
                    // Filled only from the stream whose main_stream equals 1. With no such stream
                    // it keeps its default values.
                    val metaData = PlayerMetaData()

                    if (!data.isNull("media")) {
                        // Parsed for the playlist lookup below, and each entry is logged.
                        media_check = Gson().fromJson<List<Media>>(
                            data.getString("media"),
                            object : TypeToken<List<Media>>() {}.type
                        )
                        media_check.forEach { m ->
                            LogHelper.d("config_media", "$m\n")
                        }
                    }
                    if (!data.isNull("stream_list")) {
                        // Parsed straight into the streams field, so getMedia can later find
                        // streams by id.
                        streams = Gson().fromJson<ArrayList<Stream>>(
                            data.getString("stream_list"),
                            object : TypeToken<List<Stream>>() {}.type
                        )
                        // Each stream resolves its ids only against its own media list, never
                        // against the top-level media array.
                        streams.forEach { stream ->
                            media = stream.media
                            // The same pattern recurs throughout: indexOfFirst tests that the id
                            // exists, then firstOrNull fetches its filename. A missing id leaves
                            // the field as Gson parsed it.
                            val photo_url_index =
                                stream.media.indexOfFirst { it.id == stream.profile_photo_id }
                            if (photo_url_index >= 0) {
                                stream.photo_url =
                                    stream.media.firstOrNull { it.id == stream.profile_photo_id }?.filename
                                        ?: ""
                            }
                            // With active_show null, the safe call yields null, no media id equals
                            // null, and the index stays -1.
                            val active_show_image_index = stream.media.indexOfFirst {
                                it.id == stream.active_show?.cover_photo_id
                            }
                            if (active_show_image_index >= 0) {
                                // Only reached when the index check found the cover, which implies
                                // active_show was not null.
                                stream.active_show.poza =
                                    stream.media.firstOrNull { it.id == stream.active_show.cover_photo_id }?.filename
                                        ?: ""
                            }
                            val next_show_image_index = stream.media.indexOfFirst {
                                it.id == stream.next_show?.cover_photo_id
                            }
                            if (next_show_image_index >= 0) {
                                stream.next_show.poza =
                                    stream.media.firstOrNull { it.id == stream.next_show.cover_photo_id }?.filename
                                        ?: ""
                            }
                            // Gives each stream a play id. For example, stream id 7 gets
                            // "stream_7".
                            stream.uuid = "stream_" + stream.id;
                            // The main stream is saved as the default stream id, and its
                            // now-playing data fills metaData.
                            if (stream.main_stream == 1) {
                                PreferencesHelper.saveStreamId(context, stream.id)
                                LogHelper.d(TAG, "dana main_stream " + data.getJSONArray("stream_list"))
                                LogHelper.d(TAG, "dana  playing_now  " + stream.playing_now)
                                // For example, artist "A" and track "B" give nume "A - B". A null
                                // part shows as the text "null".
                                metaData.nume = "${stream.playing_now.artist} - ${stream.playing_now.track_name}"
                                metaData.artist = "${stream.playing_now.artist}"
                                metaData.piesa = "${stream.playing_now.track_name}"

                                // The now-playing photo is taken as is, or an empty string when it
                                // is null, so the fallbacks below can test for "".
                                stream.playing_now.photo_url?.let {
                                    metaData.poza = stream.playing_now.photo_url

                                } ?: run {
                                    metaData.poza = ""
                                }
                                metaData.emisiune.tip = "stream"
                                metaData.sursa = stream.title.toString()
                                metaData.play_uuid = stream.uuid
                                metaData.resource_id = stream.id

                                // Image fallback order: the now-playing photo first, then the
                                // stream's profile photo, then the active show's cover. Each step
                                // runs only while poza is still empty.
                                if (metaData.poza == "") {
                                    val photo_url_index =
                                        stream.media.indexOfFirst { it.id == stream.profile_photo_id }

                                    if (photo_url_index >= 0) {
                                        metaData.poza =
                                            stream.media.firstOrNull { it.id == stream.profile_photo_id }?.filename
                                                ?: ""
                                    }
                                }
                                if (metaData.poza == "") {
                                    // This lookup reads active_show without a safe call, so it
                                    // relies on active_show being present.
                                    val active_show_image_index = stream.media.indexOfFirst {
                                        it.id == stream.active_show.cover_photo_id
                                    }
                                    if (active_show_image_index >= 0) {
                                        metaData.poza =
                                            stream.media.firstOrNull { it.id == stream.active_show.cover_photo_id }?.filename
                                                ?: ""
                                    }
                                }

                                // The show title comes from the active show when its id is
                                // non-zero, else from the next show when its id is non-zero, else
                                // it is blank. For example, active id 0 and next id 5 give the
                                // next show's title.
                                if (stream.active_show != null) {
                                    if (stream.active_show?.id != 0) {
                                        metaData.emisiune.titlu = "${stream.active_show?.title}"
                                        metaData.emisiune.subtitlu = "${stream.active_show?.subtitle}"
                                    } else if (stream.next_show?.id != 0) {
                                        metaData.emisiune.titlu = "${stream.next_show?.title}"
                                        metaData.emisiune.subtitlu = "${stream.next_show?.subtitle}"
                                    }
                                    else {
                                        metaData.emisiune.titlu = ""
                                        metaData.emisiune.subtitlu = ""
                                    }
                                    // end_time is force-unwrapped whenever start_time is set, so a
                                    // show with a start time and no end time throws here.
                                    if(stream.active_show.start_time != null){
                                        metaData.emisiune.start_time = stream.active_show.start_time!!
                                        metaData.emisiune.end_time = stream.active_show.end_time!!
                                    }
                                }
                            }
                            // Podcasts in the stream's boxes get their cover, audio file, length
                            // and preroll resolved against the same stream's media.
                            stream.boxes.forEach { box ->
                                box.podcasturi.forEach { podcast ->
                                    val podcast_cover_index =
                                        stream.media.indexOfFirst { it.id == podcast.cover_photo_id }

                                    if (podcast_cover_index >= 0) {
                                        podcast.poza =
                                            stream.media.firstOrNull { it.id == podcast.cover_photo_id }?.filename
                                                ?: ""
                                    }

                                    val podcast_audio_index = stream.media.indexOfFirst { mediaID ->
                                        mediaID.id == podcast.audio_id
                                    }

                                    if (podcast_audio_index >= 0) {
                                        podcast.audio =
                                            stream.media.firstOrNull { it.id == podcast.audio_id }?.filename
                                                ?: ""
                                        // Length comes from the audio media entry, defaulting to
                                        // 0. DateTimeHelper turns those seconds into the
                                        // readable_time_length text.
                                        podcast.seconds_length =
                                            stream.media.firstOrNull { it.id == podcast.audio_id }?.seconds_length ?: 0
                                        podcast.readable_time_length =
                                            DateTimeHelper.convertToMinutesAndHours(podcast.seconds_length)
                                    }

                                    // Preroll audio is resolved only when a preroll object exists.
                                    // Its audio keeps the parsed value if the id is not in the
                                    // media list.
                                    if (podcast.preroll != null) {
                                        LogHelper.d(TAG, "dana preroll " + podcast.preroll)
                                        val preroll_audio_index =
                                            stream.media.indexOfFirst { mediaID -> mediaID.id == podcast.preroll!!.audio_id }

                                        if (preroll_audio_index >= 0) {
                                            podcast.preroll!!.audio = stream.media.firstOrNull {
                                                it.id == podcast.preroll!!.audio_id
                                            }?.filename ?: ""
                                        }
                                    }
                                    // The id has no separator before "stream_". For example,
                                    // podcast 12 in stream 3 gives "catch_up_episode_12stream_3",
                                    // the same form used for catch-up episodes below.
                                    podcast.uuid = "catch_up_episode_" + podcast.id + "stream_" + stream.id;
                                    // Ties the episode to its stream so playback can tell catch-up
                                    // audio apart by stream.
                                    podcast.stream_id = stream.id;
                                }
                            }
                            // The stream's own preroll is resolved the same way as the podcast
                            // prerolls above.
                            if (stream.preroll != null) {
                                LogHelper.d(TAG, "dana preroll " + stream.preroll)
                                val preroll_audio_index =
                                    stream.media.indexOfFirst { mediaID -> mediaID.id == stream.preroll!!.audio_id }

                                if (preroll_audio_index >= 0) {
                                    stream.preroll!!.audio = stream.media.firstOrNull {
                                        it.id == stream.preroll!!.audio_id
                                    }?.filename ?: ""
                                }
                            }

                        }

                       (activity as MainActivity2).streamList = streams
                        // Observers are signalled only after the activity's streamList has been
                        // assigned on the previous line, so the data they read is already in
                        // place.
                        communicator.setStreamList()


                    }

                    if (!data.isNull("playlist_list")) {
                        // Stored in the global MyStation.playlists, replacing the previous list.
                        // Nothing here clears it when the key is absent.
                        MyStation.playlists = Gson().fromJson<MutableList<Playlist>>(
                            data.getString("playlist_list"),
                            object : TypeToken<List<Playlist>>() {}.type
                        )
                        // The matching top-level media entry is appended to each playlist's own
                        // media, so the preroll and photo lookups below can find it there. Each
                        // config response appends it again to the newly parsed playlists.
                        MyStation.playlists.forEach { playlist ->
                            media_check.firstOrNull { it.id == playlist.profile_photo_id }?.let {
                                playlist.media.add(it)
                            }
                            if (playlist.preroll != null) {
                                LogHelper.d(TAG, "dana preroll " + playlist.preroll)
                                val preroll_audio_index =
                                    playlist.media.indexOfFirst { mediaID -> mediaID.id == playlist.preroll!!.audio_id }

                                // Only found when the preroll audio id is in playlist.media, which
                                // after the append above may hold only the profile photo entry.
                                if (preroll_audio_index >= 0) {
                                    playlist.preroll!!.audio = playlist.media.firstOrNull {
                                        it.id == playlist.preroll!!.audio_id
                                    }?.filename ?: ""
                                }
                            }
                            // photo is set only when the profile photo id was found in the
                            // top-level media and appended above.
                            val photo_url_index =
                                playlist.media.indexOfFirst { it.id == playlist.profile_photo_id }
                            if (photo_url_index >= 0) {
                                playlist.photo =
                                    playlist.media.firstOrNull { it.id == playlist.profile_photo_id }?.filename
                                        ?: ""
                            }
                        }
                        LogHelper.d("hasPlaylists", MyStation.playlists.toString())
                        (activity as MainActivity2).isPlaylistEmpty(MyStation.playlists)


                    }
                    // The active shout is handled in two ways: a deferred Communicator signal and
                    // making the shout container visible.
                    if (!data.isNull("active_shout")) {
                        val get_active_shout = data.getJSONObject("active_shout")
                        // posted after the tabs below are built, so their headers see it and show the shout icon
                        activity.window.decorView.post { communicator.newShout(get_active_shout) }

                        // The shout is parsed into ShoutModel here only for logging.
                        val active_shout =
                            Gson().fromJson(
                                data.getJSONObject("active_shout").toString(),
                                ShoutModel::class.java
                            )
                        LogHelper.w("SHOUT","radu active_shout = $active_shout")
                        // The container is shown on the UI thread. The shoutbox_icon view is
                        // looked up only to be logged.
                        activity.runOnUiThread(Runnable {

                            val shoutbox_icon = activity.findViewById<View>(R.id.shoutbox_icon)
                            LogHelper.w("SHOUT","shout icon${shoutbox_icon}")
                            (activity as MainActivity2).shoutFramentContainer.visibility = View.VISIBLE
                            LogHelper.w("SHOUT","make shout visible")
                        })
                    }
                    // The parsed Pusher settings go straight to MainActivity2.setUpPusher, which
                    // means a live connection is configured each time a config response has them.
                    if (!data.isNull("pusher_details")) {
                        val pusher_details =
                            Gson().fromJson(data.getString("pusher_details"), PusherConfig::class.java)
                        LogHelper.w("dana pusher config", pusher_details.toString())
                        (activity as MainActivity2).setUpPusher(pusher_details)
                    }
                    // recommended is replaced only when both recommended_podcasts and its items
                    // array exist.
                    if (!data.isNull("recommended_podcasts")) {
                        val data_recommended_podcasts = data.getJSONObject("recommended_podcasts")
                        if (!data_recommended_podcasts.isNull("items")) {
                            recommended =
                                Gson().fromJson<ArrayList<Podcast>>(
                                    data_recommended_podcasts.getString("items"),
                                    object : TypeToken<List<Podcast>>() {}.type
                                )
                        }
                    }
                }
                (activity as MainActivity2).generateTabsWithInternet()
            }
        }
        // Unlike the addJsonRequest path, a 401 here gets no token refresh or login redirect. It
        // reaches the shared errorListener and is only logged.
        val stringRequest = ConfigStringRequest(
            endpoint,
            listener,
            errorListener
        )
        // Each attempt may take up to 30 000 ms before Volley reports a timeout.
        val socketTimeout = 30000 // 30 seconds. You can change it
        // retry rethrows the error it gets, so Volley makes no further attempt. The first timeout
        // or retryable error goes straight to errorListener.
        stringRequest.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return socketTimeout
            }

            override fun getCurrentRetryCount(): Int {
                return socketTimeout
            }

            override fun retry(error: VolleyError) {
                LogHelper.w(TAG, "Error: $error")
                throw error
            }
        })
        // Queued without any Authorization header from this class.
        requestQueue.add(stringRequest)

    }

    /**
     * Loads the podcast list, fills each item's image and authors, and hands the items to
     * FragmentTab2.generateSquareCards. Nothing is rendered when data or items is missing.
     */
    fun getPodcasts(fragment: FragmentTab2) {

        LogHelper.w(TAG, "radu get podcasts")
        val endpoint = context.getString(R.string.api_url) + context.getString(R.string.endpoint_get_podcasts)
        // The stored access token is passed to the request class. This path has no refresh on 401.
        val authToken = PreferencesHelper.getAccessToken(context)
        // This local shadows the media field, so the field used by getMedia is left unchanged.
        var media: List<Media> = listOf<Media>()

        val listener: Response.Listener<JSONObject> = Response.Listener { response ->
            if (response != null)
                if (!response.isNull("data")) {
                    val data = response.getJSONObject("data")
                    if (!data.isNull("media")) {
                        // With no media array, no item gets a poza from this lookup.
                        media = Gson().fromJson<List<Media>>(
                            data.getString("media"),
                            object : TypeToken<List<Media?>?>() {}.getType()
                        )
                        LogHelper.w(TAG, media.toString())
                    }
                    if (!data.isNull("items")) {
                        val items: ArrayList<Podcast> = Gson().fromJson<ArrayList<Podcast>>(
                            data.getString("items"),
                            object : TypeToken<ArrayList<Podcast>>() {}.getType()
                        )

                        for (item in items) {
                            // The full authors array is parsed again for each item, and every item
                            // gets the whole list, not a filtered one.
                            if (!data.isNull("authors")) {

                                val authors_list: ArrayList<Author> = Gson().fromJson<ArrayList<Author>>(
                                    data.getString("authors"),
                                    object : TypeToken<ArrayList<Author>>() {}.getType()
                                )
                                LogHelper.d("dana_authors_api", authors_list)
                                item.authors = authors_list
                            }
                            // Each item's image comes from its profile photo id looked up in this
                            // response's media.
                            val profile_image_index = media.indexOfFirst { it.id == item.profile_photo_id }

                            if (profile_image_index >= 0) {
                                item.poza =
                                    media.firstOrNull { it.id == item.profile_photo_id }?.filename
                                        ?: ""
                            }
                            LogHelper.w(TAG, "checking podcasts")
                            LogHelper.d(TAG, item.poza)
                        }
                        LogHelper.w(TAG, items.toString())
                        // Called only when items exist, so an empty response leaves the fragment's
                        // earlier cards in place.
                        fragment.generateSquareCards(items)
                    }
                }
        }
        // Same 30-second, no-retry policy as getConfig. Failures are only logged.
        val stringRequest = PodcastsStringRequest(
            endpoint,
            authToken,
            listener,
            errorListener
        )
        val socketTimeout = 30000 // 30 seconds. You can change it
        stringRequest.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return socketTimeout
            }

            override fun getCurrentRetryCount(): Int {
                return socketTimeout
            }

            override fun retry(error: VolleyError) {
                LogHelper.w(TAG, "Error: $error")
                throw error
            }
        })
        requestQueue.add(stringRequest)
    }

    /**
     * Loads the hosted shows of one stream for the catch-up list and hands them to
     * CatchUpRadioListFragment.generateSquareCards. No auth token is sent.
     */
    fun getPodcastsEmisiuni(fragment: CatchUpRadioListFragment, stream_id: Int) {
        var media_check: List<Media> = listOf<Media>()

        LogHelper.w("dana_1 stream_id", stream_id)
        // For example, stream_id 4 appends "?hosted_only=1&stream_id=4" to the endpoint path.
        val endpoint = context.getString(R.string.api_url) + context.getString(R.string.endpoint_get_podcasts_emisiuni) + "?hosted_only=1&stream_id=" + stream_id
        val listener: Response.Listener<JSONObject> = Response.Listener { response ->
            if (response != null)
                if (!response.isNull("data")) {
                    val data = response.getJSONObject("data")
                    if (!data.isNull("media")) {
                        // The media list is kept in this method's local, not in the shared media
                        // field.
                        media_check = Gson().fromJson<List<Media>>(
                            data.getString("media"),
                            object : TypeToken<List<Media?>?>() {}.getType()
                        )
                        LogHelper.w(TAG, media_check.toString())
                    }
                    var items: List<Podcast> = listOf<Podcast>()
                    if (!data.isNull("items")) {
                        items = Gson().fromJson<List<Podcast>>(
                            data.getString("items"),
                            object : TypeToken<List<Podcast?>?>() {}.getType()
                        )



                        items.forEach { emisiune ->
                            emisiune.user_following = null;
                            emisiune.user_following?.let {
                                LogHelper.d("dana_api_following_state", it)

                            }

                            // The image is resolved from the profile photo id, leaving poza as
                            // parsed when the id is not found.
                            val profile_image_index = media_check.indexOfFirst { it.id == emisiune.profile_photo_id }

                            if (profile_image_index >= 0) {
                                emisiune.poza = (media_check.firstOrNull { it.id == emisiune.profile_photo_id }?.filename ?: "")
                            }
                            LogHelper.w(TAG, "checking podcasts")
                            LogHelper.d(TAG, emisiune.poza)
                        }
                        LogHelper.w(TAG, items.toString())
                        // Only reached when items exist, so an empty or failed response leaves the
                        // fragment untouched.
                        fragment.generateSquareCards(items)
                    }
                }
        }

        // Same timeout and no-retry policy as the other list requests.
        val stringRequest = PodcastsEmisiuniStringRequest(
            endpoint,
            listener,
            errorListener
        )
        val socketTimeout = 30000 // 30 seconds. You can change it
        stringRequest.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return socketTimeout
            }

            override fun getCurrentRetryCount(): Int {
                return socketTimeout
            }

            override fun retry(error: VolleyError) {
                LogHelper.w(TAG, "Error: $error")
                throw error
            }
        })
        requestQueue.add(stringRequest)
    }

    /**
     * Fetches the details and latest audios for an episode id and passes the parsed result to
     * PodcastLatestAudiosFragment.renderEpisodes through getLatestAudiosResponse.
     */
    fun getLatestAudios(
        fragment: PodcastLatestAudiosFragment,
        episode_id: Int
    ) {
        LogHelper.w("dana_1 episode_id", episode_id)
        // The id is appended right after the path resource. For example, episode_id 55 gives
        // api_url + endpoint_podcast_episode + "55".
        val endpoint =
            context.getString(R.string.api_url) + context.getString(R.string.endpoint_podcast_episode) +
                    episode_id

        val authToken = PreferencesHelper.getAccessToken(context)
        LogHelper.w(TAG, "request url  LatestAudios $endpoint")
        // Parsing is moved into getLatestAudiosResponse, which is also where the fragment gets its
        // data.
        val listener: Response.Listener<JSONObject> = Response.Listener { response ->
            getLatestAudiosResponse(fragment, episode_id, response)
        }
        // The request class carries the stored access token. Errors are only logged.
        val stringRequest = LatestAudiosStringRequest(
            endpoint,
            authToken,
            listener,
            errorListener
        )
        val socketTimeout = 30000 // 30 seconds. You can change it
        stringRequest.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return socketTimeout
            }

            override fun getCurrentRetryCount(): Int {
                return socketTimeout
            }

            override fun retry(error: VolleyError) {
                LogHelper.w(TAG, "Error: $error")
                throw error
            }
        })
        requestQueue.add(stringRequest)
    }

    /**
     * Resolves cover, audio, length and preroll for each latest audio, then the podcast cover and
     * the main episode's audio. renderEpisodes runs whenever data.item exists.
     */
    private fun getLatestAudiosResponse(
        fragment: PodcastLatestAudiosFragment,
        episode_id: Int,
        response: JSONObject?
    ) {

        if (response != null) {

            if (!response.isNull("data")) {
                val data = response.getJSONObject("data")
                // A local media list. An absent media array leaves every lookup below at -1.
                var media_check: List<Media> = listOf<Media>()
                if (!data.isNull("media")) {
                    media_check = Gson().fromJson<List<Media>>(
                        data.getString("media"),
                        object : TypeToken<List<Media>>() {}.type
                    )
                    LogHelper.w(TAG, media_check.toString())
                }

                if (!data.isNull("item")) {
                    val item = data.getJSONObject("item")
                    var podcastItem: PodcastDetails = PodcastDetails()
                    // Without latest_audios, the whole item is not parsed, and an empty
                    // PodcastDetails is rendered.
                    if (!item.isNull("latest_audios")) {

                        // The item is parsed from its string form in data, not from the item
                        // object above.
                        podcastItem = Gson().fromJson<PodcastDetails>(
                            data.getString("item"),
                            PodcastDetails::class.java
                        )

                        // Each latest audio is resolved against this response's media, including
                        // preroll audio.
                        podcastItem.latest_audios.forEach { episode ->
                            val ppcast_episode_cover_image_index = media_check.indexOfFirst { it.id == episode.cover_photo_id }

                            if (ppcast_episode_cover_image_index >= 0) {
                                episode.poza = media_check.firstOrNull { it.id == episode.cover_photo_id }?.filename ?: ""
                                LogHelper.d(TAG, "dana " +  episode.poza)

                            }
                            val podcast_audio_index = media_check.indexOfFirst { mediaID -> mediaID.id == episode.audio_id }

                            if (podcast_audio_index >= 0) {
                                episode.audio = media_check.firstOrNull { it.id == episode.audio_id }?.filename ?: ""
                                episode.seconds_length = media_check.firstOrNull { it.id == episode.audio_id }?.seconds_length ?: 0
                                episode.readable_time_length = DateTimeHelper.convertToMinutesAndHours(episode.seconds_length)
                                LogHelper.d(TAG, "dana " +  episode.audio)

                            }
                            if (episode.preroll != null) {
                                LogHelper.d(TAG, "dana preroll " + episode.preroll)
                                val preroll_audio_index = media_check.indexOfFirst { mediaID -> mediaID.id == episode.preroll!!.audio_id }

                                if (preroll_audio_index >= 0) {
                                    episode.preroll!!.audio = media_check.firstOrNull {
                                        it.id == episode.preroll!!.audio_id
                                    }?.filename ?: ""
                                    LogHelper.d(TAG, "dana " +  episode.preroll!!.id)
                                }

                            }
                            // Latest audios always get the plain "episode_<id>" form, for example
                            // "episode_9", never the catch-up form.
                            episode.uuid = "episode_" + episode.id
                            LogHelper.d(TAG, "dana current season episode in get podcast -> $episode")
                        }

                        // The podcast cover is resolved only when the podcast object was parsed.
                        if(podcastItem.podcast != null){

                            val podcast_cover_index = media_check.indexOfFirst { it.id == podcastItem.podcast!!.profile_photo_id }
                            if (podcast_cover_index >= 0) {
                                podcastItem.podcast!!.poza = media_check.firstOrNull { it.id == podcastItem.podcast!!.profile_photo_id }?.filename ?: ""
                                LogHelper.d(TAG, "dana " +  podcastItem.podcast!!.poza)

                            }
                        }
                        // episode is force-unwrapped, so a response with latest_audios but no
                        // episode throws here.
                        val podcast_audio_index = media_check.indexOfFirst { mediaID -> mediaID.id == podcastItem.episode!!.audio_id }

                        if (podcast_audio_index >= 0) {
                            podcastItem.episode!!.audio = media_check.firstOrNull { it.id == podcastItem.episode!!.audio_id }?.filename ?: ""
                            podcastItem.episode!!.seconds_length =
                                media_check.firstOrNull { it.id == podcastItem.episode!!.audio_id }?.seconds_length ?: 0
                            podcastItem.episode!!.readable_time_length =
                                DateTimeHelper.convertToMinutesAndHours(podcastItem.episode!!.seconds_length)
                            LogHelper.d(TAG, "dana " +  podcastItem.episode!!.audio)

                        }
                    }
                    // Runs for every response that has an item, with the empty default object when
                    // latest_audios was missing.
                    fragment.renderEpisodes(podcastItem)
                }
            }
        }
    }

    /**
     * Loads a podcast's seasons and first page of the current season for PodcastDetailFragment. It
     * clears the global episode list first and passes the results on through getPodcastResponse.
     */
    fun getPodcast(fragment: PodcastDetailFragment, stream_id: Int?) {
        LogHelper.w(TAG, "radu get podcast season")

        if (stream_id != null) {
            // podcast_id is force-unwrapped for this log whenever stream_id is given, so it must
            // be set before the call.
            LogHelper.w("dana_1 stream_id", fragment.podcast_id!!, stream_id
                ,context.getString(R.string.episodes_per_page)
            )
        }
        // For example, podcast_id 5 and an episodes_per_page of "10" give
        // ".../5?hosted_only=1&perPage=10". With stream_id 3, "&stream_id=3" is appended.
        var endpoint =
            context.getString(R.string.api_url) + context.getString(R.string.endpoint_podcast_details) +
                    fragment.podcast_id + "?hosted_only=1&perPage=" + context.getString(R.string.episodes_per_page)
        if (stream_id != null) {
            endpoint = "$endpoint&stream_id=$stream_id"

        }
        val authToken = PreferencesHelper.getAccessToken(context)
        // Cleared when the request is sent, not when the response arrives, so the list stays empty
        // while the request is pending or after it fails.
        MyStation.episodes.clear()
        LogHelper.w(TAG, "request url Podcast  $endpoint")
        // The stream_id is captured here so that episode ids can be built in the catch-up form.
        val listener: Response.Listener<JSONObject> = Response.Listener { response ->
            getPodcastResponse(fragment, stream_id, response)
        }
        val stringRequest = PodcastStringRequest(
            endpoint,
            authToken,
            listener,
            errorListener
        )
        val socketTimeout = 30000 // 30 seconds. You can change it
        stringRequest.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return socketTimeout
            }

            override fun getCurrentRetryCount(): Int {
                return socketTimeout
            }

            override fun retry(error: VolleyError) {
                LogHelper.w(TAG, "Error: $error")
                throw error
            }
        })
        requestQueue.add(stringRequest)
    }

    /**
     * Parses the seasons list and the current season's episodes, fills each episode's image,
     * audio, preroll and uuid, caches the seasons on the podcast, then calls
     * initialRenderOfEpisodes.
     */
    private fun getPodcastResponse(
        fragment: PodcastDetailFragment,
        stream_id: Int?,
        response: JSONObject?
    ) {

        if (response != null) {

            if (!response.isNull("data")) {
                val data = response.getJSONObject("data")
                var media_check: List<Media> = listOf<Media>()
                if (!data.isNull("media")) {
                    media_check = Gson().fromJson<List<Media>>(
                        data.getString("media"),
                        object : TypeToken<List<Media>>() {}.type
                    )
                    LogHelper.w(TAG, media_check.toString())
                }

                if (!data.isNull("item")) {
                    val item = data.getJSONObject("item")
                    // Stays empty when the item has no seasons array.
                    var seasons: ArrayList<PodcastSeason> = arrayListOf<PodcastSeason>()
                    if (!item.isNull("seasons")) {

                        seasons = Gson().fromJson<ArrayList<PodcastSeason>>(
                            item.getString("seasons"),
                            object : TypeToken<List<PodcastSeason>>() {}.type
                        )
                    }
                    // getString throws a JSONException if the item has no id.
                    LogHelper.d(TAG, "current podcast id ->" + item.getString("id"))
                    // An item without a season keeps this empty default, which is still rendered.
                    var seasonEpisodes: PodcastSeason = PodcastSeason()
                    if (!item.isNull("season")) {


                        seasonEpisodes = Gson().fromJson<PodcastSeason>(
                            item.getString("season"),
                            PodcastSeason::class.java
                        )

                        // Cover fallback per episode: its own cover, then the season cover, then
                        // the podcast cover_photo_id, then profile_photo_id. For example, an
                        // episode cover missing from media with season cover 22 present gives
                        // media 22's filename.
                        seasonEpisodes.episodes.forEach { episode ->
                            val ppcast_episode_cover_image_index =
                                media_check.indexOfFirst { it.id == episode.cover_photo_id }

                            if (ppcast_episode_cover_image_index >= 0) {
                                episode.poza =
                                    media_check.firstOrNull { it.id == episode.cover_photo_id }?.filename
                                        ?: ""
                            }
                            // Each later fallback runs only while poza is still null or empty.
                            if(episode.poza == "" || episode.poza == null){
                                val ppcast_episode_cover_image_index =
                                    media_check.indexOfFirst { it.id == seasonEpisodes.cover_photo_id }

                                if (ppcast_episode_cover_image_index >= 0) {
                                    episode.poza = media_check.firstOrNull { it.id == seasonEpisodes.cover_photo_id }?.filename
                                        ?: ""
                                }
                            }
                            // A null id becomes 0, which matches only if the media list has an
                            // entry with id 0.
                            val podcast_cover_image = if (item.isNull("cover_photo_id")) {
                                0
                            } else {
                                item.getInt("cover_photo_id")
                            }
                            val profile_cover_image = if (item.isNull("profile_photo_id")) {
                                0
                            } else {
                                item.getInt("profile_photo_id")
                            }
                            if(episode.poza == "" || episode.poza == null){

                                val podcast_cover_index =
                                    media_check.indexOfFirst { it.id == podcast_cover_image }

                                if (podcast_cover_index >= 0) {
                                    episode.poza = media_check.firstOrNull { it.id == podcast_cover_image }?.filename
                                        ?: ""
                                }
                            }

                            if(episode.poza == "" || episode.poza == null){
                                val podcast_cover_index =
                                    media_check.indexOfFirst { it.id == podcast_cover_image }

                                if (podcast_cover_index >= 0) {
                                    episode.poza = media_check.firstOrNull { it.id == podcast_cover_image }?.filename
                                        ?: ""
                                }
                            }

                            // The profile photo is the last image fallback.
                            if(episode.poza == "" || episode.poza == null){


                                val podcast_cover_index =
                                    media_check.indexOfFirst { it.id == profile_cover_image }

                                if (podcast_cover_index >= 0) {
                                    episode.poza = media_check.firstOrNull { it.id == profile_cover_image }?.filename
                                        ?: ""
                                }
                            }

                            // Audio filename and length come from the media entry with audio_id.
                            // The readable length is derived from those seconds.
                            val podcast_audio_index = media_check.indexOfFirst { mediaID -> mediaID.id == episode.audio_id }

                            if (podcast_audio_index >= 0) {
                                episode.audio = media_check.firstOrNull { it.id == episode.audio_id }?.filename ?: ""
                                episode.seconds_length = media_check.firstOrNull { it.id == episode.audio_id }?.seconds_length ?: 0

                                episode.readable_time_length = DateTimeHelper.convertToMinutesAndHours(episode.seconds_length)

                            }

                            // Preroll audio is resolved only when a preroll exists and its audio
                            // id is in media.
                            if (episode.preroll != null) {
                                LogHelper.d(TAG, "dana preroll " + episode.preroll)

                                val preroll_audio_index = media_check.indexOfFirst { mediaID -> mediaID.id == episode.preroll!!.audio_id }

                                if (preroll_audio_index >= 0) {
                                    episode.preroll!!.audio = media_check.firstOrNull {
                                        it.id == episode.preroll!!.audio_id
                                    }?.filename ?: ""
                                }
                            }
                            // Each episode carries its season's title for display.
                            episode.season_title = seasonEpisodes.title


                            // stream_id null or 0 gives "episode_<id>". Otherwise it gives
                            // "catch_up_episode_<id>stream_<sid>", for example episode 40 on
                            // stream 2 gives "catch_up_episode_40stream_2". downloadFile uses this
                            // uuid as the file name.
                            if (stream_id == null || stream_id == 0) {
                                episode.uuid = "episode_" + episode.id

                            } else {
                                episode.uuid = "catch_up_episode_" + episode.id + "stream_" + stream_id
                                episode.stream_id = stream_id
                            }

                            LogHelper.d(TAG, "current season episode in get podcast -> $episode")
                        }
                    }
                    // The seasons are cached on the matching podcast in MyStation.podcasts. If
                    // that podcast is not in the list, nothing is cached.
                    val podcastItem: Podcast? = MyStation.podcasts.firstOrNull { it.id == fragment.podcast_id }
                    podcastItem?.seasons = seasons
                    // Called even when seasons or season were missing, with the empty defaults.
                    fragment.initialRenderOfEpisodes(seasons, seasonEpisodes)
                }

            }
        }
    }

    /**
     * Loads one page of a given season and passes its episodes to
     * PodcastDetailFragment.updateListOfEpisodes through getPodcastSeasonResponse.
     */
    fun getPodcastSeason(
        fragment: PodcastDetailFragment,
        season_id: Int,
        stream_id: Int?,
        page: Int
    ) {
        LogHelper.w(TAG, "dana_1 radu get podcast")
        // podcast_id is force-unwrapped here, so it must be set before the call.
        LogHelper.w("dana_1 stream_id", fragment.podcast_id!!, season_id, context.getString(R.string.episodes_per_page)
        )

        // For example, podcast 5, season 9, stream 3 and page 2 give
        // ".../5/9?hosted_only=1&perPage=10&stream_id=3&page=2". page always comes last.
        var endpoint =
            context.getString(R.string.api_url) + context.getString(R.string.endpoint_podcast_details) +
                    fragment.podcast_id + "/" + season_id + "?hosted_only=1&perPage=" + context.getString(R.string.episodes_per_page)
        if (stream_id != null) {
            endpoint = "$endpoint&stream_id=$stream_id"
        }
        val authToken = PreferencesHelper.getAccessToken(context)
        // page is appended after the optional stream_id, so both sit in the same query string.
        endpoint = "$endpoint&page=$page"
        LogHelper.w(TAG, "request url Podcast season  $endpoint")
        // stream_id is captured so this page's episodes get the same uuid form as the first page.
        val listener: Response.Listener<JSONObject> = Response.Listener { response ->
            getPodcastSeasonResponse(fragment, stream_id, response)
        }
        val stringRequest = PodcastSeasonStringRequest(
            endpoint,
            authToken,
            listener,
            errorListener
        )
        val socketTimeout = 30000 // 30 seconds. You can change it
        stringRequest.setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return socketTimeout
            }

            override fun getCurrentRetryCount(): Int {
                return socketTimeout
            }

            override fun retry(error: VolleyError) {
                LogHelper.w(TAG, "Error: $error")
                throw error
            }
        })
        requestQueue.add(stringRequest)
    }

    /**
     * Mirrors getPodcastResponse for a later page, with three differences: no seasons list, no
     * MyStation cache update, and each episode also gets podcast_title. The result goes to
     * updateListOfEpisodes.
     */
    private fun getPodcastSeasonResponse(
        fragment: PodcastDetailFragment,
        stream_id: Int?,
        response: JSONObject?
    ) {

        if (response != null) {

            if (!response.isNull("data")) {
                val data = response.getJSONObject("data")
                var media_check: List<Media> = listOf<Media>()
                if (!data.isNull("media")) {
                    media_check = Gson().fromJson<List<Media>>(
                        data.getString("media"),
                        object : TypeToken<List<Media>>() {}.type
                    )
                }
                // Logged whether or not the media array was present.
                LogHelper.w(TAG, media_check.toString())

                if (!data.isNull("item")) {
                    val item = data.getJSONObject("item")
                    var seasonEpisodes: PodcastSeason = PodcastSeason()
                    // Without a season object an empty PodcastSeason is passed on, and the
                    // fragment gets no new episodes.
                    if (!item.isNull("season")) {


                        seasonEpisodes = Gson().fromJson<PodcastSeason>(
                            item.getString("season"),
                            PodcastSeason::class.java
                        )

                        // Same four-step cover fallback as getPodcastResponse: episode, season,
                        // podcast cover, profile photo.
                        seasonEpisodes.episodes.forEach { episode ->
                            val ppcast_episode_cover_image_index =
                                media_check.indexOfFirst { it.id == episode.cover_photo_id }

                            if (ppcast_episode_cover_image_index >= 0) {
                                episode.poza =
                                    media_check.firstOrNull { it.id == episode.cover_photo_id }?.filename
                                        ?: ""
                            }
                            if (episode.poza == "" || episode.poza == null) {

                                val ppcast_episode_cover_image_index =
                                    media_check.indexOfFirst { it.id == seasonEpisodes.cover_photo_id }

                                if (ppcast_episode_cover_image_index >= 0) {
                                    episode.poza =
                                        media_check.firstOrNull { it.id == seasonEpisodes.cover_photo_id }?.filename
                                            ?: ""
                                }
                            }
                            // Read once per episode from the same item, giving 0 when null.
                            val podcast_cover_image = if (item.isNull("cover_photo_id")) {
                                0
                            } else {
                                item.getInt("cover_photo_id")
                            }

                            val profile_cover_image = if (item.isNull("profile_photo_id")) {
                                0
                            } else {
                                item.getInt("profile_photo_id")
                            }

                            if (episode.poza == "" || episode.poza == null) {
                                val podcast_cover_index =
                                    media_check.indexOfFirst { it.id == podcast_cover_image }

                                if (podcast_cover_index >= 0) {
                                    episode.poza =
                                        media_check.firstOrNull { it.id == podcast_cover_image }?.filename
                                            ?: ""
                                }
                            }

                            if (episode.poza == "" || episode.poza == null) {
                                val podcast_cover_index =
                                    media_check.indexOfFirst { it.id == podcast_cover_image }

                                if (podcast_cover_index >= 0) {
                                    episode.poza =
                                        media_check.firstOrNull { it.id == podcast_cover_image }?.filename
                                            ?: ""
                                }
                            }

                            if (episode.poza == "" || episode.poza == null) {


                                val podcast_cover_index =
                                    media_check.indexOfFirst { it.id == profile_cover_image }

                                if (podcast_cover_index >= 0) {
                                    episode.poza =
                                        media_check.firstOrNull { it.id == profile_cover_image }?.filename
                                            ?: ""
                                }
                            }

                            val podcast_audio_index =
                                media_check.indexOfFirst { mediaID -> mediaID.id == episode.audio_id }

                            // Audio, length and readable length are filled together, only when the
                            // audio id is in media.
                            if (podcast_audio_index >= 0) {
                                episode.audio =
                                    media_check.firstOrNull { it.id == episode.audio_id }?.filename
                                        ?: ""

                                episode.seconds_length =
                                    media_check.firstOrNull { it.id == episode.audio_id }?.seconds_length
                                        ?: 0

                                episode.readable_time_length =
                                    DateTimeHelper.convertToMinutesAndHours(episode.seconds_length)

                            }

                            if (episode.preroll != null) {
                                LogHelper.d(TAG, "dana preroll " + episode.preroll)

                                val preroll_audio_index =
                                    media_check.indexOfFirst { mediaID -> mediaID.id == episode.preroll!!.audio_id }

                                if (preroll_audio_index >= 0) {
                                    episode.preroll!!.audio =
                                        media_check.firstOrNull { it.id == episode.preroll!!.audio_id }?.filename
                                            ?: ""
                                }
                            }
                            // podcast_title is set only when the item has a non-null title.
                            if (!item.isNull("title")) {
                                episode.podcast_title = item.getString("title")
                            }
                            episode.season_title = seasonEpisodes.title

                            // Same uuid rule as getPodcastResponse, so a page-2 episode gets the
                            // same id and download name as it would on page 1.
                            if (stream_id == null || stream_id == 0) {
                                episode.uuid = "episode_" + episode.id

                            } else {
                                episode.uuid = "catch_up_episode_" + episode.id + "stream_" + stream_id
                                episode.stream_id = stream_id
                            }
                        }

                    }
                    // Runs for every response with an item, even when no season was parsed.
                    fragment.updateListOfEpisodes(seasonEpisodes)
                }
            }
        }
    }

    /**
     * Queues a DownloadManager job for an episode's audio into the app's podcast folder, sets
     * episode.localPath, swaps the card's download icon for a progress loader and registers a
     * completion receiver. It returns the download id.
     */
    fun downloadFile(
        episode: PodcastSeason.PodcastEpisode,
        card: CardRadioPlayFlat,
    ): Long {
        // getExternalFilesDir returns null when external storage is unavailable. The force-unwrap
        // below then throws.
        val availableDirectory: File? =
            context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS)

        // Make sure the directory exists.

        if (!availableDirectory!!.exists()) {
            // Creates the podcast folder on first use.
            availableDirectory.mkdirs()
        }

        // The extension comes from the audio filename, for example ".../show/ep.mp3" gives ".mp3".
        // audio must be non-null and contain a dot, or substring throws.
        val extension = episode.audio!!.substring(episode.audio!!.lastIndexOf("."))
        // The file is named after the uuid, for example "episode_40.mp3". Downloading the same
        // episode again therefore targets the same path.
        val fileToDownload = File(availableDirectory.path, episode.uuid + extension)

        LogHelper.d(TAG, "the path of directory " + availableDirectory.path)
        LogHelper.d(TAG, "the path of old file " + fileToDownload.path)

        // An older copy at that path is removed through MainActivity2.deletePodcastFile before the
        // new download is queued.
        if(fileToDownload.exists())
        {
            LogHelper.d(TAG, "old file exist ")

            val result = (activity as MainActivity2).deletePodcastFile(fileToDownload)
            LogHelper.d(TAG, "result is $result")

        }


        // The system download service is taken from the activity, which the cast above already
        // requires to be MainActivity2.
        val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Create request for android download manager
        val audio_url = Uri.parse(episode.download_url)
        // The data is fetched from download_url, while the file name was built from the audio
        // field.
        val request = DownloadManager.Request(audio_url)

        // Targets a file URI inside the app-specific external folder.
        request.setDestinationUri(Uri.fromFile(fileToDownload))
        // Set as soon as the download is queued, before any byte has arrived.
        episode.localPath = fileToDownload.absolutePath

        // The system notification stays visible while the download runs.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setTitle(episode.title)

        Toast.makeText(context, context.getString(R.string.toastmessage_download_started) + episode.title, Toast.LENGTH_SHORT).show()

        // enqueue returns the id that identifies this download in DownloadManager. It is also this
        // method's return value.
        val enqueue = downloadManager.enqueue(request);

        // Only the views inside this card change. Other cards keep their icons.
        val download_icon = card.findViewById<ImageView>(R.id.flat_card_action_icon)
        download_icon.visibility = View.GONE
        val progress_loader = card.findViewById<ProgressBar>(R.id.progress_loader)
        progress_loader.visibility = View.VISIBLE


        // ACTION_DOWNLOAD_COMPLETE is broadcast for every finished download. Each call registers a
        // new receiver, which is handed the download id, the card, the episode and this
        // ApiRequest.
        activity.registerReceiver(
            ApiRequestDownloadReceiver(
                enqueue,
                card,
                episode,
                this
            ),
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            Context.RECEIVER_EXPORTED
        )
        // Returns the DownloadManager id, which callers can use to query or cancel the download.
        return enqueue

    }

    /**
     * Same as downloadFile, but the progress swap happens on the latest-audios layout's views, and
     * completion goes to ApiRequestLatestDownloadReceiver.
     */
    fun downloadFileFromLatest(
        episode: PodcastSeason.PodcastEpisode,
        latestAudiosFragment: ConstraintLayout,
    ): Long {
        val availableDirectory: File? =
            context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS)

        // Make sure the directory exists.

        if (!availableDirectory!!.exists()) {
            availableDirectory.mkdirs()
        }

        // Extension taken from the audio filename, with the same requirement of a non-null name
        // containing a dot.
        val extension = episode.audio!!.substring(episode.audio!!.lastIndexOf("."))
        // Same uuid-based name as downloadFile, so both methods write to the same file for a given
        // episode.
        val fileToDownload = File(availableDirectory.path, episode.uuid + extension)

        LogHelper.d(TAG, "the path of directory " + availableDirectory.path)
        LogHelper.d(TAG, "the path of old file " + fileToDownload.path)

        if(fileToDownload.exists())
        {
            LogHelper.d(TAG, "old file exist ")

            // The older copy is deleted through MainActivity2.
            val result = (activity as MainActivity2).deletePodcastFile(fileToDownload)
            LogHelper.d(TAG, "result is $result")

        }


        val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Create request for android download manager
        val audio_url = Uri.parse(episode.download_url)
        val request = DownloadManager.Request(audio_url)

        // The file goes to the same podcast folder as downloadFile. localPath is set at queue
        // time.
        request.setDestinationUri(Uri.fromFile(fileToDownload))
        episode.localPath = fileToDownload.absolutePath

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setTitle(episode.title)

        Toast.makeText(context, context.getString(R.string.toastmessage_download_started) + episode.title, Toast.LENGTH_SHORT).show()

        // The returned id is passed to the receiver and returned to the caller.
        val enqueue = downloadManager.enqueue(request);

        // These view ids belong to the latest-audios layout, not to CardRadioPlayFlat.
        val download_icon = latestAudiosFragment.findViewById<ImageView>(R.id.latest_podcast_download)
        download_icon.visibility = View.GONE
        val progress_loader = latestAudiosFragment.findViewById<ProgressBar>(R.id.latest_progress_loader)
        progress_loader.visibility = View.VISIBLE


        // A separate receiver type handles completion for this layout.
        activity.registerReceiver(
            ApiRequestLatestDownloadReceiver(
                enqueue,
                latestAudiosFragment,
                episode,
                this
            ),
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            Context.RECEIVER_EXPORTED
        )
        // DownloadManager id of the queued audio download.
        return enqueue

    }


    /**
     * Queues a download of the episode's cover image into the same podcast folder, named by uuid.
     * It returns the DownloadManager id, or -1 when the episode has no cover URL. No view changes
     * here.
     */
    fun downloadImage(
        episode: PodcastSeason.PodcastEpisode
    ): Long {
        // An episode without a cover (latest audios with no cover_photo_id) has no image to keep
        if (episode.poza.isNullOrEmpty()) return -1
        // Same folder as the audio downloads, so the image sits beside the audio file.
        val availableDirectory: File? =
            context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS)

        // Make sure the directory exists.

        if (!availableDirectory!!.exists()) {
            availableDirectory.mkdirs()
        }

        // The extension is taken from the last path segment, for example ".../covers/a.jpg" gives
        // ".jpg". A segment with no dot makes substring throw.
        val imageExtension = episode.poza?.substringAfterLast("/")?.substring(episode.poza?.substringAfterLast("/")!!.lastIndexOf("."))
     // For example, uuid "episode_40" with ".jpg" gives "episode_40.jpg", next to
     // "episode_40.mp3".
     val fileToDownload = File(availableDirectory.path, episode.uuid + imageExtension)

        LogHelper.d(TAG, "the path of directory " + availableDirectory.path)
        LogHelper.d(TAG, "the path of old file " + fileToDownload.path)

        if(fileToDownload.exists())
        {
            LogHelper.d(TAG, "old file exist ")

            // An older image at that path is deleted through MainActivity2.
            val result = (activity as MainActivity2).deletePodcastFile(fileToDownload)
            LogHelper.d(TAG, "result is $result")

        }


        val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Create request for android download manager
        val image_url = Uri.parse(episode.poza)
        // The image is fetched from poza itself, the same URL used for display.
        val request = DownloadManager.Request(image_url)

        request.setDestinationUri(Uri.fromFile(fileToDownload))
        // localPath is assigned the image file's path here.
        episode.localPath = fileToDownload.absolutePath

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setTitle(episode.title)

        Toast.makeText(context, context.getString(R.string.toastmessage_download_started) + episode.title, Toast.LENGTH_SHORT).show()

        // The id links this download to its receiver.
        val enqueue = downloadManager.enqueue(request);


        // Completion is handled by ApiRequestImageDownloadReceiver, which gets the id, the episode
        // and this ApiRequest.
        activity.registerReceiver(
            ApiRequestImageDownloadReceiver(
                enqueue,
                episode,
                this
            ),
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            Context.RECEIVER_EXPORTED
        )
        // DownloadManager id of the image download.
        return enqueue

    }

    /**
     * Posts a follow for the podcast id. On success it publishes {podcast_id, action: true} to the
     * Communicator so screens can update their follow state, and logs "subscribe_podcast" to
     * analytics.
     */
    fun followPodcast(fragment: Fragment, podcast_id: Int) {
        LogHelper.w("dana_1 stream_id", podcast_id)
        // The podcast id is appended to the follow path, for example 12 gives ".../<follow
        // path>12".
        val endpoint = context.getString(R.string.api_url) + context.getString(R.string.endpoint_podcast_follow) + podcast_id
        val authToken = PreferencesHelper.getAccessToken(context)

        // The Authorization header given here is replaced in makeRequest by the same stored token.
        // A 401 still goes through the refresh-and-replay path.
        addJsonRequest(
            method = Request.Method.POST,
            url = endpoint,
            jsonBody = null,
            headers = mapOf(
                "User-Agent" to "${Keys.APPLICATION_NAME} com.android.volley",
                "Authorization" to "Bearer $authToken"
            ),
            onSuccess = { jsonObject ->
                LogHelper.d(TAG, jsonObject)
                LogHelper.d(TAG, "m-am abonat la podcastul $podcast_id")
                val communicator = ViewModelProvider(context as AppCompatActivity).get(Communicator::class.java)
                val payload = JSONObject().apply {
                    // Observers read podcast_id and action. true means followed.
                    put("podcast_id", podcast_id)
                    put("action", true)
                }
                communicator.changeFollowingStatePodcast(payload)

                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
                val params = Bundle()
                mFirebaseAnalytics?.logEvent("subscribe_podcast", params)
            },
            onError = {
                try {
                    // Failures are only logged. Null or non-JSON bodies are swallowed.
                    val error = JSONObject(String(it.networkResponse.data, Charsets.UTF_8))
                    LogHelper.d(TAG, error)
                } catch (_: Exception) {}
            }
        )
    }

    /**
     * Counterpart of followPodcast. It posts to the unfollow path, publishes action false and logs
     * "unsubscribe_podcast".
     */
    fun unFollowPodcast(fragment: Fragment, podcast_id: Int) {
        LogHelper.w("dana_1 podcast_id", podcast_id)

        val endpoint = context.getString(R.string.api_url) + context.getString(R.string.endpoint_podcast_unfollow) + podcast_id
        PreferencesHelper.getAccessToken(context)
        // The header is built from a fresh read of the stored token and, as in followPodcast,
        // replaced in makeRequest by the same value.
        addJsonRequest(
            method = Request.Method.POST,
            url = endpoint,
            jsonBody = null,
            headers = mapOf(
                "User-Agent" to "${Keys.APPLICATION_NAME} com.android.volley",
                "Authorization" to  "Bearer ${PreferencesHelper.getAccessToken(context)}"
            ),
            onSuccess = { jsonObject ->
                LogHelper.d(TAG, jsonObject)
                LogHelper.d(TAG, "m-am dezabonat la podcastul $podcast_id")
                val communicator = ViewModelProvider(context as AppCompatActivity).get(Communicator::class.java)
                val payload = JSONObject().apply {
                    // Same payload shape as followPodcast, with action false.
                    put("podcast_id", podcast_id)
                    put("action", false)
                }
                communicator.changeFollowingStatePodcast(payload)

                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
                val params = Bundle()
                mFirebaseAnalytics?.logEvent("unsubscribe_podcast", params)
            },
            onError = {
                try {
                    val error = JSONObject(String(it.networkResponse.data, Charsets.UTF_8))
                    LogHelper.d(TAG, error)
                } catch (_: Exception) {}
            }
        )
    }


    /**
     * Opens a listening-analytics session for an episode and stores the returned session_id in
     * preferences. analyticsUpdate receives that id from its caller.
     */
    fun analyticsInit(episode_id:Int) {
        LogHelper.w("dana_1 episode_id", episode_id)
        // The episode id is appended to the analytics init path.
        val endpoint = context.getString(R.string.api_url) + context.getString(R.string.endpoint_analytics_init) +  episode_id

        val listener =
            Response.Listener<JSONObject> { response ->
                LogHelper.d(TAG, "response is $response")
                if (response != null)
                {
                    if (!response.isNull("data"))
                    {
                        val data = response.getJSONObject("data")
                        if(!data.isNull("session_id")){
                            LogHelper.d(TAG, "Success resp analyticsInit -> stored session id $data")
                            // Stored only when data.session_id is present, so an earlier session
                            // id stays in place otherwise.
                            PreferencesHelper.saveAnalyticsSessionID(context, data.getString("session_id"))
                        }
                    }
                }
            }

        // No retry policy is set here, so this request keeps the one its class defines. Errors go
        // to the shared errorListener.
        val stringRequest = AnalyticsInitStringRequest(
            endpoint,
            listener,
            errorListener
        )
        requestQueue.add(stringRequest)

    }
    /**
     * Reports listening progress in seconds for an episode under the given session id. The
     * response is only logged.
     */
    fun analyticsUpdate(episode_id:Int, seconds:Int, session_id: String) {
        LogHelper.w("dana_1 episode_id", episode_id)
        val endpoint = context.getString(R.string.api_url) + context.getString(R.string.endpoint_analytics_update) +  episode_id
        val listener =
            Response.Listener<JSONObject> { response ->
                if (response != null)
                {
                    LogHelper.d(TAG, "Success resp analyticsUpdate -> update")
                }
            }
        // The session id and seconds go to the request class along with the endpoint.
        val stringRequest = AnalyticsUpdateStringRequest(
            endpoint,
            session_id,
            seconds,
            listener,
            errorListener
        )
        requestQueue.add(stringRequest)

    }

    /**
     * Records a play of a live stream by id. Its listener takes a String response, unlike the JSON
     * listeners used by the other analytics calls.
     */
    fun analyticsNewStreamPlay(stream_id:Int) {
        LogHelper.w("dana_1 stream_id", stream_id)
        val endpoint = context.getString(R.string.api_url) + context.getString(R.string.endpoint_analytics_newstream) +  stream_id
        val listener =
            Response.Listener<String> { response ->

                    LogHelper.d(TAG, "Success resp analyticsNewStreamPlay -> play new stream")

            }
        // No retry policy is set here either. Failures reach the shared errorListener.
        val stringRequest = AnalyticsNewStreamStringRequest(
            endpoint,
            listener,
            errorListener
        )
        requestQueue.add(stringRequest)
    }

    /**
     * Ends the session: it unlinks OneSignal at once, then posts to the logout endpoint. Only a
     * successful response publishes the logout signal and logs the analytics event.
     */
    fun  logout() {
        LogHelper.w(TAG, "radu updateOneSignalData")
        val endpoint = context.getString(R.string.api_url) + context.getString(R.string.endpoint_logout)
        // The token is read when the request is built, before anything is cleared.
        val authToken = PreferencesHelper.getAccessToken(context)
        val data = JSONObject()
        // OneSignal is unlinked before the request is sent, so it is unlinked even if the server
        // call fails.
        if (OneSignal.User.pushSubscription.optedIn) {
            OneSignal.logout()
        }

        val listener: Response.Listener<JSONObject> = Response.Listener { response ->
            LogHelper.d(TAG, response.toString())
            // Observers are told of the logout only on success. A failed request leaves them
            // unaware.
            if (response != null) {
                    LogHelper.d(TAG, "Success response from updateOneSignalData")
                    val communicator = ViewModelProvider(context as AppCompatActivity).get(Communicator::class.java)
                    val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
                    val params = Bundle()
                    mFirebaseAnalytics?.logEvent("logout", params)
                    // org.json removes a key put with null, so the published object is empty, the
                    // same as in requireLogin.
                    data.put("data", null)
                    communicator.setLogoutData(data)
            }
        }
        // this is passed to the request class along with the token and listener.
        val stringRequest = LogoutStringRequest(
            endpoint,
            authToken,
            this,
            listener,
            errorListener
        )
        requestQueue.add(stringRequest)
    }
    /**
     * Loads a stream's media entry by id into the box's top_icon with Glide. A small 260px
     * thumbnail shows first, then the 640px centre-cropped image at high priority.
     */
    fun getMedia(box: BoxTop, cover_id: Int, stream_id: Int){
        // Returns null when getConfig has not run or the id is unknown. The media field then keeps
        // its previous content.
        val streamToBeRendered = streams.firstOrNull { it.id == stream_id }
        streamToBeRendered?.let {
            media = streamToBeRendered.media

        }
        // No image is loaded when the cover id is not in the chosen media list.
        val media_head_box = media.firstOrNull { it.id == cover_id }
        media_head_box?.let {
            // Skipped when the box has no child views yet or the activity is already destroyed,
            // since Glide cannot target a destroyed activity.
            if (box.childCount == 0 || activity.isDestroyed) return
            // The size is requested through query parameters. For example, ".../c.jpg" becomes
            // ".../c.jpg?w=640&h=640&c=1", and the thumbnail uses w=260 and h=260.
            val requestBuilder = Glide.with(box)
                .load("${media_head_box.filename}?w=640&h=640&c=1")
                .centerCrop()
                .priority(com.bumptech.glide.Priority.HIGH)
                .override(640, 640)
            // clearOnDetach cancels and clears the load when the image view leaves the window.
            requestBuilder
                .thumbnail(Glide.with(activity).load("${media_head_box.filename}?w=260&h=260&c=1"))
                .into(box.findViewById<ImageView>(R.id.top_icon))
                .clearOnDetach()
        }
    }

    /**
     * Hands the recommended list cached by getConfig to the component. The list is empty if no
     * config response has supplied it yet.
     */
    fun getRecommendedPodcasts(recommendedPodcasts: RecommendedPodcasts){
        LogHelper.w(TAG, "dana_get_media")

        recommendedPodcasts.addRecommended(recommended)
    }

    /**
     * Swaps the stored refresh token for a new access token at api_base_url plus oauth_token.
     * onResult gets (true, token) on success and (false, null) when the response has no
     * access_token or the request errors.
     */
    @Throws(JSONException::class)
    fun refreshToken(onResult: (Boolean, String?) -> Unit) {
        // Read from preferences at call time. It is also kept as the fallback refresh token below.
        val refreshToken = PreferencesHelper.getRefreshToken(context)
            // Uses api_base_url, not the api_url used by the other calls.
            val endpoint = context.getString(R.string.api_base_url) + context.getString(R.string.oauth_token)
        val jsonBody = JSONObject().apply {
            put("client_id", context.getString(R.string.client_id))
            put("client_secret", context.getString(R.string.client_secret))
            put("grant_type", "refresh_token")
            put("refresh_token", refreshToken)
        }
        // maxRetries 0 stops a 401 from the token endpoint from starting another refresh.
        // makeRequest instead handles such a 401 by forcing login.
        addJsonRequest(
            method = Request.Method.POST,
            url = endpoint,
            jsonBody = jsonBody,
            headers = mapOf(
                "User-Agent" to "${Keys.APPLICATION_NAME} com.android.volley",
            ),
            maxRetries = 0,
            onSuccess = { json ->
                val at = json.optString("access_token")
                val rt = json.optString("refresh_token", refreshToken)
                if (at.isNotEmpty()) {
                    // optString gives "" for a missing access_token, which is handled as failure.
                    // A response without refresh_token keeps the old one. For example,
                    // {"access_token":"x"} saves "x" with the old refresh token.
                    PreferencesHelper.saveTokens(context, at, rt)
                    onResult(true, at)
                } else {
                    LogHelper.d("REQUEST CLASS", "eroare refresh token")
                    onResult(false, null)
                }
            },
            onError = { error ->
                LogHelper.d("REQUEST CLASS", "eroare refresh token")
                onResult(false, null)
            }
        )
    }

}
