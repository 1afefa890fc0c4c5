/*
 * Shows a full-size stream pager and a smaller carousel pager, both built from the host activity's
 * stream list once a "setStreamList" event arrives through the activity-scoped Communicator. The
 * pagers start near the middle of a large virtual position range (list size × 1000 plus the main
 * stream's index), so the user can swipe both ways. Each pager gets an OnPageChangeListenerSync.
 * When the user drags one pager, its listener fake-drags the other by a scaled scroll offset and
 * publishes the selection, player colour and stream id as events. generatePageViewers needs a live
 * binding and a non-empty stream list, so it only runs from the observer after the empty-list
 * check.
 */
package radio.app.ui.main

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import org.json.JSONObject
import radio.app.MainActivity2
import radio.app.MyStation
import radio.app.R
import radio.app.communicator.Communicator
import radio.app.databinding.FragmentTab1Binding
import radio.app.helpers.LogHelper
import radio.app.helpers.PreferencesHelper

class FragmentTab1 : Fragment() {
    private val TAG = LogHelper.makeLogTag(FragmentTab1::class.java)
    var _binding: FragmentTab1Binding? = null
    private var stream_color: String? = null
    private var scroll = 0
    private var left: Boolean = false
    private var right: Boolean = false
    /**
     * Last main pager position, taken from "mainCardPosition" events.
     */
    private var mainCardPosition: Int = 0
    /**
     * Set to true on the first reported carousel click and never set back to false in this class.
     */
    private var carouselClick: Boolean = false
    /**
     * Last vertical scroll offset from "yScroll" events; above 200 it turns off horizontal paging
     * of the main pager.
     */
    private var y = 0

    /**
     * Throws a NullPointerException outside the span from onCreateView to onDestroyView, because
     * _binding is nulled when the view is destroyed.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registers this fragment with the host. The cast means hosting it in any activity other
        // than MainActivity2 throws ClassCastException.
        super.onCreate(savedInstanceState)
        (activity as MainActivity2).setFragmentTab1Controller(this@FragmentTab1)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTab1Binding.inflate(inflater, container, false)
        val root: View = binding.root
        // The ViewModel is scoped to the activity, so the same Communicator instance, and the same
        // events, are shared with the activity's other fragments.
        val communicator = ViewModelProvider(context as AppCompatActivity).get(Communicator::class.java)

        // Tied to viewLifecycleOwner, so the observer is removed with the view and added again
        // when the view is recreated.
        communicator.dataList.observe(viewLifecycleOwner) {
            if(it.event == "setStreamList") {

                //Restart the activity when no streams are loaded
                if ((activity as MainActivity2).streamList.size == 0) {
                    // Starts a new MainActivity2 and then finishAffinity closes the current task's
                    // activities, so the list loads again from scratch. The return skips the pager
                    // build, which would fail on an empty list.
                    val intent =  Intent(activity as MainActivity2, MainActivity2::class.java)
                    (activity as MainActivity2).startActivity(intent)
                    (activity as MainActivity2).finishAffinity()
                    return@observe
                }

                generatePageViewers()

                // The splash is removed only after the pagers exist. With 0, 0 animations it
                // disappears without a transition.
                if (requireActivity().supportFragmentManager.findFragmentByTag("SPLASH_SCREEN_FRAGMENT") != null) {
                    requireActivity().supportFragmentManager
                            .beginTransaction()
                            .setCustomAnimations(0, 0)
                            .remove(requireActivity().supportFragmentManager
                                    .findFragmentByTag("SPLASH_SCREEN_FRAGMENT")!!).commit()
                }
            }
        }

        communicator.data.observe(viewLifecycleOwner) { data ->
            if(data.event == "carouselClick") {
                // A false value leaves the flag unchanged, so the flag can only go from false to
                // true.
                if (data.data.getBoolean("carousel_clicked")) {
                    carouselClick = true
                }
            } else if (data.event == "mainCardPosition") {
                mainCardPosition = data.data.getInt("main_position")
            }
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Callers must make sure streamList is non-empty. Later steps index streamList[0] and take
     * positions modulo the list size.
     */
    fun generatePageViewers() {
        // The adapters are built from the activity's current streamList each time setStreamList
        // fires. The observer and the two sync listeners below are added only on the first build
        // for this view, so a later build does not stack them.
        val firstBuild = binding.radioScreenTabViewer.adapter == null
        // A new adapter replaces the old one on every call, so pages reflect the activity's
        // current list at the time of the call.
        val mAdapter = InfiniteSwipeAdapter(binding.root.context,childFragmentManager,((activity as MainActivity2).streamList))
        binding.radioScreenTabViewer.adapter = mAdapter

        val communicator: Communicator = ViewModelProvider(context as AppCompatActivity).get(
                Communicator::class.java
        )

        /**--------------------------MAIN VIEW PAGER-----------------------------------------------------------------------------*/

        binding.root.findViewById<ImageView>(R.id.see_all_streams).visibility = View.VISIBLE

        //Index of the main stream, or 0 when none is marked as main
        var i = 0
        // Scans for the first stream with main_stream == 1. For example, with flags [0, 0, 1], the
        // first two passes set the header and colour from streamList[0], and the third sets i = 2,
        // restyles from that stream and stops. Streams with any other flag value are skipped.
        for ((index, stream) in (activity as MainActivity2).streamList.withIndex()) {
            if(stream.main_stream != 1) {
                if (stream.main_stream == 0) {
                    LogHelper.d(TAG, "alex_NOT_MAIN_STREAM $stream")
                    // Color.parseColor throws IllegalArgumentException on a malformed stored
                    // colour, and context!! throws when detached. Both are caught and logged, so
                    // they don't abort the build.
                    try {
                        (activity as MainActivity2).binding.tabs.setTabTextColors(
                                Color.WHITE,
                                Color.parseColor(
                                        PreferencesHelper.getActiveStreamColor(
                                                context!!
                                        )
                                )
                        )
                    } catch (e: Exception) {
                        LogHelper.d(TAG, e)
                    }

                    binding.root.findViewById<TextView>(R.id.header_text_title).text =
                            (activity as MainActivity2).streamList[0].title

                    if (stream.bg_color != null) {
                        PreferencesHelper.saveActiveStreamColor(
                                context as MainActivity2,
                                (activity as MainActivity2).streamList[0].bg_color
                        )
                    }
                }
            }else {
                i = index
                LogHelper.d(TAG, "alex_MAIN_STREAM $i")
                // Unlike the non-main branch, these parseColor calls are not wrapped, so a
                // malformed bg_color on the main stream throws out of the method.
                binding.root.findViewById<TextView>(R.id.header_text_title).text =
                        stream.title

                (activity as MainActivity2).binding.tabs.setTabTextColors(
                        Color.WHITE,
                        Color.parseColor(stream.bg_color)
                )

                (activity as MainActivity2).binding.tabs.getTabAt(0)?.icon?.setColorFilter(
                        Color.parseColor(stream.bg_color),
                        PorterDuff.Mode.SRC_IN
                )

                PreferencesHelper.saveActiveStreamColor(
                        activity as MainActivity2,
                        stream.bg_color
                )
                // Only the first stream marked main is applied. Later marked streams are never
                // read.
                break
            }
        }

        // With 5 streams and the main one at index 2, the main pager opens at 5002 (5002 % 5 = 2,
        // the main stream) and the carousel at 5000. These offsets match the ±2 used when the two
        // pagers sync selections.
        val pagerPosition = ((activity as MainActivity2).streamList.size * 1000) + (i)
        val pager2Position = ((activity as MainActivity2).streamList.size * 1000) + (i) - 2
        binding.radioScreenTabViewer.setCurrentItem(pagerPosition, true)
        //Keep three pages on each side
        binding.radioScreenTabViewer.offscreenPageLimit = 3
        binding.radioScreenTabViewer.requestLayout()

        /**------------------------------CAROUSEL VIEW PAGER-----------------------------------------------------------------------------*/

        binding.carouselViewPager.adapter = CarouselAdapter(binding.root.context,childFragmentManager,((activity as MainActivity2).streamList))
        // Two positions behind the main pager, the same −2 offset applied in
        // "clickOnBubbleMainCarousel" and reversed (+2) in the big_carousel onPageSelected.
        binding.carouselViewPager.setCurrentItem(pager2Position, true)
        binding.carouselViewPager.setClipToPadding(false)

        // position is the page's offset from the carousel's current item. The page near 0.4 gets
        // zero padding, and the others get padding that grows with distance. Both tapering ranges
        // meet the fixed 20/40 padding at their outer edges, so the card size changes smoothly
        // while swiping.
        binding.carouselViewPager.setPageTransformer(true) { page, position ->
            val cardView = page.findViewById<LinearLayout>(R.id.card_parent)
            val offset = 40

            // Scale is reset to 1 on every pass, so only padding changes how large each card
            // looks.
            page.scaleX = 1f
            page.scaleY = 1f

            if(carouselClick){
                if(position >= 0.39f && position <= 0.41f) {
                    cardView.setPaddingRelative(0, 0, 0, 0)
                }

                if (position < 0.39f) {
                    cardView.setPaddingRelative(0, 20, 40, 20)
                } else if (position > 0.41f){
                    cardView.setPaddingRelative(40, 20, 0, 20)
                }
            }

            if (position <= 0.0f) {
                cardView.setPaddingRelative(0, 20, 40, 20)
            }

            if (position > 0.0f && position <= 0.2f) {
                cardView.setPaddingRelative(0, 20, 40, 20)
            }

            if (position > 0.2f && position < 0.39f) {
                try {
                    // For example, at position 0.3, y = 10 and the padding becomes (0, 10, 20,
                    // 10). At 0.2 this gives (0, 20, 40, 20), matching the fixed value below it.
                    val y = (40 - Math.abs(position) * 100).toInt()
                    cardView.setPaddingRelative(0, y, 2 * y, y)
                } catch (e: Exception) {
                    LogHelper.d("Exception found", e)
                }
            }


            // Runs on every transform pass that lands a page in this window, so refreshData can be
            // called many times during one swipe.
            if(position >= 0.39f && position <= 0.41f) {
                (activity as MainActivity2).radioScreenTab1Fragment.refreshData()
                cardView.setPaddingRelative(0, 0, 0, 0)
            }

            if (position > 0.41f && position < 0.6f) {
                try {
                    // For example, at position 0.5, y = |40 − 50| = 10, giving (20, 10, 0, 10). At
                    // 0.59 it reaches (38, 19, 0, 19), close to the fixed (40, 20, 0, 20) from
                    // 0.6.
                    val y = Math.abs(40 - Math.abs(position) * 100).toInt()
                    cardView.setPaddingRelative(2 * y, y, 0, y)
                } catch (e: Exception) {
                    LogHelper.d("Exception found", e)
                }
            }

            if (position < 0.80f && position >= 0.60f) {
                cardView.setPaddingRelative(offset, 20, 0, 20)
            }

            if (position >= 0.80f){
                cardView.setPaddingRelative(40,20, 0, 20)
            }
        }

        binding.carouselViewPager.offscreenPageLimit = 3
        binding.carouselViewPager.requestLayout()

        // Added only on the first build for this view, so a rebuild after a later "setStreamList"
        // does not register a second copy.
        if (firstBuild) communicator.data.observe(viewLifecycleOwner) {
            when(it.event){
                "clickOnBubbleMainCarousel" -> {
                    if(!it.data.isNull("carousel_position")) {
                        // The bubble position is converted to the carousel's own index with the
                        // same −2 offset used at setup.
                        binding.carouselViewPager.setCurrentItem(it.data.getInt("carousel_position")-2, true)
                    }
                }
                "yScroll" -> {
                    y = it.data.getInt("y_coordinates")
                    // For example, a scroll offset of 250 locks the main pager so vertical
                    // scrolling is not taken as a swipe. At 200 or less, paging is turned back on.
                    if(y > 200) {
                        binding.radioScreenTabViewer.setPageScrollEnabled(false)
                    }else {
                        binding.radioScreenTabViewer.setPageScrollEnabled(true)
                    }
                }

                "mainCardPosition" -> {
                    // Only logged here. The value is stored by the observer in onCreateView.
                    if(!it.data.isNull("main_position")){
                        LogHelper.d("Alex_carousel_pos",  it.data.getInt("main_position"))
                    }

                }
            }
        }

        // The main pager leads and the carousel follows, dividing scroll by 4.4553. The carousel's
        // listener below does the reverse, multiplying by the same factor, so the two scroll
        // offsets stay in proportion.
        if (firstBuild) binding.radioScreenTabViewer.addOnPageChangeListener(
                OnPageChangeListenerSync(
                        requireActivity() as MainActivity2,
                        binding,
                        binding.radioScreenTabViewer,
                        binding.carouselViewPager,
                        "small_carousel",
                        4.4553f,
                        communicator,
                        childFragmentManager
                ))

        if (firstBuild) binding.carouselViewPager.addOnPageChangeListener(
                OnPageChangeListenerSync(
                        requireActivity() as MainActivity2,
                        binding,
                        binding.carouselViewPager,
                        binding.radioScreenTabViewer,
                        "big_carousel",
                        4.4553f,
                        communicator,
                        childFragmentManager
                ))

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Both orientation branches turn paging back on, undoing any lock set by a "yScroll"
        // event.
        val viewPager = binding.radioScreenTabViewer

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //Landscape orientation
            viewPager.setPageScrollEnabled(true)
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //Portrait orientation
            viewPager.setPageScrollEnabled(true)
        }
    }

    /**
     * Links two pagers. Real user drags on master start and end a fake drag on slave, scroll
     * updates move slave to a matching scaled offset, and page selection is published through
     * Communicator. Two instances with the roles swapped make the link work in both directions.
     */
    class OnPageChangeListenerSync(
            private val activity: MainActivity2,
            private var binding: FragmentTab1Binding,
            val master: ViewPager,
            private val slave: ViewPager,
            private val slaveType: String = "",
            private val scale: Float,
            private val communicator: Communicator,
            private val fragmentManager: FragmentManager
    ) : ViewPager.OnPageChangeListener {

        var size = activity.streamList.size

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // When master is itself being fake-dragged by the other listener, it only reports the
            // fake swipe and does not push scroll back, which avoids a feedback loop.
            if (master.isFakeDragging) {

                val fake = JSONObject()
                fake.put("fake_swipe", master.isFakeDragging)
                communicator.fakeSwipe(fake)

            }else if(slave.isFakeDragging){
                // The slave being fake-dragged means the user is dragging this pager, so its
                // scroll is published and copied to the slave.
                val scroll = JSONObject()
                scroll.put("x_coordinates", master.scrollX)
                communicator.setXCoordinates(scroll)

                when (slaveType) {
                    "small_carousel" -> {
                        try {
                            slave.apply {
                                // Main pager to carousel: a main scrollX of 4455 scrolls the
                                // carousel to 4455 / 4.4553 ≈ 999.
                                scrollTo(
                                        (master.scrollX / scale).toInt(),
                                        0
                                )

                                fakeDragBy(0f)
                            }
                        } catch (e: Exception) {
                            LogHelper.d("Exception found", e)
                        }
                    }

                    "big_carousel" -> {
                        try {
                            slave?.let {
                                it.apply {
                                    // Carousel to main pager: a carousel scrollX of 1000 scrolls
                                    // the main pager to 4455.
                                    scrollTo(
                                            (master.scrollX * scale).toInt(),
                                            0
                                    )

                                    fakeDragBy(0f)
                                }
                            }
                        } catch (e: Exception) {
                            LogHelper.d("Exception found", e)
                        }
                    }

                    else -> {
                        try {
                            slave.apply {

                                // With any other slaveType, the scroll is copied one to one.
                                scrollTo(master.scrollX, 0)

                                fakeDragBy(0f)
                            }
                        } catch (e: Exception) {
                            LogHelper.d("Exception found", e)
                        }
                    }
                }
            }
        }

        override fun onPageSelected(position: Int) {

            LogHelper.d("alex_onPageSelected_position", position)

            // Zero counts as unset. The left and right bounds are only moved once both are
            // non-zero.
            if(MyStation.lastLeftPosition != 0 && MyStation.lastRightPosition != 0) {
                if (position < MyStation.lastLeftPosition) {
                    LogHelper.d(
                        "alex_lastPosition_modulo",
                        position % MyStation.size
                    )
                    // Rounds the position down to a multiple of MyStation.size. With size 5, 4998
                    // becomes 4995.
                    MyStation.lastLeftPosition =
                        position - position % MyStation.size
                    MyStation.left = true
                    MyStation.right = false
                }

                // With MyStation.size 5 and lastRightPosition 5005, a selection of 5012 moves the
                // bound to 5010 and marks the movement as rightward.
                if (position > MyStation.lastRightPosition) {
                    LogHelper.d("alex_lastPosition_modulo", position % MyStation.size)
                    MyStation.lastRightPosition = position - (position % MyStation.size)
                    MyStation.left = false
                    MyStation.right = true
                }
            }

            LogHelper.d("alex_lastPosition", MyStation.lastLeftPosition, " ", MyStation.lastRightPosition)

            val mainCardPosition = JSONObject()
            mainCardPosition.put("main_position", position)
            // The fragment's own observer stores this value in mainCardPosition.
            communicator.mainCardPosition(mainCardPosition)

            (activity.findViewById<NestedScrollView>(R.id.radio_screen_tab1_scroll)).scrollTo(0, 0)

            // Only the main pager's listener updates the player and header from the selected
            // stream.
            if (slaveType == "small_carousel") {

                // Maps the virtual position back to a list index. For example, with 5 streams,
                // 5002 gives index 2.
                val pagerPosition = if (position > 0) (position % (activity.streamList.size)) else 0

                val stream = (activity.streamList.get(pagerPosition))
                val player = JSONObject()
                player.put("stream_color", stream.bg_color)
                communicator.setUpPlayer(player)

                // The same JSON object gets stream_id added after setUpPlayer, so updateFromPusher
                // receives both the colour and the id.
                player.put("stream_id",  stream.id)
                communicator.updateFromPusher(player)

                binding.headerContainer.findViewById<TextView>(R.id.header_text_title).text = stream.title

            }

            // A carousel selection moves the main pager to position + 2, the reverse of the −2
            // used at setup. It also reports a carousel click, which sets carouselClick in this
            // fragment.
            if (slaveType == "big_carousel") {
                slave?.let {
                    it.setCurrentItem(position + 2, true)
                }

                val clicked = JSONObject()
                clicked.put("carousel_clicked", true)
                communicator.carouselClick(clicked)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            // A pager moved by a fake drag also passes through these states. Skipping them means
            // the two listeners never start or end drags on each other.
            if(!master.isFakeDragging){
                when (state) {
                    // A fake drag is only started once the slave has laid out pages.
                    ViewPager.SCROLL_STATE_DRAGGING -> if (slave.childCount != 0) {
                        slave.beginFakeDrag()
                    }

                    // The user drag has settled, so the fake drag on the other pager is ended.
                    ViewPager.SCROLL_STATE_IDLE ->
                        if (slave.childCount != 0) {

                            // The clear_list event is sent on every settle, before the fake drag
                            // is ended.
                            val clearList = JSONObject()
                            clearList.put("clear_list", true)
                            communicator.clearList(clearList)

                            try {
                                // endFakeDrag throws when no fake drag is active, so it is checked
                                // first, and any error is logged rather than thrown.
                                if (slave.isFakeDragging) {
                                    try {
                                        slave.endFakeDrag()
                                    } catch (e: Exception) {
                                        LogHelper.e("FakeDrag", "Error ending fake drag", e)
                                    }
                                }
                            } catch (ex: Exception) {
                                LogHelper.e("FakeDrag", "Error ending fake drag", ex)

                            }
                        }
                }
            }
        }

    }
}
