/*
 * Runs a now-playing bar that can expand into a full player screen, showing playback from either a
 * Media3 MediaController connected to AudioLibraryService or a Cast session run through
 * CastService. The controller is built asynchronously in onCreate, and most code that reads it
 * first checks ::mediaController.isInitialized, because the LiveData observers registered in
 * onViewCreated can fire before the future completes. Metadata from PlaybackViewModel and
 * AudioStreamsRepository is turned into a PlayerMetaData, kept in playerMetaData, and drawn onto
 * the binding's views, with Glide loading the artwork. A change of Cast state either hands the
 * current stream, playlist or episode to the receiver or brings playback back to the phone. A
 * self-rescheduling 200 ms loop updates the episode seek bar, and touch listeners resize
 * innerPlayerLayout to open and close the full screen.
 */
package radio.app.ui.components

import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.SeekBar

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.mediarouter.app.MediaRouteButton

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.analytics.FirebaseAnalytics

import kotlin.math.abs
import kotlin.math.roundToInt

import radio.app.MainActivity2
import radio.app.MyStation
import radio.app.R
import radio.app.databinding.CardPlayerBarBinding
import radio.app.helpers.DateTimeHelper
import radio.app.helpers.LogHelper
import radio.app.helpers.PreferencesHelper
import radio.app.models.PlaybackViewModel
import radio.app.models.PlayerMetaData
import radio.app.models.Playlist
import radio.app.models.Stream
import radio.app.playback.AudioLibraryService
import radio.app.playback.CastService
import radio.app.repositories.AudioStreamsRepository

/**
 * Expects to be hosted by MainActivity2. It casts context and activity to that class to reach the
 * shared binding, the two services, the stream list and the preroll flag, so any other host fails
 * with ClassCastException.
 */
class PlayerBarFragment : Fragment() {

    /**
     * The binding is nulled in onDestroy, not onDestroyView, and the seek-bar timer is cancelled
     * there first. Reading binding outside that window throws NullPointerException through the !!.
     */
    private var _binding: CardPlayerBarBinding? = null

    // This property is only valid between onCreateView and onDestroy.
    val binding get() = _binding!!

    /**
     * The future is created on first access, which is initializeMediaController during onCreate,
     * so requireContext() needs the fragment attached at that point. The token names
     * AudioLibraryService, so the controller talks to that service's session, and buildAsync
     * returns before the connection exists.
     */
    private val controllerFuture: ListenableFuture<MediaController> by lazy {
        val sessionToken = SessionToken(
            requireContext(),
            ComponentName(requireContext(), AudioLibraryService::class.java)
        )
        MediaController.Builder(requireContext(), sessionToken).buildAsync()
    }

    private val TAG = LogHelper.makeLogTag(PlayerBarFragment::class.java)

    /**
     * Set by the streams observer to the stream whose id equals
     * playbackViewModel.currentPlayingId. It is null when no stream matches, and stopEverything
     * clears it.
     */
    var stream: Stream? = null

    /**
     * Replaced as a whole by populateStreamList and by each streamsLiveData emission; this class
     * never changes the list in place.
     */
    var streams: List<Stream> = ArrayList()

    /**
     * Holds only the one-second sync posted by registerHandleForUpdateRequest, and stopEverything
     * clears it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept apart from handler so that removeCallbacksAndMessages(null) on the 200 ms seek-bar loop
     * does not drop a pending sync, and the reverse.
     */
    private val seekBarHandler = Handler(Looper.getMainLooper())
    /**
     * Logged by the pause observer and reset to 0 by stopEverything.
     */
    var stream_id = 0
    var thisIsPlaying = false

    /**
     * Holds the metadata most recently built or drawn. It is first set to an empty PlayerMetaData
     * in onViewCreated, then replaced by the metadata observer, updatePlayerMetadata and
     * populatePlayerBarWithDetails. Its play_uuid prefix decides whether the seek controls are
     * shown.
     */
    lateinit var playerMetaData: PlayerMetaData
    /**
     * Read from PreferencesHelper in onCreateView, and only when a context is present.
     */
    lateinit var color: String
    /**
     * Assigned on the main executor once controllerFuture completes. Until then
     * ::mediaController.isInitialized is false, which isPlayerControllerInitialized reports to
     * callers.
     */
    lateinit var mediaController: MediaController

    /**
     * Comes from PlaybackViewModel.getInstance() rather than a ViewModelProvider, so its lifetime
     * is not tied to this fragment's ViewModelStore.
     */
    private val playbackViewModel: PlaybackViewModel by lazy {
        PlaybackViewModel.getInstance()
    }

    var isConnecting = false

    /**
     * Added to the controller in initializeMediaController and removed in onDestroy. It overrides
     * no callbacks, so playback changes reach the UI through the LiveData observers instead.
     */
    private val controllerListener = object : Player.Listener {
    }

    /**
     * Bound in onViewCreated. Both onResume and castStateListener read it, and they rely on the
     * view having been created before the fragment resumes.
     */
    private lateinit var castButton: MediaRouteButton

    /**
     * Resolved on the first onResume. If getSharedInstance returns null, the fragment throws
     * IllegalStateException at that point instead of running without Cast.
     */
    private val castContext: CastContext by lazy {
        CastContext.getSharedInstance(requireContext())
            ?: throw IllegalStateException("CastContext not available. Check Cast SDK initialization.")
    }

    /**
     * Active only between onResume and onPause. It disables the route button while no Cast device
     * is visible and enables it for every other state.
     */
    private val castStateListener = CastStateListener { castState ->
        // Actualizează UI-ul pe baza castState
        castButton.isEnabled = castState != CastState.NO_DEVICES_AVAILABLE
    }

    /**
     * Lets code outside the fragment check whether the asynchronous controller has arrived before
     * calling methods that need it.
     */
    fun isPlayerControllerInitialized() = ::mediaController.isInitialized

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts connecting before any view exists. The completion callback calls
        // updatePlaybackState and updateMetadata, which read binding, so they depend on the view
        // existing by the time the future completes on the main thread.
        initializeMediaController()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Gives playerMetaData a value before the observers below are registered, so their
        // comparison and the seek-bar loop never read an uninitialized lateinit.
        playerMetaData = PlayerMetaData()
        // Hands this fragment to the host so the activity can call into it. The cast assumes the
        // host is MainActivity2.
        if (isAdded) {
            (context as MainActivity2).setPlayerController(this)
        }

        castButton = binding.root.findViewById(R.id.media_route_button)
        // Connects the route button to the Cast framework so that tapping it opens the device
        // picker.
        CastButtonFactory.setUpMediaRouteButton(requireContext(), castButton)

        LogHelper.d(
            TAG,
            "Fragment is added: ${isAdded}, isVisible: ${isVisible}, isResumed: ${isResumed}"
        )

        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed.
        // LiveData delivers its latest value on registration, so a recreated view is repainted
        // with the current metadata straight away.
        PlaybackViewModel.mediaMetadataLiveData.observe(viewLifecycleOwner) { metaData ->
            if (metaData != null) {
                LogHelper.d("populatePlayerBarWithDetails", "updatedMetaData Live $metaData")

                // The bar is made visible for anything except a video stream with no playlist or
                // episode current. In that video-only case the bar keeps whatever visibility it
                // had, and nothing in this observer hides it.
                if (playbackViewModel.currentPlayingStream?.type != "video" ||
                    playbackViewModel.currentPlayingPlaylist != null ||
                    playbackViewModel.currentPlayingEpisode != null
                ) {
                    // Show the player bar
                    binding.playerBarCard.visibility = View.VISIBLE
                }

                // Apelează metoda corespunzătoare pentru a actualiza UI-ul
                setBgColor(playbackViewModel.currentPlayingColor)

                // Repainting is skipped when the incoming value equals the held one under
                // PlayerMetaData's equals.
                if (playerMetaData != metaData) {
                    populatePlayerBarWithDetails(metaData)
                }

                // Stored even when equal, so later reads use the LiveData's own instance.
                playerMetaData = metaData
            } else {
                LogHelper.d(TAG, "Received null metadata")
            }
        }

        // The emitted Boolean is treated as "is playing": true shows the pause icon and false
        // shows the play icon, on both the bar and the full screen.
        PlaybackViewModel.pauseLiveData.observe(viewLifecycleOwner) { isPlaying ->
            LogHelper.d(
                TAG,
                "OBSERVER ${isPlaying} \n ${playbackViewModel.currentPlayingId} \n ${stream_id}"
            )

            // Each emission restarts the seek-bar loop from lastPosition. updatePlayerSeekBar
            // cancels any pending tick first, so only one loop is running.
            updatePlayerSeekBar(lastPosition)

            if (isPlaying) {
                binding.playIconType.setImageResource(R.drawable.pause_165_64)
                binding.playerScreenPlayType.setImageResource(R.drawable.pause_165_64)
            } else {
                binding.playIconType.setImageResource(R.drawable.play_fill_64)
                binding.playerScreenPlayType.setImageResource(R.drawable.play_fill_64)
            }
        }


        AudioStreamsRepository.streamsLiveData.observe(viewLifecycleOwner) { updatedStreams ->
            LogHelper.d("PlayerBarFragment", "updatedStreams $updatedStreams")

            streams = updatedStreams

            // Apelează metoda corespunzătoare pentru a actualiza UI-ul
            val stream = updatedStreams.find { it.id == playbackViewModel.currentPlayingId }

            this.stream = stream

            if (stream != null) {
                // SYNC METADATA
                if (::mediaController.isInitialized) {
                    // updatePlayerMetadata must run first, because updateUIForStream paints only
                    // from playerMetaData.
                    updatePlayerMetadata(stream = stream)
                    updateUIForStream()
                }
            }

        }

        // Overwrites the global MyStation.playlists with a mutable copy of the emitted list, then
        // looks up the current playlist by the same currentPlayingId used for streams.
        AudioStreamsRepository.playlistsLiveData.observe(viewLifecycleOwner) { updatedPlaylists ->
            MyStation.playlists = updatedPlaylists.toMutableList()

            // Apelează metoda corespunzătoare pentru a actualiza UI-ul
            val selectedPlaylist =
                MyStation.playlists.find { it.id == playbackViewModel.currentPlayingId }

            selectedPlaylist?.let {
                // SYNC METADATA
                if (::mediaController.isInitialized) {
                    updatePlayerMetadata(playlist = it)
                    updateUIForStream()
                }

            }


        }

        // Copies the receiver's playing state onto both play buttons through
        // updatePlaybackStateCast.
        CastService.isPlaying.observe(viewLifecycleOwner) { isPlaying ->
            updatePlaybackStateCast(isPlaying)
        }

        CastService.castState.observe(viewLifecycleOwner) {
            LogHelper.d("Cast", "ascult castState $it")
            when (it) {
                CastState.CONNECTED -> {

                    val castService = (activity as MainActivity2).castService
                    val audioLibraryService = (activity as MainActivity2).audioLibraryService

                    // The phone's playback is paused first so that the phone and the receiver do
                    // not play at the same time.
                    if (::mediaController.isInitialized && mediaController.isPlaying) {
                        playbackViewModel.pause(audioLibraryService)
                    }

                    // When the receiver already reports playing, nothing is loaded, so
                    // reconnecting to a session that is in progress keeps its current media.
                    if (CastService.isPlaying.value == true) {
                        return@observe
                    }


                    LogHelper.d(
                        "Cast",
                        "currentPlaying ${playbackViewModel.currentPlayingStream} \n${playbackViewModel.currentPlayingPlaylist} \n${playbackViewModel.currentPlayingEpisode}"
                    )

                    // The checks run in order: stream, then playlist, then episode, and only the
                    // first non-null one is sent to the receiver.
                    if (playbackViewModel.currentPlayingStream != null) {

                        // Video streams go through loadMediaVideo with the explicit type "video";
                        // all other streams go through loadMedia. A missing field becomes an empty
                        // string and a missing id becomes 0.
                        if (playbackViewModel.currentPlayingStream?.type == "video") {
                            castService?.loadMediaVideo(
                                playbackViewModel.currentPlayingStream?.title
                                    ?: "",
                                playbackViewModel.currentPlayingStream?.url_stream
                                    ?: "",
                                playbackViewModel.currentPlayingStream
                                    ?.playing_now?.track_name
                                    ?: "",
                                playbackViewModel.currentPlayingStream
                                    ?.playing_now?.artist
                                    ?: "",
                                playbackViewModel.currentPlayingStream
                                    ?.playing_now?.photo_url
                                    ?: "",
                                playbackViewModel.currentPlayingStream?.id ?: 0, "video"
                            )
                        } else {

                            castService?.loadMedia(
                                playbackViewModel.currentPlayingStream?.title
                                    ?: "",
                                playbackViewModel.currentPlayingStream?.url_stream
                                    ?: "",
                                playbackViewModel.currentPlayingStream
                                    ?.playing_now?.track_name
                                    ?: "",
                                playbackViewModel.currentPlayingStream
                                    ?.playing_now?.artist
                                    ?: "",
                                playbackViewModel.currentPlayingStream
                                    ?.playing_now?.photo_url
                                    ?: "",
                                playbackViewModel.currentPlayingStream?.id ?: 0
                            )
                        }
                    } else if (playbackViewModel.currentPlayingPlaylist != null) {
                        // A playlist is sent like an audio stream, with its own title, url_stream,
                        // playing_now fields and id.
                        castService?.loadMedia(
                            playbackViewModel.currentPlayingPlaylist?.title
                                ?: "",
                            playbackViewModel.currentPlayingPlaylist?.url_stream
                                ?: "",
                            playbackViewModel.currentPlayingPlaylist
                                ?.playing_now?.track_name
                                ?: "",
                            playbackViewModel.currentPlayingPlaylist
                                ?.playing_now?.artist
                                ?: "",
                            playbackViewModel.currentPlayingPlaylist
                                ?.playing_now?.photo_url
                                ?: "",
                            playbackViewModel.currentPlayingPlaylist?.id ?: 0
                        )
                    } else if (playbackViewModel.currentPlayingEpisode != null) {
                        // Episodes go out with an empty title, the podcast title in the track
                        // slot, the episode title in the artist slot, no id, their length in
                        // seconds and the phone's position.
                        castService?.loadMedia(
                            "",
                            playbackViewModel.currentPlayingEpisode?.audio
                                ?: "",
                            playbackViewModel.currentPlayingEpisode?.podcast_title
                                ?: "",
                            playbackViewModel.currentPlayingEpisode?.title
                                ?: "",
                            playbackViewModel.currentPlayingEpisode?.poza
                                ?: "",
                            null,
                            "",
                            playbackViewModel.currentPlayingEpisode
                                ?.seconds_length,
                            if (::mediaController.isInitialized) mediaController.currentPosition else 0
                        )
                    }

                    LogHelper.d("Cast", "cast state connected")
                }

                // Acts only when MainActivity2 reports both the cast service and the audio service
                // as bound. It then loads an empty item with id -1 and pauses the receiver, marks
                // the receiver as stopped, and restarts local playback with the current stream,
                // playlist and episode.
                CastState.NOT_CONNECTED -> {

                    LogHelper.d("Cast", "cast state NOT connected")

                    if ((activity as MainActivity2).isCastBound) {
                        if ((activity as MainActivity2).isBound) {
                            val castService = (activity as MainActivity2).castService
                            val audioLibraryService = (activity as MainActivity2).audioLibraryService

                            castService?.loadMedia("", "", "", "", "", -1)

                            castService.pause()

                            // Writes the mutable backing LiveData directly, so every observer of
                            // CastService.isPlaying, including the one above, sees the receiver as
                            // stopped.
                            CastService._isPlaying.value = false

                            playbackViewModel.play(
                                audioLibraryService,
                                playbackViewModel.currentPlayingStream,
                                playbackViewModel.currentPlayingPlaylist,
                                playbackViewModel.currentPlayingEpisode
                            )
                        }
                    }
                }
            }
        }

        // While casting, receiver positions drive the seek bar, and the 200 ms loop repeats the
        // last position between updates.
        CastService.streamPosition.observe(viewLifecycleOwner) { position ->
            updatePlayerSeekBar(position)
        }


    }

    /**
     * An empty color keeps the color saved earlier, so the views fall back to what
     * PreferencesHelper last stored. Color.parseColor throws IllegalArgumentException on a string
     * it cannot parse, such as a hex value without its leading #.
     */
    fun setBgColor(color: String) {
        LogHelper.d(TAG, "color $color")
        if (color != "") {
            PreferencesHelper.saveActiveStreamColor(requireContext(), color)
        }
        // Every view reads the saved value back rather than using the argument, so the bar, the
        // full screen and the tabs always share one color.
        binding.playerBarRadio.setTextColor(
            Color.parseColor(
                PreferencesHelper.getActiveStreamColor(
                    requireContext()
                )
            )
        )
        binding.playIcon.setColorFilter(
            Color.parseColor(
                PreferencesHelper.getActiveStreamColor(
                    requireContext()
                )
            )
        )

        binding.playerScreenSource.setTextColor(
            Color.parseColor(
                PreferencesHelper.getActiveStreamColor(
                    requireContext()
                )
            )
        )
        binding.playerScreenPlayIcon.setColorFilter(
            Color.parseColor(
                PreferencesHelper.getActiveStreamColor(
                    requireContext()
                )
            )
        )


        (activity as MainActivity2).binding.tabs.setTabTextColors(
            Color.WHITE,
            Color.parseColor(
                PreferencesHelper.getActiveStreamColor(
                    requireContext()
                )
            )
        )
        (activity as MainActivity2).binding.tabs.getTabAt(0)?.icon?.setColorFilter(
            Color.parseColor(
                PreferencesHelper.getActiveStreamColor(
                    requireContext()
                )
            ), PorterDuff.Mode.SRC_IN
        )
    }

    /**
     * The listener runs on the main executor, so the controller is assigned and the UI updated on
     * the main thread. get() does not block here, because the future has already completed when
     * the listener fires. Any failure, including a rejected connection, is logged and leaves
     * mediaController uninitialized.
     */
    private fun initializeMediaController() {
        LogHelper.d(TAG, "init media controller")
        controllerFuture.addListener(
            {
                try {
                    mediaController = controllerFuture.get()
                    mediaController.addListener(controllerListener)

                    // Sync initial state and metadata
                    updatePlaybackState()
                    // Draws the controller's current metadata right away, so the bar is not blank
                    // while it waits for the next LiveData emission.
                    updateMetadata(mediaController.mediaMetadata)
                    onControllerReady()
                } catch (e: Exception) {
                    LogHelper.e(TAG, "Error initializing MediaController: ${e.message}")
                }
            }, ContextCompat.getMainExecutor(requireContext())
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = CardPlayerBarBinding.inflate(inflater, container, false)

        if (context != null) {
            color = PreferencesHelper.getActiveStreamColor(
                context as MainActivity2
            )
        }

        // Seeds streams from the activity's list so that a lookup works before streamsLiveData
        // first emits.
        populateStreamList((activity as MainActivity2).streamList)

        // Set the height to 0
        binding.innerPlayerLayout.layoutParams.height = 0
        // Uses Resources.getSystem() display metrics, the same height the touch handlers use as
        // screenHeight, so the expanded layout and the drag calculations agree.
        binding.playerScreenContainer.minHeight =
            Resources.getSystem().displayMetrics.heightPixels

        // Scroll the player bar title which may not fit in the screen
        binding.playerBarTitle.isSelected = true

        // Attach the listeners for the player bar
        attachListeners()

        // The seek-bar listener is attached once for each view, and it only seeks for episodes.
        attachSeekbarActions()

        return binding.root
    }

    /**
     * Syncs the play icon again once the controller has arrived. The guard covers any call made
     * before that.
     */
    private fun onControllerReady() {
        if (::mediaController.isInitialized) {
            updatePlaybackState()
        }
    }

    /**
     * Logs a SELECT_CONTENT event with the content type, the id as a string, and the playing flag
     * as "true" or "false". It is skipped when there is no context, and any exception is caught
     * and logged, so a failure here does not reach playback code.
     */
    private fun doAnalyticsCalls(type: String, id: Int, playing: Boolean) {
        try {
            val bundle = Bundle().apply {
                putString(FirebaseAnalytics.Param.CONTENT_TYPE, type)
                putString(FirebaseAnalytics.Param.ITEM_ID, id.toString())
                putString("is_playing", playing.toString())
            }
            if (context != null) {
                FirebaseAnalytics.getInstance(requireContext())
                    .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "Error logging analytics: ${e.message}")
        }
    }

    /**
     * Reads isPlaying from the controller and updates only the bar's icon; playerScreenPlayType is
     * left unchanged.
     */
    private fun updatePlaybackState() {
        if (::mediaController.isInitialized) {
            val isPlaying = mediaController.isPlaying
            binding.playIconType.setImageResource(if (isPlaying) R.drawable.pause_165_64 else R.drawable.play_fill_64)
        }
    }

    /**
     * The Cast version updates both icons, because the receiver's state is not reflected anywhere
     * else.
     */
    private fun updatePlaybackStateCast(isPlaying: Boolean) {
        binding.playIconType.setImageResource(if (isPlaying) R.drawable.pause_165_64 else R.drawable.play_fill_64)
        binding.playerScreenPlayType.setImageResource(if (isPlaying) R.drawable.pause_165_64 else R.drawable.play_fill_64)
    }

    /**
     * Media3 metadata is mapped so that artist becomes the bar title and the full-screen title,
     * and title becomes the bar's source line. The artwork is loaded at two sizes: a 100 px
     * thumbnail for the bar and a 400 px high-priority image for the full screen. clearOnDetach
     * cancels each request when its view detaches.
     */
    private fun updateMetadata(metadata: MediaMetadata) {
        if (::mediaController.isInitialized) {
            LogHelper.d("populatePlayerBarWithDetails", "updateMetadata ${metadata.artworkUri}")

            binding.playerBarTitle.text = metadata.artist
            binding.playerBarRadio.text = metadata.title
            binding.playerScreenTitle.text = metadata.artist
            Glide.with(this)
                .load("${metadata.artworkUri}" + "?w=100")
                .centerCrop()
                .override(100)
                .into(binding.cardBannerPlayer)
                .clearOnDetach()
            Glide.with(this)
                .load("${metadata.artworkUri}" + "?w=400")
                .centerCrop()
                .override(400)
                .priority(Priority.HIGH)
                .into(binding.playerScreenSongLabel)
                .clearOnDetach()
        }
    }

    /**
     * Builds a new PlayerMetaData from the stream, or from the playlist when stream is null. With
     * both null, playerMetaData stays as it was and is only logged.
     */
    private fun updatePlayerMetadata(
        stream: Stream? = null,
        playlist: Playlist? = null
    ) {
        if (stream != null) {
            val metadata = PlayerMetaData()
            // How nume is derived: artist "A" with track "T" gives "A - T"; a null or empty artist
            // with track "T" gives "T"; a null or empty track gives the artist alone, even when
            // that is also empty.
            metadata.nume = "${stream.playing_now.artist} - ${stream.playing_now.track_name}"
            if (!stream.playing_now.track_name.isNullOrEmpty()) {
                if (stream.playing_now.artist.isNullOrEmpty()) {
                    metadata.nume = stream.playing_now.track_name
                }
            } else {
                metadata.nume = stream.playing_now.artist
            }
            metadata.artist = stream.playing_now.artist
            metadata.piesa = stream.playing_now.track_name
            metadata.sursa = stream.title
            // A stream keeps its own uuid as play_uuid, and that value decides later whether
            // updatePlayerSeekBar treats it as an episode.
            metadata.play_uuid = stream.uuid
            metadata.resource_id = stream.id
            metadata.emisiune.poza = stream.playing_now.photo_url

            // hasPreroll is set only when a preroll object exists. Its audio is copied as is,
            // while a null title or subtitle becomes an empty string.
            if (stream.preroll != null) {
                metadata.hasPreroll = true
                metadata.preroll.audio = stream.preroll!!.audio
                metadata.preroll.title = stream.preroll?.title ?: ""
                metadata.preroll.subtitle = stream.preroll?.subtitle ?: ""
            }

            playerMetaData = metadata
        } else {
            if (playlist != null) {

                val metadata = PlayerMetaData()
                metadata.nume = "${playlist.playing_now.artist} - ${playlist.playing_now.track_name}"
                if (!playlist.playing_now.track_name.isNullOrEmpty()) {
                    if (playlist.playing_now.artist.isNullOrEmpty()) {
                        metadata.nume = playlist.playing_now.track_name
                    }
                } else {
                    metadata.nume = playlist.playing_now.artist
                }
                metadata.artist = playlist.playing_now.artist
                metadata.piesa = playlist.playing_now.track_name
                metadata.sursa = playlist.title
                // Playlists get play_uuid "playlist_" followed by the id, which never starts with
                // "episode_", so their seek controls stay hidden.
                metadata.play_uuid = "playlist_${playlist.id}"
                metadata.resource_id = playlist.id
                metadata.emisiune.poza = playlist.playing_now.photo_url

                if (playlist.preroll != null) {
                    metadata.hasPreroll = true
                    metadata.preroll.audio = playlist.preroll!!.audio
                    metadata.preroll.title = playlist.preroll?.title ?: ""
                    metadata.preroll.subtitle = playlist.preroll?.subtitle ?: ""
                }

                playerMetaData = metadata
            }
        }

        LogHelper.d(
            "new_play updatePlayerMetadata", playerMetaData
        )
    }

    /**
     * Paints only from playerMetaData, so it must follow updatePlayerMetadata. Unlike
     * populatePlayerBarWithDetails, it leaves the schedule text and playerScreenIcon alone and
     * takes artwork only from emisiune.poza.
     */
    private fun updateUIForStream() {
        LogHelper.d(
            TAG,
            "updateUIForStream $playerMetaData"
        )

        binding.playerBarTitle.text = playerMetaData.nume
        binding.playerBarRadio.text = playerMetaData.sursa
        binding.playerScreenSource.text = playerMetaData.sursa
        binding.playerScreenTitle.text = playerMetaData.nume

        Glide.with(this)
            .load(playerMetaData.emisiune.poza + "?w=100")
            .centerCrop()
            .override(100)
            .into(binding.cardBannerPlayer)
            .clearOnDetach()

        Glide.with(this)
            .load(playerMetaData.emisiune.poza + "?w=400")
            .centerCrop()
            .override(400)
            .priority(Priority.HIGH)
            .into(binding.playerScreenSongLabel)
            .clearOnDetach()
    }

    private fun attachListeners() {
        // The toggle is based on the local controller's isPlaying and does nothing until the
        // controller exists. Resuming passes the view model's current stream, playlist and episode
        // back to play.
        binding.playIcon.setOnClickListener {
            // Logic pentru redarea/pause-ul playerului

            val audioLibraryService =
                (activity as MainActivity2).audioLibraryService

            if (::mediaController.isInitialized) {
                if (mediaController.isPlaying) {
                    LogHelper.d(TAG, "player_pause")
                    playbackViewModel.pause(audioLibraryService)
                } else {
                    playbackViewModel.play(
                        audioLibraryService,
                        playbackViewModel.currentPlayingStream,
                        playbackViewModel.currentPlayingPlaylist,
                        playbackViewModel.currentPlayingEpisode
                    )
                }

                val castService = (activity as MainActivity2).castService

                // When a Cast session is connected, the receiver is toggled as well, based on
                // CastService.isPlaying rather than on the local state.
                if (CastService.castState.value == CastState.CONNECTED) {
                    if (CastService.isPlaying.value == true) {
                        LogHelper.d("Cast", "pause")
                        castService.pause()
                    } else {
                        LogHelper.d("Cast", "play")
                        castService.play()
                    }

                    return@setOnClickListener
                }
            }
        }

        // Works like the bar button, except that resuming calls play with stream, playlist and
        // episode all null instead of the current ones.
        binding.playerScreenPlayIcon.setOnClickListener {
            // Logic pentru redarea/pause-ul playerului

            val audioLibraryService =
                (activity as MainActivity2).audioLibraryService

            if (::mediaController.isInitialized) {
                if (mediaController.isPlaying) {
                    LogHelper.d(TAG, "player_pause")
                    playbackViewModel.pause(audioLibraryService)
                } else {
                    playbackViewModel.play(
                        audioLibraryService,
                        stream = null,
                        playlist = null,
                        episode = null
                    )
                }

                val castService = (activity as MainActivity2).castService

                if (CastService.castState.value == CastState.CONNECTED) {
                    if (CastService.isPlaying.value == true) {
                        LogHelper.d("Cast", "pause")
                        castService.pause()
                    } else {
                        LogHelper.d("Cast", "play")
                        castService.play()
                    }

                    return@setOnClickListener
                }
            }
        }

        // Touch listeners are used so that drags can resize the full-screen layout. Their
        // properties are initialized when the fragment is constructed, before onCreateView, so
        // they are ready here.
        binding.playerBarCard.setOnTouchListener(this.handleTouchPlayerBar)
        binding.playerScreenCloseButton.setOnTouchListener(this.handleClickClosePlayer)

        binding.playerScreenForwardButton.setOnClickListener {
            // Jumps 30 s ahead, starting from the receiver's position when casting and from the
            // controller's position otherwise, and clamps the target to one millisecond before
            // contentDuration. For example, at 100 000 ms with a 110 000 ms duration, the target
            // 130 000 becomes 109 999.
            val currentPosition = if (CastService.castState.value == CastState.CONNECTED) CastService.streamPosition.value ?: 0L else mediaController.currentPosition
            var newPosition = currentPosition + 30000

            if (newPosition > mediaController.contentDuration)
                newPosition = mediaController.contentDuration - 1

            // The local controller is seeked even while casting, which keeps its position in step
            // with the receiver's.
            mediaController.seekTo(newPosition)

            if (CastService.castState.value == CastState.CONNECTED) {
                val castService = (activity as MainActivity2).castService
                castService.seekTo(newPosition)
                return@setOnClickListener
            }
        }
        binding.playerScreenBackwardButton.setOnClickListener {
            val currentPosition = if (CastService.castState.value == CastState.CONNECTED) CastService.streamPosition.value ?: 0L else mediaController.currentPosition
            // Steps back 10 s and stops at 0: from 4 000 ms the target of -6 000 becomes 0.
            var newPosition = currentPosition - 10000

            if (newPosition < 0)
                newPosition = 0

            mediaController.seekTo(newPosition)

            if (CastService.castState.value == CastState.CONNECTED) {
                val castService = (activity as MainActivity2).castService
                castService.seekTo(newPosition)
                return@setOnClickListener
            }
        }
    }

    /**
     * The position in milliseconds last used by the seek-bar loop. It comes from the controller
     * when not casting and from the cast position otherwise.
     */
    private var lastPosition = 0L

    /**
     * Updates the UI only when the controller and the metadata exist or a Cast session is
     * connected. For episodes, and while those conditions are false, it reschedules itself. The
     * early return for other content stops the loop until something calls this again, such as the
     * pause observer.
     */
    private fun updatePlayerSeekBar(castPosition: Long?) {

        if ((::mediaController.isInitialized && ::playerMetaData.isInitialized) ||
            (CastService.castState.value == CastState.CONNECTED)
        ) {
            if (CastService.castState.value != CastState.CONNECTED) {
                lastPosition = mediaController.currentPosition
            } else {
                // While casting, the argument is the position, and null counts as 0.
                lastPosition = castPosition ?: 0L
            }

            LogHelper.d(
                "AA_CRASH_updatePlayerSeekBar", "current position $lastPosition"
            )

            if (context != null) {
                // Only content whose play_uuid starts with "episode_" gets seek controls. Anything
                // else clears the time text, hides the seek bar and both skip buttons, and
                // returns.
                if (!playerMetaData.play_uuid.startsWith("episode_")) {
                    binding.playerScreenProgressTime.text = ""
                    binding.playerScreenProgressSeekbar.visibility =
                        View.GONE
                    binding.playerScreenBackwardButton.visibility =
                        View.GONE
                    binding.playerScreenForwardButton.visibility =
                        View.GONE

                    return
                } else {
                    if (!playerMetaData.play_uuid.startsWith("episode_")) {
                        return
                    }

                    // Milliseconds are rounded to whole seconds: 61 499 ms gives 61 and 61 500 ms
                    // gives 62.
                    val seconds = (lastPosition.toFloat() / 1000).roundToInt()
                    val timeToDisplay = DateTimeHelper.convertToMinutesAndHours(seconds)
                    // Writes the formatted position into emisiune.start_time, changing the shared
                    // playerMetaData object in place.
                    playerMetaData.emisiune.start_time = timeToDisplay
                    binding.playerScreenProgressSeekbar.visibility = View.VISIBLE
                    binding.playerScreenBackwardButton.visibility = View.VISIBLE
                    binding.playerScreenForwardButton.visibility = View.VISIBLE
                    binding.playerScreenProgressTime.text =
                        (timeToDisplay + " / " + playerMetaData.emisiune.end_time)

                    try {
                        // Progress is a percentage of seconds_length: 90 s into a 600 s episode
                        // gives 15. With a length of 0, position 0 gives NaN and roundToInt
                        // throws, which the catch logs; a positive position gives infinity, which
                        // roundToInt turns into Int.MAX_VALUE and the SeekBar clamps to its
                        // maximum.
                        binding.playerScreenProgressSeekbar.progress =
                            ((seconds.toFloat() / playerMetaData.emisiune.seconds_length.toFloat()) * 100.0f).roundToInt()
                        // Only logged. It is true only when seconds equals seconds_length minus 1,
                        // for example 599 of 600.
                        val eligibleForAnalytics =
                            seconds.toFloat() == (playerMetaData.emisiune.seconds_length.toFloat() - 1)
                        LogHelper.d("alex_seek_position", eligibleForAnalytics)
                    } catch (e: Exception) {
                        LogHelper.d("Exception found", e)
                    }

                    // With a preroll, the bar's episode line shows the time only after
                    // MainActivity2 reports prerollFinished; without a preroll it is set on every
                    // tick. The isAdded check comes before the context cast.
                    if (isAdded && playerMetaData.hasPreroll && (context as MainActivity2).prerollFinished) {
                        binding.playerBarEmisiune.text =
                            (timeToDisplay + " / " + playerMetaData.emisiune.end_time)
                    }
                    if (!playerMetaData.hasPreroll) {
                        binding.playerBarEmisiune.text =
                            (timeToDisplay + " / " + playerMetaData.emisiune.end_time)
                    }
                }
            }
        }

        // Schedule the next update after a delay, in place of a pending one, so that one 200 ms
        // loop runs however often this is called
        seekBarHandler.removeCallbacksAndMessages(null)
        seekBarHandler.postDelayed(
            {
                // It passes back `lastPosition`, so while casting the same position repeats
                // until streamPosition delivers a new one.
                updatePlayerSeekBar(lastPosition)
            },
            200
        )
    }

    /**
     * The listener only reacts to user drags on episodes, seeking both the controller and, when
     * connected, the receiver.
     */
    private fun attachSeekbarActions() {
        binding.playerScreenProgressSeekbar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                if (::mediaController.isInitialized && ::playerMetaData.isInitialized) {
                    // Seeks happen only for user drags, so the loop's own progress writes do not
                    // feed back into seekTo.
                    if (fromUser) {
                        if (playerMetaData.play_uuid.startsWith("episode_")) {
                            // Integer arithmetic runs left to right and truncates to whole seconds
                            // before multiplying by 1000L. A 600 s episode at 15 % gives
                            // 600*15/100 = 90, which is 90 000 ms. A 125 s episode at 33 % gives
                            // 4125/100 = 41, which is 41 000 ms.
                            val seekToMs =
                                playerMetaData.emisiune.seconds_length * progress / 100 * 1000L

                            LogHelper.d("alex_seekTo", seekToMs)
                            LogHelper.d("alex_progress", progress)
                            mediaController.seekTo(seekToMs)

                            // While casting, the receiver is seeked to the same millisecond value.
                            if (CastService.castState.value == CastState.CONNECTED) {
                                val castService = (activity as MainActivity2).castService
                                castService.seekTo(seekToMs)
                                return
                            }
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    /**
     * Stops the seek-bar loop and releases the controller before its future; releaseFuture also
     * covers a controller that was still being built. The binding is dropped only here.
     */
    override fun onDestroy() {
        super.onDestroy()
        seekBarHandler.removeCallbacksAndMessages(null)

        if (::mediaController.isInitialized) {
            mediaController.removeListener(controllerListener)
            mediaController.release()
        }

        MediaController.releaseFuture(controllerFuture)
        // Clear the binding reference
        _binding = null
    }

    /**
     * Raw screen Y of the most recent ACTION_DOWN. Both touch listeners share it, and it is set
     * back to 0 when a gesture ends.
     */
    var initialStartingPointY: Int = 0

    /**
     * Dragging up from the bar grows innerPlayerLayout to follow the finger, and releasing either
     * expands it fully or leaves it. Returning true consumes every event, so the card receives no
     * click events of its own.
     */
    private val handleTouchPlayerBar = OnTouchListener { _, motionEvent ->

        val innerPlayerLayout = binding.innerPlayerLayout
        val playerBarCard = binding.playerBarCard
        val tabs =
            requireActivity().findViewById<View>(R.id.tabs)

        // rawY is measured from the screen, so it lines up with screenHeight from the system
        // metrics. If reading it fails, 0 is used.
        val currentYPos: Int = try {
            motionEvent.rawY.toInt()
        } catch (e: Exception) {
            LogHelper.d("Exception found", e)
            0
        }
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels

        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                LogHelper.i(TAG, "touched down ( $currentYPos)")
                initialStartingPointY = currentYPos
            }

            MotionEvent.ACTION_MOVE -> {

                // The height below the finger: on a 2 000 px screen, a finger at y 1 400 gives
                // 600.
                val newHeight = screenHeight - currentYPos

                // The layout grows only while the finger is above its touch-down point and the
                // space left after the bar card and the tabs is positive, for example 600 − 150 −
                // 120 = 330 px. Any other move collapses it to 0.
                if (currentYPos < this.initialStartingPointY && (newHeight - playerBarCard.layoutParams.height - tabs.layoutParams.height) > 0) {
                    innerPlayerLayout.layoutParams.height =
                        newHeight - playerBarCard.layoutParams.height - tabs.layoutParams.height

                    innerPlayerLayout.requestLayout()
                } else {
                    innerPlayerLayout.layoutParams.height = 0
                    innerPlayerLayout.requestLayout()
                }
                LogHelper.i(TAG, "moving: ($currentYPos)")
            }

            MotionEvent.ACTION_UP -> {
                LogHelper.i(TAG, "touched up ( $currentYPos)")
                LogHelper.i(TAG, abs(this.initialStartingPointY - currentYPos))

                // Integer percentage of the screen lying below the finger: a release at y 1 600 on
                // a 2 000 px screen gives 400*100/2000 = 20, which is past the threshold of 15. A
                // release less than 10 px from the touch-down point counts as a tap.
                val swipeDownPercentage = ((screenHeight - currentYPos) * 100 / screenHeight)

                // Expand the full player after a long enough swipe or a tap
                if (swipeDownPercentage > 15 || abs(this.initialStartingPointY - currentYPos) < 10) {

                    // Animates from the current measured height to the full screen height over 800
                    // ms. Reassigning layoutParams on each frame triggers a new layout pass.
                    val animator = ValueAnimator.ofInt(innerPlayerLayout.measuredHeight, screenHeight)
                    animator.addUpdateListener { valueAnimator ->
                        val value = valueAnimator.animatedValue as Int
                        innerPlayerLayout.layoutParams.height = value
                        innerPlayerLayout.layoutParams = innerPlayerLayout.layoutParams
                    }
                    animator.duration = 800L
                    animator.start()

                    // The bar card shrinks to 0 over 250 ms, starting after 50 ms, so the bar
                    // collapses while the full screen opens.
                    val animator2 = ValueAnimator.ofInt(playerBarCard.measuredHeight, 0)
                    animator2.addUpdateListener { valueAnimator ->
                        val value = valueAnimator.animatedValue as Int
                        playerBarCard.layoutParams.height = value
                        playerBarCard.layoutParams = playerBarCard.layoutParams
                    }
                    animator2.duration = 250L
                    animator2.startDelay = 50L
                    animator2.start()

                    innerPlayerLayout.requestLayout()
                }

                // Cleared so that the next gesture starts from its own ACTION_DOWN.
                this.initialStartingPointY = 0
            }
        }

        true
    }

    /**
     * Closes the full screen from the close button. Every event first sets innerPlayerLayout to
     * the screen height. ACTION_MOVE then follows the finger downward, and ACTION_UP animates the
     * layout to 0 while the bar card comes back.
     */
    private val handleClickClosePlayer = OnTouchListener { _, motionEvent ->

        val innerPlayerLayout = binding.innerPlayerLayout
        val playerBarCard = binding.playerBarCard

        val currentYPos: Int = try {
            motionEvent.rawY.toInt()
        } catch (e: Exception) {
            LogHelper.d("Exception found", e)
            0
        }
        // Reset on every event before the switch, so on ACTION_MOVE the comparison is against 0
        // and any Y above 0 that is still on screen counts as a downward drag.
        initialStartingPointY = 0
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels

        // Request layout update
        innerPlayerLayout.layoutParams.height = screenHeight
        innerPlayerLayout.requestLayout()

        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                LogHelper.i(TAG, "touched down ( $currentYPos)")
                initialStartingPointY = currentYPos
            }

            MotionEvent.ACTION_MOVE -> {
                if (currentYPos > initialStartingPointY && currentYPos < screenHeight) {
                    // The height left below the finger: y 500 on a 2 000 px screen leaves 1 500.
                    innerPlayerLayout.layoutParams.height = screenHeight - currentYPos

                    // Request layout update
                    innerPlayerLayout.requestLayout()
                } else {
                    innerPlayerLayout.layoutParams.height = 0

                    // Request layout update
                    innerPlayerLayout.requestLayout()
                }
                LogHelper.i(TAG, "moving: ($currentYPos)")
            }

            MotionEvent.ACTION_UP -> {

                // Closes over 700 ms from whatever height the drag reached.
                val animator =
                    ValueAnimator.ofInt(innerPlayerLayout.measuredHeight, 0)
                animator.addUpdateListener { valueAnimator ->
                    val value = valueAnimator.animatedValue as Int
                    innerPlayerLayout.layoutParams.height = value
                    innerPlayerLayout.layoutParams = innerPlayerLayout.layoutParams
                }
                animator.duration = 700L
                animator.start()


                // The animation ends on WRAP_CONTENT, so after its 250 ms delay and 250 ms run the
                // card is back to wrapping its content.
                val animator2 =
                    ValueAnimator.ofInt(0, WRAP_CONTENT)
                animator2.addUpdateListener { valueAnimator ->
                    val value = valueAnimator.animatedValue as Int
                    playerBarCard.layoutParams.height = value
                    playerBarCard.layoutParams = playerBarCard.layoutParams
                }
                animator2.duration = 250L
                animator2.startDelay = 250L
                animator2.start()

                initialStartingPointY = 0
            }
        }

        true
    }

    /**
     * Stops the local controller, empties its item list, cancels the pending sync request and
     * forgets the current stream. The seek-bar loop and any Cast session are not touched.
     */
    fun stopEverything() {
        if (::mediaController.isInitialized) {
            mediaController.stop()
            mediaController.clearMediaItems()
        }
        handler.removeCallbacksAndMessages(null)
        LogHelper.d("new_play stopEverything")
        stream = null
        stream_id = 0
    }

    override fun onResume() {
        super.onResume()
        // Registration here is paired with removal in onPause. The button is enabled on each
        // resume and stays enabled until the listener reports NO_DEVICES_AVAILABLE.
        castContext.addCastStateListener(castStateListener)
        castButton.isEnabled = true // Update UI
    }

    override fun onPause() {
        super.onPause()
        castContext.removeCastStateListener(castStateListener)
    }

    fun populateStreamList(streams: List<Stream>) {
        // Stores the caller's list reference as it is.
        this.streams = streams
    }

    fun populatePlayerBarWithDetails(metaData: PlayerMetaData) {

        // Returns without touching any view when the fragment is not added, because both binding
        // and Glide.with(this) depend on an attached fragment.
        if (!isAdded) return

        LogHelper.d("populatePlayerBarWithDetails", "populatePlayerBarWithDetails $metaData")
        binding.playerBarTitle.text = metaData.nume
        binding.playerBarRadio.text = metaData.sursa
        binding.playerScreenSource.text = metaData.sursa
        binding.playerScreenTitle.text = metaData.nume

        // Cleared here; for episodes, the seek-bar loop fills it again with the elapsed time.
        binding.playerBarEmisiune.text = ""

        // The schedule is built only when emisiune.titlu is not empty: the title, a newline, then
        // start and end joined by " to ", for example "Show \n 08:00 to 10:00".
        val schedule = if (metaData.emisiune.titlu != "") {
            metaData.emisiune.titlu + " \n " + metaData.emisiune.start_time + " to " + metaData.emisiune.end_time
        } else {
            ""
        }
        binding.playerScreenSchedule.text = schedule

        LogHelper.d(TAG, "metadata emisiune poza ${metaData.emisiune.poza}")

        // Artwork uses emisiune.poza and falls back to poza when that is empty. The full-screen
        // station icon at 1038 always uses poza.
        Glide.with(this)
            .load((if (metaData.emisiune.poza != "") metaData.emisiune.poza else metaData.poza) + "?w=100")
            .centerCrop()
            .override(100)
            .into(binding.cardBannerPlayer)
            .clearOnDetach()

        Glide.with(this)
            .load(metaData.poza + "?w=100")
            .centerCrop()
            .override(100)
            .priority(Priority.HIGH)
            .into(binding.playerScreenIcon)
            .clearOnDetach()

        Glide.with(this)
            .load((if (metaData.emisiune.poza != "") metaData.emisiune.poza else metaData.poza) + "?w=400")
            .centerCrop()
            .override(400)
            .into(binding.playerScreenSongLabel)
            .clearOnDetach()

        // Kept as the current metadata for the seek-bar loop and for updateUIForStream.
        playerMetaData = metaData
    }

    // Schedule a playing state sync on the main thread
    private fun registerHandleForUpdateRequest() {
        // At most one sync is pending at a time, because a new request cancels the previous one.
        handler.removeCallbacksAndMessages(null)

        // After 1 s, and only if the fragment is still added and the controller exists, syncs
        // again from the controller. checkPlayingStateAndSync re-arms this while playing, which
        // gives a one-second polling loop that ends once playback stops.
        handler.postDelayed({
            if (isAdded) {
                // Metadata playing and sync
                if (::mediaController.isInitialized) {
                    checkPlayingStateAndSync(null)
                }
            }
        }, 1000L)
    }

    /**
     * With metaData null, builds a minimal PlayerMetaData whose nume is the controller's artist
     * and whose sursa is its title, each falling back to an empty string, so the schedule and
     * artwork fields keep their defaults.
     */
    fun checkPlayingStateAndSync(metaData: PlayerMetaData?) {
        if (::mediaController.isInitialized) {

            LogHelper.d(
                "playing and sync",
                "checkPlayingStateAndSync ${mediaController.mediaMetadata.artist}"
            )

            // Read once, before the icon update, and used below to decide whether to keep polling.
            val playing = mediaController.isPlaying

            updatePlaybackState()

            if (metaData != null) {
                populatePlayerBarWithDetails(metaData)
            } else {
                mediaController.mediaMetadata?.let {
                    val metadata = PlayerMetaData()
                    metadata.nume = it.artist?.toString() ?: ""
                    metadata.sursa = it.title?.toString() ?: ""

                    populatePlayerBarWithDetails(metadata)
                }
            }

            // Polling continues only while playing; a paused controller lets the loop lapse until
            // something calls this method again.
            if (playing) {
                registerHandleForUpdateRequest()
            }
        }
    }

}
