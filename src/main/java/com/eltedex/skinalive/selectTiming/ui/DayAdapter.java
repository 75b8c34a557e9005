/*
 * Adapter that draws each string of dayValues as one cell, in array order.
 */
package com.eltedex.skinalive.selectTiming.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltedex.skinalive.R;

/**
 * The week-day initials above the date cells.
 */
public class DayAdapter extends BaseAdapter {
    Context context;
    String[] dayValues;

    public DayAdapter(Context context, String[] dayValues) {
        this.context = context;
        this.dayValues = dayValues;
    }

    @Override
    public int getCount() {
        return dayValues.length;
    }

    @Override
    public Object getItem(int position) {
        return dayValues[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, since the cells hold only labels.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused when given; day_item's root must be a TextView or the cast
        // fails. Only the text changes per position, so nothing else needs resetting.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = (TextView) LayoutInflater.from(context).inflate(R.layout.day_item, parent, false);
        }
        cell.setText(dayValues[position]);
        return cell;
    }
}
