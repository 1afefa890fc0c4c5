/*
 * Shows the downloaded episodes as a list of flat cards, with a summary line of their total size
 * and play time and a delete-all action. The view is built once from the host activity's download
 * history. After that, events on the activity-scoped Communicator keep it in step: additions and
 * removals update listOfCards and the summary, and a tab-position event re-sorts the cards into
 * the container and tints their play icons. listOfCards is the state the methods share: renderView
 * fills it, renderMessage and orderView read it, and it is cleared when the view is destroyed. The
 * code casts the host to MainActivity2 throughout and reads its downloadHistory.
 */
package radio.app.ui.main

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import java.nio.file.Files
import java.nio.file.Paths

import radio.app.MainActivity2
import radio.app.R
import radio.app.communicator.Communicator
import radio.app.databinding.FragmentTab3Binding
import radio.app.helpers.FileHelper
import radio.app.helpers.LogHelper
import radio.app.helpers.PreferencesHelper
import radio.app.ui.components.CardRadioPlayFlat

class FragmentTab3 : Fragment() {

    private var _binding: FragmentTab3Binding? = null
    /**
     * Sum in bytes of the on-disk sizes of cards whose file could be read; each renderMessage call
     * resets and rebuilds it.
     */
    var totalSizeOfDownload: Long = 0
    /**
     * Sum of seconds_length over the same cards counted in totalSizeOfDownload, so an episode
     * whose file can't be sized adds neither size nor time.
     */
    var totalTimeOfDownload: Int = 0
    /**
     * Color string read from preferences and passed to Color.parseColor; an empty value leaves the
     * icons untinted.
     */
    private lateinit var color: String
    private val TAG = LogHelper.makeLogTag(FragmentTab3Binding::class.java)
    /**
     * Cards in display order; a card added by an event can be here before it is attached to the
     * container.
     */
    var listOfCards = mutableListOf<CardRadioPlayFlat>()
    /**
     * Last tab index received with a tabPosition event, kept as text.
     */
    private var position: String? = null

// This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentTab3Binding.inflate(inflater, container, false)
        val root: View = binding.root


        // When the layout has a cover container, its height is set to the screen width in pixels,
        // so on a 1080-pixel-wide screen it becomes 1080 pixels tall.
        if (binding.root.findViewById<View>(R.id.cover_container) != null) {
            binding.root.findViewById<LinearLayout>(R.id.cover_container).layoutParams.height =
                resources.displayMetrics.widthPixels

        }


        // Order matters: listeners need the binding, renderView fills listOfCards, and
        // renderMessage then totals those cards and sets their delete icons.
        attachListeners()
        renderView()
        renderMessage()
        // The player-bar check runs one second later on the main thread; the fragment may be
        // detached by then, so a null activity skips it.
        Handler(Looper.getMainLooper()).postDelayed({
            if (activity != null) {
                populatePlayerWithFirstPodcastOrHide()
            }
        }, 1000)
        return root
    }


    /**
     * Only hides: when offline, with the player controller initialized and no downloads left, the
     * activity's player bar is collapsed to zero height and laid out again. In every other case
     * nothing changes.
     */
    fun populatePlayerWithFirstPodcastOrHide() {


        if ((this.activity as MainActivity2).checkInternetConnection() == false) {


            if ((this.activity as MainActivity2).playerBarFragment.isPlayerControllerInitialized() == true) {

                if ((this.activity as MainActivity2).downloadHistory.size <= 0) {
                    requireActivity().findViewById<View>(R.id.player_bar_fragment).layoutParams.height = 0
                    requireActivity().findViewById<View>(R.id.player_bar_fragment).requestLayout()
                }
            }


        }


    }

    /**
     * Builds one card per downloaded episode and appends the cards to the container in that order.
     * The sort runs on the activity's own downloadHistory list, so it reorders that list in place,
     * descending by getDateDbStyle.
     */
    private fun renderView() {

        if (context != null) {
            color = PreferencesHelper.getActiveStreamColor(requireContext())
        }

        LogHelper.d(TAG, "marek CARD COLOR ${color}")

        val downloadScreenContainer = binding.downloadScreenContainer
        var downloadHistory = (activity as MainActivity2).downloadHistory
        if (downloadHistory.size>1){ downloadHistory.sortByDescending { episode -> episode.getDateDbStyle() } }

        // Cards are built only while a context is attached; otherwise listOfCards stays empty.
        this.context?.let {
            downloadHistory.forEach { episode ->

                val element = CardRadioPlayFlat(
                    it,
                    episode,
                    viewLifecycleOwner,
                    activity
                )
                listOfCards.add(element)
                downloadScreenContainer.addView(element)


            }
        }


    }

    /**
     * Re-sorts listOfCards and rebuilds the container from it. Removing and re-adding each card
     * moves it to the end, so after the loop the children follow the list order. Cards created by
     * addToDownloadHistory get attached here.
     */
    private fun orderView() {
        val downloadScreenContainer = binding.downloadScreenContainer
        if (listOfCards.isNotEmpty()) {



            if (listOfCards.size>1){ listOfCards.sortByDescending { episode -> episode.episode.getDateDbStyle() } }

            listOfCards.forEach { element ->

                downloadScreenContainer.removeView(element)
                downloadScreenContainer.addView(element)


                // Color.parseColor throws on a string it can't read; only the empty string is
                // skipped.
                if (color != "") {
                    val flatPlayIcon: ImageView = element.findViewById(R.id.flat_card_play_icon)
                    flatPlayIcon.setColorFilter(Color.parseColor(color))

                }


            }
        }
    }

    /**
     * Recomputes the totals from scratch, sets every card's action icon to delete, and fills the
     * summary line. Example: two cards whose files are 3,000,000 and 5,000,000 bytes, with 600 and
     * 1,200 seconds, give 8,000,000 bytes and 1,800 seconds, which FileHelper turns into the shown
     * text.
     */
    fun renderMessage(){

        val container = binding.root.findViewById<View>(R.id.card_transparent_action)
        totalSizeOfDownload = 0
        totalTimeOfDownload = 0
        for (episode in listOfCards) {
            var flatActionIcon =
                episode.findViewById<ImageView>(R.id.flat_card_action_icon)

            flatActionIcon.setImageResource(R.drawable.soundis_icon_delete)


            // An empty localPath means no file. Files.size throws for a missing or unreadable
            // path, and the catch skips that episode so one bad file doesn't stop the total. A
            // size that is read is stored back into the episode.
            if (episode.episode.localPath != "") {
                try {
                    val path = Paths.get(episode.episode.localPath)

                    episode.episode.size = Files.size(path)
                    totalSizeOfDownload += episode.episode.size
                    totalTimeOfDownload += episode.episode.seconds_length
                    LogHelper.d("TOTAL TIME ",totalTimeOfDownload)
                    LogHelper.d("EPISODE SIZE",episode.episode.size)
                } catch (e: Exception) {
                    LogHelper.d(TAG,"invalid path")
                }
            }
        }




        // The branch is chosen by the size of the activity's downloadHistory rather than by
        // listOfCards.
        if ((activity as MainActivity2).downloadHistory.size>0) {
            container.findViewById<TextView>(R.id.text_action).setText(getString(R.string.label_tab_3_plain_message_delete_podcasts))
            container.findViewById<TextView>(R.id.text_action).textAlignment= View.TEXT_ALIGNMENT_CENTER
            container.findViewById<TextView>(R.id.text_total_size).setText(
                FileHelper.bytesToMb(totalSizeOfDownload) + ", " + FileHelper.secondsToHumanReadable(
                    totalTimeOfDownload
                )
            )
            LogHelper.d("SIZE OF EPISODES",FileHelper.bytesToMb(totalSizeOfDownload))
        } else {
            container.findViewById<TextView>(R.id.text_action).setText(getString(R.string.label_tab_3_plain_message_download_podcasts))
            container.findViewById<TextView>(R.id.text_total_size).setText("")
            LogHelper.d("SIZE OF EPISODES",FileHelper.bytesToMb(totalSizeOfDownload))
        }


    }

    /**
     * Wires the delete-all prompt and the Communicator observer. The ViewModel is taken from the
     * activity, so events posted elsewhere in that activity reach this fragment; observing with
     * viewLifecycleOwner stops delivery once the view is destroyed.
     */
    private fun attachListeners() {

        //find the activity of the fragment and link to communicator
        val communicator = ViewModelProvider(requireContext() as AppCompatActivity).get(Communicator::class.java)

        val container = binding.downloadScreenContainer

        // Tapping the summary's action text asks for confirmation before removing every downloaded
        // episode.
        binding.downloadsLayoutContainer.findViewById<TextView>(R.id.text_action).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                LogHelper.d("REMOVE ALL CLICKED")
                var builder = AlertDialog.Builder(requireContext())



                val dialog: AlertDialog? = builder.setMessage(
                requireContext().getString(R.string.popupmessage_delete_all_questions))


                    .setPositiveButton(
                        requireContext().getString(R.string.popupmessage_delete_questions_answer_positive),
                    DialogInterface.OnClickListener { dialog, id ->
                        // Walk the list backwards so removals don't shift the remaining indices
                        var start = listOfCards.size
                        // Each pass hands the last card to the activity for removal, then drops it
                        // from the list and from the container.
                        while (start > 0) {


                            val element = listOfCards[start-1]

                            LogHelper.d("REMOVED EPISODE",element.episode)

                            (activity as MainActivity2).removeEpisodeFromDownloadHistory(element.episode,element);
                            listOfCards.remove(element)
                            container.removeView(element)
                            LogHelper.d("LIST OF CARDS SIZE",listOfCards.size)
                            start--
                        }
                        listOfCards.clear()
                        // With the list empty, renderMessage resets both totals to zero.
                        renderMessage()
                        (activity as MainActivity2).downloadHistory.clear()
                        // Hides the player bar if the device is offline now that nothing is
                        // downloaded.
                        populatePlayerWithFirstPodcastOrHide()


                    })
                    .setNegativeButton(
                        requireContext().getString(R.string.popupmessage_delete_questions_answer_negative),
                    DialogInterface.OnClickListener { dialog, id ->
                        // User clicked Cancel button
                        dialog.dismiss()
                    })
                    .create()

                dialog?.show()


            }
        })

        // Events are told apart by the string form of event. Add and remove need a non-null
        // episode_uuid; otherwise the event is ignored.
        communicator.data.observe(viewLifecycleOwner) {

            LogHelper.d(TAG, it.event.toString() + " " + it.data.toString())

            if (it.event.toString() == "addToDownloadHistory") {


                if (it.data.isNull("episode_uuid") == false) {

                    LogHelper.d("LISTENER","ASCULT DE BUTON")
                    val episode = it.data.getString("episode_uuid")

                    // getEpisodByUUID may return null, in which case no card is made.
                    LogHelper.d("marek_episode_uuid_download",((requireContext() as MainActivity2).getEpisodByUUID(episode)).toString())
                    (requireContext() as MainActivity2).getEpisodByUUID(episode)?.let { episodFullDetails ->

                        CardRadioPlayFlat(
                            requireContext(),
                            episodFullDetails,
                            viewLifecycleOwner,
                            activity
                        ).let { card ->
                            listOfCards.add(card)
                            // The new card is only in listOfCards at this point; orderView
                            // attaches it to the container on the next tabPosition event.
                            renderMessage()
                        }
                    }

                }
            } else {



                 if (it.event.toString() == "removeFromDownloadHistory"){


                    if (it.data.isNull("episode_uuid") == false) {

                        val  episodeUUID = it.data.getString("episode_uuid")

                        var elementAtIndex :Int = -1


                        // Linear search for the first card with this uuid; if there are
                        // duplicates, only that first card is removed.
                        for((position, element) in listOfCards.withIndex()){
                            if(element.episode.uuid==episodeUUID){
                                elementAtIndex = position
                                break
                            }
                        }

                        if (elementAtIndex  >= 0){
                            listOfCards.filter {
                                it.episode.uuid == episodeUUID
                            }.elementAt(0).let { elementToRemove ->
                                // A card added since the last "tabPosition" event is not in the
                                // container yet, so it has no parent to be removed from.
                                (elementToRemove.getParent() as ViewGroup?)?.removeView(elementToRemove)
                            }

                            // indexOfFirst finds the same index as the search above, so removeAt
                            // gets a valid position.
                            listOfCards.removeAt(listOfCards.indexOfFirst { element -> element.episode.uuid == episodeUUID})
                            LogHelper.d(TAG,"removing view ${episodeUUID.toString()}")
                            // Refreshes the summary, then hides the player bar if this was the
                            // last download while offline.
                            renderMessage()
                            populatePlayerWithFirstPodcastOrHide()
                        }
                    }



                }
                else {

                    // Runs when a tab becomes active: re-sorts and reattaches the cards, rereads
                    // the color in case it changed, then tints every play icon.
                    if (it.event.toString() == "tabPosition") {
                        orderView()

                        if (context != null) {
                            color = PreferencesHelper.getActiveStreamColor(requireContext())
                        }
                        position = it.data.getInt("tab_position").toString()
                        for (element in listOfCards) {
                            var flatPlayIcon: ImageView =
                                element.findViewById(R.id.flat_card_play_icon)
                            // As in orderView, an empty stored color leaves the icon untinted.
                            if (color != "") {
                                flatPlayIcon.setColorFilter(Color.parseColor(color));
                            }

                        }

                    }
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view be freed; binding throws if used after this
        // point. The cards belong to that view, and renderView builds them again for a new one.
        _binding = null
        listOfCards.clear()
    }
}
