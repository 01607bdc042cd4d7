/*
 * Turns one Meeting into shareable output: clipboard text, an email body built from
 * language-specific asset templates, a link to an online meeting-details page, and a
 * calendar-event intent. Each output lists the meeting's start and end in every place's local
 * time, with the end found from a duration counted in quarter hours. buildOnlineUrl is shared by
 * the email footer, the plain share text and openOnlineUrl. The public methods start activities
 * through the stored Context.
 */
package com.cyritro.meetingplanner.display;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.cyritro.sdk.lib.places.zone.records.PlaceRecord;
import com.cyritro.places.search.PlaceSearch;
import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.data.Meeting;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.meetingplanner.utils.DateUtils;
import com.cyritro.meetingplanner.utils.FileUtils;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public class MeetingSharer {
    private final Context context;
    private final Meeting meetingData;

    public MeetingSharer(Meeting data, Context con) {
        context = con;
        meetingData = data;
    }

    private String buildEmailBody() {
        // Template file names end in the app's lang string resource, so each language needs its
        // own header, entry and footer assets.
        String mailheader = FileUtils.readAssetAsString(context, String.format("mail_header_%s.tmpl", context.getResources().getString(R.string.lang)));
        String mailcontents = FileUtils.readAssetAsString(context, String.format("mail_meeting_entry_%s.tmpl", context.getResources().getString(R.string.lang)));
        String mailfooter = FileUtils.readAssetAsString(context, String.format("mail_footer_%s.tmpl", context.getResources().getString(R.string.lang)));
        StringBuilder sb = new StringBuilder();
        // The header template carries a #note placeholder that receives the meeting note.
        sb.append(mailheader.replace("#note", meetingData.getNote()));
        Map<Integer, String> places = meetingData.getPlaceMap();
        if (places != null) {
            for (int key : places.keySet()) {
                PlaceRecord place = PlaceSearch.getInstance().getEntry(key);
                long fromtime = meetingData.getTime();
                // Duration counts quarter hours, so a duration of 6 ends the meeting 6 *
                // QUARTER_HOUR_SECONDS after the start.
                long totime = fromtime + (meetingData.getDuration() * DateUtils.QUARTER_HOUR_SECONDS);
                String from = DateUtils.formatTimeOfDay(fromtime, key, AppPreferences.isUse24HourClock(context), true, false);
                String to = DateUtils.formatTimeOfDay(totime, key, AppPreferences.isUse24HourClock(context), true, false);
                // The entry template is used as a format string that takes three %s values: place
                // name, full date, and the "from - to" range.
                sb.append(String.format(mailcontents, place.getName(), DateUtils.formatFullDate(fromtime, key), String.format("%s - %s", from, to)));
            }
            // The footer, with its #online placeholder filled by the meeting URL, is added only
            // when the place map is not null.
            sb.append(String.format(mailfooter.replace("#online", buildOnlineUrl())));
        }
        return sb.toString();
    }

    private String buildOnlineUrl() {
        // The meeting time goes through DateUtils.toGmtSeconds and is read in a UTC calendar, so
        // the URL fields are UTC date and time parts.
        long fromtime = DateUtils.toGmtSeconds(meetingData.getTime());
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(fromtime * 1000L);
        StringBuilder url = new StringBuilder();
        url.append("https://www.planner.example/worldclock/meetingdetails.html");
        url.append("?");
        url.append("year=" + cal.get(Calendar.YEAR));
        url.append("&");
        // Calendar months run from 0, so January (0) is sent as month=1.
        url.append("month=" + (cal.get(Calendar.MONTH) + 1));
        url.append("&");
        url.append("day=" + cal.get(Calendar.DAY_OF_MONTH));
        url.append("&");
        url.append("hour=" + cal.get(Calendar.HOUR_OF_DAY));
        url.append("&");
        url.append("min=" + cal.get(Calendar.MINUTE));
        url.append("&");
        url.append("sec=00");
        // Places are numbered from p1
        for (int i = 0; i < meetingData.getPlaceIds().size(); i++) {
            url.append("&");
            url.append("p" + (i + 1) + "=" + meetingData.getPlaceIds().get(i));
        }
        return url.toString();
    }

    /**
     * Builds the title, one "Name : date from - to" line per place, the note section only when the
     * note is not empty, then the online link and a footer, each separated by the platform line
     * separator.
     */
    private String buildShareText() {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.share_meeting_text_title));
        sb.append(System.getProperty("line.separator"));
        Map<Integer, String> places = meetingData.getPlaceMap();
        if (places != null) {
            for (int key : places.keySet()) {
                PlaceRecord place = PlaceSearch.getInstance().getEntry(key);
                long fromtime = meetingData.getTime();
                long totime = fromtime + (meetingData.getDuration() * DateUtils.QUARTER_HOUR_SECONDS);
                String from = DateUtils.formatTimeOfDay(fromtime, key, AppPreferences.isUse24HourClock(context), true, false);
                String to = DateUtils.formatTimeOfDay(totime, key, AppPreferences.isUse24HourClock(context), true, false);
                sb.append(place.getName() + " : " + String.format("%s %s - %s", meetingData.formatFullDate(key), from, to));
                sb.append(System.getProperty("line.separator"));
            }
        }
        if (!meetingData.getNote().equals("")) {
            sb.append(System.getProperty("line.separator"));
            sb.append(context.getString(R.string.share_meeting_text_note));
            sb.append(System.getProperty("line.separator"));
            sb.append(meetingData.getNote());
        }
        sb.append(System.getProperty("line.separator"));
        sb.append(context.getString(R.string.share_meeting_text_view_online));
        sb.append(System.getProperty("line.separator"));
        sb.append(buildOnlineUrl());
        sb.append(System.getProperty("line.separator"));
        sb.append(context.getString(R.string.share_meeting_text_footer));
        return sb.toString();
    }

    public void copyToClipboard() {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is empty; only the share text is copied.
        ClipData clip = ClipData.newPlainText("", buildShareText());
        clipboard.setPrimaryClip(clip);
    }

    public void openOnlineUrl() {
        String url = buildOnlineUrl();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    public void sendEmail() {
        String bodytext = buildEmailBody();
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a Context that is not an Activity.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(context.getString(R.string.share_meeting_email_subject), meetingData.getTitle()));
        // The body templates are HTML, so Html.fromHtml turns them into styled text for the mail
        // app.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(bodytext));
        context.startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
    }

    public void addToCalendar() {
        // Meeting times are in seconds, while the calendar extras beginTime and endTime expect
        // milliseconds, hence the times 1000 below.
        long startTime = meetingData.getTime();
        long endTime = startTime + (meetingData.getDuration() * DateUtils.QUARTER_HOUR_SECONDS);
        Intent i = new Intent(Intent.ACTION_EDIT);
        i.setType("vnd.android.cursor.item/event");
        i.putExtra("title", meetingData.getTitle());
        i.putExtra("beginTime", startTime * 1000);
        i.putExtra("endTime", endTime * 1000);
        i.putExtra("allDay", false);
        i.putExtra("description", buildShareText());
        context.startActivity(i);
    }
}
