/*
 * Builds a square card for a live stream. The constructor taking a Stream inflates
 * card_big_square_live into this view, then initLiveCard fills in the artwork, now-playing text
 * and show picture, and initUpcomingSection adds CardNextShowFlat rows for today's shows. The XML
 * constructors only inflate the layout, so the card shows stream data only after both init methods
 * run with a Stream. Every image goes through Glide with a w query appended to its URL, and each
 * request is cleared on detach.
 */
package radio.app.ui.components

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import radio.app.R
import radio.app.helpers.LogHelper
import radio.app.helpers.PreferencesHelper
import radio.app.models.Stream

class BigSquareLiveCard : ConstraintLayout {

    private val TAG = LogHelper.makeLogTag(BigSquareLiveCard::class.java)
    private var color: String? = null

    private var upcomingSection: UpcomingSection? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }
    constructor(context: Context, stream : Stream) : super(context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater
        inflater.inflate(R.layout.card_big_square_live, this, true)
        initLiveCard(stream)
        initUpcomingSection(stream)
    }



    private fun init() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater
        inflater.inflate(R.layout.card_big_square_live, this, true)
    }

    /**
     * Picks one picture URL by fallback: the now-playing photo, else the media entry whose id
     * matches profile_photo_id, else the entry matching the active show's cover_photo_id. An empty
     * string means nothing matched. The chosen URL fills both the song picture and the live cover,
     * and it is reused for the show picture when there is no active show.
     */
    fun initLiveCard(stream : Stream){
        color = PreferencesHelper.getActiveStreamColor(context)

        // Fall back to the profile photo, then to the active show's cover photo
        var url = stream?.playing_now?.photo_url ?: ""
        if (url == ""){
            var image = stream?.media?.find { media -> media.id == stream?.profile_photo_id }
            url = image?.filename ?: ""
        }
        if (url == ""){
            // indexOfFirst returns -1 when no media id matches, and the guard below then leaves
            // url empty.
            val media_index = stream?.media?.indexOfFirst { media -> media.id == stream?.active_show?.cover_photo_id }
            if (media_index!! >= 0)
            {
                val image = stream?.media?.get(media_index)
                url = image?.filename ?: ""
            }
        }
        // Both requests use w=500 in the query with a 500 override, and clearOnDetach cancels them
        // when the view leaves the window.
        Glide.with(this)
                .load("$url?w=500")
                .centerCrop()
                .priority(Priority.HIGH)
                .override(500)
                .into(findViewById<ImageView>(R.id.played_song_picture))
                .clearOnDetach()
        Glide.with(this)
                .load("$url?w=500")
                .centerCrop()
                .priority(Priority.HIGH)
                .override(500)
                .into(findViewById<ImageView>(R.id.live_cover))
                .clearOnDetach()
        // With artist "A" and track "T" the line reads "A - T". With a track but no artist it
        // reads "T". With no track it shows the artist alone, which may be empty or null.
        if (stream?.playing_now?.track_name != null && stream?.playing_now?.track_name != ""){
            if (stream?.playing_now?.artist != null && stream?.playing_now?.artist != "")
                findViewById<TextView>(R.id.dashboard_miniplayer_song).text = "${stream?.playing_now?.artist} - ${stream?.playing_now?.track_name}"
            else
                findViewById<TextView>(R.id.dashboard_miniplayer_song).text = "${stream?.playing_now?.track_name}"
        } else {
            findViewById<TextView>(R.id.dashboard_miniplayer_song).text = stream?.playing_now?.artist
        }



        // An active show with a nonzero id takes the show's title and list cover. An id of 0 is
        // treated like no show, and the card then falls back to the stream title and subtitle.
        if (stream?.active_show != null && stream?.active_show?.id != 0){
            // This url shadows the outer fallback URL and holds the show's list cover filename
            // instead.
            val url = stream?.active_show?.list_cover?.filename.toString()
            LogHelper.d("ACTIVE_SHOW", stream?.active_show)
            findViewById<TextView>(R.id.live_artist)?.text = (stream?.active_show?.title ?: "")
            // The thumbnail request loads the w=100 version, which can show while the w=500 image
            // is still loading.
            Glide.with(this)
                    .load("$url?w=500")
                    .centerCrop()
                    .priority(Priority.HIGH)
                    .override(500)
                    .thumbnail(
                            Glide.with(context)
                                    .load("$url?w=100")
                    )
                    .into(findViewById<ImageView>(R.id.dashboard_show_picture))
                    .clearOnDetach()
            findViewById<ImageView>(R.id.dashboard_show_picture).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.live_artist)?.text = (stream?.title ?: "")
            findViewById<TextView>(R.id.live_song)?.text = stream?.subtitle
            Glide.with(this)
                    .load("$url?w=500")
                    .centerCrop()
                    .priority(Priority.HIGH)
                    .override(500)
                    .thumbnail(
                            Glide.with(context)
                                    .load("$url?w=100")
                    )
                    .into(findViewById<ImageView>(R.id.dashboard_show_picture))
                    .clearOnDetach()
        }

        findViewById<View>(R.id.live_fragment).requestLayout()
    }


    /**
     * Fills two containers. The active-show container gets one highlighted card for
     * stream.active_show. The current-show container, set to GONE here, gets a card for each of
     * today's shows. Color.parseColor throws IllegalArgumentException when bg_color is not a
     * parsable color string.
     */
    fun initUpcomingSection(stream : Stream){
        color = PreferencesHelper.getActiveStreamColor(context)
        val currentShowContainer = findViewById<LinearLayout>(R.id.upcoming_section_current_show_container)
        currentShowContainer.visibility = View.GONE
        val activeShowContainer = findViewById<LinearLayout>(R.id.upcoming_section_active_show_container)
        activeShowContainer.visibility = View.VISIBLE
        // The active card is added only when there are shows today and an active show exists. It
        // is marked with black interval text on the stream's background color and a visible "now"
        // label in that color.
        if (stream.todays_shows.isNotEmpty() && stream.active_show != null) {
            val activeShow = stream.active_show
            val cardNextShowFlat = CardNextShowFlat(context, activeShow!!)
            activeShowContainer.addView(cardNextShowFlat)

            cardNextShowFlat.findViewById<NonScrollableTextview>(R.id.upcoming_show_interval).setTextColor(resources.getColor(R.color.soundis_black))
            cardNextShowFlat.findViewById<TextView>(R.id.upcoming_show_interval).setBackgroundColor(Color.parseColor(stream.bg_color))

            cardNextShowFlat.findViewById<NonScrollableTextview>(R.id.now).visibility = View.VISIBLE
            cardNextShowFlat.findViewById<NonScrollableTextview>(R.id.now).setTextColor(Color.parseColor(stream.bg_color))
        }

        if (stream.todays_shows.isNotEmpty()) {
            for (item in stream.todays_shows) {
                val cardNextShowFlat = CardNextShowFlat(context, item)
                currentShowContainer.addView(cardNextShowFlat)

                // Without an active show the loop stops after the first card, so only today's
                // first show is added.
                if (stream.active_show == null)
                    break

                // Matching by id gives the current show the same highlight as the active-show
                // card.
                if (item.id == stream.active_show?.id) {
                    cardNextShowFlat.findViewById<NonScrollableTextview>(R.id.upcoming_show_interval).setTextColor(resources.getColor(R.color.soundis_black))
                    cardNextShowFlat.findViewById<TextView>(R.id.upcoming_show_interval).setBackgroundColor(Color.parseColor(stream.bg_color))

                    cardNextShowFlat.findViewById<NonScrollableTextview>(R.id.now).visibility = View.VISIBLE
                    cardNextShowFlat.findViewById<NonScrollableTextview>(R.id.now).setTextColor(Color.parseColor(stream.bg_color))
                }
            }
        } else {
            // When there are no shows today, the whole upcoming section is hidden.
            findViewById<View>(R.id.upcoming_section_container).visibility = View.GONE
        }
    }


}
