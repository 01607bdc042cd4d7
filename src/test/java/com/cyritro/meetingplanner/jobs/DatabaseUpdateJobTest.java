/*
 * Runs the app's periodic time zone database download end to end under Robolectric. Before each
 * test, setUp starts an UpdateServer on a free local port, writes its address to the
 * update_server_url preference and registers a local receiver that records each status broadcast.
 * startAppOnWifi reports a connected Wi-Fi network and reruns the application's onCreate with the
 * JobManager singleton cleared, which schedules the job. runScheduledJob then executes that
 * request directly and drains the main looper. The assertions read back preferences, internal
 * files, PlaceSearch's update count and the recorded statuses.
 */
package com.cyritro.meetingplanner.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.cyritro.meetingplanner.MeetingPlannerApplication;
import com.cyritro.meetingplanner.database.DatabaseSettingsListener;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.meetingplanner.utils.FileUtils;
import com.cyritro.places.search.PlaceSearch;
import com.cyritro.updateserver.UpdateServer;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Issue 9: the background time zone database update, against the stand-in update server on
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateJobTest {

    /**
     * Tag of the scheduled request; both the scheduling test and runScheduledJob look requests up
     * by it.
     */
    private static final String TAG = "download_tad_db";

    private MeetingPlannerApplication app;
    private UpdateServer server;
    /**
     * Statuses in the order they arrive. JUnit 4 builds a new test instance for each method, so
     * every test starts with an empty list.
     */
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = (MeetingPlannerApplication) RuntimeEnvironment.getApplication();
        // Port 0 lets the OS choose a free port, which getPort reads back on the next lines; the
        // constructor also reads the served file's version before the server starts.
        server = new UpdateServer("127.0.0.1", 0, new File("stubs/update-server/tad-tz.appdb"));
        server.start();
        // This is written before any test starts the app, so the job fetches from this server and
        // not from the default address.
        AppPreferences.setStringPref(app, "update_server_url", "http://127.0.0.1:" + server.getPort());
        IntentFilter filter = new IntentFilter("com.cyritro.worldclock.BROADCAST");
        // An intent's categories must all be in the filter, so adding the default category lets
        // broadcasts that carry it match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra is recorded as 0, which differs from the 1 and 2
                // the tests expect.
                statuses.add(intent.getIntExtra("com.cyritro.worldclock.STATUS", 0));
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the static singleton stops requests scheduled in one test from showing up in
        // the next.
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
    }

    /** Starts the app anew on Wi-Fi, with a fresh JobManager (it is a process-wide singleton). */
    private void startAppOnWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The app sees a connected Wi-Fi network when onCreate runs below.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        // With a null instance, onCreate builds JobManager anew. Running onCreate again also
        // reopens the database, which nextStartOpensTheDownloadedDatabase relies on.
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        app.onCreate();
    }

    /** Runs the scheduled request the way android-job's platform service does. */
    private Job.Result runScheduledJob() {
        // Takes the first request for the tag; it throws NoSuchElementException if nothing was
        // scheduled.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(TAG).iterator().next();
        // JobProxy.Common needs a created service as its context, and Robolectric.setupService
        // supplies one.
        JobProxy.Common common = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class),
                new JobCat("test"), request.getJobId());
        Job.Result result = common.executeJobRequest(request, null);
        // Idling the main looper delivers the local broadcasts before the tests read statuses.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private int tzdbVersion() {
        // -1 when the preference was never written.
        return AppPreferences.getIntPref(app, "tzdbversion", -1);
    }

    @Test
    public void startingOnWifiSchedulesThePeriodicDownload() {
        startAppOnWifi();

        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(TAG);
        assertEquals(1, requests.size());
        JobRequest request = requests.iterator().next();
        assertTrue(request.isPeriodic());
        // Three days is 259200000 ms; the request needs any connected network, not Wi-Fi in
        // particular.
        assertEquals(TimeUnit.DAYS.toMillis(3), request.getIntervalMs());
        assertEquals(JobRequest.NetworkType.CONNECTED, request.requiredNetworkType());
    }

    @Test
    public void jobDownloadsStoresAndLoadsTheNewerDatabase() {
        startAppOnWifi();
        int before = PlaceSearch.getInstance().getUpdateCount();
        // Checks the premise: if the served file were not newer than the loaded one, the job would
        // skip the download.
        assertTrue(server.getVersion() > before);

        // A run that downloads still returns RESCHEDULE.
        assertEquals(Job.Result.RESCHEDULE, runScheduledJob());

        String name = AppPreferences.getTzdbName(app);
        // The stored name embeds the served version; for example, version 2 gives tad-tz-2.appdb.
        assertEquals("tad-tz-" + server.getVersion() + ".appdb", name);
        assertTrue(FileUtils.getInternalFile(app, name).isFile());
        assertEquals(server.getVersion(), tzdbVersion());
        assertEquals(server.getVersion(), PlaceSearch.getInstance().getUpdateCount());
        assertEquals(1, statuses.size());
        // Status 1 marks a completed update; a failed download sends 2, as
        // serverDownBroadcastsFailureAndKeepsTheOldDatabase shows.
        assertEquals(1, (int) statuses.get(0));
        assertTrue(AppPreferences.getLastDbUpdateRun(app) > 0);
        // The run must leave no temporary file in the cache directory.
        assertEquals(0, app.getCacheDir().listFiles().length);
    }

    @Test
    public void nextStartOpensTheDownloadedDatabase() {
        startAppOnWifi();
        runScheduledJob();
        PlaceSearch loaded = PlaceSearch.getInstance();

        // A second start acts as a restart; the new PlaceSearch must open the downloaded file, so
        // its update count equals the server's version.
        startAppOnWifi();

        assertNotSame(loaded, PlaceSearch.getInstance());
        assertEquals(server.getVersion(), PlaceSearch.getInstance().getUpdateCount());
    }

    @Test
    public void serverDownBroadcastsFailureAndKeepsTheOldDatabase() {
        startAppOnWifi();
        int before = PlaceSearch.getInstance().getUpdateCount();
        // With the server stopped before the run, the download fails.
        server.stop();

        runScheduledJob();

        assertEquals(1, statuses.size());
        assertEquals(2, (int) statuses.get(0));
        // The bundled file name and version 1 stay in place.
        assertEquals("tad-tz.appdb", AppPreferences.getTzdbName(app));
        assertEquals(1, tzdbVersion());
        assertEquals(before, PlaceSearch.getInstance().getUpdateCount());
        // The failed run still counts as a run.
        assertTrue(AppPreferences.getLastDbUpdateRun(app) > 0);
    }

    @Test
    public void runWithinAWeekOfTheLastDownloadsNothing() {
        startAppOnWifi();
        // Six days ago falls inside the week: the job broadcasts nothing, installs nothing and
        // leaves the last-run time as set.
        long lastRun = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6);
        AppPreferences.setLastDbUpdateRun(app, lastRun);

        assertEquals(Job.Result.RESCHEDULE, runScheduledJob());

        assertTrue(statuses.isEmpty());
        assertEquals(1, tzdbVersion());
        assertEquals(lastRun, AppPreferences.getLastDbUpdateRun(app));
    }

    @Test
    public void serverVersionNotNewerThanTheStoredOneIsNotDownloaded() {
        startAppOnWifi();
        // Storing the server's own version as the current one makes the served file not newer, so
        // nothing is downloaded or broadcast.
        AppPreferences.setIntPref(app, "tzdbversion", server.getVersion());
        int before = PlaceSearch.getInstance().getUpdateCount();

        runScheduledJob();

        assertTrue(statuses.isEmpty());
        assertEquals("tad-tz.appdb", AppPreferences.getTzdbName(app));
        assertEquals(before, PlaceSearch.getInstance().getUpdateCount());
    }

    @Test
    public void unreadableDownloadIsRejectedAndNotKept() throws Exception {
        File download = FileUtils.createTempCacheFile(app);
        FileOutputStream output = new FileOutputStream(download);
        // 100 zero bytes, which cannot be read as a database.
        output.write(new byte[100]);
        output.close();

        try {
            // The failure must be a RuntimeException; any other exception would escape the catch
            // and end the test as an error.
            new DatabaseSettingsListener(app).installDatabase(7, download.getPath(), 100);
            fail("an unreadable database was installed");
        } catch (RuntimeException expected) {
            // DatabaseUpdateJob turns this into status 2.
        }

        assertEquals("tad-tz.appdb", AppPreferences.getTzdbName(app));
        // No file named for version 7 may remain in internal storage.
        assertFalse(FileUtils.getInternalFile(app, "tad-tz-7.appdb").exists());
    }
}
