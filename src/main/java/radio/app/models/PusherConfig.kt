/*
 * Settings for the Pusher realtime client: an app key, an auth endpoint, two hosts, a port and two
 * channel names. PlayerService.setUpPusher stores it in MyStation and passes it to
 * AudioStreamsRepository.initPusher.
 */
package radio.app.models

class PusherConfig {
    var app_key: String? = null
    var auth_endpoint: String? = null
    var host: String? = null
    var http_host: String? = null
    var port = 0
    var app_channel: String? = null
    var shout_channel: String? = null

    override fun toString(): String {
        return "PusherConfig(app_key=" + app_key + ", auth_endpoint=" + auth_endpoint + ", host=" + host + ", http_host=" + http_host + ", port=" + port + ", app_channel=" + app_channel + ", shout_channel=" + shout_channel + ")"
    }
}
