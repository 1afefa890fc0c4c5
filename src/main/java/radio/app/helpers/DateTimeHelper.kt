/*
 * Converts dates to and from RFC 2822 text and formats a count of seconds as a clock-style
 * duration.
 */
package radio.app.helpers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateTimeHelper {
    private const val RFC_2822 = "EEE, dd MMM yyyy HH:mm:ss Z"

    /**
     * Each call makes a new SimpleDateFormat with English names, so day and month names are the
     * same whatever the device language.
     */
    fun convertToRfc2822(date: Date): String = SimpleDateFormat(RFC_2822, Locale.ENGLISH).format(date)

    /**
     * An empty or unreadable text gives the epoch (Date(0)).
     */
    fun convertFromRfc2822(dateString: String): Date {
        return try {
            SimpleDateFormat(RFC_2822, Locale.ENGLISH).parse(dateString) ?: Date(0)
        } catch (e: ParseException) {
            Date(0)
        }
    }

    /**
     * E.g. 125 gives "02:05", 3725 gives "1:02:05".
     */
    fun convertToMinutesAndHours(seconds: Int): String {
        val hours = seconds / 3600
        // Whole hours are dropped first: 3725 % 3600 is 125, and 125 / 60 gives 2 minutes.
        val minutes = seconds % 3600 / 60
        val rest = seconds % 60
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest)
        else String.format(Locale.US, "%02d:%02d", minutes, rest)
    }
}
