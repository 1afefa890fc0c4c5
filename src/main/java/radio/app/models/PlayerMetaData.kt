/*
 * Mutable model of what the player shows, built from top-level fields plus nested Emisiune,
 * MainStream and Preroll objects. Each of these starts with a default, so a new instance can be
 * filled field by field. At the top level only artist and piesa start as null. The toString
 * methods build readable summaries, and PlayerMetaData's summary embeds Emisiune.toString.
 */
package radio.app.models

class PlayerMetaData {
	var nume: String = ""
	var artist: String? = null
	var piesa: String? = null
	var poza: String = ""
	var emisiune: Emisiune = Emisiune()
	var mainstream: MainStream = MainStream()
	var play_uuid: String = ""
	var resource_id = 0
	var sursa: String = ""
	var hasPreroll = false
	var preroll: Preroll = Preroll()
	var type: String = ""
	var video_url: String = ""
	var audio: String = ""

	class Emisiune {
		var seconds_length = 0
		var titlu: String = ""
		var subtitlu: String = ""
		var poza: String = ""
		var tip: String = ""
		var start_time: String = ""
		var end_time: String = ""
		var descriere: String = ""
		override fun toString(): String {
			return "Emisiune(titlu='" + titlu + "',subtitlu='" + subtitlu + "' , poza='" + poza + "')"
		}
	}

	class MainStream {
		var bg_color: String? = null
		var id = 0
		var preroll: Preroll? = null
		var profile_photo_id = 0
		var subtitle: String? = null
		var title: String? = null
		var url_stream: String? = null
		var url_web: String? = null
		var playlist_url: String = ""
		/**
		 * preroll is printed through its own toString, or as null when unset.
		 */
		override fun toString(): String {
			return "MainStream(id=" + id + ", playlist_url='" + playlist_url + '\'' +
					", preroll=" + preroll +
					", profile_photo_id=" + profile_photo_id +
					", subtitle=" + subtitle +
					", title=" + title +
					", url_stream=" + url_stream +
					", url_web=" + url_web + ')'
		}
	}

	/**
	 * A null artist or piesa appears as the text null. emisiune.end_time is appended here because
	 * Emisiune.toString leaves it out.
	 */
	override fun toString(): String {
		return "PlayerMetaData(nume='" + nume + '\'' +
				", artist='" + artist + '\'' +
				", piesa='" + piesa + '\'' +
				", poza='" + poza + '\'' +
				", emisiune=" + emisiune +
				", sursa='" + sursa + '\'' +
				", end_time='" + emisiune.end_time + "')"
	}


}
