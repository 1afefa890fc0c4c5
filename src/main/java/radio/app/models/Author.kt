/*
 * Holds one author's display name, which starts empty, not null.
 */
package radio.app.models

class Author {
    var display_name: String = ""
}
