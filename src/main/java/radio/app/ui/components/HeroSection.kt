/*
 * Builds a vertical stack of wide cards in init, one per item of section.items, with no heading of
 * its own. Each card is inflated unattached, filled, and then added, so the cards keep the order
 * of the list. Images load asynchronously through Glide, tied to this view. A tap looks up the
 * enclosing RadioScreenTab1Fragment at that moment, so the section only works placed inside that
 * fragment's view.
 */
package radio.app.ui.components

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import radio.app.R
import radio.app.models.BoxSection
import radio.app.models.Stream

/**
 * Hero articles: one wide card per item (image, date in the stream colour, title). A tap opens
 * the article in the live screen's web view.
 */
class HeroSection(context: Context, stream: Stream, section: BoxSection) : LinearLayout(context) {
    init {
        // Set before any card is added, so the cards stack top to bottom.
        orientation = VERTICAL
        for (item in section.items) {
            // Passing this as the parent gives the card its layout params; attachToRoot false
            // defers the add to addView at the end of the loop.
            val card = LayoutInflater.from(context).inflate(R.layout.hero_section, this, false)
            card.findViewById<TextView>(R.id.hero_title).text = item.title
            card.findViewById<TextView>(R.id.hero_date).text = item.date
            card.findViewById<TextView>(R.id.hero_date).setTextColor(Color.parseColor(stream.bg_color))
            // Without an image the ImageView keeps whatever the layout gives it.
            if (item.image != null) {
                // The query string is appended to the stored URL verbatim; HIGH priority asks
                // Glide to fetch these before normal-priority loads.
                Glide.with(this).load(item.image + "?w=892&c=1").centerCrop().priority(Priority.HIGH)
                    .into(card.findViewById<ImageView>(R.id.hero_image))
            }
            card.setOnClickListener {
                // findFragment walks up from this view to the fragment that owns it and throws
                // IllegalStateException when there is none. An item without a url makes the tap do
                // nothing.
                item.url?.let { FragmentManager.findFragment<RadioScreenTab1Fragment>(this).openWebView(it) }
            }
            addView(card)
        }
    }
}
