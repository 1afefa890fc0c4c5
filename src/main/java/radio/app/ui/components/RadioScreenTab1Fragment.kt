/*
 * Shows one station's screen inside a tab. It starts with a live card that has a play button and,
 * for video streams, an inline player, followed by one view for each box of a known type. onCreate
 * reads the stream id and color from the arguments. onCreateView resolves the Stream through the
 * host activity and builds the views in renderScreen, and onViewCreated then wires the click,
 * scroll and LiveData observers. The play button sends commands to the Cast service while a
 * session is connected, and also to the shared playback view model; pause and cast-playing
 * LiveData keep the icon in step. Rotating a video stream to landscape enlarges the player to the
 * display size and hides the surrounding chrome, while scrolling fades the activity header and
 * publishes the offset.
 */
package radio.app.ui.components

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.media3.ui.PlayerView
import androidx.mediarouter.app.MediaRouteButton

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener

import kotlin.jvm.JvmStatic

import org.json.JSONObject

import radio.app.MainActivity2
import radio.app.MyStation
import radio.app.R
import radio.app.communicator.Communicator
import radio.app.databinding.FragmentRadioScreenTab1Binding
import radio.app.helpers.LogHelper
import radio.app.helpers.PreferencesHelper
import radio.app.models.PlaybackViewModel
import radio.app.models.Podcast
import radio.app.models.Stream
import radio.app.models.WebViewData
import radio.app.playback.AudioLibraryService
import radio.app.playback.CastService
import radio.app.repositories.AudioStreamsRepository
import radio.app.ui.main.CatchUpRadioListFragment
import radio.app.ui.main.PodcastDetailFragment
import radio.app.ui.main.WebViewFragment

/**
 * Nearly every method casts activity or context to MainActivity2, so another host throws
 * ClassCastException. Most view code also assumes renderScreen has run, which only happens when
 * stream_id matches a stream of the activity.
 */
class RadioScreenTab1Fragment : Fragment() {
    private var root: View? = null

    /**
     * Assigned in renderScreen for each "mobile_recommended_podcasts" box, so with several such
     * boxes it refers to the last one created; that view is handed to the API request to be
     * filled.
     */
    private lateinit var recommendedPodcasts: RecommendedPodcasts

    private val TAG = LogHelper.makeLogTag(RadioScreenTab1Fragment::class.java)

    /**
     * bg_color comes from the "param1" argument, which newInstance stores uppercased, and is
     * passed on to podcast details and playlist sections; the live card styles itself from
     * stream.bg_color instead. color is read from the saved active stream color in onCreateView.
     */
    private var bg_color: String? = ""
    private var color: String? = ""
    /**
     * Stream the player bar currently points to, looked up in renderScreen; null when no stream
     * has that id. In the code shown it is only logged.
     */
    private var playingStream: Stream? = null

    /**
     * Player container size and margins, saved in renderScreen for video streams only. When
     * onConfigurationChanged sees portrait after landscape stretched the container over the
     * display, it writes these values back.
     */
    var oldHeight:Int = 0
    var oldWidth:Int = 0

    /**
     * oldPadding is the live cover container's bottom padding, set to 0 in landscape and restored
     * in portrait. If the container's layout params are not MarginLayoutParams, each margin is
     * stored as 0.
     */
    var oldPadding:Int = 0
    var oldMarginLeft:Int = 0
    var oldMarginRight:Int = 0
    var oldMarginPlayerViewContainer:Int = 0

    /**
     * Created only in renderScreen; other methods either check isInitialized or rely on
     * renderScreen having run.
     */
    lateinit var liveCard: BigSquareLiveCard
    private lateinit var playerViewRegular: PlayerView
    private var playerViewFullscreen : CardView? = null

    /**
     * Set through setPlayerView. The cast state observer attaches the player view only while this
     * is false, so that attach happens once.
     */
    private var videoWasPlayed : Boolean = false

    /**
     * True while the latest scroll event had a previous offset in [20, 276). The delayed check in
     * the scroll listener snaps back to the top only if it is still true 50 ms later.
     */
    private var isScrolling: Boolean = false

    /**
     * Handler() binds to the looper of the creating thread, the main thread here. Each scroll
     * event inside the snap band clears its queued checks before a new one is posted.
     */
    private val scrollFinishedHandler = Handler()

    /**
     * Holds the pending orientation reset of onConfigurationChanged, so a later change replaces it.
     */
    private val orientationHandler = Handler()

    /**
     * A shared singleton, not scoped to this fragment. Its currentPlayingId decides whether the
     * play button pauses or starts this stream, and which card shows the pause icon.
     */
    private val playbackViewModel  by lazy { PlaybackViewModel.getInstance() }

    /**
     * Resolved on first use, which is onResume. A null shared instance turns into
     * IllegalStateException at that point.
     */
    private val castContext: CastContext by lazy {
        CastContext.getSharedInstance(requireContext())
            ?: throw IllegalStateException("CastContext not available. Check Cast SDK initialization.")
    }
    /**
     * castButton is assigned in onCreateView, unless no stream matched stream_id. This listener is
     * only registered from onResume, which always comes later.
     */
    private val castStateListener = CastStateListener { state ->
        if (this::castButton.isInitialized) castButton.isEnabled = state != CastState.NO_DEVICES_AVAILABLE
    }
    private lateinit var castButton: MediaRouteButton

    /**
     * The fullscreen button flips this before the rotation arrives, and onConfigurationChanged
     * sets it again afterwards. Both paths therefore agree on what the next button press does.
     */
    private var isFullscreen = false




    /**
     * Valid only between onCreateView and onDestroyView; the !! throws outside that window. That
     * is why the delayed scroll callback reads _binding instead.
     */
    private val binding get() = _binding!!
    var _binding: FragmentRadioScreenTab1Binding? = null
    /**
     * Set directly by newInstance and again from the "param2" argument in onCreate, so it survives
     * the fragment being recreated from its arguments.
     */
    var stream_id = 0
    /**
     * Resolved from stream_id in onCreateView. It is replaced by the entry with the same id each
     * time the streams repository publishes a new list.
     */
    private var stream: Stream? = null

    /**
     * Registers itself with the activity as the tab 1 controller, then seeds MyStation's counters
     * from the activity's stream list. Without arguments, bg_color keeps "" and stream_id keeps
     * the value newInstance gave it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            bg_color = it.getString("param1")
            stream_id  = it.getInt("param2")
        }

        (activity as MainActivity2).setRadioScreenTab1Controller(this)

        // Worked example: with 5 streams, lastLeftPosition is 5000, size is 5 and
        // lastRightPosition is 5005.
        MyStation.lastLeftPosition = (activity as MainActivity2).streamList.size * 1000
        MyStation.size = (activity as MainActivity2).streamList.size
        MyStation.lastRightPosition = (activity as MainActivity2).streamList.size * 1000 + (activity as MainActivity2).streamList.size
    }


    /**
     * Pairs with onResume, so the cast button's enabled state follows device availability only
     * while the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        castContext.removeCastStateListener(castStateListener)
    }

    /**
     * Inflates the layout without attaching it. On success it builds all content through
     * renderScreen and then wires the cast button, whose view lives inside the live card's player
     * view.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRadioScreenTab1Binding.inflate(inflater, container, false)

        val root: CoordinatorLayout = binding.root

        this.color = PreferencesHelper.getActiveStreamColor(requireContext())

        // An unknown stream_id returns the empty layout at once. renderScreen, the cast button
        // setup and the later wiring in onViewCreated are all skipped.
        this.stream = (activity as MainActivity2).getStreamById( this.stream_id) ?: return root

        // When online and the activity holds notification data, the second tab (index 1) is
        // selected so the notification's target opens.
        if ((activity as MainActivity2).checkInternetConnection()) {

            if ((activity as MainActivity2).notificationData != null) {

                val tabs = (activity as MainActivity2).binding.tabs

                LogHelper.d("NOTIFICARE onClick redirect", "notif data " + (activity as MainActivity2).notificationData)

                tabs.getTabAt(1)?.select()

                LogHelper.d("NOTIFICARE onClick redirected", tabs.selectedTabPosition)
            }
        }

        // Must run before the cast button lookup below, because it creates liveCard and
        // playerViewRegular.
        renderScreen()

        castButton = playerViewRegular.findViewById(R.id.media_route_button)
        // Ties the button to the Cast framework's route chooser; castStateListener then enables or
        // disables it as devices appear and vanish.
        CastButtonFactory.setUpMediaRouteButton(requireContext(), castButton)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no stream for stream_id, onCreateView built no live card, so there is nothing to
        // wire or update.
        if (!this::liveCard.isInitialized) return

        (activity as MainActivity2).playerBarFragment.isPlayerControllerInitialized()

        // Needs liveCard from renderScreen and viewLifecycleOwner, which is available from this
        // callback on.
        attachListeners()

        // Observers bound to the view lifecycle are removed in onDestroyView and added again when
        // the view is recreated. A new list updates the card only if it contains this stream's id;
        // otherwise the old data stays on screen.
        AudioStreamsRepository.streamsLiveData.observe(getViewLifecycleOwner()) { updatedStreams ->

            val matchingStream = stream?.let { currentStream ->
                updatedStreams.find { it.id == currentStream.id }
            }

            matchingStream?.let {
                stream = it
                updateLiveCardWithStreamData(it)
            }
        }

        // Any play or pause change redraws the icon against the global current id, so another
        // stream starting resets this card to the play icon.
        PlaybackViewModel.pauseLiveData.observe(getViewLifecycleOwner()) { isPlaying ->
            LogHelper.d(TAG, "play/pause")

            changeLiveCardState(isPlaying,playbackViewModel.currentPlayingId)
        }

        // Only logs the metadata; nothing on screen changes.
        AudioLibraryService.mediaMetadataLiveData.observe(viewLifecycleOwner) { mediaMetadataCompat ->
            LogHelper.d(TAG, "metadata din AA", mediaMetadataCompat)
        }

        // The same redraw, driven by whether the Cast receiver is playing.
        CastService.isPlaying.observe(viewLifecycleOwner) { isPlaying ->

            changeLiveCardState(isPlaying,playbackViewModel.currentPlayingId)
        }

        LogHelper.d("Cast","RTS1 stream rendered " + this.stream_id)
    }

    override fun onResume() {
        super.onResume()
        castContext.addCastStateListener(castStateListener)
    }


    /**
     * Records whether video has been started and routes the audio service's video output to the
     * live card's inline player. Requires renderScreen to have set playerViewRegular.
     */
    fun setPlayerView(init: Boolean) {
        this.videoWasPlayed = init
        val audioService = (activity as MainActivity2).audioLibraryService
        audioService.setPlayerView(playerViewRegular)
    }


    /**
     * The card reflects the playing state only when playingId is this stream's id: true shows the
     * pause icon and false the play icon. For any other id the card shows play, and a video card
     * also brings back its cover and play button and lets the screen sleep. Example: this stream
     * 7, playingId 3, state true gives the play icon.
     */
    private fun changeLiveCardState(state:Boolean,playingId:Int){
        if (stream?.id != null && playingId == stream!!.id) {
            if (state) {
                LogHelper.d(TAG, "isPlaying")

                liveCard.findViewById<ImageView>(R.id.live_screen_player_play_button_type)
                    .setImageResource(R.drawable.pause_165_64)
            } else if (!state) {

                LogHelper.d(TAG, "!isPlaying")

                liveCard.findViewById<ImageView>(R.id.live_screen_player_play_button_type)
                    .setImageResource(R.drawable.play_fill_64)
            }
        }else {
            LogHelper.d(TAG, "playingId != stream?.id")

            liveCard.findViewById<ImageView>(R.id.live_screen_player_play_button_type)
                .setImageResource(R.drawable.play_fill_64)

            if(stream?.type == "video"){
                liveCard.findViewById<CardView>(R.id.player_cover).visibility = View.VISIBLE
                liveCard.findViewById<CardView>(R.id.play_button_dashboard).visibility = View.VISIBLE
                liveCard.keepScreenOn = false
            }
        }
    }


    /**
     * First removes the fragment tagged "RADIO_SCREEN_TAB_1" without animation, then puts the
     * detail screen into fragment_tab1 under "PODCAST_DETAILS_FRAGMENT". These are two separate
     * commits. podcast.list_cover must be set, since its filename is passed as the cover.
     */
    fun openPodcastDetail(podcast: Podcast) {

        if (requireActivity().supportFragmentManager.findFragmentByTag("RADIO_SCREEN_TAB_1") != null) {
            requireActivity().supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    0,
                    0
                ) //disable animations
                .remove(requireActivity().supportFragmentManager.findFragmentByTag("RADIO_SCREEN_TAB_1")!!)
                .commit()
        }

        val fragment = PodcastDetailFragment.newInstance(
            podcast,
            stream_id,
            this.bg_color,
            podcast.list_cover!!.filename, null, true
        )

        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.soundis_slide_in_from_left,
                R.anim.soundis_slide_out_to_left
            )
            .replace(R.id.fragment_tab1, fragment, "PODCAST_DETAILS_FRAGMENT")
            .commit()
    }

    /**
     * The same two-step navigation as openPodcastDetail, leading to the given stream's catch-up
     * list; stream.bg_color must be set.
     */
    private fun openCatchUpRadioList(stream:Stream) {

        if (requireActivity().supportFragmentManager.findFragmentByTag("RADIO_SCREEN_TAB_1") != null) {
            requireActivity().supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    0,
                    0
                ) //disable animations
                .remove(requireActivity().supportFragmentManager.findFragmentByTag("RADIO_SCREEN_TAB_1")!!)
                .commit()
        }

        val fragment = CatchUpRadioListFragment.newInstance(
            stream.id,
            stream.bg_color!!,
        )

        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.soundis_slide_in_from_left,
                R.anim.soundis_slide_out_to_left
            )
            .replace(R.id.fragment_tab1, fragment, "CATCHUP_RADIO_LIST_FRAGMENT")
            .commit()
    }

    /**
     * Unlike the two methods above, no tagged fragment is removed first; only the replace on
     * fragment_tab1 runs, under "WEB_VIEW_FRAGMENT".
     */
    fun openWebView(url: String) {

        val webviewData = WebViewData()
        webviewData.url = url

        val fragment = WebViewFragment.newInstance(webviewData)

        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.soundis_slide_in_from_left,
                R.anim.soundis_slide_out_to_left
            )
            .replace(R.id.fragment_tab1, fragment, "WEB_VIEW_FRAGMENT")
            .commit()
    }

    /**
     * Builds the screen into radio_screen_tab1_container: the live card first, then one view per
     * known box type in the order of stream.boxes. stream must be set, or the !! calls throw. Each
     * call adds new views and removes none that were added before.
     */
    fun renderScreen(){
        binding.root.findViewById<LinearLayout>(R.id.radio_screen_tab1_container).setBackgroundColor(Color.parseColor(this.stream?.bg_color))
        // An alpha of 51 out of 255 draws the station color at about 20% opacity.
        binding.root.findViewById<LinearLayout>(R.id.radio_screen_tab1_container).background.alpha = 51

        // Looked up from the player bar's stream_id.
        this.playingStream = (activity as MainActivity2).getStreamById((activity as MainActivity2).playerBarFragment.stream_id)

        LogHelper.d("teodor_podcast_playNowStream 2",this.playingStream ?: "")

        val scrollView = binding.radioScreenTab1Container

        var context = requireContext()

        liveCard = BigSquareLiveCard(context,this.stream!!)

        playerViewRegular = liveCard.findViewById(R.id.player_view)

        // Video streams show the inline player and the dashboard play button and hide the audio
        // container; the layout values saved below belong to this case only.
        if (this.stream!!.type == "video"){
            liveCard.findViewById<PlayerView>(R.id.player_view).visibility = View.VISIBLE
            liveCard.findViewById<CardView>(R.id.playerView_container).visibility = View.VISIBLE
            liveCard.findViewById<CardView>(R.id.playerAudio_container).visibility = View.INVISIBLE
            liveCard.findViewById<CardView>(R.id.play_button_dashboard).visibility = View.VISIBLE

            // Requests a 320 px wide copy of the now-playing photo and decodes it at 320x180.
            // clearOnDetach releases the request when the image view leaves the window.
            Glide.with(this).
            load(this.stream?.playing_now?.photo_url + "?w=320&c=1").
            centerCrop().priority(Priority.HIGH).override(320,180).
            into(liveCard.findViewById(R.id.player_cover_image)).clearOnDetach()

            // These values are taken before any landscape change, so they are the layout's own
            // values that onConfigurationChanged restores in portrait.
            oldPadding = liveCard.findViewById<ConstraintLayout>(R.id.live_cover_container).paddingBottom

            oldMarginPlayerViewContainer = (liveCard.findViewById<View>(R.id.playerView_container).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
            oldMarginLeft= (liveCard.findViewById<View>(R.id.playerView_container).layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            oldMarginRight = (liveCard.findViewById<View>(R.id.playerView_container).layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin  ?: 0

            oldHeight = liveCard.findViewById<CardView>(R.id.playerView_container).layoutParams.height
            oldWidth = liveCard.findViewById<CardView>(R.id.playerView_container).layoutParams.width
        }


        // Styling below can throw, for example Color.parseColor on a missing or malformed color.
        // The catch logs the error and skips the rest of this block, but the card is still added
        // afterwards.
        try {
            liveCard.findViewById<CardView>(R.id.play_button_dashboard).setCardBackgroundColor(Color.WHITE)

            liveCard.findViewById<NonScrollableTextview>(R.id.live_now).setTextColor(Color.parseColor(this.stream?.bg_color))


            liveCard.findViewById<LinearLayout>(R.id.upcoming).findViewById<NonScrollableTextview>(R.id.podcasturi_emisiuni).setTextColor(
                Color.parseColor(this.stream?.bg_color))

            // Example: a stream titled "Rock" gives "TODAY ON ROCK".
            liveCard.findViewById<LinearLayout>(R.id.upcoming).findViewById<NonScrollableTextview>(R.id.podcasturi_emisiuni).text = "TODAY ON " + this.stream?.title?.uppercase()

            liveCard.findViewById<LinearLayout>(R.id.upcoming).findViewById<View>(R.id.line).setBackgroundColor(
                Color.parseColor(this.stream?.bg_color))

            this.stream?.active_show?.title?.let { LogHelper.d("teodor_stream_activ", it) }

            // INVISIBLE hides the upcoming block but keeps its space in the layout.
            if (this.stream?.active_show == null) {

                liveCard.findViewById<LinearLayout>(R.id.upcoming).visibility = View.INVISIBLE

            }

            liveCard.findViewById<ImageView>(R.id.live_screen_player_play_button).setColorFilter(Color.parseColor(this.stream!!.bg_color))
            // Replaces the view id with the stream id. After this, lookups by
            // R.id.live_screen_player_play_button on the card no longer find the button; it has to
            // be found by the stream id.
            liveCard.findViewById<ImageView>(R.id.live_screen_player_play_button).id = this.stream!!.id
        } catch (e: Exception) {
            LogHelper.d(TAG, "Excepton found", e)
        }

        // A view can have only one parent, and addView throws IllegalStateException for a view
        // that still has one.
        if(liveCard.parent != null) {
            (liveCard.parent as ViewGroup).removeView(liveCard)
        }
        scrollView.addView(liveCard)

        for (thisStream in (activity as MainActivity2).streamList){
            if (thisStream.main_stream == 1) {
            }
        }

        if (this.stream != null) {

            // An empty box list shows the "empty" layout instead of sections, and
            // onConfigurationChanged applies the same rule on return to portrait. Each box is
            // tested against every type below separately.
            if (this.stream!!.boxes.size > 0) {
                for (section in this.stream!!.boxes) {
                    // News sections need at least one item; their title and line are drawn white
                    // over the tinted background.
                    if ( ( section.box == "article_category" || section.box == "tag_article_standard") && section.items.size > 0) {

                        var newsSection = NewsSection(requireContext(), stream_id, section)
                        scrollView.addView(newsSection)

                        newsSection.findViewById<TextView>(R.id.news_section_title).setTextColor(Color.WHITE)
                        newsSection.findViewById<View>(R.id.line).setBackgroundColor(Color.WHITE)
                    }

                    if (section.box == "mobile_recommended_podcasts") {

                        recommendedPodcasts  = RecommendedPodcasts(requireContext(), this.stream!!.bg_color)

                        ((context as MainActivity2).apiRequest).getRecommendedPodcasts(recommendedPodcasts)

                        scrollView.addView(recommendedPodcasts)
                    }

                    // Only the first entry, an episode, is checked. The section appears only
                    // when that episode's type is "hosted".
                    if (section.box == "catchup_radio" && section.podcasturi.size > 0 && section.podcasturi[0].type == "hosted") {

                        LogHelper.d("teodor_catchup_radio_section_podcasts",section.podcasturi)

                        val catchUpRadioSection: CatchUpRadioSection = CatchUpRadioSection(
                            requireContext(), stream_id, section, viewLifecycleOwner, this.stream!!.bg_color!!, activity
                        )
                        scrollView.addView(catchUpRadioSection)
                        catchUpRadioSection.findViewById<TextView>(R.id.podcasturi_emisiuni).setTextColor(Color.WHITE)
                        catchUpRadioSection.findViewById<View>(R.id.line).setBackgroundColor(Color.WHITE)

                        // The "show more" entry is appended inside the section and opens the full
                        // catch-up list for this stream.
                        val showMore = ShowMore(requireContext(), this.stream!!, viewLifecycleOwner)
                        catchUpRadioSection.findViewById<LinearLayout>(R.id.catch_up_radio_section).addView(showMore)

                        showMore.setOnClickListener {
                            openCatchUpRadioList(this.stream!!)
                        }
                    }

                    // Shown only if MyStation already holds playlists at the moment the screen is
                    // built.
                    if(section.box == "mobile_playlists" && MyStation.playlists.isNotEmpty()){

                        LogHelper.d("teodor_playlist box",MyStation.playlists)

                        val playlistsRadioSection: PlaylistsRadioSection = PlaylistsRadioSection(
                            requireContext(), stream_id, section, viewLifecycleOwner, this.bg_color!!, activity)
                        scrollView.addView(playlistsRadioSection)
                        playlistsRadioSection.findViewById<TextView>(R.id.playlist_emisiuni).setTextColor(Color.WHITE)
                        playlistsRadioSection.findViewById<View>(R.id.line).setBackgroundColor(Color.WHITE)
                    }

                    // For a logged-in user with login_passthru, the tap fetches a token and opens
                    // the URL with the token appended as an extra path segment: URL U and token T
                    // give U/T. A null token only logs. In every other case the plain URL opens.
                    if (section.box == "custom_box") {
                        val webView = BigWebView(requireContext(), section, "custom", this.stream!!.bg_color!!, stream_id)
                        scrollView.addView(webView)


                        webView.setOnClickListener {
                            LogHelper.d("isLoggedIn",PreferencesHelper.getAccessToken(requireContext()) != null)

                            section.element?.url?.let { url -> LogHelper.d("custom box", url) }

                            if (PreferencesHelper.isLoggedIn(requireContext()) && section.element?.login_passthru == true) {

                                //get token
                                (activity as MainActivity2).apiRequest.getWebViewAuthToken(PreferencesHelper.getAccessToken(requireContext())) { token ->

                                    if (token != null) {
                                        LogHelper.d("isLoggedIn", "token received")

                                        section.element?.url?.let { url ->
                                            LogHelper.d("webviewURL", url)
                                            openWebView(url + "/" + token)
                                        }

                                    } else {
                                        LogHelper.d(TAG, "token is null")
                                    }
                                }
                            } else {
                                LogHelper.d("webviewURL", section.element?.url!!)
                                section.element?.url?.let { url -> openWebView(url) }
                            }

                        }
                    }

                    // Tapping opens the detail screen of the box's podcast; section.podcast must
                    // be set.
                    if (section.box == "podcast_catchup_radio") {

                        val webView = BigWebView(requireContext(), section, "podcast", this.stream!!.bg_color!!, stream_id)
                        scrollView.addView(webView)


                        webView.setOnClickListener {
                            openPodcastDetail(section.podcast!!)
                        }
                    }

                    // Tapping opens the stream's web page for the box's slug with "?app=1"
                    // appended: url_web W and slug s give W/s?app=1. Both top and slug must be
                    // set.
                    if (section.box == "top") {
                        val boxTop: BoxTop = BoxTop(
                            requireContext(), section, stream_id
                        )
                        scrollView.addView(boxTop)

                        boxTop.setOnClickListener {
                                val webviewData = WebViewData()
                                LogHelper.d("teodor_boxSection_element", section.top!!.slug!!)
                                webviewData.url =  stream!!.url_web + "/" + section.top!!.slug!! + "?app=1"
                                LogHelper.d(TAG, "teodor top_box clicked " + webviewData.url)
                            val fragment = WebViewFragment.newInstance(webviewData)

                            (context as MainActivity2).supportFragmentManager.beginTransaction()
                                .setCustomAnimations(
                                    R.anim.soundis_slide_in_from_left,
                                    R.anim.soundis_slide_out_to_left
                                )
                                .replace(R.id.fragment_tab1, fragment, "WEB_VIEW_FRAGMENT")
                                .commit()
                        }
                    }

                    if (section.box == "event_tickets") {
                        val ticketsSection = TicketsSection(requireContext(), this.stream!!, section)
                        scrollView.addView(ticketsSection)
                    }

                    // Hero, tickets and connect sections are added with no listeners here; both
                    // hero box kinds use the same view.
                    if (section.box == "tag_article_hero"){

                        val heroSection = HeroSection(requireContext(), this.stream!!, section)
                        scrollView.addView(heroSection)
                    }

                    if (section.box == "article_category_hero"){
                        val heroSection = HeroSection(requireContext(), this.stream!!, section)
                        scrollView.addView(heroSection)
                    }

                    if (section.box == "lets_connect"){
                        val connectSection = ConnectSection(requireContext(), this.stream!!, section)
                        scrollView.addView(connectSection)
                    }
                }

                (activity as MainActivity2).playerBarFragment.isPlayerControllerInitialized()

            } else {
                binding.root.findViewById<ConstraintLayout>(R.id.empty).visibility = View.VISIBLE
            }
        } else {
            binding.root.findViewById<ConstraintLayout>(R.id.empty).visibility = View.VISIBLE
        }
        // Fills the live card from the current stream once all views are in place.
        refreshData()
    }

    /**
     * Does nothing until renderScreen has created the card, or when no stream is set; otherwise it
     * re-runs the card's own initialization with the current stream.
     */
    fun refreshData() {
        if (this::liveCard.isInitialized && this.stream != null) {
            liveCard.initLiveCard(this.stream!!)
        }
    }

    /**
     * Divides by the display density and truncates the result: 301 px at density 2.0 gives 150.
     */
    fun pxToDp(px: Int): Int {
        val displayMetrics = resources.displayMetrics
        return (px / displayMetrics.density).toInt()
    }

    /**
     * Receives only the configuration changes the activity handles itself without being recreated.
     * For video streams, landscape turns the player into a full-display view and hides the
     * activity's header, carousel, tabs and status bar; portrait brings all of it back using the
     * values saved in renderScreen. Non-video streams get only the orientation reset below.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val dm = DisplayMetrics()
        val height = dm.heightPixels
        val width = dm.widthPixels
        if (context != null) {
            (context as MainActivity2).getWindowManager().getDefaultDisplay().getMetrics(dm)
            // Five seconds after the last change the orientation request reverts to
            // SCREEN_ORIENTATION_SENSOR. So a landscape or portrait forced by the fullscreen or
            // play buttons lasts only that long. The activity is taken now, since the fragment
            // may be detached by then.
            val mainActivity = context as MainActivity2
            val runnable = Runnable {
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            }
            orientationHandler.removeCallbacksAndMessages(null)
            orientationHandler.postDelayed(runnable, 5000)

        }
        if (stream?.type == "video") {


            // Both branches edit this same params object, and requestLayout applies the change.
            val params: ViewGroup.MarginLayoutParams = liveCard.findViewById<CardView>(R.id.playerView_container).layoutParams as ViewGroup.MarginLayoutParams
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                LogHelper.d(
                    "fullscreen_clicked_marginTop",
                    dm.heightPixels, " ", dm.widthPixels
                )

                params.topMargin = 0
                params.leftMargin = 0
                params.rightMargin = 0
                params.height = dm.heightPixels
                params.width = dm.widthPixels
                liveCard.findViewById<CardView>(R.id.playerView_container).requestLayout()

                (activity as MainActivity2).fragmentTab1Fragment._binding?.headerContainer?.visibility = View.GONE
                (activity as MainActivity2).fragmentTab1Fragment._binding?.mainHeaderAndCarouelContainer?.visibility = View.GONE

                (activity as MainActivity2).binding.tabs.visibility = View.GONE

                (activity as MainActivity2).window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) //show the activity in full screen

                (activity as MainActivity2).fragmentTab1Fragment._binding?.fragmentTab1?.findViewById<ConstraintLayout>(R.id.carouselViewPagerContainer)?.visibility = View.GONE

                // Alpha 0 removes the cover's foreground overlay in landscape; portrait sets it
                // back to 100 out of 255.
                binding.root.findViewById<ConstraintLayout>(R.id.live_cover_container).foreground.alpha = 0

                binding.root.findViewById<ConstraintLayout>(R.id.empty).visibility = View.GONE

                liveCard.findViewById<LinearLayout>(R.id.upcoming).visibility = View.GONE
                liveCard.findViewById<RelativeLayout>(R.id.player_bubble).visibility = View.GONE

                liveCard.findViewById<ConstraintLayout>(R.id.live_cover_container).setPadding(0,0,0,0)

                // Kept in step so the next fullscreen button press asks for portrait.
                isFullscreen = true

            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {


                // The restore needs the host activity; while detached, portrait leaves the layout
                // unchanged.
                if (activity != null) {

                    (activity as MainActivity2).fragmentTab1Fragment._binding?.headerContainer?.visibility = View.VISIBLE
                    (activity as MainActivity2).fragmentTab1Fragment._binding?.mainHeaderAndCarouelContainer?.visibility = View.VISIBLE

                    (activity as MainActivity2).binding.tabs.visibility = View.VISIBLE

                    (activity as MainActivity2).window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

                    (activity as MainActivity2).fragmentTab1Fragment._binding?.fragmentTab1?.findViewById<ConstraintLayout>(R.id.carouselViewPagerContainer)?.visibility = View.VISIBLE

                    binding.root.findViewById<ConstraintLayout>(R.id.live_cover_container).foreground.alpha = 100

                    // Mirrors renderScreen: the empty layout is shown only when the stream has no
                    // boxes.
                    binding.root.findViewById<ConstraintLayout>(R.id.empty).visibility = if (stream!!.boxes.isEmpty()) View.VISIBLE else View.GONE

                    liveCard.findViewById<LinearLayout>(R.id.upcoming).visibility = View.VISIBLE
                    liveCard.findViewById<RelativeLayout>(R.id.player_bubble).visibility = View.VISIBLE

                    liveCard.findViewById<ConstraintLayout>(R.id.live_cover_container).setPadding(0,0,0,oldPadding)

                    params.topMargin = oldMarginPlayerViewContainer
                    params.rightMargin =  oldMarginRight
                    params.leftMargin = oldMarginLeft

                    params.height = oldHeight
                    params.width = oldWidth
                    liveCard.findViewById<CardView>(R.id.playerView_container).requestLayout()

                    isFullscreen = false
                }
            }
        }
    }

    /**
     * Wires the live card's buttons, two Cast observers and the scroll listener. It is called once
     * from onViewCreated after renderScreen, and reads liveCard and binding, so both must exist.
     */
    fun attachListeners(){

        LogHelper.d("Cast",  "listen " + this.stream)

        // The controls exist only if the player view's layout provides them. A missing button is
        // skipped, and any exception while wiring it is logged.
        if (liveCard.findViewById<PlayerView>(R.id.player_view).findViewById<View>(R.id.fullscreen_button) != null){
            try {
                liveCard.findViewById<PlayerView>(R.id.player_view)
                    .findViewById<ImageView>(R.id.fullscreen_button).setOnClickListener { v ->
                        LogHelper.d("fullscreen_clicked")
                        // Only the orientation request changes here; the layout itself changes in
                        // onConfigurationChanged when the rotation arrives.
                        if (!isFullscreen) {
                            (activity as MainActivity2).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                            isFullscreen = true
                        } else {
                            (activity as MainActivity2).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            isFullscreen = false
                        }

                    }
            }catch (e: Exception) {
                LogHelper.d(TAG,e)
            }

        }

        // The inline play control stops all playback through the player bar, shows the cover and
        // the dashboard play button again, and asks for portrait.
        if (liveCard.findViewById<PlayerView>(R.id.player_view).findViewById<View>(R.id.exo_play) != null){
            try {
                liveCard.findViewById<PlayerView>(R.id.player_view)
                    .findViewById<ImageButton>(R.id.exo_play).setOnClickListener { v ->

                        (activity as MainActivity2).playerBarFragment.stopEverything()
                        binding.root.findViewById<CardView>(R.id.play_button_dashboard).visibility = View.VISIBLE
                        binding.root.findViewById<TextView>(R.id.dashboard_miniplayer_song).visibility = View.VISIBLE

                        liveCard.findViewById<CardView>(R.id.player_cover).visibility = View.VISIBLE

                        (activity as MainActivity2).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    }
            }catch (e: Exception) {
                LogHelper.d(TAG,e)
            }

        }


        // Does nothing until the player bar's controller is ready. When a Cast session is
        // connected, the Cast branch runs first. The local branch below then runs in every case:
        // the same stream playing locally is paused, and anything else starts this stream.
        liveCard.findViewById<CardView>(R.id.play_button_dashboard).setOnClickListener { v ->

            LogHelper.d(TAG,"Play button clicked")

            val castService = (activity as MainActivity2).castService

            val check = (activity as MainActivity2).playerBarFragment.isPlayerControllerInitialized()

            if (check) {
                val mediaController = (activity as MainActivity2).playerBarFragment.mediaController
                val audioService = (activity as MainActivity2).audioLibraryService

                LogHelper.d("Cast","media controller is playing " + mediaController.isPlaying)
                LogHelper.d("Cast","alt stream " + (stream_id == playbackViewModel.currentPlayingId) )


                stream?.let { streamNotNull ->
                    when (CastService.castState.value) {
                        CastState.CONNECTED -> {


                            LogHelper.d("Cast", "liveCard streamId " + streamNotNull.id)
                            LogHelper.d("Cast", "playing streamId " + playbackViewModel.currentPlayingId)

                            if (streamNotNull.type == "video") {

                                LogHelper.d("Cast", "playing video stream")

                                // This video, already playing on the receiver, is paused.
                                // Otherwise this video is loaded there.
                                if (CastService.isPlaying.value == true && playbackViewModel.currentPlayingStream?.type == "video" && streamNotNull.id == playbackViewModel.currentPlayingId) {

                                    castService.pause()

                                } else {
                                    castService.loadMediaVideo(streamNotNull.title, streamNotNull.url_stream, streamNotNull.playing_now.track_name,
                                        streamNotNull.playing_now.artist, streamNotNull.playing_now.photo_url, streamNotNull.id, streamNotNull.type)
                                }
                            } else {
                                // For audio: if the receiver is playing this stream it is paused;
                                // if it is playing another stream, or nothing, this stream is
                                // loaded.
                                if (CastService.isPlaying.value == true) {

                                    LogHelper.d("Cast", "pause radioS1 LIVECARD")

                                    if (streamNotNull.id == playbackViewModel.currentPlayingId) {
                                        castService.pause()
                                    } else {
                                        castService.loadMedia(streamNotNull.title, streamNotNull.url_stream, streamNotNull.playing_now.track_name,
                                            streamNotNull.playing_now.artist, streamNotNull.playing_now.photo_url, streamNotNull.id, streamNotNull.type)
                                    }
                                } else {

                                    LogHelper.d("Cast", "play LIVECARD")

                                    castService.loadMedia(streamNotNull.title, streamNotNull.url_stream, streamNotNull.playing_now.track_name,
                                        streamNotNull.playing_now.artist, streamNotNull.playing_now.photo_url, streamNotNull.id, streamNotNull.type)
                                }
                            }
                        }
                    }
                }

                // Compares stream_id rather than stream.id. They agree because stream is looked up
                // by that id and only ever replaced by an entry with the same id.
                if (mediaController.isPlaying && stream_id == playbackViewModel.currentPlayingId) {

                    LogHelper.d("Cast","player_pause")

                    playbackViewModel.pause(audioService)


                } else {
                    LogHelper.d("RadioScreenTab1", "stream type " + this.stream?.type)

                    LogHelper.d("Cast","player_play")

                    // Local video without Cast hides the cover, the dashboard button and the
                    // player bar. It keeps the screen on, allows rotation and attaches the inline
                    // player before playback starts.
                    if(this.stream?.type == "video" && CastService.castState.value != CastState.CONNECTED) {
                        liveCard.keepScreenOn = true
                        liveCard.findViewById<CardView>(R.id.player_cover).visibility =
                            View.INVISIBLE
                        liveCard.findViewById<CardView>(R.id.play_button_dashboard).visibility = View.INVISIBLE

                        (activity as MainActivity2).playerBarFragment.binding.playerBarCard.visibility =
                            View.GONE

                        (activity as MainActivity2).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)


                        liveCard.findViewById<CardView>(R.id.fullscreen_cover).visibility = View.VISIBLE
                        playerViewRegular.visibility = View.VISIBLE

                        setPlayerView(true)
                    }

                    // With Cast connected, video plays on the receiver, so the card stays on its
                    // cover, the player bar returns and portrait is requested.
                    if(this.stream?.type == "video" && CastService.castState.value == CastState.CONNECTED){
                        liveCard.findViewById<CardView>(R.id.play_button_dashboard).visibility = View.VISIBLE

                        (activity as MainActivity2).playerBarFragment.binding.playerBarCard.visibility =
                            View.VISIBLE

                        (activity as MainActivity2).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    }

                    // Starts playback and saves the station color as the active one; the tabs
                    // below are recolored from that saved value.
                    stream?.let { streamNotNull ->

                        playbackViewModel.play(audioService, streamNotNull, null, null)

                        streamNotNull.bg_color?.let { bgColor ->

                            ((activity as MainActivity2)).let { PreferencesHelper.saveActiveStreamColor(it, bgColor) }
                        }
                    }

                    // Selected tab text and the first tab's icon take the active stream color;
                    // unselected tab text is white.
                    if (context != null) {
                        val tabs = (activity as MainActivity2).binding.tabs

                        tabs.setTabTextColors(Color.WHITE, Color.parseColor(PreferencesHelper.getActiveStreamColor(
                            requireContext()
                        )))

                        val firstTab = tabs.getTabAt(0)

                        firstTab?.icon?.setColorFilter(Color.parseColor(PreferencesHelper.getActiveStreamColor(
                            requireContext()
                        )), PorterDuff.Mode.SRC_IN)
                    }
                }
            }

        }

        // A second observer of CastService.isPlaying alongside the one in onViewCreated, and both
        // run on each change. For video it swaps the player's exo_play and exo_pause controls.
        CastService.isPlaying.observe(viewLifecycleOwner) { isPlaying ->

           (activity as MainActivity2).radioScreenTab1Fragment

            LogHelper.d("Cast", "live cast playing listener " + isPlaying)

            if(stream?.type == "video") {

                if (isPlaying) {

                    liveCard.findViewById<PlayerView>(R.id.player_view).findViewById<ImageButton>(R.id.exo_play)
                        .visibility = View.VISIBLE
                    liveCard.findViewById<PlayerView>(R.id.player_view).findViewById<ImageButton>(R.id.exo_pause)
                        .visibility = View.GONE
                } else {

                    liveCard.findViewById<PlayerView>(R.id.player_view).findViewById<ImageButton>(R.id.exo_pause)
                        .visibility = View.VISIBLE
                    liveCard.findViewById<PlayerView>(R.id.player_view).findViewById<ImageButton>(R.id.exo_play)
                        .visibility = View.GONE
                }
            }
        }

        // LiveData hands a newly registered observer its current value, if one is set, so this
        // also runs once right after attach. For a video card, any state other than CONNECTED puts
        // the card into the local playing layout.
        CastService.castState.observe(viewLifecycleOwner) { castState ->

           (activity as MainActivity2).radioScreenTab1Fragment

            LogHelper.d("Cast","live cast STATE listener")

            if(stream?.type == "video") {
                when (castState) {
                    CastState.CONNECTED -> {

                        (activity as MainActivity2).playerBarFragment.binding.playerBarCard.visibility = View.VISIBLE

                        liveCard.keepScreenOn = false
                        liveCard.findViewById<CardView>(R.id.player_cover).visibility = View.VISIBLE
                        liveCard.findViewById<CardView>(R.id.play_button_dashboard).visibility = View.VISIBLE
                        (activity as MainActivity2).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        liveCard.findViewById<CardView>(R.id.fullscreen_cover).visibility = View.INVISIBLE
                    }
                    else -> {

                        // Attaches the player view only the first time, since setPlayerView
                        // records that it happened.
                        if(!videoWasPlayed){
                            setPlayerView(true)
                        }

                        liveCard.keepScreenOn = true
                        liveCard.findViewById<CardView>(R.id.player_cover).visibility = View.INVISIBLE
                        liveCard.findViewById<CardView>(R.id.play_button_dashboard).visibility = View.INVISIBLE

                        (activity as MainActivity2).playerBarFragment.binding.playerBarCard.visibility = View.GONE

                        (activity as MainActivity2).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)

                        liveCard.findViewById<CardView>(R.id.fullscreen_cover).visibility = View.VISIBLE
                        playerViewRegular.visibility = View.VISIBLE

                        liveCard.findViewById<PlayerView>(R.id.player_view).findViewById<ImageButton>(R.id.exo_pause).visibility = View.GONE
                        liveCard.findViewById<PlayerView>(R.id.player_view).findViewById<ImageButton>(R.id.exo_play).visibility = View.VISIBLE
                    }
                }
            }
        }

        // Scoped to the activity, so every fragment of that activity asking for Communicator gets
        // this same instance; it receives each scroll position.
        val communicator: Communicator = ViewModelProvider((context as ViewModelStoreOwner?)!!).get(Communicator::class.java)

        // Recomputed on every scroll event; true once the previous offset is 70 px or more.
        var foundHeader = false

        (binding.radioScreenTab1Scroll).setOnScrollChangeListener { _: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->

            if (20 <= oldScrollY && oldScrollY < 276) {

                // A previous offset from 20 to 275 marks a half-scrolled header. Each such event
                // cancels the pending check, so the snap waits until scrolling stops.
                isScrolling = true
                scrollFinishedHandler.removeCallbacksAndMessages(null)
            } else {
                isScrolling = false
            }

            foundHeader = oldScrollY >= 70

            // Back at the top, the header is made fully opaque, whatever the fades left behind.
            if (scrollY == 0) {

                (context as MainActivity2).findViewById<ConstraintLayout>(R.id.header)
                    .alpha = 1.0f
            }

            // Between 70 and 300 the header fades by 0.05 per event until its alpha drops below
            // 0.5; outside that band it gains 0.05 per event up to 1.0. Example: starting from
            // 1.0, ten events inside the band bring it to about 0.5.
            if (70 <= oldScrollY && oldScrollY < 301) {

                if ((context as MainActivity2).findViewById<ConstraintLayout>(R.id.header)
                        .alpha >= 0.5f
                ) {

                    (context as MainActivity2).findViewById<ConstraintLayout>(R.id.header)
                        .alpha = (context as MainActivity2).findViewById<ConstraintLayout>(R.id.header)
                        .alpha - 0.05f
                }
            } else {

                if ((context as MainActivity2).findViewById<ConstraintLayout>(R.id.header)
                        .alpha < 1.0f
                ) {

                    (context as MainActivity2).findViewById<ConstraintLayout>(R.id.header)
                        .alpha = (context as MainActivity2).findViewById<ConstraintLayout>(R.id.header)
                        .alpha + 0.05f
                }
            }



            // Past 70 px the header shows the station image, requested 200 px wide, in place of
            // the text title.
            if (foundHeader) {
                //change the title with an image
                //set the new image photo programatically
                this.stream!!.photo_url?.let { photoUrl -> LogHelper.d("teodor stream image", photoUrl) }
                Glide.with(this)
                    .load(this.stream!!.photo_url + "?w=200")
                    .centerCrop()
                    .priority(Priority.HIGH)
                    .override( 200)
                    .into((context as MainActivity2).findViewById<ConstraintLayout>(R.id.header).findViewById(R.id.header_kiss_image))
                    .clearOnDetach()

                (context as MainActivity2).findViewById<ConstraintLayout>(R.id.header)
                    .findViewById<View>(R.id.kiss_logo_header).visibility = View.VISIBLE
                (context as MainActivity2).findViewById<ConstraintLayout>(R.id.header)
                    .findViewById<View>(R.id.header_text_title).visibility = View.GONE
            } else {

                (context as MainActivity2).findViewById<ConstraintLayout>(R.id.header)
                    .findViewById<CardView>(R.id.kiss_logo_header).visibility = View.GONE
                (context as MainActivity2).findViewById<ConstraintLayout>(R.id.header)
                    .findViewById<TextView>(R.id.header_text_title).visibility = View.VISIBLE
            }

            // If the latest event was in the 20 to 275 band and no newer event came within 50 ms,
            // the view scrolls smoothly to 0 after another 50 ms. Example: stopping with previous
            // offset 150 returns to the top about 100 ms later; stopping at 300 stays put.
            scrollFinishedHandler.postDelayed({
                if (isScrolling) {
                    isScrolling = false

                   LogHelper.d(TAG,  "teodor " + oldScrollY)

                    val handler = Handler()
                    handler.postDelayed({
                        // The view may have been destroyed in the meantime.
                        _binding?.radioScreenTab1Scroll?.smoothScrollTo(0, 0)
                    }, 50)
                }
            }, 50)

            //calling main activity
            requireActivity().findViewById<AdaptedToScrollViewPager>(R.id.radio_screen_tab_viewer).triggerResizeOfTheHeader(scrollY)


            // Each scroll position is sent to the communicator as {"y_coordinates": scrollY}.
            val jsonObject = JSONObject()
            jsonObject.put("y_coordinates", scrollY)

            communicator.setYCoordinates(jsonObject)

            LogHelper.d(TAG, "Playing stream " + this.stream)

        }
    }

    /**
     * Called from the streams observer with the refreshed entry; it reloads the cover from the
     * now-playing photo and rewrites the song line.
     */
    private fun updateLiveCardWithStreamData(updatedStream: Stream) {
        Glide.with(this).
        load(updatedStream.playing_now?.photo_url).
        centerCrop().
        into(liveCard.findViewById(R.id.live_cover))

        // Artist and track are joined with " - " when both are non-empty; the artist alone is used
        // when the track is empty, and otherwise the track name. Example: artist "A" with track
        // "B" gives "A - B"; artist "A" with track "" gives "A".
        liveCard.findViewById<TextView>(R.id.dashboard_miniplayer_song).text =  if (updatedStream.playing_now.artist != null && updatedStream.playing_now.artist != "") {
            if (updatedStream.playing_now.track_name != null && updatedStream.playing_now.track_name != "") {
                updatedStream.playing_now.artist + " - " + updatedStream.playing_now.track_name
            } else {
                updatedStream.playing_now.artist.toString()
            }
        } else {
            updatedStream.playing_now.track_name.toString()
        }

    }

    /**
     * After the binding is dropped, code that still runs, such as the delayed scroll, must read
     * _binding rather than binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {

        super.onStart()

    }

    override fun onStop() {
        super.onStop()

    }

    companion object {

        /**
         * stream must be non-null. Its id and uppercased bg_color are stored in the arguments so
         * onCreate restores them after recreation. playingStream is always null on a new instance,
         * so the log shows an empty value for it.
         */
        @JvmStatic
        fun newInstance(stream:Stream?) =
            RadioScreenTab1Fragment().apply RadioScreenTab1Fragment@{
                this.stream_id = stream!!.id

                LogHelper.d("teodor_instance_stream",stream.id," ", stream.title," ", this.playingStream?.title ?: "");

                Bundle().apply {
                    this.putString("param1",stream.bg_color?.uppercase())
                    this.putInt("param2",this@RadioScreenTab1Fragment.stream_id)

                    this@RadioScreenTab1Fragment.arguments = this
                }
            }
    }



}
