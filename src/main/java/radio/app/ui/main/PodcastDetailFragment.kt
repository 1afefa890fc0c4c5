/*
 * Shows a podcast's detail screen: cover, title, author line, description, a follow switch, a
 * season picker and a paged list of episode cards. onCreate reads the bundle built by newInstance
 * and registers the fragment with MainActivity2, and onCreateView fills the header and asks the
 * activity's apiRequest for the podcast. Season data comes in through initialRenderOfEpisodes and
 * updateListOfEpisodes, and renderEpisodes appends one card per episode. loadingInProgress,
 * currentPage and hasMore are shared by the scroll listener, the spinner listener and
 * renderEpisodes so that only one season request is started at a time. A Communicator observer
 * recolors play icons on play events and marks cards as downloaded.
 */
package radio.app.ui.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import radio.app.LoginActivity
import radio.app.MainActivity2
import radio.app.R
import radio.app.communicator.Communicator
import radio.app.databinding.FragmentPodcastDetailBinding
import radio.app.helpers.FileHelper
import radio.app.helpers.LogHelper
import radio.app.helpers.PreferencesHelper
import radio.app.models.Podcast
import radio.app.models.PodcastSeason
import radio.app.ui.components.CardRadioPlayFlat
import radio.app.ui.components.SquareCard

class PodcastDetailFragment : Fragment() {
    private var poza: String? = null
    private var title: String? = null
    private var description: String? = null
    private var bg_color: String? = null
    /**
     * Read with getBoolean, which yields false when the key is absent, so onCreateView checks the
     * raw argument to tell "not following" from "no follow state given".
     */
    private var user_following: Boolean?= null
    /**
     * Read with getInt, so a missing entry becomes 0 rather than null.
     */
    internal var stream_id: Int? = null
    var podcast_id: Int? = null
    private lateinit var root: View
    /**
     * Copied from the last rendered season's has_more; the scroll listener only asks for another
     * page while it is true.
     */
    private var hasMore = false
    /**
     * Holds the episode cards currently in podcastsDetailDownloadSection, in the order they were
     * added; the play and download observers walk it to update cards in place.
     */
    var listOfCards = mutableListOf<CardRadioPlayFlat>()
    /**
     * Page number sent with getPodcastSeason: reset to 1 when another season is picked and raised
     * by one for each scroll-triggered page.
     */
    internal var currentPage = 1
    /**
     * String form of bg_color, so a null bg_color becomes "null", which Color.parseColor rejects.
     */
    private lateinit var color:String
    /**
     * Set to true before each request and set back to false only at the end of renderEpisodes;
     * while true, scroll paging and season changes are ignored.
     */
    internal var loadingInProgress = false
    internal var TAG = LogHelper.makeLogTag(PodcastDetailFragment::class.java)
    var currentSeason: PodcastSeason? = null
    /**
     * The same list instance is handed to SpinAdapter, which inserts the placeholder at index 0,
     * so spinner positions index it directly.
     */
    var seasonList = mutableListOf<PodcastSeason>()
    private var from_live:Boolean = false
    /**
     * With a stored access token, follows or unfollows podcast_id (0 when null) according to the
     * new switch state; without one, it leaves this screen and opens LoginActivity with a slide-in
     * animation.
     */
    private val followPodcastOnClick = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        LogHelper.d(TAG, "switching around")

        val accessToken = PreferencesHelper.getAccessToken(requireContext())
        // Both null and an empty token count as logged out.
        if (accessToken != null && accessToken != "") {
            if(isChecked) {
                (activity as MainActivity2).apiRequest.followPodcast(this, podcast_id ?: 0)
            } else {
                (activity as MainActivity2).apiRequest.unFollowPodcast(this, podcast_id ?: 0)
            }
        } else {
            val skipLogin = Intent(requireContext(), LoginActivity::class.java)

            requireActivity().onBackPressed()
            startActivity(skipLogin)
            requireActivity().overridePendingTransition(
                R.anim.soundis_slide_in_from_left,
                R.anim.soundis_stay_still
            )
        }
    }

    var _binding: FragmentPodcastDetailBinding? = null

    /**
     * Throws if used before onCreateView has set _binding.
     */
    internal val binding get() = _binding!!
    /**
     * Stays an empty Podcast unless newInstance was given one; its authors feed the subtitle and
     * it is passed to every episode card.
     */
    var podcast: Podcast = Podcast()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys absent from the bundle give 0 for the Int fields and null for the String fields.
        arguments?.let {
            podcast_id = it.getInt(ARG_PARAM1)
            title = it.getString(ARG_PARAM2)
            description = it.getString(ARG_PARAM3)
            poza = it.getString(ARG_PARAM4)
            stream_id = it.getInt(ARG_PARAM5)
            bg_color = it.getString(ARG_PARAM6)
            user_following = it.getBoolean(ARG_PARAM7)
            // Keeps description non-null for the Html.fromHtml call in initialRenderOfEpisodes.
            if (description == null) {
                description = ""
            }
        }

        // Throws if the fragment was created without arguments.
        LogHelper.d(TAG, "dorin_follow_state ${arguments!!.get(ARG_PARAM7)}")
        (activity as MainActivity2).setPodcastDetailsController(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPodcastDetailBinding.inflate(inflater, container, false)
        root = binding.root

        LogHelper.d(TAG, "dorin follow state $user_following")

        binding.spinnerElement.setOnCheckedChangeListener(followPodcastOnClick)

        // The listener is detached while the switch is set to checked, so restoring the saved
        // state does not send a follow request; it is attached again afterwards.
        if (user_following != null && user_following!! == true) {
            binding.spinnerElement.setOnCheckedChangeListener(null)
            binding.spinnerElement.isChecked = true
            binding.spinnerElement.setOnCheckedChangeListener(followPodcastOnClick)
        } else {
            // The switch and its label are hidden only when no follow state was passed at all; an
            // explicit false leaves the switch visible and unchecked.
            if(arguments!!.get(ARG_PARAM7) == null) {
                binding.spinnerElement.visibility = View.GONE
                binding.spinnerText.visibility = View.GONE
            }
        }

        color = bg_color.toString()
        // Copies the declared layout width into the height: a fixed width gives a square cover,
        // while MATCH_PARENT (-1) copies through as MATCH_PARENT.
        root.findViewById<SquareCard>(R.id.square_card_cover).layoutParams.height = root.findViewById<SquareCard>(R.id.square_card_cover).layoutParams.width

        // Appends a w=500 query to the cover URL and loads it center-cropped at 500 px with high
        // priority; clearOnDetach releases the request when the view detaches.
        Glide
                .with(this)
                .load(poza + "?w=500")
                .centerCrop()
                .priority(Priority.HIGH)
                .override(500)
                .into(root.findViewById<ImageView>(R.id.podcast_cover))
                .clearOnDetach()

        if (title != null) {
            LogHelper.d("dorin_title_pod_details", title!!)
        }
        root.findViewById<TextView>(R.id.myImageViewTextPodcastDetails).setText(title)

        var authors = ArrayList<String>()

        LogHelper.d("dorin_podcast_authors", color)
        // With the default Podcast this list stays empty and the subtitle container keeps its
        // layout visibility.
        podcast.authors.forEach { a -> authors.add(a.display_name)  }

        // The label and names are joined into one HTML string, for example two authors A and B
        // give "<label> A, B".
        if (authors.size > 0) {
            root.findViewById<TextView>(R.id.myImageViewTextSubtitlePodcastDetails).setText(
                    Html.fromHtml(getString(R.string.label_subtitle_pdocast_details_with) + " " + authors.joinToString(", "))
            )
            root.findViewById<ConstraintLayout>(R.id.myImageViewTextPodcastDetailsContainer).visibility = View.VISIBLE
        }

        // A color that does not parse throws IllegalArgumentException, which is logged and leaves
        // both icons in their layout colors; for example a null bg_color gives "null", which lands
        // here.
        if(color.length > 0) {
            try {
                val allSeasonIcon = root.findViewById<ImageView>(R.id.all_season_icon)
                allSeasonIcon.setColorFilter(Color.parseColor(color))

                val shoutboxIcon = root.findViewById<CardView>(R.id.shoutbox_icon)
                shoutboxIcon.setCardBackgroundColor(Color.parseColor(color))
            } catch (e: IllegalArgumentException) {
                LogHelper.d(TAG, e )
            }
        }

        // Marked busy before the podcast request, so scrolling and the season spinner wait until
        // the first renderEpisodes finishes.
        loadingInProgress = true

        binding.episodesLoader.visibility = View.VISIBLE
        stream_id?.let { LogHelper.d(TAG, "dorin PODCAST DETAILS ${it}") }
        (activity as MainActivity2).apiRequest.getPodcast(this, stream_id)

        root.findViewById<ScrollView>(R.id.fragment_podcast_detail_scroll).setOnScrollChangeListener(object: View.OnScrollChangeListener{
            override fun onScrollChange(
                v: View?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                var inner = root.findViewById<LinearLayout>(R.id.fragment_podcast_inside_scroll)
                var scroller = root.findViewById<ScrollView>(R.id.fragment_podcast_detail_scroll)
                // Pixels of content left below the visible area; for example inner.bottom 2000,
                // scroller height 800 and scrollY 1195 give 5, which is under 10 and starts the
                // next page.
                var diff = (inner.bottom - (scroller.height + scroller.scrollY))
                // Only downward scrolls can trigger paging.
                if(oldScrollY < scrollY) {
                    if (diff >= 10) {
                        // do nothing
                    } else {
                        // Asks for the next page of the current season when it has more and
                        // nothing is loading; the new cards are appended below the existing ones.
                        if (hasMore) {
                            if(!loadingInProgress) {
                                binding.episodesLoader.visibility = View.VISIBLE
                                loadingInProgress = true
                                currentPage += 1
                                LogHelper.d(TAG, "currentPage is $currentPage")

                                if(currentSeason != null) {
                                    (activity as MainActivity2).apiRequest.getPodcastSeason(this@PodcastDetailFragment, currentSeason!!.id, stream_id, currentPage)
                                    LogHelper.d("dorin_current_season_episodes", currentSeason!!.has_more)
                                }
                            }
                        }
                    }
                }
            }

        })

        // Observing with viewLifecycleOwner ends the subscription when the view is destroyed.
        attachListeners(viewLifecycleOwner)
        return root
    }

    /**
     * Stores the season and, only while the fragment is added, appends its episodes; a detached
     * fragment just keeps the season.
     */
    fun updateListOfEpisodes(currentSeason: PodcastSeason) {
        this.currentSeason = currentSeason
        if(isAdded) {
            renderEpisodes(currentSeason)
        }
    }

    /**
     * Stores the seasons and shows the description, then builds the season spinner, selects the
     * current season and requests its current page; nothing happens while no context is attached.
     */
    fun initialRenderOfEpisodes (seasonList: MutableList<PodcastSeason>, currentSeason: PodcastSeason) {
        this.seasonList = seasonList
        this.currentSeason = currentSeason

        if (context != null) {
            binding.fragmentPodcastDetail.findViewById<TextView>(R.id.podcast_description).text =
                    Html.fromHtml(this.description, Html.FROM_HTML_MODE_COMPACT)

            // Revelam seleciorul de sezon
            val spinner = binding.podcastsFilterSelectContainer
            val customAdapter =
                    SpinAdapter(
                            requireContext(),
                            android.R.layout.simple_spinner_item,
                            seasonList
                    )
            customAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner.adapter=customAdapter
            // Looked up after SpinAdapter has inserted the placeholder; for example seasons [S1,
            // S2] with S2 current become [placeholder, S1, S2] and give 2, while a season that is
            // not found gives 0, the placeholder.
            var startPosition = seasonList.indexOfFirst { it.id == currentSeason.id }
            startPosition = if(startPosition >= 0) {
                seasonList.indexOfFirst { it.id == currentSeason.id }
            }else {
                0
            }
            spinner.setSelection(startPosition)

            spinner.onItemSelectedListener = object:AdapterView.OnItemSelectedListener{
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val selectedSeason = seasonList[position].id
                    val shownSeason = this@PodcastDetailFragment.currentSeason
                    // Ignores the selection of the season already shown, which the initial callback
                    // reports, and of the placeholder at 0.
                    if(shownSeason != null) {
                        if (shownSeason.id == selectedSeason || position == 0) {
                            return
                        }
                    }
                    // A selection made while a request is still pending is dropped.
                    if(loadingInProgress) {
                        return
                    }
                    LogHelper.d(TAG, "dorin season selector spinner$position")

                    // STERGEM TOATE CELE EXISTENTE
                    binding.podcastsDetailDownloadSection.removeAllViews()
                    listOfCards.clear()

                    binding.episodesLoader.visibility = View.VISIBLE
                    loadingInProgress = true
                    currentPage = 1
                    (activity as MainActivity2).apiRequest.getPodcastSeason(this@PodcastDetailFragment, selectedSeason, stream_id, currentPage)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

            }

            // Luam episoadele de la endpoint
            (activity as MainActivity2).apiRequest.getPodcastSeason(this, currentSeason.id, stream_id, currentPage)
        }

    }

    /**
     * Appends one card per episode to the section without removing earlier cards, records has_more
     * for paging and hides the loader.
     */
    private fun renderEpisodes(currentSeason: PodcastSeason)       {
        if(currentSeason.has_more) {
            LogHelper.d(TAG, "season has more")
        }

        hasMore = currentSeason.has_more
        binding.episodesLoader.visibility = View.GONE

        bg_color?.let { LogHelper.d("dorin card color", it) }
        LogHelper.d("dorin_listOfCards", listOfCards)

        for(episode in currentSeason.episodes) {
            // Each card gets the podcast, from_live and the view lifecycle so it can act on its
            // own episode.
            val newCard = CardRadioPlayFlat(requireContext(), episode, podcast, from_live, viewLifecycleOwner, requireActivity())
            val cardIcon = newCard.findViewById<ImageView>(R.id.flat_card_play_icon)

            // As in onCreateView, a color that does not parse leaves the icon untinted.
            try {
                // Color.parseColor throws for a malformed string.
                cardIcon.setColorFilter(Color.parseColor(color))
            } catch (e: Exception) {
                LogHelper.d(TAG, e)
            }

            // The flat_card_date view shows the episode length from seconds_length in readable
            // form.
            newCard.findViewById<TextView>(R.id.flat_card_date).setText(FileHelper.secondsToHumanReadable(episode.seconds_length))

            // The fragment's context is the hosting MainActivity2; episodes already in its
            // download history get the downloaded icon, and flat_card_cool_stuff is hidden.
            if((requireContext() as MainActivity2).existInDownloadHistory(episode)) {
                LogHelper.d("DOWNLOAD CHECK", "VERIFIC DACA EPISODUL ESTE IN ISTORIC")
                newCard.findViewById<ImageView>(R.id.flat_card_action_icon).setImageResource(R.drawable.soundis_downloaded_icon)
                newCard.findViewById<TextView>(R.id.flat_card_cool_stuff).visibility = View.GONE
            }

            listOfCards.add(newCard)
            binding.podcastsDetailDownloadSection.addView(newCard)
        }

        // Cleared only after every card is added, so paging and season changes stay blocked until
        // then.
        loadingInProgress = false
    }

    /**
     * Walks the cards from last to first, removing each from both the list and the container, so
     * the indices still to be visited never shift.
     */
    private fun removeSeason(currentSeason: PodcastSeason) {
        for (i in listOfCards.size downTo 1) {
            LogHelper.d("REMOVED EPISODE", listOfCards[i-1].episode)
            val cardTemp = listOfCards[i-1]
            listOfCards.remove(cardTemp)
            binding.podcastsDetailDownloadSection.removeView(cardTemp)
            LogHelper.d("LIST OF CARDS SIZE", listOfCards.size)
        }
        listOfCards.clear()
    }

    /**
     * Uses the Communicator ViewModel scoped to the hosting activity, so events posted by other
     * components of that activity arrive here; only playEvent and addToDownloadHistory are
     * handled.
     */
    private fun attachListeners(viewLifecycleOwner: LifecycleOwner) {
        ViewModelProvider(context as AppCompatActivity).get(Communicator::class.java).data.observe(viewLifecycleOwner, Observer { it ->

            if(it.event.equals("playEvent")) {      // CAND S-A INTAMPLAT EVENTUL DE PLAY
                if (!it.data.isNull("stream_uuid")) {
                    var streamId = 0

                    try {
                        // Keeps only the digits, for example "ab12c3" gives 123; a value with no
                        // digits makes toInt throw, and streamId stays 0.
                        streamId = it.data.getString("stream_uuid").filter { it.isDigit() }.toString().toInt()
                    } catch (e: Exception) {
                        LogHelper.d("Exception found", e)
                    }
                    LogHelper.d("dorin stream ID", streamId)

                    // A stream the activity does not know leaves both colors as they were.
                    color = (requireActivity() as MainActivity2).getStreamById(streamId)?.bg_color ?: color
                    bg_color = (requireActivity() as MainActivity2).getStreamById(streamId)?.bg_color ?: bg_color

                    LogHelper.d("dorin stream color", "${color} ${bg_color}" )

                    // Every card's play icon and the all-seasons icon take the new color.
                    listOfCards.forEach { card ->
                        val cardIcon = card.findViewById<ImageView>(R.id.flat_card_play_icon)
                        cardIcon.setColorFilter(Color.parseColor(color))
                    }

                    val allSeasonIcon = binding.root.findViewById<ImageView>(R.id.all_season_icon)
                    allSeasonIcon.setColorFilter(Color.parseColor(color))
                }
            }

            // Marks the first card whose episode uuid matches as downloaded and replaces the click
            // listener on its loading_container with one that does nothing.
            if (it.event.equals("addToDownloadHistory")) {   // EVENT DE ADD DOWNLOAD
                if (!it.data.isNull("episode_uuid")) {
                    val episodeUuid = it.data.getString("episode_uuid")
                    val existingCard = listOfCards.firstOrNull { l_card ->
                        l_card.episode.uuid == episodeUuid
                    }
                    existingCard?.let { actualCard ->
                        actualCard.findViewById<ImageView>(R.id.flat_card_action_icon).setImageResource(R.drawable.soundis_downloaded_icon)
                        actualCard.findViewById<TextView>(R.id.flat_card_cool_stuff).visibility = View.GONE
                        actualCard.findViewById<View>(R.id.loading_container).setOnClickListener { }
                    }
                }
            }
        })
    }

    /**
     * values is the fragment's own seasonList, so the placeholder it inserts also shifts that
     * list.
     */
    private class SpinAdapter(
            context: Context, textViewResourceId: Int, private val values: MutableList<PodcastSeason>
    ) :
            ArrayAdapter<PodcastSeason>(context, textViewResourceId, values) {
        init {
            // The placeholder goes in as the adapter is built, before the fragment looks up and
            // selects the start position, so that position already counts it.
            addPlaceholder()
        }

        /**
         * Puts the "Show all seasons" entry at index 0 of a non-empty list that lacks it.
         */
        private fun addPlaceholder() {
            val fakeElement = PodcastSeason()
            fakeElement.title = "Show all seasons"
            // An empty list gets no placeholder, and comparing titles keeps a second placeholder
            // from being inserted.
            if(values.isNotEmpty() && values[0].title != fakeElement.title) {
                values.add(0, fakeElement)
            }
        }

        /**
         * Includes the placeholder, so the count is the number of seasons plus one.
         */
        override fun getCount(): Int {
            return values.size
        }
        override fun getItem(position: Int): PodcastSeason{
            return values[position]
        }
        override fun getItemId(position: Int): Long {
            // Ids are positions, including the placeholder's 0.
            return position.toLong()
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val view = super.getView(position, convertView, parent) as TextView

            // The "Show all seasons" entry at index 0 is normally already in from init; this keeps
            // it there. values is the list the fragment passed in, so the fragment's seasonList
            // shifts too and positions from onItemSelected keep matching it.
            addPlaceholder()

            view.text = values[position].title
            view.setTextColor(ContextCompat.getColor(context, R.color.soundis_white))

            view.setBackgroundColor(ContextCompat.getColor(context, R.color.soundis_black))
            return view
        }

        override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
        ): View {
            val view = super.getDropDownView(position, convertView, parent) as TextView
            view.text = values[position].title
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.soundis_black))
            view.setTextColor(ContextCompat.getColor(context, R.color.soundis_white))

            // The placeholder is drawn black on black in the dropdown, and isEnabled makes it
            // unselectable there.
            if(position == 0){
                view.setTextColor(ContextCompat.getColor(context, R.color.soundis_black))
            }
            return view
        }

        /**
         * Only index 0, the placeholder, is disabled.
         */
        override fun isEnabled(position: Int): Boolean {
            return position != 0
        }
    }

    /**
     * Bundle keys shared by newInstance and onCreate: 1 id, 2 title, 3 description, 4 poza, 5
     * stream_id, 6 bg_color, 7 follow state.
     */
    companion object {
        const val ARG_PARAM1 = "param1"
        const val ARG_PARAM2 = "param2"
        const val ARG_PARAM3 = "param3"
        const val ARG_PARAM4 = "param4"
        const val ARG_PARAM5 = "param5"
        const val ARG_PARAM6 = "param6"
        const val ARG_PARAM7 = "param7"
        @JvmStatic
        fun newInstance(podcast: Podcast?, stream_id: Int?, bg_color: String?, poza: String?, user_following: Boolean?, from_live: Boolean): PodcastDetailFragment {
            return PodcastDetailFragment().apply {
                arguments = Bundle().apply {
                    // Without a podcast no id is stored, and onCreate reads podcast_id as 0.
                    if(podcast != null)
                        putInt(ARG_PARAM1, podcast.id)
                    putString(ARG_PARAM2, podcast?.title)
                    putString(ARG_PARAM3, podcast?.description)
                    putString(ARG_PARAM4, podcast?.poza)
                    if(podcast != null && podcast.user_following != null)
                        putBoolean(ARG_PARAM7, podcast.user_following!!)
                    if(stream_id != null)
                        putInt(ARG_PARAM5, stream_id)
                    if(bg_color != null) {
                        putString(ARG_PARAM6, bg_color)
                        LogHelper.d("dorin_bg_color", bg_color)
                    }

                    // Put after the podcast's own value, so a non-null poza argument overrides
                    // podcast.poza.
                    if(poza != null) {
                        putString(ARG_PARAM4, poza)
                    }

                    // Also put after the podcast's value and overrides it; for example
                    // podcast.user_following false with user_following true stores true.
                    if (user_following != null) {
                        putBoolean(ARG_PARAM7, user_following)
                    }
                }

                // podcast and from_live are plain fields, not bundle entries, so only the
                // arguments survive the fragment being recreated; podcast is then an empty Podcast.
                if(podcast != null)
                    this.podcast = podcast

                this.from_live = from_live
            }
        }
    }
}
