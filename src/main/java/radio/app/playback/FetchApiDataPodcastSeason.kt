/*
 * Fetches one podcast season through ConfigurationFetcherHelper and passes the JSON to onResult;
 * any Exception, including one thrown by onResult, goes to onError.
 */
package radio.app.playback

import org.json.JSONObject
import radio.app.helpers.ConfigurationFetcherHelper

private suspend fun fetchApiDataPodcastSeason(podcast_id: Int, season_id: Int, onResult: (JSONObject) -> Unit, onError: (Exception) -> Unit) {
    try {
        val result = ConfigurationFetcherHelper.fetchPodcastSeason(podcast_id,season_id)
        onResult(result)
    } catch (e: Exception) {
        onError(e)
    }
}
