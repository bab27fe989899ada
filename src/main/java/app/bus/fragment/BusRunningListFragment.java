/*
 * Shows the stop list passed in the fragment arguments as a vertical RecyclerView whose rows come
 * from BusRunningAdapter.
 */
package app.bus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BusRunningAdapter;
import app.model.Stop;

import com.galnofen.igps.R;

import java.util.List;

public class BusRunningListFragment extends Fragment {
	private BusRunningAdapter adapter;
	private List<Stop> busItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments()!=null){
			// The list is read once, from the "ListData" argument; it stays null when the fragment
			// has no arguments.
			busItems = (List<Stop>) getArguments().getSerializable("ListData");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_bus_running_list,container,false);
		RecyclerView rv_bus_run=(RecyclerView)view.findViewById(R.id.rv_bus_running);
		rv_bus_run.setLayoutManager(new LinearLayoutManager(getActivity()));
		rv_bus_run.setItemAnimator(new DefaultItemAnimator());

		// A null or empty list leaves the RecyclerView with no adapter, so it shows nothing.
		if ((busItems != null) && (busItems.size() > 0)) {
			adapter = new BusRunningAdapter(this.getActivity(), busItems);
			rv_bus_run.setAdapter(adapter);
		}
		return view;
	}


}
