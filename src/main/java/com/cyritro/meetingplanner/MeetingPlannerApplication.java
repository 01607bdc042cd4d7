/*
 * Keeps the meeting form's state (title, chosen locations, start time and duration slots) for the
 * life of the process, and runs app startup in onCreate. onCreate sets up Crashlytics through
 * Fabric, loads the database facade, registers the job creator with JobManager, and then schedules
 * a database download job if Wi-Fi is connected. Screens reach this state through
 * getApplicationContext. The setters and clearLocations therefore change what every later screen
 * reads.
 */
package com.cyritro.meetingplanner;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.crashlytics.android.Crashlytics;
import com.evernote.android.job.JobManager;
import com.cyritro.meetingplanner.data.DatabaseLoader;
import com.cyritro.meetingplanner.jobs.TadJobCreator;
import com.cyritro.meetingplanner.jobs.DatabaseUpdateJob;
import com.cyritro.meetingplanner.utils.AppLogger;
import com.cyritro.binfile.BinFileException;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Process-wide holder for the meeting form state: title, chosen locations, duration and start
 * time. It lives as long as the application process.
 */
public class MeetingPlannerApplication extends Application {

    private String title = "";
    /**
     * Keys are place ids and values are names, kept in the order they were added. setLocations
     * stores the caller's map itself, so later changes the caller makes to that map show up here.
     */
    private LinkedHashMap<Integer, String> locations = new LinkedHashMap<>();
    /**
     * Stays 0 until setStartTime is called.
     */
    private long startTime = 0;
    /**
     * Has no initialiser, so it reads as 0 until setDurationSlots runs.
     */
    private int durationSlots;

    /*
     * Initialize Fabric library
     */
    private void initFabric() {
        Fabric.with(new Fabric.Builder(this).kits(
            new Crashlytics()).debuggable(false).build());
    }

    /*
     * Initialize database library
     */
    private void initDatabase() throws BinFileException, IOException {

            // Exceptions propagate to onCreate, which catches them there. A failure here skips job
            // registration and the update check.
            DatabaseLoader.loadFacade(getApplicationContext());

    }

    /*
     * Kick off check for updated databases when device has connection - handled
     * as background job
     */
    private void startUpdateCheck() {
        // isNetworkConnected checks only Wi-Fi, so a device on mobile data alone schedules no
        // download.
        if (isNetworkConnected()) {
            AppLogger.info(this.getClass(), "Starting database update checking task");
            DatabaseUpdateJob.scheduleDownload();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setDurationSlots(int durationSlots) {
        this.durationSlots = durationSlots;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void logException(Exception exception) {
        // Only the message text goes to the crash log, not the exception object.
        Crashlytics.log(exception.getMessage());
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLocations(LinkedHashMap<Integer, String> locations) {
        this.locations = locations;
    }

    public LinkedHashMap<Integer, String> getLocations() {
        return locations;
    }

    public void clearLocations() {
        locations.clear();
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDurationSlots() {
        return durationSlots;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks for the Wi-Fi network specifically rather than the active network.
        NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return activeNetwork.isConnected();
    }

    /*
     * Initial sequence
     *
     * 1. Logging setup 2. Database setup 3. Job creator registration
     * 4. Check for updated database (using background job)
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            initFabric();
            initDatabase();
            // Registration comes before startUpdateCheck, which schedules a job that this creator
            // has to build.
            JobManager.create(this).addJobCreator(new TadJobCreator());
            startUpdateCheck();
        } catch (IOException e) {
            // Either failure is only printed. The app keeps running without the steps that had not
            // yet run.
            e.printStackTrace();
        } catch (BinFileException e) {
            e.printStackTrace();
        }

    }
}
