/*
 * Hilt's application class, which also supplies WorkManager's configuration and, on every process
 * start, queues SyncWorker twice: one run and a periodic schedule, both uniquely named so repeated
 * starts do not stack duplicates.
 */
package com.example.nutritrack

import android.app.Application
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.example.nutritrack.sync.SyncWorker
import dagger.hilt.android.HiltAndroidApp
import java.util.concurrent.TimeUnit

/**
 * Hilt's application. WorkManager is set up on demand through [Configuration.Provider]; at start
 * the sync runs once and is scheduled periodically, both only with a network.
 */
@HiltAndroidApp(Application::class)
class NutriTrackApp : Hilt_NutriTrackApp(), Configuration.Provider {

    /**
     * Default settings only: no custom worker factory or logging level is set.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        val network = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val workManager = WorkManager.getInstance(this)
        // KEEP leaves an unfinished run with this name in place and drops the new request, so only
        // one start-up sync is pending at a time.
        workManager.enqueueUniqueWork(
            SyncWorker.WORK_NAME,
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<SyncWorker>().setConstraints(network).build()
        )
        // KEEP also keeps an existing periodic schedule, so relaunching does not reset its timer;
        // 15 minutes is WorkManager's minimum repeat interval.
        workManager.enqueueUniquePeriodicWork(
            SyncWorker.PERIODIC_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES).setConstraints(network).build()
        )
    }
}
