package com.cyritro.meetingplanner.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.places.search.PlaceSearch;

import java.io.File;
import java.util.TimeZone;

/**
 * Base for screens that report details of the device, the app and its two databases. Every
 * getter returns its value as a string, ready to go into a URL.
 */
public abstract class AppInfoActivity extends AppCompatActivity {

    protected String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    protected String getAppVersionName() throws PackageManager.NameNotFoundException {
        return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }

    protected String getAppVersionCode() throws PackageManager.NameNotFoundException {
        return String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
    }

    protected String getTimeZoneName() {
        return TimeZone.getDefault().getID();
    }

    protected String getCurrentTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * The data date of the places database.
     */
    protected String getPlacesDatabaseVersion() {
        return PlaceSearch.getInstance().getDataDate();
    }

    /**
     * The data date of the time zone database in use.
     */
    protected String getTimeZoneDatabaseVersion() {
        return PlaceSearch.getInstance().getUpdateDate();
    }

    /**
     * The time zone database version stored in the preferences, 0 when none is stored.
     */
    protected String getStoredTimeZoneVersion() {
        return String.valueOf(AppPreferences.getIntPref(this, "tzdbversion", 0));
    }

    protected String hasCoarseLocationPermission() {
        return String.valueOf(ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * "true" when an su binary sits in the system's command folders, as on a rooted device.
     */
    protected String isDeviceRooted() {
        return String.valueOf(new File("/system/bin/su").exists() || new File("/system/xbin/su").exists());
    }

    /**
     * The version code of Google Play services, 0 when they are not installed.
     */
    protected String getPlayServicesVersion() {
        try {
            return String.valueOf(getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
