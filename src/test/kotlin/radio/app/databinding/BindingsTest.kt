/*
 * Checks that each listed view binding class can still inflate and bind its layout. Each binding
 * is hosted in a fragment attached to a plain AppCompatActivity, and the fragment calls the
 * binding's static inflate method through reflection. A missing or mistyped view makes bind()
 * throw during commitNow, which fails the test.
 */
package radio.app.databinding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindingsTest {

    /** Inflates each binding as the app's fragments do (their layouts hold child fragments). */
    class BindingHost(private val binding: Class<*>) : Fragment() {
        /**
         * Set in onCreateView, and null until the fragment's view has been created.
         */
        var bound: ViewBinding? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            // Looks up the generated static inflate(LayoutInflater, ViewGroup, boolean) by
            // reflection, so one host class serves every binding.
            val inflate = binding.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
            bound = inflate.invoke(null, inflater, container, false) as ViewBinding
            // The inflated layout is only needed for the binding, so an empty FrameLayout is
            // returned as the fragment's view.
            return FrameLayout(requireContext())
        }
    }

    /** bind() throws when a view it reads is missing from the layout or has another type. */
    @Test
    fun eachHandKeptBindingBindsItsLayout() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        listOf(
            AudioRecordingBinding::class.java, CardPlayerBarBinding::class.java, FragmentPlayerBinding::class.java,
            FragmentTab3Binding::class.java, FragmentTab4Binding::class.java, LoginFragmentBinding::class.java
        ).forEach { binding ->
            val host = BindingHost(binding)
            // commitNow runs the transaction synchronously, so onCreateView has already run when
            // the assertion reads bound.
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
            // The cast would already throw on a non-binding result. This check also requires the
            // object to be exactly the class that was asked for.
            assertEquals(binding, host.bound!!.javaClass)
        }
    }
}
