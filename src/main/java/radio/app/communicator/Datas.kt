package radio.app.communicator

import org.json.JSONObject

/**
 * One event for the screens: its name and its payload. Callers read both as properties and as getX().
 */
class Datas(@get:JvmName("event_") val event: String, @get:JvmName("data_") val data: JSONObject) {
    fun getEvent(): String = event
    fun getData(): JSONObject = data
}
