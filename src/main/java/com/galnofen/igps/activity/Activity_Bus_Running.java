/*
 * An Android screen that lets the user pick a bus by typing its number and choose a from and to
 * date-time, then opens a detail screen for that bus and range. On create it reads company, branch
 * and user ids from preferences and sends a SOAP request on a background task. The XML reply is
 * parsed into parallel id and number arrays, plus a Badge list that feeds the autocomplete
 * adapter. Each date field opens a date picker and then a time picker, which fill both a visible
 * label and a 24-hour string for the request. The load button resolves the typed text to a bus id,
 * checks the range, and passes both strings and the id as extras.
 */
package com.galnofen.igps.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.BusSuggestionAdapter;
import app.model.Badge;
import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;
import com.galnofen.igps.R;
import com.galnofen.igps.util.CrashHandler;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Activity_Bus_Running extends AppCompatActivity {

	/**
	 * Typed bus number, matched against busNumbers on load and used to narrow filteredBuses as the
	 * user types.
	 */
	private AutoCompleteTextView busNumberInput;
	/**
	 * Shows the label "dd-MM-yyyy hh:mm AM" or "PM", which the load button parses back to check
	 * the range.
	 */
	private TextView fromDateView;
	private TextView toDateView;

	// show from time
	private void showFromTimePicker(final String date) {
		final Calendar c = Calendar.getInstance();
		final int hour = c.get(Calendar.HOUR_OF_DAY);
		final int minute = c.get(Calendar.MINUTE);

		TimePickerDialog timePickerDialog = new TimePickerDialog(this,AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				// Pads the minute to two digits, so 7 becomes "07".
				String min = minute < 10 ? "0" + minute : String
						.valueOf(minute);

				String aTime = "";
				String shortTime = "";
				String a = "PM";

				// Builds two hour forms: aTime is the 24-hour value for the request and shortTime
				// is the 12-hour value for the label. For example, 15 gives "15" and "03" PM, 12
				// gives "12" PM, and 9 gives "09" AM.
				if (hourOfDay > 12) {
					aTime = String.valueOf(hourOfDay);
					hourOfDay = hourOfDay - 12;
					shortTime = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);

				} else {
					if (hourOfDay < 10) {
						aTime = "0" + hourOfDay;
						shortTime = "0" + hourOfDay;

					} else {
						aTime = String.valueOf(hourOfDay);
						shortTime = String.valueOf(hourOfDay);
					}

					if (hourOfDay != 12) {
						a = "AM";
					}
				}

				// Completes the request value, for example "yyyy-MM-dd" plus " 15:07:00", while
				// the label reads "03:07 PM".
				fromDateTime = fromDateTime + " " + aTime + ":" + min + ":" + "00";
				fromTimeLabel = shortTime + ":"	+ min + " " + a;
				fromDateView.setText(date + " " + fromTimeLabel);
			}
		}, hour, minute, false);// 12 hour clock
		timePickerDialog.setCancelable(false);
		timePickerDialog.show();
	}

	/**
	 * Mirrors showFromTimePicker for the end of the range, appending to toDateTime and writing
	 * toDateView.
	 */
	private void showToTimePicker(final String date) {
		final Calendar c = Calendar.getInstance();
		final int hour = c.get(Calendar.HOUR_OF_DAY);
		final int minute = c.get(Calendar.MINUTE);

		TimePickerDialog timePickerDialog = new TimePickerDialog(this,AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
						String min = minute < 10 ? "0" + minute : String.valueOf(minute);

						String aTime = "";
						String shortTime = "";
						String a = "PM";

						if (hourOfDay > 12) {
							aTime = String.valueOf(hourOfDay);
							hourOfDay = hourOfDay - 12;
							shortTime = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);

						} else {
							if (hourOfDay < 10) {
								aTime = "0" + hourOfDay;
								shortTime = "0" + hourOfDay;

							}else {
								aTime = String.valueOf(hourOfDay);
								shortTime = String.valueOf(hourOfDay);
							}

							if (hourOfDay != 12) {
								a = "AM";
							}
						}

						// Appends the 24-hour time to the date part set by the to-date listener;
						// this becomes the To_Date extra.
						toDateTime = toDateTime + " " + aTime + ":" + min + ":" + "00";
						toTimeLabel = shortTime + ":"	+ min + " " + a;
						toDateView.setText(date + " " + toTimeLabel);
					}
				}, hour, minute, false);// 12 hour clock

		timePickerDialog.setCancelable(false);
		timePickerDialog.show();

	}

	/**
	 * The label fields hold the 12-hour text shown to the user, and the DateTime fields hold the
	 * "yyyy-MM-dd HH:mm:ss" strings sent onward.
	 */
	private String toTimeLabel;
	private String toDateTime;
	private String fromTimeLabel;
	private String fromDateTime;

	/**
	 * Runs the SOAP call off the main thread, where arg[0] is the method name and arg[1] is the
	 * request body from loadBusList. The activity is held weakly, so a closed screen is not kept
	 * alive. The type field selects how the reply is handled.
	 */
	private static class GetTitle extends AsyncTask<String, Void, String> {

		private final String type;
		private final WeakReference<Activity_Bus_Running> activityReference;

		public GetTitle(String type, Activity_Bus_Running context) {
			this.type = type;
			activityReference = new WeakReference<Activity_Bus_Running>(context);
		}

		@Override
		protected String doInBackground(String... arg) {
			Activity_Bus_Running activity = activityReference.get();
			// If the activity is gone, an empty result is returned and onPostExecute stops early.
			if (activity == null) {
				return "";
			}
			String result = activity.webService.sendSoapRequest(arg[0], arg[1]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Activity_Bus_Running activity = activityReference.get();
			if (activity == null) {
				return;
			}

			// Reply types other than the bus list are ignored.
			if (type.equals("IGPS_DeviceBusesList")) // get buses list
			{
				// A non-empty reply dismisses the progress dialog, then parses the bus list and
				// hands it to the adapter.
				if (!TextUtils.isEmpty(result)) {
					try {
						if (activity.progressDialog != null) {
							if (activity.progressDialog.isShowing()) {
								activity.progressDialog.dismiss();
							}
						}
					} catch (Exception e) {
					}

					// parsing
					activity.parseBusList(result, "BUSNo");

					if (null != activity.filteredBuses && activity.filteredBuses.size() > 0) {
						// allBuses keeps every parsed bus so that filterBuses can rebuild matches.
						// The adapter is given the same filteredBuses list object that filterBuses
						// clears and refills in place.
						activity.allBuses.addAll(activity.filteredBuses);
						activity.suggestionAdapter = new BusSuggestionAdapter(activity, activity.filteredBuses);
						activity.busNumberInput.setAdapter(activity.suggestionAdapter);
					}
				} else {
					// An empty reply closes the progress dialog and opens the internet error
					// screen instead of filling the list.
					try {
						if (activity.progressDialog != null) {
							if (activity.progressDialog.isShowing()) {
								activity.progressDialog.dismiss();
							}
						}
					} catch (Exception e) {
					}

					Intent i2 = new Intent(activity, InternetErrorActivity.class);
					activity.startActivity(i2);
				}
			}
		}
	}

	/**
	 * allBuses is the full parsed list, and filteredBuses holds the entries matching the current
	 * text.
	 */
	private List<Badge> allBuses;
	private List<Badge> filteredBuses;

	private BusSuggestionAdapter suggestionAdapter;

	private Button loadChartButton;
	private ImageButton clearButton;
	private  int companyId;
	private int branchId;
	private int userId;

	/**
	 * This array is indexed in step with busNumbers by XML node position; resolveSelectedBus reads
	 * both at the same index.
	 */
	private int[] busIds;

	private ProgressDialog progressDialog;

	/**
	 * Each element with the given tag becomes one Badge. Its BM_BusID goes into busIds and its
	 * upper-cased BM_BusNo goes into busNumbers and the badge text. A missing or non-numeric child
	 * leaves 0 or null at that index, but the badge is still added. When no nodes match, the
	 * arrays keep their earlier contents and filteredBuses stays empty.
	 */
	private void parseBusList(String resultString, String type) {
		filteredBuses = new ArrayList<>();
		Document doc = webService.parseXml(resultString);
		Element element1;

		if (null != doc) {
			NodeList nodeList = doc.getElementsByTagName(type);
			if (null != nodeList && nodeList.getLength() > 0) {
				// Both arrays are sized to the node count so that the index j lines up across
				// them.
				busIds = new int[nodeList.getLength()];
				busNumbers = new String[nodeList.getLength()];

				for (int j = 0; j <= nodeList.getLength(); j++) {
					Badge b = null;
					element1 = (Element) nodeList.item(j);

					if (null != element1) {
						b = new Badge();

						try {
							busIds[j] = Integer.parseInt(element1.getElementsByTagName("BM_BusID").item(0).getTextContent());
						} catch (Exception e) {
						}
						try {
							busNumbers[j] = element1.getElementsByTagName("BM_BusNo").item(0).getTextContent().toUpperCase(Locale.getDefault());
							b.text = busNumbers[j];
						} catch (Exception e) {
						}

						filteredBuses.add(b);

					}
				}
			}
		}
	}

	/**
	 * requestBuilder formats the request body, and webService both sends it and parses the XML
	 * reply.
	 */
	private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
	private final SoapClient webService = new SoapClient();
	private AppPreferences preferences;
	/**
	 * Shared by both date fields; each date listener reads it back for the picker's limits.
	 */
	private  DatePickerDialog datePicker = null;
	private String[] busNumbers;

	/**
	 * Shows a non-cancellable progress dialog, which GetTitle dismisses when the reply arrives.
	 * The request is built from the three ids read in onCreate, so this must run after they are
	 * set.
	 */
	private void loadBusList() {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
		}
		String extendPath = "IGPS_DeviceBusesList";
		GetTitle loadTitle = new GetTitle("IGPS_DeviceBusesList", this);
		loadTitle.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, extendPath,requestBuilder.deviceBusesList(companyId,branchId,userId));
	}

	/**
	 * Filtering is a substring test of the upper-cased text against the uppercased bus numbers; a
	 * bus without a number matches nothing. An empty filter restores the full list.
	 */
	private void filterBuses(String filterText) {
		filteredBuses.clear();
		if (filterText.length() == 0) {
			filteredBuses.addAll(allBuses);

		} else {
			for (Badge b : allBuses) {
				if (b.text != null && b.text.contains(filterText.toUpperCase(Locale.getDefault()))) {
					filteredBuses.add(b);
				}
			}

		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bus_running);
		// Installs the crash handler as the process-wide default for uncaught exceptions.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "Activity_Bus_Running"));

		// initialize back button
		final ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Handler handler = new Handler(Looper.getMainLooper());
		filteredBuses = new ArrayList<>();
		allBuses = new ArrayList<>();

		//from preferences
		preferences = new AppPreferences(this);

		companyId = preferences.getCompanyId();
		branchId = preferences.getBranchId();
		userId = preferences.getBranchUserId();

		fromDateView = (TextView) findViewById(R.id.txt_from_date);
		toDateView = (TextView) findViewById(R.id.txt_to_date);

		busNumberInput = (AutoCompleteTextView) findViewById(R.id.actv_bus_num);
		loadChartButton = (Button) findViewById(R.id.btn_load_chart);
		clearButton = (ImageButton) findViewById(R.id.img_clear);

		LinearLayout lHeader = (LinearLayout) findViewById(R.id.ll_header);

		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				busNumberInput.setText("");
			}
		});

		// load show chart click function
		loadChartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Prevent button click if clicked multiple times
				try {
					// Ignores taps that come within 1000 ms of the last accepted tap.
					if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
						return;
					}
					lastClickTime = SystemClock.elapsedRealtime();
				} catch (Exception e) {

				}

				// Resolves the id before validation, so selectedBusId reflects the current text
				// rather than an earlier tap.
				resolveSelectedBus();

				if (TextUtils.isEmpty(fromDateView.getText().toString().trim())) {
					Toast.makeText(Activity_Bus_Running.this,"Select valid from date", Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(toDateView.getText().toString().trim())) {
					Toast.makeText(Activity_Bus_Running.this,"Select valid to date", Toast.LENGTH_SHORT).show();
					return;
				}else{
					boolean isValidRange = false;

					//range validation (24 hours only)
					SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US);

					try {
						Date fromDateObj = format.parse(fromDateView.getText().toString());
						Date toDateObj = format.parse(toDateView.getText().toString());

						//check to date time higher than from date time only then valid
						if ((toDateObj.getTime() > fromDateObj.getTime()) && (toDateObj.getTime() - fromDateObj.getTime() < (24 * 60 * 60 * 1000))) {
							isValidRange = true;
						}

					} catch (ParseException e) {
						e.printStackTrace();
					}

					if(!isValidRange){
						Toast.makeText(Activity_Bus_Running.this,"Can't load data more than 24 hours", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// An id of 0 or below means no listed bus number matched the typed text.
				if (TextUtils.isEmpty(busNumberInput.getText().toString().trim())||selectedBusId <= 0) {
					Toast.makeText(Activity_Bus_Running.this,"Type valid bus no", Toast.LENGTH_SHORT).show();
					return;
				}

				// Passes the 24-hour strings, not the labels, along with the resolved id.
				Intent intent = new Intent(Activity_Bus_Running.this,Activity_Bus_Running_Details.class);
				intent.putExtra("Is_From", 0);
				intent.putExtra("From_Date", fromDateTime);
				intent.putExtra("To_Date", toDateTime);
				intent.putExtra("Bus_Id", selectedBusId);
				startActivity(intent);

			}
		});

		// auto complete filtering
		this.busNumberInput.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			// Narrows filteredBuses on every non-empty change; clearing the text leaves the last
			// matches in place.
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (!TextUtils.isEmpty(busNumberInput.getText().toString())) {
					filterBuses(busNumberInput.getText().toString());
				}
			}
		});

		// Picking a suggestion only hides the keyboard; the bus id is resolved when the load
		// button is tapped.
		busNumberInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(busNumberInput.getWindowToken(), 0);

				} catch (Exception e) {

				}


			}
		});


		//from date pick up
		fromDateView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// on Click of the field show the date picker dialog
				final Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);

				try {
					// Stored in the shared field so the listener can read the picker's min and max
					// dates.
					datePicker = new DatePickerDialog(Activity_Bus_Running.this, R.style.DateDialogTheme,

					new DatePickerDialog.OnDateSetListener(){

						@Override
						@SuppressLint("SimpleDateFormat")
						public void onDateSet(DatePicker view,int year, int monthOfYear, int dayOfMonth) {

							String date = "";
							String month = "";
							// Builds "M-d-yyyy " with the zero-based month shifted up, so January
							// 5 gives "1-5-yyyy ". The lenient MM-dd-yyyy parse accepts the single
							// digits and ignores the trailing space.
							month = (monthOfYear + 1) + "-" + dayOfMonth + "-" + year + " ";

							SimpleDateFormat inputFormat = new SimpleDateFormat("MM-dd-yyyy",Locale.getDefault());

							// format date
							SimpleDateFormat outFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.getDefault());
							try {
								Date dt = inputFormat.parse(month);

								date = outFormat.format(dt);

								// minimum date
								String minDate = inputFormat.format(new Date(datePicker.getDatePicker().getMinDate()));
								Date minDt = inputFormat.parse(minDate);

								// maximum date
								String maxDate = inputFormat.format(new Date(datePicker.getDatePicker()
										.getMaxDate()));
								Date maxDt = inputFormat.parse(maxDate);

								// Resets fromDateTime to the date part alone; the time picker
								// appends the time next.
								fromDateTime = isoDateFormat.format(dt);

							} catch (ParseException e) {
							}

							showFromTimePicker(date);

						}
					}, mYear, mMonth, mDay);

					// Allows dates from three days ago (259,200,000 ms) up to now, so future dates
					// cannot be picked. The limits are set before the dialog is shown.
					Long minDate = new Date().getTime();
					minDate = minDate - (3 * 24 * 60 * 60 * 1000);
					datePicker.getDatePicker().setMinDate(minDate);

					datePicker.getDatePicker().setMaxDate(new Date().getTime());
					datePicker.show();

				} catch (Exception e) {

				}
			}
		});

		//to date pick up
		toDateView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			    Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);

				try {

					 // Uses the shared apiDateFormat and displayDateFormat, which have the same
					 // patterns as the local formats in the from listener.
					 datePicker = new DatePickerDialog(Activity_Bus_Running.this, R.style.DateDialogTheme,

					new DatePickerDialog.OnDateSetListener(){

						@Override
						@SuppressLint("SimpleDateFormat")
						public void onDateSet(DatePicker view,int year, int monthOfYear, int dayOfMonth) {

							String date = "";
							String month = "";
							month = (monthOfYear + 1) + "-" + dayOfMonth + "-" + year + " ";

							try {
								Date dt = apiDateFormat.parse(month);

								// format date
								date = displayDateFormat.format(dt);

								// minimum date
								String minDate = apiDateFormat.format(new Date(datePicker.getDatePicker().getMinDate()));
								Date minDt = apiDateFormat.parse(minDate);

								// maximum date
								String maxDate = apiDateFormat.format(new Date(
										datePicker.getDatePicker().getMaxDate()));
								Date maxDt = apiDateFormat.parse(maxDate);

								// Resets toDateTime to the date part, which showToTimePicker then
								// extends.
								toDateTime = isoDateFormat.format(dt);

							} catch (Exception e) {
							}

							showToTimePicker(date);


						}
					}, mYear, mMonth, mDay);

					// Uses the same three-day-back to now window as the from date, so both ends
					// fall within it.
					Long minDate = new Date().getTime();
					minDate = minDate - (3 * 24 * 60 * 60 * 1000);
					datePicker.getDatePicker().setMinDate(minDate);

					datePicker.getDatePicker().setMaxDate(new Date().getTime());
					datePicker.show();


				} catch (Exception e) {

				}
			}
		});

		// Runs last, once the views and lists it touches exist.
		loadBusList();
	}

	/**
	 * Written by resolveSelectedBus and read by the load button; 0 means no bus matched.
	 */
	private int selectedBusId = 0;
	/**
	 * Picks the first bus, in list order, whose number equals the typed text, or else contains it,
	 * and has a positive id. The id is 0 when nothing matches.
	 */
	private void resolveSelectedBus() {
		// Clears any id from an earlier tap, so text that no longer matches yields 0.
		selectedBusId = 0;
		if (null != busNumbers && busNumbers.length > 0) {
			for (int i = 0; i < busNumbers.length; i++) {
				// A number equal to the text takes its own bus, even when a longer one listed
				// earlier contains it; else a partial entry such as "12" takes the first number
				// containing it.
				if (Arrays.asList(busNumbers).contains(busNumberInput.getText().toString()) ? busNumberInput.getText().toString().equals(busNumbers[i]) : busNumbers[i].contains(busNumberInput.getText().toString())) {
					// Entries whose id parsed as 0 are skipped and the search continues to later
					// matches.
					if(busIds[i] > 0){
						selectedBusId = busIds[i];
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(busNumberInput.getWindowToken(), 0);
						} catch (Exception e) {
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * apiDateFormat reads the picker string, displayDateFormat writes the label date, and
	 * isoDateFormat writes the date part of the request strings.
	 */
	private SimpleDateFormat apiDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
	private SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
	private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/**
	 * Time of the last accepted load tap in elapsedRealtime milliseconds, used by the one-second
	 * debounce.
	 */
	private long lastClickTime = 0;

}
