/*
 * Holds the app name that apiHeaders puts into every User-Agent header.
 */
package radio.app

object Keys {
    const val APPLICATION_NAME = "Radio"
}
