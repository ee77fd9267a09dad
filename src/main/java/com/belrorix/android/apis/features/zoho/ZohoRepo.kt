/*
 * Registers the signed-in user with the SalesIQ live-chat SDK as a visitor, and unregisters them
 * on shutdown. init starts the SDK with a ZohoInitListener. When init succeeds, the listener
 * clears stored visitor data, passes the SDK the hosting activity and registers the user id.
 * registerListener then fills in the visitor details and sets the subscribed flag, which openChat
 * requires. The flag is written only in these callbacks, so any init call made before registration
 * succeeds passes the check again.
 */
package com.belrorix.android.apis.features.zoho

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.listeners.InitListener
import com.zoho.livechat.android.listeners.RegisterListener
import com.zoho.livechat.android.listeners.UnRegisterListener
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.InitConfig
import strings.ResourceStrings

@SuppressLint("LogNotTimber")
class ZohoRepo(val application: Application) : Repo {

    /**
     * Read only when SDK init succeeds; if it is still null then, no current activity is passed to
     * the SDK.
     */
    var hostingActivity: Activity? = null

    /**
     * True only after registration succeeds, and false again only after unregistration succeeds;
     * failed callbacks leave it unchanged.
     */
    private var subscribed: Boolean = false

    override suspend fun init() {
        // The id is compared through toInt and passed on in string form as the visitor id.
        val snapUserId = ConfigurationStore.getInstance().userId
        // -1 marks a missing user id
        if (snapUserId.toInt() != -1 && !isVisitorSubscribed()) {
            try {
                ZohoSalesIQ.init(/*context =*/application,
                    /*appKey =*/
                    APP_KEY,
                    /*accessKey =*/
                    ACCESS_KEY, InitConfig(), ZohoInitListener(snapUserId.toString()))

            } catch (ex: RuntimeException) {
                // The exception is swallowed, so init returns normally with the flag still false
                // and can be retried later.
                ex.printStackTrace();
            }
        }
    }

    fun isVisitorSubscribed(): Boolean {
        return subscribed
    }

    /**
     * Returns true only if the SDK is enabled, the visitor is registered and setting the first
     * question from the string resource does not throw.
     */
    suspend fun openChat(): Boolean {
        if (ZohoLiveChat.isSDKEnabled() && isVisitorSubscribed()) {
            try {
                ZohoSalesIQ.Visitor.setQuestion(ResourceStrings.get(application, R.string.zohoChatFirstQuestion))
                return true
            } catch(e: RuntimeException) {
                return false
            }
        }
        return false
    }

    override suspend fun shutdown() {
        if (ZohoLiveChat.isSDKEnabled()) {
            // If there is no application manager, nothing is unregistered and the flag stays as it
            // was.
            ZohoLiveChat.getApplicationManager()?.let {
                ZohoLiveChat.unregisterVisitor(it.getApplication().applicationContext, unUserSubscriber)
            } ?: {}
        }
    }

    /**
     * A failure is ignored, so the flag stays true.
     */
    private val unUserSubscriber = object : UnRegisterListener {
        override fun onFailure(code: Int, message: String) {
        }

        override fun onSuccess() {
            subscribed = false
        }
    }

    /**
     * An inner class, so its callbacks can reach application, hostingActivity and
     * registerListener; init errors are ignored and leave the flag false.
     */
    private inner class ZohoInitListener(val userId: String) : InitListener {
        override fun onInitError(errorCode: Int, errorMessage: String) {
            //no operation.
        }

        override fun onInitSuccess() {
            // Rechecked because registration may have finished between the init call and this
            // callback.
            if (!isVisitorSubscribed()) {
                //clear visitor info before subscribe.
                ZohoSalesIQ.clearData(application.applicationContext)

                ZohoLiveChat.getApplicationManager()?.apply {
                    hostingActivity?.let {
                        setCurrentActivity(it)
                    }
                } ?: {}
                ZohoLiveChat.registerVisitor(userId, registerListener)
            }
        }
    }

    private val registerListener = object : RegisterListener {
        override fun onFailure(code: Int, message: String) {
        }

        // Details are set before the flag, so openChat never sees a registered visitor whose
        // details are not yet set.
        override fun onSuccess() {
            updateVisitorInfo()
            subscribed = true
        }
    }

    private fun updateVisitorInfo() {
        val userDetails = ConfigurationStore.getInstance().userDetails
        // Joined with one space and not trimmed: "Ana" and "" give "Ana ".
        ZohoSalesIQ.Visitor.setName(userDetails.firstName + " " + userDetails.lastName)
        ZohoSalesIQ.Visitor.addInfo(VISITOR_USERNAME, userDetails.userName)
        ZohoSalesIQ.Visitor.addInfo(VISITOR_PROFILE_NAME, userDetails.profileName)

    }


    companion object {
        private val LOG_TAG = ZohoRepo::class.java.simpleName

        private const val APP_KEY = "YOUR_ZOHO_APP_KEY"
        private const val ACCESS_KEY = "YOUR_ZOHO_ACCESS_KEY"

        private const val VISITOR_PROFILE_NAME = "ProfileName"
        private const val VISITOR_USERNAME = "USERNAME"

    }
}
