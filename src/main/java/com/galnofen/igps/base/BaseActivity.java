/*
 * Provides a base screen with a header bar and a sliding navigation drawer, and routes drawer
 * clicks to other screens or to logout, exit, share, rate and update-check actions. onCreate
 * inflates the base layout, attaches the drawer, reads the installed version from the package
 * manager and the user details from stored preferences, then registers this activity as the click
 * listener for the drawer items and header back button. onClick dispatches on view id; most
 * branches mark their item selected through selectMenuItem and start another activity. The update
 * button shows a progress dialog and starts VersionCheckTask, which sends a SOAP request off the
 * main thread, lets parseVersionXml store version_code and update_severity from the reply, and
 * picks a dialog by comparing them with the installed versionCode. The header views and
 * contentWrapper are exposed as public and protected fields.
 */
package com.galnofen.igps.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

import com.galnofen.igps.R;
import com.galnofen.igps.activity.Activity_Bus_Speed_Chart;
import com.galnofen.igps.activity.Activity_FAQ;
import com.galnofen.igps.activity.Activity_ListAdminNotification;
import com.galnofen.igps.activity.Activity_NotificationSettings;
import com.galnofen.igps.activity.FeedbackActivity;
import com.galnofen.igps.activity.HomeActivity;
import com.galnofen.igps.activity.InternetErrorActivity;
import com.galnofen.igps.activity.LiveBusTrackingListActivity;
import com.galnofen.igps.activity.NearByActivityV2;
import com.galnofen.igps.activity.NearByBusesOnMapActivity;
import com.galnofen.igps.activity.RegistrationActivity;
import com.galnofen.igps.activity.ShowAllBusOnMapActivity;
import com.galnofen.igps.activity.StoppageReportActivity;
import com.galnofen.igps.util.SlidingMenu;

import java.lang.ref.WeakReference;
import java.util.Timer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings("deprecation")
public class BaseActivity extends FragmentActivity implements OnClickListener,
		OnMenuItemClickListener {
	/**
	 * Header views looked up in onCreate; of these, only backButton gets a click listener here,
	 * and it toggles the drawer.
	 */
	public ImageButton backButton, searchButton, refreshButton;
	public TextView headerLogo;
	/**
	 * Shared by the logout, exit and update flows; each flow replaces the reference, and the
	 * button listeners read this field when clicked, so they act on whichever dialog was stored
	 * last.
	 */
	private Dialog dialog;
	/**
	 * Source of the branch code, user name and Android id used below; wiped by clearAll on logout.
	 */
	private AppPreferences userSession;
	private SlidingMenu slidingMenu;
	protected RelativeLayout contentWrapper;
	private TextView userNameView, mobileView;
	private PackageInfo packageInfo = null;
	/**
	 * Stays 0 when the package lookup in onCreate fails, so any positive latest version code from
	 * the server then counts as newer.
	 */
	private int versionCode;
	private String versionName;
	/**
	 * Created only by the update button and dismissed in onPostExecute; the dismiss calls sit in
	 * try blocks because creation is itself wrapped in a try and may have left this null.
	 */
	private ProgressDialog progressDialog;

	private Button updateButton, logoutButton, exitButton;
	private LinearLayout showAllBusLayout,nearByBusesLayout,liveBusTrackingLayout;

	/**
	 * Used both on a background thread to send the request and on the main thread to parse the
	 * reply.
	 */
	private final SoapClient webService = new SoapClient();
	private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
	//////////// For Navigation Drawer
	private LinearLayout homeLayout, notificationLayout, notificationSettingLayout,faqLayout, feedbackLayout,
			shareLayout, rateLayout, nearByLayout,stoppageReportLayout,speedChartLayout;
	/*********************************************
	 * Update
	 *****************************************/
	private String latestVersionCode, updateSeverity;

	/**
	 * Holds the activity weakly so a pending request does not keep a closed screen alive; when the
	 * activity has been collected, doInBackground returns null and onPostExecute returns at once.
	 * taskName selects the handling, and only "checkVersionInfo_V2" is handled beyond the
	 * empty-reply case.
	 */
	private static class VersionCheckTask extends AsyncTask<String, String, String> {
		private final String taskName;
		private final WeakReference<BaseActivity> activityRef;

		VersionCheckTask(String taskName, BaseActivity act) {
			super();
			this.taskName = taskName;
			this.activityRef = new WeakReference<>(act);
		}

		@Override
		protected String doInBackground(String... param) {
			BaseActivity act = activityRef.get();
			// param[0] is the SOAP method name and param[1] the request body, in the order passed
			// to executeOnExecutor in onClick.
			return act == null ? null : act.webService.sendSoapRequest(param[0], param[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			BaseActivity act = activityRef.get();
			if (act == null) return;
			// An empty reply is treated as a network failure and opens InternetErrorActivity, with
			// "SplashScreen" as the caller extra, instead of any update dialog.
			if (result.equals("")) {
				try { act.progressDialog.dismiss(); }
				catch (Exception e) {}
				Intent intent = new Intent(act, InternetErrorActivity.class);
				intent.putExtra("caller", "SplashScreen");
				act.startActivity(intent);
			} else if (taskName.equals("checkVersionInfo_V2")) {
				try { act.progressDialog.dismiss(); }
				catch (Exception e) {}
				// Writes latestVersionCode and updateSeverity on the activity, which the checks
				// below read back.
				act.parseVersionXml(result, "VersionName");
				// a dialog that fails to build is not shown
				if (act.latestVersionCode != null && act.latestVersionCode.trim().length() > 0
						&& act.updateSeverity != null && act.updateSeverity.trim().length() > 0) {
					// Example: installed versionCode 12, latest "14", severity "2" gives a
					// non-cancelable dialog with only the update button; severity "1" adds a "not
					// now" button; latest "12" or any other severity falls through to the "latest
					// version" dialog.
					if (Integer.parseInt(act.latestVersionCode) > act.versionCode && Integer.parseInt(act.updateSeverity) == 2) {
						try {
							act.dialog = new Dialog(act);
							act.dialog.setTitle(act.getResources().getString(R.string.newupdateavilable));
							act.dialog.setContentView(R.layout.exitdialog);
							act.dialog.setCancelable(false);
							TextView txt = (TextView) act.dialog.findViewById(R.id.txtTitle);
							txt.setText(act.getResources().getString(R.string.newversionavailable));
							Button positive = (Button) act.dialog.findViewById(R.id.btnPositive);
							positive.setText(act.getResources().getString(R.string.updatenow));
							Button negative = (Button) act.dialog.findViewById(R.id.btnNegative);
							negative.setVisibility(View.GONE);
							positive.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Opens the store app's listing and closes this screen, so a
									// forced update leaves no way back into it from this dialog.
									act.dialog.cancel();
									try {
										act.startActivity(new Intent(Intent.ACTION_VIEW,
												Uri.parse("market://details?id=com.galnofen.igps")));
										act.finish();
									} catch (ActivityNotFoundException ae) {
										act.startActivity(new Intent(Intent.ACTION_VIEW,
												Uri.parse("http://play.google.com/store/apps/details?id=com.galnofen.igps")));
										act.finish();
									}
								}
							});
						} catch (Exception e1) {
							// Returning here skips the show call below, since the dialog may be
							// only partly built.
							return;
						}
					} else if (Integer.parseInt(act.latestVersionCode) > act.versionCode
							&& Integer.parseInt(act.updateSeverity) == 1) {
						try {
							act.dialog = new Dialog(act);
							act.dialog.setTitle(act.getResources().getString(R.string.newupdateavilable));
							act.dialog.setContentView(R.layout.exitdialog);
							act.dialog.setCancelable(false);
					             TextView txt = (TextView) act.dialog.findViewById(R.id.txtTitle);
					             txt.setText(act.getResources().getString(R.string.newversionavailable));
					             Button positive = (Button) act.dialog.findViewById(R.id.btnPositive);
					             positive.setText(act.getResources().getString(R.string.updatenow));
					             Button negative = (Button) act.dialog.findViewById(R.id.btnNegative);
					             // The optional-update dialog keeps the negative button, which
					             // only cancels and lets the user carry on.
					             negative.setText(act.getResources().getString(R.string.notnow));
					             positive.setOnClickListener(new OnClickListener() {
					              @Override
					              public void onClick(View v) {
					            	  act.dialog.cancel();
					               try {
					            	   act.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					                     .parse("market://details?id=com.galnofen.igps")));
										act.finish();
					               } catch (ActivityNotFoundException ae) {
					            	   act.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					                     .parse("http://play.google.com/store/apps/details?id=com.galnofen.igps")));
										act.finish();
								}
					              }
					             });
					             negative.setOnClickListener(new OnClickListener() {
					              @Override
					              public void onClick(View v) {
					            	  act.dialog.cancel();
					              }
					             });
						} catch (Exception e1) {
							return;
						}

					} else {
						// Reached when the server version is not newer, or when the severity is
						// neither 1 nor 2.
						try {
							act.dialog = new Dialog(act);
							act.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							act.dialog.setContentView(R.layout.exitdialog);
							act.dialog.setCancelable(false);
							TextView txt = (TextView) act.dialog.findViewById(R.id.txtTitle);
							txt.setText(act.getResources().getString(R.string.youusinglatestversion));
							Button positive = (Button) act.dialog.findViewById(R.id.btnPositive);
							positive.setText(act.getResources().getString(R.string.ok));
							Button negative = (Button) act.dialog.findViewById(R.id.btnNegative);
							negative.setVisibility(View.GONE);
							positive.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									act.dialog.cancel();
								}
							});
						} catch (Exception e1) {
							return;
						}
					}
				} else {
					// Missing or blank version fields are shown as already up to date.
					try {
						act.dialog = new Dialog(act);
						act.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						act.dialog.setContentView(R.layout.exitdialog);
						act.dialog.setCancelable(false);
						TextView txt = (TextView) act.dialog.findViewById(R.id.txtTitle);
						txt.setText(act.getResources().getString(R.string.youusinglatestversion));
						Button positive = (Button) act.dialog.findViewById(R.id.btnPositive);
						positive.setText(act.getResources().getString(R.string.ok));
						Button negative = (Button) act.dialog.findViewById(R.id.btnNegative);
						negative.setVisibility(View.GONE);
						positive.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								act.dialog.cancel();
							}
						});
					} catch (Exception e1) {
						return;
					}
				}
				// One show call serves every branch that built a dialog; an exception, for example
				// when the window can no longer be attached, is swallowed.
				try {
					act.dialog.show();
				} catch (Exception e1) {
				}
			}
		}
	}

	/**
	 * Collects every element named mainTextNode and reads the text of the first version_code and
	 * update_severity child of each; later elements overwrite earlier ones, so the last match
	 * wins. When parsing yields no document, the fields keep whatever values they held before.
	 */
	private void parseVersionXml(String xml, String mainTextNode) {
		NodeList nodeList = null;
		Document doc = webService.parseXml(xml);
		if (doc != null) {
			nodeList = doc.getElementsByTagName(mainTextNode);
		}
		if (nodeList != null) {
			if (nodeList.getLength() > 0) {
				for (int i = 0; i <= nodeList.getLength(); i++) {
					Element e = (Element) nodeList.item(i);
					// A missing child tag makes item(0) return null and the call throw; the catch
					// leaves the field at its previous value.
					try {
						latestVersionCode = e.getElementsByTagName("version_code").item(0).getTextContent();
					} catch (Exception ex4) {
					}
					try {
						updateSeverity = e.getElementsByTagName("update_severity").item(0).getTextContent();
					} catch (Exception ex3) {
					}
				}
			}
		}
	}

	////// Mark the given drawer item as selected
	private void selectMenuItem( LinearLayout layout) {
		// Clears all thirteen drawer items and then selects the given one, so only one item is
		// ever marked; layout must be one of these fields, already set in onCreate.
		homeLayout.setSelected(false);
		notificationLayout.setSelected(false);
		notificationSettingLayout.setSelected(false);
		faqLayout.setSelected(false);
		feedbackLayout.setSelected(false);
		shareLayout.setSelected(false);
		rateLayout.setSelected(false);
		showAllBusLayout.setSelected(false);
		nearByLayout.setSelected(false);
		stoppageReportLayout.setSelected(false);
		liveBusTrackingLayout.setSelected(false);
		nearByBusesLayout.setSelected(false);		
		speedChartLayout.setSelected(false);
		layout.setSelected(true);
	}
	//////////// share Applications //////////////
	private void shareApp() {
		Intent shareApp = new Intent();
		shareApp = new Intent(Intent.ACTION_SEND);
		// A new-task flag lets the chooser's target start in its own task.
		shareApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareApp.putExtra(android.content.Intent.EXTRA_TEXT,
				"Download  iGPS  Application from:  http://play.google.com/store/apps/details?id=com.galnofen.igps");
		shareApp.setType("text/plain");
		startActivity(Intent.createChooser(shareApp, "Share App"));
	}

	/** * Menu item click actions. */
	@SuppressWarnings({ "unused", "deprecation" })
	@SuppressLint("NewApi") @Override
	public void onClick(View v1) {
		Button btnNegative, btnPositive;
		Intent intent;
		// The back button opens or closes the drawer rather than navigating, and returns early so
		// no slide transition plays.
		if (v1.getId() == R.id.back_btn) {
			slidingMenu.toggle();
			return;
		} else if (v1.getId() == R.id.linearHome) {
			selectMenuItem(homeLayout);
			intent = new Intent(BaseActivity.this, HomeActivity.class);
			// Clearing the task makes HomeActivity the only screen on the back stack; finish also
			// closes this one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
		 else if (v1.getId() == R.id.linearViewNotification){
			selectMenuItem(notificationLayout);
			intent = new Intent(BaseActivity.this,
					Activity_ListAdminNotification.class);
			startActivity(intent);
		 }
		 else if (v1.getId() == R.id.linearNotificationSetting){
			 selectMenuItem(notificationSettingLayout);
			 intent = new Intent(BaseActivity.this,
						Activity_NotificationSettings.class);
				startActivity(intent);	
		 }
		else if (v1.getId() == R.id.linearFAQ) {
			selectMenuItem(faqLayout);
			intent = new Intent(BaseActivity.this, Activity_FAQ.class);
			startActivity(intent);
		} else if (v1.getId() == R.id.linearFeedback) {
			selectMenuItem(feedbackLayout);
			intent = new Intent(BaseActivity.this, FeedbackActivity.class);
			startActivity(intent);
		}else if (v1.getId() == R.id.linear_show_all_bus) {
			selectMenuItem(showAllBusLayout);
			intent = new Intent(BaseActivity.this, ShowAllBusOnMapActivity.class);
			startActivity(intent);
		}else if (v1.getId() == R.id.linear_near_by) {
			selectMenuItem(nearByLayout);
			intent = new Intent(BaseActivity.this, NearByActivityV2.class);
			startActivity(intent);
		}else if(v1.getId() == R.id.linearShare) {
			selectMenuItem(shareLayout);
			// Share and rate return early, so the slide transition at the end does not play over
			// the chooser or store.
			shareApp();
			return;
		} else if (v1.getId() == R.id.linearRate) {
			selectMenuItem(rateLayout);
			try {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.galnofen.igps"));
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.galnofen.igps"));
				startActivity(intent);
			}
			return;
		} 
         else if(v1.getId() == R.id.linearStoppage_Report){
        	 selectMenuItem(stoppageReportLayout);
        	 intent = new Intent(BaseActivity.this,
						StoppageReportActivity.class);
				startActivity(intent); 
         }
        else if(v1.getId() == R.id.linear_bus_near_by){
       	 	selectMenuItem(nearByBusesLayout);
       	 	intent = new Intent(BaseActivity.this, NearByBusesOnMapActivity.class);
			startActivity(intent); 
        }else if(v1.getId() == R.id.linear_live_bus_tracking){
       	 	selectMenuItem(liveBusTrackingLayout);
       	 	intent = new Intent(BaseActivity.this, LiveBusTrackingListActivity.class);
			startActivity(intent); 
        }else if (v1.getId() == R.id.ivMenuLogout) {
			// Logout asks for confirmation first; the stored session is wiped only when the
			// positive button is pressed.
			dialog = new Dialog(BaseActivity.this);
			dialog.setTitle(getResources().getString(R.string.alert));
			dialog.setContentView(R.layout.exitdialog);
			dialog.setCancelable(false);
			TextView txt = (TextView) dialog.findViewById(R.id.txtTitle);
			txt.setText(getResources().getString(R.string.aresurelogout));
			btnPositive =  (Button) dialog.findViewById(R.id.btnPositive);
			btnNegative =  (Button) dialog.findViewById(R.id.btnNegative);
			btnPositive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Session data is cleared before RegistrationActivity starts in a cleared
					// task, so no earlier screen remains to go back to.
					userSession.clearAll();
					dialog.cancel();
					Intent intent = new Intent(BaseActivity.this,
							RegistrationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slide_right,
							R.anim.slide_left);
				}
			});
			btnNegative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.show();
			return;
		} else if (v1.getId() == R.id.ivMenuUpdate) {
			try {
				// The progress dialog is shown before the task starts and dismissed by
				// onPostExecute on every path that does not return early.
				progressDialog = new ProgressDialog(BaseActivity.this);
				progressDialog.setMessage("Loading...");
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			} catch (Exception e) {
			}
			// The task name appears twice: once to choose the result handling and once as the SOAP
			// method name for doInBackground; the last argument passed to checkVersionInfo is
			// fixed at 0.
			new VersionCheckTask("checkVersionInfo_V2",this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,	"checkVersionInfo_V2",
					requestBuilder.checkVersionInfo(userSession.getAndroidId(),versionName,versionCode, 0));
			return;
		} 
		else if(v1.getId() == R.id.linear_speed_chart) {
			selectMenuItem(speedChartLayout);
			intent = new Intent(this,Activity_Bus_Speed_Chart.class);
			startActivity(intent);
		}else if (v1.getId() == R.id.ivMenuExit) {
			dialog = new Dialog(BaseActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.exitdialog);
			dialog.setCancelable(false);
			btnPositive = (Button) dialog.findViewById(R.id.btnPositive);
			btnNegative = (Button) dialog.findViewById(R.id.btnNegative);
			btnPositive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					finish();
				}
			});
			btnNegative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.show();
			return;
		} else {
			return;
		}
		// Reached only by branches that start a screen and fall through: home, notifications,
		// settings, FAQ, feedback, map and nearby screens, stoppage report, live tracking and
		// speed chart.
		overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		// The drawer's content comes from the sliding_menu layout attached here.
		slidingMenu = new SlidingMenu(BaseActivity.this);
		slidingMenu.setMenu(R.layout.sliding_menu);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		searchButton = (ImageButton) findViewById(R.id.btn_search);
		refreshButton = (ImageButton) findViewById(R.id.btn_refresh);
		headerLogo = (TextView) findViewById(R.id.header_logo);
		Timer timer = new Timer();
		TextView tv_dateday = (TextView) findViewById(R.id.tv_dateday);
		contentWrapper = (RelativeLayout) findViewById(R.id.wrapper);
		headerLogo.setText("iGPS");
		userSession = new AppPreferences(BaseActivity.this);
		// Reads the installed versionCode and versionName used by the update check; on failure the
		// defaults stay in place and the trace is printed.
		try {
				packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionCode = packageInfo.versionCode;
				versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {e.printStackTrace();} catch (Exception e) {e.printStackTrace();}

		userNameView = (TextView) findViewById(R.id.tv_userName);
		mobileView = (TextView) findViewById(R.id.tv_mobile);
		// userNameView shows the stored branch code and mobileView the stored user name.
		userNameView.setText(userSession.getBranchCode());
		mobileView.setText(userSession.getUserName());

		homeLayout = (LinearLayout) findViewById(R.id.linearHome);
		notificationLayout = (LinearLayout) findViewById(R.id.linearViewNotification);
		notificationSettingLayout = (LinearLayout) findViewById(R.id.linearNotificationSetting);
		speedChartLayout = (LinearLayout) findViewById(R.id.linear_speed_chart);
		faqLayout = (LinearLayout) findViewById(R.id.linearFAQ);
		feedbackLayout = (LinearLayout)findViewById(R.id.linearFeedback);
		shareLayout = (LinearLayout) findViewById(R.id.linearShare);
		rateLayout = (LinearLayout) findViewById(R.id.linearRate);
		updateButton = (Button) findViewById(R.id.ivMenuUpdate);
		logoutButton = (Button) findViewById(R.id.ivMenuLogout);
		exitButton = (Button) findViewById(R.id.ivMenuExit);
		showAllBusLayout=(LinearLayout)findViewById(R.id.linear_show_all_bus);
		nearByLayout=(LinearLayout)findViewById(R.id.linear_near_by);
		nearByBusesLayout=(LinearLayout) findViewById(R.id.linear_bus_near_by);
		liveBusTrackingLayout = (LinearLayout)findViewById(R.id.linear_live_bus_tracking);
		stoppageReportLayout=(LinearLayout) findViewById(R.id.linearStoppage_Report);
		///////// Clck Listners /////
		backButton.setOnClickListener(this);
		// Every drawer item and the update, logout and exit buttons route to onClick, which picks
		// its branch by view id.
		homeLayout.setOnClickListener(this);
		notificationLayout.setOnClickListener(this);
		notificationSettingLayout.setOnClickListener(this);
		speedChartLayout.setOnClickListener(this);
		faqLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		rateLayout.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		showAllBusLayout.setOnClickListener(this);
		nearByLayout.setOnClickListener(this);
		stoppageReportLayout.setOnClickListener(this);
		nearByBusesLayout.setOnClickListener(this);
		liveBusTrackingLayout.setOnClickListener(this);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Opens the notification settings screen for any item clicked and returns false, reporting
		// the click as not consumed.
		Intent intent = new Intent(this, Activity_NotificationSettings.class);
		startActivity(intent);
		return false;
	}
}
