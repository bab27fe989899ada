/*
 * Renders Booking entries as pickup-report rows showing bus number, time, route name and three
 * labelled ids. onCreateViewHolder inflates the row and caches its seven text views, and
 * onBindViewHolder fills them from the booking at that position. Only the map-play view reacts to
 * taps. It reports the booking and its position to a ScheduleClickListener.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.igps.R;

import app.model.Booking;

import java.util.List;

public class ScheduleAdapter extends
        RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {

    /**
     * Held by reference, so the caller's list is what the adapter counts and binds.
     */
    private List<Booking> items;
    private ScheduleClickListener listener;

    static class ScheduleViewHolder extends RecyclerView.ViewHolder {

        private final TextView busNumberView;
        private final TextView timeView;
        private final TextView routeNameView;
        private final TextView scheduleIdView;
        private final TextView routeIdView;
        private final TextView timeIdView;
        private final TextView mapPlayView;

        ScheduleViewHolder(View v) {
            super(v);
            busNumberView = (TextView) v.findViewById(R.id.txt_bus_no);
            timeView = (TextView) v.findViewById(R.id.txt_time);
            routeNameView = (TextView) v.findViewById(R.id.txt_route_name);
            scheduleIdView = (TextView) v.findViewById(R.id.txt_schedule_id);
            routeIdView = (TextView) v.findViewById(R.id.txt_route_id);
            timeIdView = (TextView) v.findViewById(R.id.txt_time_id);
            mapPlayView = (TextView) v.findViewById(R.id.txt_map_play);
        }
    }

    public interface ScheduleClickListener {
        public void onItemClick(Booking item, int position);
    }

    /**
     * The context argument is not kept.
     */
    public ScheduleAdapter(Context context, List<Booking> items,
                           ScheduleClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder holder,
                                 final int position) {
        final Booking booking = items.get(position);

        // An empty field empties its view, which a recycled row may still fill with an earlier
        // booking's text.
        if (!TextUtils.isEmpty(booking.getBusNo())) {
            holder.busNumberView.setText(booking.getBusNo());
        } else {
            holder.busNumberView.setText("");
        }

        if (!TextUtils.isEmpty(booking.getRouteTime())) {
            holder.timeView.setText(booking.getRouteTime());
        } else {
            holder.timeView.setText("");
        }

        if (!TextUtils.isEmpty(booking.getRouteName())) {
            holder.routeNameView.setText(booking.getRouteName());
        } else {
            holder.routeNameView.setText("");
        }

        if (!TextUtils.isEmpty(booking.getScheduleId())) {
            // The label appears only with a value. For example, id "42" shows "Schedule Id: 42",
            // while an empty id shows no label at all.
            holder.scheduleIdView.setText("Schedule Id: " + booking.getScheduleId());
        } else {
            holder.scheduleIdView.setText("");
        }

        if (!TextUtils.isEmpty(booking.getRouteId())) {
            holder.routeIdView.setText("Route Id: " + booking.getRouteId());
        } else {
            holder.routeIdView.setText("");
        }

        if (!TextUtils.isEmpty(booking.getRouteTimeId())) {
            holder.timeIdView.setText("Route Time Id: " + booking.getRouteTimeId());
        } else {
            holder.timeIdView.setText("");
        }

        // Only the map-play view is clickable, not the whole row. The listener is replaced on each
        // bind, so a recycled holder reports the booking it now shows.
        holder.mapPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener given to the constructor is called with no null check, so it must
                // be non-null.
                listener.onItemClick(booking, position);
            }
        });
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                 int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_schedule_pickup_wise_report, viewGroup, false);
        ScheduleViewHolder viewHolder = new ScheduleViewHolder(view);
        return viewHolder;
    }
}
