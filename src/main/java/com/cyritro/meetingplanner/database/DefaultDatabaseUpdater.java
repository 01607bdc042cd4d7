package com.cyritro.meetingplanner.database;

import android.content.Context;
import android.util.Log;

import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.meetingplanner.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks for a newer time zone database on the update server and downloads it.
 * The server's base address is the "update_server_url" preference, or R.string.update_server_url
 * when unset. GET base/version answers the newest version as a plain integer, GET
 * base/tad-tz.appdb the database itself.
 */
public class DefaultDatabaseUpdater {

    /**
     * Produces the tag "TAD - DefaultDatabaseUpdater".
     */
    private static final String TAG = "TAD" + " - " + DefaultDatabaseUpdater.class.getSimpleName();
    private static final int TIMEOUT_MS = 30000;
    private final String serverUrl;

    public DefaultDatabaseUpdater(Context context) {
        serverUrl = AppPreferences.getStringPref(context, "update_server_url",
                context.getString(R.string.update_server_url));
    }

    /**
     * Downloads the server's time zone database into a temporary cache file when its version is
     * newer than the stored "tzdbversion", and hands it to the listener, which installs it. The
     * temporary file is deleted afterwards. Network and server errors are thrown to the caller.
     */
    public void updateAllDatabases(Context context, DatabaseSettingsListener listener) throws IOException {
        int version = readVersion();
        int installed = AppPreferences.getIntPref(context, "tzdbversion", 1);
        if (version <= installed) {
            Log.v(TAG, String.format("Database version %d is up to date", installed));
            return;
        }
        File temp = FileUtils.createTempCacheFile(context);
        try {
            int size = download("tad-tz.appdb", temp);
            Log.v(TAG, String.format("Downloaded database version %d", version));
            listener.installDatabase(version, temp.getPath(), size);
        } finally {
            temp.delete();
        }
    }

    private HttpURLConnection open(String name) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/" + name).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private int readVersion() throws IOException {
        HttpURLConnection connection = open("version");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                return Integer.parseInt(reader.readLine().trim());
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Returns the number of bytes written to the file.
     */
    private int download(String name, File file) throws IOException {
        HttpURLConnection connection = open(name);
        InputStream input = null;
        OutputStream output = null;
        try {
            input = connection.getInputStream();
            output = new FileOutputStream(file);
            FileUtils.copyStream(input, output);
        } finally {
            if (input != null)
                input.close();
            if (output != null)
                output.close();
            connection.disconnect();
        }
        return (int) file.length();
    }
}
