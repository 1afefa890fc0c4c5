/*
 * Calls the helper to fetch podcasts and passes the JSON to onResult, or any thrown Exception to
 * onError.
 */
package radio.app.playback

import org.json.JSONObject

import radio.app.helpers.ConfigurationFetcherHelper

suspend fun fetchApiDataPodcasts(
    onResult: (JSONObject) -> Unit,
    onError: (Exception) -> Unit
) {
    try {
        val result = ConfigurationFetcherHelper.fetchPodcasts()
        onResult(result)
    } catch (error: Exception) {
        onError(error)
    }
}
