package info.obvobex.fuelapp.db

import android.content.Context

/**
 * Shortcut so any Context reaches the shared database without handling the singleton directly.
 */
fun getAppDB(context: Context): AppDB = AppDB.getInstance(context.applicationContext)
