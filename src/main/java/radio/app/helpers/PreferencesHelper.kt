/*
 * Stores and reads the app's settings and its player, collection, login, download and poll state
 * as key-value pairs in the default SharedPreferences file. Most methods take a Context and fetch
 * that file on every call. A few use the instance cached by initPreferences instead, so
 * initPreferences has to run on a Context before any of those are called. Lists such as submitted
 * forms, poll votes, metadata history and download history are kept as JSON strings and converted
 * with Gson. Most writes are queued with apply, so a read right after a save sees the new value in
 * memory while the disk write may still be pending.
 */
package radio.app.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.support.v4.media.session.PlaybackStateCompat

import androidx.preference.PreferenceManager.getDefaultSharedPreferences

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import radio.app.MainActivity2
import radio.app.models.PodcastSeason
import radio.app.ui.PlayerState

/**
 * Silences the lint warning on commit(), which saveDownloadHistory and saveAnalyticsSessionID call
 * before their apply.
 */
@SuppressLint("ApplySharedPref")
object PreferencesHelper {
    /**
     * Log tag used by loadActiveDownloads, getDownloadHistory and saveDownloadHistory.
     */
    private val TAG: String? = LogHelper.makeLogTag(PreferencesHelper::class.java)

    /**
     * Set only by initPreferences. Because it is lateinit, the methods that use it (buffer
     * multiplier, sleep timer, metadata history save, playing flag, station id and media id) throw
     * UninitializedPropertyAccessException if they run first.
     */
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Declared as a Context extension inside the object, so callers need the object in scope, e.g.
     * with(PreferencesHelper) { context.initPreferences() }. Calling it again just replaces the
     * cached instance.
     */
    fun Context.initPreferences() {
        sharedPreferences = getDefaultSharedPreferences(this)
    }

    //STARTING BY GENERALISED METHODS

    fun loadRadioBrowserApiAddress(context: Context): String {
        // getString is declared nullable, so the elvis repeats the default host to give a non-null
        // String when nothing is stored.
        return getDefaultSharedPreferences(context).getString("RADIO_BROWSER_API", "de1.api.radio-browser.info") ?: "de1.api.radio-browser.info"
    }

    fun loadBufferSizeMultiplier(): Int {
        // A stored true yields 8, while false or a missing key yields 1, so callers can multiply a
        // base buffer size by the result.
        return if (sharedPreferences.getBoolean("LARGE_BUFFER_SIZE", false)) 8 else 1
    }

    /**
     * Saves whether the sleep timer is running
     *
     */
    fun saveSleepTimerRunning(isRunning: Boolean) {
        // The right-hand side still refers to the cached object property, because the local name
        // is not in scope yet. From here on the name means the editor.
        val sharedPreferences = sharedPreferences.edit()
        sharedPreferences.putBoolean("PLAYER_STATE_SLEEP_TIMER_RUNNING", isRunning)
        sharedPreferences.apply()
    }

    /**
     * The list is stored as one JSON array string under a key that loadMetadataHistory reads back,
     * so both must use the same key.
     */
    fun saveMetadataHistory(metadataHistory: List<String>) {
        val json = Gson().toJson(metadataHistory)
        val sharedPreferences = sharedPreferences.edit()
        sharedPreferences.putString("PREF_PLAYER_METADATA_HISTORY", json)
        sharedPreferences.apply()
    }

    fun saveIsPlaying(isPlaying: Boolean) {
        val sharedPreferences = sharedPreferences.edit()
        sharedPreferences.putBoolean("PLAYER_STATE_IS_PLAYING", isPlaying)
        sharedPreferences.apply()
    }

    /**
     * Saves the address of the RadioBrowser API to use
     *
     */
    fun saveRadioBrowserApiAddress(context: Context, radioBrowserApi: String) {
        val sharedPreferences = getDefaultSharedPreferences(context)
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putString("RADIO_BROWSER_API", radioBrowserApi)
        sharedPreferencesEditor.apply()
    }

    fun loadKeepDebugLog(context: Context): Boolean {
        return getDefaultSharedPreferences(context).getBoolean("KEEP_DEBUG_LOG", false)
    }

    /**
     * Saves preference to keep the debug log
     *
     */
    fun saveKeepDebugLog(context: Context, keepDebugLog: Boolean = false) {
        val sharedPreferences = getDefaultSharedPreferences(context)
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putBoolean("KEEP_DEBUG_LOG", keepDebugLog)
        sharedPreferencesEditor.apply()
    }

    /**
     * Gets current playback state from preferences
     *
     */
    fun loadPlayerPlaybackState(context: Context): Int {
        val sharedPreferences = getDefaultSharedPreferences(context)
        // With nothing saved, callers see the stopped state rather than an arbitrary integer.
        return sharedPreferences.getInt("CURRENT_PLAYBACK_STATE", PlaybackStateCompat.STATE_STOPPED)
    }

    /**
     * Saves the playback state
     *
     */
    fun savePlayerPlaybackState(context: Context, playbackState: Int) {
        val sharedPreferences = getDefaultSharedPreferences(context)
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putInt("CURRENT_PLAYBACK_STATE", playbackState)
        sharedPreferencesEditor.apply()
    }

    /**
     * Gets the playback speed from preferences
     *
     */
    fun loadPlayerPlaybackSpeed(context: Context): Float {
        val sharedPreferences = getDefaultSharedPreferences(context)
        return sharedPreferences.getFloat("PLAYER_STATE_PLAYBACK_SPEED", 1f)
    }

    /**
     * Saves the playback speed
     *
     */
    fun savePlayerPlaybackSpeed(context: Context, playbackSpeed: Float) {
        val sharedPreferences = getDefaultSharedPreferences(context)
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putFloat("PLAYER_STATE_PLAYBACK_SPEED", playbackSpeed)
        sharedPreferencesEditor.apply()
    }

    /**
     * Gets the date of the last update of the collection
     *
     */
    fun loadLastUpdateCollection(context: Context): Date {
        val sharedPreferences = getDefaultSharedPreferences(context)
        // A missing key becomes an empty string, and DateTimeHelper decides what date that turns
        // into.
        val lastUpdate = sharedPreferences.getString("LAST_UPDATE_COLLECTION", "") ?: ""
        return DateTimeHelper.convertFromRfc2822(lastUpdate)
    }

    /**
     * Saves the date of update of the collection
     *
     * @param lastUpdate Date of the last update of the collection
     */
    fun saveLastUpdateCollection(context: Context, lastUpdate: Date = Calendar.getInstance().time) {
        val sharedPreferences = getDefaultSharedPreferences(context)
        val sharedPreferencesEditor = sharedPreferences.edit()
        // The date is stored as text through DateTimeHelper, so loadLastUpdateCollection must
        // parse it with the matching converter.
        sharedPreferencesEditor.putString("LAST_UPDATE_COLLECTION", DateTimeHelper.convertToRfc2822(lastUpdate))
        sharedPreferencesEditor.apply()
    }

    /**
     * Gets the size of the collection
     *
     */
    fun loadCollectionSize(context: Context): Int {
        val sharedPreferences = getDefaultSharedPreferences(context)
        // -1 marks "never saved", so a saved size of 0 can be told apart from no record.
        return sharedPreferences.getInt("COLLECTION_SIZE", -1)
    }

    /**
     * Saves the size of the collection
     *
     * @param size size of the collection
     */
    fun saveCollectionSize(context: Context, size: Int) {
        val sharedPreferences = getDefaultSharedPreferences(context)
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putInt("COLLECTION_SIZE", size)
        sharedPreferencesEditor.apply()
    }

    /**
     * Gets the date of the last modification of the collection
     */
    fun loadCollectionModificationDate(context: Context): Date {
        val sharedPreferences = getDefaultSharedPreferences(context)
        val lastUpdate = sharedPreferences.getString("COLLECTION_MODIFICATION_DATE", "") ?: ""
        return DateTimeHelper.convertFromRfc2822(lastUpdate)
    }

    /**
     * Writes the same key that loadPlayerState and loadLastPlayedStationUuid read, but through the
     * cached instance, so initPreferences must have run.
     */
    fun saveCurrentStationId(stationUuid: String){
        val sharedPreferences = sharedPreferences.edit()
        sharedPreferences.putString("PLAYER_STATE_STATION_UUID", stationUuid)
        sharedPreferences.apply()
    }

    fun getCurrentMediaId(): String? {
        // The return type is nullable even though the default is an empty string, so callers still
        // have to handle null.
        return sharedPreferences.getString("PREF_PLAYER_CURRENT_MEDIA_ID", "")
    }

    fun saveCurrendMediaId(currentMediaId: String) {
        val sharedPreferences = sharedPreferences.edit()
        sharedPreferences.putString("PREF_PLAYER_CURRENT_MEDIA_ID", currentMediaId)
        sharedPreferences.apply()
    }

    /**
     * Saves the date of a modification of the collection
     *
     * @param lastSave Date of the last modification of the collection
     */
    fun saveCollectionModificationDate(context: Context, lastSave: Date = Calendar.getInstance().time) {
        val sharedPreferences = getDefaultSharedPreferences(context)
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putString("COLLECTION_MODIFICATION_DATE", DateTimeHelper.convertToRfc2822(lastSave))
        sharedPreferencesEditor.apply()
    }

    /**
     * Gets the IDs of active downloads
     *
     */
    fun loadActiveDownloads(context: Context): String {
        val sharedPreferences = getDefaultSharedPreferences(context)
        // With nothing stored, the literal "zero" is returned rather than an empty string, so
        // callers must check for that text.
        val activeDownloadsString = sharedPreferences.getString("ACTIVE_DOWNLOADS", "zero") ?: "zero"
        LogHelper.v(TAG, "IDs of active downloads: $activeDownloadsString")
        return activeDownloadsString
    }

    /**
     * Saves the IDs of active downloads
     */
    fun saveActiveDownloads(context: Context, activeDownloadsString: String = "") {
        val sharedPreferences = getDefaultSharedPreferences(context)
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putString("ACTIVE_DOWNLOADS", activeDownloadsString)
        sharedPreferencesEditor.apply()
    }

    //BELOW ARE SOME SPECIFIC METHODS FOR SAVING THE PLAYER STATE

    fun loadPlayerState(context: Context): PlayerState {
        val sharedPreferences = getDefaultSharedPreferences(context)

        // Only station UUID, bottom sheet state and sleep timer state are read back. Every other
        // field keeps whatever PlayerState() starts with.
        val playerState = PlayerState()
        playerState.stationUuid = sharedPreferences.getString("PLAYER_STATE_STATION_UUID", "") ?: ""
        playerState.bottomSheetState =
            sharedPreferences.getInt("PLAYER_STATE_BOTTOM_SHEET_STATE", BottomSheetBehavior.STATE_HIDDEN)
        playerState.sleepTimerState = sharedPreferences.getInt("PLAYER_STATE_SLEEP_TIMER_STATE", 0)
        return playerState
    }

    /**
     * Save player state to preferences
     *
     * @param playerState PlayerState that represents current player state
     */
    fun savePlayerState(context: Context, playerState: PlayerState) {
        // All four values go into one editor, so they are applied together.
        val sharedPreferences = getDefaultSharedPreferences(context)
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putString("PLAYER_STATE_STATION_UUID", playerState.stationUuid)
        // This boolean goes under its own key, and loadPlayerState does not read that key.
        sharedPreferencesEditor.putBoolean("PLAYER_STATE_PLAYBACK_STATE", playerState.playbackState)
        sharedPreferencesEditor.putInt("PLAYER_STATE_BOTTOM_SHEET_STATE", playerState.bottomSheetState)
        sharedPreferencesEditor.putInt("PLAYER_STATE_SLEEP_TIMER_STATE", playerState.sleepTimerState)
        sharedPreferencesEditor.apply()
    }

    fun loadLastPlayedStationUuid(context: Context): String? {
        val sharedPreferences = getDefaultSharedPreferences(context)

        // The default is already non-null, so the elvis only matters if getString returns null
        // anyway. Callers get "" when no station was saved.
        return sharedPreferences.getString("PLAYER_STATE_STATION_UUID", "") ?: ""

    }

    /**
     * Appends an id to a JSON array of ids, skipping it if it is already present. For example,
     * with nothing stored and id 7, the list becomes [7] and is written back as that JSON text.
     */
    fun saveFormSubmited(context: Context, id: Int) {
        val sharedPreferences = getDefaultSharedPreferences(context)
        var rowsString = getDefaultSharedPreferences(context).getString("PREF_FORM_SUBMITED", "")
            ?: ""
        var gson = Gson()
        var allIds: MutableList<Int> = mutableListOf()
        if (rowsString.isNotEmpty()) {
            // The decode target is the raw class of the list, so Gson picks the element types
            // itself instead of being told they are Int.
            allIds = gson.fromJson(rowsString, allIds.javaClass)
            // Stored numbers come back from Gson as doubles, so compare by value
            if (allIds.none { it == id }) {
                allIds.add(id)
            }
        } else {
            // An empty string means nothing was stored yet, so the list starts with only this id.
            allIds.add(id)
        }
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putString("PREF_FORM_SUBMITED", gson.toJson(allIds))
        sharedPreferencesEditor.apply()
    }

    /**
     * Reads the same JSON array that saveFormSubmited writes, and returns false when nothing is
     * stored or no element equals the id.
     */
    fun existFormSubmited(context: Context, id: Int): Boolean {
        val sharedPreferences = getDefaultSharedPreferences(context)
        var rowsString = getDefaultSharedPreferences(context).getString("PREF_FORM_SUBMITED", "")
            ?: ""

        if (rowsString.isNotEmpty()) {
            var gson = Gson()
            var allIds: MutableList<Int> = mutableListOf()
            allIds = gson.fromJson(rowsString, allIds.javaClass)
            // forEach is inline, so the return inside it exits the whole method at the first
            // match.
            allIds.forEach {
                if (it == id) {
                    return true
                }
            }
        }
        return false
    }

    fun getDownloadHistory(context: Context): ArrayList<PodcastSeason.PodcastEpisode> {
        LogHelper.d(PreferencesHelper.TAG, "getting json download history")
        var rowsString = getDefaultSharedPreferences(context).getString("PREF_JSON_DOWNLOAD_HISTORY", "")
            ?: ""
        // Return empty array if nothing is stored
        return if (rowsString.isNotEmpty()) {
            var gson = Gson()
            // The anonymous TypeToken keeps the generic element type at runtime, so entries decode
            // as PodcastEpisode objects rather than generic maps. The !! turns a null parse result
            // into a NullPointerException.
            gson.fromJson<ArrayList<PodcastSeason.PodcastEpisode>>(
                rowsString,
                object : TypeToken<ArrayList<PodcastSeason.PodcastEpisode>>() {}.type
            )!!
        } else ArrayList<PodcastSeason.PodcastEpisode>()
    }

    /**
     * Serializes the downloadHistory held by the activity. It requires the passed Context to be a
     * MainActivity2, or the cast throws ClassCastException.
     */
    fun saveDownloadHistory(context: Context) {
        val sharedPreferences = getDefaultSharedPreferences(context)

        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putString(
            "PREF_JSON_DOWNLOAD_HISTORY",
            Gson().toJson((context as MainActivity2).downloadHistory)
        )
        // commit writes to disk synchronously before returning, so the read-back log below sees
        // the saved string. The apply that follows re-applies the same editor.
        sharedPreferencesEditor.commit()
        sharedPreferencesEditor.apply()
        LogHelper.d(
            PreferencesHelper.TAG,
            "string after save in localstorage " + getDefaultSharedPreferences(context)
                .getString("PREF_JSON_DOWNLOAD_HISTORY", "")
        )
    }

    /**
     * All four login values share one editor and one apply, so they are stored together. A
     * non-empty user id is what isLoggedIn checks.
     */
    fun saveLoginData(context: Context, access_token: String, refresh_token: String, first_name: String, user_id: String) {
        val sharedPreferences = getDefaultSharedPreferences(context)
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putString("PREF_ACCESS_TOKEN", access_token)
        sharedPreferencesEditor.putString("PREF_REFRESH_TOKEN", refresh_token)
        sharedPreferencesEditor.putString("PREF_FIRST_NAME", first_name)
        sharedPreferencesEditor.putString("PREF_USER_ID", user_id)
        sharedPreferencesEditor.apply()
    }

    /**
     * Replaces only the two tokens. The user id and first name stay as saved by saveLoginData, so
     * the login state does not change.
     */
    fun saveTokens(context: Context, access_token: String, refresh_token: String) {
        val sharedPreferences = getDefaultSharedPreferences(context)
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putString("PREF_ACCESS_TOKEN", access_token)
        sharedPreferencesEditor.putString("PREF_REFRESH_TOKEN", refresh_token)
        sharedPreferencesEditor.apply()
    }

    fun saveActiveStreamColor(context: Context, color: String) {
        val sharedPreferences = getDefaultSharedPreferences(context)
        val sharedPreferencesEditor = sharedPreferences.edit()
        // The literal here is the key itself, and getActiveStreamColor reads the same literal, so
        // both methods must change together.
        sharedPreferencesEditor.putString("#fec834", color)
        sharedPreferencesEditor.apply()
    }

    fun getActiveStreamColor(context: Context): String {
        val sharedPreferences = getDefaultSharedPreferences(context)
        return sharedPreferences.getString("#fec834", "") ?: ""
    }

    /**
     * An overload of savePlayerState that takes a Boolean and stores it under a separate key. Only
     * getPlayerState reads that key.
     */
    fun savePlayerState(context: Context, stream_state: Boolean) {
        val sharedPreferences = getDefaultSharedPreferences(context)
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putBoolean("PLAYER_STATE", stream_state)
        sharedPreferencesEditor.apply()
    }


    fun getPlayerState(context: Context): Boolean {
        val sharedPreferences = getDefaultSharedPreferences(context)
        return sharedPreferences.getBoolean("PLAYER_STATE", false)
    }

    fun saveStreamId(context: Context, streamId: Int) {
        val sharedPreferences = getDefaultSharedPreferences(context)
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putInt("streamId", streamId)
        sharedPreferencesEditor.apply()
    }

    fun getStreamId(context: Context): Int {
        val sharedPreferences = getDefaultSharedPreferences(context)
        // Returns 1 when no stream id has been saved.
        return sharedPreferences.getInt("streamId", 1)
    }

    fun saveOneSignalUserID(context: Context, one_signal_user_id: String) {
        val sharedPreferences = getDefaultSharedPreferences(context)
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putString("PREF_ONESIGNAL_USER_ID", one_signal_user_id)
        sharedPreferencesEditor.apply()
    }

    fun getAccessToken(context: Context): String {
        val sharedPreferences = getDefaultSharedPreferences(context)
        return sharedPreferences.getString("PREF_ACCESS_TOKEN", "") ?: ""
    }

    fun getRefreshToken(context: Context): String {
        val sharedPreferences = getDefaultSharedPreferences(context)
        return sharedPreferences.getString("PREF_REFRESH_TOKEN", "") ?: ""
    }

    fun getUserID(context: Context): String {
        val sharedPreferences = getDefaultSharedPreferences(context)
        return sharedPreferences.getString("PREF_USER_ID", "") ?: ""
    }

    fun isLoggedIn(context: Context): Boolean {
        val sharedPreferences = getDefaultSharedPreferences(context)

        // Logged in means a non-empty stored user id. The tokens are not checked.
        return sharedPreferences.getString("PREF_USER_ID", "")?.isNotEmpty() ?: false
    }

    fun getUserFirstName(context: Context): String {
        val sharedPreferences = getDefaultSharedPreferences(context)
        return sharedPreferences.getString("PREF_FIRST_NAME", "") ?: ""
    }

    fun getOneSignalUserID(context: Context): String {
        val sharedPreferences = getDefaultSharedPreferences(context)
        return sharedPreferences.getString("PREF_ONESIGNAL_USER_ID", "") ?: ""
    }

    fun saveAnalyticsSessionID(context: Context, session_id: String) {
        val sharedPreferences = getDefaultSharedPreferences(context)

        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putString("PREF_ANALYTICS_SESSION_ID", session_id)
        // The value is written synchronously by commit, then apply queues the same editor again.
        sharedPreferencesEditor.commit()
        sharedPreferencesEditor.apply()

    }

    fun getAnalyticsSessionID(context: Context): String {
        val sharedPreferences = getDefaultSharedPreferences(context)
        return sharedPreferences.getString("PREF_ANALYTICS_SESSION_ID", "") ?: ""

    }

    /**
     * Does the same append-without-duplicate work as saveFormSubmited, but for poll ids under its
     * own key. For example, with nothing stored, voting on poll 4 stores [4].
     */
    fun savePollVoted(context: Context, id: Int) {
        val sharedPreferences = getDefaultSharedPreferences(context)
        var rowsString = getDefaultSharedPreferences(context).getString("PREF_POLL_VOTED", "")
            ?: ""
        var gson = Gson()
        var allIds: MutableList<Int> = mutableListOf()
        if (rowsString.isNotEmpty()) {
            allIds = gson.fromJson(rowsString, allIds.javaClass)
            // Stored numbers come back from Gson as doubles, so compare by value
            if (allIds.none { it == id }) {
                allIds.add(id)
            }
        } else {
            allIds.add(id)
        }
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putString("PREF_POLL_VOTED", gson.toJson(allIds))
        sharedPreferencesEditor.apply()
    }

    /**
     * Scans the stored poll ids and returns true at the first element equal to id. An empty or
     * missing value gives false.
     */
    fun existPollVoted(context: Context, id: Int): Boolean {
        val sharedPreferences = getDefaultSharedPreferences(context)
        var rowsString = getDefaultSharedPreferences(context).getString("PREF_POLL_VOTED", "")
            ?: ""

        if (rowsString.isNotEmpty()) {
            var gson = Gson()
            var allIds: MutableList<Int> = mutableListOf()
            allIds = gson.fromJson(rowsString, allIds.javaClass)
            allIds.forEach {
                if (it == id) {
                    return true
                }
            }
        }
        return false
    }

    fun loadMetadataHistory(context: Context): List<String> {
        // Starts as an empty ArrayList, so a missing or empty value returns an empty list rather
        // than null.
        var metadataHistory: List<String> = ArrayList<String>()

        val json = getDefaultSharedPreferences(context).getString("PREF_PLAYER_METADATA_HISTORY", "") ?: ""
        if (json.isNotEmpty()) {
            // The raw ArrayList class is the decode target, which works here because JSON strings
            // decode to String elements.
            metadataHistory = Gson().fromJson(json, metadataHistory.javaClass)
        }
        return metadataHistory
    }

    /**
     * Any save method in this object that writes the default file will notify the listener, so
     * pair each call with unregisterPreferenceChangeListener using the same listener instance.
     */
    fun registerPreferenceChangeListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Must receive the same listener object that was registered, otherwise nothing is removed.
     */
    fun unregisterPreferenceChangeListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Returns true until saveHouseKeepingNecessaryState stores false, so the one-time housekeeping
     * runs on first launch and on every launch until it is marked done.
     */
    fun isHouseKeepingNecessary(context: Context): Boolean {
        return getDefaultSharedPreferences(context).getBoolean(
            "ONE_TIME_HOUSEKEEPING_NECESSARY_VERSIONCODE_72",
            true
        )
    }

    /**
     * The default argument of false lets callers mark the housekeeping as done without passing a
     * value.
     */
    fun saveHouseKeepingNecessaryState(context: Context, state: Boolean = false) {
        val sharedPreferences = getDefaultSharedPreferences(context)
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putBoolean("ONE_TIME_HOUSEKEEPING_NECESSARY_VERSIONCODE_72", state)
        sharedPreferencesEditor.apply()
    }

    fun loadThemeSelection(context: Context): String {
        // Returns "stateFollowSystem" when no theme has been chosen, and the elvis repeats that
        // value because getString is declared nullable.
        return getDefaultSharedPreferences(context).getString(
            "THEME_SELECTION",
            "stateFollowSystem"
        ) ?: "stateFollowSystem"
    }



}
