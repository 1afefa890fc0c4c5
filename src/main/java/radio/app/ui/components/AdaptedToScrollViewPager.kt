package radio.app.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import radio.app.R

/**
 * Pager of the live pages. Swiping can be switched off while a page is scrolled down, and the
 * header with the carousel above it shrinks as the page scrolls.
 */
class AdaptedToScrollViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var pageScrollEnabled = true
    private var headerHeight = 0

    fun setPageScrollEnabled(enabled: Boolean) {
        pageScrollEnabled = enabled
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean = pageScrollEnabled && super.onTouchEvent(ev)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = pageScrollEnabled && super.onInterceptTouchEvent(ev)

    /**
     * The header loses as many pixels as the page is scrolled, down to 0, and gets its full height
     * back at the top.
     */
    fun triggerResizeOfTheHeader(scrollY: Int) {
        val header = rootView.findViewById<View>(R.id.main_header_and_carouel_container) ?: return
        if (headerHeight <= 0) headerHeight = header.height
        val height = maxOf(headerHeight - scrollY, 0)
        if (headerHeight > 0 && header.layoutParams.height != height) {
            header.layoutParams.height = height
            header.requestLayout()
        }
    }
}
