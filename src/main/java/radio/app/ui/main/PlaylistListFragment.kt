/*
 * Lays out the station's playlists as image-only square cards in two columns and opens a
 * PlaylistDetailsFragment for the one tapped. onCreate reads the stream id and background colour
 * from the arguments built by newInstance. When the fragment is added, onCreate also registers it
 * with its MainActivity2 host. onCreateView inflates the binding, stores the root, shows the
 * loader and passes MyStation.getPlaylists() to generateSquareCards. That method fills the two
 * columns and hides the loader. Each card's click listener adds the details fragment on top of the
 * playlist_list container.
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
import radio.app.MyStation
import radio.app.R
import radio.app.databinding.FragmentPlaylistListBinding
import radio.app.helpers.LogHelper
import radio.app.models.Playlist
import radio.app.ui.components.PlaylistDetailsFragment

/**
 * A simple [Fragment] subclass.
 * Use the [PlaylistListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PlaylistListFragment : Fragment() {
    /**
     * Set from ARG_PARAM1 in onCreate; getInt returns 0 when the bundle lacks the key, and the
     * field stays null when the fragment has no arguments at all.
     */
    private var stream_id: Int? = null
    private var bg_color: String? = null
    private var TAG = LogHelper.makeLogTag(PlaylistListFragment::class.java)


    private var _binding: FragmentPlaylistListBinding? = null
    /**
     * Set in onCreateView; generateSquareCards looks up its columns here, so calling it earlier
     * throws.
     */
    private lateinit var root: View

    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            stream_id = it.getInt(ARG_PARAM1)
            bg_color = it.getString(ARG_PARAM2)
        }
        // The cast assumes the host is a MainActivity2, which is then handed a reference to this
        // fragment.
        if(isAdded){
            var activity = activity as MainActivity2
            activity.setPlaylistListFragment(this)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        _binding = FragmentPlaylistListBinding.inflate(inflater, container, false)
        root = binding.root
        LogHelper.d(TAG, "teodor catchup opened")
        // generateSquareCards hides the loader again, also when there are no playlists.
        binding.episodesLoader!!.visibility = View.VISIBLE
        generateSquareCards(MyStation.getPlaylists())


        return root
    }

    /**
     * Cards go into the columns by index parity: with five playlists, indexes 0, 2 and 4 land on
     * the left and 1 and 3 on the right. Cards already in the columns are kept, so a second call
     * adds more below them.
     */
    fun generateSquareCards(playlistList: List<Playlist>){
        var leftContainer = root.findViewById<LinearLayout>(R.id.square_container_left)
        var rightContainer = root.findViewById<LinearLayout>(R.id.square_container_right)
        // When the fragment is not added, nothing is drawn and the loader keeps its current
        // visibility.
        if(isAdded){
            for ((index, playlist) in playlistList.withIndex()) {
                // Hidden as soon as the first card is built, before any image has loaded.
                binding.episodesLoader!!.visibility = View.GONE
                LogHelper.w("poza_playlist", playlist.media)
                if (index % 2 == 0) {
                    val simpleSquareCard =
                        layoutInflater.inflate(R.layout.card_simple_square, leftContainer, false)
                    // The title, subtitle and gradient overlay of card_simple_square are hidden,
                    // leaving only the image.
                    simpleSquareCard.findViewById<TextView>(R.id.myImageViewText).visibility = View.GONE
                    simpleSquareCard.findViewById<TextView>(R.id.myImageViewTextSubtitle).visibility =
                        View.GONE
                    simpleSquareCard.findViewById<LinearLayout>(R.id.image_gradient).visibility =
                        View.GONE
                    // A playlist with no media loads no image. clearOnDetach cancels the load when
                    // the card leaves the window.
                    Glide.with(this)
                        .load(playlist.media.firstOrNull()?.let { it.filename + "?w=300" })
                        .centerCrop()
                        .priority(Priority.HIGH)
                        .override(300)
                        .into(simpleSquareCard.findViewById<ImageView>(R.id.square_card_image))
                        .clearOnDetach()
                    // inflate was given the column only for layout params, with attachToRoot
                    // false, so the card is attached here.
                    leftContainer.addView(simpleSquareCard)
                    simpleSquareCard.setOnClickListener {
                        // A missing title, description or now-playing photo URL becomes an empty
                        // string before reaching PlaylistDetailsFragment.newInstance, and
                        // recommendations is always false from this list.
                        var title = playlist.title ?: ""
                        var description = playlist.description ?: ""
                        var default_image = playlist.playing_now?.photo_url ?:""
                        var recommendations = false
                        val playlistDetailFragment = PlaylistDetailsFragment.newInstance(playlist, title, description, default_image, recommendations)

                        LogHelper.d(TAG, "activity " + requireActivity())
                        val transaction =
                            requireActivity().supportFragmentManager.beginTransaction()
                        transaction.setCustomAnimations(
                            R.anim.soundis_slide_in_from_left,
                            R.anim.soundis_slide_out_to_left
                        )
                        // Uses add rather than replace, so this list stays underneath the details
                        // fragment in playlist_list; nothing goes on the back stack.
                        transaction.add(R.id.playlist_list, playlistDetailFragment, "PLAYLIST_DETAILS_FRAGMENT")
                        transaction.commit();
                    }
                } else {
                    // Same card setup as the left branch, placed in the right column instead.
                    val simpleSquareCard =
                        layoutInflater.inflate(R.layout.card_simple_square, rightContainer, false)
                    simpleSquareCard.findViewById<TextView>(R.id.myImageViewText).visibility = View.GONE
                    simpleSquareCard.findViewById<TextView>(R.id.myImageViewTextSubtitle).visibility =
                        View.GONE
                    simpleSquareCard.findViewById<LinearLayout>(R.id.image_gradient).visibility =
                        View.GONE
                    // Same image request as the left column: the first media filename with w=300
                    // appended, decoded at 300 px and centre-cropped.
                    Glide.with(this)
                        .load(playlist.media.firstOrNull()?.let { it.filename + "?w=300" })
                        .centerCrop()
                        .priority(Priority.HIGH)
                        .override(300)
                        .into(simpleSquareCard.findViewById<ImageView>(R.id.square_card_image))
                        .clearOnDetach()
                    rightContainer.addView(simpleSquareCard)
                    simpleSquareCard.setOnClickListener {
                        var title = playlist.title ?: ""
                        var description = playlist.description ?: ""
                        var default_image = playlist.playing_now?.photo_url ?:""
                        var recommendations = false
                        val playlistDetailFragment = PlaylistDetailsFragment.newInstance(playlist, title, description, default_image, recommendations)

                        LogHelper.d(TAG, "activity " + requireActivity())
                        val transaction =
                            requireActivity().supportFragmentManager.beginTransaction()
                        transaction.setCustomAnimations(
                            R.anim.soundis_slide_in_from_left,
                            R.anim.soundis_slide_out_to_left
                        )
                        transaction.add(R.id.playlist_list, playlistDetailFragment, "PLAYLIST_DETAILS_FRAGMENT")
                        transaction.commit();
                    }
                }

            }
            binding.episodesLoader!!.visibility = View.GONE
        }

    }

    companion object {
        /**
         * Argument keys shared by newInstance and onCreate; both must use the same key for the
         * values to round-trip.
         */
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param stream_id Stream id.
         * @param bg_color Background colour.
         * @return A new instance of fragment PlaylistListFragment.
         */
        @JvmStatic
        fun newInstance(stream_id: Int, bg_color : String) =
            PlaylistListFragment().apply {
                // Values travel in the arguments bundle, which the fragment manager keeps when it
                // recreates the fragment, and onCreate reads them back.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, stream_id)
                    putString(ARG_PARAM2, bg_color)
                }
            }
    }
}
