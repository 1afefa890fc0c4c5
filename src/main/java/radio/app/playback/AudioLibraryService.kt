/*
 * Runs a media3 library service that owns one ExoPlayer and one MediaLibrarySession, and answers
 * browse, item lookup, resumption and play requests from controllers such as the notification and
 * car or system browsers. onCreate builds the player, then the session, publishes the session's
 * compat token, and starts observing the repository's stream and playlist LiveData. Each update
 * whose id matches currentPlayingId rebuilds the current item's metadata on the main looper and
 * posts a PlayerMetaData to a shared LiveData for the UI. The inner MySessionCallback keeps
 * loading and subscription sets that gate fetches run in IO coroutines, which then notify browsers
 * that a parent's children changed. In-process callers bind with an action-less intent and get
 * LocalBinder; session clients bind with an action.
 */
package radio.app.playback

import android.app.PendingIntent
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import android.widget.ImageButton
import androidx.annotation.OptIn
import androidx.cardview.widget.CardView
import androidx.core.net.toUri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.media3.common.AudioAttributes
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.ui.PlayerView
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import radio.app.MainActivity2
import radio.app.MyStation
import radio.app.R
import radio.app.helpers.ConfigurationFetcherHelper
import radio.app.helpers.LogHelper
import radio.app.models.PlaybackViewModel
import radio.app.models.PlayerMetaData
import radio.app.models.Playlist
import radio.app.models.PodcastSeason
import radio.app.models.Stream
import radio.app.repositories.AudioStreamsRepository

/**
 * Service pentru MediaSessionService ca sa rulam un Player ca foreground service
 *
 * Service-ul respectiv ruleaza in main thread
 * onCreate() se activeaza cand un client (cu slider-ul de sus) se conecteaza la service
 * Daca nu se cere nimic de la service, service-ul se va inchide dupa cateva momente
 * Un singur client (cum ar fi player-ul) -> MediaController
 * onGetSession() e un callback care se apeleaza cand un client se conecteaza la service ca sa primeasca MediaController
 **/


@OptIn(UnstableApi::class)
class AudioLibraryService : MediaLibraryService() {

    private val TAG = "AudioLibraryService"

    /**
     * Handed out by onBind only for intents without an action, giving in-process callers the
     * service instance itself.
     */
    private val binder = LocalBinder()
    /**
     * Shared view model, created on first use; the service starts playback through it and reads
     * its current stream to decide whether a preroll label replaces the artist text.
     */
    internal val playbackViewModel: PlaybackViewModel by lazy { PlaybackViewModel.getInstance() }
    /**
     * Last view passed to setPlayerView, or null if none was passed or null was passed.
     */
    private var playerView: PlayerView? = null
    /**
     * Decimal id of the playing stream or playlist; both kinds share this field, so the observers
     * and the root and resumption lookups try the same number against streams and against
     * playlists. onStartCommand sets it only for a full stream play request and nulls it for
     * anything else; onGetItem also sets it for stream_ and playlist_ ids.
     */
    private var currentPlayingId: String? = null
    /**
     * Decimal id of the playing episode. onStartCommand keeps it and currentPlayingId exclusive:
     * each play action sets one and nulls the other.
     */
    private var currentEpisodeId: String? = null
    private var audioManager: AudioManager? = null

    // observatorii pastrati ca sa poata fi scosi in onDestroy
    private var streamsObserver: Observer<List<Stream>>? = null
    /**
     * Both stay null until observeStreamUpdates runs, which is why onDestroy removes them through
     * ?.let.
     */
    private var playlistsObserver: Observer<List<Playlist>>? = null

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException, which
     * is why onConnect checks isInitialized first.
     */
    lateinit var player: ExoPlayer
    /**
     * Built in onCreate after the player because its builder takes the player; onGetSession
     * returns this same session to every controller.
     */
    lateinit var mediaLibrarySession: MediaLibrarySession
    /**
     * SupervisorJob keeps one failed child from cancelling the others. loadPodcastsAsync and
     * loadEpisodesAsync launch here; the other loaders and onGetChildren launch in fresh
     * CoroutineScope instances instead.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Companion members are shared by every instance of the service and reachable without binding
     * to it.
     */
    companion object {
        // Action string of the legacy media browser service protocol.
        private const val SERVICE_INTERFACE = "android.media.browse.MediaBrowserService"

        // Extra keys read by the play action in onStartCommand; EXTRA_TYPE must equal "stream" for
        // the id to count as a stream.
        const val EXTRA_STREAM_URL = "stream_url"
        const val EXTRA_STREAM_ID = "stream_id"
        const val EXTRA_TYPE = "playing_type"

        var lastParams: MediaLibraryService.LibraryParams? = null

        // Written only by updateMediaSessionMetadata, through postValue, so it may be called from
        // any thread; observers see only the latest value if several posts land before the main
        // thread runs.
        private val _mediaMetadataLiveData = MutableLiveData<PlayerMetaData>()
        // Read-only view for the UI; it holds the last posted PlayerMetaData.
        val mediaMetadataLiveData: LiveData<PlayerMetaData> get() = _mediaMetadataLiveData

        // Compat token of the session, for code built on the older support media APIs; null until
        // onCreate runs and replaced by each new service instance.
        var sessionToken: MediaSessionCompat.Token? = null


    }

    // ca sa creeze binding-ul service-ului
    inner class LocalBinder : Binder() {
        /**
         * Returns the enclosing service, so a bound caller can call setPlayerView or reach player
         * directly.
         */
        fun getService(): AudioLibraryService = this@AudioLibraryService
    }

    // player-ul exoplayer si baza pentru media browser
    override fun onCreate() {
        super.onCreate()
        // The fetch helper needs the app context before the first repository call below.
        ConfigurationFetcherHelper.init(applicationContext)

        audioManager = getSystemService(AudioManager::class.java)

        // Passing true with the audio attributes lets ExoPlayer request and abandon audio focus
        // itself, so it pauses or lowers volume when another app takes focus.
        player = ExoPlayer.Builder(this)
            .setAudioAttributes(AudioAttributes.DEFAULT, true)
            .build()

        // MySessionCallback receives every library and session request for this session.
        mediaLibrarySession = MediaLibrarySession.Builder(this, player, MySessionCallback())
            .build()

        // Published in the companion so other code can read it without binding.
        sessionToken = mediaLibrarySession.sessionCompatToken

        // clickul pe notificare
        val notificationIntent = Intent(this, MainActivity2::class.java)
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity2 forward and hands it the
        // intent through onNewIntent, closing activities above it, instead of stacking a new copy.
        notificationIntent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        // Request code 1 keeps this PendingIntent apart from createContentIntent's code 0;
        // FLAG_IMMUTABLE is needed because recent Android versions require each PendingIntent to
        // state its mutability.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext,
            1,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        // This is the activity the system launches when the user taps the media notification or a
        // controller opens the app.
        mediaLibrarySession.setSessionActivity(pendingIntent)

        // Observă actualizările stream-urilor pentru a reflecta schimbările "playing_now"
        observeStreamUpdates()

        // pusher
        CoroutineScope(Dispatchers.IO).launch {
            // getConfig and initPusher run one after the other on IO; a failure in either is only
            // logged, and onCreate has already returned, so service creation never waits on them.
            try {
                LogHelper.d("PusherStart","AudioLibraryService getConfig() ${MyStation.config}")
                AudioStreamsRepository.getConfig()
                // Runs only after getConfig returns, so anything getConfig stores is in place when
                // MyStation.pusherConfig is read; getStreams supplies the initial stream list.
                AudioStreamsRepository.initPusher(MyStation.pusherConfig, AudioStreamsRepository.getStreams())
            } catch (e: Exception) {
                LogHelper.e(TAG, "Error fetching config: ${e.message}")
            }
        }
    }

    /**
     * Log-only overrides; binding behaviour stays that of the base class.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        LogHelper.d("ServiceConnection","service unBind")
        return(super.onUnbind(intent))
    }

    override fun onRebind(intent: Intent?) {
        LogHelper.d("ServiceConnection","service reBind")
        super.onRebind(intent)
    }

    // leaga PlayerView-ul de player
    fun setPlayerView(playerView: PlayerView?) {

        // Ascunde controller-ul si butonul de pauza
        playerView?.setUseController(false)
        // With the controller off, the view starts with pause hidden and play shown.
        playerView?.findViewById<ImageButton>(R.id.exo_pause)?.visibility = View.GONE
        playerView?.findViewById<ImageButton>(R.id.exo_play)?.visibility = View.VISIBLE

        // A tap reveals fullscreen_cover and turns the controller on only while the player is
        // playing; when paused the controller stays off.
        playerView?.setOnClickListener {
            val fullscreenCover = it.findViewById<CardView>(R.id.fullscreen_cover)
            fullscreenCover.visibility = View.VISIBLE

            // The pause listener set here only swaps the visibility of the pause and play buttons.
            if (player.isPlaying) {
                LogHelper.d("video_playing")
                playerView?.setUseController(true)
                playerView?.findViewById<ImageButton>(R.id.exo_pause)?.setOnClickListener {
                    playerView?.findViewById<ImageButton>(R.id.exo_pause)?.visibility = View.GONE
                    playerView?.findViewById<ImageButton>(R.id.exo_play)?.visibility = View.VISIBLE
                }
            } else {
                playerView?.setUseController(false)
            }

            // The current item is only logged.
            val streamUri = player.currentMediaItem
            if (streamUri != null) {
                LogHelper.d("devuser_setPlayerView_stremURI",streamUri)
            }
        }

        // The reference is stored first, then the view is attached to the shared player; a null
        // view clears the stored reference and attaches nothing.
        this.playerView = playerView
        playerView?.setPlayer(player)
    }

    fun createCategoryItemTab(id: String, title: String, poza: Int?): MediaItem {

        if (poza != null) {
            LogHelper.d( "devuser_category_icon_uri_int", poza)
        }
        val iconUri = Uri.parse("android.resource://$packageName/${poza}")

        return MediaItem.Builder()
            .setMediaId(id)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(title)
                    .setIsBrowsable(true)
                    .setIsPlayable(false)
                    .setArtworkUri(iconUri)
                    .build()
            )
            .build()
    }

    /**
     * Builds a playable leaf: url becomes the playback URI, piesa the subtitle and poza the
     * artwork URI; a null poza leaves the artwork unset. duration goes only into the log line.
     */
    fun createMediaItem(id: String, title: String, url: String?, poza: String?, duration: Int, piesa: String): MediaItem {
        LogHelper.d(
            "createMediaItem parameters",
            "id: $id, title: $title, url: $url, poza: $poza, duration: $duration, piesa: $piesa"
        )
        return MediaItem.Builder()
            .setMediaId(id)
            .setUri(url)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(title)
                    .setSubtitle(piesa)
                    .setIsBrowsable(false)
                    .setIsPlayable(true)
                    .setArtworkUri(poza?.toUri())
                    .build()
            )
            .build()
    }

    /**
     * Same folder shape as createCategoryItemTab, but poza is a full URI string; null leaves the
     * item without artwork.
     */
    fun createCategoryItem(id: String, title: String, poza: String?): MediaItem {
        if (poza != null) {
            LogHelper.d( "devuser_category_icon_uri_int", poza)
        }
        return MediaItem.Builder()
            .setMediaId(id)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(title)
                    .setIsBrowsable(true)
                    .setIsPlayable(false)
                    .setArtworkUri(poza?.toUri())
                    .build()
            )
            .build()
    }

    // for notifications and communication with the player
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? =
        mediaLibrarySession

    /**
     * super.onStartCommand lets the media service handle media button intents first; afterwards
     * this code only inspects the notification play and pause actions.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // START_STICKY below makes the system restart the service with a null intent, which this
        // ?. chain skips.
        intent?.action?.let { action ->
            when (action) {
                "androidx.media3.ui.notification.play" -> {
                    // continuarea playerului
                    LogHelper.d(TAG, "action_play ${intent.getStringExtra(EXTRA_STREAM_ID)}")
                    // A full stream needs URL, id and type "stream"; anything else counts as an
                    // episode, e.g. type "podcast" with id "15" sets currentEpisodeId to "15" and
                    // clears currentPlayingId, and a missing id stores null.
                    val streamURI =  intent.getStringExtra(EXTRA_STREAM_URL)
                    val streamId = intent.getStringExtra(EXTRA_STREAM_ID)
                    val streamType = intent.getStringExtra(EXTRA_TYPE)
                    if ( streamURI != null && streamId != null && streamType == "stream" ) {
                        currentPlayingId = streamId
                        currentEpisodeId = null
                    } else {
                        currentEpisodeId = streamId
                        currentPlayingId = null
                    }
                }
                "androidx.media3.ui.notification.pause" -> {
                    LogHelper.d(TAG, "AA pause")
                    // All three arguments are null, so neither branch of
                    // updateMediaSessionMetadata runs and only its entry log line is written.
                    updateMediaSessionMetadata(null, null, null)
                }
            }
        }
        // Asks the system to recreate the service after killing it, without redelivering the last
        // intent.
        return START_STICKY
    }

    /**
     * Opens MainActivity2 without the clear-top flags used for the session activity; request code
     * 0 keeps it apart from that PendingIntent.
     */
    private fun createContentIntent(): PendingIntent {
        val openUI = Intent(this, MainActivity2::class.java)
        return PendingIntent.getActivity(
            this, 0, openUI,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Bridges a coroutine result to the Guava future media3 callbacks return. The completion
     * handler runs once: a null cause sets the completed value, any other cause, cancellation
     * included, becomes the future's exception. A deferred that never completes leaves the future
     * pending.
     */
    fun <T> CompletableDeferred<T>.asListenableFuture(): ListenableFuture<T> {
        val future = SettableFuture.create<T>()
        this.invokeOnCompletion { cause ->
            if (cause == null) {
                future.set(getCompleted())
            } else {
                future.setException(cause)
            }
        }
        return future
    }

    /**
     * Rebuilds session metadata from either a stream or a playlist; each non-null argument runs
     * its own branch, and each branch both updates the player's current item and posts a
     * PlayerMetaData.
     */
    private fun updateMediaSessionMetadata(
        stream: Stream?,
        episode: PodcastSeason.PodcastEpisode?,
        playlist: Playlist?
    ) {

        LogHelper.d("updateMediaSessionMetadata",stream.toString(), "\n $currentPlayingId" )
        // Exceptions while building metadata are logged and the update dropped; the block posted
        // to the main looper runs later, outside this try.
        try {

            stream?.let { currentStream ->
                LogHelper.d("updateMediaSessionMetadata", "currentStream $currentStream")

                // The preroll check reads the view model's current stream, not the stream
                // argument. With an empty artist and a null track, toString yields the text
                // "null".
                val metadata = MediaMetadata.Builder()
                    .setTitle(currentStream.title)
                    .setArtist(
                        when {
                            // A preroll still to play on the stream being played overrides the
                            // now-playing text. Otherwise an artist of "A" with a track of "B"
                            // gives "A - B", an artist of "A" with an empty track gives "A", and
                            // an empty artist gives just the track.
                            playbackViewModel.currentPlayingStream?.preroll != null -> {
                                "PUBLICITATE"
                            }
                            currentStream.playing_now.artist != null && currentStream.playing_now.artist != "" -> {
                                if (currentStream.playing_now.track_name != null && currentStream.playing_now.track_name != "") {
                                    "${currentStream.playing_now.artist} - ${currentStream.playing_now.track_name}"
                                } else {
                                    currentStream.playing_now.artist.toString()
                                }
                            }
                            else -> {
                                currentStream.playing_now.track_name.toString()
                            }
                        }
                    )
                    .setMediaType(MediaMetadata.MEDIA_TYPE_MUSIC)
                    .setIsPlayable(true)
                    .setArtworkUri(
                        currentStream.photo_url?.toUri()
                    )

                // The subtitle repeats the artist rule without the preroll case, so during a
                // preroll the artist shows the fixed label while the subtitle keeps the
                // now-playing text. The artwork here replaces the stream's photo_url set above
                // with playing_now.photo_url.
                currentStream.playing_now?.let {
                    metadata.setSubtitle(
                        when {
                            currentStream.playing_now.artist != null && currentStream.playing_now.artist != "" -> {
                                if (currentStream.playing_now.track_name != null && currentStream.playing_now.track_name != "") {
                                    "${currentStream.playing_now.artist} - ${currentStream.playing_now.track_name}"
                                } else {
                                    currentStream.playing_now.artist.toString()
                                }
                            }
                            else -> {
                                currentStream.playing_now.track_name.toString()
                            }
                        }
                    ).setArtworkUri(it.photo_url.toUri())
                }

                val newMetadata = metadata.build() // -> replace media item

                // Posted to the main looper, where the player was built in onCreate, so calls from
                // any thread reach the player on its own thread.
                Handler(Looper.getMainLooper()).post {
                    val currentItem = player.currentMediaItem
                    if (currentItem != null) {
                        // Construim noul media item doar dacă metadata s-a modificat
                        val existingMetadata = currentItem.mediaMetadata
                        // Only artist, subtitle and artwork are compared; a change in title alone
                        // leaves the item as it is and skips the replace.
                        if ( existingMetadata.artist != newMetadata.artist ||
                            existingMetadata.subtitle != newMetadata.subtitle ||
                            existingMetadata.artworkUri != newMetadata.artworkUri
                        )
                        {
                            // buildUpon keeps the item's id, URI and other settings, swapping only
                            // the metadata.
                            val updatedItem = currentItem.buildUpon()
                                .setMediaMetadata(newMetadata)
                                .build()

                            LogHelper.d("updateMediaSessionMetadata", "updatedItem ${updatedItem.mediaMetadata.title}")

                            // Înlocuim item-ul din player
                            player.replaceMediaItem(player.currentMediaItemIndex, updatedItem)
                        }
                    }
                }

                //  LiveData
                val playerMetaData = PlayerMetaData()
                // Same combined text as the artist line, without the preroll case: artist "A" with
                // track "B" gives "A - B".
                playerMetaData.nume =
                    if (currentStream.playing_now.artist != null && currentStream.playing_now.artist != "") {
                        if (currentStream.playing_now.track_name != null && currentStream.playing_now.track_name != "") {
                            "${currentStream.playing_now.artist} - ${currentStream.playing_now.track_name}"
                        } else {
                            currentStream.playing_now.artist.toString()
                        }
                    } else {
                        currentStream.playing_now.track_name.toString()
                    }
                // sursa carries the stream title; artist and piesa below carry the raw fields,
                // with "" for null.
                playerMetaData.sursa = currentStream.title
                playerMetaData.artist =
                    currentStream.playing_now?.artist ?:""
                playerMetaData.piesa =
                    currentStream.playing_now?.track_name ?:""
                // Streams identify themselves by their uuid; playlists below use a "playlist_"
                // prefix instead.
                playerMetaData.play_uuid = currentStream.uuid
                playerMetaData.resource_id = currentStream.id

                // postValue because this method may run off the main thread.
                _mediaMetadataLiveData.postValue(playerMetaData)
            }

            // Mirrors the stream branch, with no preroll check and artwork from the playlist's
            // photo field.
            playlist?.let { currentPlaylist ->
                LogHelper.d("updateMediaSessionMetadata", "currentPlaylist $currentPlaylist")

                val metadata = MediaMetadata.Builder()
                    .setTitle(currentPlaylist.title)
                    .setArtist(
                        when {
                            currentPlaylist.playing_now.artist != null && currentPlaylist.playing_now.artist != "" -> {
                                if (currentPlaylist.playing_now.track_name != null && currentPlaylist.playing_now.track_name != "") {
                                    "${currentPlaylist.playing_now.artist} - ${currentPlaylist.playing_now.track_name}"
                                } else {
                                    currentPlaylist.playing_now.artist.toString()
                                }
                            }
                            else -> {
                                currentPlaylist.playing_now.track_name.toString()
                            }
                        }
                    )
                    .setMediaType(MediaMetadata.MEDIA_TYPE_MUSIC)
                    .setIsPlayable(true)
                    .setArtworkUri(
                        currentPlaylist.photo.toUri()
                    )

                currentPlaylist.playing_now?.let {
                    metadata.setSubtitle(
                        when {
                            // Only null is tested here, unlike the artist line: artist null with
                            // track "X" gives "X", artist "A" with track null gives "A", and an
                            // empty artist with track "X" gives " - X".
                            it.artist == null -> it.track_name.toString()
                            it.track_name == null -> it.artist.toString()
                            else -> "${it.artist} - ${it.track_name}"
                        }
                    ).setArtworkUri(it.photo_url.toUri())
                }

                val newMetadata = metadata.build() // -> replace media item

                Handler(Looper.getMainLooper()).post {
                    val currentItem = player.currentMediaItem
                    if (currentItem != null) {
                        // Construim noul media item doar dacă metadata s-a modificat
                        val existingMetadata = currentItem.mediaMetadata
                        if ( existingMetadata.artist != newMetadata.artist ||
                            existingMetadata.subtitle != newMetadata.subtitle ||
                            existingMetadata.artworkUri != newMetadata.artworkUri
                        )
                        {
                            val updatedItem = currentItem.buildUpon()
                                .setMediaMetadata(newMetadata)
                                .build()

                            LogHelper.d("updateMediaSessionMetadata", "updatedItem ${updatedItem.mediaMetadata.title}")

                            // Înlocuim item-ul din player
                            player.replaceMediaItem(player.currentMediaItemIndex, updatedItem)
                        }
                    }
                }

                //  LiveData
                val playerMetaData = PlayerMetaData()
                playerMetaData.nume =
                    if (currentPlaylist.playing_now.artist != null && currentPlaylist.playing_now.artist != "") {
                        if (currentPlaylist.playing_now.track_name != null && currentPlaylist.playing_now.track_name != "") {
                            "${currentPlaylist.playing_now.artist} - ${currentPlaylist.playing_now.track_name}"
                        } else {
                            currentPlaylist.playing_now.artist.toString()
                        }
                    } else {
                        currentPlaylist.playing_now.track_name.toString()
                    }
                playerMetaData.sursa = currentPlaylist.title
                playerMetaData.artist =
                    currentPlaylist.playing_now?.artist ?:""
                playerMetaData.piesa =
                    currentPlaylist.playing_now?.track_name ?:""
                // E.g. playlist id 7 gives play_uuid "playlist_7" and resource_id 7.
                playerMetaData.play_uuid = "playlist_"+currentPlaylist.id
                playerMetaData.resource_id = currentPlaylist.id

                _mediaMetadataLiveData.postValue(playerMetaData)
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "Error updating metadata: ${e.message}")
        }
    }

    /**
     * Called once from onCreate on the main thread, which observeForever requires. The service has
     * no lifecycle owner, so the observers stay until onDestroy removes them. A matching stream
     * and a playlist with the same numeric id would each push their own metadata.
     */
    private fun observeStreamUpdates() {
        // Streams are matched by comparing their id as text with currentPlayingId; with no id set,
        // updates are ignored.
        val streamsObserver = Observer<List<Stream>> { streams ->
            currentPlayingId?.let { id ->
                streams.find { it.id.toString() == id }?.let { updatedStream ->
                    LogHelper.d("updateMediaSessionMetadata","pusher update")
                    updateMediaSessionMetadata(updatedStream, null, null)
                }
            }
        }
        this.streamsObserver = streamsObserver
        // If the LiveData already holds a list, observeForever delivers it at once, so metadata
        // can update during onCreate.
        AudioStreamsRepository.streamsLiveData.observeForever(streamsObserver)
        // Playlists go through the same currentPlayingId match and pass the match as the third
        // argument.
        val playlistsObserver = Observer<List<Playlist>> { playlists ->
            currentPlayingId?.let { id ->
                playlists.find { it.id.toString() == id }?.let { updatedPlaylist ->
                    LogHelper.d("updateMediaSessionMetadata","pusher update $updatedPlaylist")
                    updateMediaSessionMetadata(null,null,updatedPlaylist)
                }
            }
        }
        this.playlistsObserver = playlistsObserver
        AudioStreamsRepository.playlistsLiveData.observeForever(playlistsObserver)
    }

    /**
     * Observers are removed first so no repository update reaches updateMediaSessionMetadata
     * during teardown; the player is released before the session that wraps it, and the base
     * teardown runs last.
     */
    override fun onDestroy() {
        streamsObserver?.let { AudioStreamsRepository.streamsLiveData.removeObserver(it) }
        playlistsObserver?.let { AudioStreamsRepository.playlistsLiveData.removeObserver(it) }
        player.release()
        mediaLibrarySession.release()
        super.onDestroy()
    }

    /**
     * Returning LocalBinder means an action-less binding can't serve as a session connection.
     */
    override fun onBind(intent: Intent?): IBinder? {
        // A plain intent with no action (MainActivity2's bindService) gets LocalBinder for in-process
        // callers. Every session action goes to the library service's own binder.
        return if (intent?.action != null) {
            super.onBind(intent) // For MediaController, MediaBrowser and MediaBrowserService clients
        } else {
            binder // For internal binding
        }
    }

    /**
     * Runs inside the callback's scope, so loadingSeasons is the callback's set. Clearing the
     * podcast's mark lets a later request fetch again, then the controller is told "podcast_<id>"
     * changed; podcastId 12 with 3 seasons gives notifyChildrenChanged(controller, "podcast_12",
     * 3, null).
     */
    fun loadSeasonsOnMain(callback: MySessionCallback, service: AudioLibraryService, controller: MediaSession.ControllerInfo, podcastId: Int) = with(callback) {
        LogHelper.d("loadSeasons", "After API - MyStation.podcast.id: ${MyStation.podcast.id}, seasons: ${MyStation.podcast.seasons.size}")
        MyStation.podcast.seasons.forEach { season ->
            LogHelper.d("loadSeasons", "Season: ${season.id} - ${season.title}, ${season.episodes.size} episodes")
        }
        // Locks the set itself, the same monitor isLoadingSeasons uses.
        synchronized(loadingSeasons) {
            loadingSeasons.remove(podcastId)
        }
        mediaLibrarySession.notifyChildrenChanged(controller, "podcast_$podcastId", MyStation.podcast.seasons.size, null)
    }

    /**
     * Aici avem toate calbacks-urile si abilitatile:
     * onAddMediaItems() pentru a face click pe orice item din media browser
     */
    inner class MySessionCallback : MediaLibrarySession.Callback {

        /**
         * Guards player.addListener so only the first successful onConnect adds a
         * ConnectPlayerListener for this callback.
         */
        private var isListenerRegistered = false


        private var lastUpdateTime = 0L

        /**
         * Two patterns: streams, playlists and podcasts act as flags tested for emptiness, while
         * seasons and episodes are keyed by id, so different ids load in parallel. Every access
         * locks the set it touches.
         */
        val loadingStreams: MutableSet<Int> = mutableSetOf()
        val loadingPlaylists: MutableSet<Int> = mutableSetOf()
        val loadingPodcasts: MutableSet<Int> = mutableSetOf()
        val loadingSeasons: MutableSet<Int> = mutableSetOf()
        val loadingEpisodes: MutableSet<Int> = mutableSetOf()


        /**
         * Parent ids with an active subscription from any controller; the set isn't keyed by
         * controller, so one unsubscribe removes the id for all.
         */
        val activeSubscriptions: MutableSet<String> = mutableSetOf()


        // Flag-uri atomice pentru a evita accesul concurent în corutine
        fun isloadingStreams() = synchronized(loadingStreams) {
            // True when the set is empty, that is, when no stream load is marked.
            loadingStreams.size == 0
        }
        fun isLoadingPlaylists() = synchronized(loadingPlaylists) {
            // True when no playlist load is marked.
            loadingPlaylists.size == 0
        }
        /**
         * True when no podcast load is marked.
         */
        fun isLoadingPodcasts() = synchronized(loadingPodcasts) { loadingPodcasts.size == 0 }

        /**
         * add is the check and the mark in one locked step: the first call for 5 returns false and
         * marks it, later calls return true until 5 is removed. The caller that got false must
         * remove the id, as loadSeasonsOnMain does.
         */
        fun isLoadingSeasons(podcastId: Int) = synchronized(loadingSeasons) { !loadingSeasons.add(podcastId) }


        /**
         * Same check-and-mark as isLoadingSeasons, keyed by season id; loadEpisodesAsync removes
         * the id on both success and failure.
         */
        fun isLoadingEpisodes(seasonId: Int): Boolean {
            return synchronized(loadingEpisodes) {
                !loadingEpisodes.add(seasonId)
            }
        }

        /**
         * Launched in a new scope, not serviceScope.
         */
        fun loadingStreamsAsync(controller: MediaSession.ControllerInfo) {
            // aceasta functie ia toate stream-urile
            CoroutineScope(Dispatchers.IO).launch {
                // Fully qualified so the call reaches the package-level function; unqualified, it
                // would resolve to this member and call itself.
                radio.app.playback.loadingStreamsAsync(this@MySessionCallback, this@AudioLibraryService, controller)
            }
        }

        fun loadingPlaylistsAsync(controller: MediaSession.ControllerInfo) {
            // aceasta functie ia toate playlists-urile
            CoroutineScope(Dispatchers.IO).launch {
                // Qualified for the same reason as the stream loader.
                radio.app.playback.loadingPlaylistsAsync(this@MySessionCallback, this@AudioLibraryService, controller)
            }
        }

        /**
         * Fetches podcasts, waits 100 ms, then on the main thread clears the podcast flag and
         * tells the controller "podcasts" changed with the podcast count; a failure clears the
         * flag without notifying, so a later request can retry.
         */
        fun loadPodcastsAsync(controller: MediaSession.ControllerInfo) {
            serviceScope.launch {
                try {

                    AudioStreamsRepository.getPodcasts()

                    // Waits 100 ms after the fetch returns before notifying.
                    kotlinx.coroutines.delay(100)

                    // Notify the browser on the main thread
                    withContext(Dispatchers.Main) {
                        // The whole set is cleared, since podcasts use it as a flag.
                        synchronized(loadingPodcasts) {
                            loadingPodcasts.clear()
                        }
                        mediaLibrarySession.notifyChildrenChanged(controller, "podcasts", MyStation.podcasts.size, null)
                    }

                } catch (e: Exception) {
                    // Cleared on failure too, or every later check would see a load in progress.
                    synchronized(loadingPodcasts) {
                        loadingPodcasts.clear()
                    }
                    // Logged only; no browser is told of the failure.
                    LogHelper.e("loadPodcasts", "Error loading seasons: $e")
                }
            }
        }

        fun loadSeasonsAsync(podcastId: Int, controller: MediaSession.ControllerInfo) {
            CoroutineScope(Dispatchers.IO).launch {
                // Qualified so the package-level loadSeasonsAsync is called, not this member.
                radio.app.playback.loadSeasonsAsync(podcastId, this@MySessionCallback, this@AudioLibraryService, controller)
            }
        }

        /**
         * Fetches one season's episodes, then on the main thread unmarks the season and notifies
         * "season_<id>" only if a controller still subscribes to it; a failure unmarks without
         * notifying.
         */
        fun loadEpisodesAsync(
            podcastId: Int,
            seasonId: Int,
            controller: MediaSession.ControllerInfo
        ) {
            serviceScope.launch {
                try {

                    // The callback passed is empty; the code reads the result from MyStation after
                    // the call returns.
                    AudioStreamsRepository.getPodcastSeason(podcastId, seasonId) { }

                    // Debug - check what we have now
                    val updatedSeason = MyStation.podcast.seasons.firstOrNull { it.id == seasonId }
                    // Reads MyStation.podcast.seasons for logging only; the notification below
                    // counts MyStation.season.episodes.
                    LogHelper.d("loadEpisodes", "Season after API: ${updatedSeason?.title}, episodes count: ${updatedSeason?.episodes?.size}")
                    updatedSeason?.episodes?.firstOrNull()?.let { episode ->
                        LogHelper.d("loadEpisodes", "First episode: ${episode.title}")
                    }

                    kotlinx.coroutines.delay(100)

                    // Notify the browser on the main thread
                    withContext(Dispatchers.Main) {
                        // The mark is removed before notifying, so a browser reacting to the
                        // change can start a fresh load.
                        synchronized(loadingEpisodes) {
                            loadingEpisodes.remove(seasonId)
                        }

                        // Only notify if the browser is still subscribed to this season
                        val hasSubscription = synchronized(activeSubscriptions) {
                            activeSubscriptions.contains("season_$seasonId")
                        }

                        // E.g. season 4 with 10 episodes and "season_4" subscribed gives
                        // notifyChildrenChanged(controller, "season_4", 10, null); without the
                        // subscription nothing is sent.
                        if (hasSubscription) {
                            mediaLibrarySession.notifyChildrenChanged(controller, "season_${seasonId}", MyStation.season.episodes.size, null)
                        }
                    }

                } catch (e: Exception) {
                    // Unmarked on failure so a later request for this season can retry.
                    synchronized(loadingEpisodes) {
                        loadingEpisodes.remove(seasonId)
                    }
                    LogHelper.e("loadSeasons", "Error loading seasons: $e")
                }
            }
        }

        override fun onGetChildren(
            session: MediaLibrarySession,
            controller: MediaSession.ControllerInfo,
            parentId: String,
            page: Int,
            pageSize: Int,
            params: MediaLibraryService.LibraryParams?
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {

            // page and pageSize aren't forwarded; loadChildren receives only the parent id, the
            // service, this callback, the controller, the deferred and params.
            LogHelper.d("onGetChildren", "Fetching children for $parentId")

            // Crează o instanță CompletableDeferred
            val deferredResult = CompletableDeferred<LibraryResult<ImmutableList<MediaItem>>>()

            // Lansează operațiunea asincronă
            CoroutineScope(Dispatchers.IO).launch {
                // The future is returned at once. loadChildren must complete deferredResult,
                // otherwise the browser waits on that future forever.
                loadChildren(parentId, this@AudioLibraryService, this@MySessionCallback, controller, deferredResult, params)
            }

            // Returnează un ListenableFuture din CompletableDeferred
            return deferredResult.asListenableFuture()
        }

        override fun onSubscribe(
            session: MediaLibraryService.MediaLibrarySession,
            controller: MediaSession.ControllerInfo,
            parentId: String,
            params: MediaLibraryService.LibraryParams?
        ): ListenableFuture<LibraryResult<Void>> {

            // Subscribing only records the id; it fetches nothing.
            LogHelper.d("onSubscribe", "Controller subscribed to: $parentId")
            // Memorează abonamentul pentru ID-ul părintelui
            synchronized(activeSubscriptions) {
                // Lets loadEpisodesAsync send its "season_<id>" notification; a second subscribe
                // to the same id changes nothing, the set holding it once.
                activeSubscriptions.add(parentId)
            }
            // Succeeds at once for any parent id.
            return Futures.immediateFuture(LibraryResult.ofVoid())
        }

        override fun onUnsubscribe(
            session: MediaLibraryService.MediaLibrarySession,
            controller: MediaSession.ControllerInfo,
            parentId: String
        ): ListenableFuture<LibraryResult<Void>> {

            LogHelper.d("onUnsubscribe", "Controller unsubscribed from: $parentId")
            // Elimină abonamentul pentru ID-ul părintelui
            synchronized(activeSubscriptions) {
                // Removing an absent id is a no-op.
                activeSubscriptions.remove(parentId)
            }
            return Futures.immediateFuture(LibraryResult.ofVoid())
        }

        override fun onGetLibraryRoot(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            params: MediaLibraryService.LibraryParams?
        ): ListenableFuture<LibraryResult<MediaItem>> {

            // A recent request asks for the item to offer for resumption instead of the browse
            // root.
            LogHelper.d(TAG, "onGetLibraryRoot with params: $params")

            // Order: stream with currentPlayingId, then playlist with the same id, then episode
            // with currentEpisodeId; the first match returns. Non-numeric ids skip their checks,
            // e.g. "7" with no stream 7 but playlist 7 returns the playlist item.
            if (params?.isRecent == true) {
                // Check for currently playing stream
                currentPlayingId?.toIntOrNull()?.let { streamId ->
                    AudioStreamsRepository.getStreamById(streamId)?.let { stream ->
                        val mediaItem =
                            createMediaItem(
                                stream.id.toString(),
                                stream.title,
                                stream.url_stream,
                                stream.playing_now.photo_url,
                                0,
                                "${stream.playing_now.artist} - ${stream.playing_now.track_name}"
                            )
                        LogHelper.d(TAG, "onGetLibraryRoot (isRecent): Found current stream ID: $streamId. Returning stream item.")
                        return Futures.immediateFuture(
                            LibraryResult.ofItem(
                                mediaItem,
                                params
                            )
                        )
                    }
                }

                // Check for currently playing playlist
                currentPlayingId?.toIntOrNull()?.let { playlistId ->
                    MyStation.playlists.find { it.id == playlistId }?.let { playlist ->
                        val mediaItem =
                            createMediaItem(
                                playlist.id.toString(),
                                playlist.title,
                                playlist.url_stream,
                                playlist.playing_now.photo_url,
                                0,
                                "${playlist.playing_now.artist} - ${playlist.playing_now.track_name}"
                            )
                        LogHelper.d(TAG, "onGetLibraryRoot (isRecent): Found current playlist ID: $playlistId. Returning playlist item.")
                        return Futures.immediateFuture(
                            LibraryResult.ofItem(
                                mediaItem,
                                params
                            )
                        )
                    }
                }

                // daca nu, check for currently playing episode ID
                currentEpisodeId?.toIntOrNull()?.let { episodeId ->
                    MyStation.episodes.find { it.id == episodeId }?.let { episode ->
                        val mediaItem =
                            createMediaItem(
                                episode.id.toString(),
                                episode.podcast_title,
                                episode.audio,
                                episode.poza,
                                episode.seconds_length,
                                episode.title
                            )
                        LogHelper.d(TAG, "onGetLibraryRoot (isRecent): Found current episode ID: $episodeId. Returning episode item.")
                        return Futures.immediateFuture(
                            LibraryResult.ofItem(
                                mediaItem,
                                params
                            )
                        )
                    }
                }
                // Nothing matched, so a recent request also gets the root.
                LogHelper.w(TAG, "onGetLibraryRoot (isRecent): No current/recent item found. Falling back to root.")
            }

            // Daca nu este nimic in recent -> root
            LogHelper.d(TAG, "onGetLibraryRoot: Returning library root.")
            // Browsers pass this media id back as parentId to list the top level.
            val libraryItem = MediaItem.Builder()
                .setMediaId("__ROOT__")
                .setMediaMetadata(MediaMetadata.Builder().setTitle("Radio App").setIsPlayable(true).setIsBrowsable(true).build())
                .build()
            // The caller's params are echoed back with the root.
            return Futures.immediateFuture(LibraryResult.ofItem(libraryItem, params))
        }

        /**
         * Same lookup order as the recent root. The list holds one item, starting at index 0,
         * position 0; the stream item uses the stream's photo_url for artwork, while the recent
         * root uses playing_now.photo_url.
         */
        override fun onPlaybackResumption(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo
        ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
            // Check for currently playing stream
            currentPlayingId?.toIntOrNull()?.let { streamId ->
                AudioStreamsRepository.getStreamById(streamId)?.let { stream ->
                    val mediaItem =
                        createMediaItem(
                            stream.id.toString(),
                            stream.title,
                            stream.url_stream,
                            stream.photo_url,
                            0,
                            "${stream.playing_now.artist} - ${stream.playing_now.track_name}"
                        )
                    return Futures.immediateFuture(
                        MediaSession.MediaItemsWithStartPosition(
                            ImmutableList.of(mediaItem),
                            0,
                            0
                        )
                    )
                }

                // Check for currently playing playlist
                MyStation.playlists.find { it.id == streamId }?.let { playlist ->
                    val mediaItem =
                        createMediaItem(
                            playlist.id.toString(),
                            playlist.title,
                            playlist.url_stream,
                            playlist.playing_now.photo_url,
                            0,
                            "${playlist.playing_now.artist} - ${playlist.playing_now.track_name}"
                        )
                    return Futures.immediateFuture(
                        MediaSession.MediaItemsWithStartPosition(
                            ImmutableList.of(mediaItem),
                            0,
                            0
                        )
                    )
                }
            }

            // check for currently playing episode ID
            currentEpisodeId?.toIntOrNull()?.let { episodeId ->
                MyStation.episodes.find { it.id == episodeId }?.let { episode ->
                    val mediaItem =
                        createMediaItem(
                            episode.id.toString(),
                            episode.podcast_title,
                            episode.audio,
                            episode.poza,
                            episode.seconds_length,
                            episode.title
                        )
                    return Futures.immediateFuture(
                        MediaSession.MediaItemsWithStartPosition(
                            ImmutableList.of(mediaItem),
                            0,
                            0
                        )
                    )
                }
            }

            // If no specific item is found, indicate that no item can be resumed.
            LogHelper.w(TAG, "onPlaybackResumption: No media item found to resume.")
            // Empty list when no id matches.
            return Futures.immediateFuture(
                MediaSession.MediaItemsWithStartPosition(
                    ImmutableList.of(), // Empty list
                    0, // Start index
                    0 // Start position
                )
            )
        }

        override fun onGetItem(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            mediaId: String
        ): ListenableFuture<LibraryResult<MediaItem>> {
            // Ids carry a kind prefix, e.g. "stream_7" gives stream 7; a non-numeric tail gives
            // null and ends in the error result.
            LogHelper.d(TAG, "onGetItem: $mediaId")

            // Exceptions are logged and fall through to the error result.
            try {
                when {
                    mediaId.startsWith("stream_") -> {
                        val streamId = mediaId.removePrefix("stream_").toIntOrNull()
                        streamId?.let { id ->
                            AudioStreamsRepository.getStreamById(id)?.let { stream ->
                                currentPlayingId = id.toString()
                                // The stream branch also sets currentPlayingId, so a lookup alone
                                // changes what the root and resumption callbacks report. The
                                // returned item's id is the number without its prefix.
                                return Futures.immediateFuture(
                                    LibraryResult.ofItem(
                                        createMediaItem(
                                            stream.id.toString(),
                                            stream.title,
                                            stream.url_stream,
                                            stream.playing_now.photo_url,
                                            0,
                                            "${stream.playing_now.artist} - ${stream.playing_now.track_name}"
                                        ), null
                                    )
                                )
                            }
                        }
                    }
                    // Episodes are searched in MyStation.episodes; this branch leaves
                    // currentEpisodeId as it is.
                    mediaId.startsWith("episode_") -> {
                        val episodeId = mediaId.removePrefix("episode_").toIntOrNull()
                        episodeId?.let { id ->
                            MyStation.episodes.find { it.id == id }?.let { episode ->
                                return Futures.immediateFuture(
                                    LibraryResult.ofItem(
                                        createMediaItem(
                                            episode.id.toString(),
                                            episode.podcast_title,
                                            episode.audio,
                                            episode.poza,
                                            episode.seconds_length,
                                            episode.title,
                                        ), null
                                    )
                                )
                            }
                        }
                    }
                    // Like the stream branch, it sets currentPlayingId to the playlist id.
                    mediaId.startsWith("playlist_") -> {
                        val playlistId = mediaId.removePrefix("playlist_").toIntOrNull()
                        playlistId?.let { id ->
                            MyStation.playlists.find { it.id == id }?.let { playlist ->
                                currentPlayingId = playlist.id.toString()
                                return Futures.immediateFuture(
                                    LibraryResult.ofItem(
                                        createMediaItem(
                                            playlist.id.toString(),
                                            playlist.title,
                                            playlist.url_stream,
                                            playlist.playing_now.photo_url,
                                            0,
                                            "${playlist.playing_now.artist} - ${playlist.playing_now.track_name}"
                                        ), null
                                    )
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                LogHelper.e(TAG, "Error in onGetItem: ${e.message}")
            }
            // Reached for an unknown prefix, an unparsable id or a lookup miss.
            return Futures.immediateFuture(LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE))
        }

        override fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>
        ): ListenableFuture<List<MediaItem>> {

            // Each item's prefix picks the call to the view model, which starts playback with
            // exactly one of stream, playlist or episode; ids with other prefixes, such as
            // "search_", only pass through.
            val addedItems = mediaItems.map { mediaItem ->

                if (mediaItem.mediaId.startsWith("stream_")) { // evita pe cele cu "search_" in fata
                    val streamId = mediaItem.mediaId.removePrefix("stream_").toIntOrNull()
                    streamId?.let { id ->
                        AudioStreamsRepository.getStreamById(id)?.let { stream ->
                            playbackViewModel.play(this@AudioLibraryService, stream, null, null)
                        }
                    }
                } else if (mediaItem.mediaId.startsWith("episode_")) {
                    val episodeId = mediaItem.mediaId.removePrefix("episode_").toIntOrNull()

                    LogHelper.d(TAG, "episodeId $episodeId")
                    // Episodes are looked up in MyStation.season.episodes, the last loaded season,
                    // not in MyStation.episodes used by the other callbacks.
                    val mediaItemEpisode = MyStation.season.episodes.find { it.id == episodeId }
                    LogHelper.d("AudioLibraryService episod", "$mediaItemEpisode")
                    mediaItemEpisode?.let {
                        playbackViewModel.play(this@AudioLibraryService, null, null, mediaItemEpisode)
                    }
                } else if (mediaItem.mediaId.startsWith("playlist_")) {
                    val playlistId = mediaItem.mediaId.removePrefix("playlist_").toIntOrNull()
                    LogHelper.d(TAG, "playlistId $playlistId")
                    // An unparsable id or no matching playlist skips playback.
                    playlistId?.let { id ->
                        MyStation.playlists.find { it.id == id }?.let { playlist ->
                            playbackViewModel.play(this@AudioLibraryService, null, playlist, null)
                        }
                    }
                }
                // Each input item is returned unchanged, one per input and in the same order.
                mediaItem
            }
            return Futures.immediateFuture(addedItems)
        }

        override fun onConnect(
            session: MediaSession,
            controller: MediaSession.ControllerInfo
        ): MediaSession.ConnectionResult {
            LogHelper.d("RadioScreenTab1","inside onConnect")
            // Rejecting here keeps controllers off the session until onCreate has built the
            // player.
            if (!this@AudioLibraryService::player.isInitialized) {
                return MediaSession.ConnectionResult.reject()
            }

            // The flag is set right after adding, so later connections reuse the listener already
            // on the player.
            if (!isListenerRegistered) {
                player.addListener(ConnectPlayerListener(this@AudioLibraryService))
                isListenerRegistered = true
            }

            // The base implementation accepts the controller with the default commands.
            return super.onConnect(session, controller)
        }
    }
}
