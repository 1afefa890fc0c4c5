/*
 * Shows one podcast episode on a detail screen. Title, description and cover come from fragment
 * arguments, but newInstance sets the episode, its podcast and the from_live flag straight on the
 * instance, and onCreateView reads them, so they must be set before the view is created.
 * onCreateView draws the header, asks the activity's apiRequest for the episode's latest audios
 * and registers observers. renderEpisodes fills in the header extras from a PodcastDetails result
 * and appends one CardRadioPlayFlat per latest audio. Play state from
 * PlaybackViewModel.pauseLiveData and CastService.isPlaying sets the play icon, shared
 * Communicator events update the download state, and the play card and follow switch send actions
 * to the local player, a Cast session or the API.
 */
package radio.app.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.google.android.gms.cast.framework.CastState

import kotlin.jvm.JvmStatic

import radio.app.LoginActivity
import radio.app.MainActivity2
import radio.app.R
import radio.app.communicator.Communicator
import radio.app.databinding.FragmentPodcastLatestAudiosBinding
import radio.app.helpers.FileHelper
import radio.app.helpers.LogHelper
import radio.app.helpers.PreferencesHelper
import radio.app.models.PlaybackViewModel
import radio.app.models.Podcast
import radio.app.models.PodcastDetails
import radio.app.models.PodcastSeason
import radio.app.playback.CastService
import radio.app.playback.CastService.Companion.castState
import radio.app.playback.CastService.Companion.isPlaying
import radio.app.ui.components.CardRadioPlayFlat

/**
 * Every activity or context access is cast to MainActivity2, so this fragment only works when
 * hosted by that activity; any other host throws a ClassCastException on first use.
 */
class PodcastLatestAudiosFragment : Fragment() {
    private var title: String? = null
    private var description: String? = null
    private var poza: String? = null
    private var bg_color: String? = null
    private var stream_id: Int? = null
    /**
     * Chooses which CardRadioPlayFlat constructor renderEpisodes calls. It defaults to false and
     * is set only by newInstance.
     */
    private var from_live: Boolean = false
    /**
     * Assigned by newInstance. onCreateView, the observers and the play and download handlers all
     * read it, so touching any of them before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var episode: PodcastSeason.PodcastEpisode
    var episode_id: Int? = null
    private var _binding: FragmentPodcastLatestAudiosBinding? = null
    /**
     * The page counter starts at 1. The scroll listener adds one each time a load is triggered
     * near the bottom of the list.
     */
    private var currentPage = 1
    var seasonList: List<PodcastSeason> = mutableListOf()
    var listOfCards = mutableListOf<CardRadioPlayFlat>()
    /**
     * Stays false unless set elsewhere. While it is false the scroll listener never starts another
     * page.
     */
    private var hasMore: Boolean = false
    /**
     * Guards against overlapping loads. It is set true when a request or page starts and cleared
     * only at the end of renderEpisodes.
     */
    private var loadingInProgress = false
    private var user_following = false
    /**
     * Holds the last PodcastDetails passed to renderEpisodes.
     */
    var currentSeason: PodcastDetails? = null

    /**
     * Colour string read in onCreateView and passed to Color.parseColor for the header and the
     * cards, so it must be set before renderEpisodes runs.
     */
    private lateinit var color: String
    private lateinit var root: View

    private var TAG = LogHelper.makeLogTag(FragmentPodcastLatestAudiosBinding::class.java)

    /**
     * Set by newInstance. onCreateView reads user_following from it, and the cards and the follow
     * switch pass it or its id along.
     */
    lateinit var podcast: Podcast
    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the text fields and the stream id come from arguments. The episode, podcast and
        // from_live are plain properties.
        arguments?.let {
            title = it.getString(ARG_PARAM2)
            description = it.getString(ARG_PARAM3)
            poza = it.getString(ARG_PARAM4)
            // Bundle.getInt returns 0 for an absent key, and newInstance never stores ARG_PARAM5,
            // so instances built through it get stream_id 0.
            stream_id = it.getInt(ARG_PARAM5)
            // Turns a missing description into an empty string, so both Html.fromHtml calls in
            // onCreateView receive non-null text.
            if (description == null) {
                description = ""
            }
        }
    }

    /**
     * Non-null accessor for _binding. It only works after inflation in onCreateView; reading it
     * earlier throws a NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Gets the model from PlaybackViewModel.getInstance() the first time it is used, not through a
     * ViewModelProvider.
     */
    private val playbackViewModel: PlaybackViewModel by lazy {
        PlaybackViewModel.getInstance()
    }

    @SuppressLint("NotifyDataSetChanged", "ResourceType")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentPodcastLatestAudiosBinding.inflate(inflater, container, false)
        root = binding.root
        binding.switchPodcastsTypeLatestAudios.visibility = View.GONE

        // The listener is removed while the saved follow state is applied, so setting isChecked
        // here does not fire followPodcastOnClick and send a duplicate follow request. It is
        // attached again afterwards.
        binding.spinnerElement.setOnCheckedChangeListener(followPodcastOnClick)
        if (podcast.user_following == true) {
            binding.spinnerElement.setOnCheckedChangeListener(null)
            binding.spinnerElement.isChecked = true
            binding.spinnerElement.setOnCheckedChangeListener(followPodcastOnClick)
        }

        LogHelper.d(
            "alden_PLA_context",
            requireContext(),
            "\n",
            activity as MainActivity2
        )

        // Must be read before the shoutbox card and renderEpisodes call parseColor on it.
        color = PreferencesHelper.getActiveStreamColor(activity as MainActivity2)
        // Loads the poza URL with "?w=500" appended, center-cropped. clearOnDetach lets Glide
        // clear the request when the ImageView leaves the window.
        Glide.with(this)
            .load("$poza?w=500").centerCrop()
            .into(root.findViewById<ImageView>(R.id.podcast_cover))
            .clearOnDetach()
        val textview =
            root.findViewById<TextView>(R.id.myImageViewTextPodcastDetails_latest_audios)
        textview.text = title
        // The subtitle and the description views both show the description. renderEpisodes later
        // replaces the description view's text with the episode length.
        root.findViewById<TextView>(R.id.myImageViewTextSubtitlePodcastDetails_latest_audios).text =
            Html.fromHtml(description)
        root.findViewById<ConstraintLayout>(R.id.myImageViewTextPodcastDetailsContainer_latest_audios).visibility =
            View.VISIBLE
        root.findViewById<TextView>(R.id.myImageViewTextDescriptionPodcastDetails_latest_audios).text =
            Html.fromHtml(
                description,
                Html.FROM_HTML_MODE_COMPACT
            )
        // Color.parseColor throws IllegalArgumentException if the stored colour string cannot be
        // parsed.
        root.findViewById<CardView>(R.id.shoutbox_icon).setCardBackgroundColor(Color.parseColor(color))

        // Blocks the scroll listener from advancing currentPage while the first getLatestAudios
        // request is pending. renderEpisodes clears the flag.
        loadingInProgress = true
        binding.episodesLoaderLatestAudios.visibility = View.VISIBLE
        LogHelper.d(TAG, "alden episode id " + episode_id)
        root.findViewById<ScrollView>(R.id.fragment_podcast_latest_audios_detail_scroll)
            .setOnScrollChangeListener(object : View.OnScrollChangeListener {
                override fun onScrollChange(
                    v: View?,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    val mScrollViewChild: LinearLayout =
                        root.findViewById(R.id.fragment_podcast_latest_audios_inside_scroll)
                    val mScrollView: ScrollView =
                        root.findViewById(R.id.fragment_podcast_latest_audios_detail_scroll)
                    // Pixels left between the bottom of the content and the bottom of the visible
                    // window. For example, a child bottom of 2000, a height of 800 and a scrollY
                    // of 1195 give 5.
                    val diff: Int = mScrollViewChild.bottom -
                            (mScrollView.height + mScrollView.scrollY)

                    // Only downward scrolls that end within 10 px of the end count. The diff of 5
                    // above qualifies; scrolling up never does.
                    if (oldScrollY < scrollY && diff < 10) {
                        // With more pages available and no load running, shows the loader, locks
                        // further loads and moves to the next page.
                        if (hasMore && !loadingInProgress) {
                            binding.episodesLoaderLatestAudios.visibility = View.VISIBLE
                            loadingInProgress = true
                            currentPage += 1
                            LogHelper.d(TAG, "currentPage is $currentPage")
                        }
                    }
                }
            })

        (activity as MainActivity2).apiRequest.getLatestAudios(this, episode.id)

        // Observed with viewLifecycleOwner, so the observer is removed with the view. Each
        // emission recomputes the play icon against currentPlayingId.
        val pauseLiveData = PlaybackViewModel.pauseLiveData
        pauseLiveData.observe(viewLifecycleOwner) { isPaused ->
            LogHelper.d(TAG, "play/pause state changed: $isPaused")
            changeButtonState(isPaused, playbackViewModel.currentPlayingId)
        }

        // Both helpers look views up through root and binding, so they must run after inflation.
        attachListeners(viewLifecycleOwner)
        playButtonListener()
        return root
    }

    /**
     * Hides the loader, fills in the podcast title and the episode length, then builds cards for
     * latest_audios, clearing loadingInProgress only at the end. Each call appends to listOfCards
     * and the section and removes nothing. If anything throws before the end, loadingInProgress
     * stays true and scroll paging stays blocked.
     */
    @SuppressLint("ResourceType", "SetTextI18n")
    fun renderEpisodes(currentSeasonParam: PodcastDetails) {
        binding.episodesLoaderLatestAudios.visibility = View.GONE

        if (podcast != null) {
            // currentSeasonParam.podcast!! throws when the podcast is missing. The error is caught
            // and logged, the label keeps its old text and rendering continues.
            try {
                binding.fragmentPodcastLatestAudios
                    .findViewById<TextView>(R.id.myImageViewTextType_latest_audios)
                    .text = currentSeasonParam.podcast!!.title.uppercase()
            } catch (e: Exception) {
                LogHelper.d(TAG, e)
            }
        }

        // Unlike the title, this is not guarded: a null episode throws out of renderEpisodes
        // before any card is built. It also overwrites the description text set in onCreateView.
        binding.fragmentPodcastLatestAudios
            .findViewById<TextView>(R.id.myImageViewTextDescriptionPodcastDetails_latest_audios)
            .text =
            FileHelper.secondsToHumanReadable(currentSeasonParam.episode!!.seconds_length)

        binding.fragmentPodcastLatestAudios
            .findViewById<ImageView>(R.id.latest_play_icon)
            .setColorFilter(Color.parseColor(color))

        binding.fragmentPodcastLatestAudios
            .findViewById<TextView>(R.id.podcasturi_emisiuni)
            .setTextColor(Color.WHITE)


        // Stored before the cards are built, so currentSeason reflects this result even if a later
        // step throws.
        this.currentSeason = currentSeasonParam

        for (item in currentSeasonParam.latest_audios) {
            CardRadioPlayFlat(
                activity as MainActivity2,
                item,
                viewLifecycleOwner,
                activity
            ).findViewById<TextView>(R.id.flat_card_date).text =
                FileHelper.secondsToHumanReadable(item.seconds_length)

            // The live branch passes podcast and from_live to the card constructor. Both branches
            // tint the play icon, set the duration and check the download history.
            if (from_live) {
                val card = CardRadioPlayFlat(
                    activity as MainActivity2,
                    item,
                    podcast,
                    from_live,
                    viewLifecycleOwner,
                    activity
                )
                card.findViewById<TextView>(R.id.flat_card_date).text =
                    FileHelper.secondsToHumanReadable(item.seconds_length)


                card.findViewById<ImageView>(R.id.flat_card_play_icon)
                    .setColorFilter(Color.parseColor(color))

                // For an item already in the activity's download history, the action icon becomes
                // the downloaded icon and the cool_stuff label is hidden.
                if ((context as MainActivity2).existInDownloadHistory(item)) {
                    LogHelper.d("DOWNLOAD CHECK", "VERIFIC DACA EPISODUL ESTE IN ISTORIC")
                    card.findViewById<ImageView>(R.id.flat_card_play_icon)
                        .setColorFilter(Color.parseColor(color))
                    card.findViewById<ImageView>(R.id.flat_card_action_icon)
                        .setImageResource(R.drawable.soundis_downloaded_icon)

                    card.findViewById<TextView>(R.id.flat_card_cool_stuff).visibility =
                        View.GONE
                }
                // The card is kept in listOfCards and also added to the download section view.
                listOfCards.add(card)
                binding.podcastsDetailDownloadSectionLatestAudios.addView(card)
            } else {
                val card = CardRadioPlayFlat(
                    activity as MainActivity2,
                    item,
                    podcast,
                    viewLifecycleOwner,
                    activity

                )

                card.findViewById<ImageView>(R.id.flat_card_play_icon)
                    .setColorFilter(Color.parseColor(color))

                card.findViewById<TextView>(R.id.flat_card_date).text =
                    FileHelper.secondsToHumanReadable(item.seconds_length)

                if ((context as MainActivity2).existInDownloadHistory(item)) {
                    LogHelper.d("DOWNLOAD CHECK", "VERIFIC DACA EPISODUL ESTE IN ISTORIC")
                    card.findViewById<ImageView>(R.id.flat_card_action_icon)
                        .setImageResource(R.drawable.soundis_downloaded_icon)

                    card.findViewById<TextView>(R.id.flat_card_cool_stuff).visibility =
                        View.GONE
                }
                listOfCards.add(card)
                binding.podcastsDetailDownloadSectionLatestAudios.addView(card)
            }
        }

        loadingInProgress = false
    }

    /**
     * Wires the download button, the shared Communicator events and the Cast play state. Both
     * observers are tied to the given lifecycle owner, so they stop when that owner is destroyed.
     */
    @SuppressLint("CheckResult")
    fun attachListeners(viewLifecycleOwner: LifecycleOwner) {

        root.findViewById<ImageView>(R.id.latest_podcast_download)
            .setOnClickListener(handleDownloadData)

        // A ViewModelProvider scoped to the activity returns the same Communicator instance to
        // every fragment of that activity, so events posted elsewhere reach this observer.
        val sharedViewModel: Communicator = ViewModelProvider(context as AppCompatActivity)
            .get(Communicator::class.java)
        sharedViewModel.data.observe(viewLifecycleOwner) { data ->
            if (data.event.equals("addToDownloadHistory")) {
                if (!data.data.isNull("episode_uuid") && data.data
                        .getString("episode_uuid") == episode.uuid
                )
                    prepareDownloadedAction()
            } else {
                if (data.event.equals("removeFromDownloadHistory")) {
                    if (!data.data
                            .isNull("episode_uuid") && data.data
                            .getString("episode_uuid") == episode.uuid
                    )
                        // A removal restores the plain download icon for this episode.
                        root.findViewById<ImageView>(R.id.latest_podcast_download)
                            .setImageResource(R.drawable.soundis_icon_download)
                }
            }
        }

        // Cast play-state changes feed the same icon rule as pauseLiveData.
        CastService.isPlaying.observe(viewLifecycleOwner) { isPlaying ->
            changeButtonState(
                isPlaying,
                playbackViewModel.currentPlayingId
            )
        }
    }

    /**
     * Acts only when all three views are found in the layout. It then hides the cool_stuff label
     * and puts the episode length in the date view.
     */
    fun prepareDownloadedAction() {
        if (binding.fragmentPodcastLatestAudios.findViewById<View?>(R.id.flat_card_cool_stuff) != null
            && binding.fragmentPodcastLatestAudios.findViewById<View?>(R.id.latest_podcast_download) != null
            && binding.fragmentPodcastLatestAudios.findViewById<View?>(R.id.flat_card_date) != null
        ) {
            binding.fragmentPodcastLatestAudios.findViewById<TextView>(R.id.flat_card_cool_stuff).visibility =
                View.GONE

            binding.fragmentPodcastLatestAudios
                .findViewById<TextView>(R.id.flat_card_date).text =
                FileHelper.secondsToHumanReadable(episode.seconds_length)
        }

    }

    /**
     * Shows the pause icon only when playingId equals episode.id and isPlaying is true; every
     * other case shows play. For example, with episode.id 7: playingId 7 and true gives pause,
     * playingId 8 gives play.
     */
    fun changeButtonState(isPlaying: Boolean, playingId: Int) {
        if (playingId == episode.id) {
            if (isPlaying) {
                binding.fragmentPodcastLatestAudios
                    .findViewById<ImageView>(R.id.latest_play_icon)
                    .setImageResource(R.drawable.soundis_pause_btn)
            } else {
                binding.fragmentPodcastLatestAudios
                    .findViewById<ImageView>(R.id.latest_play_icon)
                    .setImageResource(R.drawable.soundis_play_btn)
            }
        } else {
            binding.fragmentPodcastLatestAudios
                .findViewById<ImageView>(R.id.latest_play_icon)
                .setImageResource(R.drawable.soundis_play_btn)
        }
    }

    /**
     * Starts a download only when checkInternetConnection returns true; otherwise the click does
     * nothing. The layout is passed so the activity can update its views.
     */
    private val handleDownloadData = View.OnClickListener { view ->
        if ((context as MainActivity2).checkInternetConnection()) {
            (context as MainActivity2).downloadFileFromLatest(episode, binding.fragmentPodcastLatestAudios)
        }
    }

    /**
     * Toggles playback for this episode across the local player and Cast, deciding by the local
     * controller state, the current playing id and the Cast state.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun playButtonListener() {
        binding.fragmentPodcastLatestAudios.findViewById<CardView>(R.id.latest_play_button_dashboard)
            .setOnClickListener {
                // Clicks do nothing until the player bar's controller is initialized.
                if ((activity as MainActivity2).playerBarFragment.isPlayerControllerInitialized()) {
                val playerController =
                    (activity as MainActivity2).playerBarFragment.mediaController
                val audioLibraryService = (activity as MainActivity2).audioLibraryService
                val castService = (activity as MainActivity2).castService
                    LogHelper.d(TAG, "episodeId $episode")
                    // When the local controller is playing, a different episode is replaced by
                    // this one, while the same episode is paused locally and, if connected, on
                    // Cast.
                    if (playerController.isPlaying) {
                        if (episode.id != playbackViewModel.currentPlayingId) {
                            playbackViewModel.play(
                                audioLibraryService,
                                null,
                                null,
                                episode
                            )

                            // With a connected Cast session, the episode is also loaded on the
                            // receiver. A null audio URL or cover becomes an empty string.
                            if (castState.value == CastState.CONNECTED) {
                                LogHelper.d("Cast", "play episode LIVECARD")
                                castService.loadMedia(
                                    "",
                                    episode.audio ?: "",
                                    episode.podcast_title,
                                    episode.title,
                                    episode.poza ?: "",
                                    null,
                                    "",
                                    episode.seconds_length
                                )
                            }
                        } else {
                            playbackViewModel.pause(audioLibraryService)
                            if (castState.value == CastState.CONNECTED) {
                                //pause
                                LogHelper.d("Cast", "pause LIVECARD")
                                castService.pause()
                            }
                        }
                    } else {
                        // When the local controller is idle but Cast reports this episode playing,
                        // a connected session pauses Cast, otherwise the local player pauses. Any
                        // other state starts this episode.
                        if (isPlaying.value == true && playbackViewModel.currentPlayingId == episode.id) {
                            if (castState.value == CastState.CONNECTED) {
                                //pause
                                LogHelper.d("Cast", "pause LIVECARD")
                                castService.pause()
                            } else {
                                playbackViewModel.pause(audioLibraryService)
                            }
                        } else {
                            playbackViewModel.play(audioLibraryService, null, null, episode)

                            if (castState.value == CastState.CONNECTED) {
                                LogHelper.d("Cast", "play episode LIVECARD")
                                castService.loadMedia(
                                    "",
                                    episode.audio ?: "",
                                    episode.podcast_title,
                                    episode.title,
                                    episode.poza ?: "",
                                    null,
                                    "",
                                    episode.seconds_length
                                )
                            }
                        }
                    }
                }
            }
    }

    /**
     * With a non-empty access token, sends follow or unfollow for podcast.id according to the
     * switch's new state. Without a token, it navigates to login.
     */
    private val followPodcastOnClick =
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
            LogHelper.d(TAG, "switching around")
            val token = PreferencesHelper.getAccessToken(activity as MainActivity2)
            if (token != null && token != "") {
                if (isChecked) {
                    (activity as MainActivity2).apiRequest.followPodcast(this, podcast.id)
                } else {
                    (activity as MainActivity2).apiRequest.unFollowPodcast(this, podcast.id)
                }
            } else {
                val intent: Intent = Intent(activity as MainActivity2, LoginActivity::class.java)
                // Goes back one step first, then starts LoginActivity. overridePendingTransition
                // applies the slide-in animation to that launch.
                requireActivity().onBackPressed()
                startActivity(intent)
                requireActivity().overridePendingTransition(
                    R.anim.soundis_slide_in_from_left,
                    R.anim.soundis_stay_still
                )
            }

        }

    /**
     * Season adapter that shows white-on-black titles and keeps position 0 as a disabled
     * placeholder row.
     */
    private class SpinAdapter(
        context: Context,
        textViewResourceId: Int,
        values: MutableList<PodcastSeason>
    ) : ArrayAdapter<PodcastSeason>(context, textViewResourceId, values) {
        /**
         * Holds the same list given to the super constructor. getCount and getItem read it
         * directly, so an inserted placeholder counts as an item.
         */
        private var values: MutableList<PodcastSeason>
        override fun getCount(): Int {
            return values.size
        }

        override fun getItem(position: Int): PodcastSeason {
            return values.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Position 0 is the placeholder and cannot be selected.
         */
        override fun isEnabled(position: Int): Boolean {
            return !(position == 0)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Cast the item view as text view
            val view = super.getView(position, convertView, parent) as TextView

            // The first getView inserts a "Show all seasons" entry at index 0 of values, growing
            // the count by one. The title check stops repeat inserts on later calls. An empty list
            // throws IndexOutOfBoundsException at values.get(0).
            val showAllItems: PodcastSeason = PodcastSeason()
            showAllItems.title = "Show all seasons"
            if (values.get(0).title != showAllItems.title) {
                values.add(0, showAllItems)
            }

            // Set the text to the title from the values array at the given position
            view.text = values.get(position).title

            // Set the default text color
            view.setTextColor(ContextCompat.getColor(context, R.color.soundis_white))

            // Set the default background color
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.soundis_black))

            // Finally, return the view
            return view
        }

        // Override the getDropDownView method to customize the dropdown items (popup items)
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Cast the drop down items (popup items) as text view
            val view = super.getDropDownView(position, convertView, parent) as TextView

            // Set the text to the title from the values array at the given position
            view.text = values.get(position).title

            // Set the default background color
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.soundis_black))

            // Set the text color
            view.setTextColor(ContextCompat.getColor(context, R.color.soundis_white))

            // If the position is 0 (first item)
            if (position == 0) {
                // Black text on the black background hides the placeholder row in the popup.
                view.setTextColor(ContextCompat.getColor(context, R.color.soundis_black))
            }

            // Finally, return the view holds the customized drop down item
            return view
        }

        /**
         * Keeps the list reference for getCount, getItem and both view methods.
         */
        init {
            this.values = values
        }
    }


    /**
     * Bundle keys for the header text fields and the stream id.
     */
    companion object {
        private const val ARG_PARAM2 = "param2"
        private const val ARG_PARAM3 = "param3"
        private const val ARG_PARAM4 = "param4"
        private const val ARG_PARAM5 = "param5"

        /**
         * Title, description and poza go into the Bundle. Episode, podcast and from_live are
         * assigned as properties, so they are not part of the arguments.
         */
        @JvmStatic
        fun newInstance(
            episode: PodcastSeason.PodcastEpisode,
            title: String,
            description: String,
            poza: String,
            from_live: Boolean,
            podcast: Podcast
        ) =
            PodcastLatestAudiosFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM2, title)
                    putString(ARG_PARAM3, description)
                    putString(ARG_PARAM4, poza)
                }
                this.podcast = podcast
                LogHelper.d("alden_latest_audio_episode", episode)
                this.episode = episode
                this.from_live = from_live
            }
    }
}
