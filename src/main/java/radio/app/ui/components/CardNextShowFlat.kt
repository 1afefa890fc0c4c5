package radio.app.ui.components

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import radio.app.R
import radio.app.models.ShoutModel

/**
 * One row of today's shows: "start - end" and the show title. The "now" label stays hidden unless
 * the caller shows it.
 */
class CardNextShowFlat(context: Context, show: ShoutModel.Show) : LinearLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.card_next_show_flat, this, true)
        findViewById<TextView>(R.id.upcoming_show_interval).text = "${show.start_time ?: ""} - ${show.end_time ?: ""}"
        findViewById<TextView>(R.id.upcoming_show_title).text = show.title
    }
}
