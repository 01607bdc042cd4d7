/*
 * Runs the periodic online database update. scheduleDownload registers a job under the tag that
 * TadJobCreator maps back to this class, and each run checks DateUtils.isDbUpdateDue before doing
 * any work. The update runs under a partial wake lock. It reports each installed database and any
 * failure through BroadcastSender status codes, and it records the run time whether the update
 * succeeded or not.
 */
package com.cyritro.meetingplanner.jobs;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.cyritro.meetingplanner.database.DatabaseSettingsListener;
import com.cyritro.meetingplanner.database.DefaultDatabaseUpdater;
import com.cyritro.meetingplanner.events.BroadcastSender;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.meetingplanner.utils.DateUtils;

import java.util.concurrent.TimeUnit;

public class DatabaseUpdateJob extends Job {

    private static final String TAG = "TAD" + " - " + DatabaseUpdateJob.class.getSimpleName();
    private BroadcastSender broadcastSender;

    /**
     * Schedules the database download job.
     */
    public static void scheduleDownload() {
        // setUpdateCurrent replaces an existing job with the same tag, so repeated calls keep a
        // single schedule. The job repeats every three days with a three-day flex and waits for a
        // connected network.
        new JobRequest.Builder("download_tad_db")
                .setUpdateCurrent(true)
                .setPeriodic(TimeUnit.DAYS.toMillis(3), TimeUnit.DAYS.toMillis(3))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .build()
                .schedule();
    }

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        if (DateUtils.isDbUpdateDue(getContext())) {
            // The sender is created before runUpdate because both the install callback and the
            // catch block use it.
            broadcastSender = new BroadcastSender(getContext());
            runUpdate();
        }
        // RESCHEDULE is returned whether or not an update ran.
        return Job.Result.RESCHEDULE;
    }

    /**
     * Checks for and installs online database updates while holding a wake lock.
     */
    private void runUpdate() {
        PowerManager.WakeLock wakeLock = null;
        try {
            Log.v(TAG, "Acquiring wake lock");
            PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
            wakeLock.acquire();
            Log.v(TAG, "Checking for online database updates");
            DefaultDatabaseUpdater updater = new DefaultDatabaseUpdater(getContext());
            updater.updateAllDatabases(getContext(), new DatabaseSettingsListener(getContext()) {
                @Override
                public void installDatabase(int version, String path, int size) {
                    super.installDatabase(version, path, size);
                    broadcastSender.sendStatus(1);
                }
            });
        } catch (Exception e) {
            // Status 2 is sent after any exception, and status 1 after each installed database.
            broadcastSender.sendStatus(2);
            Crashlytics.log(e.getMessage());
        } finally {
            Log.v(TAG, "Releasing wake lock");
            if (wakeLock != null)
                wakeLock.release();
        }
        // This is written after the wake lock is released, and for failed runs as well as
        // successful ones.
        AppPreferences.setLastDbUpdateRun(getContext(), System.currentTimeMillis());
    }
}
