/*
 * Robolectric tests of the tutorial and the support form, both opened from the main menu. fromMenu
 * builds MainActivity, clicks the item and builds whatever activity it started through
 * SettingsActivityTest.openStarted. The support form's internet check chooses between an offline
 * view and a WebView. The tests steer that check by removing the active network or by answering it
 * through a local HTTP proxy set in system properties, which stopServer clears after every test.
 */
package com.cyritro.meetingplanner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.places.search.PlaceSearch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.TimeZone;

/**
 * The screens of the main menu that are not the settings: the tutorial and the support form.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * Only the online test creates this socket, so it stays null in the others.
     */
    private ServerSocket server;

    @After
    public void stopServer() throws IOException {
        // Clearing the proxy properties keeps later tests from sending HTTP to a socket that is
        // about to close.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.close();
        }
    }

    private static <T extends Activity> T fromMenu(int itemId, Class<T> screen) {
        // A fresh main screen per call; openStarted asserts that the clicked item started the
        // expected class.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(itemId);
        return SettingsActivityTest.openStarted(main, screen);
    }

    @Test
    public void tutorialOpensWithUpArrow() {
        TutorialActivity tutorial = fromMenu(R.id.action_tutorial, TutorialActivity.class);

        ActionBar actionBar = tutorial.getSupportActionBar();
        // DISPLAY_HOME_AS_UP is a bit flag, so it is tested with a mask against the display
        // options.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        Toolbar toolbar = (Toolbar) tutorial.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getNavigationIcon());

        // The up arrow leads back to the main screen.
        assertEquals(MainActivity.class.getName(),
                NavUtils.getParentActivityIntent(tutorial).getComponent().getClassName());
    }

    @Test
    public void offlineViewShowsWhenInternetCheckFails() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the form shows its offline view, hides the WebView and never
        // loads a URL into it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        SupportFormActivity form = fromMenu(R.id.action_support, SupportFormActivity.class);

        assertEquals(View.VISIBLE, form.findViewById(R.id.support_form_offline_view).getVisibility());
        WebView webView = (WebView) form.findViewById(R.id.support_form_view);
        assertEquals(View.GONE, webView.getVisibility());
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void feedbackAddressCarriesDeviceAppAndDatabaseDetails() throws Exception {
        // The internet check asks a fixed web address; a local proxy answers it with 200.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Serves one connection only: it reads request header lines up to the blank line and
        // answers 200 with an empty body, enough for one internet check.
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                while (!in.readLine().isEmpty()) {
                    // read the request head
                }
                socket.getOutputStream().write(
                        "HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
            } catch (IOException ignored) {
                // the check then fails and the test with it
            }
        }).start();
        // Java's standard HTTP handling honours these properties, so the check's request to its
        // fixed address reaches the socket above.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));

        // Taken before the form opens, giving the lower bound for the device-time parameter.
        long before = System.currentTimeMillis();
        SupportFormActivity form = fromMenu(R.id.action_support, SupportFormActivity.class);

        assertEquals(View.GONE, form.findViewById(R.id.support_form_offline_view).getVisibility());
        WebView webView = (WebView) form.findViewById(R.id.support_form_view);
        assertEquals(View.VISIBLE, webView.getVisibility());

        // Each query parameter of the loaded URL is compared with the value it comes from on the
        // device or in the app.
        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("www.vendor.example", url.getHost());
        PackageInfo info = form.getPackageManager().getPackageInfo(form.getPackageName(), 0);
        PlaceSearch places = PlaceSearch.getInstance();
        assertEquals("com.cyritro.meetingplanner", url.getQueryParameter("program"));
        assertEquals(Build.VERSION.RELEASE, url.getQueryParameter("android_version"));
        assertEquals(info.versionName + "-" + info.versionCode, url.getQueryParameter("version"));
        assertEquals(TimeZone.getDefault().getID(), url.getQueryParameter("device_timezone"));
        long millis = Long.parseLong(url.getQueryParameter("device_time_in_millis"));
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        assertEquals(places.getDataDate(), url.getQueryParameter("db_place"));
        assertEquals(places.getUpdateDate(), url.getQueryParameter("db_timezone"));
        // -1 is the default when the preference is unset, and the parameter then carries "-1".
        assertEquals(String.valueOf(AppPreferences.getIntPref(form, "tzdbversion", -1)),
                url.getQueryParameter("db_timezone_counter"));
        // The expected fixed values of the remaining parameters in this environment: "false",
        // "false" and "0".
        assertEquals("false", url.getQueryParameter("access_coarse_location"));
        assertEquals("false", url.getQueryParameter("device_is_rooted"));
        assertEquals("0", url.getQueryParameter("google_play_service_version_code"));
    }
}
