/*
 * Construction builds only the frame: the heading layout and the line tinted in the stream colour.
 * The cards arrive later through addRecommended. Each call appends to the container and never
 * clears it, so calling it twice shows the podcasts twice. Taps are resolved to the enclosing
 * RadioScreenTab1Fragment only when they happen.
 */
package radio.app.ui.components

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import radio.app.R
import radio.app.models.Podcast

/**
 * Row of recommended podcasts (cover and title), filled by ApiRequest.getRecommendedPodcasts. A
 * tap opens the podcast's detail screen.
 */
class RecommendedPodcasts(context: Context, bg_color: String) : LinearLayout(context) {
    init {
        // Vertical so the inflated frame stacks above the item container.
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.recommended_podcasts, this, true)
        // An unreadable bg_color makes parseColor throw, so the constructor fails.
        findViewById<View>(R.id.line).setBackgroundColor(Color.parseColor(bg_color))
    }

    /**
     * Appends one card per podcast to whatever is already there; an empty list adds nothing.
     */
    fun addRecommended(recommended: ArrayList<Podcast>) {
        val list = findViewById<LinearLayout>(R.id.recommended_podcasts_items)
        for (podcast in recommended) {
            val card = LayoutInflater.from(context).inflate(R.layout.recommended_podcasts_item, list, false)
            card.findViewById<TextView>(R.id.recommended_podcast_title).text = podcast.title
            // Prefers the list cover's filename and falls back to poza; the size query is appended
            // to whichever is chosen.
            Glide.with(this).load((podcast.list_cover?.filename ?: podcast.poza) + "?w=300").centerCrop()
                .into(card.findViewById<ImageView>(R.id.recommended_podcast_cover))
            card.setOnClickListener {
                // findFragment throws IllegalStateException when this row is not inside a
                // RadioScreenTab1Fragment's view.
                FragmentManager.findFragment<RadioScreenTab1Fragment>(this).openPodcastDetail(podcast)
            }
            list.addView(card)
        }
    }
}
