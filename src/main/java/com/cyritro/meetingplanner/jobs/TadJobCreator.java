/*
 * Turns the tag that DatabaseUpdateJob.scheduleDownload schedules into a new job, and returns null
 * for any other tag.
 */
package com.cyritro.meetingplanner.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class TadJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case "download_tad_db":
                return new DatabaseUpdateJob();
            default:
                return null;
        }
    }
}
