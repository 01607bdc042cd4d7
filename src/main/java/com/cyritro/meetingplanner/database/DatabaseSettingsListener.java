package com.cyritro.meetingplanner.database;

import android.content.Context;
import android.util.Log;

import com.cyritro.binfile.BinFileException;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.meetingplanner.utils.FileUtils;
import com.cyritro.places.search.PlaceSearch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Installs a downloaded time zone database: copies it to internal storage, loads it into the
 * open PlaceSearch and stores its name and version, so DatabaseLoader opens it at the next start.
 */
public class DatabaseSettingsListener {

    /**
     * Produces the tag "TAD - DatabaseSettingsListener".
     */
    private static final String TAG = "TAD" + " - " + DatabaseSettingsListener.class.getSimpleName();
    private final Context context;

    public DatabaseSettingsListener(Context context) {
        this.context = context;
    }

    /**
     * The name and version are stored only after the file loaded as a newer database, so a failed
     * install keeps the old one. A failure is thrown as a RuntimeException.
     *
     * @param version The database version the server announced.
     * @param path    Path of the downloaded file.
     * @param size    Size of the downloaded file in bytes.
     */
    public void installDatabase(int version, String path, int size) {
        String name = String.format(Locale.US, "tad-tz-%d.appdb", version);
        Log.v(TAG, String.format("Installing database '%s' (%d bytes)", name, size));
        File file = FileUtils.getInternalFile(context, name);
        boolean loaded = false;
        try {
            FileUtils.copyFile(new File(path), file);
            InputStream input = new FileInputStream(file);
            try {
                loaded = PlaceSearch.getInstance().loadUpdate(input);
            } finally {
                input.close();
            }
        } catch (IOException | BinFileException e) {
            throw new RuntimeException("Database install failed: " + e.getMessage(), e);
        } finally {
            // A file that did not load as a newer database is not kept.
            if (!loaded)
                file.delete();
        }
        if (loaded) {
            AppPreferences.setTzdbName(context, name);
            AppPreferences.setTzdbVersion(context, version);
        } else {
            Log.v(TAG, String.format("Database '%s' is not newer than the loaded one", name));
        }
    }
}
