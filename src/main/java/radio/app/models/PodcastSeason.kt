/*
 * Models a podcast season and its episodes as mutable fields with defaults. getDateDbStyle turns
 * an episode's publish_date text into a Date and falls back to Date(0) when parsing fails. A
 * season's toString prints its episodes through each episode's toString.
 */
package radio.app.models

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PodcastSeason {
	var id = 0
	var cover_photo_id = 0
	var title: String = ""
	var episodes: MutableList<PodcastEpisode> = ArrayList()
	/**
	 * episodes_count and has_more are stored values, not computed from episodes, so they can
	 * differ from episodes.size.
	 */
	var episodes_count = 0
	var has_more = false
	override fun toString(): String {
		return "Podcast season (id='" + id + "', titlu='" + title + "', episodes='" + episodes + "')"
	}

	class PodcastEpisode {
		var id = 0
		var stream_id = 0
		var title: String = ""
		var podcast_title: String = ""
		var season_title: String = ""
		var external_podcast_url: String? = ""
		var description: String = ""
		var publish_date: String = ""
		var seconds_length = 0
		var size: Long = 0
		var readable_time_length: String = ""
		var poza: String? = null
		var type: String? = null
		var uuid: String = ""
		var download_url: String? = null
		var localPath: String = ""
		var audio_id: Int? = null
		var audio: String? = null
		var cover_photo_id: Int? = null
		var preroll: Preroll? = null
		var media: ArrayList<Media> = ArrayList()

		/**
		 * publish_date ("yyyy-MM-dd HH:mm:ss") as a Date, the sort key of the downloads; an unreadable one gives Date(0).
		 */
		fun getDateDbStyle(): Date = try {
			// A new formatter is made per call and is lenient by default, so an out-of-range field
			// such as month 13 rolls forward. It parses in the default time zone.
			SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(publish_date) ?: Date(0)
		} catch (e: ParseException) {
			Date(0)
		}
		override fun toString(): String {
			return "Podcast episode (id='" + id + "', titlu='" + title + "', audio='" + audio + "', preroll='" + preroll + "', 'audio_id' = " + audio_id + ", 'type' = " + type + ", 'external_podcast_url' = " + external_podcast_url + ", 'download_url' = " + download_url + ", 'localPath' = " + localPath + ", 'uuid' = " + uuid + ", 'poza'=" + poza + ", 'size'=" + size + ", 'seconds_length'=" + seconds_length + ", 'readable_time_length'=" + readable_time_length + ')'
		}

	}
}
