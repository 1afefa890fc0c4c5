/*
 * Lets code in this package call PlayerMetaData.MainStream by the shorter name.
 */
package radio.app.models

typealias MainStream = PlayerMetaData.MainStream
