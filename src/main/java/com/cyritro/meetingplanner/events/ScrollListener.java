/*
 * Callback for scroll changes of an ObservableScrollView, passing new and old offsets.
 */
package com.cyritro.meetingplanner.events;

import com.cyritro.meetingplanner.views.ObservableScrollView;

public interface ScrollListener {
    void onScrollChanged(ObservableScrollView scroller, int x, int y, int oldX, int oldY);
}
