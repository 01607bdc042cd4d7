/*
 * Sends an integer status to listeners inside the same app process through LocalBroadcastManager.
 * Receivers need to filter on the action string and read the status from the STATUS extra.
 */
package com.cyritro.meetingplanner.events;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastSender {

    private LocalBroadcastManager broadcastManager;

    public BroadcastSender(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * The intent has no target component, so any receiver registered for this action with the
     * default category gets it.
     */
    public void sendStatus(int status) {
        Intent intent = new Intent();
        intent.setAction("com.cyritro.worldclock.BROADCAST");
        intent.putExtra("com.cyritro.worldclock.STATUS", status);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }
}
