/*
 * Builds the whole catch-up box once, in init: it inflates its layout into itself, sets the
 * heading, then appends one CardRadioPlayFlat per episode to the inner list and tints each card's
 * play icon. Nothing rebuilds the list later, so a changed section needs a new instance. An empty
 * podcasturi leaves just the heading.
 */
package radio.app.ui.components

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import radio.app.R
import radio.app.helpers.LogHelper
import radio.app.models.BoxSection

/**
 * Catch-up box of a stream: the box title and one playable episode card per entry of
 * section.podcasturi, play icons in the stream colour.
 */
class CatchUpRadioSection(
    context: Context, stream_id: Int, section: BoxSection, viewLifecycleOwner: LifecycleOwner,
    bg_color: String, activity: FragmentActivity?
) : LinearLayout(context) {

    /**
     * Log tag for the debug line that records how many episodes the box received.
     */
    private val TAG = LogHelper.makeLogTag(CatchUpRadioSection::class.java)

    init {
        // attachToRoot is true, so the layout's views become children of this view; that is why
        // the findViewById calls below can find them on this.
        LayoutInflater.from(context).inflate(R.layout.catch_up_radio_section, this, true)
        findViewById<TextView>(R.id.podcasturi_emisiuni).text = section.title
        val list = findViewById<LinearLayout>(R.id.catch_up_radio_section)
        // Logs the stream id with the episode count, e.g. "stream 3" and 0 for an empty box.
        LogHelper.d(TAG, "stream " + stream_id, section.podcasturi.size)
        for (episode in section.podcasturi) {
            val card = CardRadioPlayFlat(context, episode, viewLifecycleOwner, activity)
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so an
            // unreadable bg_color fails this constructor at the first card.
            card.findViewById<ImageView>(R.id.flat_card_play_icon).setColorFilter(Color.parseColor(bg_color))
            list.addView(card)
        }
    }
}
