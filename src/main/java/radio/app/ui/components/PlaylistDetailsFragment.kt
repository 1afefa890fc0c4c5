/*
 * Shows one playlist's detail screen: a cover image, title, subtitle, HTML description, a play
 * button and a list of flat cards built from every playlist in MyStation.playlists. The playlist
 * property must be assigned before onCreateView runs, because view setup reads its media, subtitle
 * and description at once; newInstance assigns it. The play button routes playback through
 * PlaybackViewModel and, when a Cast session is connected, through the activity's CastService. Two
 * LiveData observers feed changeButtonState so the icon follows playback. A scroll listener
 * advances a page counter, and a private adapter renders podcast seasons behind a hint row.
 */
package radio.app.ui.components

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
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
import radio.app.MainActivity2
import radio.app.MyStation
import radio.app.R
import radio.app.communicator.Communicator
import radio.app.databinding.FragmentPodcastLatestAudiosBinding
import radio.app.helpers.LogHelper
import radio.app.helpers.PreferencesHelper
import radio.app.models.PlaybackViewModel
import radio.app.models.Playlist
import radio.app.models.PodcastDetails
import radio.app.models.PodcastSeason
import radio.app.playback.CastService

class PlaylistDetailsFragment : Fragment() {
    private var title: String? = null
    private var description: String? = null
    private var poza: String? = null
    private var stream_id: Int? = null
    /**
     * State flags read by the scroll listener: a new page is counted only while hasMore is true
     * and loadingInProgress is false.
     */
    private var user_following: Boolean = false
    private var hasMore: Boolean = false
    private var loadingInProgress: Boolean = false
    var currentSeason: PodcastDetails? = null
    /**
     * Holds the cards created by renderPlaylists in the same order they are added to the on-screen
     * container.
     */
    var listOfCards: MutableList<CardRadioPlayFlat> = mutableListOf()

    private var currentPage = 1

    var seasonList: MutableList<PodcastSeason> = ArrayList()

    lateinit var playlist: Playlist
    private var bg_color: String? = null
    private lateinit var color: String

    private var from_live: Boolean = false

    private var _binding: FragmentPodcastLatestAudiosBinding? = null
    private val binding: FragmentPodcastLatestAudiosBinding get() = _binding!!
    var episode_id: Int? = null
    private lateinit var root: View
    /**
     * Taken from a shared instance rather than from a ViewModelProvider, so its currentPlayingId
     * is the same value the observers and the play button compare against.
     */
    private val playbackViewModel: PlaybackViewModel by lazy { PlaybackViewModel.getInstance() }

    private var TAG = LogHelper.makeLogTag(FragmentPodcastLatestAudiosBinding::class.java)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString(ARG_PARAM2)
            description = it.getString(ARG_PARAM3)
            poza = it.getString(ARG_PARAM4)
            // Bundle.getInt returns 0 when the key is absent, so stream_id is 0 rather than null
            // in that case.
            stream_id = it.getInt(ARG_PARAM5)

            // Keeps description non-null so later text assignments never receive null.
            if (description == null){
                description = ""
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPodcastLatestAudiosBinding.inflate(inflater, container, false)
        root = binding.root

        binding.switchPodcastsTypeLatestAudios.visibility = View.GONE

        color = PreferencesHelper.getActiveStreamColor(requireContext())
        LogHelper.d("marlo_playlist_details",playlist)

        // Reads the first media entry, so playlist.media must hold at least one item; a width
        // query is appended to the file URL before Glide loads it into the cover.
        Glide.with(this)
            .load(playlist.media[0].filename + "?w=500")
            .centerCrop()
            .into(root.findViewById<ImageView>(R.id.podcast_cover)).clearOnDetach()

        root.findViewById<LinearLayout>(R.id.download_podcast_footer).visibility = View.GONE

        root.findViewById<TextView>(R.id.myImageViewTextPodcastDetails_latest_audios).setText(title)
        root.findViewById<TextView>(R.id.myImageViewTextSubtitlePodcastDetails_latest_audios)
            .setText(playlist.subtitle)

        root.findViewById<ConstraintLayout>(R.id.myImageViewTextPodcastDetailsContainer_latest_audios).visibility =
            View.VISIBLE;

        if (playlist.description != null) {
            root.findViewById<TextView>(R.id.myImageViewTextDescriptionPodcastDetails_latest_audios)
                .setText(
                    Html.fromHtml(playlist.description.toString(), Html.FROM_HTML_MODE_COMPACT)
                )
        }


        val shoutbox_card_view = root.findViewById<CardView>(R.id.shoutbox_icon)
        // Color.parseColor throws IllegalArgumentException if the stored stream color is not a
        // parseable color string, and the same color is reused for the play icon and card icons.
        shoutbox_card_view.setCardBackgroundColor(Color.parseColor(color))

        // Marks a load as running so the scroll listener cannot count a page before
        // renderPlaylists resets the flag at its end.
        loadingInProgress = true

        binding.episodesLoaderLatestAudios.visibility = View.VISIBLE

        binding.switchFollow.visibility = View.GONE
        binding.loadingContainer.visibility = View.GONE

        binding.podcasturiEmisiuni.text = "OTHER PLAYLISTS"

        LogHelper.d(TAG, "marlo episode id $episode_id")
        root.findViewById<ScrollView>(R.id.fragment_podcast_latest_audios_detail_scroll)
            .setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                var view: View =
                    root.findViewById(R.id.fragment_podcast_latest_audios_inside_scroll)
                val scrollView = root.findViewById<ScrollView>(R.id.fragment_podcast_latest_audios_detail_scroll)
                // Distance in pixels from the visible bottom edge to the bottom of the inner
                // content, for example 2000 minus (800 plus 1195) gives 5, which is below 10 and
                // counts as at the bottom.
                val diff = (view.bottom - (scrollView.height + scrollView.scrollY))

                // Scrolling down close to the bottom requests the next page
                if (oldScrollY < scrollY && diff < 10) {
                    // Requires both conditions so repeated scroll events near the bottom raise
                    // currentPage only once per load.
                    if (hasMore && !loadingInProgress) {
                        binding.episodesLoaderLatestAudios.visibility = View.VISIBLE
                        loadingInProgress = true
                        currentPage += 1;
                        LogHelper.d(TAG, "currentPage is $currentPage")
                    }
                }
            }

        // Passes the emitted value as the isPlaying argument, together with the view model's
        // current id, so the icon is recomputed on each emission.
        PlaybackViewModel.pauseLiveData.observe(viewLifecycleOwner) { pause ->
            LogHelper.d(TAG, "play/pause state changed: $pause")
            changeButtonState(pause, playbackViewModel.currentPlayingId)
        }


        renderPlaylists()
        playButtonListener()
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A second source for the same icon: Cast playback changes also refresh it, so local and
        // Cast playback both update the button.
        CastService.isPlaying.observe(viewLifecycleOwner) { isPlaying ->
            changeButtonState(isPlaying, playbackViewModel.currentPlayingId)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets the destroyed view and its cards be freed; the next view builds its own cards.
        _binding = null
        listOfCards.clear()
    }

    /**
     * Shows the pause drawable only when the playing id equals this playlist's id and isPlaying is
     * true; any other id always resets the icon to play.
     */
    fun changeButtonState(isPlaying: Boolean, playingId: Int) {
        if (playingId == playlist.id) {
            if (isPlaying) {
                binding.fragmentPodcastLatestAudios.findViewById<ImageView>(R.id.latest_play_icon)
                    .setImageResource(R.drawable.soundis_pause_btn)
            } else {
                binding.fragmentPodcastLatestAudios.findViewById<ImageView>(R.id.latest_play_icon)
                    .setImageResource(R.drawable.soundis_play_btn)
            }
        } else {
            binding.fragmentPodcastLatestAudios.findViewById<ImageView>(R.id.latest_play_icon)
                .setImageResource(R.drawable.soundis_play_btn)
        }
    }

    /**
     * Runs synchronously from onCreateView, so the loader shown there is hidden again before the
     * view is returned.
     */
    fun renderPlaylists() {
        binding.episodesLoaderLatestAudios.visibility = View.GONE

        binding.fragmentPodcastLatestAudios.findViewById<TextView>(R.id.myImageViewTextType_latest_audios).text = "PLAYLISTS"
        if (playlist.description != null) {
            binding.fragmentPodcastLatestAudios.findViewById<TextView>(R.id.myImageViewTextDescriptionPodcastDetails_latest_audios)
                .text =
                Html.fromHtml(playlist.description.toString(), Html.FROM_HTML_MODE_COMPACT)
        }


        val image_view = binding.fragmentPodcastLatestAudios.findViewById<ImageView>(R.id.latest_play_icon)
        // Tints the header play icon with the active stream color, matching the shoutbox card and
        // the card icons.
        image_view.setColorFilter(Color.parseColor(color))


        binding.fragmentPodcastLatestAudios.findViewById<TextView>(R.id.podcasturi_emisiuni).setTextColor(Color.WHITE)

        // One CardRadioPlayFlat per playlist in MyStation.playlists, including the one shown in
        // the header; an empty list simply leaves the section empty.
        for (item in MyStation.playlists) {
            var id = item.id
            var card =
                CardRadioPlayFlat(requireContext(), id, viewLifecycleOwner, activity)
            // Flat cards here show no date, so the date text is blanked for each card.
            card.findViewById<TextView>(R.id.flat_card_date).text = ""
            val play_icon = card.findViewById<ImageView>(R.id.flat_card_play_icon)
            play_icon.setColorFilter(Color.parseColor(color))
            listOfCards.add(card)
            binding.podcastsDetailDownloadSectionLatestAudios.addView(card)
        }
        // Clears the flag set in onCreateView, re-enabling page requests from the scroll listener.
        loadingInProgress = false
    }

    fun attachListeners(viewLifecycleOwner: LifecycleOwner) {
        // Resolves the Communicator scoped to the hosting activity, so the cast of context to
        // AppCompatActivity requires an AppCompatActivity host.
        val viewModel = ViewModelProvider(context as AppCompatActivity)[Communicator::class.java]
    }

    companion object {
        private const val ARG_PARAM2 = "param2"
        private const val ARG_PARAM3 = "param3"
        private const val ARG_PARAM4 = "param4"
        private const val ARG_PARAM5 = "param5"

        @JvmStatic
        fun newInstance(
            playlist: Playlist,
            title: String,
            description: String,
            poza: String,
            from_live: Boolean
        ): PlaylistDetailsFragment {
            // The playlist is set as a property rather than stored in the arguments Bundle, so it
            // must be assigned here before the fragment's view is created.
            return PlaylistDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM2, title)
                    putString(ARG_PARAM3, description)
                    putString(ARG_PARAM4, poza)
                }
                this.playlist = playlist
            }
        }
    }


    private fun playButtonListener() {
        binding.fragmentPodcastLatestAudios
            .findViewById<CardView>(R.id.latest_play_button_dashboard)
            .setOnClickListener {
                // Nothing happens on click until the player bar's controller is initialized, since
                // mediaController is read only after this check.
                if ((activity as MainActivity2).playerBarFragment.isPlayerControllerInitialized()) {
                val mediaController =
                    (activity as MainActivity2).playerBarFragment.mediaController
                val audioLibraryService = (activity as MainActivity2).audioLibraryService
                val castService = (activity as MainActivity2).castService


                    LogHelper.d(TAG, "playlistId " + playlist)

                    // While local playback runs, a click on a different playlist switches to this
                    // one, and a click on the same playlist pauses it.
                    if (mediaController.isPlaying()) {
                        if (playlist.id != playbackViewModel.currentPlayingId) {
                            playbackViewModel.play(
                                audioLibraryService,
                                null,
                                playlist
                            )
                            // Cast mirrors the local action only when the Cast state is CONNECTED;
                            // otherwise only the local player is driven.
                            if (CastService.castState.value == CastState.CONNECTED) {
                                LogHelper.d(
                                    "Cast",
                                    "play LIVECARD"
                                )
                                castService.loadMedia(
                                    playlist.title,
                                    playlist.url_stream,
                                    playlist.playing_now.track_name,
                                    playlist.playing_now.artist,
                                    playlist.playing_now.photo_url,
                                    playlist.id
                                )

                            }
                        } else {
                            playbackViewModel.pause(audioLibraryService)
                            if (CastService.castState.value == CastState.CONNECTED) {
                                LogHelper.d(
                                    "Cast",
                                    "pause LIVECARD"
                                )
                                castService.pause()
                            }
                        }
                    } else {
                        // Local playback is stopped here, but Cast may still be playing this
                        // playlist; in that case the click acts as pause and returns early without
                        // restarting.
                        if (CastService.isPlaying.value == true) {
                            if (playbackViewModel.currentPlayingId == playlist.id) {
                                // Handle the case when the media is already playing
                                if (CastService.castState.value == CastState.CONNECTED) {
                                    LogHelper.d(
                                        "Cast",
                                        "pause LIVECARD"
                                    )
                                    castService.pause()
                                } else {
                                    playbackViewModel.pause(audioLibraryService)
                                }
                                return@setOnClickListener
                            }
                        }

                        // Reached when nothing plays, or when Cast plays a different id, so this
                        // playlist starts locally and is loaded on Cast if connected.
                        playbackViewModel.play(
                            audioLibraryService,
                            null,
                            playlist
                        )
                        if (CastService.castState.value == CastState.CONNECTED) {
                            LogHelper.d(
                                "Cast",
                                "play LIVECARD"
                            )
                            castService.loadMedia(
                                playlist.title,
                                playlist.url_stream,
                                playlist.playing_now.track_name,
                                playlist.playing_now.artist,
                                playlist.playing_now.photo_url ?: "",
                                playlist.id
                            )
                        }
                    }
                }
            }
    }

    /**
     * Adapter for podcast seasons whose row 0 acts as a hint: getView inserts it, isEnabled blocks
     * selecting it, and getDropDownView hides its text.
     */
    private class SpinAdapter(
        context: Context,
        textViewResourceId: Int,
        objects: MutableList<PodcastSeason>,
    ) : ArrayAdapter<PodcastSeason>(
        context,
        textViewResourceId,
        objects,
    ) {
        private var values: MutableList<PodcastSeason>

        init {
            // Keeps the same list passed to ArrayAdapter, so an entry inserted into values also
            // changes the adapter's backing list.
            this.values = objects
        }

        override fun getCount(): Int {
            return values.size
        }

        override fun getItem(position: Int): PodcastSeason {
            return values[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        // This is for the "passive" state of the spinner
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // The cast to TextView requires that textViewResourceId names a layout whose root is a
            // TextView.
            var view = super.getView(position, convertView, parent)
            view = view as TextView

            var season = PodcastSeason()

            season.title = "Show all seasons"

            // Inserts a placeholder titled "Show all seasons" at index 0 only when the first title
            // differs, so repeated getView calls do not stack duplicates; this reads values[0], so
            // the list must not be empty.
            if (this.values[0].title != season.title) {
                this.values.add(0, season)
            }


            view.text = this.values[position].title

            view.setTextColor(ContextCompat.getColor(this.context, R.color.soundis_white))
            view.setBackgroundColor(ContextCompat.getColor(this.context, R.color.soundis_black))

            return view
        }

        override fun isEnabled(position: Int): Boolean {
            // Row 0 is the hint, so it can never be selected; every other position can.
            if (position == 0) {
                // Disable the first item from Spinner
                // First item will be use for hint
                return false
            } else {
                return true
            }
        }

        // And here is when the "chooser" is popped up
        override fun getDropDownView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            var view = super.getDropDownView(position, convertView, parent)
            view = view as TextView
            view.text = values[position].title
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.soundis_black))
            view.setTextColor(ContextCompat.getColor(context, R.color.soundis_white))
            // Row 0 gets black text on the black background, so the hint row appears blank in the
            // open drop-down.
            if (position == 0) {
                // Set the disable item text color
                view.setTextColor(ContextCompat.getColor(this.context, R.color.soundis_black))

            }

            return view
        }

    }
}
