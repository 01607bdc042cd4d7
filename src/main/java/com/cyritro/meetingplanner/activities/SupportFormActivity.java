/*
 * Shows a web feedback form for support, filled with details about the device and app, when the
 * network is reachable. onCreate sets up the toolbar, checks reachability once, and either shows
 * an offline view or calls openFeedbackForm. That method collects diagnostic strings from getters
 * inherited from AppInfoActivity and appends them as query parameters to the form address. It then
 * loads the address in a WebView that keeps link navigation inside itself.
 */
package com.cyritro.meetingplanner.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.utils.InternetChecker;

public class SupportFormActivity extends AppInfoActivity {

    private WebView webView;

    private void openFeedbackForm() {
        try {
            // Loading the url in the same view and returning true keeps followed links inside this
            // WebView instead of handing them to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            final String androidVersion = getAndroidVersion();
            final String appVersionName = getAppVersionName();
            final String appVersionCode = getAppVersionCode();
            final String deviceTimeZone = getTimeZoneName();
            final String deviceTimeInMillis = getCurrentTimeMillis();
            final String databasePlaceVersion = getPlacesDatabaseVersion();
            final String databaseTimeZoneVersion = getTimeZoneDatabaseVersion();
            final String databaseTimeZoneCounter = getStoredTimeZoneVersion();
            final String accessCoarseLocation = hasCoarseLocationPermission();
            final String deviceIsRooted = isDeviceRooted();
            final String googlePlayServiceVersionCode = getPlayServicesVersion();

            // Each value is appended as it is after its parameter name. The version parameter
            // joins name and code with a dash, and the address ends with a trailing ampersand.
            String currUrl = "https://www.vendor.example/android/feedback.php?" +
                    "program=" + "com.cyritro.meetingplanner" +
                    "&android_version=" + androidVersion +
                    "&version=" + appVersionName + "-" + appVersionCode +
                    "&device_timezone=" + deviceTimeZone +
                    "&device_time_in_millis=" + deviceTimeInMillis +
                    "&db_place=" + databasePlaceVersion +
                    "&db_timezone=" + databaseTimeZoneVersion +
                    "&db_timezone_counter=" + databaseTimeZoneCounter +
                    "&access_coarse_location=" + accessCoarseLocation +
                    "&device_is_rooted=" + deviceIsRooted +
                    "&google_play_service_version_code=" + googlePlayServiceVersionCode +
                    "&";

            webView.loadUrl(currUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_form);

        Toolbar toolbar = (Toolbar) findViewById(R.id.support_form_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_toolbar_back);
        }

        LinearLayout offlineView = (LinearLayout) findViewById(R.id.support_form_offline_view);
        webView = (WebView) findViewById(R.id.support_form_view);

        InternetChecker internetChecker = new InternetChecker(SupportFormActivity.this);
        // Only one of the two views is visible. The form is loaded only when the check succeeds,
        // and the check is not repeated while the activity stays open.
        if (internetChecker.isInternetReachable()) {
            offlineView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            openFeedbackForm();
        } else {
            offlineView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }
}
