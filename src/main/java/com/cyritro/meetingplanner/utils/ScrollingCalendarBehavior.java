/*
 * Custom AppBarLayout behaviour that sends touch interception to blockTouchEvent, which returns
 * false, so as written the app bar does not intercept touch events.
 */
package com.cyritro.meetingplanner.utils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollingCalendarBehavior extends AppBarLayout.Behavior {

	/**
	 * This (Context, AttributeSet) constructor lets the behaviour be named in layout XML.
	 */
	public ScrollingCalendarBehavior(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	public boolean onInterceptTouchEvent(final CoordinatorLayout parent, final AppBarLayout child,
					 final MotionEvent ev) {
		return this.blockTouchEvent(parent, child, ev);
	}

	/**
	 * Public and not final, so a subclass can override it to choose per event.
	 */
	public boolean blockTouchEvent(final CoordinatorLayout parent, final AppBarLayout abl,
								   final MotionEvent ev) {
		return false;
	}
}
