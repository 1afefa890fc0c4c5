package radio.app.ui.components

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Section of today's shows. BigSquareLiveCard builds that section itself and keeps only a
 * reference of this type.
 */
class UpcomingSection(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)
