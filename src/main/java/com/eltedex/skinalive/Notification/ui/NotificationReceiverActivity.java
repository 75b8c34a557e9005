/*
 * Displays the notification_dialog layout and does nothing else, reading no extras and handling no
 * input.
 */
package com.eltedex.skinalive.Notification.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.eltedex.skinalive.R;

public class NotificationReceiverActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_dialog);


    }
}
