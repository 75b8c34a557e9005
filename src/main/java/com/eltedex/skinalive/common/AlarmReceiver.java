/*
 * Handles a broadcast by showing a short toast and posting a system notification that, when
 * tapped, opens NotificationReceiverActivity with a fixed message and a flag extra.
 */
package com.eltedex.skinalive.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.widget.Toast;

import com.eltedex.skinalive.Notification.ui.NotificationReceiverActivity;
import com.eltedex.skinalive.R;

public class AlarmReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {

        Toast.makeText(context, "I'm running", Toast.LENGTH_SHORT).show();
        long time = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_launcher,"hello text", time);
		String title = context.getString(R.string.app_name);

        Intent notificationIntent = new Intent(context, NotificationReceiverActivity.class);
        notificationIntent.putExtra("notificationflag", "true");
        notificationIntent.putExtra("notificationMessage", "hello text");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and refreshes
        // its extras; CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of
        // stacking a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;



        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The id is fixed at 0, so each broadcast replaces the previous notification rather than
        // adding another; auto-cancel removes it once tapped.
        notificationManager.notify(0,notification);
    }

}
