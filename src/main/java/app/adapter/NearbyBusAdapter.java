/*
 * Shows Contact entries as rows of bus number and distance text, and passes a row tap to a
 * caller-supplied listener with the item and its position. Each row scales in from its centre the
 * first time its position comes into view. That is tracked by one counter shared across all binds.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.igps.R;

import app.model.Contact;

import java.util.List;
import java.util.Random;

public class NearbyBusAdapter extends RecyclerView.Adapter<NearbyBusAdapter.NearbyBusViewHolder> {

    private final NearbyBusClickListener listener;
    private final List<Contact> items;
    /**
     * Highest position animated so far. It starts at -1 so position 0 animates, and it only rises,
     * so scrolling back up or rebinding does not replay the animation.
     */
    private int lastAnimatedPosition = -1;

    static class NearbyBusViewHolder extends RecyclerView.ViewHolder {

        private TextView busNumberView;
        private TextView distanceView;

        NearbyBusViewHolder(View v) {
            super(v);
            busNumberView = (TextView) v.findViewById(R.id.txt_bus_number);
            distanceView = (TextView) v.findViewById(R.id.txt_distance);
        }
    }

    public interface NearbyBusClickListener {
        public void onItemClick(Contact item, int position);
    }

    /**
     * The context argument is not kept.
     */
    public NearbyBusAdapter(Context context, List<Contact> items, NearbyBusClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    // Scales in rows the first time they appear, with a random duration
    private void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            Random m = new Random();
            // nextInt(501) gives 0 to 500 inclusive, used as milliseconds, and 0 makes the row
            // appear at once.
            int number = m.nextInt(501);
            anim.setDuration(number);
            view.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(NearbyBusViewHolder holder,
                                 final int position) {
        final Contact contact = items.get(position);
        holder.busNumberView.setText(contact.getBusNo());
        holder.distanceView.setText(contact.getDistanceText());
        // The listener is set again on every bind, so a recycled row always reports its current
        // contact. The position is the one captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(contact, position);
            }
        });

        // Any exception thrown while animating is swallowed, so binding still finishes with text
        // and click set.
        try {
            animateItem(holder.itemView, position);
        } catch (Exception ex) {
        }
    }

    @Override
    public NearbyBusViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_nearmebus_layout, viewGroup, false);
        NearbyBusViewHolder viewHolder = new NearbyBusViewHolder(view);
        return viewHolder;
    }
}
