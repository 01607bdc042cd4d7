/*
 * Shows a date picker dialog that opens on the date given in its arguments, blocks past dates, and
 * reports the chosen date to a DateListener.
 */
package com.cyritro.meetingplanner.dialogs;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.events.DateListener;

@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DateListener listener;

    /**
     * The fragment manager uses this to re-create the dialog after a rotation or restore; the
     * re-created dialog has no listener.
     */
    public DatePickerFragment() {
    }

    public DatePickerFragment(DateListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The year, month and day arguments must be set before the dialog is shown. month goes
        // straight to DatePickerDialog, which counts months from 0.
        int year = getArguments().getInt("year");
        int month = getArguments().getInt("month");
        int day = getArguments().getInt("day");
        DatePickerDialog dialog = new DatePickerDialog(
                getActivity(), R.style.AppTheme_DatePickerDialog, this, year, month, day
        );
        dialog.setCustomTitle(new LinearLayout(getContext())); // remove default title
        // Dates before the moment the dialog is built cannot be picked.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // A date set while the picker is not on screen is dropped, and so is one that arrives with
        // no listener, as after re-creation.
        if (listener != null && view.isShown())
            listener.onDateSet(year, month, day);
    }
}
