/*
 * Lists all stored meetings, newest start time first, in a one-column RecyclerView with dividers.
 * A CursorLoader queries the meetings content URI and hands each finished cursor to
 * MeetingsAdapter with swapCursor; a loader reset swaps in null. The loader is started in
 * onResume, and the adapter holds no cursor until the first load completes.
 */
package com.cyritro.meetingplanner.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.adapters.MeetingsAdapter;
import com.cyritro.meetingplanner.data.MeetingContract;
import com.cyritro.meetingplanner.utils.AppLogger;

public class MyMeetingsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private View rootView;
    /**
     * Created in onCreateView with a null cursor; the loader callbacks later swap real cursors in
     * and out.
     */
    private MeetingsAdapter adapter;

    private void loadMeetings() {
        // Loader id 0 is the only one onCreateLoader builds; initLoader reuses an existing loader
        // with that id rather than starting a new query on each resume.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                Uri baseUri = MeetingContract.MeetingEntry.CONTENT_URI;
                // No selection, so every meeting row is loaded, sorted by the time column in
                // descending order.
                return new CursorLoader(
                        getActivity(),
                        baseUri,
                        MeetingContract.MeetingEntry.PROJECTION,
                        null,
                        null,
                        "time DESC"
                );
            default:
                // Any other id has no loader.
                return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_my_meetings, container, false);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_meeting_list);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_decoration));
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new MeetingsAdapter(getActivity(), null, recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setClickable(true);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppLogger.info(this.getClass(), "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Swapping in null makes the adapter release the old cursor before the loader closes it.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each new result replaces the adapter's cursor, so inserted or updated meetings appear
        // when the loader reloads.
        adapter.swapCursor(data);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * Instance method that returns a new fragment with an empty argument bundle.
     */
    public Fragment newInstance() {
        MyMeetingsFragment fragment = new MyMeetingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLogger.info(this.getClass(), "onDetach");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.info(this.getClass(), "onResume");
        // Called on every resume; after the first call, initLoader attaches to the existing
        // loader.
        loadMeetings();
        setHasOptionsMenu(true);
    }
}
