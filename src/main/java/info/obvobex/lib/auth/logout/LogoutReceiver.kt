/*
 * Sends and handles an in-app logout signal. sendLogoutBroadcast sends the logout action only to
 * this app's own package. registerLogoutReceiver adds a LogoutReceiver as an observer of the
 * activity's lifecycle. That receiver registers with the Application while the activity is resumed
 * and unregisters on pause. On receipt it runs logout and then onLogoutReceived, but only when the
 * Application implements both LogoutRepository and AuthApiClient; otherwise the broadcast is
 * ignored.
 */
package info.obvobex.lib.auth.logout

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import info.obvobex.lib.auth.AuthApiClient

private const val LOGOUT_ACTION = "com.stsa.info.androidtracker.permission.LOGOUT"

class LogoutReceiver(val app: Application) : BroadcastReceiver(),
    LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun registerBroadcastReceiver() {
        Log.d("LogoutReceiver", "Registering logout receiver")
        app.registerReceiver(
            this,
            IntentFilter(LOGOUT_ACTION),
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun disconnectListener() {
        Log.d("LogoutReceiver", "Unregistering logout receiver")
        // ON_PAUSE follows the matching ON_RESUME, so this unregisters a receiver that is
        // currently registered.
        app.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("LogoutReceiver", "Received logout request, processing...")
        // The type checks smart-cast app, so both interfaces' methods can be called on it.
        if (app is LogoutRepository && app is AuthApiClient) {
            app.logout()

            app.onLogoutReceived()
        }
    }

}

fun Context.sendLogoutBroadcast() {
    Log.d("LogoutReceiver", "Sending logout request")
    sendBroadcast(Intent(LOGOUT_ACTION).setPackage(packageName))
    Log.w("AUTH_MODULE", "AUTOMATIC_LOGOUT")
}

fun FragmentActivity.registerLogoutReceiver() {
    // Each call adds a separate receiver, so calling it twice on one activity handles each
    // broadcast twice.
    lifecycle.addObserver(LogoutReceiver(application))
}
