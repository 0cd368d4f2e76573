/*
 * Feeds a RecyclerView from a list of over-speed Datum records that the caller supplies. The list
 * is kept by reference, so the row count and contents follow that list. Each row is inflated from
 * item_over_speed, and its two labels are looked up once per holder.
 */
package com.selmetix.tracker.overspeed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmetix.tracker.R;
import com.selmetix.tracker.response.overspeed.Datum;

import java.util.List;

/**
 * Lists over-speed records, each row showing its speed and when it was recorded.
 */
public class OverSpeedAdapter extends RecyclerView.Adapter<OverSpeedAdapter.ViewHolder> {
    private Context context;
    private List<Datum> list;

    public OverSpeedAdapter(Context context, List<Datum> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only so the row's layout params are resolved.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_over_speed, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Datum datum = list.get(position);
        holder.txtSpeed.setText(datum.getSpeed());
        // Date and time are joined by one space, so 2026-12-10 and 17:45:00 show as 2026-12-10
        // 17:45:00.
        holder.txtTime.setText(datum.getDate() + " " + datum.getTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtSpeed, txtTime;

        ViewHolder(View itemView) {
            super(itemView);
            txtSpeed = itemView.findViewById(R.id.txtSpeed);
            txtTime = itemView.findViewById(R.id.txtTime);
        }
    }
}
