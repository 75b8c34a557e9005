/*
 * Reads incoming SMS PDUs. For a message whose sender contains SKINAL in any case, it extracts the
 * OTP and rebroadcasts it inside the app under BROADCAST_ACTION with the extra otp.
 */
package com.eltedex.skinalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

public class SmsOtpBroadcastReciver extends BroadcastReceiver
{

    private static final String TAG = SmsOtpBroadcastReciver.class.getSimpleName();

    public static final String BROADCAST_ACTION = "com.eltedex.customer.displayeotp";

    Intent hhtpIntent;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();
        try
        {
            if (bundle != null)
            {
                Object[] pdus = (Object[]) bundle.get("pdus");

                // Reading pdus assumes an SMS broadcast; if the key is missing, the loop throws
                // and the catch logs it.
                for (Object pdu : pdus)
                {
                    SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdu);
                    String sender = msg.getDisplayOriginatingAddress();
                    String message = msg.getDisplayMessageBody();


                    // Check here the sender is yours or not


                    if (sender.toLowerCase().contains("SKINAL".toLowerCase()))
                    {
                        String verificationCode = getVerificationCode(message);
                        final Intent broadCastIntent = new Intent(BROADCAST_ACTION);
                        // setPackage limits delivery to receivers in this app.
                        broadCastIntent.setPackage(context.getPackageName());
                        broadCastIntent.putExtra("otp", verificationCode);
                        context.sendBroadcast(broadCastIntent);
                    } else
                        return;
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    // The OTP sits at a fixed position in the message text.
    private String getVerificationCode(String message)
    {
        // Takes indices 31 to 36, six characters; a shorter message throws and is logged by
        // onReceive's catch.
        return message.substring(31,37);
    }
}
