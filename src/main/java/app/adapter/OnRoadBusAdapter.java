package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Layout;

import com.galnofen.igps.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OnRoadBusAdapter extends RecyclerView.Adapter<OnRoadBusAdapter.OnRoadBusViewHolder> {
    private Context context;
    private List<Layout> buses;
    /**
     * A copy made at construction. Counting and binding use buses, not this copy.
     */
    private ArrayList<Layout> filteredBuses;

    private OnBusClickListener listener;

    /**
     * The highest position animated so far. Rows at or below it are not animated again, so
     * scrolling back up shows no entrance animation.
     */
    private int lastAnimatedPosition = -1;

    public interface OnBusClickListener {
        void onBusClick(Layout bus, int position);
    }

    public OnRoadBusAdapter(Context context, List<Layout> buses, OnBusClickListener listener) {
        this.context = context;
        this.buses = buses;
        this.filteredBuses = new ArrayList<>();
        filteredBuses.addAll(buses);
        this.listener = listener;
    }

    private void animateItemEntrance(View itemView, int position) {
        if (position > lastAnimatedPosition) {
            // Scales the row from zero to full size around its centre over a random 0 to 500 ms,
            // since nextInt(501) is exclusive of 501.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            scaleAnimation.setDuration(new Random().nextInt(501));
            itemView.startAnimation(scaleAnimation);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return buses.size();
    }

    @Override
    public void onBindViewHolder(OnRoadBusViewHolder holder, int position) {
        final Layout bus = buses.get(position);
        // Underlines the bus number by wrapping it in <u> and rendering it as HTML.
        holder.busNumberText.setText(Html.fromHtml("<u>" + bus.getBusNo() + "</u>"));

        // Colour changes only when listStatus is -1. Vehicle status 1 is on road, 2 is halt, 3 is inactive, 0
        // is idle. Any other value shows the layout's colour, whatever the recycled row showed.
        holder.busNumberText.setTextColor(holder.plainColor);
        if (bus.getListStatus() == -1) {
            if (bus.getVehicleStatus() == 1) {
                holder.busNumberText.setTextColor(context.getResources().getColor(R.color.onroad_color));
            } else if (bus.getVehicleStatus() == 2) {
                holder.busNumberText.setTextColor(context.getResources().getColor(R.color.onhalt_color));
            } else if (bus.getVehicleStatus() == 3) {
                holder.busNumberText.setTextColor(context.getResources().getColor(R.color.inactive_color));
            } else if (bus.getVehicleStatus() == 0) {
                holder.busNumberText.setTextColor(context.getResources().getColor(R.color.idle_color));
            }
        }

        holder.locationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time. It can differ from the current
                // position if items move without a rebind.
                listener.onBusClick(bus, position);
            }
        });
        // Animation errors are swallowed so that binding always completes.
        try {
            animateItemEntrance(holder.itemView, position);
        } catch (Exception e) {

        }
    }

    @Override
    public OnRoadBusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_onroad_bus, parent, false);
        return new OnRoadBusViewHolder(view);
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    static class OnRoadBusViewHolder extends RecyclerView.ViewHolder {
        private final TextView busNumberText;
        private final ImageView locationImage;
        private final int plainColor;

        OnRoadBusViewHolder(View itemView) {
            super(itemView);

            busNumberText = (TextView) itemView.findViewById(R.id.ltv_busno);
            locationImage = (ImageView) itemView.findViewById(R.id.limg_aclocation);
            plainColor = busNumberText.getCurrentTextColor();
        }
    }
}
