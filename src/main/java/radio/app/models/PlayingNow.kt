/*
 * The current track of a stream. Every field defaults to an empty string, and Stream starts with
 * one such empty instance.
 */
package radio.app.models

class PlayingNow {
    var artist: String = ""
    var track_name: String = ""
    var photo_url: String = ""

    override fun toString(): String {
        return "PlayingNow(artist='" + artist + "', track_name='" + track_name + "', photo_url='" + photo_url + "')"
    }
}
