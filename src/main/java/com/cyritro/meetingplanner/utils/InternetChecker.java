/*
 * Decides reachability in two steps: the active network reported by ConnectivityManager must be
 * connected, and only then is a blocking HTTP request sent to a fixed host, whose 200 answer means
 * reachable.
 */
package com.cyritro.meetingplanner.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class InternetChecker {

	private Context context;

	public InternetChecker(final Context context) {
		this.context = context;
		// Sets a permit-all thread policy for the calling thread, so StrictMode does not flag the
		// network request made later on that thread.
		final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	private boolean isNetworkConnected() {
		final ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No active network yields null, treated as offline.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public boolean isInternetReachable() {
		boolean isInternetReachable = false;
		if (isNetworkConnected()) {
			final URL url;
			try {
				url = new URL("http://www.google.com");
				final HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
				urlc.setRequestProperty("User-Agent", "AMP");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(3000);
				urlc.setReadTimeout(4000);
				urlc.connect();
				// Any status other than 200 gives false.
				isInternetReachable = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
				urlc.disconnect();
			} catch (final IOException e) {
				// Unreachable: reported as false.
			}
		}
		return isInternetReachable;
	}
}
