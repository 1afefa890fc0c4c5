/*
 * Shows one large image card for a box section, either a custom element or a podcast, chosen by
 * the type string. The constructor taking a BoxSection inflates big_web_view, sets the badge text,
 * sizes the card from the screen width and loads the image with Glide. The lifecycle constructor
 * only inflates the layout and leaves type unset.
 */
package radio.app.ui.components

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import radio.app.R
import radio.app.communicator.Communicator
import radio.app.helpers.LogHelper
import radio.app.models.BoxSection

class BigWebView : LinearLayout {

    private val TAG = LogHelper.makeLogTag(BigWebView::class.java)

    /**
     * Resolved during construction from the activity's ViewModelProvider, so this view shares the
     * activity-scoped Communicator. The context must be an AppCompatActivity, or the cast throws
     * ClassCastException.
     */
    val communicator = (context as AppCompatActivity).run {
        ViewModelProvider(this).get(Communicator::class.java)
    }

    /**
     * Only the BoxSection constructor sets this, so reading it after the other constructor throws
     * UninitializedPropertyAccessException.
     */
    lateinit var type: String
    constructor(context: Context, viewLifeCycle: LifecycleOwner) : super(context){

        this.init()
    }

    constructor(context: Context, box: BoxSection, type: String, color: String, stream_id: Int) : super(context) {
        this.type = type
        initBigWebView(box, type, color, stream_id)
    }

    private fun init() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater
        inflater.inflate(R.layout.big_web_view, this, true)
    }

    /**
     * A type other than "custom" or "podcast" only inflates the layout and turns the badge text
     * white.
     */
    private fun initBigWebView(box: BoxSection, type: String, color: String, stream_id: Int) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater

        inflater.inflate(R.layout.big_web_view, this, true)
        findViewById<TextView>(R.id.selection_type).setTextColor(Color.WHITE)

        if (type == "custom"){
            LogHelper.d(TAG, "orin BOX TITLE " + box?.element?.title)

            val image  = box?.element?.image
            findViewById<ConstraintLayout>(R.id.big_web_view).visibility = View.VISIBLE
            findViewById<TextView>(R.id.selection_type).text = box?.element?.badge

            val card = findViewById<CardView>(R.id.big_web_card)
            // The width is the screen width in pixels minus 60; for example, 1080 gives 1020. The
            // height keeps the value from the layout.
            card.layoutParams.width = resources.displayMetrics.widthPixels - 60
            findViewById<ImageView>(R.id.icon).foreground = resources.getDrawable(R.color.transistor_transparent)

            // The full image is sized to the card's layout width and height, and a version with
            // w=300&c=1 in the query serves as its thumbnail.
            if (image != null) {
                Glide.with(this)
                        .load("$image")
                        .priority(Priority.HIGH)
                        .override(card.layoutParams.width, card.layoutParams.height)
                        .thumbnail(
                                Glide.with(context)
                                        .load("$image?w=300&c=1")
                        )
                        .into(findViewById<ImageView>(R.id.icon))
                        .clearOnDetach()
            }

            findViewById<TextView>(R.id.title).text = box?.element?.title

        }

        if (type == "podcast"){
            val image = box?.podcast?.list_cover?.filename
            findViewById<ConstraintLayout>(R.id.big_web_view).visibility = View.VISIBLE
            findViewById<TextView>(R.id.selection_type).text = "PODCAST"

            val card = findViewById<CardView>(R.id.big_web_card)
            // Podcast cards are square, with both sides set to the screen width minus 60, so the
            // override below passes the height twice.
            card.layoutParams.height = resources.displayMetrics.widthPixels - 60
            card.layoutParams.width = resources.displayMetrics.widthPixels - 60

            // The full image requests w=892&c=1 and is fitted with centerInside, so it is scaled
            // down to fit the square without cropping.
            if (image != null) {
                Glide.with(this)
                        .load("$image?w=892&c=1")
                        .centerInside()
                        .priority(Priority.HIGH)
                        .override(card.layoutParams.height, card.layoutParams.height)
                        .thumbnail(
                                Glide.with(context)
                                        .load("$image?w=300&c=1")
                        )
                        .into(findViewById<ImageView>(R.id.icon))
                        .clearOnDetach()
            }
            findViewById<TextView>(R.id.title).text = box?.podcast?.title

        }

    }
}
