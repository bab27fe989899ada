/*
 * Shows trip segments (Book items) as a timeline. Each row shows start and end time, duration,
 * distance while moving, and a status icon. A tap on a row passes the Book and its icon view to a
 * TripClickListener, so the caller can work with that image. The icon is picked from the vehicle
 * status, then replaced by end or start flags for the last and first rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.igps.R;

import app.model.Book;

import java.util.List;

public class TripAdapter extends RecyclerView.Adapter<TripAdapter.TripViewHolder> {

    private final TripClickListener listener;
    /**
     * Used only to load the status drawables.
     */
    private final Context context;
    private final List<Book> trips;

    static class TripViewHolder extends RecyclerView.ViewHolder {

        /**
         * Package-visible, so the adapter can hand it to bindClickListener.
         */
        final ImageView statusImage;
        private final TextView distanceView;
        private final TextView durationView;
        private final TextView timeView;
        private final TextView toTimeView;

        TripViewHolder(View v) {
            super(v);
            statusImage = (ImageView) v.findViewById(R.id.img_trip_status);
            distanceView = (TextView) v.findViewById(R.id.txt_distance);
            durationView = (TextView) v.findViewById(R.id.txt_duration);
            timeView = (TextView) v.findViewById(R.id.txt_time);
            toTimeView = (TextView) v.findViewById(R.id.txt_to_time);
        }

        void bindClickListener(Book book,
                               TripClickListener listener, ImageView img) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(book, img);
                }
            });
        }
    }

    public interface TripClickListener {
        void onItemClick(Book item, ImageView img);
    }

    public TripAdapter(Context context, List<Book> items, TripClickListener listener) {
        this.trips = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position. onCreateViewHolder ignores the type and inflates one layout for all.
        return position;
    }

    @Override
    public void onBindViewHolder(TripViewHolder holder, final int position) {
        final Book book = trips.get(position);

        holder.bindClickListener(trips.get(position), listener, holder.statusImage);

        holder.timeView.setText(book.getFromTime());

        // Distance is shown only for segments whose vehicle status is "Moving", compared ignoring case.
        if (book.getVehicleStatus().equalsIgnoreCase("Moving")) {
            // For example, a distance of "3.5" shows as "3.5 km".
            holder.distanceView.setText(book.getDistance() + " km");
        } else {
            holder.distanceView.setText("");
        }

        holder.toTimeView.setText(book.getToTime());

        // Duration comes as "h:m:s"; zero parts are left out
        String duration = "";
        // This needs three colon-separated integer parts. Parts are printed as written, so
        // "01:05:00" becomes "01 h 05 m " with its leading zeros and a trailing space, and
        // "00:00:00" leaves the view empty.
        String[] dur = book.getDuration().split(":");
        if (Integer.parseInt(dur[0]) > 0) {
            duration = duration + dur[0] + " h" + " ";
        }
        if (Integer.parseInt(dur[1]) > 0) {
            duration = duration + dur[1] + " m" + " ";
        }
        if (Integer.parseInt(dur[2]) > 0) {
            duration = duration + dur[2] + " s" + " ";
        }
        holder.durationView.setText(duration);

        if (book.getVehicleStatus().equalsIgnoreCase("Moving")) {
            holder.statusImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_road_trips));
        } else {
            holder.statusImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_idle_trips));
        }

        // The start check runs last, so a one-item list shows the start flag rather than the end
        // flag.
        if (position == (getItemCount() - 1)) {
            holder.statusImage.setImageDrawable(context.getResources().getDrawable(R.drawable.trip_end_flag));
        }
        if (position == 0) {
            holder.statusImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_start_trip_flag));
        }
    }

    @Override
    public TripViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_track_trips, viewGroup, false);
        TripViewHolder viewHolder = new TripViewHolder(view);
        return viewHolder;
    }
}
