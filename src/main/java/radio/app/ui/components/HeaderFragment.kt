/*
 * Builds the header bar shown inside many screens. It sets the title and back button according to
 * whichever parent fragment hosts it, and it reacts to events posted on the activity-scoped
 * Communicator view model. onCreateView inflates the binding and reads the active stream color
 * from preferences. It then registers two observers on that same view model, both tied to
 * viewLifecycleOwner: one toggles the shoutbox icon on newShout and endShout events, the other
 * recolors the host MainActivity2 tab bar on tabPosition events. Click listeners are wired
 * afterwards in onViewCreated, and the header must sit inside a parent fragment because setup
 * calls requireParentFragment.
 */
package radio.app.ui.components

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import com.google.gson.Gson
import kotlin.jvm.JvmStatic
import radio.app.MainActivity2
import radio.app.R
import radio.app.communicator.Communicator
import radio.app.communicator.Datas
import radio.app.databinding.FragmentHeaderBinding
import radio.app.helpers.LogHelper
import radio.app.helpers.PreferencesHelper
import radio.app.models.ShoutModel
import radio.app.ui.main.CatchUpRadioListFragment
import radio.app.ui.main.FragmentTab1
import radio.app.ui.main.FragmentTab2
import radio.app.ui.main.FragmentTab3
import radio.app.ui.main.FragmentTab4
import radio.app.ui.main.PlaylistListFragment
import radio.app.ui.main.PodcastDetailFragment
import radio.app.ui.main.PodcastLatestAudiosFragment
import radio.app.ui.main.SeeAllScreen
import radio.app.ui.main.WebViewFragment

/**
 * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class HeaderFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null

    private var TAG = LogHelper.makeLogTag(HeaderFragment::class.java)
/**
 * Last shout parsed from a newShout or endShout event; in the code here it only feeds the debug
 * log of its cover file name.
 */
private var shout: ShoutModel? = null
        /**
         * Last tab index from a tabPosition event, kept as a string so tabStreamColor can compare
         * it with "0" to "4". It is lateinit, but every read follows the assignment in the same
         * callback.
         */
        lateinit var position: String
    /**
     * Active stream color string from PreferencesHelper, handed to Color.parseColor. It is
     * lateinit and is set in onCreateView only when context is non-null, then reloaded on every
     * Communicator event.
     */
    lateinit var color: String
    
    private var _binding: FragmentHeaderBinding? = null
    /**
     * Only valid from onCreateView, which assigns _binding, until onDestroyView clears it. Reading
     * it while _binding is null throws NullPointerException.
     */
    private val binding get() = _binding!!
    private var navController: NavController? = null

    /**
     * Reads param1 and param2 back from the arguments set by newInstance; with no arguments both
     * stay null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates without attaching (false), because the fragment manager adds the returned root
        // to container itself.
        _binding = FragmentHeaderBinding.inflate(inflater, container, false)
        val root: View = binding.root
        // Loads the color before the observers are registered, so a callback that arrives at once
        // already has a value.
        if (context != null) {
            color = PreferencesHelper.getActiveStreamColor(requireContext())
        }


        // Both observers need viewLifecycleOwner, which exists only from onCreateView on. They are
        // removed when the view is destroyed and registered again on the next onCreateView.
        tabStreamColor(viewLifecycleOwner)
        // Must run after _binding is assigned, because it writes the title and back button views
        // right away.
        chooseComponentsOfHeader()
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are attached here, after onCreateView has set _binding, so every binding
        // access inside addListeners is valid.
        addListeners()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets the destroyed view be freed while this fragment lives on.
        _binding = null
    }

    /**
     * Registers the shout observer, then configures the header once for the current parent
     * fragment. Parent types are tested in a fixed order and the first match wins; a parent not
     * listed leaves the header as inflated. Example: inside PodcastLatestAudiosFragment the back
     * button becomes visible and the title reads "Latest audios". Inside RadioScreenTab1Fragment
     * only the shoutbox icon changes, to INVISIBLE, which unlike GONE keeps its layout space.
     * requireParentFragment throws IllegalStateException when the header is not nested in another
     * fragment.
     */
    fun chooseComponentsOfHeader() {
        // ViewModelProvider keyed on the activity returns one Communicator per activity, shared
        // with any caller that uses the same activity as owner, so events posted there reach this
        // header.
        val model =
            ViewModelProvider(context as AppCompatActivity).get(
                Communicator::class.java
            )

        // Shows or hides the shoutbox icon when a shout starts or ends
        model.data.observe(viewLifecycleOwner, Observer<Datas> { datas ->

            if (datas.event.equals("newShout")) {
                // datas.data is turned into text and parsed as JSON into a ShoutModel; a payload
                // Gson cannot parse makes fromJson throw inside the observer.
                shout = Gson().fromJson(datas.data.toString(), ShoutModel::class.java)

                // Only the parent types in this chain show the icon. Under
                // CatchUpRadioListFragment, WebViewFragment, RadioScreenTab1Fragment or any other
                // parent, a new shout leaves it unchanged. The icon is found by id through the
                // root view rather than through a binding field.
                if (requireParentFragment() is FragmentTab2) {
                    LogHelper.d(TAG, "marin shout image " + shout?.show?.list_cover?.filename)
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility =
                        View.VISIBLE
                } else if (requireParentFragment() is FragmentTab3) {
                    LogHelper.d(TAG, "marin shout image " + shout?.show?.list_cover?.filename)
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility =
                        View.VISIBLE
                } else if (requireParentFragment() is FragmentTab4) {
                    LogHelper.d(TAG, "marin shout image " + shout?.show?.list_cover?.filename)
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility =
                        View.VISIBLE
                } else if (requireParentFragment() is SeeAllScreen) {
                    LogHelper.d(TAG, "marin shout image " + shout?.show?.list_cover?.filename)
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility =
                        View.VISIBLE
                } else if (requireParentFragment() is PodcastDetailFragment) {
                    LogHelper.d(TAG, "marin shout image " + shout?.show?.list_cover?.filename)
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility =
                        View.VISIBLE
                } else if (requireParentFragment() is PodcastLatestAudiosFragment) {
                    LogHelper.d(TAG, "marin shout image " + shout?.show?.list_cover?.filename)
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility =
                        View.VISIBLE
                } else if (requireParentFragment() is FragmentTab1) {
                    LogHelper.d(TAG, "marin shout image " + shout?.show?.list_cover?.filename)
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility =
                        View.VISIBLE
                } else if (requireParentFragment() is PlaylistListFragment) {
                    // The playlist parents show the icon without writing the debug log.
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility =
                        View.VISIBLE
                } else if (requireParentFragment() is PlaylistDetailsFragment) {
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility =
                        View.VISIBLE
                }

            }
            // Mirror of the newShout branch for the same parent types. It uses GONE, so the hidden
            // icon frees its layout space, and shout is still overwritten with this event's
            // payload.
            if (datas.event.equals("endShout")) {
                shout = Gson().fromJson(datas.data.toString(), ShoutModel::class.java)

                if (requireParentFragment() is FragmentTab2) {
                    LogHelper.d(TAG, "marin shout image " + shout?.show?.list_cover?.filename)
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility = View.GONE
                } else if (requireParentFragment() is FragmentTab3) {
                    LogHelper.d(TAG, "marin shout image " + shout?.show?.list_cover?.filename)
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility = View.GONE
                } else if (requireParentFragment() is FragmentTab4) {
                    LogHelper.d(TAG, "marin shout image " + shout?.show?.list_cover?.filename)
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility = View.GONE
                } else if (requireParentFragment() is SeeAllScreen) {
                    LogHelper.d(TAG, "marin shout image " + shout?.show?.list_cover?.filename)
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility = View.GONE
                } else if (requireParentFragment() is PodcastDetailFragment) {
                    LogHelper.d(TAG, "marin shout image " + shout?.show?.list_cover?.filename)
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility = View.GONE
                } else if (requireParentFragment() is PodcastLatestAudiosFragment) {
                    LogHelper.d(TAG, "marin shout image " + shout?.show?.list_cover?.filename)
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility = View.GONE
                } else if (requireParentFragment() is FragmentTab1) {
                    LogHelper.d(TAG, "marin shout image " + shout?.show?.list_cover?.filename)
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility = View.GONE
                } else if (requireParentFragment() is PlaylistListFragment) {
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility = View.GONE
                } else if (requireParentFragment() is PlaylistDetailsFragment) {
                    binding.root.findViewById<CardView>(R.id.shoutbox_icon).visibility = View.GONE
                }

            }

            if (datas.event.equals("playEvent")) {
                context
            }
        })

        if (requireParentFragment() is PodcastDetailFragment) {
            LogHelper.d(TAG, "is podcast fragment")
            binding.backMenuButton.visibility = View.VISIBLE
            binding.headerTextTitle.text = getString(R.string.label_view_podcasts)
               binding.root.requestLayout()
        } else if (requireParentFragment() is CatchUpRadioListFragment) {
            binding.backMenuButton.visibility = View.VISIBLE
            binding.headerTextTitle.text = getString(R.string.label_view_podcasts_emisiuni)
           binding.root.requestLayout()
        } else if (requireParentFragment() is WebViewFragment) {
            binding.backMenuButton.visibility = View.VISIBLE
            // WebViewFragment gets a back button but an empty title.
            binding.headerTextTitle.text = ""
           binding.root.requestLayout()
        } else if (requireParentFragment() is FragmentTab2) {
            binding.backMenuButton.visibility = View.VISIBLE
            binding.headerTextTitle.text = getString(R.string.label_view_podcasts)
        } else if (requireParentFragment() is FragmentTab3) {
            // Besides setting the title, this parent makes the header ask the host MainActivity2
            // to check the connection each time the header view is created; the cast throws
            // ClassCastException under any other activity.
            binding.headerTextTitle.text = getString(R.string.label_view_downloads)
            binding.backMenuButton.visibility = View.VISIBLE
            (activity as MainActivity2).checkInternetConnection()

        } else if (requireParentFragment() is FragmentTab4) {
            binding.headerTextTitle.text = "Account"
            binding.backMenuButton.visibility = View.VISIBLE
        } else if (requireParentFragment() is SeeAllScreen) {
            binding.headerTextTitle.text = "All streams"
            binding.backMenuButton.visibility = View.VISIBLE
            binding.root.requestLayout()
        } else if (requireParentFragment() is PodcastLatestAudiosFragment) {
            binding.headerTextTitle.text = "Latest audios"
            binding.backMenuButton.visibility = View.VISIBLE
            binding.root.requestLayout()
        } else if (requireParentFragment() is RadioScreenTab1Fragment) {
            binding.shout.shoutboxIcon.visibility = View.INVISIBLE
        } else if (requireParentFragment() is PlaylistListFragment) {
            binding.headerTextTitle.text = "Playlists"
            binding.backMenuButton.visibility = View.VISIBLE
            binding.root.requestLayout()
        } else if (requireParentFragment() is PlaylistDetailsFragment) {
            binding.headerTextTitle.text = "Playlists"
            binding.backMenuButton.visibility = View.VISIBLE
            binding.root.requestLayout()
        }
    }


    fun addListeners() {
        LogHelper.d(TAG, "header back button is visibile " + binding.backMenuButton.isClickable)
        // Delegates to the activity's back handling, so this button acts like the system back
        // button.
        binding.backMenuButton.setOnClickListener {
            LogHelper.d(TAG, "backbutton -> header back pressed")
            requireActivity().onBackPressed()
        }

        // Hides MainActivity2's tab bar and adds a SeeAllScreen into the fragment_tab1 container
        // under the tag SEE_ALL_SCREEN. add keeps the current fragment underneath instead of
        // replacing it, no back stack entry is added here, and each click commits a new
        // SeeAllScreen instance.
        binding.seeAllStreams.setOnClickListener {
            LogHelper.d(TAG, "SEE ALL STREAMS")
            (activity as MainActivity2).binding.tabs.visibility = View.GONE
            val fragmentSeeAllScreen = SeeAllScreen()
            requireActivity().supportFragmentManager.beginTransaction()?.apply {
                // The same slide-in animation is passed for both enter and exit.
                setCustomAnimations(
                    R.anim.soundis_slide_in_from_left,
                    R.anim.soundis_slide_in_from_left
                )
                add(R.id.fragment_tab1, fragmentSeeAllScreen, "SEE_ALL_SCREEN")
                commit()
            }
        }

        // Reveals the activity-level shout_fragment_container; nothing in this fragment hides it
        // again.
        binding.shout.shoutboxIcon.setOnClickListener {
            requireActivity().findViewById<View>(R.id.shout_fragment_container).visibility =
                View.VISIBLE
            LogHelper.d(TAG, "marin shout click")
        }
    }

    // Tints the selected tab in the active stream color and clears the other tabs
    fun tabStreamColor(viewLifeCycle: LifecycleOwner) {
        // This is the same activity-scoped Communicator used in chooseComponentsOfHeader, so this
        // observer receives the same events but acts only on tabPosition.
        val model = ViewModelProvider(context as AppCompatActivity).get(
            Communicator::class.java
        )
        // The caller passes viewLifecycleOwner, so this observer lives exactly as long as the
        // header's view.
        model.data.observe(viewLifeCycle, Observer<Datas> { datas ->

            if (context != null) {
                // The color is reloaded on every event, not only on tabPosition, so a tint uses
                // the color stored at the moment the tab changes.
                color = PreferencesHelper.getActiveStreamColor(requireContext())
            }


            if (datas.event.equals("tabPosition")) {

                // The index arrives under the key tab_position and is turned into a string, for
                // example 2 becomes "2". Values outside 0 to 4 match no branch and change nothing.
                position = datas.data.getInt("tab_position").toString()
                // Each branch clears the color filter on the other tab icons, then sets white text
                // for unselected tabs and the stream color for the selected one. It then tints the
                // selected icon with SRC_IN, which keeps the icon's shape and replaces its colors.
                // Example: position "2" clears tabs 1, 0 and 3, then tints tab 2.
                if (position.equals("0")) {
                    if ((activity as MainActivity2).binding.tabs.getTabAt(1)?.icon != null) {
                        (activity as MainActivity2).binding.tabs.getTabAt(1)?.icon?.clearColorFilter();
                    }
                    if ((activity as MainActivity2).binding.tabs.getTabAt(2)?.icon !=null) {
                        (activity as MainActivity2).binding.tabs.getTabAt(2)?.icon?.clearColorFilter();
                    }
                    if ((activity as MainActivity2).binding.tabs.getTabAt(3)?.icon != null) {
                    (activity as MainActivity2).binding.tabs.getTabAt(3)?.icon?.clearColorFilter();
                }
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // read, such as one without the leading #. The catch logs the error and leaves
                    // the text colors and the selected icon as they were, while the other icons
                    // have already been cleared.
                    try {
                        (activity as MainActivity2).binding.tabs.setTabTextColors(
                            Color.WHITE,
                            Color.parseColor(
                                color
                            )
                        )
                        (activity as MainActivity2).binding.tabs.getTabAt(position.toInt())?.icon?.setColorFilter(
                            Color.parseColor(
                                color
                            ), PorterDuff.Mode.SRC_IN
                        );
                    } catch (e: Exception) {
                        LogHelper.d("Exception found", e)
                    }

                } else if (position.equals("1")) {
                    if ((activity as MainActivity2).binding.tabs.getTabAt(0)?.icon !=null) {
                        (activity as MainActivity2).binding.tabs.getTabAt(0)?.icon?.clearColorFilter();
                    }
                    if ((activity as MainActivity2).binding.tabs.getTabAt(2)?.icon !=null) {
                        (activity as MainActivity2).binding.tabs.getTabAt(2)?.icon?.clearColorFilter();
                    }

                    if ((activity as MainActivity2).binding.tabs.getTabAt(3)?.icon != null) {
                    (activity as MainActivity2).binding.tabs.getTabAt(3)?.icon?.clearColorFilter();
                }
                    try {
                        (activity as MainActivity2).binding.tabs.setTabTextColors(
                            Color.WHITE,
                            Color.parseColor(
                                color
                            )
                        )
                        (activity as MainActivity2).binding.tabs.getTabAt(position.toInt())?.icon?.setColorFilter(
                            Color.parseColor(
                                color
                            ), PorterDuff.Mode.SRC_IN
                        );
                    } catch (e: Exception) {
                        LogHelper.d("Exception found", e)
                    }
                } else if (position.equals("2")) {
                    if ((activity as MainActivity2).binding.tabs.getTabAt(1)?.icon !=null) {
                        (activity as MainActivity2).binding.tabs.getTabAt(1)?.icon?.clearColorFilter();
                    }
                    if ((activity as MainActivity2).binding.tabs.getTabAt(0)?.icon !=null) {
                        (activity as MainActivity2).binding.tabs.getTabAt(0)?.icon?.clearColorFilter();
                    }
                    if ((activity as MainActivity2).binding.tabs.getTabAt(3)?.icon != null) {
                    (activity as MainActivity2).binding.tabs.getTabAt(3)?.icon?.clearColorFilter();
                }

                    try {
                        (activity as MainActivity2).binding.tabs.setTabTextColors(
                            Color.WHITE,
                            Color.parseColor(
                                color
                            )
                        )
                        (activity as MainActivity2).binding.tabs.getTabAt(position.toInt())?.icon?.setColorFilter(
                            Color.parseColor(
                                color
                            ), PorterDuff.Mode.SRC_IN
                        );
                    } catch (e: Exception) {
                        LogHelper.d("Exception found", e)
                    }
                } else if (position.equals("3")) {
                    if ((activity as MainActivity2).binding.tabs.getTabAt(0)?.icon !=null) {
                        (activity as MainActivity2).binding.tabs.getTabAt(0)?.icon?.clearColorFilter();
                    }
                    if ((activity as MainActivity2).binding.tabs.getTabAt(1)?.icon !=null) {
                        (activity as MainActivity2).binding.tabs.getTabAt(1)?.icon?.clearColorFilter();
                    }
                    if ((activity as MainActivity2).binding.tabs.getTabAt(2)?.icon != null) {
                    (activity as MainActivity2).binding.tabs.getTabAt(2)?.icon?.clearColorFilter();
                }

                    try {
                        (activity as MainActivity2).binding.tabs.setTabTextColors(
                            Color.WHITE,
                            Color.parseColor(
                                color
                            )
                        )
                        (activity as MainActivity2).binding.tabs.getTabAt(position.toInt())?.icon?.setColorFilter(
                            Color.parseColor(
                                color
                            ), PorterDuff.Mode.SRC_IN
                        );
                    } catch (e: Exception) {
                        LogHelper.d("Exception found", e)
                    }
                } else if (position.equals("4")) {
                    // This branch clears four tabs, 0 to 3, before tinting tab 4. The ?. chain
                    // does nothing if getTabAt(4) gives no tab or the tab has no icon, while the
                    // text colors are still set.
                    if ((activity as MainActivity2).binding.tabs.getTabAt(0)?.icon !=null) {
                        (activity as MainActivity2).binding.tabs.getTabAt(0)?.icon?.clearColorFilter();
                    }
                    if ((activity as MainActivity2).binding.tabs.getTabAt(1)?.icon !=null) {
                        (activity as MainActivity2).binding.tabs.getTabAt(1)?.icon?.clearColorFilter();
                    }
                    if ((activity as MainActivity2).binding.tabs.getTabAt(2)?.icon !=null) {
                        (activity as MainActivity2).binding.tabs.getTabAt(2)?.icon?.clearColorFilter();
                    }
                    if ((activity as MainActivity2).binding.tabs.getTabAt(3)?.icon != null) {
                    (activity as MainActivity2).binding.tabs.getTabAt(3)?.icon?.clearColorFilter();
                }

                    try {
                        (activity as MainActivity2).binding.tabs.setTabTextColors(
                            Color.WHITE,
                            Color.parseColor(
                                color
                            )
                        )
                        (activity as MainActivity2).binding.tabs.getTabAt(position.toInt())?.icon?.setColorFilter(
                            Color.parseColor(
                                color
                            ), PorterDuff.Mode.SRC_IN
                        );

                    } catch (e: Exception) {
                        LogHelper.d("Exception found", e)
                    }
                }
            }
        })
    }

    /**
     * Factory that puts both strings in the arguments Bundle, which the framework keeps when the
     * fragment is recreated, so onCreate can read them again.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            HeaderFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }

    }


}
