package radio.app.ui.main

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import org.json.JSONObject
import radio.app.R
import radio.app.communicator.Communicator
import radio.app.models.Stream

/**
 * Carousel of stream bubbles above the live pages, with the same looping positions as
 * InfiniteSwipeAdapter. Five bubbles fit the width; the middle one (current item + 2) goes with
 * the live page shown. A tap on a bubble asks FragmentTab1 to bring it to the middle.
 */
class CarouselAdapter(private val context: Context, fm: FragmentManager, private val streams: List<Stream>) :
    PagerAdapter() {

    override fun getCount(): Int = streams.size * 2000

    override fun getPageWidth(position: Int): Float = 0.2f

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val stream = streams[position % streams.size]
        val page = LayoutInflater.from(context).inflate(R.layout.carousel_adapter_card, container, false)
        page.findViewById<LinearLayout>(R.id.card_parent).tag = position
        page.findViewById<CardView>(R.id.carousel_card).setCardBackgroundColor(Color.parseColor(stream.bg_color))
        Glide.with(page).load(stream.photo_url + "?w=200").centerCrop()
            .into(page.findViewById<ImageView>(R.id.carousel_card_image))
        page.setOnClickListener {
            val carousel = JSONObject()
            carousel.put("carousel_position", position)
            ViewModelProvider(context as AppCompatActivity)[Communicator::class.java].clickOnBubbleMainCarousel(carousel)
        }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
