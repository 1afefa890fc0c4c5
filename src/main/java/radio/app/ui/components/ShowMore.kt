package radio.app.ui.components

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import radio.app.models.Stream

/**
 * "Show more" link under a catch-up section, in the stream colour. The caller opens the stream's
 * catch-up list on a tap.
 */
class ShowMore(context: Context, stream: Stream, viewLifecycleOwner: LifecycleOwner) : TextView(context) {
    init {
        text = "SHOW MORE"
        gravity = Gravity.CENTER
        setPadding(0, 30, 0, 30)
        setTextColor(Color.parseColor(stream.bg_color))
    }
}
