/*
 * One media file with its id, name and length in seconds; toString leaves out the length.
 */
package radio.app.models

class Media {
    var id = 0
    var filename: String = ""
    var seconds_length = 0

    override fun toString(): String {
        return "Media(id=" + id + ", filename='" + filename + "')"
    }
}
