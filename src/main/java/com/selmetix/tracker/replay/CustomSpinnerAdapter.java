/*
 * Spinner adapter over vehicle records that draws both the closed spinner and its drop-down rows
 * from one layout showing the vehicle name and a status icon. Rows are reused through a holder
 * kept in the view's tag, so child lookups happen only when a row is first inflated.
 */
package com.selmetix.tracker.replay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmetix.tracker.R;
import com.selmetix.tracker.response.vehicle.Datum;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<Datum> {
    /**
     * Fetched from the context whenever a new row is inflated.
     */
    LayoutInflater flater;

    public CustomSpinnerAdapter(Activity context, int resourceId, int textviewId, List<Datum> list) {
        super(context, resourceId, textviewId, list);
    }

    /**
     * Holds the looked-up title and icon views of one row.
     */
    private class viewHolder {
        TextView txtTitle;
        ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowview(convertView, position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return rowview(convertView, position);
    }

    /**
     * Shared by the closed and drop-down views, so both render a vehicle the same way.
     */
    private View rowview(View convertView, int position) {
        Datum rowItem = getItem(position);
        viewHolder holder;
        View rowview = convertView;
        // A recycled view already carries its holder in the tag; only new rows inflate and look up
        // children.
        if (rowview == null) {
            holder = new viewHolder();
            flater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            rowview = flater.inflate(R.layout.spinner_item, null, false);
            holder.txtTitle = rowview.findViewById(R.id.titleText);
            holder.imageView = rowview.findViewById(R.id.icon);
            rowview.setTag(holder);
        } else {
            holder = (viewHolder) rowview.getTag();
        }
        holder.txtTitle.setText(rowItem.getName());
        // Status is matched ignoring case, and any value other than running, stopped or offline
        // gets the idle icon.
        if (rowItem.getStatus().equalsIgnoreCase("running")) {
            holder.imageView.setImageResource(R.drawable.running);
        } else if (rowItem.getStatus().equalsIgnoreCase("stopped")) {
            holder.imageView.setImageResource(R.drawable.stopped);
        } else if (rowItem.getStatus().equalsIgnoreCase("offline")) {
            holder.imageView.setImageResource(R.drawable.offline);
        } else {
            holder.imageView.setImageResource(R.drawable.idle);
        }
        return rowview;
    }
}
