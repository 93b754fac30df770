// Stand-in for the Branch SDK (io.branch.referral.Branch). Written from this project's callers.
// No network: a session's referring parameters are the query parameters of the link that opened
// the activity, and the tracking switch is only a flag kept here.
package io.branch.referral

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class Branch private constructor() {

    fun interface BranchReferralInitListener {
        fun onInitFinished(referringParams: JSONObject?, error: BranchError?)
    }

    /** The parameters the first session of this process received. */
    var firstReferringParams: JSONObject = JSONObject()
        private set
    private var firstSessionDone = false

    var isTrackingDisabled = false
        private set

    fun disableTracking(disableTracking: Boolean) {
        isTrackingDisabled = disableTracking
    }

    /**
     * Hands [listener], on the main thread, the query parameters of [data] (or, when it is null,
     * of the activity's intent data) as a JSONObject; empty when there is no link.
     */
    fun initSession(listener: BranchReferralInitListener, data: Uri?, activity: Activity) {
        val link = data ?: activity.intent?.data
        val params = JSONObject()
        if (link != null && link.isHierarchical) {
            for (name in link.queryParameterNames) {
                params.put(name, link.getQueryParameter(name))
            }
        }
        if (!firstSessionDone) {
            firstSessionDone = true
            firstReferringParams = params
        }
        Handler(Looper.getMainLooper()).post { listener.onInitFinished(params, null) }
    }

    companion object {
        private var instance: Branch? = null

        @Synchronized
        fun getAutoInstance(context: Context): Branch {
            return instance ?: Branch().also { instance = it }
        }

        /**
         * Throws before setup here; the SDK returns null instead.
         */
        fun getInstance(): Branch =
            instance ?: throw IllegalStateException("Branch.getAutoInstance(context) was not called")
    }
}
