/*
 * Mutable podcast model holding authors and seasons. toString omits description, authors and
 * user_following, but prints seasons and, through them, each season's episodes.
 */
package radio.app.models

class Podcast {
	var id = 0
	var profile_photo_id = 0
	var title: String = ""
	var poza: String = ""
	var description: String = ""
	var user_following: Boolean? = false
	var list_cover: ShoutModel.Cover? = null
	var authors: ArrayList<Author> = ArrayList()
	var seasons: ArrayList<PodcastSeason> = ArrayList()
	override fun toString(): String {
		return "Podcast S (id='" + id + "', titlu='" + title + "', poza='" + poza + "', list_cover='" + list_cover + "', seasons='" + seasons + "')"

	}

}
