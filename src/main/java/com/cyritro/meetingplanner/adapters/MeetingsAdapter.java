/*
 * Lists saved meetings from a cursor, one expandable row each, coloured by the meeting's hour of
 * day. bindMeeting builds a Meeting from the current cursor row, fills in the date, places, time
 * summary and title, and wires up row taps, long presses and the delete, duplicate, share and edit
 * buttons. Only one row is expanded at a time: selectedPosition holds its cursor position, a tap
 * toggles it, and notifyDataSetChanged rebinds every row so the previous one collapses. Delete and
 * duplicate go through the content resolver. Edit hands the meeting to MainActivity.
 */
package com.cyritro.meetingplanner.adapters;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.activities.MainActivity;
import com.cyritro.meetingplanner.activities.ShareActivity;
import com.cyritro.meetingplanner.data.Meeting;
import com.cyritro.meetingplanner.data.MeetingContract.MeetingEntry;
import com.cyritro.meetingplanner.display.HourColors;
import com.cyritro.meetingplanner.utils.DateUtils;
import com.cyritro.meetingplanner.viewholders.MeetingViewHolder;

/**
 * Adapter for showing the list of saved meetings
 */
public class MeetingsAdapter extends CursorRecyclerAdapter {

    /**
     * editMeeting casts this to MainActivity, so edit and duplicate need the adapter to be built
     * with that activity.
     */
    private Context context; // Passed by the Fragment when instantiating the
    // adapter
    private RecyclerView recyclerView; // Passed by the Fragment
    /**
     * Cursor position of the expanded row, or -1 when no row is expanded.
     */
    private int selectedPosition = -1;

    /* Default constructor */
    public MeetingsAdapter(final Context context, final Cursor cursor, final RecyclerView rv) {
        super(context, cursor);
        this.context = context;
        this.recyclerView = rv;
    }

    /* Launch share activity */
    private void openShareActivity(long id) {
        Intent intent = new Intent(context, ShareActivity.class);
        Bundle b = new Bundle();
        // The meeting id is passed under the key meetingId.
        b.putLong("meetingId", id);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    /* Animated reveal of selection */
    private void revealSelection(MeetingViewHolder viewHolder, int color) {

        int width = viewHolder.rowView.getWidth();
        int height = viewHolder.rowView.getHeight();
        // For example, a 1080 by 200 row gives an end radius of 1080.
        int maxRadius = Math.max(width, height);

        Animator animator;
        // The circle is centred on the row's top-left corner (0,0) and grows from radius 0.
        animator = ViewAnimationUtils.createCircularReveal(viewHolder.rowView, 0, 0, 0, maxRadius);
        animator.setDuration(200);

        // Colours are applied before the animation starts, so the revealed area already shows the
        // selected style.
        applyColors(viewHolder, color, R.color.white, R.color.white, true);

        animator.start();

    }

    /* Apply the colors for selected or unselected states */
    private void applyColors(MeetingViewHolder viewHolder, int backgroundColor, int textColor,
                             int titleColor, boolean hideCities) {

        // backgroundColor is a colour resource id, applied as the background of both the row and
        // its expanded child view.
        viewHolder.rowView.setBackgroundResource(backgroundColor);
        viewHolder.childView.setBackgroundResource(backgroundColor);
        // Each text colour is resolved through the row's context. Only the title uses titleColor.
        viewHolder.citiesText.setTextColor(viewHolder.rowView.getContext().getResources()
                .getColor(textColor));
        viewHolder.timeText.setTextColor(viewHolder.rowView.getContext().getResources()
                .getColor(textColor));
        viewHolder.duplicateButton.setTextColor(viewHolder.rowView.getContext().getResources()
                .getColor(textColor));
        viewHolder.shareButton.setTextColor(viewHolder.rowView.getContext().getResources()
                .getColor(textColor));
        viewHolder.editButton.setTextColor(viewHolder.rowView.getContext().getResources()
                .getColor(textColor));
        viewHolder.titleText.setTextColor(viewHolder.rowView.getContext().getResources()
                .getColor(titleColor));
        viewHolder.deleteButton.setTextColor(viewHolder.rowView.getContext().getResources()
                .getColor(textColor));
    }

    /* Check if the meeting has a title */
    private boolean hasNoTitle(Meeting currentMeeting) {
        // Only an exact empty string counts as no title. A title made of spaces does not.
        return currentMeeting.getTitle().equals("");
    }

    /* Open meeting in create meeting form */
    private void editMeeting(Meeting currentMeeting) {

        // This cast fails unless the adapter's context is a MainActivity.
        MainActivity parent = (MainActivity) this.context;
        parent.saveSelection(0, true, currentMeeting);
    }

    /* Confirm delete */
    private void confirmDelete(final Meeting meeting) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        final String alertDialogMessage = context
                .getString(R.string.fragment_my_meetings_alert_dialog_message);
        alertDialog.setTitle(null);
        alertDialog.setMessage(alertDialogMessage);
        alertDialog.setPositiveButton(R.string.fragment_my_meetings_alert_dialog_positive_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the meeting's row through the content resolver, using its id
                        // URI.
                        context.getContentResolver().delete(
                                MeetingEntry.buildUriForId(meeting.getId()), null, null);
                        notifyDataSetChanged();
                    }
                });
        alertDialog.setNegativeButton(R.string.fragment_my_meetings_alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // CANCEL
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();

        // Resize the dialog to match the parent window
        Window window = alert.getWindow();
        // Copies the shown dialog's current attributes, so only the width and height change. The
        // width becomes the full parent width.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /* Create view for rendering */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /* Create a new view */
        return createMeetingViewHolder(parent, viewType);
    }

    /* Binding responsibilities for cursor */
    @Override
    public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindMeeting((MeetingViewHolder) holder, cursor);
    }

    /* Bind meeting values */
    public void bindMeeting(final MeetingViewHolder holder, final Cursor cursor) {

        // Captured now, because the shared cursor will have moved to other rows by the time a
        // listener runs.
        final int position = cursor.getPosition();
        // The row is read now for the same reason. All listeners below use this copy.
        final Meeting meeting = new Meeting(cursor);
        holder.setPosition(meeting.getHourOfDay());

        holder.rowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                confirmDelete(meeting);
                return true;
            }
        });

        /* Set date text */
        holder.dateText.setText(meeting.getDateAndTime());
        holder.dateText.setBackground(context.getResources().getDrawable(
                HourColors.getInstance(context).getLineColorForHour(meeting.getHourOfDay())));

        /* Set place text */
        holder.citiesText.setText(meeting.getPlaceNames());

        /* Set time text */
        holder.timeText.setText(meeting.getTimeSummary(context));

        /* Set title text color */
        holder.titleText.setTextColor(context.getResources().getColor(
                HourColors.getInstance(context).getShadowColorForHour(meeting.getHourOfDay())));

        /* Set selected position and correct item */
        final boolean wasSelected = position == selectedPosition;
        // Only the selected row shows its child view.
        holder.childView.setVisibility(wasSelected ? View.VISIBLE : View.GONE);

        /* Apply colors for the selected state */
        int backgroundColor, textColor, titleColor;
        boolean citiesIsHidden = false;

        /* Not selected state */
        if (!wasSelected) {
            backgroundColor = R.color.white;
            textColor = R.color.black;
            titleColor = HourColors.getInstance(holder.rowView.getContext()).getShadowColorForHour(
                    meeting.getHourOfDay());
            citiesIsHidden = false;

            /* Selected state */
        } else {
            // A selected row uses the hour's border colour as its background, with white text and
            // a white title.
            backgroundColor = HourColors.getInstance(holder.rowView.getContext())
                    .getBorderColorForHour(meeting.getHourOfDay());
            textColor = R.color.white;
            titleColor = R.color.white;
            citiesIsHidden = true;
        }

        applyColors(holder, backgroundColor, textColor, titleColor, citiesIsHidden);
        // The activated state mirrors the selection, so state-based drawables can show it.
        holder.itemView.setActivated(wasSelected);

        /* Wire up clicks for expanding items and CTA's */
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the open row closes it (-1). Tapping another row opens that row, and the
                // previous one closes on rebind because its position no longer matches.
                selectedPosition = wasSelected ? -1 : position;

                /* Animate reveal */
                if (!wasSelected) {
                    // The reveal runs only when a row opens. Closing just rebinds.
                    revealSelection(holder,
                            HourColors.getInstance(holder.rowView.getContext())
                                    .getBorderColorForHour(meeting.getHourOfDay()));
                }

          /* Refresh the list */
                notifyDataSetChanged();
            }
        });

        /* Give item a title if it doesn't have one already */
        if (hasNoTitle(meeting)) {
            // Changes only this in-memory copy used by the row's listeners. The stored row keeps
            // its empty title.
            meeting.setTitle(context.getString(R.string.no_title));
        }

        holder.titleText.setText(meeting.getTitle());

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                confirmDelete(meeting);
            }
        });

        /* Duplicate the meeting and open the copy for editing */
        holder.duplicateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The copy's values are taken first, so the row's own meeting keeps its time.
                ContentValues meetingContentValues = meeting.toContentValues();
                // The copy gets the timestamp DateUtils returns for zero days from now, in place
                // of the original time.
                meetingContentValues.put(MeetingEntry.COLUMN_TIME, DateUtils.getTimestampDaysFromNow(0));

          /* Insert into the database */
                Uri insertedUri = context.getContentResolver().insert(MeetingEntry.CONTENT_URI,
                        meetingContentValues);

                /* Load data into variable */
                Cursor meetingCursor = context.getContentResolver().query(insertedUri, null, null,
                        null, null);

                // If the query yields no row, editing is skipped, but the snackbar still shows.
                if (meetingCursor != null && meetingCursor.moveToFirst()) {
                    Meeting foundMeeting = new Meeting(meetingCursor);
                    editMeeting(foundMeeting);
                }
                if (meetingCursor != null) {
                    // Closed in every path. The Meeting has already read what it needs from it.
                    meetingCursor.close();
                }

                /* Show confirmation */
                Snackbar.make(view, R.string.fragment_my_meetings_duplicated_text, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The share screen receives only the meeting id.
                openShareActivity(meeting.getId());
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                editMeeting(meeting);
            }
        });
    }

    /* Factory for MeetingViewHolder */
    public MeetingViewHolder createMeetingViewHolder(ViewGroup parent, int viewType) {
        /* Create a new view */
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meeting, parent,
                false);
        MeetingViewHolder vh = new MeetingViewHolder(v);

        return vh;
    }

}
