package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.galnofen.igps.R;

import app.model.Heading;

import java.util.ArrayList;
import java.util.List;

/**
 * Autocomplete adapter over bus headings; rows and filter matches both use each heading's
 * route name.
 */
public class BusAutoCompleteAdapter extends ArrayAdapter<Heading> {

	private final List<Heading> sourceBuses;

	private final Context context;
	private final List<Heading> allBuses;
	private final List<Heading> filteredBuses;
	public BusAutoCompleteAdapter(Context context, int resource,
			int textViewResourceId, List<Heading> schedules) {
		super(context, resource, textViewResourceId, schedules);

		this.context = context;
		sourceBuses = schedules;
		// A snapshot of the starting list, so filtering always searches every bus even after the
		// adapter's own list has been cleared and refilled.
		allBuses = new ArrayList<Heading>(schedules);
		filteredBuses = new ArrayList<Heading>();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.autocomplete_items,
					parent, false);
		}

		// Reads from the list passed to the constructor, which is also the list the superclass was
		// given, so it follows clear() and add() made by the filter.
		Heading schedule = sourceBuses.get(position);

		if (schedule != null)
		{
			TextView headingtxt = (TextView) convertView
					.findViewById(R.id.tv_busno_list);
			if (headingtxt != null)
			{
				headingtxt.setText(schedule.getRouteName());
			}

		}

		return convertView;
	}

	@Override
	public Filter getFilter()
	{
		return filter;
	}

	private final Filter filter = new Filter() {
		@Override
		public CharSequence convertResultToString(Object resultValue) {

			// The text put into the input box when a suggestion is chosen is the route name.
			String str = ((Heading) (resultValue)).getRouteName();
			return str;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			if (constraint != null)
			{
				// Case-insensitive substring match against every bus
				filteredBuses.clear();
				for (Heading buses : allBuses)
				{
					// Both sides are upper-cased, so "ab" matches "XAB1"; a heading with a null
					// route name would throw here.
					if (buses.getRouteName()
							.toUpperCase()
							.contains(
									constraint.toString()
											.toUpperCase()))
					{
						filteredBuses.add(buses);
					}
				}

				FilterResults filterResults = new FilterResults();
				// A copy is handed over, so the next pass cannot refill the list that
				// publishResults iterates.
				filterResults.values = new ArrayList<Heading>(filteredBuses);
				filterResults.count = filteredBuses.size();
				return filterResults;

			}
			else
			{
				// A null constraint yields empty results, which publishResults ignores, leaving
				// the current suggestions shown.
				return new FilterResults();
			}

		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results)
		{

			@SuppressWarnings("unchecked")
			ArrayList<Heading> filterList = (ArrayList<Heading>) results.values;

			// No match leaves the previous suggestions in place instead of showing an empty list.
			if (results != null && results.count > 0)
			{
				clear();
				for (Heading buses : filterList)
				{
					add(buses);
					// Runs once for each added heading, so a refresh happens after every item.
					notifyDataSetChanged();
				}
			}
		}
	};

}
