package radio.app.ui.components

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import radio.app.R
import radio.app.models.BoxSection
import radio.app.models.Stream

/**
 * Box of events with tickets: one row per event, opened in the live screen's web view. The title
 * and line take the stream colour.
 */
class TicketsSection(context: Context, stream: Stream, section: BoxSection) : NewsSection(context, stream.id, section) {
    init {
        findViewById<TextView>(R.id.news_section_title).setTextColor(Color.parseColor(stream.bg_color))
        findViewById<View>(R.id.line).setBackgroundColor(Color.parseColor(stream.bg_color))
    }
}
