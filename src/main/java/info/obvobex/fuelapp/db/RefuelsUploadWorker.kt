/*
 * Uploads one stored refuel to the API in the background. scheduleRefuelUpload passes the row id
 * as input data and requires a network connection. On a successful upload doWork passes the
 * refuel, converted to the library model, to getAppDB's addRefuel. A failed upload asks
 * WorkManager to retry, and a missing row ends the work as a failure.
 */
package info.obvobex.fuelapp.db

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import info.obvobex.fuelapp.app.FuelApp
import info.obvobex.lib.refuels.models.Refuel
import kotlinx.coroutines.runBlocking

class RefuelsUploadWorker(
    val context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    override fun doWork(): Result {
        val app = (context.applicationContext as FuelApp)

        // Without an id the value -1 is looked up. A null row gives Result.failure, so that case
        // is never retried.
        val id = inputData.getLong(DATA_REFUEL_ID, -1)
        val refuelDB = RoomDB.getInstance(context).refuelsDao().getById(id) ?: return Result.failure()
        // This blocks the worker thread, which WorkManager keeps off the main thread, until
        // storeRefuel returns.
        val success = runBlocking {
            app.api.storeRefuel(refuelDB.toLibRefuel())
        }
        if (success) {
            getAppDB(app).addRefuel(refuelDB.toLibRefuel())
            return Result.success()
        } else {
            return Result.retry()
        }
    }

    companion object {
        const val DATA_REFUEL_ID = "data_refuel_id"

        fun scheduleRefuelUpload(context: Context, refuelId: Long) {
            // No tag or cancellation is used, so each call queues its own request, even for the
            // same refuel id.
            val work = OneTimeWorkRequest.Builder(RefuelsUploadWorker::class.java)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setInputData(
                    Data.Builder()
                        .putLong(DATA_REFUEL_ID, refuelId)
                        .build()
                )
                .build()
            WorkManager.getInstance(context).enqueue(work)
        }
    }

}

/**
 * Maps the Room entity to the library model field by field; both use the same names.
 */
internal fun info.obvobex.fuelapp.db.entities.Refuel.toLibRefuel() = Refuel(
    id = id,
    vehicle_id = vehicle_id,
    vehicle_name = vehicle_name,
    licensePlate = licensePlate,
    total = total,
    liters = liters,
    poi_id = poi_id,
    gasStationName = gasStationName,
    fuelType = fuelType,
    receiptId = receiptId,
    odometer = odometer,
    notes = notes,
    timestamp = timestamp,
    app = app,
    eventId = eventId
)
