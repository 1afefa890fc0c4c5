package radio.app.communicator

import org.json.JSONObject

/**
 * One event for the screens: its name and its payload.
 */
class Datas(val event: String, val data: JSONObject)
