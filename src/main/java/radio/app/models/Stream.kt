/*
 * One stream with its URLs, images, current track, active, next and today's shows, media, content
 * boxes and optional preroll. Most fields start with empty values so readers need no null checks,
 * but subtitle, url_web and preroll start as null.
 */
package radio.app.models

class Stream {
    var id = 0
    var main_stream = 0
    var title: String = ""
    var subtitle: String? = null
    var type: String = ""
    var bg_color: String = ""
    var url_stream: String = ""
    var url_web: String? = null
    var photo_url: String = ""
    var uuid: String = ""
    var profile_photo_id = 0
    var media: List<Media> = ArrayList()
    var playing_now: PlayingNow = PlayingNow()
    var active_show: ShoutModel.Show = ShoutModel.Show()
    var next_show: ShoutModel.Show = ShoutModel.Show()
    var todays_shows: List<ShoutModel.Show> = ArrayList()
    var boxes: List<BoxSection> = ArrayList()
    var preroll: Preroll? = null

    /**
     * toString includes the nested PlayingNow and Preroll through their own toString.
     */
    override fun toString(): String {
        return "Stream(id=" + id + ", title='" + title + "', url_stream='" + url_stream + "', playing_now=" + playing_now + ", preroll=" + preroll + ")"
    }
}
