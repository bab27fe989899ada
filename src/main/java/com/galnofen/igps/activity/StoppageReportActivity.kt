/*
 * Lets the user pick a bus and a journey date, choose one of that bus's schedules for the day, and
 * enter a halt minute value, then loads and lists the stoppage records the SOAP service returns.
 * The requests form a chain: the bus list is fetched on start, the day's schedules once both a bus
 * and a date are set, and the stoppage report when the load button passes its checks. Every
 * request runs through WebServiceTask, which sends the SOAP call off the main thread and routes
 * the XML reply by method name to parse helpers that rebuild the activity's lists and fields.
 * Those fields (busId, journeyDate, scheduleId, the parallel bus and route lists, status and
 * message) are state shared between the listeners and the replies. One progressDialog field holds
 * the dialog that the next reply dismisses.
 */
package com.galnofen.igps.activity

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BusSuggestionAdapter
import app.adapter.StoppageReportAdapter
import app.model.Badge
import app.model.Callback
import app.model.Session
import app.network.SoapClient
import app.network.SoapRequestBuilder
import app.resources.ViewIds
import app.storage.AppPreferences
import com.galnofen.igps.R
import com.galnofen.igps.util.CrashHandler
import org.w3c.dom.Element
import org.w3c.dom.NodeList
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class StoppageReportActivity : AppCompatActivity() {
	private var busNumberInput: AutoCompleteTextView? = null

	/**
	 * Every bus from the last bus list reply, kept so that filtering can refill the shorter list
	 * from it.
	 */
	private var allBuses: ArrayList<Badge>? = null
	/**
	 * The list handed to the suggestion adapter; filterBuses clears and refills this same object
	 * instead of replacing it.
	 */
	private var filteredBuses: ArrayList<Badge>? = null

	/**
	 * busNos and busIds are parallel lists indexed in parse order, not by position in the filtered
	 * suggestions.
	 */
	private var busNos: ArrayList<String>? = null
	private var busIds: ArrayList<Int>? = null

	private var journeyDateView: TextView? = null
	/**
	 * Kept as yyyy-MM-dd for the request; the text view shows the same day as dd-MM-yyyy.
	 */
	private var journeyDate: String? = null

	private var busId: String? = null
	private var busAdapter: BusSuggestionAdapter? = null

	/**
	 * Taken from the route spinner; the placeholder row gives "0", which the load button rejects
	 * by position.
	 */
	private var scheduleId: String? = null
	var routeAdapter: ArrayAdapter<String>? = null
	private var scheduleIds: ArrayList<String>? = null
	private var routes: ArrayList<Callback>? = null
	private var routeNames: ArrayList<String>? = null

	private var recyclerContainer: LinearLayout? = null
	private var backButton: ImageButton? = null
	private var message: String? = null
	private var status: String? = null
	private var haltMinuteInput: EditText? = null
	/**
	 * Shared by all requests: each one stores a new dialog here and each reply dismisses whatever
	 * this field holds.
	 */
	private var progressDialog: ProgressDialog? = null
	private var session: AppPreferences? = null

	private var stoppageRecycler: RecyclerView? = null
	var stoppageAdapter: StoppageReportAdapter? = null
	private var stoppageRecords: ArrayList<Session>? = null

	private val requestBuilder = SoapRequestBuilder()
	private val webServiceClient = SoapClient()

	private val logTag = "StoppageReport Activity"

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_stoppage_report)
		// Replaces the process-wide default handler, so it covers uncaught exceptions on any
		// thread, not just this screen's.
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this, logTag))

		backButton = findViewById(R.id.back_btn)
		backButton!!.setOnClickListener { finish() }
		session = AppPreferences(this)

		stoppageRecycler = findViewById(R.id.recycler_stoppage_report)
		val stoppageLayoutManager = LinearLayoutManager(this)
		with(stoppageLayoutManager) { orientation = LinearLayoutManager.VERTICAL }
		stoppageRecycler!!.layoutManager = stoppageLayoutManager

		busNumberInput = findViewById(R.id.actv_bus_num)
		journeyDateView = findViewById(R.id.txt_journey_date)
		recyclerContainer = findViewById(R.id.ll_recycler_container)
		haltMinuteInput = findViewById(R.id.edt_HaltMinute)

		allBuses = ArrayList()

		// The picker opens on today's date; its year, month and day parameters shadow these
		// locals.
		journeyDateView!!.setOnClickListener {
			val calendar = Calendar.getInstance()
			val year = calendar.get(Calendar.YEAR)
			val month = calendar.get(Calendar.MONTH)
			val day = calendar.get(Calendar.DAY_OF_MONTH)

			val datePickerDialog = DatePickerDialog(this@StoppageReportActivity,
				DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth ->
					val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
					val dateFormat2 = SimpleDateFormat("yyyy-MM-dd", Locale.US)
					// The picker's month starts at 0, hence the +1: day 5 with month index 2 gives
					// "5-3-<year>", which is stored as "<year>-03-05" and shown as "05-03-<year>".
					val myDate = "$dayOfMonth-${month + 1}-$year"
					val date = dateFormat.parse(myDate)

					journeyDate = dateFormat2.format(date)
					journeyDateView!!.text = dateFormat.format(date)

					// A date alone starts no request; if no bus is chosen yet, the bus click sends
					// the schedule request later once a bus is picked.
					if (busId == null || busId == "") {
						Toast.makeText(this@StoppageReportActivity, "Select Bus Number", Toast.LENGTH_SHORT).show()
						return@OnDateSetListener
					}
					if (journeyDate == null || journeyDate == "") {
						Toast.makeText(this@StoppageReportActivity, "Select Journey Date", Toast.LENGTH_SHORT).show()
						return@OnDateSetListener
					}

					// The report on screen belonged to the previous date, so it is hidden until a
					// new one loads.
					recyclerContainer!!.visibility = View.GONE

					try {
						progressDialog = ProgressDialog(this@StoppageReportActivity)
						progressDialog!!.setMessage("Please Wait...")
						progressDialog!!.setCancelable(false)
						progressDialog!!.isIndeterminate = true
						progressDialog!!.show()
					} catch (e: Exception) {}

					// The method name appears twice: the constructor argument picks the reply
					// branch, and the first execute argument names the SOAP call.
					val task = WebServiceTask("IGPS_GetBusScheduleByJDate")
					task.execute(
						"IGPS_GetBusScheduleByJDate",
						requestBuilder.busScheduleByJourneyDate(
							session!!.companyId,
							session!!.branchId,
							session!!.branchUserId,
							journeyDate,
							busId!!
						)
					)
				}, year, month, day)

			// Dates after today cannot be picked.
			datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
			datePickerDialog.show()
		}

		// This dialog covers the bus list request below, the first in the chain, whose reply
		// enables bus suggestions.
		try {
			progressDialog = ProgressDialog(this)
			progressDialog!!.setMessage("Please Wait...")
			progressDialog!!.setCancelable(false)
			progressDialog!!.isIndeterminate = true
			progressDialog!!.show()
		} catch (e: Exception) {}

		WebServiceTask("IGPS_DeviceBusesList").execute(
			"IGPS_DeviceBusesList",
			requestBuilder.deviceBusesList(session!!.companyId, session!!.branchId, session!!.branchUserId)
		)

		// The checks run in order and only the first failing one shows its message; no request is
		// sent unless all pass.
		findViewById<Button>(ViewIds.btn_load_report)!!.setOnClickListener {
			when {
				busId == null || busId == "" -> {
					Toast.makeText(this@StoppageReportActivity, "Select Bus Number", Toast.LENGTH_SHORT).show()
				}
				journeyDate == null || journeyDate == "" -> {
					Toast.makeText(this@StoppageReportActivity, "Select Journey Date", Toast.LENGTH_SHORT).show()
				}
				// Position 0 is the "Select Route" row that parseRoutes always puts first.
				findViewById<Spinner>(ViewIds.spinner_bustype)!!.selectedItemPosition == 0 -> {
					Toast.makeText(this@StoppageReportActivity, "Select Route", Toast.LENGTH_SHORT).show()
				}
				haltMinuteInput!!.text.toString().isEmpty() -> {
					Toast.makeText(this@StoppageReportActivity, "Enter idle/halt minute", Toast.LENGTH_SHORT).show()
				}
				// Text that is not a whole number within Int's range gets the same message as 0.
				(haltMinuteInput!!.text.toString().toIntOrNull() ?: 0) <= 0 -> {
					Toast.makeText(this@StoppageReportActivity, "Enter idle/halt minute should be greater than 0", Toast.LENGTH_SHORT).show()
				}
				else -> {
					val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
					// currentFocus is null when no view holds focus; there is then no keyboard to hide.
					imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)

					try {
						progressDialog = ProgressDialog(this@StoppageReportActivity)
						progressDialog!!.setMessage("Please Wait...")
						progressDialog!!.setCancelable(false)
						progressDialog!!.isIndeterminate = true
						progressDialog!!.show()
					} catch (e: Exception) {}

					val task = WebServiceTask("IGPS_BusSchedule_Stoppage")
					// The halt text goes out as typed, not as the parsed number: "05" passes the
					// check above and is sent as "05".
					task.execute(
						"IGPS_BusSchedule_Stoppage",
						requestBuilder.busScheduleStoppage(
							session!!.companyId,
							scheduleId,
							haltMinuteInput!!.text.toString(),
							busId
						)
					)
				}
			}
		}
	}

	/**
	 * Runs one SOAP call on a background thread and handles its XML reply on the main thread,
	 * choosing the handling by the method name given at construction.
	 */
	inner class WebServiceTask(private val method: String) : AsyncTask<String, String, String>() {
		override fun doInBackground(vararg arg0: String): String {
			// arg0[0] is the SOAP method name and arg0[1] the request body built by
			// requestBuilder.
			return webServiceClient.sendSoapRequest(arg0[0], arg0[1])
		}

		override fun onPostExecute(xmlResponse: String) {
			// An empty reply only closes the dialog; lists, fields and views keep their previous
			// contents.
			if (TextUtils.isEmpty(xmlResponse)) {
				try { progressDialog!!.dismiss() } catch (e: Exception) { e.printStackTrace() }
				return
			}
			when (method) {
				"IGPS_DeviceBusesList" -> {
					try {
						if (progressDialog != null && progressDialog!!.isShowing) progressDialog!!.dismiss()
					} catch (e: Exception) {}

					// parseBuses replaces busIds, busNos and filteredBuses with new lists built
					// from this reply.
					parseBuses(xmlResponse, "BUSNo")
					if (filteredBuses != null && filteredBuses!!.size > 0) {
						// allBuses takes the same bus objects, so later clearing of filteredBuses
						// by filterBuses does not lose them.
						allBuses!!.addAll(filteredBuses!!)
						busAdapter = BusSuggestionAdapter(this@StoppageReportActivity, filteredBuses)
						busNumberInput!!.setAdapter(busAdapter)
						// The watcher is added once, with the bus list reply, and refilters the
						// suggestions on every text change.
						busNumberInput!!.addTextChangedListener(object : TextWatcher {
							override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
							override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
								filterBuses(busNumberInput!!.text.toString())
							}
							override fun afterTextChanged(arg0: Editable) {}
						})

						busNumberInput!!.onItemClickListener = object : AdapterView.OnItemClickListener {
							override fun onItemClick(arg0: AdapterView<*>?, arg1: View?, position: Int, arg3: Long) {
								if (busNos != null && busNos!!.size > 0) {
									for (i in busNos!!.indices) {
										// Matching is by the whole chosen text, not by the clicked
										// position, so the first bus whose number equals it wins.
										if (busNos!![i].equals(busNumberInput!!.text.toString(), false)) {
											// An ID of 0 marks a bus whose ID could not be read;
											// it is skipped and the loop goes on to any later bus
											// with the same number.
											if (busIds!![i] > 0) {
												try {
													val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
													imm.hideSoftInputFromWindow(busNumberInput!!.windowToken, 0)
												} catch (e: Exception) {}

												busId = busIds!![i].toString()

												if (busId == null || busId == "") {
													Toast.makeText(this@StoppageReportActivity, "Select Bus Number", Toast.LENGTH_SHORT).show()
													return
												}
												// With no date yet, the bus stays chosen and the
												// date listener sends the schedule request once a
												// date is picked.
												if (journeyDate == null || journeyDate == "") {
													Toast.makeText(this@StoppageReportActivity, "Select Journey Date", Toast.LENGTH_SHORT).show()
													return
												}

												// Hidden because the shown report was for the
												// previous bus.
												recyclerContainer!!.visibility = View.GONE

												try {
													progressDialog = ProgressDialog(this@StoppageReportActivity)
													progressDialog!!.setMessage("Please Wait...")
													progressDialog!!.setCancelable(false)
													progressDialog!!.isIndeterminate = true
													progressDialog!!.show()
												} catch (e: Exception) {}

												WebServiceTask("IGPS_GetBusScheduleByJDate").execute(
													"IGPS_GetBusScheduleByJDate",
													requestBuilder.busScheduleByJourneyDate(
														session!!.companyId,
														session!!.branchId,
														session!!.branchUserId,
														journeyDate,
														busId!!
													)
												)
												return
											}
										}
									}
								}
							}
						}
					}
				}

				"IGPS_GetBusScheduleByJDate" -> {
					try { progressDialog!!.dismiss() } catch (e: Exception) { e.printStackTrace() }
					// Rebuilds routeNames and scheduleIds as parallel lists whose first entry is
					// the placeholder.
					parseRoutes(xmlResponse, "Schedule")
					val loadBtn = findViewById<Button>(ViewIds.btn_load_report)!!
					// The load button becomes visible only after a schedule reply, even one that
					// has no schedules.
					loadBtn.visibility = View.VISIBLE
					routeAdapter = ArrayAdapter(this@StoppageReportActivity, R.layout.spinner_item, routeNames!!)
					routeAdapter!!.setDropDownViewResource(R.layout.autocomplete_items)
					val routeSpinner = findViewById<Spinner>(ViewIds.spinner_bustype)!!
					routeSpinner.adapter = routeAdapter

					findViewById<Spinner>(ViewIds.spinner_bustype)!!.onItemSelectedListener =
						object : AdapterView.OnItemSelectedListener {
							override fun onItemSelected(arg0: AdapterView<*>, arg1: View?, pos: Int, arg3: Long) {
								// scheduleIds is parallel to routeNames, so the spinner position
								// maps straight to an ID; choosing the placeholder sets "0".
								scheduleId = scheduleIds?.get(pos)
								recyclerContainer!!.visibility = View.GONE
							}
							override fun onNothingSelected(arg0: AdapterView<*>) {}
						}
				}

				"IGPS_BusSchedule_Stoppage" -> {
					try { progressDialog!!.dismiss() } catch (e: Exception) { e.printStackTrace() }
					// Both parsers read the same reply; status and message are only overwritten
					// when the reply carries them, so without them the values from an earlier
					// reply are used.
					parseStoppageRecords(xmlResponse, "StoppageReport")
					parseStatus(xmlResponse, "Status")
					// Status "1" means the report has records to show; anything else shows the server message
					// Inside this task a bare "status" would be AsyncTask's own getStatus().
					val status = this@StoppageReportActivity.status
					if (status != null && !status.equals("") && status.equals("1")) {
						// With status "1" but no records, nothing changes, and the container keeps
						// whatever visibility it had.
						if (stoppageRecords != null && stoppageRecords!!.size > 0) {
							recyclerContainer!!.visibility = View.VISIBLE
							stoppageAdapter = StoppageReportAdapter(
								this@StoppageReportActivity,
								stoppageRecords!!,
								StoppageItemBindListener()
							)
							stoppageRecycler!!.adapter = stoppageAdapter
						}
					} else {
						recyclerContainer!!.visibility = View.GONE
						val alertDialog = AlertDialog.Builder(this@StoppageReportActivity)
						alertDialog.setTitle("Stoppage Report")
						alertDialog.setMessage(message)
						// OK just cancels the dialog; the report area stays hidden.
						alertDialog.setPositiveButton("OK", CancelClickListener)
						alertDialog.create().show()
					}
				}
			}
		}

		inner class StoppageItemBindListener : StoppageReportAdapter.ItemBindListener {
			override fun onStoppageClick(data: Session, imgColor: ImageView) {}
		}
	}

	/**
	 * Holds no state, so one instance serves every alert.
	 */
	private object CancelClickListener : DialogInterface.OnClickListener {
		override fun onClick(dialog: DialogInterface, which: Int) {
			dialog.cancel()
		}
	}

	/**
	 * Refills filteredBuses from allBuses: empty text restores every bus, otherwise only buses
	 * whose number contains the text are kept. It relies on parseBuses having created both lists,
	 * which holds because the watcher that calls it is added only after a bus list reply.
	 */
	fun filterBuses(charText: String) {
		filteredBuses!!.clear()
		if (charText.isEmpty()) {
			filteredBuses!!.addAll(allBuses!!)
		} else {
			for (bus in allBuses!!) {
				// Bus numbers were stored uppercase, so the input is upper-cased too.
				if (bus.text.contains(charText.uppercase(Locale.getDefault()), false)) {
					filteredBuses!!.add(bus)
				}
			}
		}
	}

	/**
	 * Reads every element named tagName from the bus list reply and rebuilds the parallel ID and
	 * number lists together with one suggestion entry per element. The response is asserted to
	 * parse, so XML that does not parse throws here.
	 */
	fun parseBuses(responseXml: String, tagName: String) {
		val doc = webServiceClient.parseXml(responseXml)!!
		val childNodeList: NodeList = doc.getElementsByTagName(tagName)
		busIds = ArrayList()
		busNos = ArrayList()
		filteredBuses = ArrayList()
		if (childNodeList.length > 0) {
			for (temp in 0 until childNodeList.length) {
				val node = childNodeList.item(temp)
				if (node is Element) {
					val bus = Badge()
					// busIds and busNos stay in step with filteredBuses: a missing or non-numeric
					// BM_BusID is kept as 0, which the click skips, and a missing number as "".
					try { busIds!!.add(Integer.parseInt(node.getElementsByTagName("BM_BusID").item(0).textContent)); busIds!![temp] } catch (e: Exception) { busIds!!.add(0) }
					try { busNos!!.add(node.getElementsByTagName("BM_BusNo").item(0).textContent.uppercase(Locale.getDefault())); bus.text = busNos!![temp] } catch (e: Exception) { busNos!!.add(""); bus.text = "" }
					filteredBuses!!.add(bus)
				}
			}
		}
	}

	/**
	 * Builds the route spinner's names and the matching schedule IDs from each element named
	 * tagName, always starting both lists with a placeholder so that spinner positions line up
	 * with schedule IDs.
	 */
	fun parseRoutes(responseXml: String, tagName: String) {
		val doc = webServiceClient.parseXml(responseXml)!!
		val childNodeList: NodeList = doc.getElementsByTagName(tagName)
		routes = ArrayList()
		routeNames = ArrayList()
		scheduleIds = ArrayList()
		// The placeholder pair puts "0" and "Select Route" at index 0 of both lists.
		scheduleIds!!.add("0")
		routeNames!!.add("Select Route")
		if (childNodeList.length > 0) {
			for (temp in 0 until childNodeList.length) {
				val node = childNodeList.item(temp)
				if (node is Element) {
					val route = Callback()
					// Name and schedule ID are added in separate try blocks; a node lacking one of
					// them gets "" in its place, so the two lists keep the same length.
					try { routeNames!!.add(node.getElementsByTagName("RT_RouteName").item(0).textContent); route.onStart(node.getElementsByTagName("RT_RouteName").item(0).textContent) } catch (e: Exception) { routeNames!!.add("") }
					try { route.onStop(node.getElementsByTagName("BS_ScheduleID").item(0).textContent); scheduleIds!!.add(node.getElementsByTagName("BS_ScheduleID").item(0).textContent) } catch (e: Exception) { scheduleIds!!.add("") }
					try { route.onStart(node.getElementsByTagName("BM_BusID").item(0).textContent) } catch (e: Exception) {}
					routes!!.add(route)
				}
			}
		}
	}

	/**
	 * Builds one Session per element named tagName from the stoppage reply and replaces
	 * stoppageRecords with the new list.
	 */
	fun parseStoppageRecords(responseXml: String, tagName: String) {
		val doc = webServiceClient.parseXml(responseXml)!!
		val childNodeList: NodeList = doc.getElementsByTagName(tagName)
		stoppageRecords = ArrayList()
		if (childNodeList.length > 0) {
			for (temp in 0 until childNodeList.length) {
				val node = childNodeList.item(temp)
				if (node is Element) {
					val stoppage = Session()
					// Each field is read in its own try, so a missing tag leaves only that field
					// at the Session default; an element with no known tags still adds a record.
					try { stoppage.ignoreId(node.getElementsByTagName("LD_ID").item(0).textContent) } catch (e: Exception) {}
					try { stoppage.fromTime = node.getElementsByTagName("FromDateTime").item(0).textContent } catch (e: Exception) {}
					try { stoppage.toTime = node.getElementsByTagName("ToDateTime").item(0).textContent } catch (e: Exception) {}
					try { stoppage.duration = node.getElementsByTagName("Duration").item(0).textContent } catch (e: Exception) {}
					try { stoppage.ignoreDiffSecond(node.getElementsByTagName("DiffSecond").item(0).textContent) } catch (e: Exception) {}
					try { stoppage.vehicleStatus = node.getElementsByTagName("VehicleStatus").item(0).textContent } catch (e: Exception) {}
					try { stoppage.location = node.getElementsByTagName("Location").item(0).textContent } catch (e: Exception) {}
					try { stoppage.latitude = node.getElementsByTagName("Latitude").item(0).textContent } catch (e: Exception) {}
					try { stoppage.longitude = node.getElementsByTagName("Longitude").item(0).textContent } catch (e: Exception) {}
					stoppageRecords!!.add(stoppage)
				}
			}
		}
	}

	/**
	 * Sets status and message from the reply's status elements and leaves them unchanged when none
	 * are found.
	 */
	fun parseStatus(responseXml: String, tagName: String) {
		val doc = webServiceClient.parseXml(responseXml)!!
		val childNodeList: NodeList = doc.getElementsByTagName(tagName)
		if (childNodeList.length > 0) {
			for (temp in 0 until childNodeList.length) {
				val node = childNodeList.item(temp)
				if (node is Element) {
					// getElementsByTagName on an element searches only its descendants, so only an
					// outer Status with its own Status child sets the field; an inner one without
					// such a child throws here, inside the try, and changes nothing. If several
					// elements qualify, the last one in document order wins.
					try { status = node.getElementsByTagName("Status").item(0).textContent } catch (e: Exception) {}
					try { message = node.getElementsByTagName("Message").item(0).textContent } catch (e: Exception) {}
				}
			}
		}
	}
}
