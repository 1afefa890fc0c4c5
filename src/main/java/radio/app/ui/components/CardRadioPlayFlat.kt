/*
 * A LinearLayout card that shows either a radio playlist or a podcast episode: a banner image, a
 * title and a length, a play/stop icon and, for episodes, a download/delete/downloaded action
 * icon. The constructor chosen sets the mode. The playlist constructor finds the playlist in
 * MyStation.playlists and runs initPlaylist. The episode constructors store the episode, an
 * optional podcast and from_live, then run initEpisode. Both init paths inflate the same layout,
 * fill it and wire the play icon. The play icon sends play and pause through the shared
 * PlaybackViewModel, and also through the activity's CastService when a cast session is connected.
 * Once attached, the card watches LiveData for play state and redraws its icon. Most paths cast
 * the context or activity to MainActivity2, so the card needs that host.
 */
package radio.app.ui.components

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.google.android.gms.cast.framework.CastState
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import radio.app.MainActivity2
import radio.app.MyStation
import radio.app.R
import radio.app.helpers.FileHelper
import radio.app.helpers.LogHelper
import radio.app.models.PlaybackViewModel
import radio.app.models.Playlist
import radio.app.models.Podcast
import radio.app.models.PodcastSeason
import radio.app.playback.CastService
import radio.app.repositories.AudioStreamsRepository
import radio.app.ui.main.PodcastLatestAudiosFragment

/**
 * The XML constructors only inflate the layout and leave playlist and episode unset, so
 * changeRadioCard and the click handlers need a card built by one of the other constructors.
 */
class CardRadioPlayFlat : LinearLayout {
    private val TAG = LogHelper.makeLogTag(CardRadioPlayFlat::class.java)
    /**
     * In episode mode this holds a blank Playlist. playButtonListener tells the modes apart by
     * whether episode.title or playlist.title is empty.
     */
    lateinit var playlist: Playlist
    /**
     * Set only by the playlist constructor; it stays null for episode and XML-built cards.
     */
    var playlist_id: Int? = null
    lateinit var episode: PodcastSeason.PodcastEpisode

    private var activity: FragmentActivity? = null
    /**
     * Shared instance, so currentPlayingId reflects whatever is playing anywhere in the app, not
     * only on this card.
     */
    private val playbackViewModel by lazy {
        PlaybackViewModel.getInstance()
    }
    private var podcast: Podcast? = null
    /**
     * Decides which tab container receives the podcast fragment, and is passed on to that
     * fragment.
     */
    private var from_live: Boolean = false

    constructor(
        context: Context, playlist_id: Int, viewLifecycleOwner: LifecycleOwner,
        activity: FragmentActivity?
    ) : super(context) {
        this.playlist_id = playlist_id
        // The !! throws if no playlist with this id is loaded in MyStation.playlists, so callers
        // must pass an id from that list.
        this.playlist = MyStation.playlists.find { it.id == playlist_id }!!
        LogHelper.d("dev_playlistID_playlist", playlist_id, " ", playlist)
        // A fresh episode is stored so the lateinit field is set before changeRadioCard and the
        // play click read episode.id and episode.title.
        this.episode = PodcastSeason.PodcastEpisode()
        this.activity = activity
        initPlaylist(playlist, viewLifecycleOwner)
    }

    /**
     * Inflation only; no data is bound and no play listener is wired for cards built from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    constructor(
        context: Context,
        episode: PodcastSeason.PodcastEpisode,
        viewLifecycleOwner: LifecycleOwner,
        activity: FragmentActivity?
    ) : super(context) {
        this.episode = episode
        this.playlist = Playlist()
        this.activity = activity
        initEpisode(episode, viewLifecycleOwner)
    }

    constructor(
        context: Context,
        episode: PodcastSeason.PodcastEpisode,
        podcast: Podcast,
        viewLifecycleOwner: LifecycleOwner,
        activity: FragmentActivity?
    ) : super(context) {
        this.episode = episode
        this.playlist = Playlist()
        this.podcast = podcast
        this.activity = activity
        initEpisode(episode, viewLifecycleOwner)
    }

    constructor(
        context: Context,
        episode: PodcastSeason.PodcastEpisode,
        podcast: Podcast,
        from_live: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        activity: FragmentActivity?
    ) : super(context) {
        this.episode = episode
        this.podcast = podcast
        this.playlist = Playlist()
        this.from_live = from_live
        this.activity = activity
        initEpisode(episode, viewLifecycleOwner)
    }


    constructor(
        context: Context,
        episode: PodcastSeason.PodcastEpisode,
        from_live: Boolean,
        viewLifecycleOwner: LifecycleOwner
    ) : super(context) {
        this.episode = episode
        this.from_live = from_live
        this.playlist = Playlist()
        // No activity is passed here, so the hosting one is taken from the context.
        this.activity = context as? FragmentActivity

        initEpisode(episode, viewLifecycleOwner)
    }

    /**
     * attachToRoot is true, so the inflated views become children of this card and the
     * findViewById calls elsewhere can reach them.
     */
    private fun init() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.card_radio_play_flat, this, true)
    }

    /**
     * Observers are added here because findViewTreeLifecycleOwner only finds an owner once the
     * view is in a window. Each observer is tied to that owner, so it stops when the owner is
     * destroyed.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val owner = findViewTreeLifecycleOwner()
        if (owner != null) {
            // On a pause-state change, the icon is redrawn against whatever id the view model
            // currently reports as playing.
            PlaybackViewModel.pauseLiveData.observe(owner) { isPlaying ->
                LogHelper.d(TAG, "play/pause state changed: $isPlaying")
                changeRadioCard(isPlaying, playbackViewModel.currentPlayingId)
            }

            // Cast playback state drives the same icon, so the icon shows whichever of the two
            // sources changed last.
            CastService.isPlaying.observe(owner) { isPlaying ->
                changeRadioCard(isPlaying, playbackViewModel.currentPlayingId)
            }
        } else {
            LogHelper.w(TAG, "No LifecycleOwner found for CardRadioPlayFlat")
        }
    }

    /**
     * Example: for an episode card with id 12, playingId 12 with isPlaying true gives the stop
     * icon, and with isPlaying false the play icon. playingId 5 gives the play icon whatever
     * isPlaying is.
     */
    fun changeRadioCard(isPlaying: Boolean, playingId: Int) {
        // Only the card whose playlist or episode is playing shows the stop icon
        if (playingId != playlist.id && playingId != episode.id) {
            LogHelper.d(TAG, "playingId != stream?.id")
            findViewById<ImageView>(R.id.flat_card_play_icon).setImageResource(R.drawable.ic_play_symbol_white_54dp)
        } else if (isPlaying) {
            LogHelper.d(TAG, "isPlaying")
            findViewById<ImageView>(R.id.flat_card_play_icon).setImageResource(R.drawable.ic_stop_symbol_white_54dp)
        } else {
            LogHelper.d(TAG, "!isPlaying")
            findViewById<ImageView>(R.id.flat_card_play_icon).setImageResource(R.drawable.ic_play_symbol_white_54dp)
        }
    }

    /**
     * Binds a playlist: hides the action icon and the size text, loads the first media image, sets
     * the title, and keeps the playlist field in step with the repository.
     */
    private fun initPlaylist(playlist: Playlist, viewLifecycleOwner: LifecycleOwner) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.card_radio_play_flat, this, true)


        findViewById<LinearLayout>(R.id.card_radio_play_container).setOnClickListener({
        })
        findViewById<ImageView>(R.id.flat_card_action_icon).visibility = View.GONE

        // media[0] throws if the playlist has no media. An empty filename skips the load and
        // leaves the layout's own banner.
        if (playlist.media[0].filename != "")
            // The URL asks for a 400-wide image and override(400) decodes it at 400 pixels.
            // clearOnDetach cancels the request when the banner leaves the window.
            Glide.with(this)
                .load(playlist.media[0].filename + "?w=400")
                .centerCrop()
                .priority(Priority.HIGH)
                .override(400)
                .into(findViewById<ImageView>(R.id.card_banner)).clearOnDetach()
        // The fallback title is used only when playlist.title is null.
        findViewById<TextView>(R.id.flat_card_text_title).text = playlist.title ?: "EPISOD"
        findViewById<TextView>(R.id.flat_card_cool_stuff).visibility = View.GONE


        // Inside the lambda, playlist is the parameter, so the lookup always uses the id the card
        // was built with. Only the field is replaced; the title and banner already shown are not
        // redrawn. If the id has vanished from the list, the field becomes a blank Playlist.
        AudioStreamsRepository.playlistsLiveData.observe(viewLifecycleOwner) { playlists ->
            LogHelper.d(TAG, "playbackViewmodel.currentPlayingId ${playlist.id}")
            LogHelper.d(TAG, "updatedPlatylists $playlists")
            this.playlist = playlists.firstOrNull { it.id == playlist.id } ?: Playlist()
            LogHelper.d(TAG, "stream initiated ${this.playlist}")
        }

        // These run after inflation because they look up views from the inflated layout.
        playButtonListener()
        attachListeners(viewLifecycleOwner)
        checkIfIsPlayingOnRender()
    }

    /**
     * Binds an episode and sets up its action icon. Offline cards start in delete mode. Episodes
     * in the download history switch icons as tabs change; all other episodes get the download
     * action.
     */
    private fun initEpisode(
        episode: PodcastSeason.PodcastEpisode,
        viewLifecycleOwner: LifecycleOwner
    ) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.card_radio_play_flat, this, true)

        // With no connection the card opens in delete mode. For episodes not in the download
        // history, the else branch at the end then switches it to the download action.
        if (!(context as MainActivity2).checkInternetConnection()) {
            prepareDeleteAction()
        }
        // A click on the card opens the podcast's latest-audios fragment. It is ignored while tab
        // 2 is selected, while offline, or when poza, podcast_title or description is null.
        findViewById<LinearLayout>(R.id.card_radio_play_container).setOnClickListener({
            LogHelper.d("dev_delete_pressed_delAction_CARD")

            if ((context as MainActivity2).binding.tabs.selectedTabPosition == 2) return@setOnClickListener
            if (!(context as MainActivity2).checkInternetConnection()) return@setOnClickListener
            if (episode == null) return@setOnClickListener
            val poza = episode.poza
            // These null checks are what keep the !! in the arguments below from throwing.
            if (poza != null && episode.podcast_title != null && episode.description != null)
                openPodcastLatestAudios(
                    episode,
                    episode.podcast_title!!,
                    episode.description!!,
                    poza
                )
        })
        if (episode == null) return
        // Both a null and an empty poza skip the image load.
        if (episode.poza != "" && episode.poza != null)
            Glide.with(this)
                .load(episode.poza + "?w=400")
                .centerCrop()
                .priority(Priority.HIGH)
                .override(400)
                .into(findViewById<ImageView>(R.id.card_banner)).clearOnDetach()
        findViewById<TextView>(R.id.flat_card_text_title).text = episode.title ?: "EPISOD"
        findViewById<TextView>(R.id.flat_card_cool_stuff).visibility = View.GONE
        // This text is replaced a few lines on by the formatted seconds_length, so only that value
        // is shown.
        findViewById<TextView>(R.id.flat_card_date).text =
            episode.readable_time_length ?: "PODCAST"

        LocalDate.parse(
            episode.publish_date,
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale("Romanian"))
        );
        findViewById<TextView>(R.id.flat_card_date).text =
            FileHelper.secondsToHumanReadable(episode.seconds_length)

        playButtonListener()
        attachListeners(viewLifecycleOwner)
        checkIfIsPlayingOnRender()

        // Tab switching only matters for episodes already in the download history; every other
        // episode shows the download action.
        if ((context as MainActivity2).existInDownloadHistory(episode))
            (context as MainActivity2).binding.tabs.addOnTabSelectedListener(object :
                com.google.android.material.tabs.TabLayout.OnTabSelectedListener, DefaultLifecycleObserver {
                // Registering with the view's lifecycle is what lets onDestroy below run and
                // detach the tab listener.
                init {
                    viewLifecycleOwner.lifecycle.addObserver(this)
                }

                // The activity's tabs outlive this card, so the listener leaves them when the
                // view that shows the card is destroyed.
                override fun onDestroy(owner: LifecycleOwner) {
                    (context as MainActivity2).binding.tabs.removeOnTabSelectedListener(this)
                }

                override fun onTabSelected(tab: com.google.android.material.tabs.TabLayout.Tab) {
                    // When hasPlaylist is true the delete tab is at index 3; otherwise it is at
                    // index 2. A false or null value takes the second branch. Example: hasPlaylist
                    // true with tab 1 selected shows the downloaded icon after 35 ms; tab 3 shows
                    // the delete action after 200 ms.
                    if ((context as MainActivity2).hasPlaylist == true) {
                        if (tab.position == 3) {
                            LogHelper.d("dev_delete_pressed_delAction_2")
                            // The icon change is posted to the main looper with a delay instead of
                            // running inside the tab callback.
                            val handler = Handler(Looper.getMainLooper())
                            handler.postDelayed({
                                prepareDeleteAction()
                            }, 200)
                        } else {
                            val handler = Handler(Looper.getMainLooper())
                            handler.postDelayed({
                                prepareDownloadedAction()
                            }, 35)
                        }
                        return
                    }
                    if (tab.position == 2) {
                        LogHelper.d("dev_delete_pressed_delAction_2")
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            prepareDeleteAction()
                        }, 200)
                    } else {
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            prepareDownloadedAction()
                        }, 35)
                    }
                }

                // Only a change of selection updates the icon.
                override fun onTabUnselected(tab: com.google.android.material.tabs.TabLayout.Tab) {}
                override fun onTabReselected(tab: com.google.android.material.tabs.TabLayout.Tab) {}
            })
        else
            prepareDownloadAction()
    }

    /**
     * The fragment is built only when a podcast was passed to the constructor. Without one, the
     * transaction is committed with no operation in it.
     */
    private fun openPodcastLatestAudios(
        episode: PodcastSeason.PodcastEpisode,
        title: String,
        description: String,
        poza: String
    ) {

        var podcastLatestAudios: PodcastLatestAudiosFragment? = null
        if (podcast != null)
            podcastLatestAudios = PodcastLatestAudiosFragment.newInstance(
                episode,
                title,
                description,
                poza,
                from_live,
                podcast!!
            )

        val fm = (context as MainActivity2).supportFragmentManager
        val transaction = fm.beginTransaction()



        // Custom animations apply only to operations added after this call, so this must come
        // before replace. The same animation serves for both enter and exit.
        transaction.setCustomAnimations(
            R.anim.soundis_slide_in_from_left,
            R.anim.soundis_slide_in_from_left
        )

        // A live card puts the fragment into the first tab's container under the live tag; any
        // other card uses the second tab's container.
        if (from_live) {
            if (podcastLatestAudios != null)
                transaction.replace(
                    R.id.fragment_tab1,
                    podcastLatestAudios,
                    "PODCAST_LATEST_AUDIO_FRAGMENT_LIVE"
                )
        } else {
            if (podcastLatestAudios != null)
                transaction.replace(
                    R.id.fragment_tab2,
                    podcastLatestAudios,
                    "PODCAST_LATEST_AUDIO_FRAGMENT"
                )
        }

        // Commit the transaction
        transaction.commit()
    }

    /**
     * playerBarFragment is read only after isPlayerBarFragmentInitialized returns true. activity
     * must be a MainActivity2 here, since a null or other activity makes the cast throw.
     */
    fun checkIfIsPlayingOnRender() {
        if ((activity as MainActivity2).isPlayerBarFragmentInitialized())
            (activity as MainActivity2).playerBarFragment.isPlayerControllerInitialized()
    }

    /**
     * Download mode: the download icon, a click handler on loading_container that starts the
     * download, no size text, and the readable length as the date text.
     */
    fun prepareDownloadAction() {
        findViewById<ImageView>(R.id.flat_card_action_icon).setImageResource(R.drawable.soundis_icon_download)
        findViewById<View>(R.id.loading_container).setOnClickListener(handleDownloadData)
        findViewById<TextView>(R.id.flat_card_cool_stuff).visibility = View.GONE
        findViewById<TextView>(R.id.flat_card_date).text =
            episode.readable_time_length
    }

    /**
     * Delete mode: the delete icon, a click handler that asks before removing the file, and the
     * episode size shown in megabytes.
     */
    fun prepareDeleteAction() {
        LogHelper.d("dev_delete_pressed_delAction")

        findViewById<ImageView>(R.id.flat_card_action_icon).setImageResource(R.drawable.soundis_icon_delete)
        findViewById<View>(R.id.loading_container).setOnClickListener(handleDeleteFile)

        findViewById<TextView>(R.id.flat_card_cool_stuff).visibility = View.VISIBLE
        findViewById<TextView>(R.id.flat_card_cool_stuff).text =
            FileHelper.bytesToMb(episode.size)
    }

    /**
     * Changes only the icon and texts; loading_container keeps whichever click handler it last
     * had.
     */
    fun prepareDownloadedAction() {
        findViewById<ImageView>(R.id.flat_card_action_icon).setImageResource(R.drawable.soundis_downloaded_icon)
        findViewById<TextView>(R.id.flat_card_cool_stuff).visibility = View.GONE
        findViewById<TextView>(R.id.flat_card_date).text =
            FileHelper.secondsToHumanReadable(episode.seconds_length)
    }

    /**
     * Property initializers run before any secondary constructor body, so this listener exists by
     * the time initEpisode wires it. The clicked view switches to the delete handler only when the
     * device is online and downloadFile returns true. This card is passed so the activity can
     * update it.
     */
    private val handleDownloadData: OnClickListener = OnClickListener { view ->
        if ((context as MainActivity2).checkInternetConnection())
            if ((context as MainActivity2).downloadFile(episode, this))
                view.setOnClickListener(handleDeleteFile)
    }

    /**
     * The delete only happens after a confirm dialog. On the positive answer the episode is
     * removed from the download history and the view goes back to the download handler. That swap
     * happens whatever the removal did.
     */
    private val handleDeleteFile: OnClickListener = OnClickListener { view ->
        LogHelper.d("dev_delete_pressed")
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setMessage(context.getString(R.string.popupmessage_delete_questions))
            .setPositiveButton(context.getString(R.string.popupmessage_delete_questions_answer_positive),
                DialogInterface.OnClickListener { dialog, id ->
                    (context as MainActivity2).removeEpisodeFromDownloadHistory(this.episode, this)
                    // The listener swaps back, so the next click offers the download again.
                    view.setOnClickListener(handleDownloadData)
                })
            .setNegativeButton(context.getString(R.string.popupmessage_delete_questions_answer_negative),
                DialogInterface.OnClickListener { dialog, id ->
                    // User cancelled the dialog
                    dialog.dismiss()
                })

        // Create the AlertDialog object and show it
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    /**
     * Does nothing until the player controller is ready. While the controller is playing and this
     * card's item is current, a click pauses it. In every other case it starts this card's item: a
     * playlist when episode.title is empty, otherwise an episode when playlist.title is empty.
     * When a cast session is connected, the same pause or media load is sent to the cast device
     * and the handler returns.
     */
    fun playButtonListener() {
        findViewById<ImageView>(R.id.flat_card_play_icon).setOnClickListener {
            LogHelper.d(TAG, "play icon click")
            // activity must be a MainActivity2 here; a null activity makes this cast throw.
            if (!(activity as MainActivity2).playerBarFragment.isPlayerControllerInitialized()) return@setOnClickListener
            val mediaController = (activity as MainActivity2).playerBarFragment.mediaController
            val audioLibraryService = (activity as MainActivity2).audioLibraryService
            val castService = (activity as MainActivity2).castService

            if (mediaController.isPlaying) {
                LogHelper.d(TAG, "player_pause")
                // Pause when this card's item is the one playing, otherwise start it
                if (
                    playbackViewModel.currentPlayingId == episode.id
                    || playbackViewModel.currentPlayingId == playlist.id
                ) {
                    playbackViewModel.pause(audioLibraryService)
                    // Local playback is paused first, then the cast device is paused too if a
                    // session is connected.
                    if (CastService.castState.value == CastState.CONNECTED) {
                        LogHelper.d("Cast", "pause mediaController is playing LIVECARD")
                        castService.pause()
                        return@setOnClickListener
                    }
                } else
                    if (episode.title == "") {
                        playbackViewModel.play(audioLibraryService, null, playlist, null)
                        if (CastService.castState.value == CastState.CONNECTED) {
                            LogHelper.d("Cast", "play mediaController is playing LIVECARD playlist")
                            castService.loadMedia(
                                playlist.title,
                                playlist.url_stream,
                                playlist.playing_now.track_name,
                                playlist.playing_now.artist,
                                playlist.playing_now.photo_url,
                                playlist.id,
                            )
                            return@setOnClickListener
                        }
                    } else
                        if (playlist.title == "") {
                            // The connection check picks the play overload. Offline, play gets an
                            // extra false and the cast load gets a null id.
                            if ((activity as MainActivity2).checkInternetConnection()) {
                                playbackViewModel.play(audioLibraryService, null, null, episode)
                                if (CastService.castState.value == CastState.CONNECTED) {
                                    LogHelper.d(
                                        "Cast",
                                        "play mediaController is playing LIVECARD podcast"
                                    )
                                    castService.loadMedia(
                                        episode.title ?: "",
                                        episode.audio ?: "",
                                        episode.podcast_title,
                                        episode.title,
                                        episode.poza ?: "",
                                        episode.id,
                                        "",
                                        episode.seconds_length
                                    )
                                    return@setOnClickListener
                                }
                            } else {
                                playbackViewModel.play(audioLibraryService, null, null, episode, false)
                                if (CastService.castState.value == CastState.CONNECTED) {
                                    LogHelper.d("Cast", "play mediaController is playing LIVECARD podcast NO INTERNET")
                                    castService.loadMedia(
                                        episode.title,
                                        episode.audio ?: "",
                                        episode.podcast_title,
                                        episode.title,
                                        episode.poza ?: "",
                                        null,
                                        "",
                                        episode.seconds_length
                                    )
                                    return@setOnClickListener
                                }
                            }
                        }
            } else {
                // The controller is idle here, so no pause check is made. Clicking always starts
                // this card's item, even if it was the last one played.
                if (episode.title == "") {
                    playbackViewModel.play(audioLibraryService, null, playlist, null)
                    if (CastService.castState.value == CastState.CONNECTED) {
                        LogHelper.d("Cast", "play mediaController NOT playing LIVECARD playlist")
                        castService.loadMedia(
                            playlist.title,
                            playlist.url_stream,
                            playlist.playing_now.track_name,
                            playlist.playing_now.artist,
                            playlist.playing_now.photo_url,
                            playlist.id,
                        )
                        return@setOnClickListener
                    }
                } else
                    if (playlist.title == "") {
                        // Same online and offline split as in the playing branch, but the cast
                        // load gets a null id in both cases.
                        if ((activity as MainActivity2).checkInternetConnection()) {
                            playbackViewModel.play(audioLibraryService, null, null, episode)
                            if (CastService.castState.value == CastState.CONNECTED) {
                                LogHelper.d(
                                    "Cast",
                                    "play mediaController NOT playing LIVECARD podcast"
                                )
                                castService.loadMedia(
                                    episode.title,
                                    episode.audio ?: "",
                                    episode.podcast_title,
                                    episode.title,
                                    episode.poza ?: "",
                                    null,
                                    "",
                                    episode.seconds_length
                                )
                                return@setOnClickListener
                            }
                        } else {
                            playbackViewModel.play(audioLibraryService, null, null, episode, false)
                            if (CastService.castState.value == CastState.CONNECTED) {
                                LogHelper.d(
                                    "Cast",
                                    "play mediaController NOT playing LIVECARD podcast NO INTERNET"
                                )
                                castService.loadMedia(
                                    episode.title,
                                    episode.audio ?: "",
                                    episode.podcast_title,
                                    episode.title,
                                    episode.poza ?: "",
                                    null,
                                    "",
                                    episode.seconds_length
                                )
                                return@setOnClickListener
                            }
                        }
                    }
            }
        }
    }

    private fun preparePlayAction() {
    }

    private fun prepareStopAction() {
    }

    fun addStation(episode: PodcastSeason.PodcastEpisode?, playlist: Playlist?) {
    }

    fun attachListeners(viewLifecycleOwner: LifecycleOwner) {
    }
}
