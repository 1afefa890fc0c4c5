package radio.app.ui.components

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import radio.app.MainActivity2
import radio.app.R
import radio.app.models.BoxSection

/**
 * "Top" box: the top's cover, loaded by ApiRequest.getMedia from the stream's media, with its
 * title. The caller opens the top's page on a tap.
 */
class BoxTop(context: Context, section: BoxSection, stream_id: Int) : FrameLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.box_top, this, true)
        findViewById<TextView>(R.id.top_title).text = section.top?.title
        (context as MainActivity2).apiRequest.getMedia(this, section.top?.cover_photo_id ?: 0, stream_id)
    }
}
