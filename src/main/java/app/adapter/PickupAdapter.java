/*
 * Shows pickup points from four parallel string arrays (name, scheduled time, actual time and time
 * variation), one row per index. Each row scales in from its centre the first time its position
 * appears. The arrays are stored by reference, so later changes to them show up after the next
 * rebind.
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

import java.util.Random;

public class PickupAdapter extends RecyclerView.Adapter<PickupAdapter.PickupViewHolder> {

    private final String[] pickupNames;
    private final String[] pickupTimes;
    private final String[] actualTimes;
    private final String[] timeVariations;
    /**
     * Highest position animated so far. It starts at -1 so row 0 animates, and it never goes down,
     * so rows seen before are not animated again.
     */
    private int lastAnimatedPosition = -1;

    static class PickupViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView pickupTimeView;
        private TextView actualTimeView;
        private TextView variationView;

        PickupViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.tv_PickupName);
            pickupTimeView = (TextView) v.findViewById(R.id.tv_PickupTime);
            actualTimeView = (TextView) v.findViewById(R.id.tv_ActualTime);
            variationView = (TextView) v.findViewById(R.id.tv_TimeVariation);
        }
    }

    /**
     * All four arrays must be at least as long as pickupNames. The context argument is not kept.
     */
    public PickupAdapter(Context context, String[] pickupNames, String[] pickupTimes, String[] actualTimes, String[] timeVariations) {
        this.pickupNames = pickupNames;
        this.pickupTimes = pickupTimes;
        this.actualTimes = actualTimes;
        this.timeVariations = timeVariations;
    }

    // Scales in rows the first time they appear, with a random duration
    private void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            Random m = new Random();
            // The duration is 0 to 500 ms inclusive, so rows pop in at uneven speeds.
            int number = m.nextInt(501);
            anim.setDuration(number);
            view.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        // Only pickupNames sets the count. A shorter array among the other three throws during
        // binding.
        return pickupNames.length;
    }

    @Override
    public void onBindViewHolder(PickupViewHolder holder, final int position) {

        holder.nameView.setText(pickupNames[position]);
        holder.pickupTimeView.setText(pickupTimes[position]);
        holder.actualTimeView.setText(actualTimes[position]);
        holder.variationView.setText(timeVariations[position]);

        // Animation failures are swallowed, so the row text is still shown.
        try {
            animateItem(holder.itemView, position);
        } catch (Exception ex) {
        }
    }

    @Override
    public PickupViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.list_pickupwise, viewGroup, false);
        PickupViewHolder viewHolder = new PickupViewHolder(view);
        return viewHolder;
    }
}
