/*
 * Builds a grid of stream cards from the host activity's stream list, three per row, and wires
 * each card so a tap starts that stream. onCreateView inflates the binding and reads the saved
 * active stream color, then renderView fills the container and calls addListeners for each card as
 * it is added. A tap removes the fragment tagged "SEE_ALL_SCREEN" if there is one and shows the
 * activity's tabs. When a cast session is connected it also routes the stream to the cast service,
 * then it starts local playback through the shared view model, stores the stream's background
 * color and recolors the tabs with it. Every step casts the activity to MainActivity2.
 */
package radio.app.ui.main

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.android.gms.cast.framework.CastState

import radio.app.MainActivity2
import radio.app.MyStation
import radio.app.R
import radio.app.databinding.SeeAllBinding
import radio.app.helpers.LogHelper
import radio.app.helpers.PreferencesHelper
import radio.app.models.PlaybackViewModel
import radio.app.playback.CastService
import radio.app.ui.components.StreamCard

class SeeAllScreen : Fragment() {
    private var _binding: SeeAllBinding? = null
    /**
     * Throws while _binding is null, so it can only be read after onCreateView has assigned it.
     */
    private val binding get() = _binding!!
    private lateinit var root: View
    private var color: String? = null
    private var TAG = LogHelper.makeLogTag(SeeAllScreen::class.java)
    /**
     * One instance comes from PlaybackViewModel.getInstance and is created on first access; every
     * card listener uses it to read the current stream and to start playback.
     */
    private val playbackViewModel: PlaybackViewModel by lazy { PlaybackViewModel.getInstance() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SeeAllBinding.inflate(inflater, container, false)
        root = binding.root
        color = PreferencesHelper.getActiveStreamColor(requireContext())
        renderView()
        return root
    }

    private fun renderView() {
        // The outer and inner loops share this index, and only the inner loop advances it, so each
        // stream in the list is placed exactly once.
        var i = 0
        val container = binding.allStreamsContainer
        val streamCount = (activity as MainActivity2).streamList.size
        LogHelper.d(TAG, streamCount)
        while (i < streamCount) {
            val rowLayout = LinearLayout(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                gravity = Gravity.CENTER
            }
            // Add up to 3 StreamCard instances per row
            for (j in 0 until 3 ) {
                // Ends the last row early when the streams run out; for example, 7 streams give
                // rows of 3, 3 and 1 cards.
                if (i >= streamCount)
                    break;
                LogHelper.d(TAG, (activity as MainActivity2).streamList[i])
                val streamCard = StreamCard(
                    requireContext(),
                    (activity as MainActivity2).streamList[i], i, viewLifecycleOwner
                )
                // addView throws IllegalStateException for a view that already has a parent, so
                // the card is detached first.
                if (streamCard.parent != null) {
                    (streamCard.parent as ViewGroup).removeView(streamCard)
                }
                rowLayout.addView(streamCard)
                // Each card gets its own listener, which captures that card's stream and position.
                addListeners(streamCard)
                i++
            }

            if (rowLayout.parent != null) {
                (rowLayout.parent as ViewGroup).removeView(rowLayout)
            }
            container.addView(rowLayout)
            // After the inner loop, i is the number of cards placed so far, so i % 3 is non-zero
            // only after a short final row. For example, with 7 streams i is 7, and that row
            // becomes full-width and left-aligned with a 30 px start margin. Full rows stay
            // wrap-content and centered.
            LogHelper.d("teodor_row_size", i)
            // Adjust layout parameters based on the number of elements in the row
            if (i % 3 != 0) {
                // Not enough elements to fill a whole row, align to the left
                rowLayout.layoutParams = LinearLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                (rowLayout.layoutParams as ViewGroup.MarginLayoutParams).marginStart = 30
                rowLayout.gravity = Gravity.LEFT
            }
        }
    }

    fun addListeners(streamCard: StreamCard){
        // Offsets the card position by the last carousel position on the active side. For example,
        // lastLeftPosition 4 with card position 2 gives 6. It stays 0 when neither MyStation.left
        // nor MyStation.right is set.
        var carouselPosition = 0
        if (MyStation.left) {
            carouselPosition = MyStation.lastLeftPosition + streamCard.position
        } else if (MyStation.right) {
            carouselPosition = MyStation.lastRightPosition + streamCard.position
        }
        LogHelper.d("teodor_carousel_position", MyStation.lastLeftPosition," ", MyStation.lastRightPosition, " ", MyStation.size," ", carouselPosition)
        streamCard.setOnClickListener { view ->
            if (requireActivity().supportFragmentManager.findFragmentByTag("SEE_ALL_SCREEN") != null) {
                LogHelper.d(TAG,"backbutton -> See all -> see all found")
                // The !! relies on the lookup in the condition above having returned a fragment;
                // the removal slides out to the left.
                requireActivity().supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        R.anim.soundis_slide_in_from_left,
                        R.anim.soundis_slide_out_to_left
                    )
                    .remove(
                        requireActivity().supportFragmentManager
                            .findFragmentByTag(("SEE_ALL_SCREEN"))!!)
                    .commit()
            }
            (activity as MainActivity2).binding.tabs.visibility = View.VISIBLE
            val audioLibraryService = (activity as MainActivity2).audioLibraryService
            val castService =  (activity as MainActivity2).castService
            val liveCard = streamCard.stream

            // Only a CONNECTED cast state sends the stream to the cast device. Local playback
            // below runs whatever the state is.
            val castState = CastService.castState.value
            if (castState == CastState.CONNECTED) {
                LogHelper.d("CastALL", "liveCard streamId ${liveCard.id}")
                LogHelper.d("CastALL", "playing streamId ${playbackViewModel.currentPlayingId}")

                // a video stream is on
                if (liveCard.type == "video") {
                    LogHelper.d("CastALL", "playing video stream")
                    // A video card pauses the cast only when the cast is playing, the current
                    // stream is a video and it is this card's stream; any other case loads this
                    // video.
                    if (CastService.isPlaying.value == true && playbackViewModel.currentPlayingStream?.type == "video" && liveCard.id == playbackViewModel.currentPlayingId) {
                        castService.pause()
                    } else {
                        castService.loadMediaVideo(liveCard.title, liveCard.url_stream, liveCard.playing_now.track_name, liveCard.playing_now.artist, liveCard.playing_now.photo_url, liveCard.id, liveCard.type )
                    }
                } else if (CastService.isPlaying.value == true){
                    // For a non-video card while the cast is playing, tapping the card that is
                    // already playing pauses it, and tapping another card loads that one.
                    LogHelper.d("CastALL", "isPlaying radioS1 LIVECARD")
                    if (liveCard.id == playbackViewModel.currentPlayingId) {
                        LogHelper.d("CastALL", "pause LIVECARD ${liveCard.id} ${playbackViewModel.currentPlayingId}")
                        castService.pause()
                    } else {
                        LogHelper.d("CastALL", "play LIVECARD")
                        castService.loadMedia(liveCard.title, liveCard.url_stream, liveCard.playing_now.track_name, liveCard.playing_now.artist, liveCard.playing_now.photo_url, liveCard.id, liveCard.type )
                    }
                } else {
                    LogHelper.d("CastALL", "paused play LIVECARD")
                    // When the cast is not playing, the card's media is loaded whatever is
                    // current.
                    castService.loadMedia(liveCard.title, liveCard.url_stream, liveCard.playing_now.track_name, liveCard.playing_now.artist, liveCard.playing_now.photo_url, liveCard.id, liveCard.type )
                }
            }

            // This runs after the cast branch on every tap, including while casting, and passes
            // null for both trailing arguments.
            playbackViewModel.play(audioLibraryService, streamCard.stream, null, null)
            // The color is stored only when bg_color is non-null; otherwise the recoloring below
            // uses whatever color was stored before.
            streamCard.stream.bg_color?.let {
                PreferencesHelper.saveActiveStreamColor(
                    this@SeeAllScreen.activity as MainActivity2,
                    it
                )
            }

            // requireContext throws once the fragment has no context, so the listener stops here
            // instead. Color.parseColor below needs the stored color to be a parseable color
            // string.
            if (this@SeeAllScreen.context == null) {
                return@setOnClickListener
            }

            (activity as MainActivity2).binding.tabs.setTabTextColors(
                Color.WHITE,
                Color.parseColor(PreferencesHelper.getActiveStreamColor(requireContext()))
            )

            (activity as MainActivity2).binding.tabs.getTabAt(0)?.icon?.setColorFilter(
                Color.parseColor(PreferencesHelper.getActiveStreamColor(requireContext())),
                PorterDuff.Mode.SRC_IN
            )
        }
    }
}
