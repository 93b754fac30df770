/*
 * Runs the app's startup sequence. It reads deep-link parameters through Branch, may offer to
 * switch to another server, asks for the phone-state permission, checks whether an app update is
 * optional or required, and then opens the main or login screen. Each stage ends by calling
 * continueFlow with flags that skip the stages already done, so control always moves from
 * permissions to version to login. Network and database work runs on the IO dispatcher inside two
 * main-thread coroutine scopes, and results are read back on the main thread before any dialog or
 * navigation.
 */
package info.obvobex.fuelapp

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import info.obvobex.fuelapp.app.FuelApp
import info.obvobex.fuelapp.app.FuelApp.AppUpdate
import info.obvobex.fuelapp.db.RoomDB
import info.obvobex.fuelapp.db.getAppDB
import info.obvobex.fuelapp.databinding.ActivitySplashBinding
import info.obvobex.fuelapp.utils.NetworkUtils
import io.branch.referral.Branch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.alert
import org.json.JSONException
import java.util.Locale

class SplashActivity : AppCompatActivity() {
    private lateinit var binding : ActivitySplashBinding
    /**
     * Main-thread scope that holds the server switch, the dismiss-then-continue step and the login
     * request; it is cancelled in onDestroy.
     */
    private val loginScope = MainScope()
    /**
     * Separate main-thread scope for the version fetch, also cancelled in onDestroy.
     */
    private val checkVersionScope = MainScope()

    companion object {
        // Request code sent with the permission request and matched in onRequestPermissionsResult.
        private const val PERMISSION_REQUEST_PHONE_STATE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.progressBar.indeterminateDrawable.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
        // Passes the launch intent through setIntent, so onStart hands its data to the Branch
        // session in the same way as an intent delivered later.
        onNewIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        val branch  = Branch.getInstance()

        // Every path in this callback ends in continueFlow, either directly or through the server
        // dialog's dismiss listener.
        branch.initSession({ referringParams, error ->
            Log.d("BRANCH", referringParams.toString())
            Log.d("BRANCH", "Error: ${error?.message}")
            Log.d("BRANCH", "First: ${branch.firstReferringParams}")
            if (error == null && referringParams != null) {

                // isNull is true for a missing key as well as for a JSON null, so a link without
                // both d and name skips the server prompt.
                if (referringParams.isNull("d") || referringParams.isNull("name")) {
                    continueFlow()
                    return@initSession
                }
                try {
                    val server = referringParams.getString("d")
                    val serverName = referringParams.getString("name")
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(R.string.change_server)
                    val message = String.format(Locale.getDefault(), getString(R.string.change_server_message), server)
                    builder.setMessage(message)
                    var serverChange: Job? = null
                    builder.setPositiveButton(R.string.change_server) { _, _ ->
                        serverChange = loginScope.launch {
                            withContext(Dispatchers.IO) {
                                FuelApp.app.removePreferences()
                                getAppDB(this@SplashActivity).delete()
                                RoomDB.getInstance(this@SplashActivity).clearAllTables()
                                FuelApp.app.server = server
                                FuelApp.app.serverName = serverName
                                FuelApp.app.api.setURLs(server)
                            }
                            val intent = Intent("info.obvobex.fuelapp.server")
                            intent.putExtra("info.obvobex.fuelapp.server", FuelApp.app.server)
                            intent.putExtra("info.obvobex.fuelapp.server_name", FuelApp.app.serverName)
                            sendBroadcast(intent)
                        }
                    }
                    // Choosing No leaves serverChange null, so the dismiss handler continues at
                    // once with the current server.
                    builder.setNegativeButton(R.string.no, null)
                    builder.setOnDismissListener {
                        // The dialog closes before a server change has run: wait for it, so the
                        // flow goes on with the new server and without the old credentials.
                        loginScope.launch { serverChange?.join(); continueFlow() }
                    }
                    builder.show()
                } catch (e: JSONException) {
                    // malformed server deep link, continue normally
                    e.printStackTrace()
                    continueFlow()
                }
            } else {
                Log.i("BRANCH", error?.message ?: "")
                continueFlow()
            }

        }, intent.data, this)
    }

    /**
     * Runs the startup stages in a fixed order: permission, then version, then login. Callers
     * re-enter with the flags of finished stages set to false. For example, the permission result
     * calls it with (false, true), and the version check calls it with (false, false), which
     * reaches the credentials test.
     */
    private fun continueFlow(checkPermissions: Boolean = true, checkVersion: Boolean = true) {
        if (checkPermissions && !hasPermissions()) {
            requestPermissions()
            return
        } else {
            if (checkVersion) {
                // With a good connection, the stored update requirement is refreshed from the
                // server first. Otherwise checkAppVersion decides from values stored on an earlier
                // run.
                if (NetworkUtils.isConnectedAndHasGoodConnection(this)) {
                    fetchAppVersion()
                } else {
                    checkAppVersion()
                }
                return
            } else {
                if (validCredentials()) {
                    attemptLogin()
                } else {
                    goToLogin()
                }
                return
            }
        }
    }

    private fun requestPermissions() {
        val shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)

        // When the system says a rationale should be shown, a dialog comes before the request. The
        // request itself is the same in both branches.
        if (shouldProvideRationale) {
            alert {
                titleResource = R.string.permission_needed_title
                messageResource = R.string.location_permission_reason_message
                positiveButton(android.R.string.ok) {
                    ActivityCompat.requestPermissions(this@SplashActivity,
                        listOf(Manifest.permission.READ_PHONE_STATE).toTypedArray(),
                        PERMISSION_REQUEST_PHONE_STATE)
                }
            }.show()
        } else {
            ActivityCompat.requestPermissions(this,
                listOf(Manifest.permission.READ_PHONE_STATE).toTypedArray(),
                PERMISSION_REQUEST_PHONE_STATE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQUEST_PHONE_STATE) {
            // Continues whether or not the permission was granted. Passing checkPermissions=false
            // stops the flow from asking again in a loop.
            continueFlow(checkPermissions = false, checkVersion = true)
        }
    }

    private fun hasPermissions(): Boolean {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
    }

    private fun validCredentials(): Boolean {
        val app = application as FuelApp
        // All three stored values must be non-null and non-empty. If any is blank, the user goes
        // to the login screen instead of an automatic login.
        return !app.client.isNullOrEmpty() && !app.user.isNullOrEmpty() && !app.password.isNullOrEmpty()
    }

    private fun checkAppVersion() {
        val app = application as FuelApp
        // NONE, and any update case whose dialog is not shown, goes straight on to the login
        // stage.
        when (app.getAppUpdateType()) {
            AppUpdate.NONE -> continueFlow(checkPermissions = false, checkVersion = false)
            AppUpdate.OPTIONAL ->
                if (app.isTimeToShowUpdate() && "1.9.3" == app.getLastUpgradeVersionUsed()) {
                    binding.progressBar.visibility = View.INVISIBLE
                    // The check time is recorded as soon as the dialog is shown.
                    app.setLastUpgradeVersionCheckTime(System.currentTimeMillis())
                    // The dialog is not cancelable, so the user must pick a button. Remind me
                    // later restores the spinner and resumes the flow, while the store button
                    // leaves the activity.
                    AlertDialog.Builder(this)
                        .setTitle(R.string.new_version_available)
                        .setMessage(R.string.new_version_available_message)
                        .setCancelable(false)
                        .setNeutralButton(R.string.remind_me_later) { _, _ -> binding.progressBar.visibility = View.VISIBLE; continueFlow(checkPermissions = false, checkVersion = false) }
                        .setPositiveButton(R.string.go_to_play_store) { _, _ -> goToPlayStore() }
                        .show()
                } else {
                    continueFlow(checkPermissions = false, checkVersion = false)
                }
            AppUpdate.REQUIRED ->
                if ("1.9.3" == app.getLastUpgradeVersionUsed()) {
                    binding.progressBar.visibility = View.INVISIBLE
                    app.setLastUpgradeVersionCheckTime(System.currentTimeMillis())
                    // This dialog has only the store button and cannot be cancelled, so the
                    // startup flow stops here until the user goes to the store.
                    AlertDialog.Builder(this)
                        .setTitle(R.string.update_app)
                        .setMessage(R.string.update_app_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.go_to_play_store) { _, _ -> goToPlayStore() }
                        .show()
                } else {
                    continueFlow(checkPermissions = false, checkVersion = false)
                }
        }
    }

    private fun fetchAppVersion() {
        val app = application as FuelApp
        checkVersionScope.launch {
            withContext(Dispatchers.IO) {
                val api = app.api
                val version = api.versionCheck()
                // The last-used version is written only when the server returns a non-empty
                // requirement. A null or empty answer clears the requirement and leaves the
                // last-used value unchanged.
                if (!version.isNullOrEmpty()) {
                    app.setUpgradeVersionRequirement(version)
                    app.setLastUpgradeVersionUsed("1.9.3")
                } else {
                    app.setUpgradeVersionRequirement("")
                }
            }
            // Runs back on the main thread after the IO block, so checkAppVersion can show
            // dialogs.
            checkAppVersion()
        }
    }

    private fun goToPlayStore() {
        // The market scheme opens the store app. If no activity handles it, the catch retries with
        // the web address of the same listing.
        val uri: Uri = Uri.parse("market://details?id=${packageName}")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException ) {
            val httpUri = Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
            startActivity(Intent(Intent.ACTION_VIEW, httpUri).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK))
        }
        // The splash closes in both cases, so returning from the store does not resume the startup
        // flow here.
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    private fun goToLogin() {
        val i = Intent(this, LoginActivity::class.java)
        // Clearing the task removes the splash from the back stack, so Back from the next screen
        // does not return here. goToMain uses the same flags.
        i.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)
        finish()
    }

    private fun goToMain() {
        val i = Intent(this, MainActivity::class.java)
        i.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)
        finish()
    }

    private fun attemptLogin() {
        loginScope.launch {
            val prefs = withContext(Dispatchers.IO) {
                val api = FuelApp.app.api
                // Only the preferences result decides the route: non-null prefs are stored and
                // open the main screen, and null sends the user to the login screen.
                api.login()
                api.preferences()
            }
            if (prefs != null) {
                FuelApp.app.storedStsaPrefs = prefs
                goToMain()
            } else {
                goToLogin()
            }
        }
    }

    override fun onDestroy() {
        // Cancelling stops any pending version check, server switch or login coroutine before it
        // resumes on the main thread, so none of them navigates or shows a dialog after the
        // activity is gone.
        loginScope.cancel()
        checkVersionScope.cancel()
        super.onDestroy()
    }
}
