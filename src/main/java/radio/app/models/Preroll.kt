/*
 * An optional audio entry of a stream with ids and titles. Stream.preroll is null when there is
 * none, and toString leaves out the titles.
 */
package radio.app.models

class Preroll {
    var id = 0
    var audio_id: Int? = null
    var audio: String? = null
    var title: String? = null
    var subtitle: String? = null

    override fun toString(): String {
        return "Preroll(id=" + id + ", audio_id=" + audio_id + ", audio=" + audio + ")"
    }
}
