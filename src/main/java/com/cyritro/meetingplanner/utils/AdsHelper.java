package com.cyritro.meetingplanner.utils;

import android.content.Context;

import com.google.android.gms.ads.c_2;

public class AdsHelper {

	@SuppressWarnings("unused")
	private static final String TAG = "a";

	/**
	 * The context is never read; each call returns a newly built c_2.
	 */
	public static c_2 buildAdRequest(final Context context) {
		return new c_2.a_2()
				.a();
	}
}
