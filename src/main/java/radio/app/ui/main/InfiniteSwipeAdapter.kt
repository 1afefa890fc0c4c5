package radio.app.ui.main

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import radio.app.models.Stream
import radio.app.ui.components.RadioScreenTab1Fragment

/**
 * Looping pager of the live pages: position p shows stream p % streams.size, over 2000 rounds of
 * the list, so the pager can start in the middle (FragmentTab1 starts at size * 1000).
 */
class InfiniteSwipeAdapter(context: Context, fm: FragmentManager, private val streams: List<Stream>) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = streams.size * 2000

    override fun getItem(position: Int): Fragment =
        RadioScreenTab1Fragment.newInstance(streams[position % streams.size])
}
