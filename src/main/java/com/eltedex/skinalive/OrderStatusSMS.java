/*
 * Sends an order status SMS request on a background thread: the constructor stores the values and
 * immediately starts a thread that calls run().
 */
package com.eltedex.skinalive;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltedex.skinalive.common.UtilMethods;

public class OrderStatusSMS implements Runnable
{
    Context context;
    int status,orderId;
    /**
     * Static, so it holds only the most recently started thread.
     */
    public static Thread thread;
    public OrderStatusSMS(Context context, int status, int orderId)
    {
        this.context=context;
        this.status=status;
        this.orderId=orderId;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run()
    {
        // A missing storeId preference is sent as 0.
        SharedPreferences  sharedpreferences = context.getSharedPreferences("EltedexConsumerAppPrefs", 0);
        UtilMethods.INSTANCE.sslOpenSms("https://booking.example/sms_booking_api?method=smsBookingTobusiness", Integer.toString(sharedpreferences.getInt("storeId",0)),Integer.toString( status),Integer.toString(orderId));
    }
}
