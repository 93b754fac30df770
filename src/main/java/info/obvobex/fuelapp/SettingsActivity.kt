/*
 * Settings screen that shows the server and app version, keeps an analytics preference in sync
 * with a switch, and handles clicks on three views. Rating opens the store listing, falling back
 * to a web link when no store app is installed. Suggestions opens a support email that carries
 * device and server details. Logout asks for confirmation, then clears credentials, preferences
 * and both local databases off the main thread before restarting at the login screen.
 */
package info.obvobex.fuelapp

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import info.obvobex.fuelapp.app.FuelApp
import info.obvobex.fuelapp.databinding.ActivitySettingsBinding
import info.obvobex.fuelapp.db.RoomDB
import info.obvobex.fuelapp.db.getAppDB
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.email
import org.jetbrains.anko.intentFor

class SettingsActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var binding: ActivitySettingsBinding
    /**
     * Main-thread coroutine scope for logout, so code after the IO block resumes on the UI thread.
     */
    val logoutScope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val app = application as FuelApp
        // The switch is set before its listener is attached, so this initial assignment does not
        // write the preference back.
        binding.branchAnalyticsSwitch.isChecked = app.isBranchAnalyticsEnabled
        binding.branchAnalyticsSwitch.setOnCheckedChangeListener { _, isChecked ->
            app.isBranchAnalyticsEnabled = isChecked
        }
        // Produces text such as "serverName (server) • Ver. 1.9.3", with both values read from the
        // application object.
        val versionText = "${app.serverName} (${app.server}) • Ver. 1.9.3"
        binding.txtServerAndVersion.text = versionText
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.rateLayout -> {
                var error = false
                val intent = Intent(Intent.ACTION_VIEW)
                // Tries the market scheme first; tryIntent returns true when no activity can
                // handle it, which triggers the web fallback.
                intent.data = Uri.parse("market://details?id=${application.packageName}")
                error = tryIntent(intent)
                if (error) {
                    intent.data = Uri.parse("https://play.google.com/store/apps/details?[Id]")
                    error = tryIntent(intent)
                }
                // The toast appears only when both the market and web attempts failed.
                if (error) {
                    Toast.makeText(this, R.string.error_loading_play_store, Toast.LENGTH_LONG)
                        .show()
                }
            }
            R.id.suggestionsLayout -> {
                // Support mail body with client, server, app and device details
                val message = "${getString(R.string.support_email_body)}\n\nClient: ${FuelApp.app.client}\nServer: ${FuelApp.app.server}\nApp version: 1009003 - 1.9.3\nAndroid version: ${Build.VERSION.SDK_INT}\nAndroid release version: ${Build.VERSION.RELEASE}\nManufacturer: ${Build.MANUFACTURER}\nModel: ${Build.MODEL}\n\n***********************\n\n${getString(R.string.comments_email_body)} \n"
                val recipients = getString(R.string.support_emails)
                val subject = "${getString(R.string.app_name)}: ${getString(R.string.support_request)}"
                // Anko's email helper opens a mail composer with these recipients, subject and
                // body.
                email(recipients, subject, message)
            }
            R.id.btnLogOut -> {
                alert {
                    titleResource = R.string.logout
                    messageResource = R.string.logout_message
                    positiveButton(R.string.logout) {
                        logoutScope.launch {
                            // Preference removal and database deletion block, and Room refuses
                            // clearAllTables on the main thread, so this work runs on the IO
                            // dispatcher.
                            withContext(Dispatchers.IO) {
                                val app = application as FuelApp
                                app.client = null
                                app.user = null
                                app.password = null
                                app.removePreferences()
                                getAppDB(this@SettingsActivity).delete()
                                RoomDB.getInstance(this@SettingsActivity).clearAllTables()
                            }
                            // Runs only after withContext returns, back on the main thread, so
                            // login opens once the data is cleared.
                            goToLogin()
                        }
                    }
                    negativeButton(android.R.string.cancel) {}
                }.show()
            }
        }
    }

    /**
     * The result means failure: true only when startActivity threw ActivityNotFoundException.
     */
    private fun tryIntent(intent: Intent): Boolean {
        var error = false
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            error = true
        }
        return error
    }

    fun goToLogin() {
        // Clearing the task means Back from login cannot return to settings or other screens from
        // the logged-out session.
        val intent = intentFor<LoginActivity>().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

}
