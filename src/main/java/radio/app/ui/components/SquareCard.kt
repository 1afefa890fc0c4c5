package radio.app.ui.components

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView

/**
 * A card as high as it is wide.
 */
class SquareCard(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
