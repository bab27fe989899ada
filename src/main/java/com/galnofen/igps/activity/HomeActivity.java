/*
 * Drives the home dashboard of a bus-tracking client. It fetches per-status bus counts, bus types,
 * a bus list and current schedules as SOAP requests, then turns the XML replies into counters,
 * spinner entries and search suggestions. Each of these requests goes through ServerRequestTask,
 * which sends the envelope off the main thread. Back on the main thread, it picks one of the parse
 * methods by request name and then updates the views; an empty reply opens InternetErrorActivity
 * instead. The parse methods and the reply handler share the activity's array and list fields, so
 * each parse has to run before the code that reads its fields. A second pair of tasks fetches city
 * suggestions over HTTP for a nearest-bus search, and the geocoded coordinates and distance go on
 * to another screen.
 */
package com.galnofen.igps.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.BusSuggestionAdapter;
import app.adapter.BusAutoCompleteAdapter;
import app.model.Heading;
import app.model.Badge;
import app.network.SoapRequestBuilder;
import app.network.SoapClient;
import app.storage.AppPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.galnofen.igps.R;
import com.galnofen.igps.base.BaseActivity;
import com.galnofen.igps.base.NavigationDrawerBaseActivity;
import com.galnofen.igps.util.ConnectivityChecker;
import com.galnofen.igps.util.CrashHandler;
import com.galnofen.igps.util.JsonBusParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HomeActivity  extends NavigationDrawerBaseActivity implements SwipeRefreshLayout.OnRefreshListener{

	/**
	 * The first five are tappable status tiles whose click listeners are set only once a
	 * status-count reply arrives; busSearchLayout holds the bus-number search field.
	 */
	private 	LinearLayout              onRoadLayout,haltLayout,inActiveLayout,idleLayout,totalBusLayout,busSearchLayout;
	private		LinearLayout              noScheduleLayout, batteryOffLayout;
	private TextView                      onRoadText,haltText,inActiveText,idleText,noScheduleText,totalBusText,companyText;
	private   	TextView                  batteryOffText;
	private AutoCompleteTextView	      busSearchInput,tripSearchInput;
	/**
	 * Per-status totals summed from the last status-count reply; resetStatusCounts zeroes them
	 * before each sum, and totalBusCount is derived from the others.
	 */
	private int                           onRoadCount=0,haltCount =0,inActiveCount=0,idleCount=0,noScheduleCount=0,totalBusCount=0,batteryOffCount=0;
	/**
	 * Display name of the status row last seen for each code, passed on as STATUSNAME when a tile
	 * opens the bus list.
	 */
	private String                        companyName,idleStatusName,onRoadStatusName,inActiveStatusName,haltStatusName,noScheduleStatusName,batteryOffStatusName;
	private ConnectivityChecker           connectivityChecker;
	/**
	 * The ids and versionCode are read from the stored session in onCreate and passed into the
	 * request builders; the *Status fields keep the code of each status tile, sent as
	 * VEHICALSTATUS.
	 */
	private int  			versionCode, companyId, branchId,branchUserId,idleStatus,onRoadStatus,haltStatus,inActiveStatus,noScheduleStatus,batteryOffStatus ;
	private AppPreferences				  session;
	/**
	 * Coordinates of the last geocoded city pick; they start at 0.0 and keep their old values when
	 * a lookup finds nothing.
	 */
	private double                        latitude,longitude;
	private String						  androidId;
	/**
	 * One progress dialog shared by all requests; each new request replaces the reference, and the
	 * reply handlers dismiss whichever dialog it points to at that moment.
	 */
	private ProgressDialog progressDialog6;
	private EditText kilometerInput;
	private Button   submitButton;
	/**
	 * requestBuilder makes the SOAP envelopes, and webService sends them and parses the XML
	 * replies into DOM documents for the parse methods.
	 */
	private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
	private final SoapClient webService = new SoapClient();
	/**
	 * A separately constructed BaseActivity used only as a holder for the toolbar buttons looked
	 * up in onCreate.
	 */
	private final BaseActivity baseHelper = new BaseActivity();
	private PlaceFetchTask    placesTask;
	private PlaceSuggestionTask  cityTask ;
	private AutoCompleteTextView   placesSearch;
	private BusSuggestionAdapter   busListAdapter;
	/**
	 * Parallel arrays filled by parseStatusCounts: index i of each holds the code, count and name
	 * from the i-th reply row.
	 */
	private int[] statusCounts, statusCodes;
	private String[] statusNames,busNumbers;
    private Dialog  exitDialog;
    private BusAutoCompleteAdapter scheduleAdapter;
	/**
	 * scheduleItems holds the last parsed schedule rows; allScheduleItems is emptied by
	 * parseSchedules and receives those rows in the reply handler.
	 */
	private	 List<Heading>          scheduleItems,allScheduleItems;
	/**
	 * allBuses keeps every parsed bus; filteredBuses is the subset matching the search text and is
	 * the list handed to the suggestion adapter.
	 */
	private List<Badge>  filteredBuses,allBuses;
	/**
	 * Matched with busNumbers by index: busIds[i] is the id of the bus whose number is
	 * busNumbers[i].
	 */
	private int[]  busIds;
	/**
	 * Equals the id of the All entry that parseBusTypes puts first, so the default matches the
	 * first spinner entry.
	 */
	private String selectedBusTypeId = "0";
	private Spinner busTypeSpinner;
	private ArrayList<String> busTypeIds;
	private ArrayList<String> busTypeNames;
	private ArrayAdapter busTypeAdapter;
	/**
	 * Status read from the push-registration reply by parseStatus.
	 */
	private int pushStatus;
	private SwipeRefreshLayout refreshLayout;
	private LinearLayout tripSearchLayout;
	private ImageButton  clearSearchButton,clearTripSearchButton;
	private ImageView  filterButton;


	/**
	 * Reads each rootTag row of the reply into the three status arrays, sized to the row count. A
	 * field that is missing or not numeric is skipped by its own catch, so its slot keeps the
	 * default 0 or null; for a code slot, 0 then reads as the idle status. A reply that fails to
	 * parse or has no rows leaves statusCodes null, which the caller treats as no counts.
	 */
	private void parseStatusCounts(String response, String rootTag) {

		Document xmlDoc = this.webService.parseXml(response);
		NodeList nodeList = xmlDoc != null ? xmlDoc.getElementsByTagName(rootTag) : null;
		// A reply with no rows counts nothing, rather than the previous reply's rows.
		statusCodes = null;

		if(nodeList != null && nodeList.getLength ()  > 0) {
		
			statusCounts  = new int[nodeList.getLength()];
			statusCodes    = new int[nodeList.getLength()];
			statusNames     = new String[nodeList.getLength()];
		
		for (int i = 0; i<= nodeList.getLength(); i++) {
			Element element = (Element) nodeList.item(i);
			
			// Each field has its own try, so one bad field does not stop the others in the same
			// row from being read.
			try{
			statusCodes[i] = Integer.parseInt(element.getElementsByTagName("VehicleStatus").item(0).getTextContent());
			}catch(Exception e){
				
			}
			try{
			statusCounts[i] = Integer.parseInt(element.getElementsByTagName("TotalCount").item(0).getTextContent());
			}catch(Exception e){
				
			}
			try{
			statusNames[i] = element.getElementsByTagName("StatusName").item(0).getTextContent();
			}catch(Exception e){
				
			}
		}
		
		}

		
	}

	/**
	 * Stores each row's bus id and upper-cased bus number in the parallel busIds and busNumbers
	 * arrays, and appends a Badge carrying the number to filteredBuses. It appends rather than
	 * replacing, so the search button hands it fresh lists before each request. A row whose id
	 * fails to parse keeps id 0 and its badge is still added; a row whose number fails leaves the
	 * badge text null, which filterBusList never matches.
	 */
	private void parseBusList(String response, String rootTag) {
		Document xmlDoc = this.webService.parseXml(response);
		NodeList nodeList = xmlDoc != null ? xmlDoc.getElementsByTagName(rootTag) : null;

		if(nodeList != null && nodeList.getLength ()  > 0) {
		
			busIds  = new int[nodeList.getLength()];
			busNumbers    = new String [nodeList.getLength()];

			for (int i = 0; i<= nodeList.getLength(); i++) {
				Element element = (Element) nodeList.item(i);

				if(element != null)
				{
					Badge badge = new Badge();
					try {
						
						busIds[i] = Integer.parseInt(element.getElementsByTagName("BM_BusID").item(0).getTextContent());
						
					}catch (Exception e) {
					}
	             try{
	            	 // Upper-cased with the default locale; filterBusList and the tap handler
	            	 // compare against this form.
	            	 busNumbers[i] = element.getElementsByTagName("BM_BusNo").item(0).getTextContent().toUpperCase(Locale.getDefault());
	            	 badge.text=busNumbers[i];
			      }catch (Exception e) {
					}

				 this.filteredBuses.add(badge);
				}
			}
		}

	}

	/**
	 * Rebuilds the bus-type id and name lists, which the spinner reads together by position. Both
	 * lists begin with the All entry, whose id is "0", so the spinner has that entry even when the
	 * reply has no rows.
	 */
	private void parseBusTypes(String response, String rootTag) {
		Document xmlDoc = this.webService.parseXml(response);
		NodeList nodeList = xmlDoc != null ? xmlDoc.getElementsByTagName(rootTag) : null;

		busTypeIds = new ArrayList<String>();
		busTypeNames = new ArrayList<String>();
		busTypeIds.add("0");
		busTypeNames.add("All");
		if(nodeList != null && nodeList.getLength ()  > 0) {
			for (int i = 0; i<= nodeList.getLength(); i++) {
				Element element = (Element) nodeList.item(i);
				
				if(element != null)
				{
					try{
						busTypeIds.add(element.getElementsByTagName("BusTypeID").item(0).getTextContent());
						
					}catch (Exception e) {
					}
	             try{
	            	 busTypeNames.add(element.getElementsByTagName("BusType").item(0).getTextContent());
			      }catch (Exception e) {
					}
				}
			}
		}

	}

	/**
	 * Replaces both schedule lists with new empty ones, then adds one Heading per row with its bus
	 * id and route name as text; allScheduleItems stays empty here and is filled by the reply
	 * handler. A field that fails to read is not set on its Heading.
	 */
	private void parseSchedules(String response, String rootTag) {
		Document xmlDoc = this.webService.parseXml(response);
		NodeList nodeList = xmlDoc != null ? xmlDoc.getElementsByTagName(rootTag) : null;
		this.scheduleItems = new ArrayList<Heading>();
        this.allScheduleItems = new ArrayList<Heading>();
		if(nodeList != null && nodeList.getLength ()  > 0) {
		
			for (int i = 0; i<= nodeList.getLength(); i++) {
				Element element = (Element) nodeList.item(i);

				if(element != null)
				{
					Heading item = new Heading();
					try {
						
						item.setBusId(element.getElementsByTagName("BM_BusID").item(0).getTextContent());
						
					}catch (Exception e) {
					}
	             try{
						item.setRouteName(element.getElementsByTagName("RT_RouteName").item(0).getTextContent());
			      }catch (Exception e) {
					}

					this.scheduleItems.add(item);
				}
			}
		}

	}

	/**
	 * Reads the Status value of every rootTag row into pushStatus, so the last readable row wins;
	 * when no row parses, pushStatus keeps its earlier value, 0 at first.
	 */
	private void parseStatus(String response, String rootTag) {
		Document xmlDoc = this.webService.parseXml(response);
		NodeList nodeList = xmlDoc != null ? xmlDoc.getElementsByTagName(rootTag) : null;

		if(nodeList != null && nodeList.getLength ()  > 0) {
		
			for (int i = 0; i<= nodeList.getLength(); i++) {
				Element element = (Element) nodeList.item(i);

				try{
					pushStatus = Integer.parseInt(element.getElementsByTagName("Status").item(0).getTextContent());
					
	             }catch (Exception e) {
					}

			}
		}

	}

	/**
	 * Returns the whole response body with line breaks removed, because readLine strips them. If a
	 * failure is caught while reading, it returns an empty string. A failure before the stream
	 * opens makes the finally block throw a NullPointerException instead.
	 */
	private String fetchUrl(String strUrl) throws IOException{
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try{
			URL url = new URL(strUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			iStream = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
			StringBuffer sb = new StringBuffer();
			String line;
			while( ( line = br.readLine()) != null){
				sb.append(line);
			}

			data = sb.toString();
			br.close();
		} catch(Exception e){

		}finally{
			iStream.close();
			urlConnection.disconnect();
		}
		return data;
	}

    /**
     * Called on each text change of the bus search field. It rebuilds filteredBuses in place from
     * allBuses, keeping the same list object, as a substring match: typing 12 with buses KA12 and
     * KA21 keeps only KA12.
     */
    private void filterBusList(String charText) {
    	this.filteredBuses.clear();
		if (charText.length() == 0) {
			filteredBuses.addAll(allBuses);
		} else {
			for (Badge busObj : allBuses) {
				// The stored bus numbers were upper-cased when parsed, so the input is upper-cased
				// too; a bus without a number matches nothing. Empty input restores the full list.
				if (busObj.text != null && busObj.text.contains(charText.toUpperCase(Locale.getDefault()))) {
					filteredBuses.add(busObj);
				}
			}
		}

    }

    /**
     * Asks for confirmation instead of going back. The dialog cannot be dismissed by the back key
     * or an outside touch, so only its two buttons close it, and only the positive one finishes
     * the activity.
     */
    @Override
	public void onBackPressed() {

		try{
			this.exitDialog = new Dialog(HomeActivity.this);
			this.exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.exitDialog.setContentView(R.layout.exitdialog);
			this.exitDialog.setCancelable(false);

			Button positiveButton = (Button) this.exitDialog.findViewById(R.id.btnPositive);
			Button negativeButton = (Button) this.exitDialog.findViewById(R.id.btnNegative);
			positiveButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.cancel();
					finish();
				}
			});
			negativeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.cancel();

				}
			});
			this.exitDialog.show();
		} catch (Exception e) {
		}

	}

	/**
	 * Initialises Firebase, then obtains the instance token asynchronously. On success the token
	 * is stored in the session first, because the registration request reads it back from the
	 * session rather than from the local variable; a failed task is only logged and no request is
	 * sent.
	 */
	private void registerPushToken() {
		FirebaseApp.initializeApp(this);
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(Task<InstanceIdResult> task) {
				if (!task.isSuccessful()) {
					Log.w("Home Activity", "getInstanceId failed", task.getException());
					return;
				}

				if (task.isSuccessful() && task.getResult() != null)
				{
					// Get new Instance ID token
					String token = task.getResult().getToken();

					HomeActivity.this.session.setFirebaseToken(token);


					new ServerRequestTask("PushNotificationRegistration", HomeActivity.this)
							.execute("PushNotificationRegistration", HomeActivity.this.requestBuilder.pushNotificationRegistration(
									HomeActivity.this.companyId, HomeActivity.this.branchId, HomeActivity.this.branchUserId,
									HomeActivity.this.androidId, HomeActivity.this.versionCode,
									HomeActivity.this.session.getFirebaseToken()));

				}
			}
		});
	}

	/**
	 * Sends one named SOAP request on a background thread and handles its reply on the main
	 * thread. The activity is held through a weak reference, so a task that outlives the activity
	 * finds it gone and returns early. params[0] is the method name and params[1] the envelope
	 * from SoapRequestBuilder; requestName picks the reply branch in onPostExecute.
	 */
	private static class ServerRequestTask extends AsyncTask<String, Void, String> {

		private final String requestName;
		private final WeakReference<HomeActivity> activityRef;

		ServerRequestTask(String requestName, HomeActivity activity) {
			this.requestName = requestName;
			this.activityRef = new WeakReference<HomeActivity>(activity);
		}

		@Override
		protected String doInBackground(String... params) {
			HomeActivity activity = activityRef.get();
			// This empty result never reaches the network-error branch, because onPostExecute also
			// finds the activity gone and returns first.
			if (activity == null) return "";
			return activity.webService.sendSoapRequest(params[0],   params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			final HomeActivity activity = activityRef.get();
			if (activity == null) return;

			// An empty reply is handled as a lost connection for every request. The dialog is
			// dismissed, except for the push registration, which starts none of its own; the swipe
			// spinner is stopped and the error screen opens.
			if (TextUtils.isEmpty(result)) {
				if (!requestName.equals("PushNotificationRegistration")) {
					try {
						if (activity.progressDialog6 != null && activity.progressDialog6.isShowing()) {
							activity.progressDialog6.dismiss();
						}
					} catch (Exception e) {}
				}
				activity.refreshLayout.setRefreshing(false);
				Intent intent = new Intent(activity, InternetErrorActivity.class);
				activity.startActivity(intent);
			} else {
				// filteredBuses and allBuses were replaced by fresh lists when the search button
				// started this request. After parsing, filteredBuses holds exactly this reply's
				// buses and allBuses gets a copy of them for later filtering; the adapter is set
				// only when at least one bus was parsed.
				if (requestName.equals("IGPS_DeviceBusesList")) {
					try {
						if (activity.progressDialog6 != null && activity.progressDialog6.isShowing()) {
							activity.progressDialog6.dismiss();
						}
					} catch (Exception e) {}
					activity.parseBusList(result, "BUSNo");
					if (activity.filteredBuses != null && activity.filteredBuses.size() > 0) {
						activity.allBuses.addAll(activity.filteredBuses);
						activity.busListAdapter = new BusSuggestionAdapter(activity, activity.filteredBuses);
						activity.busSearchInput.setAdapter(activity.busListAdapter);
					}
				} else if (requestName.equals("PushNotificationRegistration")) {
					activity.parseStatus(result, "PushNotificationRegistration");
					// A status of 1 clears the stored registration id; any other value leaves the
					// session as it is.
					if (activity.pushStatus == 1) {
						activity.session.setGcmRegistrationId("");
					}
				} else if (requestName.equals("IGPS_StatusWiseBusCount")) {
					// A finishing activity gets no view updates or listeners from this reply.
					if (activity.isFinishing()) return;
					try {
						if (activity.progressDialog6 != null && activity.progressDialog6.isShowing()) {
							activity.progressDialog6.dismiss();
						}
					} catch (Exception e) {}
					activity.refreshLayout.setRefreshing(false);
					activity.parseStatusCounts(result, "StatusWiseBusCount");
					// The counters are zeroed before summing, so repeated refreshes do not add
					// onto the previous totals.
					activity.resetStatusCounts();
					if (activity.statusCodes != null && activity.statusCodes.length > 0) {
						for (int i = 0; i < activity.statusCodes.length; i++) {
							// Each row is routed by its status code: 0 idle, 1 on road, 2 halt, 3
							// inactive, 4 no schedule, 5 battery off. Rows sharing a code add
							// their counts, and the name and code kept are those of the last such
							// row; a row with any other code is ignored.
							if (activity.statusCodes[i] == 0) {
								activity.idleCount = activity.idleCount + activity.statusCounts[i];
								activity.idleStatusName = activity.statusNames[i];
								activity.idleStatus = activity.statusCodes[i];
							}
							if (activity.statusCodes[i] == 1) {
								activity.onRoadCount = activity.onRoadCount + activity.statusCounts[i];
								activity.onRoadStatusName = activity.statusNames[i];
								activity.onRoadStatus = activity.statusCodes[i];
								// Only the on-road branch writes to the session, and the value
								// stored is its code, 1.
								activity.session.setVehicleStatus(String.valueOf(activity.onRoadStatus));
							}
							if (activity.statusCodes[i] == 2) {
								activity.haltCount = activity.haltCount + activity.statusCounts[i];
								activity.haltStatusName = activity.statusNames[i];
								activity.haltStatus = activity.statusCodes[i];
							}
							if (activity.statusCodes[i] == 3) {
								activity.inActiveCount = activity.inActiveCount + activity.statusCounts[i];
								activity.inActiveStatusName = activity.statusNames[i];
								activity.inActiveStatus = activity.statusCodes[i];
							}
							if (activity.statusCodes[i] == 4) {
								activity.noScheduleCount = activity.noScheduleCount + activity.statusCounts[i];
								activity.noScheduleStatusName = activity.statusNames[i];
								activity.noScheduleStatus = activity.statusCodes[i];
							}
							if (activity.statusCodes[i] == 5) {
								activity.batteryOffCount = activity.batteryOffCount + activity.statusCounts[i];
								activity.batteryOffStatusName = activity.statusNames[i];
								activity.batteryOffStatus = activity.statusCodes[i];
							}
						}
					}

					activity.companyText.setText("Company:" + "\t" + activity.companyName);
					activity.batteryOffText.setText(activity.batteryOffCount + "");
					activity.onRoadText.setText(activity.onRoadCount + "");
					activity.haltText.setText(activity.haltCount + "");
					activity.inActiveText.setText(activity.inActiveCount + "");
					activity.idleText.setText(activity.idleCount + "");
					activity.noScheduleText.setText(activity.noScheduleCount + "");
					// The no-schedule count is left out of the total. With counts of idle 2, on
					// road 4, halt 3, inactive 1, no schedule 5 and battery off 0, the total is
					// 4+3+1+2+0 = 10 while the no-schedule tile shows 5.
					activity.totalBusCount = activity.onRoadCount + activity.haltCount + activity.inActiveCount + activity.idleCount + activity.batteryOffCount;

					activity.totalBusText.setText("Total Buses" + " | " + activity.totalBusCount);
					activity.session.setTotalBusCount(activity.totalBusCount);

					// Listeners are attached again on every reply and read the counters when
					// tapped, so a tile acts on the latest totals. A zero count shows a toast
					// instead of opening the list, and the selected bus type id goes along as
					// BusTypeID.
					activity.onRoadLayout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (activity.onRoadCount == 0) {
								Toast.makeText(activity, "On Road No Available", Toast.LENGTH_LONG).show();
							} else {
								Intent intent = new Intent(activity, TotalBusActivity.class);
								intent.putExtra("COMPANY_ID", activity.companyId);
								intent.putExtra("VEHICALSTATUS", activity.onRoadStatus);
								intent.putExtra("STATUSNAME", activity.onRoadStatusName);
								intent.putExtra("BusTypeID", activity.selectedBusTypeId);
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
							}
						}
					});

					activity.haltLayout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (activity.haltCount == 0) {
								Toast.makeText(activity, "Halt No Available", Toast.LENGTH_LONG).show();
							} else {
								Intent intent = new Intent(activity, TotalBusActivity.class);
								intent.putExtra("COMPANY_ID", activity.companyId);
								intent.putExtra("VEHICALSTATUS", activity.haltStatus);
								intent.putExtra("STATUSNAME", activity.haltStatusName);
								intent.putExtra("BusTypeID", activity.selectedBusTypeId);
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
							}
						}
					});

					activity.inActiveLayout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (activity.inActiveCount == 0) {
								Toast.makeText(activity, "InActive No Available", Toast.LENGTH_LONG).show();
							} else {
								Intent intent = new Intent(activity, TotalBusActivity.class);
								intent.putExtra("COMPANY_ID", activity.companyId);
								intent.putExtra("VEHICALSTATUS", activity.inActiveStatus);
								intent.putExtra("STATUSNAME", activity.inActiveStatusName);
								intent.putExtra("BusTypeID", activity.selectedBusTypeId);
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
							}
						}
					});

					activity.idleLayout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (activity.idleCount == 0) {
								Toast.makeText(activity, "Idle No Available", Toast.LENGTH_LONG).show();
							} else {
								Intent intent = new Intent(activity, TotalBusActivity.class);
								intent.putExtra("COMPANY_ID", activity.companyId);
								intent.putExtra("VEHICALSTATUS", activity.idleStatus);
								intent.putExtra("STATUSNAME", activity.idleStatusName);
								intent.putExtra("BusTypeID", activity.selectedBusTypeId);
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
							}
						}
					});

					activity.noScheduleLayout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (activity.noScheduleCount == 0) {
								Toast.makeText(activity, "No Schedule Available", Toast.LENGTH_LONG).show();
							} else {
								Intent intent = new Intent(activity, TotalBusActivity.class);
								intent.putExtra("COMPANY_ID", activity.companyId);
								intent.putExtra("VEHICALSTATUS", activity.noScheduleStatus);
								intent.putExtra("STATUSNAME", activity.noScheduleStatusName);
								intent.putExtra("BusTypeID", activity.selectedBusTypeId);
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
							}
						}
					});

					activity.batteryOffLayout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (activity.batteryOffCount == 0) {
								Toast.makeText(activity, "Battery Off  No Available", Toast.LENGTH_LONG).show();
							} else {
								Intent intent = new Intent(activity, TotalBusActivity.class);
								intent.putExtra("COMPANY_ID", activity.companyId);
								intent.putExtra("VEHICALSTATUS", activity.batteryOffStatus);
								intent.putExtra("STATUSNAME", activity.batteryOffStatusName);
								intent.putExtra("BusTypeID", activity.selectedBusTypeId);
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
							}
						}
					});

					activity.totalBusLayout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(activity, TotalBusActivity.class);
							intent.putExtra("COMPANY_ID", activity.companyId);
							// -1 is sent as the status here, while the status tiles send their
							// codes 0 to 5.
							intent.putExtra("VEHICALSTATUS", -1);
							intent.putExtra("STATUSNAME", "Total Bus");
							intent.putExtra("BusTypeID", activity.selectedBusTypeId);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
						}
					});
				} else if (requestName.equals("IGPS_GetBusType")) {
					// The spinner shows busTypeNames, and busTypeIds supplies the id at the same
					// position. Every selection, including one the spinner reports when the
					// adapter is first set, stores the id in the session. It then re-requests the
					// status counts for that type under a new progress dialog, on the default
					// serial executor.
					activity.parseBusTypes(result, "BusType");
					activity.busTypeAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, activity.busTypeNames);
					activity.busTypeAdapter.setDropDownViewResource(R.layout.autocomplete_items);
					activity.busTypeSpinner.setAdapter(activity.busTypeAdapter);
					activity.busTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							activity.selectedBusTypeId = activity.busTypeIds.get(position);
							activity.session.setBusTypeId(activity.busTypeIds.get(position));
							try {
								activity.progressDialog6 = new ProgressDialog(activity);
								activity.progressDialog6.setMessage("Loading...");
								activity.progressDialog6.setCancelable(false);
								activity.progressDialog6.setIndeterminate(true);
								activity.progressDialog6.show();
							} catch (Exception e) {
							}
							new ServerRequestTask("IGPS_StatusWiseBusCount", activity)
									.execute("IGPS_StatusWiseBusCount", activity.requestBuilder.statusWiseBusCount(activity.companyId, activity.branchId, activity.branchUserId, activity.selectedBusTypeId));
						}

						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				} else if (requestName.equals("IGPS_GetCurrentBusSchedule")) {
					try {
						if (activity.progressDialog6 != null && activity.progressDialog6.isShowing()) {
							activity.progressDialog6.dismiss();
						}
					} catch (Exception e) {}
					activity.parseSchedules(result, "Schedule");
					if (activity.scheduleItems != null && activity.scheduleItems.size() > 0) {
						activity.allScheduleItems.addAll(activity.scheduleItems);
						activity.scheduleAdapter = new BusAutoCompleteAdapter(activity,
								R.layout.autocomplete_items, R.id.tv_busno_list, activity.scheduleItems);
						activity.tripSearchInput.setAdapter(activity.scheduleAdapter);
					}
				}
			}
		}
	}

	/**
	 * Used by the refresh button and by swipe refresh; it shows no progress dialog, and the
	 * status-count reply handler stops the refresh spinner.
	 */
	private void loadStatusCounts() {
		// The thread pool executor lets this request run alongside the bus-type request instead of
		// waiting on the serial executor behind the requests started with execute().
		new ServerRequestTask("IGPS_StatusWiseBusCount", this)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"IGPS_StatusWiseBusCount",
						requestBuilder.statusWiseBusCount(companyId, branchId, branchUserId, selectedBusTypeId));
	}

	/**
	 * Zeroes every counter and resets the names to empty and the codes to 0, so a status missing
	 * from the next reply shows 0 and its tile shows the empty-count toast.
	 */
	private void resetStatusCounts() {
		idleCount = 0;
		idleStatusName = "";
		idleStatus = 0;
		onRoadCount = 0;
		onRoadStatusName = "";
		onRoadStatus = 0;
		haltCount = 0;
		haltStatusName = "";
		haltStatus = 0;
		inActiveCount = 0;
		inActiveStatusName = "";
		inActiveStatus = 0;
		noScheduleCount = 0;
		noScheduleStatusName = "";
		noScheduleStatus = 0;
		batteryOffCount = 0;
		batteryOffStatusName = "";
		batteryOffStatus = 0;
		totalBusCount = 0;
	}

	/**
	 * Swipe refresh reloads the counts after a one-second delay posted to the calling thread's
	 * looper, the main thread here; the spinner keeps running until the reply handler stops it.
	 */
	@Override
	public void onRefresh() {
		try {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadStatusCounts();
				}
			}, 1000);
		} catch (Exception e) {
		}
	}

    /**
     * Views are looked up before any listener uses them, and the session ids are read before the
     * startup status-count and bus-type requests, which build their envelopes from those ids.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    // Inflate your activity layout, setting the parent as wrapperLayout
	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // The screen's layout is inflated into the inherited wrapperLayout.
	    inflater.inflate(R.layout.activity_home, wrapperLayout, true);

	    // Sets the default handler for uncaught exceptions on every thread of the process, not
	    // only this screen's.
	    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(HomeActivity.this,"Home Activity"));

	    session 		    = new AppPreferences(HomeActivity.this);

	    baseHelper.backButton = (ImageButton) findViewById(R.id.back_btn);
		baseHelper.backButton.setImageResource(R.drawable.ic_action_menu);
		baseHelper.refreshButton=(ImageButton)findViewById(R.id.btn_refresh);
		baseHelper.refreshButton.setVisibility(View.VISIBLE);
		onRoadText          			=	(TextView) findViewById(R.id.txtOnRoad);
		haltText         		        =	(TextView) findViewById(R.id.txtHalt);
		inActiveText         		    =	(TextView) findViewById(R.id.txtInActive);
		idleText         		        =	(TextView) findViewById(R.id.txtIdle);
		noScheduleText         		    =	(TextView) findViewById(R.id.txtNoSchedule);
		totalBusText         		    =	(TextView) findViewById(R.id.txtTotalBus);
		companyText         	        =	(TextView) findViewById(R.id.txtBranchName);
		kilometerInput			   = (EditText) findViewById(R.id.edt_Kilometer);
		submitButton 			   = (Button) findViewById(R.id.btn_Submit);
		busSearchInput            =(AutoCompleteTextView)findViewById(R.id.txtSearchHome);
		refreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipeRefreshHomeScreen);
        batteryOffText         	    = (TextView) findViewById(R.id.txtbattery_off);
        clearTripSearchButton      = (ImageButton)findViewById(R.id.imgSearchClose_Trip);
        tripSearchInput       = (AutoCompleteTextView)findViewById(R.id.txtSearchHome_Trip);
		tripSearchLayout      = (LinearLayout)findViewById(R.id.linearHomeSearch_Trip);
		filterButton          = (ImageView)findViewById(R.id.img_filter);
		// Starting lists, so the bus search watcher has lists to filter before any bus list has
		// been requested.
		filteredBuses=new ArrayList<Badge>();
		allBuses=new ArrayList<Badge>();
		  connectivityChecker = new ConnectivityChecker(this);
        
         onRoadLayout            =(LinearLayout)findViewById(R.id.linearRoad);
         haltLayout              =(LinearLayout)findViewById(R.id.linearHalt);
         inActiveLayout           =(LinearLayout)findViewById(R.id.linearInActive);
         idleLayout            =(LinearLayout)findViewById(R.id.linearIdle);
         totalBusLayout            =(LinearLayout)findViewById(R.id.linearTotalBus);
         busSearchLayout      =(LinearLayout)findViewById(R.id.linearHomeSearch);
		noScheduleLayout            =(LinearLayout)findViewById(R.id.linearNoSchedule);
		batteryOffLayout            =(LinearLayout)findViewById(R.id.linearNoBattery);
		clearSearchButton     =(ImageButton)findViewById(R.id.imgSearchClose);
		busTypeSpinner=(Spinner)findViewById(R.id.spinner_bustype);

	    placesSearch = (AutoCompleteTextView) findViewById(R.id.atv_places);
	    placesSearch.setThreshold(1);
	    // A suggestion fetch starts only for more than two non-blank characters, so abc starts one
	    // and ab does not. Every qualifying change starts a new task, and without a connection
	    // every change shows a toast.
	    placesSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                if (connectivityChecker.isConnected() == true) {
					if (arg0.toString().trim().length() > 2) {
						placesTask = new PlaceFetchTask();
						placesTask.execute(arg0.toString());

					}
				} else {
					Toast.makeText(HomeActivity.this,
							"No Internet Connection !",
							Toast.LENGTH_LONG).show();

				}
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }
        });

		// Toggles the bus-type spinner between shown and gone.
		filterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(busTypeSpinner.getVisibility()==View.VISIBLE)
					busTypeSpinner.setVisibility(View.GONE);
				else busTypeSpinner.setVisibility(View.VISIBLE);

			}
		});

	    // Geocoding asks for one match. When it finds none, latitude and longitude keep their
	    // previous values, 0.0 before any successful lookup, and the submit button still sends
	    // them.
	    placesSearch.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
				// The picked row is the suggestion's map: the field and the geocoder take its description.
				String location = ((HashMap<String, String>) parent.getItemAtPosition(position)).get("description");
				// Passing false stops the field from filtering its dropdown on the picked text.
				placesSearch.setText(location, false);

				if (connectivityChecker.isConnected() == true) {

					Geocoder coder = new Geocoder(HomeActivity.this,
							Locale.getDefault());
					List<Address> address;

					try {
						address = coder.getFromLocationName(location, 1);

						if (address != null && address.size() > 0) {
							latitude = address.get(0).getLatitude();
							longitude = address.get(0).getLongitude();
						}

						kilometerInput.requestFocus();


					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					Toast.makeText(HomeActivity.this,
							"No Internet Connection !",
							Toast.LENGTH_LONG).show();

				}
            }
        });
		
	    baseHelper.searchButton = (ImageButton) findViewById(R.id.btn_search);
	    baseHelper.searchButton.setVisibility(View.VISIBLE);

	    // The stored bus search setting picks the mode: "2" shows the trip search and loads
	    // current schedules, and any other value shows the bus-number search and loads the bus
	    // list. Each tap sends a new request under a new progress dialog, on the thread pool, so
	    // it does not queue behind the serially executed requests.
	    baseHelper.searchButton.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        if (session.getBusSearchSetting().equals("2")) {
                            tripSearchLayout.setVisibility(View.VISIBLE);
                            busSearchLayout.setVisibility(View.GONE);
                            tripSearchInput.requestFocus();

                            try {
                                progressDialog6 = new ProgressDialog(HomeActivity.this);
                                progressDialog6.setMessage("Please Wait...");
                                progressDialog6.setCancelable(false);
                                progressDialog6.setIndeterminate(true);
                                progressDialog6.show();
                            } catch (Exception e) {
                            }
                            new ServerRequestTask("IGPS_GetCurrentBusSchedule", HomeActivity.this)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            "IGPS_GetCurrentBusSchedule",
                                            requestBuilder.currentBusSchedule(companyId, branchId, branchUserId));
                        } else {
                            busSearchLayout.setVisibility(View.VISIBLE);
                            tripSearchLayout.setVisibility(View.GONE);
                            // Fresh lists are needed because parseBusList appends to
                            // filteredBuses; reusing them would list each bus again on every tap.
                            filteredBuses = new ArrayList<Badge>();
                            allBuses = new ArrayList<Badge>();
                            busSearchInput.requestFocus();

                            try {
                                progressDialog6 = new ProgressDialog(HomeActivity.this);
                                progressDialog6.setMessage("Please Wait...");
                                progressDialog6.setCancelable(false);
                                progressDialog6.setIndeterminate(true);
                                progressDialog6.show();
                            } catch (Exception e) {
                            }
                            new ServerRequestTask("IGPS_DeviceBusesList", HomeActivity.this)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            "IGPS_DeviceBusesList",
                                            requestBuilder.deviceBusesList(companyId, branchId, branchUserId));
                        }
                    }
                }
        );

		// Hides the bus search row and empties the field, which also runs the text watcher;
		// filterBusList then gets empty text and refills filteredBuses with every bus.
		clearSearchButton.setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
		                    busSearchLayout.setVisibility(View.GONE);
		                    busSearchInput.setText("");
						}
					}
				);

		// Hides the trip search row and empties its field.
		clearTripSearchButton.setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
		                    tripSearchLayout.setVisibility(View.GONE);
		                    tripSearchInput.setText("");
						}
					}
				);
		
		// Only onTextChanged acts, and the field's text at that moment drives filterBusList.
		busSearchInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				filterBusList(busSearchInput.getText().toString());
			}
		});
		
		busSearchInput.setOnItemClickListener(new OnItemClickListener() {

            @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Open the first bus whose number matches the selected text
				if(busNumbers!=null && busNumbers.length > 0){
	            for(int i=0;i<busNumbers.length;i++){
	            	// The bus is chosen by the whole field text rather than by the tapped position,
	            	// so the first bus whose number equals the text is opened. Entries with a zero
	            	// bus id, which is the case where the id failed to parse, are skipped.
	            	if(busSearchInput.getText().toString().equals(busNumbers[i]) && busIds[i]>0){
	            	busSearchInput.setText("");
                        try{
                            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(busSearchInput.getWindowToken(), 0);
                        }catch(Exception e){
                            
                        }
	            	Intent intent = new Intent(HomeActivity.this,  TotalBusActivity.class);
					intent.putExtra("COMPANY_ID", companyId);
					intent.putExtra("BM_BusID", busIds[i]);
					intent.putExtra("BusTypeID", "0");
					startActivity(intent);
					overridePendingTransition(
							R.anim.slide_right,
							R.anim.slide_left);
	                break;
	            	}
	            }
	            }
		    }
		});

		tripSearchInput.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Open the bus of the schedule whose route name matches the selected text
				if(scheduleItems!=null && scheduleItems.size() > 0){
					for(int i=0;i<scheduleItems.size();i++){
						// The schedule is chosen by a case-insensitive exact match on the route
						// name. The bus id is held as text, and Integer.parseInt throws if
						// it is not numeric.
						if(scheduleItems.get(i).getRouteName().equalsIgnoreCase(tripSearchInput.getText().toString()) && scheduleItems.get(i).getRouteName().length()>0){
							tripSearchInput.setText("");

							try{
								InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								mgr.hideSoftInputFromWindow(tripSearchInput.getWindowToken(), 0);
							}catch(Exception e){

							}

							Intent intent = new Intent(HomeActivity.this,  TotalBusActivity.class);
							intent.putExtra("COMPANY_ID", companyId);
							intent.putExtra("BM_BusID", Integer.parseInt(scheduleItems.get(i).getBusId()));
							intent.putExtra("BusTypeID", "0");
							startActivity(intent);
							overridePendingTransition(
									R.anim.slide_right,
									R.anim.slide_left);
							break;
						}
					}
				}
			}
		});
		
		// The session values are read after the listeners are set but before registerPushToken and
		// the first request, both of which build envelopes from them.
		companyId = session.getCompanyId();
		session.getBranchCode();
		session.getUserName();
		companyName  		   =	session.getCompanyName();
		branchId                =    session.getBranchId();
		branchUserId              =    session.getBranchUserId();
		versionCode            =    session.getVersionCode();
		androidId			   =session.getAndroidId();
	    registerPushToken();
		try {
			progressDialog6 = new ProgressDialog(HomeActivity.this);
			progressDialog6.setMessage("Loading...");
			progressDialog6.setCancelable(false);
			progressDialog6.setIndeterminate(true);
			progressDialog6.show();
		} catch (Exception e) {

		}
		// The first status-count request goes through execute, the serial executor, while the
		// bus-type request at the end uses the thread pool.
		new ServerRequestTask("IGPS_StatusWiseBusCount", HomeActivity.this).execute("IGPS_StatusWiseBusCount", requestBuilder.statusWiseBusCount(companyId, branchId, branchUserId,selectedBusTypeId));
        

		   submitButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The place text only has to be non-blank; the coordinates sent are whatever
					// the last geocoded pick stored, not a lookup of this text.
					if(placesSearch.getText().toString().trim().length() > 0)
					{
						// The distance must be a positive integer. Text that is not a whole number
						// within int's range gets the same error as 0.
						int kilometer = 0;
						try{
							kilometer = Integer.parseInt(kilometerInput.getText().toString().trim());
						}catch(NumberFormatException e){
						}
						if(!TextUtils.isEmpty(kilometerInput.getText().toString().trim()) && kilometer>0){
							try{
								InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								mgr.hideSoftInputFromWindow(kilometerInput.getWindowToken(), 0);
							}catch(Exception e){

							}

							// Both the session and the intent get the trimmed distance text, not
							// the parsed integer, so a value like 007 passes the check as 7 but is
							// sent as typed.
							session.saveLocationInfo(companyId, String.valueOf(latitude), String.valueOf(longitude),kilometerInput.getText().toString().trim());
							Intent intent = new Intent(HomeActivity.this, CheckNearestBusActivity.class);
							intent.putExtra("LATITUDE", latitude);
							intent.putExtra("LONGITUDE", longitude);
							intent.putExtra("COMPANY_ID", companyId);
							intent.putExtra("DISTANCEKM", kilometerInput.getText().toString().trim());
							startActivity(intent);
							try {
								overridePendingTransition(R.anim.slide_right,
										R.anim.slide_left);
							} catch (Exception e) {
							}
						}
						else {
							kilometerInput.setError("Please, Enter Valid Kilometer !");
						}
					}
					else {
						placesSearch.setError("Please, Search Valid CityName !");
					}

				}
			});


		   // The spinner is started here by hand because setRefreshing does not call the swipe
		   // listener; the request then runs without the one-second delay that onRefresh adds.
		   baseHelper.refreshButton.setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							refreshLayout.setRefreshing(true);

							loadStatusCounts();
						}
					}
				);
		   
		   refreshLayout.setOnRefreshListener(this);
		   // Five colours cycled by the refresh spinner.
		   refreshLayout.setColorSchemeColors(getResources().getColor(R.color.onroad_color),getResources().getColor(R.color.onhalt_color),
	 				getResources().getColor(R.color.inactive_color),getResources().getColor(R.color.idle_color),getResources().getColor(R.color.noschedule_color));
	       // The bus-type request runs on the thread pool, so it does not wait for the status
	       // request queued with execute; its reply fills the spinner.
	       new ServerRequestTask("IGPS_GetBusType", HomeActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"IGPS_GetBusType",requestBuilder.getBusType(companyId));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Second step of the city search: parses the raw JSON reply with JsonBusParser into maps and
     * binds their description values to the place field's dropdown. A reply that is empty or not
     * valid JSON is caught, and the empty list is bound instead, leaving no suggestions.
     */
    private class PlaceSuggestionTask  extends AsyncTask<String, Integer, List<HashMap<String,String>>> {
        JSONObject jsonObject;
        @Override
        protected List<HashMap<String,String>> doInBackground(String... arg0) {
            JsonBusParser placeJsonParser = new JsonBusParser();
            List<HashMap<String, String>> place = new ArrayList<HashMap<String, String>>();

            try{
                jsonObject = new JSONObject(arg0[0]);
                place = placeJsonParser.parse(jsonObject);
            }catch(Exception e){
            }
            return place;
        }
        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            // Each map's description value fills the city_search text view of one row; the item
            // click handler reads the same key back.
            String[] from = new String[] { "description"};
            int[] to = new int[] { R.id.city_search};

            SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), result, R.layout.item_city_search, from, to);

            // Setting the adapter

            placesSearch.setAdapter(adapter);
        }
    }
    /** Async task to fetch google place suggestions in non-ui thread */
    private class PlaceFetchTask extends AsyncTask<String, Void, String>{

        /**
         * Builds the autocomplete query from the typed text URL-encoded as UTF-8, a cities-only
         * type filter and the key string resource. The host defaults to the maps API host and can
         * be replaced through the igps.google.url system property. Whatever fetchUrl returns,
         * including its empty string on failure, becomes the result.
         */
        @Override
        protected String doInBackground(String... arg0) {
            String key = "key=" + getResources().getString(R.string.place_api_key);

            String input="";
            try {
                input = "input=" + URLEncoder.encode(arg0[0], "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // place type to be searched
            String types = "types=(cities)";

            // Sensor disabled
            String sensor = "sensor=false";

            // Building the parameters to the web service
            String parameters = input+"&"+types+"&"+sensor+"&"+key;

            // Output format
            String output = "json";

            // Building the url to the web service
            String url = System.getProperty("igps.google.url", "https://maps.googleapis.com") + "/maps/api/place/autocomplete/"+output+"?"+parameters;

            String data="";

            // An exception thrown out of fetchUrl is swallowed here, so data stays empty and
            // onPostExecute still runs with it.
            try{
                // Fetching the data from web service
                data = fetchUrl(url);

            }catch(Exception e){

            }
            return data;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The raw JSON reply is handed to a second task, which parses it and binds the
            // suggestions. An empty reply makes the JSON parse fail, leaving no suggestions.
            cityTask = new PlaceSuggestionTask();
            cityTask.execute(result);
        }
    }

}
