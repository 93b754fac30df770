/*
 * Shows a sign-in form and checks that the client, user and password fields are filled in. If they
 * are, it runs an AsyncTask that logs in and loads preferences off the main thread. On success it
 * saves the credentials and preferences on the application object, opens MainActivity and
 * finishes; on failure it shows a toast. mAuthTask holds the running task and is cleared when the
 * task ends or is cancelled, so only one login runs at a time.
 */
package info.obvobex.fuelapp

import android.app.ProgressDialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import info.obvobex.fuelapp.app.FuelApp
import info.obvobex.fuelapp.databinding.ActivityLoginBinding
import info.obvobex.fuelapp.model.StsaPrefs
import kotlinx.coroutines.runBlocking
import org.jetbrains.anko.intentFor

/**
 * A login screen that offers login via client name/username/password.
 */
class LoginActivity : AppCompatActivity() {
    /**
     * Non-null while a login is in flight; attemptLogin returns early in that case, and
     * UserLoginTask resets it to null in onPostExecute or onCancelled.
     */
    private var mAuthTask: UserLoginTask? = null
    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The keyboard's Done action on the password field submits the form; returning true
        // consumes the event, and any other action is left to default handling.
        binding.txtPassword.setOnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_DONE) {
                attemptLogin()
                return@setOnEditorActionListener true
            }
            false
        }

        binding.btnSignIn.setOnClickListener {
            attemptLogin()
        }

        // display name of the server
        val app = (application as FuelApp)
        // Fills the template with the server name and address held by the application object.
        binding.txtServer.text = getString(
            R.string.server_name_and_url,
            app.serverName,
            app.server
        )
    }

    private fun attemptLogin() {
        // Already running login task
        if (mAuthTask != null)
            return

        // Reset errors.
        binding.txtClient.error = null
        binding.txtUser.error = null
        binding.txtPassword.error = null

        // Get values
        val client = binding.txtClient.text.toString()
        val username = binding.txtUser.text.toString()
        val password = binding.txtPassword.text.toString()

        // The checks run password, then user, then client, so the last failing check sets
        // focusView; with all three empty, focus goes to the client field.
        var cancel = false
        var focusView: View? = null

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            binding.txtPassword.error = getString(R.string.error_field_required)
            focusView = binding.txtPassword
            cancel = true
        }

        // Check for a valid username.
        if (TextUtils.isEmpty(username)) {
            binding.txtUser.error = getString(R.string.error_field_required)
            focusView = binding.txtUser
            cancel = true
        }

        // Check for a valid client name
        if (TextUtils.isEmpty(client)) {
            binding.txtClient.error = getString(R.string.error_field_required)
            focusView = binding.txtClient
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView?.requestFocus()
        } else {
            // Just do it
            mAuthTask = UserLoginTask(client, username, password)
            // The task takes no parameters, so a single null Void is passed.
            mAuthTask?.execute(null as Void?)
        }
    }

    inner class UserLoginTask(
        private val mClient: String,
        private val mUsername: String,
        private val mPassword: String
    ) : AsyncTask<Void, Void, Boolean>() {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute or onCancelled.
         */
        private var progressDialog: ProgressDialog? = null
        /**
         * Set on the worker thread in doInBackground and read on the main thread in onPostExecute.
         */
        var result: StsaPrefs? = null

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog.show(
                this@LoginActivity, null,
                getString(R.string.signing_in), false
            )
        }

        /**
         * runBlocking holds this worker thread until login and then preferences return; success is
         * judged only by whether preferences came back non-null.
         */
        override fun doInBackground(vararg params: Void): Boolean {
            // attempt authentication against a network service.
            runBlocking {

                // Login
                FuelApp.app.api.login(mClient, mUsername, mPassword)

                // Load stsa preferences
                result = FuelApp.app.api.preferences()
            }

            return result != null
        }

        override fun onPostExecute(success: Boolean?) {
            mAuthTask = null

            // Non-null here, since it is the Boolean returned by doInBackground.
            if (success!!) {
                // preserve credentials
                FuelApp.app.client = mClient
                FuelApp.app.user = mUsername
                FuelApp.app.password = mPassword

                // and the preferences
                FuelApp.app.storedStsaPrefs = result

                // Open main thing
                val intent = this@LoginActivity.intentFor<MainActivity>()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(
                    intent
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
                // Finishing removes the login screen so that Back from MainActivity does not
                // return to it.
                this@LoginActivity.finish()
            } else {
                // Announce error
                Toast.makeText(
                    this@LoginActivity, R.string.login_error,
                    Toast.LENGTH_LONG
                ).show()
            }

            // The dialog is dismissed on both the success and the failure path.
            if (progressDialog != null)
                progressDialog?.dismiss()
        }

        /**
         * Clearing the task lets a later attemptLogin start a new login.
         */
        override fun onCancelled() {
            mAuthTask = null

            if (progressDialog != null)
                progressDialog?.dismiss()
        }
    }
}
