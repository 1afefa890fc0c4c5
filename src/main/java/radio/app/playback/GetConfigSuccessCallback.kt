/*
 * Takes a JSON config, stores it in MyStation, and builds a Pusher setup, a Station per stream and
 * the playlist list from it before resuming the waiting coroutine. Streams are parsed once so the
 * Pusher setup and the station loop share one list, and a null or absent key skips its section.
 * Resuming last releases the caller only after MyStation and the service fields are filled.
 */
package radio.app.playback

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import org.json.JSONObject

import radio.app.MyStation
import radio.app.core.Station
import radio.app.helpers.FileHelper
import radio.app.helpers.LogHelper
import radio.app.models.Playlist
import radio.app.models.PusherConfig
import radio.app.models.Stream

class GetConfigSuccessCallback (val service:PlayerService, val continuation: Continuation<Unit>) : Function1<JSONObject, Unit> {
    override fun invoke(data: JSONObject) {

        MyStation.setConfig(data)

        var streams = ArrayList<Stream>()
        if (!data.isNull("stream_list")) {
            // Stays an empty list when stream_list is null or absent, so setUpPusher below still
            // gets a non-null list.
            streams = Gson().fromJson(data.getString("stream_list"), object : TypeToken<List<Stream>>() {}.type)
        }
        if (!data.isNull("pusher_details")) {

            //PUSHER
            val pusherConfig = Gson().fromJson(data.getString("pusher_details"), PusherConfig::class.java)
            LogHelper.w(service.TAG, pusherConfig.toString())

            service.setUpPusher(pusherConfig, streams)

        }
        if (!data.isNull("stream_list")) {

            //STATIONS

            MyStation.stations = ArrayList<Station>()

            streams.forEach { stream ->
                if (stream.preroll != null) {

                    LogHelper.d(service.TAG, "oskar preroll " + stream.preroll)

                    // Preroll audio is overwritten only when a media entry with that audio_id
                    // exists; otherwise it keeps its parsed value.
                    val media_index_audio =
                        stream.media.indexOfFirst { it.id == stream.preroll!!.audio_id }
                    if (media_index_audio >= 0) {
                        stream.preroll!!.audio = stream.media.find { it.id == stream.preroll!!.audio_id }?.filename ?: ""
                    }
                }
                val media_index = stream.media.indexOfFirst { it.id == stream.profile_photo_id }
                if (media_index >= 0) {
                    stream.photo_url = stream.media.find { it.id == stream.profile_photo_id }?.filename ?: ""
                }

                // For id 7, both the stream and its Station get the uuid "stream_7".
                stream.uuid = "stream_" + stream.id.toString()

                val station = Station()

                station.uuid = "stream_" + stream.id
                station.name = stream.title
                // second_name becomes "artist - track", or just the track when the artist is
                // empty; a null playing_now throws here.
                station.second_name = stream.playing_now!!.artist
                if (station.second_name!!.length > 0) {
                    station.second_name += " - "
                }
                station.second_name += stream.playing_now!!.track_name
                station.remoteImageLocation = stream.playing_now!!.photo_url
                station.localImage = stream.photo_url
                station.preroll = if (stream.preroll != null) stream.preroll!!.audio else null
                station.streamUris = mutableListOf(stream.url_stream!!)
                station.fromInternet = true

                LogHelper.d("oskar_ps_getConfig_stations", MyStation.stations.size)

                MyStation.stations.add(station)

                // The collection is rebuilt from the whole station list after each add, so it
                // matches every stream once the loop ends.
                service.collection = FileHelper.readCollectionRemote(MyStation.stations)
                // If several streams have main_stream 1, the last one's id wins.
                if (stream.main_stream == 1) {
                    service.stream_id = stream.id
                }


            }

            // Browsing clients are told that children changed only when a session exists.
            if (service.mediaLibrarySession != null) {

                service.notifyMediaChildrenChanged()
            }
        }
        if (!data.isNull("playlist_list")) {
            //PLAYLISTS
            MyStation.playlists =
                Gson().fromJson(data.getString("playlist_list"), object : TypeToken<List<Playlist>>() {}.type)
        }

        continuation.resume(Unit)
    }
}
