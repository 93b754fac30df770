package info.obvobex.fuelapp.db

import android.content.Context

/**
 * Shortcut so any Context reaches the shared database without handling the singleton directly.
 */
val Context.appDB: AppDB
    get() = AppDB.getInstance(applicationContext)
