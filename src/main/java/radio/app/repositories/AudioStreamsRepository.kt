/*
 * Loads station configuration, the podcast list, podcast details and season episodes through
 * ConfigurationFetcherHelper on IO coroutines. It parses the JSON with Gson, resolves media ids to
 * filenames, and stores the results in MyStation's shared fields and in its own streams list. Each
 * suspend loader wraps a callback fetcher in suspendCoroutine and resumes on both success and
 * error, so callers carry on either way. Live now-playing updates arrive over Pusher and pass
 * through updateNowPlaying, which mutates the matching stream or playlist and posts LiveData,
 * while shout events go to the listeners set by setShoutListeners. getConfig (or initPusher) must
 * fill streams, and getPodcasts must fill MyStation.podcasts, before the lookups by id here can
 * find anything.
 */
package radio.app.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import radio.app.MyStation
import radio.app.core.Station
import radio.app.helpers.ConfigurationFetcherHelper
import radio.app.helpers.DateTimeHelper
import radio.app.helpers.LogHelper
import radio.app.models.Media
import radio.app.models.PlaybackViewModel
import radio.app.models.PlayingNow
import radio.app.models.Playlist
import radio.app.models.Podcast
import radio.app.models.PodcastDetails
import radio.app.models.PodcastSeason
import radio.app.models.PodcastSeason.PodcastEpisode
import radio.app.models.PusherConfig
import radio.app.models.Stream

object AudioStreamsRepository {

    /**
     * The Pusher client in use. initPusher replaces it when the config changes or the connection
     * is not live, and reads it to decide whether the current client can be reused.
     */
    var pusher: Pusher? = null

    private const val TAG = "AudioStreamsRepository"

    // LiveData for streams
    private val _streamsLiveData = MutableLiveData<List<Stream>>()
    /**
     * Emits the streams list itself each time updateNowPlaying changes a stream, so observers
     * receive the same mutated Stream objects rather than copies.
     */
    val streamsLiveData: LiveData<List<Stream>> = _streamsLiveData

    // LiveData for playlists
    private val _playlistsLiveData = MutableLiveData<List<Playlist>>()
    /**
     * Emits MyStation.playlists whenever updateNowPlaying changes a playlist's playing_now.
     */
    val playlistsLiveData: LiveData<List<Playlist>> = _playlistsLiveData

    /**
     * Lazy, so the singleton is looked up only on first use, either in getConfig for the main
     * stream or in updateNowPlaying.
     */
    private val playbackViewModel: PlaybackViewModel by lazy {
        PlaybackViewModel.getInstance()
    }

    /**
     * Id of the last stream with main_stream == 1 seen by getConfig. If no stream is flagged, it
     * keeps its previous value, which starts at 0.
     */
    var streamId = 0
    /**
     * getConfig replaces this with freshly parsed streams and initPusher replaces it with a copy
     * of its argument. updateNowPlaying and getStreamById search it by id.
     */
    private var streams: List<Stream> = ArrayList()

    /**
     * Returns the current list reference, so the caller sees the same Stream objects that updates
     * mutate.
     */
    fun getStreams(): List<Stream> {
        return streams
    }

    /**
     * Called from the Pusher event callback for "new-shout" and "shout-ended". While a listener is
     * null, those events are parsed and then dropped.
     */
    private var shoutListener: ((JSONObject) -> Unit)? = null
    private var shoutEndedListener: ((JSONObject) -> Unit)? = null

    /**
     * Both listeners are replaced on every call, so leaving out an argument clears that listener
     * through the null default.
     */
    fun setShoutListeners(
        onNewShout: ((JSONObject) -> Unit)? = null,
        onShoutEnded: ((JSONObject) -> Unit)? = null
    ) {
        shoutListener = onNewShout
        shoutEndedListener = onShoutEnded
    }

    /**
     * Each call builds a new standalone scope with its own Job, so nothing outside cancels the
     * fetch, and both callbacks run on an IO thread. An exception thrown inside onResult is also
     * caught and passed to onError.
     */
    fun fetchApiData(onResult: (JSONObject) -> Unit, onError: (Exception) -> Unit) {
        CoroutineScope(Dispatchers.IO + Job()).launch {
            try {
                val config : JSONObject = ConfigurationFetcherHelper.fetchConfig()
                onResult(config)
            } catch (e: Exception) {
                onError(e)
            }
        }
    }


    /**
     * Same pattern as fetchApiData, for the podcast list.
     */
    fun fetchApiDataPodcasts(onResult: (JSONObject) -> Unit, onError: (Exception) -> Unit) {
        CoroutineScope(Dispatchers.IO + Job()).launch {
            try {
                val config : JSONObject = ConfigurationFetcherHelper.fetchPodcasts()
                onResult(config)
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    /**
     * Same pattern as fetchApiData, for one podcast's details, keyed by podcast and stream id.
     */
    fun fetchApiDataPodcast(
        podcast_id: Int,
        stream_id: Int,
        onResult: (JSONObject) -> Unit,
        onError: (Exception) -> Unit,
    ) {
        CoroutineScope(Dispatchers.IO + Job()).launch {
            try {
                val config : JSONObject = ConfigurationFetcherHelper.fetchPodcastDetails(podcast_id, stream_id)
                onResult(config)
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    /**
     * Same pattern as fetchApiData, for one season's episodes and media.
     */
    fun fetchApiDataPodcastSeason(
        podcast_id: Int,
        season_id: Int,
        onResult: (JSONObject) -> Unit,
        onError: (Exception) -> Unit,
    ) {
        CoroutineScope(Dispatchers.IO + Job()).launch {
            try {
                val config : JSONObject = ConfigurationFetcherHelper.fetchPodcastSeason(podcast_id, season_id)
                onResult(config)
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    // Fetches the configuration JSON and fills streams, stations and playlists from it
    suspend fun getConfig() = withContext(Dispatchers.IO) {
        LogHelper.w(TAG, "alex_ps_getConfig()", Math.random())
        // Bridges the callback fetch to this suspend call. Each path resumes exactly once, because
        // a parsing failure inside onResult is routed to onError, which also resumes. withContext
        // only sets where the fetch is launched, since fetchApiData starts its own scope.
        return@withContext suspendCoroutine<Unit> { c ->

        fetchApiData(
            onResult = { result ->
                MyStation.config = result


                if(!result.isNull("stream_list")) {
                    // Gson builds a List<Stream> from the parameterized type. streams is replaced
                    // only when stream_list is present and non-null, otherwise the earlier list is
                    // kept.
                    streams = Gson().fromJson(
                        result.getString("stream_list"),
                        TypeToken.getParameterized(
                            MutableList::class.java,
                            Stream::class.java
                        ).type
                    )
                }


                if (!result.isNull("pusher_details")) {
                    // Only stored for a later initPusher call. This method does not start Pusher.
                    val pusherConfig =
                        Gson().fromJson(
                            result.getString("pusher_details"),
                            PusherConfig::class.java
                        )
                    MyStation.pusherConfig = pusherConfig

                    LogHelper.w(
                        TAG,
                        pusherConfig.toString()
                    )

                }

                if (!result.isNull("stream_list")) {
                    // Rebuilt from scratch on each load, so stations follow the order of streams
                    // with one Station per stream.
                    MyStation.stations = mutableListOf<Station>()

                    streams.forEach { stream ->
                        if (stream.preroll != null) {
                            LogHelper.d(TAG, "alex preroll " + stream.preroll)
                            // The preroll's audio_id is looked up only in this stream's own media.
                            // Because of the indexOfFirst check, the elvis fallback is never used,
                            // and with no match audio keeps the value parsed from JSON.
                            if (stream.media.indexOfFirst { it.id == stream.preroll!!.audio_id } >= 0) {
                                stream.preroll!!.audio =
                                    stream.media.find { it.id == stream.preroll!!.audio_id }?.filename ?: ""
                            }
                        }
                        // Resolves profile_photo_id the same way. Without a matching media entry,
                        // photo_url stays as parsed.
                        if (stream.media.indexOfFirst { it.id == stream.profile_photo_id } >= 0) {
                            stream.photo_url =
                                stream.media.find { it.id == stream.profile_photo_id }?.filename ?: ""
                        }
                        // Stream and station share the uuid, for example id 7 gives "stream_7",
                        // which links a Station back to its Stream.
                        stream.uuid = "stream_" + stream.id

                        val station = Station()
                        station.uuid = "stream_" + stream.id
                        station.name = stream.title
                        station.second_name = stream.playing_now.artist

                        // Builds "artist - track": artist "A" and track "B" give "A - B", an empty
                        // artist gives just "B", and an empty track leaves "A - ".
                        if (station.second_name.length > 0) {
                            station.second_name += " - "
                        }

                        station.second_name += stream.playing_now.track_name
                        // The remote image follows the current track, while the local image is the
                        // stream's profile photo resolved above.
                        station.remoteImageLocation = stream.playing_now.photo_url

                        station.localImage = stream.photo_url
                        station.preroll = stream.preroll?.audio
                        // One URI per station, the stream's url_stream.
                        station.streamUris = mutableListOf(stream.url_stream)
                        station.fromInternet = true
                        MyStation.stations.add(station)

                        // If several streams are flagged, the last one in the list sets streamId
                        // and the playing colour.
                        if (stream.main_stream == 1) {
                            streamId = stream.id
                            playbackViewModel.currentPlayingColor = stream.bg_color
                        }
                    }

                }

                if(!result.isNull("playlist_list")) {
                    // Playlists are replaced only when playlist_list is present. Prerolls and
                    // photos are then resolved against each playlist's own media, as for streams,
                    // and the photo goes into photo.
                    MyStation.playlists = Gson().fromJson(
                        result.getString("playlist_list"),
                        TypeToken.getParameterized(
                            MutableList::class.java,
                            Playlist::class.java
                        ).type
                    )
                    MyStation.playlists.forEach { playlist ->
                        if (playlist.preroll != null) {
                            LogHelper.d(TAG, "alex preroll " + playlist.preroll)
                            if (playlist.media.indexOfFirst { it.id == playlist.preroll!!.audio_id } >= 0) {
                                playlist.preroll!!.audio =
                                    playlist.media.find { it.id == playlist.preroll!!.audio_id }?.filename ?: ""
                            }
                        }
                        if (playlist.media.indexOfFirst { it.id == playlist.profile_photo_id } >= 0) {
                            playlist.photo =
                                playlist.media.find { it.id == playlist.profile_photo_id }?.filename ?: ""
                        }
                    }
                }
                c.resume(Unit)

            },
            onError = {
                error ->
                LogHelper.d(TAG, error)
                c.resume(Unit)
            })
        }

    }

    /**
     * Fills MyStation.podcasts from the items array, resuming the caller on success or error as
     * getConfig does.
     */
    suspend fun getPodcasts() = withContext(Dispatchers.IO) {
        LogHelper.w(TAG, "alex_ps_getPodcasts()", Math.random())

        return@withContext suspendCoroutine<Unit> { c ->

        fetchApiDataPodcasts(
            onResult = { result ->
                LogHelper.d("alex_AA_getPodcasts", result)
                var media = emptyList<Media>()
                if(!result.isNull("media")) {
                    // Parsed from the response's shared media array. In this method it is only
                    // logged.
                    media = Gson().fromJson(
                        result.getString("media"),
                        TypeToken.getParameterized(
                            MutableList::class.java,
                            Media::class.java
                        ).type
                    )
                }

                LogHelper.d("AA_podcasts_media", media.toString())

                if(!result.isNull("items")) {
                    // Asks Gson for an ArrayList so the runtime list type matches the declared
                    // ArrayList<Podcast>. MyStation.podcasts is replaced only when items is
                    // present.
                    val podcasts: ArrayList<Podcast> = Gson().fromJson(
                        result.getString("items"),
                        TypeToken.getParameterized(
                            ArrayList::class.java,
                            Podcast::class.java
                        ).type
                    )
                    LogHelper.d("alex_AA_podcasts", podcasts)
                    // getPodcastDetails and getPodcastSeason look podcasts up by id in this list,
                    // so this load must finish first.
                    MyStation.podcasts = podcasts
                }
                c.resume(Unit)
            },
            onError = { error ->
                LogHelper.d(TAG, error)
                c.resume(Unit)

            })
        }
    }

    /**
     * Replaces the seasons of both the matching entry in MyStation.podcasts and MyStation.podcast
     * with the fetched seasons. Clearing before addAll means a repeated load does not duplicate
     * them. When "seasons" is missing, both lists end up empty.
     */
    suspend fun getPodcastDetails(podcast_id: Int, stream_id: Int) = withContext(Dispatchers.IO) {
        LogHelper.w(TAG, "alex_ps_getPodcastDetails()", Math.random())

        return@withContext suspendCoroutine<Unit> { c ->

        fetchApiDataPodcast(
            podcast_id,
            stream_id,
            onResult = { result ->
                MyStation.podcastConfig = result

                var seasonItem: ArrayList<PodcastSeason> = arrayListOf()
                LogHelper.d("alex_AA_getPodcastDetails", result)
                if(!result.isNull("item")) {
                    val resultItem = result.getJSONObject("item")
                    if(!resultItem.isNull("seasons")) {
                        seasonItem = Gson().fromJson(
                            resultItem.getString("seasons"),
                            TypeToken.getParameterized(
                                MutableList::class.java,
                                PodcastSeason::class.java
                            ).type
                        )
                    }

                    // Matches by podcast_id against the list loaded by getPodcasts.
                    val podcast = MyStation.podcasts.find { it.id == podcast_id }
                    podcast?.seasons?.clear()
                    podcast?.seasons?.addAll(seasonItem)

                    MyStation.podcast.seasons.clear()
                    MyStation.podcast.seasons.addAll(seasonItem)
                    LogHelper.d("alex_AA_podSeason", podcast!!.seasons)
                }


                c.resume(Unit)
            },
            onError = { error ->
                LogHelper.d(TAG, error)
                c.resume(Unit)

            })
        }
    }

    /**
     * Has no withContext, so the suspension starts on the caller's dispatcher. The fetch and its
     * callbacks, including onPodcastLoaded, still run on an IO thread.
     */
    suspend fun getPodcastSeason(podcast_id: Int, season_id: Int, onPodcastLoaded: () -> Unit) {
        LogHelper.w(TAG, "alex_ps_getPodcastSeason()", Math.random())
        LogHelper.d("alex_AA_IDs_ps", podcast_id, season_id)

        // Resumes once on success or error, as in getConfig.
        return suspendCoroutine<Unit> { c ->

        fetchApiDataPodcastSeason(
            podcast_id,
            season_id,
            onResult = { result ->
                MyStation.seasonConfig = result
                var media = emptyList<Media>()
                val podcastDetails = PodcastDetails()

                if (!result.isNull("media")) {
                    media = Gson().fromJson(
                        result.getString("media"),
                        TypeToken.getParameterized(
                            MutableList::class.java,
                            Media::class.java
                        ).type
                    )
                }


                if (!result.isNull("item")) {
                    val resultItem = result.getJSONObject("item")
                    if (!resultItem.isNull("season")) {
                        val resultSeasonItem = resultItem.getJSONObject("season")
                        // Starts empty, so a season without an episodes key gets its episodes
                        // cleared and none added.
                        var episodesItem: List<PodcastEpisode> =
                            listOf<PodcastEpisode>().toMutableList()
                        if (!resultSeasonItem.isNull("episodes")) {
                            episodesItem = Gson().fromJson(
                                resultSeasonItem.getString("episodes"),
                                TypeToken.getParameterized(
                                    MutableList::class.java,
                                    PodcastEpisode::class.java
                                ).type
                            )
                        }

                        // Only the season whose id matches in the podcast found by podcast_id is
                        // filled. org.json's getString turns a numeric id into text, so 12 in JSON
                        // matches season.id 12 through toString.
                        val podcast = MyStation.podcasts.find { it.id == podcast_id }
                        podcast?.seasons?.forEach { season ->
                            if (resultSeasonItem.getString("id") == season.id.toString()) {
                                LogHelper.d("podSeason podcast", season)
                                // Each load brings the same page of the season, so it replaces
                                // the episodes of an earlier load instead of adding to them.
                                season.episodes.clear()

                                episodesItem.forEach { episode ->
                                    if (media.indexOfFirst { it.id == episode.cover_photo_id } >= 0) {
                                        // cover_photo_id resolves to poza only on a match,
                                        // otherwise poza keeps its parsed value.
                                        episode.poza =
                                            media.find { it.id == episode.cover_photo_id }?.filename ?: ""
                                    }

                                    // Unlike poza, audio becomes "" when no media entry matches
                                    // audio_id.
                                    episode.audio =
                                        media.find { it.id == episode.audio_id }?.filename ?: ""

                                    // A null preroll skips this whole assignment through the safe
                                    // call.
                                    episode.preroll?.audio =
                                        media.find { it.id == episode.preroll?.audio_id }?.filename ?: ""

                                    // Length comes from the same audio media entry and falls back
                                    // to 0. DateTimeHelper then turns that number into readable
                                    // text.
                                    episode.seconds_length =
                                        media.find { it.id == episode.audio_id }?.seconds_length ?: 0
                                    episode.readable_time_length =
                                        DateTimeHelper.convertToMinutesAndHours(episode.seconds_length)
                                    season.episodes.add(episode)
                                }
                            }

                        }

                        // Called whenever the response holds a season object, even if no podcast
                        // or season matched, and always before the caller resumes.
                        onPodcastLoaded()
                    }
                }

                c.resume(Unit)
            },
            onError = { error ->
                LogHelper.d(TAG, error)
                c.resume(Unit)
            })
        }
    }

    /**
     * streamId must parse as an Int, because toInt throws on other text. One id can match both a
     * stream and a playlist, and then both are updated. postValue is used because this runs on
     * Pusher's event thread, not the main thread.
     */
    fun updateNowPlaying(streamId: String, data: PlayingNow) {
        LogHelper.d("AudioStreamRepository", "stream Id NowPlaying " + playbackViewModel.currentPlayingId)
        val stream: Stream? = streams.find { it.id == streamId.toInt() }
        val playlist: Playlist? =
            MyStation.playlists.find { it.id == streamId.toInt() }
        if (stream != null) {
            stream.playing_now = data
            _streamsLiveData.postValue(streams)
        }
        if (playlist != null) {
            playlist.playing_now = data
            _playlistsLiveData.postValue(MyStation.playlists)
        }

    }

    /**
     * Returns null when streams holds no stream with that id.
     */
    fun getStreamById(id: Int): Stream? {
        return streams.find { it.id == id }
    }

    /**
     * The config the current client was built with. initPusher compares it with the incoming
     * config to decide whether to reuse the client.
     */
    private var currentPusherConfig: PusherConfig? = null
    /**
     * These flags stop a second subscribe and bind on the same client. initPusher resets them
     * whenever it builds a new client.
     */
    private var nowPlayingSubscribed: Boolean = false
    private var shoutSubscribed: Boolean = false

    /**
     * Compares the seven connection and channel fields one by one. The same instance, or two
     * nulls, counts as equal, and exactly one null counts as different.
     */
    private fun configsEqual(a: PusherConfig?, b: PusherConfig?): Boolean {
        if (a === b) return true
        if (a == null || b == null) return false
        return a.app_key == b.app_key &&
            a.auth_endpoint == b.auth_endpoint &&
            a.host == b.host &&
            a.http_host == b.http_host &&
            a.port == b.port &&
            a.app_channel == b.app_channel &&
            a.shout_channel == b.shout_channel
    }

    /**
     * Synchronized on the object, so concurrent calls cannot build two clients or race on the
     * flags.
     */
    @Synchronized
    fun initPusher(pusherConfig: PusherConfig, streamList: List<Stream>?) {
        LogHelper.d("PusherStart", "AudioStreamRepository initPusher START")

        // Passing null keeps the current streams for now-playing matching.
        if (streamList != null) streams = streamList.toMutableList()

        // already initialized with the same config and connected or connecting? Just ensure subscriptions exist.
        if (pusher != null &&
            configsEqual(currentPusherConfig, pusherConfig) &&
            setOf(ConnectionState.CONNECTED, ConnectionState.CONNECTING, ConnectionState.RECONNECTING)
                .contains(pusher!!.connection.state)
        ) {
            // Reuse path: subscribeChannels only subscribes to channels whose flag is still false.
            LogHelper.d(TAG, "Pusher already initialized; ensuring subscriptions.")
            subscribeChannels(pusher!!, pusherConfig)
            return
        }

        // tear down any previous connection before re-initializing
        try { pusher?.disconnect() } catch (_: Throwable) { /* ignore */ }

        // Recorded before the app_key check, so a null app_key leaves this config set without a
        // new client being built.
        currentPusherConfig = pusherConfig
        nowPlayingSubscribed = false
        shoutSubscribed = false

        // TLS connection to the configured host and WSS port.
        val options = PusherOptions().apply {
            setCluster("eu")
            setUseTLS(true)
            setHost(pusherConfig.host)
            setWssPort(pusherConfig.port)
        }

        val appKey = pusherConfig.app_key ?: return
        val newPusher = Pusher(appKey, options)
        LogHelper.d(TAG, "Pusher initialization started " + newPusher.connection.state)

        // The channels are subscribed on the new client before connect is called.
        subscribeChannels(newPusher, pusherConfig)

        // The listener only logs state changes and errors for every connection state.
        newPusher.connect(object : ConnectionEventListener {
            override fun onConnectionStateChange(change: ConnectionStateChange) {
                LogHelper.d(TAG, "Pusher state changed: ${change.currentState}")
            }

            override fun onError(message: String, code: String?, e: Exception?) {
                LogHelper.e(TAG, "Pusher error: $message ($code)")
            }
        }, ConnectionState.ALL)

        // Assigned last, so the reuse check on the next call sees this client and its connection
        // state.
        pusher = newPusher
        LogHelper.d(TAG, "Pusher initialization complete")
    }

    /**
     * Without an app channel it returns before the shout channel too, so no shout events are
     * received either.
     */
    private fun subscribeChannels(pusher: Pusher, pusherConfig: PusherConfig) {
        val appChannelName = pusherConfig.app_channel ?: return

        // subscribe to the app channel once
        if (!nowPlayingSubscribed) {
            val appChannel = pusher.subscribe(appChannelName)
            // Expects a message shaped like {"data": {"track": {...}, "stream_id": n}}. A missing
            // data or track is ignored, and a parse failure is logged rather than thrown.
            appChannel.bind("general-update-melodie") { event ->
                LogHelper.w(TAG, "general-update-melodie -> ${event.data}")
                val eventJSON = event.data ?: return@bind
                try {
                    val json = JSONObject(eventJSON)
                    LogHelper.d("alex_pusher_data " + TAG, json)
                    if (!json.isNull("data")) {
                        val data = json.getJSONObject("data")
                        if (!data.isNull("track")) {
                            val playingNow = Gson().fromJson(
                                data.getString("track"),
                                PlayingNow::class.java
                            )
                            LogHelper.w(TAG, playingNow.toString())
                            // Read as an Int and passed on as text, which updateNowPlaying parses
                            // back with toInt.
                            val streamId = data.getInt("stream_id").toString()
                            LogHelper.d("AudioStreamRepository", "stream id: ${streamId}")
                            LogHelper.d("AudioStreamRepository", "playing now: $playingNow")
                            updateNowPlaying(streamId, playingNow)
                        }
                    }
                } catch (e: Exception) {
                    LogHelper.e(TAG, "Error processing pusher update: ${e.message}")
                }
            }
            nowPlayingSubscribed = true
        }

        val shoutChannelName = pusherConfig.shout_channel
        if (shoutChannelName != null && !shoutSubscribed) {
            val shoutChannel = pusher.subscribe(shoutChannelName)
            shoutChannel.bind("new-shout") { event ->
                try {
                    val json = JSONObject(event.data)
                    // Uses the nested data object when present, otherwise the whole message.
                    val payload = json.optJSONObject("data") ?: json
                    shoutListener?.invoke(payload)
                } catch (e: Exception) {
                    LogHelper.e(TAG, "Error processing shout event: ${e.message}")
                }
            }
            shoutChannel.bind("shout-ended") { event ->
                try {
                    val json = JSONObject(event.data)
                    // Unlike new-shout, the whole message is passed on without unwrapping data.
                    shoutEndedListener?.invoke(json)
                } catch (e: Exception) {
                    LogHelper.e(TAG, "Error processing shout-ended event: ${e.message}")
                }
            }
            shoutSubscribed = true
        }
    }
}
