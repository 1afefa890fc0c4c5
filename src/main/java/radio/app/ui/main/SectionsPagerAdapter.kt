/*
 * Builds the pager's fragments from two flags fixed at construction. Without a connection every
 * page is FragmentTab3. With a connection, hasPlaylist inserts PlaylistListFragment at position 2
 * and moves FragmentTab3 and FragmentTab4 down one place. The page count and the titles both come
 * from TAB_TITLES, so that array sets how many pages exist.
 */
package radio.app.ui.main

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class SectionsPagerAdapter(private val context: Context, fm: FragmentManager,
                           private var TAB_TITLES: Array<Int>, private var internetConnection: Boolean,
                           private var hasPlaylist: Boolean) : FragmentPagerAdapter(fm) {


    override fun getItem(position: Int): Fragment {
        if(internetConnection){
            if(hasPlaylist){
                return when (position) {
                    0 -> FragmentTab1()
                    1 -> FragmentTab2()
                    // Created without newInstance, so it has no arguments and its stream id and
                    // colour stay null.
                    2 -> PlaylistListFragment()
                    3 -> FragmentTab3()
                    4 -> FragmentTab4()
                    else -> FragmentTab1()
                }
            }
            else{
                return when (position) {
                    0 -> FragmentTab1()
                    1 -> FragmentTab2()
                    2 -> FragmentTab3()
                    3 -> FragmentTab4()
                    else -> FragmentTab1()
                }
            }
        }
        else{
            return FragmentTab3()
        }

    }

    override fun getPageTitle(position: Int): CharSequence {
        // Each entry is a string resource id resolved through the context.
        return context.resources.getString(TAB_TITLES[position])
    }

    override fun getCount(): Int {
        return TAB_TITLES.size
    }
}
