/*
 * Hosts the main screen: on creation it fetches a configuration object from the API with Volley
 * and spreads its data section across the app. The response listener builds a PlayerMetaData from
 * playing_now, main_stream and active_show, matching photo ids against the media list, and sends
 * it out as a local broadcast. It also passes the main stream and any active shout to the
 * activity-scoped Communicator ViewModel, and starts the live-event foreground service when
 * pusher_details is present. The shout container's visibility is shared UI state: the config
 * response, live shout events and the back button all change it. onDestroy tears down what
 * onCreate set up: the preference listener, the request queue and the service.
 */
package radio.app

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.preference.PreferenceManager
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import radio.app.communicator.Communicator
import radio.app.helpers.AppThemeHelper
import radio.app.helpers.FileHelper
import radio.app.helpers.LogHelper
import radio.app.helpers.PreferencesHelper
import radio.app.models.MainStream
import radio.app.models.Media
import radio.app.models.PlayerMetaData
import radio.app.models.PlayingNow
import radio.app.models.PusherConfig
import radio.app.models.ShoutModel
import radio.app.repositories.AudioStreamsRepository
import radio.app.services.PusherForegroundService

class MainActivity : AppCompatActivity() {

    private val TAG: String = LogHelper.makeLogTag(MainActivity::class.java)
    
    /**
     * Built with an empty set of top-level destinations and used only by onSupportNavigateUp.
     */
    private val appBarConfiguration = AppBarConfiguration.Builder().build()
    /**
     * Created in getConfig, which onCreate calls; onDestroy calls stop on it, so it relies on
     * onCreate having reached getConfig.
     */
    private lateinit var requestQueue: RequestQueue

    /**
     * Assigned in onCreate only when the layout contains shout_fragment_container; every later
     * visibility change reads this field.
     */
    private lateinit var shoutFramentContainer: FragmentContainerView

    /**
     * Shared failure handler for the config request. It only logs, so a failed fetch leaves the
     * screen without metadata, without pusher setup and without a shout.
     */
    private val errorListener = Response.ErrorListener { e ->
        LogHelper.w(TAG,"Error: " + e.toString())
    }

    /**
     * Kept in a field because SharedPreferences holds registered listeners weakly, and an inline
     * lambda could be collected and stop firing. Only THEME_SELECTION is acted on; every other key
     * is ignored.
     */
    private val sharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        when (key) {

            "THEME_SELECTION" -> AppThemeHelper.setTheme(PreferencesHelper.loadThemeSelection(this))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the findViewById call below, which searches this layout.
        setContentView(R.layout.activity_main)

        val shoutFragmentContainerRef = findViewById<FragmentContainerView>(R.id.shout_fragment_container)
        if (shoutFragmentContainerRef != null) {
            shoutFramentContainer = shoutFragmentContainerRef
        }

        FileHelper.createNomediaFile(getExternalFilesDir(null))

        // Registered with this exact instance so onDestroy can unregister the same object.
        PreferenceManager.getDefaultSharedPreferences(this)
            .registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)

        // Starts the asynchronous config fetch; its listener runs later, after onCreate has
        // returned.
        getConfig(this)

        // Captured because inside the back callback this refers to the OnBackPressedCallback, not
        // the activity.
        val thisActivity = this

        // Registered enabled: back hides the shout panel when it is shown, else finishes.
        onBackPressedDispatcher.addCallback(this /* lifecycle owner */, true) { 
            LogHelper.d(thisActivity.TAG, "tomas main backbutton", this)
            if(thisActivity.shoutFramentContainer.visibility == View.VISIBLE){
                thisActivity.shoutFramentContainer.visibility = View.GONE
            }else{
                thisActivity.finish()
            }
        }

    }

    /**
     * Creates a new request queue and sends one GET to api_url plus endpoint_get_config. The
     * context must be this activity, because the listener casts it to AppCompatActivity to scope
     * the Communicator.
     */
    private fun getConfig(context: Context) {
        LogHelper.w(this.TAG, "tomas getConfig")
        requestQueue = Volley.newRequestQueue(context)
        val url = context.getString(R.string.api_url) + context.getString(R.string.endpoint_get_config)

        // Local JsonObjectRequest subclass whose only change is that getHeaders returns a new
        // empty map on each call.
        class ConfigStringRequest(
            url: String,
            listener: Response.Listener<JSONObject?>,
            errorListener: Response.ErrorListener?
        ) :
            com.android.volley.toolbox.JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener) {

            override fun getHeaders(): MutableMap<String, String> {
                return HashMap()
            }
        }

        // Volley delivers the parsed body here. Everything is read from the data object; a null
        // response or null data does nothing at all.
        val listener = Response.Listener<JSONObject?> { response: JSONObject? ->
            val communicator = ViewModelProvider(context as AppCompatActivity).get(Communicator::class.java)
            if (response != null && !response.isNull("data")) {
                val data: JSONObject = response.getJSONObject("data")

                val playerMetaData = PlayerMetaData()

                // Stays empty when media is null, so both photo lookups below find no match and
                // poza keeps its initial value.
                var files: List<Media> = ArrayList<Media>()
                if (!data.isNull("media")) {
                    files = Gson().fromJson(
                        data.getString("media"),
                        object : TypeToken<List<Media>>() {}.type
                    )
                    LogHelper.w(this.TAG, files.toString())
                }

               

                if (!data.isNull("playing_now")) {
                    val playingNow =
                        Gson().fromJson(data.getString("playing_now"), PlayingNow::class.java)
                    // For artist A and track B, nume becomes "A - B"; a null field shows as the
                    // text null, because that is how Kotlin string templates render null.
                    playerMetaData.nume = "${playingNow.artist} - ${playingNow.track_name}"
                    playerMetaData.artist = playingNow.artist
                    playerMetaData.piesa = playingNow.track_name
                    LogHelper.w(this.TAG, playingNow.toString())
                }

                if(!data.isNull("main_stream")){
                    val mainStream =
                    Gson().fromJson(
                        data.getString("main_stream"),
                        MainStream::class.java
                    )
                    
                    // indexOfFirst only tests whether a match exists; find then returns that same
                    // first match, so profilePhoto is non-null inside the if. A null filename
                    // becomes an empty string.
                    val mainStreamPhotoIndex = files.indexOfFirst {
                        it.id == mainStream.profile_photo_id
                    }
                    
                    if(mainStreamPhotoIndex >= 0){
                        val profilePhoto = files.find { it.id == mainStream.profile_photo_id }
                        val fileName = profilePhoto?.filename
                        playerMetaData.poza = fileName ?: ""
                    }

                    // The Communicator receives the raw JSONObject, not the parsed MainStream.
                    communicator.changeMainStream(data.getJSONObject("main_stream"))

                    LogHelper.w(this.TAG, mainStream.toString())
                    
                }

                // setam emisiunea activa
                if (!data.isNull("active_show")) {
                    
                    val activeShow =
                        Gson().fromJson(data.getString("active_show"), ShoutModel.Show::class.java)
                
                    playerMetaData.emisiune.titlu = "${activeShow.title}"
                    playerMetaData.emisiune.subtitlu = "${activeShow.subtitle}"

                    // Runs after the main_stream block, so a found cover photo replaces the main
                    // stream photo. Example: with media ids 3 and 7, profile_photo_id 3 and
                    // cover_photo_id 7, poza ends as media 7's filename; if no media has id 7, it
                    // stays media 3's filename.
                    val activeShowPhotoIndex = files.indexOfFirst {
                        it.id == activeShow.cover_photo_id
                    }

                    if (activeShowPhotoIndex >= 0) {
                        val profilePhoto = files.find { it.id == activeShow.cover_photo_id }
                        val fileName = profilePhoto?.filename
                        playerMetaData.poza = fileName ?: ""
                    }

                    LogHelper.w(this.TAG, activeShow.toString())
                }

                // Sent whenever data exists, even if none of the keys above were present; in that
                // case the extras carry PlayerMetaData's initial values.
                setUpPlayerMetaData(playerMetaData)

                // Shout listeners and the foreground service are set up only when pusher_details
                // is present.
                if(!data.isNull("pusher_details")){
                    val pusherConfig = Gson().fromJson(data.getString("pusher_details"), PusherConfig::class.java)
                    LogHelper.w(this.TAG, pusherConfig.toString())
                    
                    setUpPusher(pusherConfig, context)
                }

                // The shout JSON is handed to the Communicator before the container is made
                // visible.
                if(!data.isNull("active_shout")){
                    communicator.newShout(data.getJSONObject("active_shout"))

                    val activeShout = Gson().fromJson(data.getJSONObject("active_shout").toString(), ShoutModel::class.java)
                  
                    runOnUiThread {
                        shoutFramentContainer.visibility = View.VISIBLE
                    }
                }
            }

        }

        val stringRequest = ConfigStringRequest(
            url,
            listener,
            errorListener
        )

        // Each attempt waits up to 30000 ms. retry logs the error and rethrows it, so the request
        // is not retried and errorListener runs.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int = 30000

            override fun getCurrentRetryCount(): Int = 30000

            override fun retry(error: VolleyError) {
                LogHelper.w(this@MainActivity.TAG, "Error: " + error.toString())
                throw error
            }
        }

        requestQueue.add(stringRequest)
    }

    /**
     * Delegates up navigation to the main host's NavController and falls back to the default
     * handling when it cannot navigate up.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.main_host_container)
            return navController.navigateUp(appBarConfiguration)
                    || super.onSupportNavigateUp()
    }

    override fun onDestroy() {
        super.onDestroy()
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
        // Depends on getConfig having initialised requestQueue during onCreate.
        requestQueue.stop()
        // Ends the service started by setUpPusher; stopService simply returns false if it was
        // never started.
        stopService(Intent(this, PusherForegroundService::class.java))
    }

    /**
     * Delivers the metadata to in-process receivers through LocalBroadcastManager as three string
     * extras: the show title, the artist and track text, and the photo filename.
     */
    private fun setUpPlayerMetaData(metaData: PlayerMetaData) {
        LogHelper.w(TAG, metaData.toString())
        val intent = Intent()
        intent.action = "com.android.volley.transistor.action.GET_TRACKLIST"
        intent.putExtra("EMISIUNE",metaData.emisiune.titlu)
        intent.putExtra("MELODIE", metaData.nume)
        intent.putExtra("POZA", metaData.poza)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private fun setUpPusher(pusherConfig: PusherConfig, context: Context) {
        // Shout events of the live connection show or hide the shout box, as in MainActivity2.
        AudioStreamsRepository.setShoutListeners(
            { data ->
                ViewModelProvider(this)[Communicator::class.java].newShout(data)
                // newShout runs on whichever thread delivers the event; only the visibility change
                // is posted to the UI thread.
                runOnUiThread { shoutFramentContainer.visibility = View.VISIBLE }
            },
            { payload ->
                runOnUiThread {
                    // In the end callback, both the Communicator update and the hiding of the
                    // container run on the UI thread.
                    ViewModelProvider(this)[Communicator::class.java].endShout(payload)
                    shoutFramentContainer.visibility = View.GONE
                }
            }
        )
        // The config goes to the service as a Gson JSON string under EXTRA_PUSHER_CONFIG_JSON.
        // Once started this way, the service must call startForeground soon after it starts.
        ContextCompat.startForegroundService(
            context,
            Intent(context, PusherForegroundService::class.java)
                .putExtra("EXTRA_PUSHER_CONFIG_JSON", Gson().toJson(pusherConfig))
        )
    }
}
