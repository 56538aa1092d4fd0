/*
 * Sends App Center analytics events tagged with the application's user name and user ID. When
 * either is null, the name falls back to the localized demo button title and the ID to a fixed
 * string. logEvent adds the page name, and logEventWithInfo merges in caller-supplied pairs.
 */
package net.renraren.wagnetmobile.utilities

import android.content.Context

import com.microsoft.appcenter.analytics.Analytics

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

object AppCenterUtility {
    @JvmStatic
    fun logEvent(appContext: Context, event: String, page: String) {
        // Throws ClassCastException unless appContext is the RenraRenApplication instance.
        val app = appContext as RenraRenApplication
        val properties: MutableMap<String, String> = HashMap()
        properties["Username"] = app.name ?: appContext.getString(R.string.demo_button_title)
        properties["UserId"] = app.userID ?: "22"
        properties["Page"] = page
        Analytics.trackEvent(event, properties)
    }

    @JvmStatic
    fun logEventWithInfo(
        appContext: Context, event: String,
        infoDictionary: HashMap<String, String>
    ) {
        val app = appContext as RenraRenApplication
        val properties: MutableMap<String, String> = HashMap()
        properties["Username"] = app.name ?: appContext.getString(R.string.demo_button_title)
        properties["UserId"] = app.userID ?: "0000"
        // The caller's entries are put last, so a Username or UserId key in infoDictionary
        // replaces the values set above.
        infoDictionary.let { properties.putAll(it) }
        Analytics.trackEvent(event, properties)
    }
}
