package com.cyritro.meetingplanner.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.fragments.CreateMeetingFragment;
import com.cyritro.meetingplanner.fragments.MyMeetingsFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private final Context context;

    /**
     * Create a new adapter - a pager adapter contains the fragments to be displayed in the pager
     * @param fm a passed in fragment manager
     * @param context context used for accessing Android resources e.g. strings, colors etc.
     */
    public MainPagerAdapter(FragmentManager fm, Context context) {

        super(fm);
        // Used only to look up page title strings.
        this.context = context;
    }

    /**
     * Create a new page with a given position
     * @param position of the new page
     * @return the created page
     */
    @Override
    public Fragment getItem(int position) {

        // Position 0 is the create form and 1 the saved meetings; any other position also gets the
        // saved-meetings page.
        switch (position) {
            case 0:
                return new CreateMeetingFragment().newInstance();
            case 1:
            default:
                return new MyMeetingsFragment().newInstance();
        }
    }

    /**
     * Get number of pages
     * @return number of pages
     */
    @Override
    public int getCount() {
        // Must match the cases handled in getItem and getPageTitle; changing the page count means
        // updating both switches.
        return 2;
    }

    /**
     * Get the title associated with the page
     * @param position of the page
     * @return title of the target page
     */
    @Override
    public CharSequence getPageTitle(int position) {

        // Generate title based on item position
        switch (position) {
            case 0:
                return context.getResources().getString(R.string.fragment_create_meeting_title);
            case 1:
                return context.getResources().getString(R.string.fragment_my_meetings_title);
            // Positions past 1 have no title, unlike getItem, which falls back to the meetings
            // page.
            default:
                return null;
        }
    }
}
