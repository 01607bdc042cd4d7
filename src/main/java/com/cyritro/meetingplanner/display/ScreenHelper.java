/*
 * Works out timeline column widths from the default display's pixel width and its physical
 * diagonal. The diagonal in inches comes from pixel counts divided by dpi. Screens of at least 8.5
 * inches split the width into 12 columns, while all smaller screens split it into 6. Each column
 * holds four sub-columns.
 */
package com.cyritro.meetingplanner.display;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenHelper {
    private static ScreenHelper instance;
    private static Context appContext;
    private ScreenHelper() {
    }
    /**
     * The shared instance keeps the latest Context passed in, and the display queries below run
     * through it.
     */
    public static ScreenHelper getInstance(Context c) {
        if (instance == null) {
            instance = new ScreenHelper();
        }
        appContext = c;
        return instance;
    }

    private int getScreenWidth() {
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    private boolean isXLargeScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // Pixels divided by dots per inch gives inches on each axis, and Pythagoras gives the
        // diagonal.
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

        if (diagonalInches >= 8.5) {
            return true;
        }
        return false;
    }
    private boolean isLargeScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

        if (diagonalInches >= 6.5) {
            return true;
        }
        return false;
    }

    /**
     * Only a screen of at least 8.5 inches, which also passes the 6.5-inch test, gets 12 columns;
     * a 1080-pixel-wide phone gets 1080 / 6 = 180.
     */
    public int getColumnWidth() {
        if (isLargeScreen()) {
            if (isXLargeScreen()) {
                return getScreenWidth() / 12;
            } else {
                return getScreenWidth() / 6;
            }
        } else {
            return getScreenWidth() / 6;
        }
    }

    /**
     * Integer division: a 180-pixel column gives 45-pixel quarter sub-columns.
     */
    public int getSubColumnWidth() {
        return getColumnWidth() / 4;
    }


}
