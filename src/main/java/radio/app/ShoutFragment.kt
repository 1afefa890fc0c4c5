/*
 * Shows a timed "shout" card (badge, image, text, call-to-action link, show cover and title, plus
 * an optional form and poll) built from JSON that arrives through the activity-wide Communicator
 * view model. Each "newShout" event reaches initializeViews, which parses the JSON into the shared
 * ShoutModel, restarts the countdown and rebuilds the container from scratch. The success handlers
 * of submitForm and submitPoll call it again with null so it redraws from that same model. Form
 * inputs and poll options are found again later through the tags set while building them. A lazily
 * created Volley queue sends form data as multipart and votes as JSON, and the countdown hides the
 * shout container when it runs out.
 */
package radio.app

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.google.gson.Gson

import java.io.File
import java.net.URLConnection
import java.util.Date

import org.json.JSONObject

import radio.app.communicator.Communicator
import radio.app.helpers.AudioRecordingComponent
import radio.app.helpers.LogHelper
import radio.app.helpers.MultipartRequest
import radio.app.helpers.PreferencesHelper
import radio.app.models.ShoutModel
import radio.app.models.WebViewData
import radio.app.ui.main.WebViewFragment

class ShoutFragment : Fragment(R.layout.fragment_shout) {
    /**
     * Log tag used by most log calls here, so this fragment's messages can be filtered together.
     */
    val TAG = LogHelper.makeLogTag(ShoutFragment::class.java)
    /**
     * Set in onCreateView and used by every later lookup; its rootView (the window's top view) is
     * also used to reach views outside this fragment, such as the shout container and icon.
     */
    lateinit var rootView: View
    // Volley Request queue
    private lateinit var requestQueue: RequestQueue
    // timer
    private var timer: CountDownTimer? = null
    // view elements
    private lateinit var backgroundIV1: ImageView
    // other variables
    lateinit var shout: ShoutModel
    /**
     * Progress bar that the countdown redraws on each tick with shout.percent, running from 100
     * down towards 0.
     */
    private lateinit var shout_progress: ProgressBar

    /**
     * Clock text that the countdown rewrites on each tick with the time left as HH:MM:SS.
     */
    private lateinit var shout_progress_clock: TextView

    // Audio recording components
    private val audioRecordingComponents = mutableMapOf<Int, AudioRecordingComponent>()

    // Permission request code
    companion object {
        // Request code for the microphone request made when the view is created, told apart from
        // the recording component's own code in onRequestPermissionsResult.
        private const val PERMISSION_AUDIO_REQUEST_CODE = 1001
    }

    /**
     * Shared error listener for the poll request; it only logs, because turning the send button
     * black again is done in that request's retry policy.
     */
    private val errorListener = Response.ErrorListener { error ->
        LogHelper.w(TAG, "Error: $error")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogHelper.d(TAG, "dev shoutbox create")

    }

    /**
     * Inflates the layout, asks for the microphone permission, wires the close button and
     * subscribes to the Communicator data. Nothing is drawn until a "newShout" event arrives, so
     * the shout field stays unset until then.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_shout, container, false)

        // Request audio permission
        requestAudioPermission()

        LogHelper.d(TAG, "dev shoutbox create2")

        // add click close to main button of shoutbox
        val close_shoutbox = rootView.findViewById(R.id.close) as ImageView
        // Closing hides the whole container that hosts this fragment rather than removing the
        // fragment, so the fragment and its timer keep running.
        close_shoutbox.setOnClickListener(){
            // rootView.rootView is the top of the window's view tree, which is why a container
            // outside this fragment's own layout can be found here.
            val shout_fragment_container: FragmentContainerView = rootView.rootView.findViewById(R.id.shout_fragment_container)
            shout_fragment_container.setVisibility(View.GONE)

        }

        // catch view elements
        shout_progress = rootView.findViewById(R.id.shout_progress)
        shout_progress_clock = rootView.findViewById(R.id.shout_progress_clock)

        // Get the ViewModel Instance of Activity
        val viewModelCommunicator =
            ViewModelProvider(context as AppCompatActivity).get(Communicator::class.java)


        // Observe current live data model
        viewModelCommunicator.data.observe(viewLifecycleOwner) { datas ->
            if (datas.event == "newShout") {
                // The event payload is passed as-is; initializeViews leaves the previous shout in
                // place if it is null.
                initializeViews(inflater, datas.data)
            }
        }

        return rootView
    }

    /**
     * Asks only when the permission is missing; the answer comes back through
     * onRequestPermissionsResult under PERMISSION_AUDIO_REQUEST_CODE.
     */
    private fun requestAudioPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(Manifest.permission.RECORD_AUDIO),
                PERMISSION_AUDIO_REQUEST_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_AUDIO_REQUEST_CODE -> {
                // An empty result array, which Android gives when the request is interrupted, is
                // logged as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogHelper.d(TAG, "Audio permission granted")
                } else {
                    LogHelper.w(TAG, "Audio permission denied")
                }
            }
            // Requests made by the recording components use their own code, so every registered
            // component gets the result and checks it itself.
            AudioRecordingComponent.PERMISSION_AUDIO_REQUEST_CODE -> {
                audioRecordingComponents.values.forEach { component ->
                    component.handlePermissionResult(requestCode, grantResults)
                }
            }
        }
    }

    /**
     * Opens the call-to-action link: it hides the shout container, then replaces the fragment_tab1
     * content with a WebViewFragment under the tag "WEB_VIEW_FRAGMENT", sliding in from the left.
     */
    fun openWebView(url: String) {
        val web_view_data= WebViewData()
        web_view_data.url = url;
        val webViewFragment = WebViewFragment.newInstance(web_view_data)

        val shout_fragment_container: FragmentContainerView = rootView.rootView.findViewById(R.id.shout_fragment_container)
        shout_fragment_container.setVisibility(View.GONE)
        with(requireActivity().supportFragmentManager.beginTransaction()) {

            setCustomAnimations(
                R.anim.soundis_slide_in_from_left,  // enter
                R.anim.soundis_slide_out_to_left,  // exit
            )
            replace(R.id.fragment_tab1, webViewFragment, "WEB_VIEW_FRAGMENT")
            commit()
        }

    }

    /**
     * Rebuilds the whole shout UI from shout. A non-null ob replaces shout first; null redraws the
     * current model, so null is only valid after a shout has been parsed at least once, otherwise
     * the lateinit field throws. Each call also restarts the countdown from a freshly computed
     * remaining time.
     */
    fun initializeViews(inflater: LayoutInflater, ob: JSONObject?) {

        if (ob != null) {
            shout = Gson().fromJson(ob.toString(), ShoutModel::class.java)
        }

        /* set duration of shout */
        shout.duration = (shout.ends_at - shout.starts_at) * 1000;
        try {
            // Remaining time is the duration minus the milliseconds elapsed since starts_at; with
            // the times above and now at 1020 s, 60000 - 20000 gives 40000. Both timestamps are
            // cut to Int, but their difference still comes out right as long as the elapsed time
            // fits in an Int.
            shout.remaining =
                (shout.ends_at - shout.starts_at) * 1000 - (
                        Date().time.toInt() - Date(shout.starts_at * 1000).time.toInt()
                );
        }catch (ex: Exception) { LogHelper.d("Exception found", ex) }
        // Starts full; the first timer tick replaces it with the real share left.
        shout.percent = 100;

        /* cronometer */
        startTimer()

        /* create elements */
        val ll_container = rootView.findViewById(R.id.ll_container) as LinearLayout
        // Clearing first stops repeated rebuilds (new events, post-submit redraws) from stacking
        // duplicate elements.
        ll_container.removeAllViews()

        // show badge
        if (shout.badge != null) {
            if (shout.badge?.text != null) {
                val badge = inflater.inflate(R.layout.badge, ll_container, false)
                val badge_text = badge.findViewById(R.id.badge_text) as TextView
                badge_text.text = shout.badge?.text
                ll_container.addView(badge)
            }
        }

        // show image
        if (shout.has_photo) {
            val image = inflater.inflate(R.layout.image, ll_container, false)
            ll_container.addView(image)
            val image_view = image.findViewById(R.id.shout_image) as ImageView
            // Glide is tied to this fragment's lifecycle, so the load stops with the fragment;
            // clearOnDetach also clears it when the view is detached.
            Glide.with(this)
                .load("${shout.image}")
                .centerInside()
                .priority(Priority.HIGH)
                .into(image_view)
                .clearOnDetach()
        }

        // show text
        val text = inflater.inflate(R.layout.text, ll_container, false)
        val text_item = text.findViewById(R.id.title) as TextView
        text_item.text = shout.text
        ll_container.addView(text)

        // show call to action
        LogHelper.d("qa_shout_cta", shout.cta_text, shout.cta_link)
        val call_to_action = inflater.inflate(R.layout.call_to_action, ll_container, false)
        // The call to action appears only when both the text and the link are non-empty; otherwise
        // the inflated view is never added.
        if (shout.cta_text != "") {
            if (shout.cta_link != "") {
                ll_container.addView(call_to_action)
                val call_to_action_button_text = call_to_action.findViewById(R.id.call_to_action_button_text) as TextView
                call_to_action_button_text.text = shout.cta_text
                call_to_action.setOnClickListener(){
                    openWebView(shout.cta_link)
                }
            }
        }

        // show program
        val show_image = rootView.findViewById(R.id.show_image) as ImageView
        // The cover URL gets a w=200 query and Glide also resizes to 200 px, so the image arrives
        // small and is cropped to fill the view.
        Glide.with(this)
            .load("${shout.show?.list_cover?.filename}?w=200")
            .centerCrop()
            .priority(Priority.HIGH)
            .override(200)
            .into(show_image)
            .clearOnDetach()

        // show program title
        val show_title = rootView.findViewById(R.id.show_title) as TextView
        show_title.text = shout.show?.title


        if (shout.has_form) {
            // Whether this form was already sent is read from preferences by form id (0 when there
            // is no form), so a submitted form shows the success view instead of its inputs.
            context?.let { shout.form?.isSubmited = PreferencesHelper.existFormSubmited( it, shout.form?.id ?: 0 ) }

            if ( shout.form?.isSubmited == true ) {
                val success = inflater.inflate(R.layout.success, ll_container, false)
                val text_item = success.findViewById(R.id.input_success) as TextView
                ll_container.addView(success)
            } else {
                // show form
                for (element in shout.form?.elements!!) {
                    // "text" gets a multi-line field, "audio_recorder" a recording widget, and any
                    // other type falls through to a single-line input.
                    when (element.type) {
                        "text" -> {
                            val input = inflater.inflate(R.layout.textarea, ll_container, false)
                            val label = input.findViewById(R.id.textarea_label) as TextView
                            label.text = element.label
                            val textarea = input.findViewById(R.id.textarea_text) as EditText
                            // The element id as tag is how submitForm finds this field again to
                            // validate it and read its value.
                            textarea.tag = element.id
                            val error = input.findViewById(R.id.textarea_error) as TextView
                            error.text = "${element.label} este obligatoriu"
                            // The error label is tagged "error_<id>" and stays hidden until
                            // submitForm finds the field empty.
                            error.tag = "error_${element.id}"
                            ll_container.addView(input)
                        }
                        "audio_recorder" -> {
                            val audioRecording = inflater.inflate(R.layout.audio_recording, ll_container, false)
                            val label = audioRecording.findViewById(R.id.recording_label) as TextView
                            label.text = element.label
                            val error = audioRecording.findViewById(R.id.recording_error) as TextView
                            error.text = "${element.label} este obligatoriu"
                            error.tag = "error_${element.id}"
                            // If the fragment has no context while the recorder is being set up,
                            // the `context ?: return` below ends the whole rebuild here, so later
                            // elements, the poll and the send buttons are not drawn.
                            ll_container.addView(audioRecording)

                            // Inicializează componenta de înregistrare audio
                            val audioComponent = AudioRecordingComponent(
                                view = audioRecording,
                                context = context ?: return,
                                fieldId = element.id,
                                fragment = this,
                                onRecordingStateChanged = { isRecording ->
                                    LogHelper.d(TAG, "Recording state changed: $isRecording")
                                },
                                onRecordingCompleted = { filePath ->
                                    LogHelper.d(TAG, "Recording completed: $filePath")
                                }
                            )
                            // Registered by field id so that submitForm can ask for the recording
                            // path and permission results can be forwarded; a rebuild with the
                            // same id overwrites the entry.
                            audioRecordingComponents[element.id] = audioComponent
                        }
                        else -> {
                            val input = inflater.inflate(R.layout.input, ll_container, false)
                            val label = input.findViewById(R.id.input_label) as TextView
                            label.text = element.label
                            val text = input.findViewById(R.id.input_text) as EditText
                            text.tag = element.id
                            val error = input.findViewById(R.id.input_error) as TextView
                            error.text = "${element.label} este obligatoriu"
                            error.tag = "error_${element.id}"
                            ll_container.addView(input)
                        }
                    }
                }
            }
        }

        if (shout.has_poll) {

            // Voted state comes from preferences by poll id, like the form flag above; it decides
            // between result bars and clickable options.
            context?.let { shout.poll?.isVoted = PreferencesHelper.existPollVoted( it, shout.poll?.id ?: 0 ) }

            // calculate percent of votes
            if (shout.poll?.questions != null){
                for(question in shout.poll?.questions!!){
                    if (question.options != null){
                        for(option in question.options!!){
                            val total_votes: Int = question.total_votes
                            // With no votes the option keeps whatever percent it was parsed with,
                            // and there is no division by zero.
                            if (total_votes > 0){
                                try {
                                    option.percent = Math.round((100.0*option.nr_votes)/total_votes).toInt()
                                } catch (ex: Exception) { LogHelper.d("Exception found", ex) }
                            }
                        }
                    }
                }
            }
            // draw elements
            for(question in shout.poll?.questions!!){

                // show poll question
                val poll = inflater.inflate(R.layout.text, ll_container, false)
                val text_item = poll.findViewById(R.id.title) as TextView
                text_item.text = question.question
                ll_container.addView(poll)

                // show poll question options
                for(option in question.options!!){

                    // create a input_radio
                    val input_radio = inflater.inflate(R.layout.input_radio, ll_container, false)
                    // The "option_<id>" tag lets toogleOption and submitPoll find this row again
                    // through rootView.findViewWithTag.
                    input_radio.tag = "option_${option.id}"
                    val input_radio_text = input_radio.findViewById(R.id.input_label) as TextView
                    input_radio_text.text = option.value
                    ll_container.addView(input_radio)

                    // After voting, each option shows a bar and a percentage and gets no click
                    // listener, so the poll cannot be answered again.
                    if ( shout.poll?.isVoted == true ) {
                        // display gray option and percent progres
                        val input_radio_progress = input_radio.findViewById(R.id.input_radio_progress) as ProgressBar
                        input_radio_progress.visibility = View.VISIBLE
                        input_radio_progress.progress = option.percent

                        val input_radio_progress_value = input_radio.findViewById(R.id.input_radio_progress_value) as TextView
                        input_radio_progress_value.visibility = View.VISIBLE
                        input_radio_progress_value.setText( "${option.percent} %")
                    } else {
                        val radio_image_checked = (input_radio.findViewById(R.id.radio_image_checked)) as ImageView
                        val radio_image_unchecked = (input_radio.findViewById(R.id.radio_image_unchecked)) as ImageView
                        input_radio.setOnClickListener(){
                            // Clicking a row selects it and clears the other options of the same
                            // question.
                            toogleOption(radio_image_unchecked, radio_image_checked, option.id!!)
                        }

                    }

                }
            }
        }

        // show send button
        if (shout.has_form && shout.form?.isSubmited == false) {
            // Shown only when a form exists and is not yet submitted; the flag is non-null only
            // after the preferences check above has run.
            val send = inflater.inflate(R.layout.send, ll_container, false)
            val send_text = send.findViewById(R.id.send_text) as TextView
            val send_button = send.findViewById(R.id.send_button) as RelativeLayout

            if (shout.has_form) {
                send_text.setText("TRIMITE")
            }

            ll_container.addView(send)
            send.setOnClickListener(){
                submitForm( inflater, send_button )
            }

        }

        // show send button
        if (shout.has_poll && shout.poll?.isVoted == false) {
            // Same send layout for the poll, shown only while the poll is unvoted; its click goes
            // to submitPoll.
            val send = inflater.inflate(R.layout.send, ll_container, false)
            val send_text = send.findViewById(R.id.send_text) as TextView
            val send_button = send.findViewById(R.id.send_button) as RelativeLayout

            if (shout.has_poll) {
                send_text.setText("VOTEAZA")
            }

            ll_container.addView(send)
            send.setOnClickListener(){
                submitPoll( inflater, send_button )
            }
        }

    }

    /**
     * Selection state lives only in the visibility of the two radio images, which submitPoll reads
     * back later. For a poll, the loop finds the question that owns the clicked option and resets
     * all its rows to unchecked, so the toggle below always ends checked and each question keeps
     * at most one choice.
     */
    fun toogleOption(radio_image_unchecked: ImageView, radio_image_checked: ImageView, current_option_id: Int) {
        /* if is poll the uncheck all and show only the checked from click */
        if( shout.has_poll ) {

            var uncheckedQuestion: Int = -1;
            // The last matching question wins, which does not matter as long as option ids are
            // unique across questions.
            for (q in 0..shout.poll?.questions!!.count()-1 ){
                for (o in  0..shout.poll?.questions!!.get(q).options!!.count()-1 ){
                    if (shout.poll?.questions!!.get(q).options!!.get(o).id == current_option_id) {
                        uncheckedQuestion = q
                    }
                }
            }

            if (uncheckedQuestion >= 0) {
                var qiterator = 0
                while ( qiterator < shout.poll?.questions!!.get(uncheckedQuestion).options!!.count() ) {
                    // The row is found by the tag set in initializeViews, so every option of the
                    // question must have been drawn.
                    val uncheck_option = rootView.findViewWithTag<View>( "option_${shout.poll?.questions!!.get(uncheckedQuestion).options!!.get(qiterator).id}" )

                    val radio_image_unchecked = (uncheck_option.findViewById(R.id.radio_image_unchecked)) as ImageView
                    val radio_image_checked = (uncheck_option.findViewById(R.id.radio_image_checked)) as ImageView
                    radio_image_unchecked.visibility = View.VISIBLE
                    radio_image_checked.visibility = View.GONE
                    qiterator++
                }
            }
        }
        // Flips the clicked row; after the reset above this always selects it.
        if (radio_image_unchecked.visibility == View.VISIBLE)  {
            radio_image_unchecked.visibility = View.GONE
            radio_image_checked.visibility = View.VISIBLE
        } else {
            radio_image_checked.visibility = View.GONE
            radio_image_unchecked.visibility = View.VISIBLE
        }

    }

    /**
     * Checks the required fields, then posts every value as multipart: text as "field-<id>"
     * parameters, recordings as "field-<id>" files. The request allows a 30000 ms timeout and 3
     * retries with backoff factor 1. On success the container is replaced with the success view,
     * the form id is saved as submitted and the UI is rebuilt from the current model.
     */
    fun submitForm(inflater: LayoutInflater, send_button: RelativeLayout) {
        LogHelper.d(TAG, "dev shoutbox submitForm")

        // Grey marks the button busy; every failure path below turns it black again so the user
        // can retry.
        send_button.setBackgroundResource(R.drawable.grey)
        var isError = false
        
        // Validează datele din form
        if (shout.has_form) {
            for (element in shout.form?.elements!!) {
                val error = rootView.findViewWithTag<TextView>("error_${element.id}")
                // All errors are hidden first, so only fields that still fail this pass show one.
                error.visibility = View.GONE
                
                if (element.type == "audio_recorder") {
                    val audioComponent = audioRecordingComponents[element.id]
                    // Only required == 1 is enforced; a recorder passes when its component has a
                    // recording path, and a missing component counts as no recording.
                    if (element.required == 1 && audioComponent?.getRecordingFilePath() == null) {
                        error.visibility = View.VISIBLE
                        isError = true
                    }
                } else {
                    // The Int element id matches the tag set on the EditText, because
                    // findViewWithTag compares tags with equals.
                    val text = rootView.findViewWithTag<EditText>(element.id)
                    if (element.required == 1 && (text.text.toString().length == 0 )) {
                        isError = true
                        error.visibility = View.VISIBLE
                    }
                }
            }
        }


        if(isError) {
            send_button.setBackgroundResource(R.drawable.black)
        } else {
            // Create a RequestQueue
            if (!::requestQueue.isInitialized) requestQueue = Volley.newRequestQueue(context)
            // The URL is the API base plus the form-save path plus the form id, with nothing
            // appended when there is no form.
            val url: String = "${context?.getString(R.string.api_url)}${context?.getString(R.string.form_save)}${shout.form?.id ?: ""}"

            // Pregătește datele pentru upload
            val textParams = mutableMapOf<String, String>()
            val fileParams = mutableMapOf<String, File>()
            val contentTypes = mutableMapOf<String, String>()

            if (shout.has_form) {
                for (element in shout.form?.elements!!) {
                    if (element.type == "audio_recorder") {
                        // Adaugă fișierul audio
                        val audioComponent = audioRecordingComponents[element.id]
                        val audioFilePath = audioComponent?.getRecordingFilePath()
                        if (audioFilePath != null) {
                            val audioFile = File(audioFilePath)
                            if (audioFile.exists()) {
                                // The MIME type is guessed from the file extension and falls back
                                // to "audio/mpeg" when the name gives no match.
                                val mimeType = URLConnection.guessContentTypeFromName(audioFile.name) ?: "audio/mpeg"
                                fileParams["field-${element.id}"] = audioFile
                                contentTypes["field-${element.id}"] = mimeType
                                LogHelper.d(TAG, "Added audio file: ${audioFile.name} (${audioFile.length()} bytes)")
                            } else {
                                LogHelper.w(TAG, "Recording file missing for field ${element.id}: $audioFilePath")
                            }
                        }
                    } else {
                        // Adaugă textul
                        try {
                            // A field that cannot be found or read is logged and left out of the
                            // upload instead of stopping it.
                            val text = rootView.findViewWithTag<EditText>(element.id)
                            if (text != null) {
                                val textValue = text.text.toString()
                                textParams["field-${element.id}"] = textValue
                                LogHelper.d(TAG, "Added text field: ${element.id}")
                            }
                        } catch (ex: Exception) {
                            LogHelper.e(TAG, "Error getting text for field ${element.id}: ${ex.message}")
                        }
                    }
                }
            }

            // Create multipart request
            val multipartRequest = MultipartRequest(
                Request.Method.POST,
                url,
                Response.Listener<String> { response ->
                    if (response != null) {
                        // Any non-null response counts as success; its content is only logged.
                        LogHelper.d(TAG, "dev shoutbox submitForm response: $response")

                        // remove all elements and display success
                        val ll_container = rootView.findViewById(R.id.ll_container) as LinearLayout
                        ll_container.removeAllViews()
                        val success = inflater.inflate(R.layout.success, ll_container, false)
                        val text_item = success.findViewById(R.id.input_success) as TextView
                        ll_container.addView(success)

                        context?.let { PreferencesHelper.saveFormSubmited( it, shout.form?.id ?: 0 ) }

                        // Redrawing with null keeps the current shout; the form now reads as
                        // submitted from preferences, so the rebuild clears the success view added
                        // above and shows its own, and the timer restarts.
                        initializeViews(inflater, null)

                    } else {
                        send_button.setBackgroundResource(R.drawable.black)
                    }
                },
                Response.ErrorListener { error ->
                    LogHelper.e(TAG, "Form submission error: ${error.message}")
                    // Runs once Volley has used up the retries; only the button colour is
                    // restored, and the entered values stay in place.
                    send_button.setBackgroundResource(R.drawable.black)
                },
                textParams,
                fileParams,
                contentTypes
            )

            // Set timeout
            multipartRequest.setRetryPolicy(
                DefaultRetryPolicy(
                    30000, // 30 secunde
                    3, // 3 încercări
                    1f
                )
            )

            // Add the request to the RequestQueue
            requestQueue.add(multipartRequest)

        }
    }

    /**
     * Requires at least one checked option across the whole poll, not one per question. It then
     * posts the choices as JSON; on a response it stores the poll as voted, swaps in the poll
     * returned by the server and rebuilds, so the options show result bars.
     */
    fun submitPoll(inflater: LayoutInflater, send_button: RelativeLayout) {
        LogHelper.d(TAG, "dev shoutbox submitPoll")

        // Grey while sending; the paths that fail turn it black again.
        send_button.setBackgroundResource(R.drawable.grey)

        // stays true until at least one option is checked
        var isError = true

        if (shout.has_poll) {
            for(question in shout.poll?.questions!!){
                for(option in question.options!!){
                    val checked = rootView.findViewWithTag<View>( "option_${option.id}" ).findViewById<ImageView>(R.id.radio_image_checked)
                    if (checked.visibility == View.VISIBLE) {
                        isError = false
                    }
                }
            }
        }

        // Each failed attempt appends another error view, because nothing removes the earlier
        // ones.
        if (isError) {
            val ll_container = rootView.findViewById(R.id.ll_container) as LinearLayout
            val error = inflater.inflate(R.layout.error, ll_container, false)
            ll_container.addView(error)
            send_button.setBackgroundResource(R.drawable.black)
        } else {
            // Create a RequestQueue
            if (!::requestQueue.isInitialized) requestQueue = Volley.newRequestQueue(context)

            // Built like the form URL: API base, poll-save path and the poll id, or nothing when
            // there is no poll.
            val url: String = "${context?.getString(R.string.api_url)}${context?.getString(R.string.poll_save)}${shout.poll?.id ?: ""}"
            val stringRequest = object : JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                Response.Listener<JSONObject> { response ->
                    if (response != null) {
                        LogHelper.d(TAG, "dev shoutbox submitPoll $response")

                        // Saved before the response is parsed, so the next rebuild shows results
                        // even if the body below has no poll.
                        context?.let { PreferencesHelper.savePollVoted( it, shout.poll?.id ?: 0 ) }

                        val ll_container = rootView.findViewById(R.id.ll_container) as LinearLayout
                        ll_container.removeAllViews()

                        // Only a response with a nested data.data object triggers the redraw;
                        // otherwise the container stays empty after being cleared above.
                        if (!response.isNull("data")) {
                            val data = response.getJSONObject("data")
                            if ( !data.isNull("data")) {
                                val json_poll = data.getJSONObject("data")
                                // The returned poll, with its updated vote counts, replaces the
                                // local one so the rebuild can work out fresh percentages.
                                val poll        = Gson().fromJson(json_poll.toString(), ShoutModel.Poll::class.java)
                                shout.poll = poll;
                                initializeViews(inflater, null)
                            }
                        }

                    } else {
                        send_button.setBackgroundResource(R.drawable.black)
                    }
                },
                errorListener
            ) {
                // Returns a new map holding only the User-Agent, so no other custom headers are
                // sent with this request.
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    headers["User-Agent"] = "${Keys.APPLICATION_NAME} com.android.volley"
                    return headers
                }

                // Volley asks for the body when it performs the request, so the choices are read
                // from the radio images as they are at that moment.
                override fun getBody(): ByteArray {
                    val params: MutableMap<String, String>
                    params = HashMap<String, String>()

                    if (shout.has_poll) {
                        for(question in shout.poll?.questions!!){
                            for(option in question.options!!){
                                val checked = rootView.findViewWithTag<View>( "option_${option.id}" ).findViewById<ImageView>(R.id.radio_image_checked)
                                LogHelper.d(TAG, "dev shoutbox option ${option.id} visible ${checked.visibility == View.VISIBLE}")
                                if (checked.visibility == View.VISIBLE) {
                                    // One "q-<question id>" key per question holds the chosen
                                    // option id; since the toggle keeps one choice per question,
                                    // no entry is overwritten.
                                    params["q-${question.id}"] = "${option.id}"
                                }
                            }
                        }
                    }

                    LogHelper.d(TAG, "dev shoutbox submitPoll body $params")

                    // The map's text form is parsed by JSONObject and written out again as the
                    // UTF-8 JSON body.
                    val requestBody = JSONObject(params.toString()).toString()
                    return requestBody.toByteArray(Charsets.UTF_8)
                }
            }

            // This retry policy allows no second attempt: the first error turns the button black
            // on the UI thread and is thrown again, which makes Volley give up and call
            // errorListener.
            stringRequest.setRetryPolicy(object : RetryPolicy {
                override fun getCurrentTimeout(): Int = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS

                override fun getCurrentRetryCount(): Int = DefaultRetryPolicy.DEFAULT_MAX_RETRIES

                override fun retry(error: VolleyError) {
                    LogHelper.w(TAG, "Error: $error")
                    send_button.post { send_button.setBackgroundResource(R.drawable.black) }
                    throw error
                }
            })
            // Add the request to the RequestQueue.
            requestQueue.add(stringRequest)

        }
    }


    /* cronometer */
    fun startTimer() {
        // Cancelling any earlier countdown stops two timers from racing on the same shout when
        // initializeViews runs again.
        timer?.cancel();
        // Ticks every 100 ms for the remaining time; if the shout is already over (remaining 0 or
        // less), CountDownTimer calls onFinish at once on start.
        timer = object : CountDownTimer(shout.remaining.toLong(), 100) {
            override fun onTick(millisUntilFinished: Long) {
                // The model is counted down by hand in step with the tick interval, rather than
                // taken from millisUntilFinished.
                shout.remaining -= 100;
                try {
                    // Integer maths giving the share left: with duration 60000 and remaining
                    // 30000, 10000 * 30000 / 60000 / 100 = 50. A zero duration throws and is
                    // caught, which leaves the last percent in place.
                    shout.percent = (10000 * shout.remaining / shout.duration / 100).toInt();
                } catch (ex: Exception) { LogHelper.d("Exception found", ex) }

                shout_progress.progress = shout.percent;
                // The clock uses the timer's own remaining milliseconds, so it can drift slightly
                // from the bar, which uses the model's.
                shout_progress_clock.text = toHHMMSS(millisUntilFinished);
                val duration: String = toHHMMSS(millisUntilFinished)
            }

            // At the end both the shout container and its icon are hidden in the host window; a
            // failed lookup is only logged.
            override fun onFinish() {
                LogHelper.d(TAG, "done!");
                // hide elements
                try {

                    val shout_fragment_container: FragmentContainerView = rootView.rootView.findViewById(R.id.shout_fragment_container)
                    shout_fragment_container.setVisibility(View.GONE)

                    val shoutbox_icon: CardView = rootView.rootView.findViewById(R.id.shoutbox_icon)
                    shoutbox_icon.setVisibility(View.GONE)
                } catch (ex: Exception) { LogHelper.d(TAG, ex) }
            }
        }
        timer!!.start()
    }

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds: 3725000 ms is 3725 s,
     * giving 1 hour, 62 % 60 = 2 minutes and 5 seconds, so "01:02:05". Hours are not capped, so
     * 100 or more hours prints three digits.
     */
    private fun toHHMMSS(millis: Long): String {
        var hours = 0
        var minutes = 0
        var seconds = 0
        try {
            // Whole seconds are taken first by Long division, so leftover milliseconds are dropped
            // and not rounded.
            val allSeconds = ( millis / 1000 ).toDouble()
            hours = Math.floor( allSeconds / 3600 ).toInt()
            try {
                minutes = ( Math.floor( allSeconds / 60 ) % 60 ).toInt()
                seconds = ( allSeconds % 60 ).toInt()
            } catch (ex: Exception) { LogHelper.d("Exception found", ex) }
        } catch (ex: Exception) { LogHelper.d("Exception found", ex) }

        return "${hours.toString().padStart(2, '0')}" +
                ":${minutes.toString().padStart(2, '0')}" +
                ":${seconds.toString().padStart(2, '0')}";
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Releases what the fragment owns: each recording component is cleaned up, the countdown is
     * cancelled so it cannot touch views afterwards, and the Volley queue is stopped if it was
     * ever created.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Cleanup audio recording components
        audioRecordingComponents.values.forEach { component ->
            component.cleanup()
        }
        // Emptying the map makes sure no permission result is forwarded to a component that has
        // been cleaned up.
        audioRecordingComponents.clear()
        timer?.cancel()
        if (::requestQueue.isInitialized) requestQueue.stop()
    }

}
