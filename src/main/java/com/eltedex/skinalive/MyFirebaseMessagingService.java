/*
 * Turns each incoming data message into a tappable system notification. onMessageReceived logs the
 * payload as JSON and hands the data map to sendNotification. sendNotification picks the target
 * screen from the notificationType value, copies selected payload fields into the intent as
 * extras, and posts the notification under a random id from randInt. Any exception while building
 * it is logged and no notification is shown.
 */
package com.eltedex.skinalive;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.eltedex.skinalive.Notification.ui.NotificationDialog;
import com.eltedex.skinalive.dashboard.dto.Offers;
import com.eltedex.skinalive.splacescreen.ui.SplashScreen;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String jsonMessage = new Gson().toJson(remoteMessage.getData());
        Log.e("Notificatoin", "Notification Message Body: " + jsonMessage);
        sendNotification(remoteMessage.getData());

    }

    private void sendNotification(Map data)
    {
        try
        {
            // notificationText is required: if it is absent, toString throws, the catch below logs
            // it and nothing is posted.
            String messageBody = data.get("notificationText").toString();
            long  when= System.currentTimeMillis();


            NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            String text = getApplicationContext().getString(R.string.app_name);
            Intent intent;
            // Defaults to empty, so a message without a type falls through to the splash screen
            // branch.
            String notificationType="";
            if(data.get("notificationType")!=null)
                notificationType=data.get("notificationType").toString();

            // Matching ignores case, so Offer and OFFER both open NotificationDialog, and any
            // other type opens SplashScreen.
            if(notificationType.equalsIgnoreCase("Appointment") ||
                    notificationType.equalsIgnoreCase("offer") ||
                    notificationType.equalsIgnoreCase("loyalty")||
                    notificationType.equalsIgnoreCase("reminder")||
                    notificationType.equalsIgnoreCase("marketing"))
            {
                intent = new Intent(getApplicationContext(),NotificationDialog.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            else
            {
                intent = new Intent(getApplicationContext(), SplashScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            // The flag is the string true, not a boolean, and the message text is read from the
            // map a second time.
            intent.putExtra("notificationflag","true");
            intent.putExtra("notificationMessage",data.get("notificationText").toString());
            intent.putExtra("type",notificationType);
            if(data.get("orderId")!=null)
                intent.putExtra("orderId",data.get("orderId").toString());
            if(data.get("services")!=null)
                intent.putExtra("services",data.get("services").toString());
            // An offer value is parsed into Offers and serialized again, so the extra carries
            // Gson's rendering of that object rather than the raw text; malformed JSON throws and
            // lands in the catch.
            if(data.get("offer")!=null)
            {
                String offerJson=data.get("offer").toString();
                Offers offers=new Gson().fromJson(offerJson,Offers.class);
                intent.putExtra("offerId",offers.getOfferId());
                intent.putExtra("offer",new Gson().toJson(offers));
            }
            // The same random value is the PendingIntent request code and the notification id, drawn
            // from a range wide enough that two messages hardly ever share one notification slot.
            int randomId=randInt();
            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent that has the
            // same request code, so the random code keeps each notification's extras separate.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), randomId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(text)
                    .setContentText(messageBody);

            builder.setSound(defaultSoundUri);
            builder.setAutoCancel(true);
            builder.setWhen(when);
            builder.setContentIntent(pendingIntent);
            // Posting under the same randomId ties this notification to its own pending intent.
            notificationManager.notify(randomId, builder.build());
        }
        catch (Exception e)
        {
            Log.e("Exception", "Exception = " + e.toString());
        }


    }
    private static int randInt() {


        Random rand = new Random();


        // Yields a value from 1 to Integer.MAX_VALUE inclusive.
        return rand.nextInt(Integer.MAX_VALUE) + 1;
    }



}
