/*
 * Adapter over the caller's TimeSlots list, kept itself rather than copied, so flipping a slot's
 * isSelected and calling notifyDataSetChanged redraws its tick. Each row looks up its image and
 * label once and caches them in a ViewHolder on the row's tag.
 */
package com.eltedex.skinalive.selectTiming.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltedex.skinalive.R;
import com.eltedex.skinalive.selectTiming.dto.TimeSlots;

import java.util.ArrayList;

/**
 * One row per slot: the tick (child 0 of the RelativeLayout row, TimeSlotActivity swaps its image)
 * and the slot's label. Booked slots are greyed.
 */
public class TimeSlotAdapter extends BaseAdapter {
    Context context;
    ArrayList<TimeSlots> slots;

    public TimeSlotAdapter(Context context, ArrayList<TimeSlots> slots) {
        this.context = context;
        this.slots = slots;
    }

    @Override
    public int getCount() {
        return slots.size();
    }

    @Override
    public Object getItem(int position) {
        return slots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.timeslot_item, parent, false);
            holder = new ViewHolder();
            holder.check = (ImageView) convertView.findViewById(R.id.timeslot_check);
            holder.time = (TextView) convertView.findViewById(R.id.timeslot_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TimeSlots slot = slots.get(position);
        // The image and the text colour are both set on every call, because a recycled row keeps
        // the previous slot's state.
        holder.check.setImageResource(slot.isSelected() ? R.drawable.checkbox : R.drawable.uncheckbox);
        holder.time.setText(slot.getLable());
        String booked = slot.getIsBooked();
        // Example: "No" and " " count as free and draw black text, while "yes" or "1" draw grey.
        boolean free = booked == null || booked.trim().length() == 0 || booked.equalsIgnoreCase("no");
        holder.time.setTextColor(ContextCompat.getColor(context, free ? R.color.black : R.color.graytextcolor));
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        ImageView check;
        TextView time;
    }
}
