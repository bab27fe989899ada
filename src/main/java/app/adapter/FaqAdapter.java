/*
 * Binds two parallel arrays, FAQ titles and drawable ids, into rows. onCreateViewHolder inflates
 * item_faq and caches its image and title views in a FaqViewHolder, and onBindViewHolder fills
 * those views by position.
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

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

	private final String[] titles;
	private final int[] imageResIds;
	/**
	 * Used only to load the background drawable for the last row.
	 */
	private Context context;

	public FaqAdapter(Context context, String[] titles, int[] imageResIds) {
		this.titles = titles;
		this.imageResIds = imageResIds;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// The row count comes from the image array alone, so titles must be at least as long or
		// binding throws ArrayIndexOutOfBoundsException.
		return imageResIds.length;
	}

	@Override
	public void onBindViewHolder(FaqViewHolder holder, final int position) {

		// A null or empty title leaves the text view untouched, so a recycled holder keeps the
		// previous row's title.
		if (titles[position] != null && titles[position].length() > 0) {
			holder.titleView.setText(titles[position]);
		}

		// Ids of zero or below skip the image and also the last-row styling. Other rows get the
		// plain look back, as a recycled holder may have shown the last entry.
		if (imageResIds[position] > 0) {
			holder.imageView.setImageResource(imageResIds[position]);
			// The last entry gets a padded background
			if ((imageResIds.length - 1) == position) {
				holder.imageView.setPadding(2, 2, 2, 2);
				holder.imageView.setBackground(context.getResources()
						.getDrawable(R.drawable.bg_loc_off));
			} else {
				holder.imageView.setPadding(0, 0, 0, 0);
				holder.imageView.setBackground(null);
			}
		}
	}

	@Override
	public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_faq, parent, false);
		FaqViewHolder viewHolder = new FaqViewHolder(view);
		return viewHolder;
	}

	static class FaqViewHolder extends RecyclerView.ViewHolder {

		private ImageView imageView;
		private TextView titleView;

		FaqViewHolder(View v) {
			super(v);
			imageView = (ImageView) v.findViewById(R.id.imgLogo);
			titleView = (TextView) v.findViewById(R.id.txtTitle);

		}
	}
}
