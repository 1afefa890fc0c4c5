/*
 * Fetches podcast details through ConfigurationFetcherHelper and passes the JSON to onResult; any
 * Exception, including one thrown by onResult, goes to onError.
 */
package radio.app.playback

import org.json.JSONObject
import radio.app.helpers.ConfigurationFetcherHelper

private suspend fun fetchApiDataPodcast(podcast_id: Int, stream_id: Int, onResult: (JSONObject) -> Unit, onError: (Exception) -> Unit) {
    try {
        val result = ConfigurationFetcherHelper.fetchPodcastDetails(podcast_id, stream_id)
        onResult(result)
    } catch (e: Exception) {
        onError(e)
    }
}
