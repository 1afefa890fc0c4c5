/*
 * Shows the podcast list as a two-column grid of square cards. It also opens a detail fragment for
 * a tapped card, or for a podcast named in pending notification data. Data arrives when the
 * activity's API request calls back into generateSquareCards. The grid and the follow-filter
 * switch both render from podcastsList, and renderCards rebuilds both columns on every call. An
 * activity-scoped Communicator view model delivers follow-state changes, which update the list
 * entry and the matching card's star. It also delivers tab-position events, which reread the
 * stream color and refetch when the stored access token has changed.
 */
package radio.app.ui.main

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import org.json.JSONException
import radio.app.MainActivity2
import radio.app.R
import radio.app.communicator.Communicator
import radio.app.communicator.Datas
import radio.app.databinding.FragmentTab2Binding
import radio.app.helpers.LogHelper
import radio.app.helpers.PreferencesHelper
import radio.app.models.Podcast

class FragmentTab2 : Fragment() {
    /**
     * Set in onCreateView; the binding getter unwraps it with !!, so any access before inflation
     * throws.
     */
    private var _binding: FragmentTab2Binding? = null
    private lateinit var root: View

    private val binding get() = _binding!!

    /**
     * Replaced wholesale by generateSquareCards. The follow filter and the follow-state observer
     * read it, and the observer edits user_following in place.
     */
    var podcastsList: ArrayList<Podcast> = ArrayList()

    /**
     * Token used for the last fetch; onResume and the tabPosition event refetch only when the
     * stored token differs from this value.
     */
    var access_token = "";

    private var TAG = LogHelper.makeLogTag(FragmentTab2::class.java)


    /**
     * Active stream color, reread from preferences before most uses and handed to
     * Color.parseColor, which throws on a string it cannot parse.
     */
    private var color = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Capturing the token here means the first onResume sees no change and does not add a
        // second fetch to the one onCreateView starts.
        access_token = PreferencesHelper.getAccessToken(requireContext())

        LogHelper.d(TAG, "ansel TAB2 created")


        // Pending notification handling, repeated in onResume and generateSquareCards. It runs
        // only once podcasts are loaded, opens the matching podcast's detail, then clears
        // notificationData so it is handled once.
        if (podcastsList.size > 0) {
            if ((activity as MainActivity2).notificationData !== null) {

                // isNull is checked first because JSONObject.getInt throws on a missing or null
                // key; a null podcast_id becomes 0 and opens a podcast only if one has id 0.
                val notification_id = if ((activity as MainActivity2).notificationData!!.isNull("podcast_id")) 0 else (activity as MainActivity2).notificationData?.getInt("podcast_id") ?: 0

                LogHelper.d(TAG, "on resume there is notification data " + notification_id)

                var podcast = podcastsList.find { it.id == notification_id }

                LogHelper.d(TAG, "on resume opening podcast details")

                if (podcast !== null) {
                    openPodcastDetail(podcast!!, R.id.fragment_tab2)
                }
                (activity as MainActivity2).notificationData = null
            }
        }
    }


    /**
     * When checked, shows only podcasts whose user_following equals true; a false or null flag
     * excludes the podcast.
     */
    private val sortPodcasts: CompoundButton.OnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            LogHelper.d(TAG, "switching around")
            if (isChecked) {
                var newList = ArrayList<Podcast>()
                for (podcast in podcastsList) {
                    if (podcast.user_following == true) {
                        newList.add(podcast)
                    }
                }
                // The empty message is hidden again only when the switch is turned off.
                if (newList.isEmpty()) {
                    binding.noPodcast.visibility = View.VISIBLE
                }
                // The filtered list is rendered but not stored, so turning the switch off restores
                // the full podcastsList.
                renderCards(newList)
            } else {
                renderCards(podcastsList)
                binding.noPodcast.visibility = View.GONE
            }
        }

    override fun onResume() {
        super.onResume()

        LogHelper.d(TAG, "resuming fragment ")

        // Refetches whenever the stored token has changed since the last fetch; the results come
        // back through generateSquareCards.
        if (PreferencesHelper.getAccessToken(requireContext()) != access_token) {
            access_token = PreferencesHelper.getAccessToken(requireContext())
            (activity as MainActivity2).apiRequest.getPodcasts(this)
        }

        if (getContext() != null)
            color = PreferencesHelper.getActiveStreamColor(requireContext())

        // Notification data that arrives while this fragment is paused is handled here when it
        // resumes, provided podcasts are already loaded.
        if (podcastsList.size > 0) {
            if ((activity as MainActivity2).notificationData !== null) {

                val notification_id = if ((activity as MainActivity2).notificationData!!.isNull("podcast_id")) 0 else (activity as MainActivity2).notificationData?.getInt("podcast_id") ?: 0

                LogHelper.d(TAG, "on resume there is notification data " + notification_id)

                var podcast = podcastsList.find { it.id == notification_id }

                LogHelper.d(TAG, "on resume opening podcast details")

                if (podcast !== null) {
                    openPodcastDetail(podcast!!, R.id.fragment_tab2)
                }
                (activity as MainActivity2).notificationData = null
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTab2Binding.inflate(inflater, container, false)
        // Cached because renderCards and attachListeners look up their views through root rather
        // than the binding.
        root = binding.root

        (activity as MainActivity2).apiRequest.getPodcasts(this)


        // findViewById returns null when the inflated layout lacks this view. When it is present,
        // its height is set to the screen width, e.g. 1080 px wide gives 1080 px tall.
        if (_binding!!.root.findViewById<View>(R.id.cover_container) != null) {

            _binding!!.root.findViewById<LinearLayout>(R.id.cover_container).layoutParams.height =
                resources.displayMetrics.widthPixels
        }

        // Must run after inflation, since it reads root and observes with viewLifecycleOwner.
        attachListeners()

        return root
    }

    /**
     * Entry point for fetched data: stores and renders the list, then wires the filter switch, so
     * toggling before data arrives does nothing. When a notification is pending, it tints the
     * second tab's icon with the stream color and opens that podcast.
     */
    @Throws(JSONException::class)
    public fun generateSquareCards(podcastsList: ArrayList<Podcast>) {
        this.podcastsList = podcastsList
        renderCards(podcastsList)
        // Setting the listener again on later calls replaces the earlier one rather than adding
        // another.
        _binding!!.filterPodcasts.setOnCheckedChangeListener(sortPodcasts)

        if (getContext() != null)
            color = PreferencesHelper.getActiveStreamColor(requireContext())

        LogHelper.d(TAG, "ansel TAB2 rendered" + color)

        if (activity != null && isAdded) {
            if (podcastsList.size > 0) {

                if ((activity as MainActivity2).notificationData !== null) {

                    if ((activity as MainActivity2).binding.tabs.getTabAt(1) !== null) {
                        (activity as MainActivity2).binding.tabs.getTabAt(1)?.getIcon()?.setColorFilter(
                            Color.parseColor(color),
                            PorterDuff.Mode.SRC_IN
                        )
                    }


                    val notification_id =
                        if ((activity as MainActivity2).notificationData!!.isNull("podcast_id")) 0 else (activity as MainActivity2).notificationData?.getInt(
                            "podcast_id"
                        ) ?: 0

                    LogHelper.d(TAG, "on resume there is notification data " + notification_id)

                    var podcast = podcastsList.find { it.id == notification_id }

                    LogHelper.d(TAG, "on resume opening podcast details")

                    if (podcast !== null) {
                        openPodcastDetail(podcast!!, R.id.fragment_tab2)
                    }
                    (activity as MainActivity2).notificationData = null
                }
            }
        }
    }

    /**
     * Builds the detail fragment with the podcast and current color. It adds the fragment on top
     * of the container with slide animations, leaving the existing fragment underneath. When
     * getActivity() returns null, the same steps run through the context cast to MainActivity2.
     */
    private fun openPodcastDetail(podcast: Podcast, containerViewId: Int) {

        LogHelper.d("ansel_openPodcastDetails", color)

        val podcastDetailFragment = PodcastDetailFragment.newInstance(podcast, null, color, null, null, false)

        if (getActivity() != null) {

            // The current fragment is looked up only so its tag can be logged.
            val currentFragment = getActivity()!!.supportFragmentManager.findFragmentById(containerViewId)

            if (currentFragment !== null && currentFragment!!.tag !== null) {
                LogHelper.d("ansel_podcast_detail", currentFragment!!.tag!!)
            }

            val transaction: FragmentTransaction? =
                getActivity()!!.supportFragmentManager.beginTransaction()
            transaction?.setCustomAnimations(
                R.anim.soundis_slide_in_from_left, R.anim.soundis_slide_out_to_left
            )
            // The fixed tag lets other code find this detail fragment in the fragment manager.
            transaction?.add(containerViewId, podcastDetailFragment, "PODCAST_DETAILS_FRAGMENT_TAB2")
            transaction?.commit()

            LogHelper.d(
                TAG,
                "ansel tab3 " + getActivity()!!.supportFragmentManager.findFragmentById(R.id.fragment_tab2))

        } else {
            val currentFragment = (getContext()!! as MainActivity2).supportFragmentManager.findFragmentById(containerViewId)


            if (currentFragment !== null && currentFragment!!.tag !== null) {
                LogHelper.d("ansel_podcast_detail", currentFragment!!.tag!!)
            }

            val transaction: FragmentTransaction? =
                (getContext()!! as MainActivity2).supportFragmentManager.beginTransaction()
            transaction?.setCustomAnimations(
                R.anim.soundis_slide_in_from_left, R.anim.soundis_slide_out_to_left
            )
            transaction?.add(containerViewId, podcastDetailFragment, "PODCAST_DETAILS_FRAGMENT_TAB2")
            transaction?.commit()

            LogHelper.d(
                TAG,
                "ansel tab3 " + (getContext()!! as MainActivity2).supportFragmentManager.findFragmentById(R.id.fragment_tab2))

        }
    }

    /**
     * Clears both columns, then deals cards by index parity: indexes 0, 2, 4 go left and 1, 3, 5
     * go right, so five podcasts give three left cards and two right. Each card is tagged with
     * "square_card_view_" plus the podcast id so attachListeners can find it later.
     */
    private fun renderCards(podcastsList: ArrayList<Podcast>) {
        val squareContainerLeft =
            root.findViewById<LinearLayout>(R.id.square_container_left) // Get LinearLayout
        val squareContainerRight =
            root.findViewById<LinearLayout>(R.id.square_container_right) // Get LinearLayout

        // Without clearing, each re-render (new data or a filter toggle) would append duplicate
        // cards.
        squareContainerLeft.removeAllViews()
        squareContainerRight.removeAllViews()

        if (getContext() != null)
            color = PreferencesHelper.getActiveStreamColor(requireContext())

        podcastsList.forEachIndexed { index, podcast ->
            if (index % 2 == 0) {
                // Cards are built only while attached, because layoutInflater and Glide.with(this)
                // need an attached fragment.
                if (getActivity() != null && isAdded) {
                    try {
                        LogHelper.d("ansel first column clicked")
                        val newSquareCard =
                            layoutInflater.inflate(R.layout.card_simple_square, squareContainerLeft, false) // Inflate the layout
                        newSquareCard.tag = "square_card_view_" + podcast.id

                        val imageView = newSquareCard.findViewById<ImageView>(R.id.square_card_image)
                        newSquareCard.findViewById<TextView>(R.id.myImageViewText).text = podcast.title
                        newSquareCard.findViewById<TextView>(R.id.myImageViewTextSubtitle).text = ""
                        // Left-column stars are visible for followed podcasts but are tinted only
                        // when a tabPosition event arrives through this observer.
                        if (podcast.user_following == true) {
                            newSquareCard.findViewById<View>(R.id.podcast_star).visibility = View.VISIBLE
                            (getContext()!! as AppCompatActivity).let {
                                ViewModelProvider(it).get(Communicator::class.java)
                            }.data.observe(viewLifecycleOwner, Observer { it ->
                                if (it.event == "tabPosition") {
                                    if (getContext() != null)
                                        color = PreferencesHelper.getActiveStreamColor(requireContext())
                                    // An empty stored color leaves the star as it is.
                                    if (color != "")
                                        newSquareCard.findViewById<ImageView>(R.id.podcast_star)
                                            .setColorFilter(Color.parseColor(color))
                                }
                            })
                        }
                        // Requests a 300-wide image via the query parameter and decodes it at 300
                        // px; clearOnDetach releases the request when the view detaches.
                        Glide.with(this)
                            .load(podcast.poza + "?w=300")
                            .centerCrop()
                            .priority(Priority.HIGH)
                            .override(300)
                            .into(imageView)
                            .clearOnDetach()
                        squareContainerLeft.addView(newSquareCard)

                        // Each card captures its own podcast, so a tap opens that podcast's detail
                        // in the tab's container.
                        newSquareCard.setOnClickListener {

                            openPodcastDetail(podcast, R.id.fragment_tab2)
                        }
                    } catch (e: Exception) {
                        LogHelper.d(TAG, e)
                    }
                }

            } else {
                if (getActivity() != null && isAdded) {
                    try {
                        LogHelper.d("ansel second column clicked")
                        val newSquareCard =
                            layoutInflater.inflate(R.layout.card_simple_square, squareContainerRight, false) // Inflate the layout
                        newSquareCard.tag = "square_card_view_" + podcast.id

                        val imageView = newSquareCard.findViewById<ImageView>(R.id.square_card_image)
                        newSquareCard.findViewById<TextView>(R.id.myImageViewText).text = podcast.title
                        newSquareCard.findViewById<TextView>(R.id.myImageViewTextSubtitle).text = ""

                        // Right-column stars are tinted at once when color starts with '#'.
                        // Otherwise color is overwritten with the literal below, which later
                        // right-column cards in this pass also see, until preferences are read
                        // again.
                        if (getContext() != null && color[0] == '#') {
                            LogHelper.d("ansel FR2 color", color)
                            newSquareCard.findViewById<ImageView>(R.id.podcast_star)
                                .setColorFilter(Color.parseColor(color))
                        } else {
                            color = "2131100364"
                        }

                        if (podcast.user_following == true) {
                            newSquareCard.findViewById<View>(R.id.podcast_star).visibility = View.VISIBLE
                            LogHelper.d(TAG, "ansel FOLLOW ICON COLOR " + color)
                            (getContext()!! as AppCompatActivity).let {
                                ViewModelProvider(it).get(Communicator::class.java)
                            }.data.observe(viewLifecycleOwner, Observer { it ->
                                if (it.event == "tabPosition") {
                                    if (getContext() != null)
                                        color = PreferencesHelper.getActiveStreamColor(requireContext())
                                    // An empty stored color leaves the star as it is.
                                    if (color != "")
                                        newSquareCard.findViewById<ImageView>(R.id.podcast_star)
                                            .setColorFilter(Color.parseColor(color))
                                }
                            })
                        }

                        Glide.with(this)
                            .load(podcast.poza + "?w=300")
                            .centerCrop()
                            .priority(Priority.HIGH)
                            .override(300)
                            .into(imageView)
                            .clearOnDetach()
                        squareContainerRight.addView(newSquareCard)

                        newSquareCard.setOnClickListener {

                            openPodcastDetail(podcast, R.id.fragment_tab2)
                        }
                    } catch (e: Exception) {
                        LogHelper.d(TAG, e)
                    }
                }
            }
        }


    }

    /**
     * Observes the activity-scoped Communicator for this view's lifetime, so events sent by other
     * fragments of the same activity reach here.
     */
    private fun attachListeners() {
        val communicator = (getContext()!! as AppCompatActivity).let {
            ViewModelProvider(it).get(Communicator::class.java)
        }

        var mainContainer = root.findViewById<View>(R.id.square_container_main)
        communicator.data.observe(viewLifecycleOwner, Observer { it ->
            LogHelper.d(TAG, it.event + " " + it.data)
            // Both fields must be present. For example, podcast_id 7 with action true sets entry
            // 7's user_following to true, then shows and tints the star on the view tagged
            // square_card_view_7.
            if (it.event == "changeFollowingStatePodcast" && !it.data.isNull("podcast_id") && !it.data.isNull("action")) {
                var podcast_id = it.data.getInt("podcast_id")
                var action = it.data.getBoolean("action")

                var index = podcastsList.indexOfFirst { it.id == podcast_id }
                LogHelper.d(TAG, "the index is " + index + " and the podcast id is " + podcast_id + " " + action)

                if (getContext() != null)
                    color = PreferencesHelper.getActiveStreamColor(requireContext())


                // indexOfFirst gives -1 when the podcast is not in the list, and the event is then
                // ignored.
                if (index >= 0) {
                    val podcastView = mainContainer.findViewWithTag<View>("square_card_view_" + podcast_id)
                    podcastsList[index].user_following = action

                    // The card can be absent, e.g. when the follow filter hides it; the list entry
                    // is still updated so the next render shows the new state.
                    if (podcastView !== null) {
                        if (action) {
                            podcastView.findViewById<View>(R.id.podcast_star).visibility = View.VISIBLE
                            podcastView.findViewById<ImageView>(R.id.podcast_star)
                                .setColorFilter(Color.parseColor(color))
                        } else {
                            podcastView.findViewById<View>(R.id.podcast_star).visibility = View.GONE
                        }

                    }
                }
            }

            // Rereads the color for later renders and refetches when the stored token has changed
            // since the last fetch.
            if (it.event == "tabPosition") {
                if (getContext() != null)
                    color = PreferencesHelper.getActiveStreamColor(requireContext())
                // The pages stay alive (offscreenPageLimit 5), so onResume's token check runs here too.
                if (getContext() != null && PreferencesHelper.getAccessToken(requireContext()) != access_token) {
                    access_token = PreferencesHelper.getAccessToken(requireContext())
                    (activity as MainActivity2).apiRequest.getPodcasts(this)
                }
            }
        })

    }

}
