/*
 * Opens the contacts web page for the signed-in user, building its address from the values held by
 * ConfigurationStore and the current locale tag.
 */
package com.belrorix.android.apis.ui.screens

import android.net.Uri
import android.view.View
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.utils.locale.Localisation

class ContactsFragment : WebViewFragment() {
    override fun onFragmentViewReady(fragmentView: View) {
        val instance = ConfigurationStore.getInstance()
        val userDetails = instance.userDetails
        val orgId = instance.orgId
        val at = instance.serverDetails.accessToken
        val locale = Localisation.localeTag
        // appendQueryParameter encodes each value, so the full name (first and last joined with
        // one space) arrives with the space escaped. The access token is sent in the at parameter
        // and the numeric orgId as text.
        val contactUrl =
            Uri.Builder()
                .scheme("https")
                .encodedAuthority(instance.serverAuthority)
                .appendPath("sos")
                .appendPath("SOSContacts.aspx")
                .appendQueryParameter("at", at)
                .appendQueryParameter("locale", locale)
                .appendQueryParameter("firstname", userDetails.firstName + " " + userDetails.lastName)
                .appendQueryParameter("orgid", orgId.toString())
                .appendQueryParameter("cameFromMobile", "1")
                .build()
                .toString()
        loadUrl(contactUrl)
    }
}
