package com.cyritro.meetingplanner.utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class AdsHelper {

	@SuppressWarnings("unused")
	private static final String TAG = "TAD" + " - " + AdsHelper.class.getSimpleName();

	/**
	 * The context is never read; each call returns a newly built AdRequest.
	 */
	public static AdRequest buildAdRequest(final Context context) {
		return new AdRequest.Builder()
				.build();
	}
}
