/*
 * Pins down how Communicator delivers events through LiveData. data keeps only the latest event,
 * and events sent one after another on the main thread each reach an active observer. Events sent
 * from another thread arrive only once the main looper runs, and setStreamList goes to dataList
 * instead of data. received() attaches an observer that never detaches and collects each value it
 * is given.
 */
package radio.app.communicator

import android.os.Looper
import androidx.lifecycle.LiveData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommunicatorTest {

    private fun received(live: LiveData<Datas>): MutableList<Datas> {
        val seen = mutableListOf<Datas>()
        // observeForever needs no lifecycle, so the observer is active at once and immediately
        // receives the current value if one is set.
        live.observeForever { seen.add(it) }
        return seen
    }

    @Test
    fun anObserverThatComesLaterGetsTheLastEvent() {
        val communicator = Communicator()
        communicator.tabPosition(JSONObject().put("tab_position", 2))
        communicator.newShout(JSONObject().put("id", 7))

        // An observer attached after two events gets only the second, because LiveData holds a
        // single value.
        val seen = received(communicator.data)
        assertEquals(1, seen.size)
        assertEquals("newShout", seen[0].event)
        assertEquals(7, seen[0].data.getInt("id"))
    }

    @Test
    fun eventsPostedBackToBackOnTheMainThreadAreAllDelivered() {
        val communicator = Communicator()
        val seen = received(communicator.data)
        communicator.mainCardPosition(JSONObject().put("main_position", 3))
        communicator.carouselClick(JSONObject().put("carousel_clicked", true))
        communicator.setYCoordinates(JSONObject().put("y_coordinates", 250))

        // All three arrive in order because the observer was attached before they were sent.
        // setYCoordinates reports as yScroll.
        assertEquals(listOf("mainCardPosition", "carouselClick", "yScroll"), seen.map { it.event })
    }

    @Test
    fun anEventFromAnotherThreadArrivesOnTheMainThread() {
        val communicator = Communicator()
        val seen = received(communicator.data)
        val worker = Thread { communicator.newShout(JSONObject().put("id", 9)) }
        worker.start()
        worker.join()
        // The worker's event is queued to the main looper, so it is seen only after idle() runs
        // the queue.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("newShout", seen.single().event)
    }

    @Test
    fun setStreamListGoesToDataListOnly() {
        val communicator = Communicator()
        communicator.setStreamList()

        val seen = received(communicator.dataList)
        assertEquals("setStreamList", seen.single().event)
        // data stays null, so the stream-list event never reaches data's observers.
        assertNull(communicator.data.value)
    }
}
