/*
 * Moves bytes between assets, files and streams, and builds File objects in the app's cache and
 * internal files directories; copyFile opens both files and hands the byte loop to copyStream.
 */
package com.cyritro.meetingplanner.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static String readAssetAsString(final Context context, final String filename) {
		try {
			final InputStream input = context.getAssets().open(filename);
			// The buffer is sized from available() and the bytes are decoded with the platform
			// default charset.
			final int size = input.available();
			final byte[] buffer = new byte[size];
			input.read(buffer);
			input.close();			
			return new String(buffer);
		} catch (final IOException ex) {
			// Any IOException, such as a missing asset, yields an empty string.
			return "";
		}		
	}

	public static void copyFile(final File source, final File dest) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			input = new FileInputStream(source);
			output = new FileOutputStream(dest);
			copyStream(input, output);
		} finally {
			// Closing in finally runs whether or not the copy throws.
			if (input != null) {
				input.close();
			}

			if (output != null) {
				output.close();
			}
		}
	}

	public static void copyStream(final InputStream input, final OutputStream output) throws IOException {
		// Naive file copying
		byte[] buffer = new byte[1024];

		int count;
		// read returns -1 at end of stream, ending the loop; output is flushed but left open for
		// the caller to close.
		while ((count = input.read(buffer)) > 0) {
			output.write(buffer, 0, count);
		}

		output.flush();
	}

	public static File createTempCacheFile(final Context context) throws IOException {
		// createTempFile puts a unique middle part between the tad_ prefix and the .appdb suffix
		// and creates the empty file.
		return File.createTempFile("tad_", ".appdb", context.getCacheDir());
	}

	public static File getInternalFile(final Context context, final String name) {
		final File dir = context.getFilesDir();
		// Only builds the path; nothing is created on disk.
		return new File(dir, name);
	}
}
