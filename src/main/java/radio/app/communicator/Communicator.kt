package radio.app.communicator

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.json.JSONObject

/**
 * Activity-wide event bus: each method posts Datas(event = its own name, data = its JSONObject).
 * The LiveData keeps the last event, so an observer that comes later still gets it.
 */
class Communicator : ViewModel() {
    private val _data = MutableLiveData<Datas>()
    val data: LiveData<Datas> get() = _data

    // setStreamList posts here only
    private val _dataList = MutableLiveData<Datas>()
    val dataList: LiveData<Datas> get() = _dataList

    // on the main thread at once, so events posted back to back are not merged; elsewhere through postValue
    private fun post(live: MutableLiveData<Datas>, event: String, data: JSONObject) {
        val datas = Datas(event, data)
        if (Looper.myLooper() == Looper.getMainLooper()) live.value = datas else live.postValue(datas)
    }

    fun setStreamList() = post(_dataList, "setStreamList", JSONObject())
    fun tabPosition(data: JSONObject) = post(_data, "tabPosition", data)
    fun newShout(data: JSONObject) = post(_data, "newShout", data)
    fun endShout(data: JSONObject) = post(_data, "endShout", data)
    fun changeMainStream(data: JSONObject) = post(_data, "changeMainStream", data)
    fun setLoginData(data: JSONObject) = post(_data, "setLoginData", data)
    fun setLogoutData(data: JSONObject) = post(_data, "setLogoutData", data)
    fun changeFollowingStatePodcast(data: JSONObject) = post(_data, "changeFollowingStatePodcast", data)
    fun addToDownloadHistory(data: JSONObject) = post(_data, "addToDownloadHistory", data)
    fun removeFromDownloadHistory(data: JSONObject) = post(_data, "removeFromDownloadHistory", data)
    // FragmentTab1 reads the scroll of the radio screen as "yScroll"
    fun setYCoordinates(data: JSONObject) = post(_data, "yScroll", data)
    fun setXCoordinates(data: JSONObject) = post(_data, "setXCoordinates", data)
    fun fakeSwipe(data: JSONObject) = post(_data, "fakeSwipe", data)
    fun mainCardPosition(data: JSONObject) = post(_data, "mainCardPosition", data)
    fun setUpPlayer(data: JSONObject) = post(_data, "setUpPlayer", data)
    fun updateFromPusher(data: JSONObject) = post(_data, "updateFromPusher", data)
    fun clickOnBubbleMainCarousel(data: JSONObject) = post(_data, "clickOnBubbleMainCarousel", data)
    fun carouselClick(data: JSONObject) = post(_data, "carouselClick", data)
    fun clearList(data: JSONObject) = post(_data, "clearList", data)
}
