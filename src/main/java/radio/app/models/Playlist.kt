/*
 * Mutable playlist model whose fields all start with non-null defaults except preroll, and whose
 * id starts at -1 rather than 0. toString prints every field but preroll, and renders media
 * through each Media's toString.
 */
package radio.app.models

class Playlist {
	var id = -1
	var title: String = ""
	var subtitle: String = ""
	var photo: String = ""
	var playing_now: PlayingNow = PlayingNow()
	var url_stream: String = ""
	var profile_photo_id = 0
	var media: ArrayList<Media> = ArrayList()
	var stream_type: String = ""
	var description: String = ""
	var preroll: Preroll? = null
	override fun toString(): String {
		return "Playlist(id='" + id + "', titlu='" + title + "', subtitlu='" + subtitle + "',photo='" + photo + "' ,playing_now='" + playing_now + "', url_stream='" + url_stream + "', profile_photo_id='" + profile_photo_id + "', media='" + media + "', stream_type='" + stream_type + "', description='" + description + "')"
	}

}
