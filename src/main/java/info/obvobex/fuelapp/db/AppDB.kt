/*
 * Stores fuel refill records in one SQLite table through an Anko-managed helper that the app
 * reaches as a single shared instance via getInstance or getAppDB. The table is created on first
 * open, and onUpgrade adds the app column for databases from version 4 or earlier. Writes take a
 * Refuel and reads return RefuelFormDB rows built column by column from the cursor. Other methods
 * prune rows older than a year, wipe the table or count rows.
 */
package info.obvobex.fuelapp.db

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

import info.obvobex.fuelapp.app.FuelApp
import info.obvobex.fuelapp.model.RefuelFormDB
import info.obvobex.lib.refuels.models.Refuel

import java.util.Calendar

import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.REAL
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.RowParser
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class AppDB(context: Context) : ManagedSQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "tracker.db"
        /**
         * Raising this number makes Android call onUpgrade on existing installs, passing the
         * version stored on the device.
         */
        private const val DATABASE_VERSION = 5
        private const val TABLE_REFUELS = "refuels"

        // REFUELS
        private const val KEY_ID = "id"
        private const val KEY_VEHICLE_ID = "vehicle_id"
        private const val KEY_VEHICLE_NAME = "vehicle_name"
        private const val KEY_LICENSE_PLATE = "license_plate"
        private const val KEY_TOTAL = "total"
        private const val KEY_LITERS = "liters"
        private const val KEY_POI_ID = "poi_id"
        private const val KEY_GAS_STATION_NAME = "gas_station_name"
        private const val KEY_FUEL_TYPE = "fuel_type"
        private const val KEY_RECEIPT_ID = "receipt_id"
        private const val KEY_ODOMETER = "odometer"
        private const val KEY_NOTES = "notes"
        private const val KEY_TIMESTAMP = "timestamp"
        private const val KEY_APP = "app"

        /**
         * Holds the one shared helper, created on first request and kept for the rest of the
         * process.
         */
        private var instance: AppDB? = null

        /**
         * Synchronized so that concurrent first calls cannot build two helpers; the application
         * context is kept rather than an activity context.
         */
        @Synchronized
        fun getInstance(context: Context): AppDB {
            if (instance == null) {
                instance = AppDB(context.applicationContext)
            }

            return instance!!
        }
    }

    override fun onCreate(db: SQLiteDatabase?) {
        db?.let {             // let the ORM do the trick
            createRefuelTable(db)
        }
    }

    private fun createRefuelTable(db: SQLiteDatabase) {
        // The true flag makes this a CREATE TABLE IF NOT EXISTS, so calling it on a database that
        // already has the table does nothing.
        db.createTable(TABLE_REFUELS, true,
                KEY_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                KEY_VEHICLE_ID to INTEGER,
                KEY_VEHICLE_NAME to TEXT,
                KEY_LICENSE_PLATE to TEXT,
                KEY_TOTAL to REAL,
                KEY_LITERS to REAL,
                KEY_POI_ID to INTEGER,
                KEY_GAS_STATION_NAME to TEXT,
                KEY_FUEL_TYPE to TEXT,
                KEY_RECEIPT_ID to TEXT,
                KEY_ODOMETER to TEXT,
                KEY_NOTES to TEXT,
                KEY_TIMESTAMP to INTEGER,
                KEY_APP to TEXT
        )
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.let {
            // apply the update(s)
            upgradeRefuelTable(db, oldVersion)
        }
    }

    private fun upgradeRefuelTable(db: SQLiteDatabase, oldVersion: Int) {
        // upgrades are done cumulative until the final version is reached

        if (oldVersion <= 4) {  // change needed for version 5 and higher
            // A zero-row select only fetches column metadata; getColumnIndex returns -1 when the
            // app column is absent, so the ALTER runs once and never hits a duplicate-column
            // error.
            db.select(TABLE_REFUELS).limit(0).exec {
                if (getColumnIndex(KEY_APP) == -1) {
                    db.execSQL("ALTER TABLE ${TABLE_REFUELS} ADD ${KEY_APP} TEXT DEFAULT \"\"")
                }
            }
        }
    }

    fun addRefuel(refuel: Refuel) {
        var db = this.writableDatabase

        // No poi_id value is passed, so that column is left at its default for every inserted row.
        db.insert(TABLE_REFUELS,
                KEY_VEHICLE_ID to refuel.vehicle_id,
                KEY_VEHICLE_NAME to refuel.vehicle_name,
                KEY_LICENSE_PLATE to refuel.licensePlate,
                KEY_TOTAL to refuel.total,
                KEY_LITERS to refuel.liters,
                KEY_GAS_STATION_NAME to refuel.gasStationName,
                KEY_FUEL_TYPE to refuel.fuelType,
                KEY_RECEIPT_ID to refuel.receiptId,
                KEY_ODOMETER to refuel.odometer,
                KEY_NOTES to refuel.notes,
                KEY_TIMESTAMP to refuel.timestamp,
                KEY_APP to refuel.app
        )
    }

    fun allRefuels(): List<RefuelFormDB> {
        var db: SQLiteDatabase = this.writableDatabase
        // Rows come back newest first; parseList calls parseRow once per row, and the parser
        // ignores the columns array and reads the cursor itself, which is already positioned on
        // that row.
        return db.select(TABLE_REFUELS).orderBy(KEY_TIMESTAMP, SqlOrderDirection.DESC).exec {
            parseList(object : RowParser<RefuelFormDB> {
                override fun parseRow(columns: Array<Any?>): RefuelFormDB {
                    return refuelFromCursor(this@exec)
                }
            })
        }
    }

    fun clean() {
        // The cutoff is today's midnight moved back one year, so a record timestamped any time on
        // the same calendar day last year is kept and anything earlier is deleted.
        var date = FuelApp.setToMidnight(Calendar.getInstance())
        date.add(Calendar.YEAR, -1)

        var db: SQLiteDatabase = this.writableDatabase
        // Anko replaces {date} with the bound millisecond value, so stored timestamps must be
        // epoch milliseconds for this comparison to hold.
        db.delete(TABLE_REFUELS, "timestamp < {date}",
                "date" to date.timeInMillis)
    }

    fun delete() {
        var db: SQLiteDatabase = this.writableDatabase
        // Without a where clause every row is removed, while the table itself remains.
        db.delete(TABLE_REFUELS)
    }

    fun countRefuels(): Long {
        var db: SQLiteDatabase = this.writableDatabase
        // Counts the rows with a COUNT query rather than loading them.
        return DatabaseUtils.queryNumEntries(db, TABLE_REFUELS)
    }

    /**
     * Each column index is looked up by name, so the read still works if the upgrade appended the
     * app column after the others; the REAL columns are read as Float.
     */
    private fun refuelFromCursor(cursor: Cursor): RefuelFormDB {
        return RefuelFormDB(
                id = cursor.getLong(cursor.getColumnIndex(KEY_ID)),
                vehicle_id = cursor.getLong(cursor.getColumnIndex(KEY_VEHICLE_ID)),
                vehicle_name = cursor.getString(cursor.getColumnIndex(KEY_VEHICLE_NAME)),
                license_plate = cursor.getString(cursor.getColumnIndex(KEY_LICENSE_PLATE)),
                total = cursor.getFloat(cursor.getColumnIndex(KEY_TOTAL)),
                liters = cursor.getFloat(cursor.getColumnIndex(KEY_LITERS)),
                poi_id = cursor.getLong(cursor.getColumnIndex(KEY_POI_ID)),
                gas_station_name = cursor.getString(cursor.getColumnIndex(KEY_GAS_STATION_NAME)),
                fuel_type = cursor.getString(cursor.getColumnIndex(KEY_FUEL_TYPE)),
                receiptId = cursor.getString(cursor.getColumnIndex(KEY_RECEIPT_ID)),
                odometer = cursor.getString(cursor.getColumnIndex(KEY_ODOMETER)),
                notes = cursor.getString(cursor.getColumnIndex(KEY_NOTES)),
                timestamp = cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP)),
                app = cursor.getString(cursor.getColumnIndex(KEY_APP)))
    }
}

/**
 * A top-level shortcut to the shared instance, so callers don't need to go through the companion
 * object.
 */
fun getAppDB(context: Context): AppDB = AppDB.getInstance(context.applicationContext)
