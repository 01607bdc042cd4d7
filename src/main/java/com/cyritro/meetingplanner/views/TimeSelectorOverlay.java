package com.cyritro.meetingplanner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The body of the time selection drawn over the timeline rows; the activity sizes it to the
 * selected length.
 */
public class TimeSelectorOverlay extends View {

    public TimeSelectorOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
