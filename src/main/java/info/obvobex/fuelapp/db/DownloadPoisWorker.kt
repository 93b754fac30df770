/*
 * Keeps the local POI groups and POIs in step with the app's API as a background WorkManager job,
 * fetching only what changed since the last successful run. doWork records the start time,
 * downloads the groups, then pages through the POIs and inserts each page. Both downloads read the
 * change date stored on FuelApp as poisChangedDate, and only the POI download writes it back, and
 * only after both succeed. schedulePoisDownload cancels earlier tagged work and then queues one
 * run that needs a network connection.
 */
package info.obvobex.fuelapp.db

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import info.obvobex.fuelapp.app.FuelApp
import java.io.IOException
import kotlinx.coroutines.runBlocking

private const val LOG_TAG = "DownloadPoisWorker"

class DownloadPoisWorker(
    val context: Context,
    params: WorkerParameters
) : Worker(context, params) {
    private val db = RoomDB.getInstance(context)

    override fun doWork(): Result = runBlocking {
        // Seconds since the epoch, taken before any request, so rows changed while this run is
        // downloading are fetched again next time.
        val checkedAtTime = System.currentTimeMillis() / 1000
        val groupsDownloaded = downloadPoiGroups()
        // Only the POI download decides the outcome; a failed group download is logged and does
        // not cause a retry, but keeps the shared change date, so the next run fetches the groups
        // changed since then.
        val checkedAfterTime = if (downloadPois(checkedAtTime, groupsDownloaded)) {
            checkedAtTime
        } else {
            null
        }

        if (checkedAfterTime != null) {
            return@runBlocking Result.success()
        }
        return@runBlocking Result.retry()
    }

    private suspend fun downloadPoiGroups(): Boolean {
        val app = (context.applicationContext as FuelApp)
        val dao = db.poiGroupDao()
        // An empty table forces a full download from 0 whatever date is stored, so a cleared table
        // is filled again.
        val changedAfter = if (dao.count() == 0) {
            0L
        } else {
            app.poisChangedDate
        }
        try {
            // A null body is turned into an IOException so it takes the same failure path as a
            // network error.
            val poiGroups = app.api.getPoiGroups(changedAfter) ?: throw IOException("No poi groups response")
            Log.v(LOG_TAG, "Downloaded pois groups size=${poiGroups.total}")
            // One response both adds the active groups and removes the inactive ones.
            dao.insert(poiGroups.active)
            dao.delete(poiGroups.inactive)
        } catch (e: IOException) {
            Log.w(LOG_TAG, "Failed to download poi groups", e)
            return false
        }
        return true
    }

    private suspend fun downloadPois(time: Long, advanceChangeDate: Boolean): Boolean {
        val dao = db.poiDao()
        val app = (context.applicationContext as FuelApp)
        // The check is made against the POI table alone, so POIs can be fetched in full while the
        // groups are fetched incrementally.
        val changedAfter = if (dao.count() == 0) {
            0L
        } else {
            app.poisChangedDate
        }
        val pageSize = 1000
        var page = 0

        // Pages start at 0 and the loop stops on an empty or short page. With 2500 changed POIs,
        // pages 0 and 1 bring 1000 each and page 2 brings 500 and ends it; with exactly 2000, page
        // 2 comes back empty and ends it.
        do {
            try {
                val pois = app.api.downloadPois(pageSize, page, changedAfter) ?: throw IOException("No pois response")
                Log.v(
                    LOG_TAG,
                    "Downloaded pois page=$page size=${pois.size} pageSize=$pageSize"
                )
                if (pois.isEmpty()) {
                    break
                }
                for (poi in pois) {
                    poi.calculateBounds()
                }
                dao.insert(pois)
                if (pois.size < pageSize) {
                    break
                }
            } catch (e: IOException) {
                Log.w(LOG_TAG, "Failed to download pois page=$page", e)
                // Pages inserted before the failure stay inserted, and the change date is not
                // moved, so the retry asks again from the same date.
                return false
            }
            page++
        } while (true)

        // The start time from doWork is stored, not the current time.
        if (advanceChangeDate) app.poisChangedDate = time
        return true
    }

    companion object {
        private const val WORK_TAG = "download_pois_work_tag"

        fun schedulePoisDownload() {
            val wm = WorkManager.getInstance()
            // Any queued or running work with this tag is cancelled first, so repeated calls
            // replace the download instead of stacking it.
            wm.cancelAllWorkByTag(WORK_TAG)

            val work = OneTimeWorkRequest.Builder(DownloadPoisWorker::class.java)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .addTag(WORK_TAG)
                .build()

            wm.enqueue(work)
        }
    }

}
