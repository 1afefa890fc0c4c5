/*
 * Data of one content box of a stream. box holds its kind as text, and the lists and nested
 * objects carry its content. Lists start empty and objects start null. BoxTop reads title and
 * cover_photo_id from top.
 */
package radio.app.models

class BoxSection {
    var box: String = ""
    var title: String? = null
    var items: List<Element> = ArrayList()
    var podcasturi: List<PodcastSeason.PodcastEpisode> = ArrayList()
    var element: Element? = null
    var podcast: Podcast? = null
    var top: Top? = null

    class Element {
        var url: String? = null
        var login_passthru: Boolean? = null
        var title: String? = null
        var image: String? = null
        var badge: String? = null
        var date: String? = null
        var location: String? = null
    }

    class Top {
        var slug: String? = null
        var title: String? = null
        var cover_photo_id = 0
    }
}
