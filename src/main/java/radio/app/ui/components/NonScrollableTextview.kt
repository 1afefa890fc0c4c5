package radio.app.ui.components

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView whose text never scrolls inside the view, so it stays still inside the scrolling
 * screens.
 */
class NonScrollableTextview(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    override fun scrollTo(x: Int, y: Int) {}
}
