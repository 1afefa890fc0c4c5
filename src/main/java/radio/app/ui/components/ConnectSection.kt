package radio.app.ui.components

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView
import radio.app.R
import radio.app.models.BoxSection
import radio.app.models.Stream

/**
 * "Let's connect" box: the station's links, opened by the app that handles them (browser, social
 * apps, mail).
 */
class ConnectSection(context: Context, stream: Stream, section: BoxSection) : NewsSection(context, stream.id, section) {
    init {
        findViewById<TextView>(R.id.news_section_title).setTextColor(Color.WHITE)
        findViewById<View>(R.id.line).setBackgroundColor(Color.parseColor(stream.bg_color))
    }

    override fun openItem(url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
