/*
 * Shows a stream's podcasts as square cards split into two columns, and opens a detail screen when
 * a card is tapped. The stream id and background colour come in through the arguments bundle from
 * newInstance and are read in onCreate. onCreateView inflates the layout and, when a stream id
 * exists, asks the host activity's apiRequest to load that stream's podcasts, passing this
 * fragment. generateSquareCards fills the columns from a podcast list; it reads root, so it must
 * run after onCreateView.
 */
package radio.app.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import radio.app.MainActivity2
import radio.app.R
import radio.app.databinding.FragmentCatchUpRadioListBinding
import radio.app.helpers.LogHelper
import radio.app.models.Podcast

/**
 * A simple [Fragment] subclass.
 * Use the [CatchUpRadioListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class  CatchUpRadioListFragment : Fragment() {

    /**
     * Log tag for the debug messages written by this fragment.
     */
    private var TAG = LogHelper.makeLogTag(CatchUpRadioListFragment::class.java)


    /**
     * Stays null when no arguments bundle was set, and then no podcast request is made. If a
     * bundle exists but lacks the key, Bundle.getInt gives 0 instead.
     */
    private var stream_id: Int? = null
    /**
     * Only passed on to PodcastDetailFragment when a card is tapped.
     */
    private var bg_color: String? = null

    private var _binding: FragmentCatchUpRadioListBinding? = null

    /**
     * Assigned in onCreateView. Calling generateSquareCards before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var root: View

    // This property is only valid after onCreateView.
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            stream_id = it.getInt(ARG_PARAM1)
            bg_color = it.getString(ARG_PARAM2)
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it.
        _binding = FragmentCatchUpRadioListBinding.inflate(inflater, container, false)
        root = binding.root

        if (stream_id != null){

            // The cast needs the host activity to be MainActivity2, or it throws
            // ClassCastException.
            val activity = (activity as MainActivity2)

            //        Load the podcasts of this stream
            val apirequest = activity.apiRequest

            apirequest.getPodcastsEmisiuni(this, stream_id!!)

        }

        LogHelper.d(TAG, "jordan catchup opened")

        return root
    }

    //    generate card section from api request
    fun generateSquareCards(podcastsList: List<Podcast>) {
        // Both columns are looked up again on each call, and new cards are appended after any
        // already present.
        val leftContainer = root.findViewById<LinearLayout>(R.id.square_container_left)
        val rightContainer = root.findViewById<LinearLayout>(R.id.square_container_right)
        // Even indices go to the left column and odd ones to the right. For five podcasts, indices
        // 0, 2 and 4 go left (three cards) and indices 1 and 3 go right (two cards).
        for ((index, element) in podcastsList.withIndex()) {
            var cardSquare: View

            if (index % 2 == 0) {
                cardSquare = layoutInflater.inflate(R.layout.card_simple_square, leftContainer, false)
                cardSquare.findViewById<TextView>(R.id.myImageViewText).text = element.title
                cardSquare.findViewById<TextView>(R.id.myImageViewTextSubtitle).text = ""

                // Glide.with(this) ties the load to this fragment's lifecycle. The URL gets a
                // "?w=300" query, override(300) sizes the image to 300 pixels, and clearOnDetach
                // clears the request when the ImageView detaches.
                Glide
                    .with(this)
                    .load(element.poza + "?w=300")
                    .centerCrop()
                    .priority(Priority.HIGH)
                    .override(300)

                    .into(cardSquare.findViewById<ImageView>(R.id.square_card_image))
                    .clearOnDetach()
                leftContainer.addView(cardSquare);
            } else
            {
                cardSquare = layoutInflater.inflate(R.layout.card_simple_square, rightContainer, false)

                cardSquare.findViewById<TextView>(R.id.myImageViewText).text = element.title
                cardSquare.findViewById<TextView>(R.id.myImageViewTextSubtitle).text = ""

                Glide
                    .with(this)
                    .load(element.poza + "?w=300")
                    .centerCrop()
                    .priority(Priority.HIGH)
                    .override(300)
                    .into(cardSquare.findViewById<ImageView>(R.id.square_card_image))
                    .clearOnDetach()
                rightContainer.addView(cardSquare);
            }

            // The listener captures this card's element, along with the fragment's stream_id and
            // bg_color.
            cardSquare.setOnClickListener {

                val podcast_emisiune_details_fragment = PodcastDetailFragment.newInstance(element, stream_id, bg_color, null, null, true)

                if(element.user_following != null) {
                    LogHelper.d("jordan_user_following", element.user_following) }

                // add, unlike replace, keeps this list fragment in fragment_tab1 under the detail
                // fragment. No back-stack entry is added here.
                requireActivity().supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        R.anim.soundis_slide_in_from_left,
                        R.anim.soundis_slide_out_to_left,
                        )
                    .add(R.id.fragment_tab1, podcast_emisiune_details_fragment, "PODCAST_EMISIUNE_DETAILS_FRAGMENT").commit()
            }

        }

    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param stream_id Id of the stream.
         * @param bg_color Background color.
         * @return A new instance of fragment CatchUpRadioListFragment.
         */
        @JvmStatic
        fun newInstance(stream_id: Int, bg_color: String) =
                CatchUpRadioListFragment().apply {
                    // These keys must match the ones read in onCreate.
                    arguments = Bundle().apply {
                        putInt(ARG_PARAM1, stream_id)
                        putString(ARG_PARAM2, bg_color)
                    }
                }
    }
}
