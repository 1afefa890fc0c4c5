/*
 * Runs the app's main screen. It binds the audio and cast services, picks an online or offline
 * start from the current network, and relaunches itself when connectivity flips. On the online
 * path it shows a splash fragment, requests config, and later builds the tab pager through
 * isPlaylistEmpty followed by generateTabsWithInternet. Tab positions drive both the back handler
 * and the Communicator view model, which also carries download-history and shout events. Fragments
 * register themselves through the set methods, so broadcast receivers and download code can call
 * back into them. Download history is an in-memory list loaded from preferences in onCreate and
 * saved after every add or remove.
 */
package radio.app

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.onesignal.OneSignal
import com.onesignal.notifications.INotificationClickEvent
import com.onesignal.notifications.INotificationClickListener
import com.onesignal.user.subscriptions.IPushSubscriptionObserver
import com.onesignal.user.subscriptions.PushSubscriptionChangedState

import java.util.logging.Level
import java.util.logging.Logger

import org.json.JSONObject

import radio.app.communicator.Communicator
import radio.app.databinding.ActivityMain2Binding
import radio.app.helpers.LogHelper
import radio.app.helpers.PreferencesHelper
import radio.app.models.PlaybackViewModel
import radio.app.models.Playlist
import radio.app.models.Podcast
import radio.app.models.PodcastSeason
import radio.app.models.PusherConfig
import radio.app.models.Stream
import radio.app.models.WebViewData
import radio.app.playback.AudioLibraryService
import radio.app.playback.CastService
import radio.app.repositories.AudioStreamsRepository
import radio.app.services.PusherForegroundService
import radio.app.ui.components.CardRadioPlayFlat
import radio.app.ui.components.PlayerBarFragment
import radio.app.ui.components.RadioScreenTab1Fragment
import radio.app.ui.main.FragmentTab1
import radio.app.ui.main.PlaylistListFragment
import radio.app.ui.main.PodcastDetailFragment
import radio.app.ui.main.SectionsPagerAdapter
import radio.app.ui.main.WebViewFragment

/**
 * Main screen of the app. Hosts the tabbed pager, the back navigation for the fragments
 * stacked above it, the download history and the Pusher foreground service.
 */
class MainActivity2 : AppCompatActivity() {

    /**
     * Log tag derived from the class, used by most LogHelper calls here; some calls below pass
     * literal tags instead.
     */
    private val TAG = LogHelper.makeLogTag(MainActivity2::class.java)

    /**
     * Inflated in onCreate before setContentView; every tab, pager and root-view access below goes
     * through it, so nothing may touch it before onCreate runs.
     */
    lateinit var binding: ActivityMain2Binding
    /**
     * Singleton from PlaybackViewModel.getInstance(), fetched lazily on first access rather than
     * at construction.
     */
    private val playbackViewModel: PlaybackViewModel by lazy { PlaybackViewModel.getInstance() }
    lateinit var audioLibraryService: AudioLibraryService
    /**
     * True only between onServiceConnected and onServiceDisconnected of serviceConnection; check
     * it before using audioLibraryService, which stays uninitialized until the first connection
     * arrives.
     */
    var isBound = false
    /**
     * Starts as an empty list; getStreamById, getStreamIndex and the primary-stream lookup in
     * onCreate all search it, so while it is empty they give null, -1 or no change.
     */
    var streamList: List<Stream> = ArrayList()
    var stream: Stream? = null
    lateinit var connectivityManager: ConnectivityManager
    // The callback registered in onCreate, unregistered in onDestroy.
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Same rule as audioLibraryService: usable only after the cast connection has reported
     * connected.
     */
    lateinit var castService: CastService
    /**
     * Mirrors isBound for the cast connection; onDestroy unbinds the cast service only while this
     * is true.
     */
    var isCastBound = false

    /**
     * The superclass writes its state first, then the bundle is emptied, so a recreated activity
     * receives an empty bundle and builds its fragments again instead of restoring them.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.clear()
    }

    companion object {
        /**
         * Id of the high-importance channel made by createNotificationChannel; the Pusher service
         * uses a separate channel id created in ensureChannel.
         */
        const val CHANNEL_ID = "dummy_channel"
    }

    /**
     * Resolved on first use, which is createNotificationChannel during onCreate.
     */
    private val notificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Registered during onCreate, before the activity is started, as the Activity Result API
     * requires; launched at the end of onCreate when POST_NOTIFICATIONS is not yet granted.
     */
    private lateinit var requestPermLauncher: ActivityResultLauncher<String>

    /**
     * Color string read from preferences in onCreate; setPodcastDetailsController parses it with
     * toColorInt, so it must hold a parsable color before any podcast detail fragment registers.
     */
    lateinit var color: String

    /**
     * Connectivity state the network callback compares against: true if onCreate found a
     * connection. A change from false to true, or from true to false, relaunches the activity;
     * repeated events of the same kind only reassign it.
     */
    var lastStatus = false

    var prerollFinished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attaches a console handler that passes records of every level for the logger with this
        // literal name; records must still pass the logger's own level first.
        val logger = Logger.getLogger("com.pusher.*")
        val consoleHandler = java.util.logging.ConsoleHandler()
        logger.addHandler(consoleHandler)
        consoleHandler.level = Level.ALL
        // Both services are bound before the layout exists; their connections report back later on
        // the main thread, so isBound and isCastBound are still false for the rest of onCreate.
        val intent = Intent(this, AudioLibraryService::class.java)
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        val intentCast = Intent(this, CastService::class.java)
        bindService(intentCast, connection, Context.BIND_AUTO_CREATE)
        binding = ActivityMain2Binding.inflate(layoutInflater)

        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Pads the root view by the system-bar insets, since the window now draws edge to edge.
        // For example, a 24 px status bar and a 48 px navigation bar give 24 px top and 48 px
        // bottom padding.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            // Return CONSUMED if you don't want the window insets to keep passing down to descendant views
            WindowInsetsCompat.CONSUMED
        }

        setContentView(binding.root)
        // Loads the saved episodes into the in-memory list that every download-history method
        // reads and edits; those methods fail with an uninitialized-property error if called
        // before this line.
        downloadHistory = PreferencesHelper.getDownloadHistory(this)

        // Must be set before checkInternetConnection, whose first call is in the lastStatus
        // assignment below.
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Stores the default app color as the active stream color; the color field read a few
        // lines later comes from this preference, and a primary stream found below overwrites it.
        PreferencesHelper.saveActiveStreamColor(
            this, getString(R.color.soundis_default_app_color)
        )

        // The callback reacts only to a denial, by showing a long snackbar on the content root; a
        // grant needs no action.
        requestPermLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                // do nothing, no worries happy
            } else {
                Snackbar.make(
                    findViewById<View>(android.R.id.content).rootView,
                    "Please grant Notification permission from App Settings",
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }

        // Created before the online branch calls getConfig on it; the download methods also go
        // through this instance.
        apiRequest = ApiRequest(this, this)

        // OneSignal starts with the app; the id of this device's subscription is kept for the login.
        OneSignal.initWithContext(this, getString(R.string.onesignal_app_id))
        val appContext = applicationContext
        // Saved once now and again from the observer each time the push subscription changes, so
        // the stored id follows the current subscription.
        PreferencesHelper.saveOneSignalUserID(appContext, OneSignal.User.pushSubscription.id)
        OneSignal.User.pushSubscription.addObserver(object : IPushSubscriptionObserver {
            override fun onPushSubscriptionChange(state: PushSubscriptionChangedState) {
                PreferencesHelper.saveOneSignalUserID(appContext, state.current.id)
            }
        })

        // The channel is created before anything in this activity can post a notification on
        // CHANNEL_ID.
        createNotificationChannel()
        color = PreferencesHelper.getActiveStreamColor(this)
        LogHelper.w("quinn pusher config", "check internet connection")
        // The branch result becomes lastStatus: true after setting up the online screen, false
        // after building the offline tabs. It is assigned before the network callback is
        // registered, because that callback compares against it.
        lastStatus = if (checkInternetConnection()) {
            // A plain fragment inflating the splash layout, added over first_parent without
            // animation under the tag SPLASH_SCREEN_FRAGMENT so it can be found again by that tag.
            val splashFragment = Fragment(R.layout.activity_splash_screen)
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(0, 0)
                .add(R.id.first_parent, splashFragment, "SPLASH_SCREEN_FRAGMENT")
                .commit()
            LogHelper.w("quinn pusher config", "get config")
            apiRequest.getConfig()

            // Picks the first stream flagged main_stream == 1 from streamList as it is at this
            // moment. If none matches, for example while the list is still empty, the tab colors
            // and the saved color stay at their defaults.
            val primaryStream = streamList.firstOrNull { it.main_stream == 1 }
            if (primaryStream != null) {
                // Selected tab text takes the stream's background color and unselected text stays
                // white; the first tab's icon is tinted with the same color.
                binding.tabs.setTabTextColors(
                    Color.WHITE, (primaryStream.bg_color.toColorInt())
                )
                binding.tabs.getTabAt(0)?.icon?.setColorFilter(
                    (primaryStream.bg_color.toColorInt()), android.graphics.PorterDuff.Mode.SRC_IN
                )
                PreferencesHelper.saveActiveStreamColor(this, primaryStream.bg_color)
            }
            // Assigned only on the online path; setUpPusher's shout listeners use it, so they
            // assume the activity started with a connection.
            shoutFramentContainer = findViewById<FragmentContainerView>(R.id.shout_fragment_container)

            // A notification tap is ignored while offline. When online, its additional data is
            // kept in notificationData and tab 1 is selected, which carries the podcasts icon in
            // both online tab layouts.
            OneSignal.Notifications.addClickListener(object : INotificationClickListener {
                override fun onClick(event: INotificationClickEvent) {
                    LogHelper.d(TAG, "aditional data ${event.notification.additionalData}")
                    if (checkInternetConnection()) {
                        notificationData = event.notification.additionalData
                        binding.tabs.getTabAt(1)?.select()
                    }
                }
            })

            true
        } else {
            // Offline path: a one-tab pager is built at once, since no config request is made.
            generateTabsWithoutInternet()
            false
        }

        // Network-availability callback: restarts the activity when connectivity changes so the
        // UI switches between the offline and the tabbed content.
        try {
            // On registration, the default-network callback reports the current network if one
            // exists. Because lastStatus is already true in that case, that first onAvailable does
            // not restart anything.
            connectivityManager.registerDefaultNetworkCallback(
                object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        runOnUiThread {
                            LogHelper.d("quinn_onavailable_network", network)
                            // Example: the app is launched offline, so lastStatus is false. When a
                            // network appears, a fresh MainActivity2 starts and this one finishes,
                            // so the new instance takes the online path in onCreate.
                            if (!lastStatus) {
                                val intent = Intent(this@MainActivity2, MainActivity2::class.java)
                                startActivity(intent)
                                startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                                finish()
                            }
                            lastStatus = true
                        }
                    }

                    override fun onLost(network: Network) {
                        runOnUiThread {
                            if (lastStatus) {
                                // Going from online to offline relaunches with a stay-still
                                // animation on both sides, so the switch to the offline layout
                                // shows no slide.
                                startActivity(Intent(this@MainActivity2, MainActivity2::class.java))
                                overridePendingTransition(R.anim.soundis_stay_still, R.anim.soundis_stay_still)
                                finish()
                            }
                            lastStatus = false
                        }
                    }
                }.also { networkCallback = it })
        } catch (networkCallbackError: Exception) {
            LogHelper.d(TAG, networkCallbackError)
        }

        try {
            connectivityManager.unregisterNetworkCallback(
                object : ConnectivityManager.NetworkCallback() {
                    override fun onUnavailable() {
                        super.onUnavailable()
                    }
                }
            )
        } catch (networkCallbackError: Exception) {
            LogHelper.d(TAG, networkCallbackError)
        }

        // Apply the broadcast receiver
        val filter = IntentFilter()
        // Both receivers are registered on the application-wide LocalBroadcastManager, so only
        // broadcasts sent through that local manager reach them; onDestroy unregisters the same
        // instances.
        filter.addAction("ACTION_TRACK_HAS_CHANGED")
        LocalBroadcastManager.getInstance(
            application
        ).registerReceiver(trackChangedReceiver, filter)
        LocalBroadcastManager.getInstance(application)
            .registerReceiver(trackFinishedReceiver, IntentFilter("ACTION_TRACK_HAS_FINISHED"))

        // Scoped to this activity's view model store, so fragments that request the Communicator
        // with the activity as owner get this same instance.
        val communicator = ViewModelProvider(this)[Communicator::class.java]

        // The permission is requested each time the activity is created without it.
        // startPusherServiceSafely separately checks whether notifications are enabled before
        // starting its service.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            //request permission
            requestPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        // Both selection and unselection report a tab_position to the Communicator. Switching from
        // tab 0 to tab 2 therefore sends two messages, one carrying 0 and one carrying 2;
        // reselecting a tab sends none.
        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab) {
                val data = JSONObject()
                data.put("tab_position", tab.position)
                communicator.tabPosition(data)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val data = JSONObject()
                data.put("tab_position", tab.position)
                communicator.tabPosition(data)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        // Enabled from creation, so it intercepts every back press. Each tag check below runs
        // independently, and several can act on one press. doBack stays true only if none of them
        // clears it (or a FRAGMENT_TAB_4 check sets it again), and only then does the fallback at
        // the end run.
        backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Tab meaning depends on hasPlaylist, judged by the icons generateTabsWithInternet
                // sets. With playlists: 0 live, 1 podcasts, 2 playlist, 3 downloads, 4 account.
                // Without playlists: 2 downloads, 3 account.
                val currentTab = binding.tabs.selectedTabPosition
                LogHelper.d(
                    TAG,
                    "backbutton -> $currentTab \n ${supportFragmentManager.getBackStackEntryCount()}"
                )
                var doBack = true
                // Podcast details opened from tab 1 are removed here only while no latest-audio
                // fragment exists; otherwise the latest-audio check further down handles the
                // press.
                if ((supportFragmentManager.findFragmentByTag("PODCAST_DETAILS_FRAGMENT_TAB2") != null && currentTab == 1) && (supportFragmentManager.findFragmentByTag(
                        "PODCAST_LATEST_AUDIO_FRAGMENT"
                    ) == null)
                ) {
                    LogHelper.d(TAG, "backbutton -> podcast detail found from TAB_2")
                    supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(
                            R.anim.soundis_slide_in_from_left,
                            R.anim.soundis_slide_out_to_left
                        )
                        .remove(supportFragmentManager.findFragmentByTag("PODCAST_DETAILS_FRAGMENT_TAB2")!!)
                        .commit()
                    doBack = false;
                }

                /**
                 *  Here we handle back press from the playlist list fragment
                 */
                if ((supportFragmentManager.findFragmentByTag("PLAYLIST_LIST_FRAGMENT") != null && currentTab == 0) && (supportFragmentManager.findFragmentByTag(
                        "PLAYLIST_DETAILS_FRAGMENT"
                    ) == null)
                ) {
                    // The playlist list on tab 0 is closed only when no playlist detail exists;
                    // the detail check just below closes the detail first.
                    LogHelper.d(TAG, "backbutton -> playlist list found from TAB_1")
                    supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(
                            R.anim.soundis_slide_in_from_left,
                            R.anim.soundis_slide_out_to_left
                        )
                        .remove(supportFragmentManager.findFragmentByTag("PLAYLIST_LIST_FRAGMENT")!!)
                        .commit()
                    doBack = false;
                }

                /**
                 *  Here we handle back press from the playlist details fragment
                 */
                if (supportFragmentManager.findFragmentByTag("PLAYLIST_DETAILS_FRAGMENT") != null && currentTab == 0) {
                    LogHelper.d(TAG, "backbutton -> playlist detail found from TAB_1")
                    supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(
                            R.anim.soundis_slide_in_from_left,
                            R.anim.soundis_slide_out_to_left
                        )
                        .remove(supportFragmentManager.findFragmentByTag("PLAYLIST_DETAILS_FRAGMENT")!!)
                        .commit()
                    doBack = false;
                }

                /**
                 *  Here we handle back press from the playlist details fragment
                 */
                if (supportFragmentManager.findFragmentByTag("PLAYLIST_DETAILS_FRAGMENT") != null && currentTab == 2) {
                    // This check goes by tab index only, so it applies to whatever page sits at
                    // position 2.
                    LogHelper.d(TAG, "backbutton -> playlist detail found from TAB_3")
                    supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(
                            R.anim.soundis_slide_in_from_left,
                            R.anim.soundis_slide_out_to_left
                        )
                        .remove(supportFragmentManager.findFragmentByTag("PLAYLIST_DETAILS_FRAGMENT")!!)
                        .commit()
                    doBack = false;
                }

                /**
                 * Here we handle back press from the podcasts tab.
                 * We need to know if the podcast detail fragment is on top of all other fragments
                 */
                if (supportFragmentManager.findFragmentByTag("PODCAST_DETAILS_FRAGMENT_TAB2") != null && currentTab == 1) {
                    LogHelper.d(TAG, "backbutton -> podcast detail found from TAB_2")
                    supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(
                            R.anim.soundis_slide_in_from_left,
                            R.anim.soundis_slide_out_to_left
                        )
                        .remove(supportFragmentManager.findFragmentByTag("PODCAST_DETAILS_FRAGMENT_TAB2")!!)
                        .commit()
                    doBack = false;
                }

                /**
                 * Here we handle back press from the podcasts tab When podcast CatchUp list is display
                 * We need to know if the podcast detail fragment is on top of all other fragments
                 */
                if (supportFragmentManager.findFragmentByTag("PODCAST_DETAILS_FRAGMENT") != null && currentTab == 0) {
                    // PODCAST_DETAILS_FRAGMENT is the plain tag checked on tab 0, separate from
                    // the _TAB2, _LIVE and _REC variants checked elsewhere.
                    LogHelper.d(TAG, "backbutton -> podcast detail found from TAB_1")
                    supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(
                            R.anim.soundis_slide_in_from_left,
                            R.anim.soundis_slide_out_to_left
                        )
                        .remove(supportFragmentManager.findFragmentByTag("PODCAST_DETAILS_FRAGMENT")!!)
                        .commit()
                    doBack = false;
                }

                /**
                 * Here we handle back press from the fragment 2 about page.
                 */
                if (currentTab == 1 && supportFragmentManager.findFragmentByTag("FRAGMENT_TAB_2") != null) {
                    // An about page on tab 1 is left by switching to tab 0, not by popping the
                    // back stack.
                    LogHelper.d(TAG, "backbutton -> FRAGMENT_TAB_2")
                    binding.tabs.getTabAt(0)?.select()
                    doBack = false
                }

                // A null hasPlaylist takes the else branch, so before the playlist check runs the
                // account tab is treated as index 3.
                if (hasPlaylist == true) {
                    if (currentTab == 4) {
                        LogHelper.d(TAG, "SELECTED TAB 4")
                        if (supportFragmentManager.findFragmentByTag("WEB_VIEW_FRAGMENT_MENU") != null) {
                            LogHelper.d(TAG, "backbutton -> web view found")
                            supportFragmentManager
                                .beginTransaction()
                                .setCustomAnimations(
                                    R.anim.soundis_slide_in_from_left,
                                    R.anim.soundis_slide_out_to_left
                                )
                                .remove(supportFragmentManager.findFragmentByTag("WEB_VIEW_FRAGMENT_MENU")!!)
                                .commit()
                            doBack = false;
                        }
                        // Sets doBack back to true when FRAGMENT_TAB_4 is present, even if a web
                        // view was just removed, so the fallback still pops the back stack and
                        // returns to tab 0.
                        if (supportFragmentManager.findFragmentByTag("FRAGMENT_TAB_4") != null) {
                            doBack = true
                        }
                    }
                } else {
                    if (currentTab == 3) {
                        LogHelper.d(TAG, "SELECTED TAB 3")
                        if (supportFragmentManager.findFragmentByTag("WEB_VIEW_FRAGMENT_MENU") != null) {
                            LogHelper.d(TAG, "backbutton -> web view found")
                            supportFragmentManager
                                .beginTransaction()
                                .setCustomAnimations(
                                    R.anim.soundis_slide_in_from_left,
                                    R.anim.soundis_slide_out_to_left
                                )
                                .remove(supportFragmentManager.findFragmentByTag("WEB_VIEW_FRAGMENT_MENU")!!)
                                .commit()
                            doBack = false;
                        }
                        if (supportFragmentManager.findFragmentByTag("FRAGMENT_TAB_4") != null) {
                            doBack = true
                        }
                    }
                }

                /**
                 * This is executed only on TAB_LIVE
                 */
                if (currentTab == 0) {
                    // On tab 0, every overlay that is present is removed in the same press, in
                    // this order: web view, live podcast detail (only when no latest-audio
                    // fragment exists), live latest audios, recommended podcast detail, fullscreen
                    // player.
                    if (supportFragmentManager.findFragmentByTag("WEB_VIEW_FRAGMENT") != null) {
                        LogHelper.d(TAG, "backbutton -> web view found")
                        supportFragmentManager
                            .beginTransaction()
                            .setCustomAnimations(
                                R.anim.soundis_slide_in_from_left,
                                R.anim.soundis_slide_out_to_left
                            )
                            .remove(supportFragmentManager.findFragmentByTag("WEB_VIEW_FRAGMENT")!!)
                            .commit()
                        doBack = false;
                    }
                    if (supportFragmentManager.findFragmentByTag("PODCAST_DETAILS_FRAGMENT_LIVE") != null && supportFragmentManager.findFragmentByTag(
                            "PODCAST_LATEST_AUDIO_FRAGMENT"
                        ) == null
                    ) {
                        LogHelper.d(TAG, "backbutton -> podcast detail found from TAB_0")
                        supportFragmentManager
                            .beginTransaction()
                            .setCustomAnimations(
                                R.anim.soundis_slide_in_from_left,
                                R.anim.soundis_slide_out_to_left
                            )
                            .remove(supportFragmentManager.findFragmentByTag("PODCAST_DETAILS_FRAGMENT_LIVE")!!)
                            .commit()
                        doBack = false;
                    }
                    if (supportFragmentManager.findFragmentByTag("PODCAST_LATEST_AUDIO_FRAGMENT_LIVE") != null) {
                        LogHelper.d(TAG, "backbutton -> podcast latest audios fragment -> podcast latest audios fragment found from TAB_0")
                        supportFragmentManager
                            .beginTransaction()
                            .setCustomAnimations(
                                R.anim.soundis_slide_in_from_left,
                                R.anim.soundis_slide_out_to_left
                            )
                            .remove(supportFragmentManager.findFragmentByTag("PODCAST_LATEST_AUDIO_FRAGMENT_LIVE")!!)
                            .commit()
                        doBack = false;
                    }
                    // Before removal, the found fragment and the registered podcastDetailFragment
                    // are logged; reading that lateinit field requires that a detail fragment has
                    // registered through setPodcastDetailsController.
                    if (supportFragmentManager.findFragmentByTag("PODCAST_DETAILS_FRAGMENT_REC") != null) {
                        LogHelper.d(
                            "quinn_details_fragment",
                            supportFragmentManager.findFragmentByTag("PODCAST_DETAILS_FRAGMENT_REC")!!
                        )
                        LogHelper.d("quinn_podcast_detail_id", podcastDetailFragment)
                        supportFragmentManager
                            .beginTransaction()
                            .setCustomAnimations(
                                R.anim.soundis_slide_in_from_left,
                                R.anim.soundis_slide_out_to_left
                            )
                            .remove(supportFragmentManager.findFragmentByTag("PODCAST_DETAILS_FRAGMENT_REC")!!)
                            .commit()
                        doBack = false;
                    }
                    if (supportFragmentManager.findFragmentByTag("FULLSCREEN_PLAYER_FRAGMENT") != null) {
                        LogHelper.d(TAG, "backbutton -> podcast detail found from TAB_1")
                        supportFragmentManager
                            .beginTransaction()
                            .setCustomAnimations(
                                R.anim.soundis_slide_in_from_left,
                                R.anim.soundis_slide_out_to_left
                            )
                            .remove(supportFragmentManager.findFragmentByTag("FULLSCREEN_PLAYER_FRAGMENT")!!)
                            .commit()
                        doBack = false;
                    }
                }

                /**
                 * Here we handle back press from the CATCH UP list fragment
                 */
                if (supportFragmentManager.findFragmentByTag("CATCHUP_RADIO_LIST_FRAGMENT") != null && currentTab == 0) {
                    // Inside the catch-up list, an open PODCAST_EMISIUNE_DETAILS_FRAGMENT is
                    // closed first; the list itself closes only on a press when no such detail is
                    // open.
                    if (supportFragmentManager.findFragmentByTag("PODCAST_EMISIUNE_DETAILS_FRAGMENT") != null) {
                        LogHelper.d(TAG, "backbutton -> Catch up -> podcast detail found")
                        supportFragmentManager
                            .beginTransaction()
                            .setCustomAnimations(
                                R.anim.soundis_slide_in_from_left,
                                R.anim.soundis_slide_out_to_left
                            )
                            .remove(supportFragmentManager.findFragmentByTag("PODCAST_EMISIUNE_DETAILS_FRAGMENT")!!)
                            .commit()
                    } else {
                        LogHelper.d(TAG, "backbutton -> Catch up found")
                        supportFragmentManager
                            .beginTransaction()
                            .setCustomAnimations(
                                R.anim.soundis_slide_in_from_left,
                                R.anim.soundis_slide_out_to_left
                            )
                            .remove(supportFragmentManager.findFragmentByTag("CATCHUP_RADIO_LIST_FRAGMENT")!!)
                            .commit()
                    }
                    doBack = false;
                }

                /**
                 * Here we handle back press from the SEE ALL fragment
                 */
                if (supportFragmentManager.findFragmentByTag("SEE_ALL_SCREEN") != null && currentTab == 0) {
                    if (supportFragmentManager.findFragmentByTag("SEE_ALL_SCREEN") != null) {
                        LogHelper.d(TAG, "backbutton -> See all -> see all found")
                        supportFragmentManager
                            .beginTransaction()
                            .setCustomAnimations(
                                R.anim.soundis_slide_in_from_left,
                                R.anim.soundis_slide_out_to_left
                            )
                            .remove(supportFragmentManager.findFragmentByTag("SEE_ALL_SCREEN")!!)
                            .commit()
                        // Removing the see-all screen also makes the tab bar visible again.
                        binding.tabs.visibility = View.VISIBLE
                    }
                    doBack = false;
                }

                /**
                 * Here we handle back press from the tab 1 latest audios fragment
                 */
                if (supportFragmentManager.findFragmentByTag("PODCAST_LATEST_AUDIO_FRAGMENT") != null) {
                    // The latest-audio fragment is removed only from tab 1; on other tabs this
                    // block leaves doBack unchanged.
                    if ((supportFragmentManager.findFragmentByTag("PODCAST_LATEST_AUDIO_FRAGMENT") != null && currentTab == 1)) {
                        LogHelper.d(
                            TAG,
                            "backbutton -> podcast latest audios fragment -> podcast latest audios fragment found from TAB_1"
                        )
                        supportFragmentManager
                            .beginTransaction()
                            .setCustomAnimations(
                                R.anim.soundis_slide_in_from_left,
                                R.anim.soundis_slide_out_to_left
                            )
                            .remove(supportFragmentManager.findFragmentByTag("PODCAST_LATEST_AUDIO_FRAGMENT")!!)
                            .commit()
                        doBack = false;
                    }
                }

                /**
                 * Here we handle back press from the playlists tab when no playlist detail is shown
                 */
                if (currentTab == 2 && supportFragmentManager.findFragmentByTag("PLAYLIST_DETAILS_FRAGMENT") == null) {
                    // With no playlist detail open, back on tab 2 returns to tab 0 rather than
                    // popping the back stack.
                    LogHelper.d(TAG, "backbutton -> FRAGMENT_TAB_3")
                    binding.tabs.getTabAt(0)?.select()
                    doBack = false
                }

                // Fallback when nothing above claimed the press: pop the back stack, then select
                // tab 0, or move the task to the background if tab 0 is already selected. Example:
                // on the downloads tab with no overlays, the first press selects tab 0 and the
                // second press moves the app to the background.
                if (doBack) {
                    supportFragmentManager.popBackStack()
                    LogHelper.d(TAG, "backbutton -> no condition met, currentTab=${binding.tabs.selectedTabPosition}")
                    val currentTab =
                        binding.tabs.selectedTabPosition
                    if (currentTab != 0)
                        binding.tabs.getTabAt(0)?.select()
                    else
                        moveTaskToBack(true)
                }

            }
        }
        // Register the callback to the lifecycle of this activity
        onBackPressedDispatcher.addCallback(this, backCallback)
    }

    /**
     * Assigned in onCreate before it is added to onBackPressedDispatcher with this activity as
     * lifecycle owner, so the dispatcher drops it when the activity is destroyed.
     */
    private lateinit var backCallback : OnBackPressedCallback

    private fun createNotificationChannel() {
        val name = "Important Notification Channel"
        val descriptionText = "This notification contains important announcement, etc."
        val importance = NotificationManager.IMPORTANCE_HIGH
        // Creating a channel whose id already exists keeps its importance, so a repeat call on
        // each onCreate only updates the name and description.
        val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
        mChannel.description = descriptionText
        notificationManager.createNotificationChannel(mChannel)
    }

    lateinit var apiRequest: ApiRequest

    /**
     * Replaces whatever is in coordinator_container with the web view, without adding to the back
     * stack. The back handler removes it by its WEB_VIEW_FRAGMENT_MENU tag, but only while the
     * account tab is selected.
     */
    fun openWebView(url: String) {
        var webViewData = WebViewData()
        webViewData.url = url
        var webViewFragment = WebViewFragment.newInstance(webViewData)
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                R.anim.soundis_slide_in_from_left,
                R.anim.soundis_slide_out_to_left

            )
            replace(R.id.coordinator_container, webViewFragment, "WEB_VIEW_FRAGMENT_MENU")
            commit()
        }
    }

    fun openUserProfile(tempToken: String) {
        // The token is placed directly after the profile route and followed by ?app=1, with no
        // encoding here, so it must already be fit for a URL; the result opens through
        // openWebView.
        openWebView(getString(R.string.base_reset_pass_url) + getString(R.string.route_profile) + tempToken + "?app=1")
    }

    /**
     * Holds the additional data of the last notification tapped while online; null until such a
     * tap arrives.
     */
    var notificationData: JSONObject? = null

    /**
     * Each of these fragment references is set by its fragment through the matching setter below.
     * Reading one before that throws, so the receivers, the back handler and the download-history
     * code assume the fragments have registered.
     */
    lateinit var playerBarFragment: PlayerBarFragment
    lateinit var radioScreenTab1Fragment: RadioScreenTab1Fragment
    lateinit var fragmentTab1Fragment: FragmentTab1
    lateinit var playlistFragment: PlaylistListFragment

    fun setPlayerController(playerBarFragment: PlayerBarFragment) {
        this.playerBarFragment = playerBarFragment
    }

    /**
     * False until the player bar's view has registered itself through setPlayerController.
     */
    fun isPlayerBarFragmentInitialized() = ::playerBarFragment.isInitialized

    fun setRadioScreenTab1Controller(radioScreenTab1Fragment: RadioScreenTab1Fragment) {
        this.radioScreenTab1Fragment = radioScreenTab1Fragment
    }

    fun setFragmentTab1Controller(fragmentTab1: FragmentTab1) {
        fragmentTab1Fragment = fragmentTab1
    }

    fun setPlaylistListFragment(playlistFragment: PlaylistListFragment) {
        this.playlistFragment = playlistFragment
    }

    /**
     * Set by setPodcastDetailsController; within this code, only the back handler's log reads it.
     */
    lateinit var podcastDetailFragment: PodcastDetailFragment

    fun setPodcastDetailsController(podcastDetailFragment: PodcastDetailFragment) {
        this.podcastDetailFragment = podcastDetailFragment
        // Tints the type label and the all-seasons icon with the active color. If the fragment's
        // binding is null, nothing is tinted, but the reference is still stored.
        podcastDetailFragment._binding?.fragmentPodcastDetail?.findViewById<TextView>(R.id.myImageViewTextType)
            ?.setTextColor(color.toColorInt())
        podcastDetailFragment._binding?.fragmentPodcastDetail?.findViewById<ImageView>(R.id.all_season_icon)?.setColorFilter(
            color.toColorInt(), android.graphics.PorterDuff.Mode.SRC_IN
        )
    }

    // Registered in onCreate and unregistered in onDestroy.
    private val trackChangedReceiver = trackHasChanged()
    /**
     * Built when the activity object is constructed, so the same receiver instances are used for
     * registration in onCreate and unregistration in onDestroy.
     */
    private val trackFinishedReceiver = trackHasFinished()

    /**
     * Receiver for the track-finished broadcast; resyncs the player bar
     */
    private fun trackHasFinished(): BroadcastReceiver {

        // Calls checkPlayingStateAndSync on the player bar one second after the broadcast, on the
        // main looper; playerBarFragment must be set by then.
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                runOnUiThread {
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(
                        Runnable { playerBarFragment.checkPlayingStateAndSync(null) },
                        1000
                    ) // 1000 milliseconds delay

                }

            }
        }
    }

    /**
     * Receiver for the track-changed broadcast; refreshes the live radio screen
     */
    private fun trackHasChanged(): BroadcastReceiver {

        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                runOnUiThread {
                    val handler = Handler(Looper.getMainLooper())
                    // The first delayed task only logs the station uuid when the broadcast carries
                    // one; the second, also one second later, refreshes the live radio screen.
                    handler.postDelayed(Runnable {

                        val uuid: String? = intent.getStringExtra("uuid")
                        if (uuid != null) {
                            LogHelper.d(TAG, "uuid of station is $uuid")
                        }

                    }, 1000) // 1000 milliseconds delay

                }
                runOnUiThread {
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({

                        // radioScreenTab1Fragment must have registered through
                        // setRadioScreenTab1Controller before this runs.
                        radioScreenTab1Fragment.refreshData()
                    }, 1000) // 1000 milliseconds delay

                }
            }
        }
    }

    /**
     * Offline layout: a single page titled tab_text_4 with the downloads icon. The adapter also
     * receives the current connection state, which is false on this path, and false for playlists.
     */
    fun generateTabsWithoutInternet() {
        val adapter = SectionsPagerAdapter(
            this, supportFragmentManager, arrayOf(
                R.string.tab_text_4,
            ), checkInternetConnection(), false
        )
        binding.viewPager.adapter = adapter
        binding.viewPager.offscreenPageLimit = 1

        binding.tabs.setupWithViewPager(binding.viewPager)
        val tabIcon = binding.tabs.getTabAt(0)
        tabIcon?.setIcon(tabIcons[3])

    }

    /**
     * Null until isPlaylistEmpty runs; generateTabsWithInternet and the back handler both branch
     * on it.
     */
    var hasPlaylist: Boolean? = null

    lateinit var shoutFramentContainer: FragmentContainerView

    /**
     * Stores whether the list has entries: an empty list sets hasPlaylist to false, one or more
     * entries set it to true. Call it before generateTabsWithInternet.
     */
    fun isPlaylistEmpty(playlists: List<Playlist>) {
        LogHelper.d("hasPlaylists", "isPlaylistEmpty")
        hasPlaylist = playlists.isNotEmpty()
    }

    fun generateTabsWithInternet() {
        LogHelper.d("hasPlaylists", hasPlaylist.toString())
        var sectionsPagerAdapter: SectionsPagerAdapter? = null
        // While hasPlaylist is still null, no adapter is built, the pager gets a null adapter, and
        // no icons are set.
        if (hasPlaylist != null) {
            // Five titles with playlists and four without; tab_text_3 is the title left out.
            sectionsPagerAdapter = if (hasPlaylist == true) {
                SectionsPagerAdapter(
                    this,
                    supportFragmentManager,
                    arrayOf(
                        R.string.tab_text_1,
                        R.string.tab_text_2,
                        R.string.tab_text_3,
                        R.string.tab_text_4,
                        R.string.tab_text_5
                    ),
                    checkInternetConnection(),
                    hasPlaylist!!
                )
            } else {
                SectionsPagerAdapter(
                    this,
                    supportFragmentManager,
                    arrayOf(
                        R.string.tab_text_1,
                        R.string.tab_text_2,
                        R.string.tab_text_4,
                        R.string.tab_text_5
                    ),
                    checkInternetConnection(),
                    hasPlaylist!!
                )
            }
        }
        binding.viewPager.adapter = sectionsPagerAdapter

        // Keeps up to five pages on each side alive, so with at most five tabs every page stays
        // created while switching.
        binding.viewPager.offscreenPageLimit = 5

        binding.tabs.setupWithViewPager(binding.viewPager)
        if (hasPlaylist != null) {
            if (hasPlaylist == true) {
                binding.tabs.getTabAt(0)?.setIcon(tabIcons[0])
                binding.tabs.getTabAt(1)?.setIcon(tabIcons[1])
                binding.tabs.getTabAt(2)?.setIcon(tabIcons[2])
                binding.tabs.getTabAt(3)?.setIcon(tabIcons[3])
                binding.tabs.getTabAt(4)?.setIcon(tabIcons[4])
            } else {
                // Without playlists, the playlist icon at index 2 is skipped, so tabs 2 and 3 take
                // the downloads and account icons.
                binding.tabs.getTabAt(0)?.setIcon(tabIcons[0])
                binding.tabs.getTabAt(1)?.setIcon(tabIcons[1])
                binding.tabs.getTabAt(2)?.setIcon(tabIcons[3])
                binding.tabs.getTabAt(3)?.setIcon(tabIcons[4])
            }
        }
    }

    /**
     * Returns a Stream from a $list with the $stream_id ID
     */
    fun getStreamById(stream_id: Int?): Stream? {
        // Matches by equality, so a null stream_id finds nothing unless a stream's id is also
        // null; no match returns null.
        return streamList.find { it.id == stream_id }
    }

    /**
     * Returns the position of the stream with the $stream_id ID
     */
    fun getStreamIndex(stream_id: Int?): Int {
        // A missing id makes getStreamById return null, and indexOf then gives -1. Example: ids
        // [5, 9] give 1 for 9 and -1 for 7.
        return streamList.indexOf(getStreamById(stream_id))
    }


    /**
     * Indexed by position: 0 live, 1 podcasts, 2 playlist, 3 downloads, 4 account. The tab
     * builders pick from it by these indexes.
     */
    private val tabIcons = intArrayOf(
        R.drawable.soundis_ic_live_tab,
        R.drawable.soundis_ic_podcasts_tab,
        R.drawable.ic_playlist,
        R.drawable.soundis_ic_downloads_tab,
        R.drawable.soundis_ic_account_tab
    )

    var totalTimeOfDownload = 0

    var totalSizeOfDownload: Long = 0

    /**
     * Set only once the binder arrives. After onServiceDisconnected, isBound is false.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            val binder = service as AudioLibraryService.LocalBinder
            // Runs on the main thread some time after bindService. audioLibraryService becomes
            // usable only from here, and isBound marks that.
            audioLibraryService = binder.getService()
            LogHelper.d("CastService", "is audio bound")
            isBound = true
        }

        // Called when the service's process goes away; audioLibraryService keeps the old
        // reference, but isBound turns false.
        override fun onServiceDisconnected(arg0: ComponentName?) {
            LogHelper.d("CastService", "is audio unbound")
            isBound = false
        }
    }

    /**
     * Caches replaced as a whole by updatePlaylists and updatePodcasts. Lookups by id scan them in
     * order and return null when nothing matches, including before the first update.
     */
    private val playlists = mutableListOf<Playlist>()
    private val podcasts = mutableListOf<Podcast>()

    fun getPlaylistById(playlistId: Int): Playlist? {
        return playlists.find { it.id == playlistId }
    }

    fun getPodcastById(podcastId: Int): Podcast? {
        return podcasts.find { it.id == podcastId }
    }

    fun updatePlaylists(newPlaylists: List<Playlist>) {
        // Clears before adding, so the cache holds exactly the latest list; passing an empty list
        // empties it.
        playlists.clear()
        playlists.addAll(newPlaylists)
    }

    fun updatePodcasts(newPodcasts: List<Podcast>) {
        podcasts.clear()
        podcasts.addAll(newPodcasts)
    }

    fun getEpisodByUUID(uuid: String): PodcastSeason.PodcastEpisode? {
        // Searches only the download history, so an episode that was never downloaded returns
        // null.
        return downloadHistory.find { it.uuid == uuid }
    }

    fun checkInternetConnection(): Boolean {
        // True only when an active network exists and reports connected; a null active network
        // counts as offline.
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * Same pattern as serviceConnection for the cast service; castService stays uninitialized
     * until this callback runs.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // Bound to LocalService, cast the IBinder and get LocalService instance.
            LogHelper.d("CastService", "is bound")
            val binder = service as CastService.LocalBinder
            castService = binder.getService()
            isCastBound = true
        }

        override fun onServiceDisconnected(arg0: ComponentName?) {
            LogHelper.d("CastService", "is unbound")
            isCastBound = false
        }
    }

    /**
     * This method checks if the download history preference array contains the current episode
     */
    fun existInDownloadHistory(episode: PodcastSeason.PodcastEpisode): Boolean {
        // Compares by uuid, so two episode objects with the same uuid count as one entry.
        var index = downloadHistory.indexOfFirst { it.uuid == episode.uuid }
        return index >= 0
    }

    /**
     * Assigned in onCreate from preferences; the add and remove methods keep entries unique by
     * uuid and save after every change.
     */
    lateinit var downloadHistory: MutableList<PodcastSeason.PodcastEpisode>

    /**
     * This method adds the episode to the download download history collection and save this into pref
     */
    fun addEpisodeToDownloadHistory(episode: PodcastSeason.PodcastEpisode) {
        val cardTransparentActionEpisode =
            binding.root.findViewById<View>(R.id.card_transparent_action)
        // Adding an episode whose uuid is already listed only logs; the list, preferences and
        // Communicator are left unchanged.
        val index = downloadHistory.indexOfFirst { it.uuid == episode.uuid }
        if (index < 0) {
            downloadHistory.add(episode)
            // The list is saved to preferences before the Communicator is notified with the
            // episode uuid.
            PreferencesHelper.saveDownloadHistory(this)
            val communicator = ViewModelProvider(this)[Communicator::class.java]
            val data = JSONObject()
            data.put("episode_uuid", episode.uuid)
            communicator.addToDownloadHistory(data)
            LogHelper.d(TAG, "main act 2->add episode was added in collection")
        } else
            LogHelper.d(TAG, "main act 2-> episode was already present")
    }

    /**
     * This method remove the episode from the download download history collection and save this into pref
     */
    fun removeEpisodeFromDownloadHistory(
        episode: PodcastSeason.PodcastEpisode,
        card: CardRadioPlayFlat
    ) {
        val index = downloadHistory.indexOfFirst { it.uuid == episode.uuid }
        if (index >= 0) {
            // The file at localPath is deleted before the entry leaves the list, and the entry is
            // removed whatever deletePodcastFile returns.
            deletePodcastFile(java.io.File(episode.localPath))
            var index = downloadHistory.indexOfFirst { it.uuid == episode.uuid }
            downloadHistory.removeAt(index)
            PreferencesHelper.saveDownloadHistory(this)
            val communicator = ViewModelProvider(this)[Communicator::class.java]
            val data = JSONObject()
            data.put("episode_uuid", episode.uuid)
            communicator.removeFromDownloadHistory(data)
            // Resets the card to its not-downloaded look: the download icon is restored and the
            // extra label is hidden.
            card.findViewById<ImageView>(R.id.flat_card_action_icon)
                .setImageResource(R.drawable.soundis_icon_download)
            card.findViewById<TextView>(R.id.flat_card_cool_stuff).visibility = View.GONE
            // Records a delete_podcast analytics event with the podcast and episode titles as
            // parameters.
            FirebaseAnalytics.getInstance(this)
                .logEvent("delete_podcast", Bundle().apply {
                    putString("podcast", episode.podcast_title)
                    putString("episode", episode.title)
                })
            // Stops playback through the player bar, which must have registered via
            // setPlayerController.
            playerBarFragment.stopEverything()
        }
    }

    /**
     * Deletes a local file from both storage and the MediaStore files table
     */
    fun deletePodcastFile(file: java.io.File): Boolean {
        val resolver = contentResolver
        var vanished = false
        try {
            // Removes the MediaStore files row whose DATA column equals the path. An
            // IllegalArgumentException or SecurityException leaves vanished false.
            vanished =
                ((resolver.delete(
                    MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?",
                    arrayOf(file.path)
                )) > 0)
        } catch (e: IllegalArgumentException) {
        } catch (ignored: SecurityException) {
        }
        // The non-short-circuit or still deletes a remaining file even after a MediaStore row was
        // removed. Example: one row deleted and file.delete() failing returns true; no row and no
        // file returns false.
        return if (file.exists()) vanished or file.delete() else vanished
    }

    /**
     * Starts the image and audio download of the episode and adds it to the download history
     */
    fun downloadFile(
        episode: PodcastSeason.PodcastEpisode,
        card: CardRadioPlayFlat
    ): Boolean {

        // Starts the image call and then the audio call through ApiRequest. The Communicator is
        // notified right after both calls return, and the method returns true in every case. The
        // episode is not added to downloadHistory here.
        apiRequest?.downloadImage(episode)
        apiRequest?.downloadFile(episode, card)
        val communicator = ViewModelProvider(this)[Communicator::class.java]
        val data = JSONObject()
        data.put("episode_uuid", episode.uuid)
        communicator.addToDownloadHistory(data)

        return true
    }

    /**
     * Second download method
     */
    fun downloadFileFromLatest(
        episode: PodcastSeason.PodcastEpisode,
        latestAudiosFragment: ConstraintLayout
    ): Boolean {
        // Makes the same two kinds of ApiRequest calls as downloadFile, but passes the
        // latest-audios layout and does not notify the Communicator; always returns true.
        apiRequest?.downloadImage(episode)
        apiRequest?.downloadFileFromLatest(episode, latestAudiosFragment)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        LogHelper.d(TAG, "destroying main activity")
        // Unbinding is skipped once a connection has reported disconnected, because the flag was
        // cleared there.
        if (isBound) {
            unbindService(serviceConnection)
            isBound = false
        }
        if (isCastBound) {
            unbindService(connection)
            isCastBound = false
        }
        // Stops the Pusher foreground service started by setUpPusher whenever this activity is
        // destroyed.
        stopService(Intent(this, PusherForegroundService::class.java))
        // Only the callback stored in networkCallback is unregistered here; a failure is logged
        // instead of thrown.
        networkCallback?.let {
            try {
                connectivityManager.unregisterNetworkCallback(it)
            } catch (networkCallbackError: Exception) {
                LogHelper.d(TAG, networkCallbackError)
            }
        }
        LocalBroadcastManager.getInstance(application).unregisterReceiver(trackChangedReceiver)
        LocalBroadcastManager.getInstance(application).unregisterReceiver(trackFinishedReceiver)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Serializes the config with Gson and hands the JSON to the foreground service, then wires the
     * shout callbacks. shoutFramentContainer must already be assigned, which only the online path
     * of onCreate does.
     */
    fun setUpPusher(pusherConfig: PusherConfig) {
        LogHelper.d("Pusher", "am pusher config din api " + pusherConfig)
        val pusherJson = Gson().toJson(pusherConfig)
        startPusherServiceSafely(pusherJson)

        val activity = this

        // Shout listeners: forward shout events to the Communicator and show or hide the shout container.
        AudioStreamsRepository.setShoutListeners(
            { data ->
                ViewModelProvider(activity)[Communicator::class.java].newShout(data)
                // The views change only when the shoutbox icon exists in the current layout;
                // otherwise only the Communicator receives the shout.
                activity.runOnUiThread {
                    if (activity.findViewById<View>(R.id.shoutbox_icon) !== null) {
                        activity.findViewById<View>(R.id.shoutbox_icon).visibility = View.VISIBLE
                        LogHelper.w(
                            "SHOUT",
                            "shout icon ACTIVITY " + activity.findViewById<View>(R.id.shoutbox_icon)
                                .toString()
                        )
                        activity.shoutFramentContainer.visibility = View.VISIBLE
                        LogHelper.w("SHOUT", "make shout visible ACTIVITY")
                    }
                }
            },
            { payload ->
                activity.runOnUiThread {
                    LogHelper.w("SHOUT", "rowan shout-ended = " + payload)
                    // Ending a shout always hides the container, whether or not the icon was found
                    // when the shout started.
                    ViewModelProvider(activity)[Communicator::class.java].endShout(payload)
                    activity.shoutFramentContainer.visibility = View.GONE
                }
            }
        )
    }

    /**
     * Starting with Android 13, notifications must be enabled to show any foreground notification,
     * so we check the notifications-enabled state before starting the service.
     * We also ensure the channel exists (IMPORTANCE_LOW).
     */
    private fun ensureChannel(context: Context) {
        val nm = context.getSystemService(NotificationManager::class.java)
        // Creates the low-importance channel only when it does not exist yet, so later calls leave
        // it as it is.
        if (nm.getNotificationChannel("radio_pusher_channel") == null) {
            nm.createNotificationChannel(
                NotificationChannel(
                    "radio_pusher_channel",
                    "Pusher Foreground Service",
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
    }

    private fun canPostNotifications(ctx: Context): Boolean {
        // API 33+ requires POST_NOTIFICATIONS to show any notification (including FGS notif).
        val nm = ctx.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Below API 33 this always returns true; from 33 on it follows whether the user allows
        // notifications for the app.
        return if (Build.VERSION.SDK_INT >= 33) nm.areNotificationsEnabled() else true
    }

    /**
     * The channel is ensured first, then the notification state is checked. When notifications are
     * off, the method returns without starting the service.
     */
    private fun startPusherServiceSafely(pusherJson: String) {
        ensureChannel(this)

        if (!canPostNotifications(this)) {
            LogHelper.w("Pusher", "Notifications disabled or permission missing on API 33+; not starting FGS.")
            return
        }

        // The config travels as a JSON string under the EXTRA_PUSHER_CONFIG_JSON extra.
        val i = Intent(this, PusherForegroundService::class.java)
            .putExtra("EXTRA_PUSHER_CONFIG_JSON", pusherJson)

        // ContextCompat uses the foreground start on API 26 and later, where the started service
        // must call startForeground shortly after starting.
        ContextCompat.startForegroundService(this, i)
    }
}
