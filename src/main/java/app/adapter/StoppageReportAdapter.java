/*
 * Shows one stoppage row per Session in a RecyclerView. onBindViewHolder fills the times,
 * duration, status and location, and picks a marker image from the status text. It also shades
 * alternate rows. Two click paths are set. A tap on the whole row goes through
 * StoppageItemClickListener to the ItemBindListener given to the constructor, along with the row's
 * status image. A tap on the location text opens LocationOnMapStoppageActivity with the location
 * name and parsed coordinates.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Session;

import com.galnofen.igps.R;
import com.galnofen.igps.activity.LocationOnMapStoppageActivity;

import java.util.List;

/**
 * Shows one stoppage row per Session.
 */
public final class StoppageReportAdapter extends RecyclerView.Adapter<StoppageReportAdapter.StoppageViewHolder> {
    private final Context context;
    private final List<Session> stoppageRecords;
    private final ItemBindListener listener;

    public interface ItemBindListener {
        void onStoppageClick(Session item, ImageView img_Bus);
    }

    public StoppageReportAdapter(Context context, List<Session> stoppageRecords, ItemBindListener listener) {
        super();
        this.context = context;
        this.stoppageRecords = stoppageRecords;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.stoppageRecords.size();
    }

    /**
     * Each position is its own view type. RecyclerView pools holders by view type, so a holder
     * made for one position is only rebound at that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public StoppageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_stoppage_report,
                parent,
                false
        );
        return new StoppageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoppageViewHolder holder, int position) {
        Session session = stoppageRecords.get(position);
        // Sets the row click, which passes this Session and the row's status ImageView to the
        // listener.
        holder.bindItem(stoppageRecords.get(position), listener, holder.getStatusImage());

        holder.getTimeText().setText(session.getFromTime());
        holder.getToTimeText().setText(session.getToTime());
        holder.getDurationText().setText(session.getDuration());
        holder.getStatusText().setText(session.getVehicleStatus());

        // A null or empty location hides the location line.
        if (session.getLocation() == null || session.getLocation().isEmpty()) {
            holder.getLocationText().setVisibility(View.GONE);
        } else {
            holder.getLocationText().setText(session.getLocation());
        }

        // Matching ignores case. "idle" gives the idle marker and "In Active" gives the inactive
        // one. Any other status, null included, gives the halt marker, because equalsIgnoreCase
        // with a null argument returns false.
        if ("idle".equalsIgnoreCase(session.getVehicleStatus())) {
            holder.getStatusImage().setImageResource(R.drawable.ic_marker_map_idle);
        } else if ("In Active".equalsIgnoreCase(session.getVehicleStatus())) {
            holder.getStatusImage().setImageResource(R.drawable.ic_marker_map_inactivce);
        } else {
            holder.getStatusImage().setImageResource(R.drawable.ic_marker_map_halt);
        }

        // Tapping the location opens the map screen. The longitude and latitude are parsed
        // on tap, so a null or non-numeric value throws on tap.
        holder.getLocationText().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Intent intent = new Intent(context, LocationOnMapStoppageActivity.class);
                // The extras are read by key, so these three names must match what
                // LocationOnMapStoppageActivity reads.
                intent.putExtra("location", session.getLocation());
                intent.putExtra("longitude", Double.parseDouble(session.getLongitude()));
                intent.putExtra("latitude", Double.parseDouble(session.getLatitude()));
                context.startActivity(intent);
            }
        });

        LinearLayout linearLayout = holder.getMainLayout();
        // Odd positions are white and even ones grey. For example, position 0 is grey, 1 is white
        // and 2 is grey.
        linearLayout.setBackgroundColor(position % 2 == 1 ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.grey));
    }

    /**
     * Holds the views of one stoppage row, looked up by id once when the holder is created.
     */
    public static final class StoppageViewHolder extends RecyclerView.ViewHolder {
        private final TextView statusText;
        private final TextView toTimeText;
        private final TextView durationText;
        private final TextView timeText;
        private ImageView statusImage;
        private final TextView locationText;
        private final LinearLayout mainLayout;

        public StoppageViewHolder(View view) {
            super(view);
            View findViewById = this.itemView.findViewById(R.id.txt_status);
            statusText = (TextView) findViewById;
            View findViewById2 = this.itemView.findViewById(R.id.txt_to_time);
            toTimeText = (TextView) findViewById2;
            View findViewById3 = this.itemView.findViewById(R.id.txt_duration);
            durationText = (TextView) findViewById3;
            View findViewById4 = this.itemView.findViewById(R.id.txt_time);
            timeText = (TextView) findViewById4;
            View findViewById5 = this.itemView.findViewById(R.id.img_status);
            statusImage = (ImageView) findViewById5;
            View findViewById6 = this.itemView.findViewById(R.id.txt_location);
            locationText = (TextView) findViewById6;
            View findViewById7 = this.itemView.findViewById(R.id.ll_main);
            mainLayout = (LinearLayout) findViewById7;
        }

        /**
         * A new listener replaces any earlier one on the row, so each bind points the click at the
         * current Session.
         */
        public final void bindItem(Session item, StoppageReportAdapter.ItemBindListener listener, ImageView img_Bus) {
            this.itemView.setOnClickListener(new StoppageItemClickListener(listener, item, img_Bus));
        }

        public final ImageView getStatusImage() {
            return statusImage;
        }

        public final LinearLayout getMainLayout() {
            return mainLayout;
        }

        public final TextView getDurationText() {
            return durationText;
        }

        public final TextView getLocationText() {
            return locationText;
        }

        public final TextView getStatusText() {
            return statusText;
        }

        public final TextView getTimeText() {
            return timeText;
        }

        public final TextView getToTimeText() {
            return toTimeText;
        }
    }
}
