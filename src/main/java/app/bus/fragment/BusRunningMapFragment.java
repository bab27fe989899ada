/*
 * Replays a recorded vehicle route on a Google map one point at a time. The route points and the
 * stop list come from the fragment arguments. Each step shows the next point, joins it to the
 * previous one with a red line, drops a halt or idle marker where the point matches a stop, and
 * updates the time and running-distance texts. Play and pause drive a main-thread Handler that
 * reposts playRunnable at a delay chosen in the speed spinner. Each tick runs LoadLocationTask,
 * whose onPostExecute calls showNextPoint, and the fields index, followCamera and lastLatLng carry
 * the replay state between steps. Drawing needs map, so onMapReady must have run before any step.
 */
package app.bus.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import app.model.Stop;
import app.model.Vehicle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.galnofen.igps.R;
import com.galnofen.igps.util.MarkerAnimator;

import java.util.ArrayList;
import java.util.List;

public class BusRunningMapFragment extends Fragment implements OnMapReadyCallback {
	private GoogleMap map;
	private ToggleButton playToggle;
	private ToggleButton pauseToggle;
	private Spinner speedSpinner;
	private ArrayAdapter<String> speedAdapter;
	private List<String> speedOptions;
	private TextView titleText;
	private TextView haltTimeText;
	private TextView haltLocationText;
	private TextView presentLocationTimeText;
	private TextView distanceText;

	/**
	 * True only for the step that starts or resumes a replay: that step moves the camera, redraws
	 * the bus marker and posts the loops, and onPostExecute clears the flag right after.
	 */
	private boolean followCamera = true;
	/**
	 * Position in mapData of the next point to show: after point k is shown it holds k + 1, so it
	 * equals mapData.size() once the last point is shown.
	 */
	private int index = 0;
	/**
	 * Set to 1 by pausing; an unpause click resumes only while it is 1.
	 */
	private int pauseRequested = 0;
	/**
	 * Becomes 1 when play is pressed and 0 when the replay reaches the end; pause clicks are
	 * ignored while it is 0.
	 */
	private int playState = 0;

	private Marker busMarker;
	private LatLng previousLatLng;
	private LatLng currentLatLng;
	private Handler handler;
	private LatLng lastLatLng;
	private ProgressDialog progressDialog;
	/**
	 * Only getPlayDelay changes this, so 100 is returned only when speedIndex is outside 0..2.
	 */
	private int delayMs = 100;
	private int speedIndex = 0;
	private List<Vehicle> mapData;
	private List<Stop> listData;
	private double totalDistance = 0;

	/**
	 * A first point whose latitude is not positive gets no start marker, the same
	 * positive-latitude test that showNextPoint applies before it looks for stops.
	 */
	private void addStartMarker() {
		MarkerOptions marker = new MarkerOptions();
		if(mapData.get(0).getLatitude()>0) {
			marker.position(new LatLng(mapData.get(0).getLatitude(), mapData.get(0).getLongitude()));
			marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_map_inactivce));
			marker.title(mapData.get(0).getLocation());
			map.addMarker(marker);
		}
	}

	/**
	 * This does nothing outside a start or resume step, so the marker placed then is the one that
	 * later steps pass to MarkerAnimator.
	 */
	private void addBusMarker(Double latitude, Double longitude) {
		if (followCamera) {
			LatLng position = new LatLng(latitude, longitude);
			// Removing the old marker keeps a single bus icon on the map.
			if (busMarker != null) {
				busMarker.remove();
			}
			MarkerOptions busoption = new MarkerOptions();
			busoption.position(position);
			busoption.flat(true);
			busoption.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_icon_new_yellow));
			busMarker = map.addMarker(busoption);
		}
	}

	private void drawSegment() {
		PolylineOptions polylineOptions = new PolylineOptions();
		// Runs after showNextPoint has incremented index, so index - 1 is the point just shown and
		// index - 2 the one before it; with index 3 the line joins points 1 and 2.
		LatLng previousPos = new LatLng(mapData.get(index - 2).getLatitude(), mapData.get(index - 2).getLongitude());
		LatLng currentPos = new LatLng(mapData.get(index - 1).getLatitude(), mapData.get(index - 1).getLongitude());
		polylineOptions.add(previousPos, currentPos);
		polylineOptions.width(5);
		polylineOptions.color(Color.RED);
		map.addPolyline(polylineOptions);
	}

	private void drawFinalSegment() {
		PolylineOptions polylineOptions = new PolylineOptions();
		// Runs when index equals mapData.size(), so for five points it joins points 3 and 4.
		LatLng previousPos = new LatLng(mapData.get(index - 2).getLatitude(), mapData.get(index - 2).getLongitude());
		LatLng currentPos = new LatLng(mapData.get(index - 1).getLatitude(), mapData.get(index - 1).getLongitude());
		polylineOptions.add(previousPos, currentPos);
		polylineOptions.width(5);
		polylineOptions.color(Color.RED);
		map.addPolyline(polylineOptions);

	}

	private void moveCamera(LatLng latLng) {
		map.animateCamera(CameraUpdateFactory.newCameraPosition(buildCameraPosition(latLng)));
	}

	private void onPositionChanged(LatLng newPosition) {
		if (followCamera) {
			// On these steps showNextPoint has already set lastLatLng to the new point, so the
			// camera goes to the point being shown. The move waits for the map's loaded callback,
			// and each call replaces the previous callback.
			animateCameraTo(lastLatLng, newPosition);
		}

		if (newPosition != null) {
			if (followCamera) {
				addBusMarker(newPosition.latitude, newPosition.longitude);
			}

			// Outside start or resume steps, lastLatLng still holds the point shown before, so
			// MarkerAnimator gets the span of this step; on those steps both ends are the new
			// point.
			previousLatLng = lastLatLng;
			currentLatLng = newPosition;

			// After showNextPoint increments it, index is 1 for the first point, which has no previous
			// point to join.
			if ((index != mapData.size()) && (index != 1))
				drawSegment();

			// The last point gets its segment here instead of above, and only on routes of more
			// than two points.
			if ((index == mapData.size()) && (mapData.size() > 2)) {
				drawFinalSegment();
			}

			MarkerAnimator.animateMarker(busMarker, followCamera, map, previousLatLng, currentLatLng, 0, new GoogleMap.CancelableCallback() {

				@Override
				public void onFinish() {

				}

				@Override
				public void onCancel() {

				}
			});

			// Kept as the starting point of the next step.
			lastLatLng = newPosition;
		}
	}

	/**
	 * map.clear() removes every marker and line before the first point is shown again, which
	 * leaves index at 1 so the calling play click takes its index == 1 branch.
	 */
	private void resetRoute(){
		totalDistance = 0;
		map.clear();
		index = 0;
		showNextPoint("", "");
		addStartMarker();
	}

	private void showNoDataDialog(){
		// Skips the dialog when there is no running activity to host it.
		if(getActivity()==null || getActivity().isFinishing()) return;
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(getActivity());
		helpBuilder.setTitle("Bus Running Report");
		helpBuilder.setMessage("No data available !!!");
		helpBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if(getActivity()!=null && !getActivity().isFinishing()) {
					// OK closes the whole activity, not just this fragment.
					getActivity().finish();
				}
			}
		});
		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}

	/**
	 * Spinner positions 0, 1 and 2 are Fast, Medium and Slow, giving 300, 800 and 1500 ms; any
	 * other position keeps the last delay.
	 */
	private int getPlayDelay() {
		if (speedIndex == 0) {
			delayMs = 300;
		} else if (speedIndex == 1) {
			delayMs = 800;
		} else if(speedIndex == 2) {
			delayMs = 1500;
		}
		return delayMs;
	}

	// Advances the replay by one recorded point on the UI thread.
	private class LoadLocationTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... path) {
			// No background work is done; the empty string passes through to showNextPoint, which
			// does not read it.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			if (followCamera && (progressDialog != null)) {
				progressDialog.dismiss();
			}
			showNextPoint(result, "BusLiveLocationOnMap");

			// Only a start or resume step posts these: playRunnable then keeps stepping, while
			// loadRunnable adds one more step after the same delay.
			if (followCamera) {
				if (handler != null) {
					handler.postDelayed(playRunnable, getPlayDelay());
				}

				if(handler != null) {
					// Posted on the same Handler as playRunnable, so pause and stop remove both.
					handler.postDelayed(loadRunnable, getPlayDelay());
				}

			}
			// Clearing the flag makes every later step a plain one, so the loops are posted once
			// per play or resume.
			followCamera = false;
		}

		@Override
		public void onPreExecute() {
			if (progressDialog != null) {
				progressDialog.show();
			}
		}
	}

	private CameraPosition buildCameraPosition(LatLng latLng) {
		CameraPosition.Builder cameraBuilder = new CameraPosition.Builder();
		cameraBuilder.target(latLng);
		cameraBuilder.zoom(16);
		return cameraBuilder.build();
	}

	private void showNextPoint(String result, String ajaxUrl) {
		// A step queued after the last point (short routes post two steps at once) shows nothing.
		if (index >= mapData.size()) {
			return;
		}
		Vehicle pathPoint = mapData.get(index);
		LatLng latLng = new LatLng(pathPoint.getLatitude(), pathPoint.getLongitude());
		// Point 0 is the starting point, so it changes no text, marker or distance.
		if (index != 0) {
			if (pathPoint.getLatitude() > 0.0) {
				// Halt/idle markers are only placed for points that match a listed stop
				for (Stop localStop : listData) {
					// Stops are matched by exact coordinate equality and the break keeps only the
					// first match; a match whose status is neither Halt nor Idle updates the texts
					// but adds no marker.
					if ((localStop.getLatitude()==pathPoint.getLatitude())
							&& (localStop.getLongitude()==pathPoint.getLongitude())) {

						if (!TextUtils.isEmpty(localStop.getLocation())) {
							haltLocationText.setText(localStop.getLocation());
						}
						if (!TextUtils.isEmpty(localStop.getTime())) {
							haltTimeText.setText(localStop.getTime());
						}
						MarkerOptions marker = new MarkerOptions();
						if (!TextUtils.isEmpty(pathPoint.getVehicleStatus()) &&(pathPoint.getLatitude() > 0.0d)) {
							if (pathPoint.getVehicleStatus().equalsIgnoreCase("Halt")) {
								marker.position(new LatLng(pathPoint.getLatitude(), pathPoint.getLongitude()));
								marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_map_halt));
								marker.title(pathPoint.getLocation());
								map.addMarker(marker);
							} else if (pathPoint.getVehicleStatus().equalsIgnoreCase("Idle")) {
								marker.position(new LatLng(pathPoint.getLatitude(), pathPoint.getLongitude()));
								marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_map_idle));
								marker.title(pathPoint.getLocation());
								map.addMarker(marker);
							}
						}
						break;
					}
				}
			}
			presentLocationTimeText.setText(!TextUtils.isEmpty(pathPoint.getDeviceTime()) ? pathPoint.getDeviceTime() : "");
			if(!TextUtils.isEmpty(pathPoint.getStepDistance())) {
				// getStepDistance() carries the distance for this step; totalDistance is their running
				// sum, e.g. "1.2" then "0.35" shows "1.55".
				totalDistance += Double.parseDouble(pathPoint.getStepDistance());
				distanceText.setText(String.format("%.2f", totalDistance));
			}
		}
		// Incremented before onPositionChanged, which expects index to point past the point being
		// shown.
		index = index + 1;
		if(followCamera){
			this.lastLatLng = latLng;
		}
		onPositionChanged(latLng);
	}

	/**
	 * A single extra step posted next to playRunnable; it does not repost itself.
	 */
	private Runnable loadRunnable =new Runnable() {
		@Override
		public void run() {
			new LoadLocationTask().execute(new String[0]);
		}
	};

	// Steps through the route until the last point, then switches the title to reload
	private Runnable playRunnable = new Runnable() {
		public void run() {
			// Reached once the last point is shown; the play button looks for the "Reload" title
			// to decide whether to call resetRoute.
			if (index == mapData.size()) {
				if (handler != null) {
					handler.removeCallbacks(this);
					titleText.setText("Map     Reload");
					pauseToggle.setChecked(false);
					playToggle.setChecked(false);
					playState=0;
				}
			} else {
				titleText.setText("Map     Play");
				new LoadLocationTask().execute(new String[0]);
				// Reposting keeps a step every getPlayDelay() ms until the route ends or until
				// pause, onStop or onDestroy removes the callback.
				handler.postDelayed(this, getPlayDelay());
			}
		}
	};

	private void animateCameraTo(final LatLng from, final LatLng to) {
		GoogleMap.OnMapLoadedCallback onFinish = new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				moveCamera(from);
			}
		};
		map.setOnMapLoadedCallback(onFinish);
	}

	@Override
	public void onStop() {
		if (handler != null) {
			// A null token removes every pending runnable and message, which halts the replay when
			// the fragment stops.
			handler.removeCallbacksAndMessages(null);
			handler.removeCallbacks(null);
		}
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments()!=null){
			try{
				// Any exception while reading is swallowed, leaving the fields null on a new
				// fragment; the mapData null checks then treat it as no data.
				mapData = (List<Vehicle>) getArguments().getSerializable("MapData");
				listData = (List<Stop>) getArguments().getSerializable("ListData");
			}catch (Exception e){

			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		speedOptions = new ArrayList<>();
		speedOptions.add("Fast");
		speedOptions.add("Medium");
		speedOptions.add("Slow");

		View view = inflater.inflate(R.layout.fragment_bus_running_map, container, false);
		speedSpinner = (Spinner) view.findViewById(R.id.spn_speed);
		playToggle = (ToggleButton) view.findViewById(R.id.tgl_map_play);
		pauseToggle = (ToggleButton) view.findViewById(R.id.tgl_map_pause);

		playToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ((mapData!= null) && mapData.size() > 0) {
					playState=1;
					// After a finished replay the title contains Reload, so the route is redrawn
					// from its first point.
					if (titleText.getText().toString().trim().contains("Reload")) {
						resetRoute();
					}
					// index is 1 after onMapReady's first point or after resetRoute; the task then
					// shows point 1 and, since followCamera is set, starts the loops. Clicks
					// during a replay match neither branch and only keep the toggle checked.
					if (index == 1) {
						followCamera = true;
						new LoadLocationTask().execute(new String[0]);
					} else if (index == mapData.size()) {
						index = 0;
						followCamera = true;
						new LoadLocationTask().execute(new String[0]);
					}
					playToggle.setChecked(true);
				} else {
					showNoDataDialog();
				}
			}
		});
		pauseToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ((mapData != null) && (mapData.size() > 0)) {
					if(playState==1){
						if(pauseToggle.isChecked()){
							pauseRequested=1;
							// Cancels the pending steps, but a task that has already started still
							// shows its point.
							handler.removeCallbacks(playRunnable);
							handler.removeCallbacks(loadRunnable);
						}else{
							if(pauseRequested==1){
								// Resuming runs one start step, which posts the loops again; at
								// the end of the route index restarts at 0.
								followCamera=true;
								if(index == mapData.size()) {
									index =0;
								}
								new LoadLocationTask().execute(new String[0]);
							}else{
								pauseRequested=0;
							}
						}
					}else{
						pauseToggle.setChecked(false);
					}
				} else {
					showNoDataDialog();
				}
			}

		});
		speedAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, speedOptions);
		speedAdapter.setDropDownViewResource(R.layout.autocomplete_items);
		speedSpinner.setAdapter(speedAdapter);
		speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A new speed takes effect the next time getPlayDelay is called.
				speedIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		titleText = (TextView) view.findViewById(R.id.txt_map_title);
		TextView pauseText = (TextView)view.findViewById(R.id.txt_map_pause);

		haltTimeText = (TextView) view.findViewById(R.id.txt_halt_time);
		haltLocationText = (TextView) view.findViewById(R.id.txt_halt_location);
		presentLocationTimeText = (TextView) view.findViewById(R.id.txt_present_location_time);
		distanceText = (TextView) view.findViewById(R.id.txt_distnace_km);

		if ((mapData != null) && (mapData.size() > 0)) {
			// index is 0 on a new fragment, so the first point becomes lastLatLng, the starting
			// point for the first step.
			lastLatLng = new LatLng(mapData.get(index).getLatitude(), mapData.get(index).getLongitude());
		} 
		// On the main looper the runnables, and the tasks they start, touch views and the map on
		// the UI thread.
		handler = new Handler(Looper.getMainLooper());

		final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		if (mapFragment != null) {
			// map stays unset until onMapReady is called.
			mapFragment.getMapAsync(this);
		}
		return view;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler.removeCallbacks(null);
		}
	}
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map=googleMap;
		googleMap.getUiSettings().setCompassEnabled(true);
		map.getUiSettings().setMapToolbarEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(true);
		map.getUiSettings().setZoomGesturesEnabled(true);
		map.getUiSettings().setAllGesturesEnabled(true);
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.getUiSettings().setRotateGesturesEnabled(true);
		map.getUiSettings().setScrollGesturesEnabled(true);

		if ((mapData == null) || (mapData.size() <= 0)) {
			showNoDataDialog();
		} else {
			// With followCamera still true from its initial value, this shows point 0, centres the
			// camera and places the bus marker, leaving index at 1 for the first play click.
			showNextPoint("", "");
			addStartMarker();
		}
	}
}
