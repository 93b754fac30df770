/*
 * Declares the app's Room database of POIs, POI groups and refuels at schema version 4, with lists
 * of Long stored through LongListConverter. getInstance creates it lazily once and returns that
 * same instance to every later caller.
 */
package info.obvobex.fuelapp.db

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import info.obvobex.fuelapp.db.daos.PoiDao
import info.obvobex.fuelapp.db.daos.PoiGroupDao
import info.obvobex.fuelapp.db.daos.RefuelsDao
import info.obvobex.fuelapp.db.entities.PoiGroup

@Database(
    entities = [info.obvobex.fuelapp.db.entities.Poi::class, PoiGroup::class, info.obvobex.fuelapp.db.entities.Refuel::class],
    version = 4,
    autoMigrations = [AutoMigration(2, 3), AutoMigration(3, 4)]
)
@TypeConverters(LongListConverter::class)
abstract class RoomDB : RoomDatabase() {

    abstract fun poiDao(): PoiDao
    abstract fun poiGroupDao(): PoiGroupDao
    abstract fun refuelsDao(): RefuelsDao

    companion object {
        /**
         * The field is volatile, so an instance written under the lock is seen by other threads at
         * the unlocked first read.
         */
        @Volatile
        private var instance: RoomDB? = null

        /**
         * The instance is built under a lock, so threads calling at once share one database; the
         * application context is used so no Activity is held.
         */
        fun getInstance(context: Context): RoomDB {
            return instance ?: synchronized(this) {
                // The second check inside the lock stops a thread that waited on the lock from
                // building a second database.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    RoomDB::class.java,
                    "refuel.db"
                ).build().also {
                    instance = it
                }
            }
        }
    }

}
