/*
 * Gives the Cast framework options whose receiver application id comes from the cast_app_id string
 * resource, with no extra session providers.
 */
package radio.app.providers

import android.content.Context

import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

import radio.app.R
import radio.app.helpers.LogHelper

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        LogHelper.d("Cast", "castOptionsProvider getCastOptions");
        val receiverApplicationId = context.getString(R.string.cast_app_id)

        return CastOptions.Builder()
            .setReceiverApplicationId(receiverApplicationId)
            .build()
    }

    /**
     * Null adds no session providers beyond the framework's own.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null

}
