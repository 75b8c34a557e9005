/*
 * Calendar grid adapter in which each cell shows one int from dateValues. isEnabled marks earlier
 * days of the current week as disabled, so the list neither selects them nor draws them as active.
 * The highlight compares values, not positions, so any cell whose number equals selectedDate
 * lights up.
 */
package com.eltedex.skinalive.selectTiming.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltedex.skinalive.R;

/**
 * The seven date cells of a week, Sunday first. The cell holding selectedDate is highlighted; in
 * the current week (swipeCount 0) cells before originalPos are past days, drawn greyed and disabled.
 */
public class CalendarAdapter extends BaseAdapter {
    Context context;
    int[] dateValues;
    int selectedDate, swipeCount, originalPos;

    public CalendarAdapter(Context context, int[] dateValues, int selectedDate, int swipeCount, int originalPos) {
        this.context = context;
        this.dateValues = dateValues;
        this.selectedDate = selectedDate;
        this.swipeCount = swipeCount;
        this.originalPos = originalPos;
    }

    @Override
    public int getCount() {
        return dateValues.length;
    }

    @Override
    public Object getItem(int position) {
        return dateValues[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Example: with swipeCount 0 and originalPos 3, positions 0, 1 and 2 are disabled; any
        // nonzero swipeCount enables all seven.
        return swipeCount != 0 || position >= originalPos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = (TextView) LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
        }
        // Every property is set on each call because a recycled cell still carries the colours and
        // state of the date it showed before.
        cell.setText(Integer.toString(dateValues[position]));
        boolean selected = dateValues[position] == selectedDate;
        cell.setEnabled(isEnabled(position));
        cell.setSelected(selected);
        // Colour 0 is fully transparent, which clears a highlight left on a recycled cell.
        cell.setBackgroundColor(selected ? ContextCompat.getColor(context, R.color.black) : 0);
        if (!isEnabled(position)) {
            cell.setTextColor(ContextCompat.getColor(context, R.color.graytextcolor));
        } else {
            cell.setTextColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.black));
        }
        return cell;
    }
}
