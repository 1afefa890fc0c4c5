package radio.app.ui.components

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import radio.app.R
import radio.app.models.Stream

/**
 * Card of one stream on the "all streams" screen: the stream image and title. position is the
 * stream's index in MainActivity2.streamList.
 */
class StreamCard(context: Context, val stream: Stream, val position: Int, viewLifecycleOwner: LifecycleOwner) :
    LinearLayout(context) {
    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.stream_card, this, true)
        findViewById<TextView>(R.id.stream_card_title).text = stream.title
        Glide.with(this).load(stream.photo_url + "?w=300").centerCrop()
            .into(findViewById<ImageView>(R.id.stream_card_image))
    }
}
