/*
 * Adapts a list of Notifications objects to list rows, each showing the notification text and a
 * line built from its date string. Rows are recycled through a Viewholder stored as the row's tag.
 * The list reference passed to the constructor is kept and read on every call.
 */
package com.eltedex.skinalive.Notification.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltedex.skinalive.R;
import com.eltedex.skinalive.notificationScreen.dto.Notifications;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class NotificationAdaptor extends BaseAdapter {
    Context context;
    ArrayList<Notifications> notifications;

    public NotificationAdaptor(Context context, ArrayList<Notifications> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int arg0) {
        return notifications.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row id is just the position.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Viewholder v;
        View view;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated only when no recycled view is given, and its two text views are
        // cached in a Viewholder tag so that recycled rows skip findViewById.
        if (convertView == null) {
            v = new Viewholder();

            view = inflater.inflate(R.layout.notificationlist_item, null);
            v.notificationtext = (TextView) view.findViewById(R.id.notificationtext);
            v.dateandtime = (TextView) view.findViewById(R.id.dateandtime);

            view.setTag(v);

        } else {
            view = convertView;
            v = (Viewholder) view.getTag();
        }

        v.notificationtext.setText(notifications.get(position).getNotificationText());

        // The notification date is "<date> <time>"; split it into its two parts
        StringTokenizer tokens = new StringTokenizer(notifications.get(position).getNotificationDate());
        // The split is on whitespace, so the date must hold at least two tokens; with fewer,
        // nextToken throws NoSuchElementException and the row is not built. Any tokens after the
        // second are ignored.
        String datePart = tokens.nextToken();
        String timePart = tokens.nextToken();

        SimpleDateFormat fmt = new SimpleDateFormat("dd:mmm:yyyy");

        SimpleDateFormat formatterOut = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat formatterOutTime = new SimpleDateFormat("hh:mm a");
        Date date1 = null;
        try {
            // 24-hour time with the default zone used both ways, e.g. "12:30:00" becomes "12:30
            // PM" and "14:05:00" becomes "02:05 PM".
            date1 = formatterOut.parse(timePart);
            // Writes the converted time to standard output.
            System.out.println("Time Display: " + formatterOutTime.format(date1));
        } catch (ParseException e) {

            e.printStackTrace();
        }

        // The first token is shown exactly as the server sent it, and so is a time that does not
        // parse.
        v.dateandtime.setText("Sent by "+datePart+","+(date1 == null ? timePart : formatterOutTime.format(date1)));

        return view;
    }

    /**
     * Holds the row's two text views once they are found, attached to the row with setTag.
     */
    public class Viewholder {
        TextView dateandtime;
        TextView notificationtext;
    }
}
