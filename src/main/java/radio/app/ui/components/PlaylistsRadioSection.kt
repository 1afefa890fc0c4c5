/*
 * Unlike the catch-up box, the cards come from the global MyStation.playlists, while the section
 * supplies only the heading. The list is read once, when the object is constructed, so playlists
 * added later do not appear until a new section is built. Each playlist becomes a
 * CardRadioPlayFlat created from its id, with the date line blanked and the play icon tinted.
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
import radio.app.MyStation
import radio.app.R
import radio.app.helpers.LogHelper
import radio.app.models.BoxSection

/**
 * Playlists box: the box title and one playable card per playlist of MyStation.playlists, play
 * icons in the stream colour.
 */
class PlaylistsRadioSection(
    context: Context, stream_id: Int, section: BoxSection, viewLifecycleOwner: LifecycleOwner,
    bg_color: String, activity: FragmentActivity?
) : LinearLayout(context) {

    /**
     * Log tag for the debug line with the stream id and the playlist count.
     */
    private val TAG = LogHelper.makeLogTag(PlaylistsRadioSection::class.java)

    init {
        // Attached to this view, so the heading and list views below are found on this.
        LayoutInflater.from(context).inflate(R.layout.playlists_radio_section, this, true)
        findViewById<TextView>(R.id.playlist_emisiuni).text = section.title
        val list = findViewById<LinearLayout>(R.id.playlists_radio_section)
        // The logged count is that of the global list, not of section.
        LogHelper.d(TAG, "stream " + stream_id, MyStation.playlists.size)
        for (playlist in MyStation.playlists) {
            val card = CardRadioPlayFlat(context, playlist.id, viewLifecycleOwner, activity)
            // Playlist cards have no date
            card.findViewById<TextView>(R.id.flat_card_date).text = ""
            // parseColor throws IllegalArgumentException for an unreadable bg_color, so one bad
            // colour string stops the whole box.
            card.findViewById<ImageView>(R.id.flat_card_play_icon).setColorFilter(Color.parseColor(bg_color))
            list.addView(card)
        }
    }
}
