/*
 * Drop-down suggestions for an autocomplete field, built from Badge items. The constructor copies
 * the given list into allBuses. Each filter run scans that copy and collects the matching badges,
 * and publishResults puts those matches into the adapter's own contents. getView then draws each
 * row from those filtered entries.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import app.model.Badge;

import com.galnofen.igps.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BusSuggestionAdapter extends ArrayAdapter<Badge> {
    private final Context context;
    private final List<Badge> items;
    /**
     * A copy of the list taken at construction. Filtering always searches this copy, so later
     * changes to the list passed in are not seen.
     */
    private final List<Badge> allBuses;
    private final List<Badge> matchedBuses;

    public BusSuggestionAdapter(Context context, List<Badge> items) {
        // No objects are passed to the superclass, so the adapter's own contents start empty. Only
        // publishResults adds entries, so getItem and the row count reflect the last non-empty
        // match.
        super(context, R.layout.autocomplete_items);
        this.context = context;
        this.items = items;
        this.allBuses = new ArrayList<>();
        this.allBuses.addAll(items);
        this.matchedBuses = new ArrayList<>();
    }

    private final Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Gives the badge's text, which is what the field shows once a suggestion is chosen.
            return ((Badge) resultValue).text;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both sides are upper-cased in the default locale, so matching is a case-insensitive
            // substring test. A bus without a number matches nothing.
            if (constraint != null) {
                // This list is refilled on each run; publishResults gets a copy of it.
                matchedBuses.clear();
                for (Badge bus : allBuses) {
                    if (bus.text != null && bus.text.toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase())) {
                        matchedBuses.add(bus);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = new ArrayList<>(matchedBuses);
                filterResults.count = matchedBuses.size();
                return filterResults;
            } else {
                // A null constraint returns an empty result with a count of 0, so publishResults
                // keeps the current contents.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<Badge> filterList = (ArrayList<Badge>) results.values;
            // When nothing matches, the previous suggestions stay. For example, typing "12" shows
            // buses containing 12, and typing "12Z" with no match still shows them.
            if (results != null && results.count > 0) {
                clear();
                for (Badge bus : filterList) {
                    add(bus);
                    notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.autocomplete_items, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.tv_busno_list);
        try {
            if (items != null && items.size() > 0) {
                // positions refer to the filtered entries held by the adapter
                textView.setText(getItem(position).text);
            }
        } catch (Exception e) {

        }
        return view;
    }
}
