/*
 * Plain JVM tests without the Robolectric runner. They cover DateTimeHelper's and FileHelper's
 * formatting and the publish-date ordering of episodes. The .nomedia check writes only inside a
 * JUnit TemporaryFolder.
 */
package radio.app.helpers

import java.io.File
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import radio.app.models.PodcastSeason

class TimeAndSizeHelpersTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun minutesAndHoursShowHoursOnlyFromOneHourOn() {
        assertEquals("00:00", DateTimeHelper.convertToMinutesAndHours(0))
        // 125 s is 2 min 5 s, and below one hour the result is zero-padded mm:ss.
        assertEquals("02:05", DateTimeHelper.convertToMinutesAndHours(125))
        assertEquals("59:59", DateTimeHelper.convertToMinutesAndHours(3599))
        // 3725 s is 1 h 2 min 5 s, and from one hour on the hour is added without padding.
        assertEquals("1:02:05", DateTimeHelper.convertToMinutesAndHours(3725))
    }

    @Test
    fun rfc2822KeepsTheDateToTheSecondAndAnEmptyTextGivesTheEpoch() {
        // The instant is a whole second, so a round trip through a format without milliseconds
        // compares equal.
        val date = Date(1_700_000_000_000L)
        val text = DateTimeHelper.convertToRfc2822(date)
        assertTrue(text, text.matches(Regex("[A-Z][a-z]{2}, \\d{2} [A-Z][a-z]{2} \\d{4} \\d{2}:\\d{2}:\\d{2} [+-]\\d{4}")))
        assertEquals(date, DateTimeHelper.convertFromRfc2822(text))
        // Empty and unparsable text both yield Date(0) instead of throwing.
        assertEquals(Date(0), DateTimeHelper.convertFromRfc2822(""))
        assertEquals(Date(0), DateTimeHelper.convertFromRfc2822("yesterday"))
    }

    @Test
    fun downloadsSortNewestFirstByPublishDate() {
        val episodes = listOf("2024-01-05 10:00:00", "", "2024-03-01 08:30:00", "2023-12-31 23:59:59").map { date ->
            PodcastSeason.PodcastEpisode().apply { publish_date = date }
        }
        // getDateDbStyle is the sort key, and the episode with an empty publish date must end up
        // last, after the oldest dated one.
        val sorted = episodes.sortedByDescending { it.getDateDbStyle() }.map { it.publish_date }
        assertEquals(listOf("2024-03-01 08:30:00", "2024-01-05 10:00:00", "2023-12-31 23:59:59", ""), sorted)
    }

    @Test
    fun sizesAreShownInMegabytesAndLengthsInWords() {
        assertEquals("0.0 MB", FileHelper.bytesToMb(0))
        // 5,242,880 is 5 × 1024 × 1024, so a megabyte here is 1,048,576 bytes, and 1,572,864 bytes
        // is 1.5 of them.
        assertEquals("5.0 MB", FileHelper.bytesToMb(5_242_880))
        assertEquals("1.5 MB", FileHelper.bytesToMb(1_572_864))
        assertEquals("42 sec", FileHelper.secondsToHumanReadable(42))
        assertEquals("5 min", FileHelper.secondsToHumanReadable(300))
        // 3900 s is 65 min, shown as 1 h 5 min.
        assertEquals("1 h 5 min", FileHelper.secondsToHumanReadable(3900))
    }

    @Test
    fun nomediaFileIsCreatedOnceAndAMissingFolderIsSkipped() {
        val downloads = folder.newFolder("downloads")
        FileHelper.createNomediaFile(downloads)
        FileHelper.createNomediaFile(downloads)
        // A null folder and a folder that does not exist are both passed in, and neither call may
        // throw.
        FileHelper.createNomediaFile(null)
        FileHelper.createNomediaFile(File(downloads, "absent"))

        // The folder holds just .nomedia. The repeated call made no second file and the absent
        // folder was not created.
        assertEquals(listOf(".nomedia"), downloads.list()!!.toList())
    }
}
