/*
 * Adapter for the location picker's list, drawing each Location's location_name as a single text
 * row.
 */
package com.eltedex.skinalive.dashboard.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltedex.skinalive.R;
import com.eltedex.skinalive.dashboard.dto.Location;

import java.util.List;

/**
 * The rows of the location picker: one location name each.
 */
public class AlertListAdapter extends BaseAdapter {
    Context context;
    /**
     * The caller's list itself is kept, not a copy, so later changes show only after
     * notifyDataSetChanged.
     */
    List<Location> locations;

    public AlertListAdapter(Context context, List<Location> locations) {
        this.context = context;
        this.locations = locations;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and inflation happens only when there is none; alertlist_item's
        // root must be a TextView or either cast fails.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(context).inflate(R.layout.alertlist_item, parent, false);
        }
        row.setText(locations.get(position).getLocation_name());
        return row;
    }
}
