package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Stop;

import com.galnofen.igps.R;

import java.util.List;

public class BusRunningAdapter extends RecyclerView.Adapter<BusRunningAdapter.RunningBusViewHolder> {
    /**
     * The list is kept by reference, not copied.
     */
    private Context context;
    private List<Stop> items;

    public BusRunningAdapter(Context context, List<Stop> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RunningBusViewHolder holder, int position) {
        final Stop item = items.get(position);
        // An empty field empties its view, which a recycled row may still fill with another
        // stop's text. The same applies to the other fields below.
        if (!TextUtils.isEmpty(item.getDate()))
            holder.dateText.setText(item.getDate());
        else
            holder.dateText.setText("");
        if (!TextUtils.isEmpty(item.getTime())) {
            holder.timeText.setText(item.getTime());
        } else {
            holder.timeText.setText("");
        }
        if (!TextUtils.isEmpty(item.getLocation())) {
            // Underlines the location by wrapping it in <u> and rendering it as HTML.
            holder.locationText.setText(Html.fromHtml("<u>" + item.getLocation() + "</u>"));
        } else {
            holder.locationText.setText("");
        }
        if (!TextUtils.isEmpty(item.getIdleTime())) {
            holder.durationText.setText(item.getIdleTime());
        } else {
            holder.durationText.setText("");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only positive latitudes open the map. Zero or southern-hemisphere points do
                // nothing on tap.
                if (item.getLatitude() > 0.0)
                    try {
                        // Builds a query of the form lat,lng(location). For example, 23.0, 72.5 and
                        // Depot give q=23.0,72.5(Depot).
                        String geoUri = "http://maps.google.com/maps?q=" + item.getLatitude() + "," + item.getLongitude() +  "(" +item.getLocation() + ")";
                        // ACTION_VIEW lets any app that handles this URI open it. A failure to
                        // start the activity is swallowed.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
                        context.startActivity(intent);
                    } catch (Exception e) {

                    }
            }
        });
    }

    @Override
    public RunningBusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bus_running_list, parent, false);
        return new RunningBusViewHolder(view);
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    static class RunningBusViewHolder extends RecyclerView.ViewHolder {
        private final TextView dateText;
        private final TextView timeText;
        private final TextView locationText;
        private final TextView durationText;

        RunningBusViewHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.txt_date);
            timeText = (TextView) itemView.findViewById(R.id.txt_time);
            locationText = (TextView) itemView.findViewById(R.id.txt_location);
            durationText = (TextView) itemView.findViewById(R.id.txt_duration);
        }

    }
}
