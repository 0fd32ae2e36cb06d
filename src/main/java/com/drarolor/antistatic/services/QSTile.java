/*
 * Quick Settings tile that opens MainActivity in a new task when tapped and collapses the panel.
 * From API 34 it hands the intent over as an immutable PendingIntent, and before that as the plain
 * intent.
 */
package com.drarolor.antistatic.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.TileService;

import com.drarolor.antistatic.views.MainActivity;

public final class QSTile extends TileService {
    @Override
    public final void onClick() {
        super.onClick();
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a service context, which
        // has no task of its own.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 34 on the activity has to be started through a PendingIntent
        if (Build.VERSION.SDK_INT >= 34) {
            startActivityAndCollapse(PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE));
        } else {
            startActivityAndCollapse(intent);
        }
    }
}
