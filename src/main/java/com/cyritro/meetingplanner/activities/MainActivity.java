package com.cyritro.meetingplanner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.adapters.MainPagerAdapter;
import com.cyritro.meetingplanner.data.Meeting;
import com.cyritro.meetingplanner.fragments.CreateMeetingFragment;

/**
 * Launcher screen: a toolbar, and tabs over a pager with the create meeting form (page 0) and the
 * saved meetings (page 1).
 */
public class MainActivity extends AppCompatActivity {

    private ViewPager viewPager;

    /**
     * Switches to the given page and hands the form its mode. With editMode true the form loads
     * the given meeting on its next resume and saving updates that meeting; with false the form
     * creates new meetings.
     *
     * @param page     0 for the form, 1 for the saved meetings
     * @param editMode whether the form edits the given meeting
     * @param meeting  the meeting to edit, or null
     */
    public void saveSelection(int page, boolean editMode, Meeting meeting) {
        CreateMeetingFragment.setEditMode(editMode);
        CreateMeetingFragment.setEditingMeeting(meeting);
        CreateMeetingFragment.setRestoreEnabled(editMode);
        viewPager.setCurrentItem(page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), this));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_tutorial:
                startActivity(new Intent(this, TutorialActivity.class));
                return true;
            case R.id.action_support:
                startActivity(new Intent(this, SupportFormActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
