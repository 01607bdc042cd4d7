package com.cyritro.meetingplanner.data;

import android.content.Context;
import android.util.Log;

import com.cyritro.binfile.BinFileException;
import com.cyritro.places.search.PlaceSearch;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.meetingplanner.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Deals with accessing and opening bin files on the file system or assets.
 * Important part here is to have the possibility of opening an updated database from internal
 * storage.
 */
public class DatabaseLoader {

	/**
	 * This is the log tag for every message from this class.
	 */
	private static final String TAG = "TAD" + " - " + DatabaseLoader.class.getSimpleName();

	/**
	 * Based on the language setting of the current device, a corresponding database should be
	 * chosen.
	 *
	 * @return Returns an integer mapping to the current language of the device.
	 */
	private static int getDatabaseLanguage() {
		Log.d(TAG, "Initialising app language");
		String language = Locale.getDefault().getLanguage();
		// Database language codes: 1 English (default), 3 German, 4 Spanish
		int result = Locale.ENGLISH.getLanguage().equals(language) ? 1 :
				Locale.GERMAN.getLanguage().equals(language) ? 3 : 1;
		// Spanish overrides the chained test above; e.g. "de" gives 3, "es" gives 4 and "fr" falls
		// back to 1.
		result = "es".equals(language) ? 4 : result;
		Log.v(TAG, String.format("Database language is '%d'", result));
		return result;
	}

	/**
	 * The facade here is needed as it groups the two databases under one data access instance, which
	 * facilitates data access throughout the app.
	 *
	 * @param context A valid application context.
	 * @return An opened facade object.
	 * @throws BinFileException If the database(s) unexpectedly can't open.
	 */
	public static PlaceSearch loadFacade(Context context) throws BinFileException, IOException {
		Log.d(TAG, "Initialising database facade");
		// The places data always comes from assets, while the timezone data may come from an
		// updated copy in internal storage.
		InputStream placesIS = openPlacesDatabase(context);
		InputStream timezoneIS = openTimezoneDatabase(context);
		PlaceSearch facade = PlaceSearch.open(placesIS, timezoneIS, getDatabaseLanguage());
		// Both streams are closed as soon as PlaceSearch.open returns.
		placesIS.close();
		timezoneIS.close();
		return facade;
	}

	/**
	 * Checks if a given file exists.
	 *
	 * @param context  A valid application context.
	 * @param fileName Name of some file.
	 * @return Whether or not a file exists.
	 */
	private static boolean fileExists(Context context, String fileName) {
		// A null or blank name counts as missing, so the first run, with no stored name, copies
		// the asset.
		if (fileName == null || fileName.trim().isEmpty()) {
			return false;
		}
		File path = context.getApplicationContext().getFilesDir();
		File file = new File(path, fileName);
		return file.exists();
	}

	/**
	 * Simply finds the assets file. The assets contain the shipped properly data set with which the
	 * app is released.
	 *
	 * @param context A valid application context.
	 * @return An input stream to the places database. The stream is read only.
	 */
	private static InputStream openPlacesDatabase(Context context) throws IOException {
		Log.d(TAG, "Initialising places database");
		return context.getAssets().open("tad-places.appdb");
	}

	/**
	 * Copies an asset to the internal file system.
	 *
	 * @param context   A valid application context.
	 * @param assetName Name of the asset to move to the file system.
	 * @throws IOException Thrown when for instance the asset wasn't transferred sufficiently.
	 */
	private static void copyAssetToFiles(Context context, String assetName) throws IOException {
		Log.d(TAG, String.format("Copying asset '%s' to file system", assetName));
		InputStream is = null;
		OutputStream os = null;
		try {
			is = context.getAssets().open(assetName);

			// Creates a private file in internal storage
			String outputPath = context.getFilesDir() + "/" + assetName;
			// An existing file with the same name is overwritten.
			os = new FileOutputStream(outputPath);

			FileUtils.copyStream(is, os);
		} finally {
			// Both streams are closed even if the open or the copy throws.
			if (is != null)
				is.close();
			if (os != null)
				os.close();
		}
	}

	/**
	 * Ensures that the timezone database is opened.
	 *
	 * @param context A valid application context.
	 * @return An input stream to the timezone database. The stream is read only.
	 * @throws IOException If the database can't be copied or opened.
	 */
	private static InputStream openTimezoneDatabase(Context context) throws IOException {
		Log.d(TAG, "Initialising timezone database");
		// An empty default makes fileExists fail, which triggers the copy from assets below.
		String fileName = AppPreferences.getStringPref(context, "tzdbname", "");
		if (!fileExists(context, fileName)) {
			copyAssetToFiles(context, "tad-tz.appdb");
			// The stored name and version are written only after the copy succeeds, so a failed
			// copy is retried on the next load.
			saveTimezonePreferences(context, "tad-tz.appdb");
			fileName = "tad-tz.appdb";
		}
		return openFileStream(context, fileName);
	}

	/**
	 * Saves the initial timezone database file name and version to SharedPreferences.
	 *
	 * @param context  A valid application context.
	 * @param tzdbName The file name of the timezone database.
	 */
	private static void saveTimezonePreferences(Context context, String tzdbName) {
		Log.d(TAG, "Saving initial timezone database filename preferences");
		AppPreferences.setStringPref(context, "tzdbname", tzdbName);
		// Version 1 marks the data shipped in assets.
		AppPreferences.setIntPref(context, "tzdbversion", 1);
	}

	/**
	 * Opens a file stream.
	 *
	 * @param context  An application context.
	 * @param fileName The name of the file to retrieve.
	 * @return An open input stream to the given file.
	 * @throws FileNotFoundException When the given file does not exist.
	 */
	private static InputStream openFileStream(Context context, String fileName)
			throws FileNotFoundException {
		Log.d(TAG, String.format("Opening stream to file '%s'", fileName));
		File path = context.getApplicationContext().getFilesDir();
		File file = new File(path, fileName);
		return new FileInputStream(file);
	}
}
