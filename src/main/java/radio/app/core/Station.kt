/*
 * Mutable holder for one radio station's ids, names, images, optional preroll and stream URIs, all
 * starting empty.
 */
package radio.app.core

class Station {
    var uuid: String = ""
    var name: String = ""
    var second_name: String = ""
    var remoteImageLocation: String = ""
    var localImage: String = ""
    var preroll: String? = null
    var streamUris: MutableList<String> = mutableListOf()
    var fromInternet: Boolean = false
}
