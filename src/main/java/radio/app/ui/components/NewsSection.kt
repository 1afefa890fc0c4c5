/*
 * Open base for the link boxes: ConnectSection and TicketsSection extend it and recolour the title
 * and line in their own init, which runs after this one has inflated the views. The rows are built
 * once, in init, from section.items. A tap goes through openItem, so a subclass can change where
 * the link opens without rebuilding the rows.
 */
package radio.app.ui.components

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import radio.app.R
import radio.app.helpers.LogHelper
import radio.app.models.BoxSection

/**
 * Box of articles: the box title, then one row per item (image, date and place, title). A tap on a row
 * opens the item's url in the live screen's web view.
 */
open class NewsSection(context: Context, stream_id: Int, section: BoxSection) : LinearLayout(context) {

    /**
     * Log tag for the debug line that records the stream, the box and the item count.
     */
    private val TAG = LogHelper.makeLogTag(NewsSection::class.java)

    init {
        orientation = VERTICAL
        // Inflated into this view, so the title, line and item container are found on this below
        // and in subclasses.
        LayoutInflater.from(context).inflate(R.layout.news_section, this, true)
        findViewById<TextView>(R.id.news_section_title).text = section.title
        val items = findViewById<LinearLayout>(R.id.news_section_items)
        LogHelper.d(TAG, "stream " + stream_id + " box " + section.box, section.items.size)
        for (item in section.items) {
            // Inflated against the item container for its layout params, but added only at the end
            // of the loop.
            val row = LayoutInflater.from(context).inflate(R.layout.news_section_item, items, false)
            row.findViewById<TextView>(R.id.news_item_title).text = item.title
            // Joins only the values that are not null: a date and a place give "date · place", a
            // date alone gives just the date, and neither gives an empty string.
            row.findViewById<TextView>(R.id.news_item_date).text = listOfNotNull(item.date, item.location).joinToString(" · ")
            if (item.image != null) {
                // Rows without an image keep the layout's default picture.
                Glide.with(this).load(item.image + "?w=300").centerCrop()
                    .into(row.findViewById<ImageView>(R.id.news_item_image))
            }
            // The url is read on the tap; openItem is virtual, so an override such as
            // ConnectSection's intent receives it instead. A null url ignores the tap.
            row.setOnClickListener { item.url?.let { openItem(it) } }
            items.addView(row)
        }
    }

    /**
     * Default target: the web view of the enclosing RadioScreenTab1Fragment; findFragment throws
     * IllegalStateException if this view is not inside one.
     */
    open fun openItem(url: String) {
        FragmentManager.findFragment<RadioScreenTab1Fragment>(this).openWebView(url)
    }
}
